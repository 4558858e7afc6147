/*
 * Moves the shared fleet data held in memory so that lists asking for windows that end now find
 * its alarms, reads back a day's alarm ids in list order, and appends extra alarms.
 * alarmsMinutesAgo reloads the file first, so every call starts from the file's own times and
 * shifts never add up. alarmsOn and addAlarms act on whatever FleetData.get() holds at that
 * moment, so they belong after any shift. Every time uses one fixed-width "yyyy-MM-dd HH:mm:ss"
 * text form, and the prefix matching and text sorting below depend on that.
 */
package com.melbetra.forest.activesafe.view;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Duration;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import standin.FleetData;

/**
 * Test data: moves the fleet data file's alarms, tracks and driver signs in time, all by one
 * step, so that its newest alarm happened the given minutes before now (the alarm list asks for
 * windows that end now). FleetData.reload() puts the file back.
 */
final class SafetyData {
    /**
     * Used for both parsing and formatting; because each field has a fixed width, comparing the
     * strings as text orders them by time.
     */
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private SafetyData() {
    }

    /**
     * Needs at least one alarm: with none, newest stays null and Duration.between fails on it.
     */
    static void alarmsMinutesAgo(double minutes) {
        FleetData.reload();
        JsonObject data = FleetData.get();
        LocalDateTime newest = null;
        for (JsonElement e : data.getAsJsonArray("alarms")) {
            LocalDateTime t = LocalDateTime.parse(e.getAsJsonObject().get("time").getAsString(), TIME);
            // A later time replaces the current newest; a tie keeps the first one seen.
            newest = newest == null || t.isAfter(newest) ? t : newest;
        }
        // Example: newest 10:00:00, now 12:30:20.5, minutes 1.5 gives a target of 12:28:50.5 and a
        // shift of 2h28m50.5s, which withNanos(0) cuts to 2h28m50s, so every moved time stays on
        // whole seconds.
        Duration shift = Duration.between(newest, LocalDateTime.now().minusSeconds((long) (minutes * 60))).withNanos(0);
        for (JsonElement e : data.getAsJsonArray("alarms")) {
            move(e.getAsJsonObject(), "time", shift);
        }
        for (JsonElement v : data.getAsJsonArray("vehicles")) {
            JsonObject vehicle = v.getAsJsonObject();
            // Vehicles without driver signs loop over an empty array, which lets the loop run
            // without a separate branch.
            for (JsonElement s : vehicle.has("driverSigns") ? vehicle.getAsJsonArray("driverSigns") : new JsonArray()) {
                move(s.getAsJsonObject(), "time", shift);
            }
            if (!vehicle.has("track")) {
                continue;
            }
            // Each point is [time, lat, lng, speed, direction] under its day.
            Map<String, List<JsonArray>> days = new TreeMap<>();
            // Track points hold only the time of day and sit under their date key, and a shift can
            // carry them over midnight, so they are regrouped under the day they now fall on.
            for (Map.Entry<String, JsonElement> day : vehicle.getAsJsonObject("track").entrySet()) {
                for (JsonElement p : day.getValue().getAsJsonArray()) {
                    JsonArray point = p.getAsJsonArray();
                    LocalDateTime t = LocalDateTime.parse(day.getKey() + " " + point.get(0).getAsString(), TIME).plus(shift);
                    // Overwrites index 0 of the same array, keeping the position fields;
                    // substring(11) keeps HH:mm:ss.
                    point.set(0, new com.google.gson.JsonPrimitive(t.format(TIME).substring(11)));
                    // substring(0, 10) is the new date, and the TreeMap sorts the day keys in
                    // ascending order.
                    days.computeIfAbsent(t.format(TIME).substring(0, 10), k -> new ArrayList<>()).add(point);
                }
            }
            JsonObject track = new JsonObject();
            days.forEach((day, points) -> {
                JsonArray list = new JsonArray();
                points.forEach(list::add);
                track.add(day, list);
            });
            // Replaces the old track object, so a day that no longer holds any point is dropped.
            vehicle.add("track", track);
        }
    }

    /** The data's alarms of that day, newest first, as the list shows them. */
    static List<String> alarmsOn(LocalDate day) {
        // Matches on the text prefix: LocalDate.toString gives yyyy-MM-dd, the same as the start
        // of TIME.
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : FleetData.get().getAsJsonArray("alarms")) {
            if (e.getAsJsonObject().get("time").getAsString().startsWith(day.toString())) {
                found.add(e.getAsJsonObject());
            }
        }
        // Sorting the fixed-width text sorts by time, and reversed() puts the newest first; alarms
        // with equal times keep the order they were read in.
        found.sort(Comparator.comparing((JsonObject a) -> a.get("time").getAsString()).reversed());
        List<String> ids = new ArrayList<>();
        found.forEach(a -> ids.add(a.get("id").getAsString()));
        return ids;
    }

    /** Unhandled alarms of that type without evidence of the vehicle, ten seconds apart, the newest minutes ago. */
    static void addAlarms(String vehicleId, int count, double minutes, int type) {
        JsonObject data = FleetData.get();
        // Reading the size and appending happen under one lock on the data object, so ids stay
        // distinct among callers that lock on the same object.
        synchronized (data) {
            LocalDateTime newest = LocalDateTime.now().minusSeconds((long) (minutes * 60));
            int base = data.getAsJsonArray("alarms").size();
            for (int i = 0; i < count; i++) {
                JsonObject a = new JsonObject();
                // Ids continue from the current count: with 20 alarms and a count of 3 they are
                // B20, B21 and B22.
                a.addProperty("id", "B" + (base + i));
                a.addProperty("vehicleId", vehicleId);
                a.addProperty("type", type);
                // i = 0 is the newest alarm; with minutes 2 and a count of 3 the alarms fall 120
                // s, 130 s and 140 s before now.
                a.addProperty("time", newest.minusSeconds(10L * i).format(TIME));
                a.addProperty("lat", 22.5431);
                a.addProperty("lng", 114.0579);
                a.addProperty("speed", 40);
                a.addProperty("handled", 0);
                a.addProperty("evidence", false);
                data.getAsJsonArray("alarms").add(a);
            }
        }
    }

    /**
     * Rewrites one time field of o in place, moved by the shift and in the same format.
     */
    private static void move(JsonObject o, String key, Duration shift) {
        o.addProperty(key, LocalDateTime.parse(o.get(key).getAsString(), TIME).plus(shift).format(TIME));
    }
}
