/*
 * Stand-in support (not the real device library): a vehicle's recordings from the fleet data file
 * as time segments, and the time forms the device protocol uses (epoch stamps in seconds or
 * milliseconds, compact yyyyMMddHHmmss, YYMM months), all in the phone's time zone.
 */
package standin.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

final class Recordings {
    static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    private Recordings() {
    }

    /** The vehicle's recordings as sorted [start, end) pairs in epoch seconds. */
    static List<long[]> of(JsonObject vehicle) {
        List<long[]> segs = new ArrayList<>();
        JsonObject days = vehicle.has("recordings") ? vehicle.getAsJsonObject("recordings") : new JsonObject();
        for (Map.Entry<String, JsonElement> day : days.entrySet()) {
            LocalDate date = LocalDate.parse(day.getKey());
            for (JsonElement e : day.getValue().getAsJsonArray()) {
                JsonArray pair = e.getAsJsonArray();
                long start = epoch(date.atTime(LocalTime.parse(pair.get(0).getAsString())));
                long end = epoch(date.atTime(LocalTime.parse(pair.get(1).getAsString())));
                if (end <= start) {
                    end += 24 * 3600; // runs past midnight
                }
                segs.add(new long[]{start, end});
            }
        }
        segs.sort((a, b) -> Long.compare(a[0], b[0]));
        return segs;
    }

    /** The parts of segs that fall inside [from, to]. */
    static List<long[]> clip(List<long[]> segs, long from, long to) {
        List<long[]> out = new ArrayList<>();
        for (long[] s : segs) {
            long a = Math.max(s[0], from);
            long b = Math.min(s[1], to);
            if (a < b) {
                out.add(new long[]{a, b});
            }
        }
        return out;
    }

    /** Bit d-1 set for each day d of the month that has a recording. */
    static int monthBits(List<long[]> segs, int year, int month) {
        int bits = 0;
        for (long[] s : segs) {
            for (LocalDate d = date(s[0]); !d.isAfter(date(s[1] - 1)); d = d.plusDays(1)) {
                if (d.getYear() == year && d.getMonthValue() == month) {
                    bits |= 1 << (d.getDayOfMonth() - 1);
                }
            }
        }
        return bits;
    }

    /** An epoch stamp as the SDK sends it (seconds, or milliseconds when 13 digits), in seconds. */
    static long stamp(JsonElement e) {
        long v = Long.parseLong(e.getAsString().trim());
        return v >= 100_000_000_000L ? v / 1000 : v;
    }

    /** yyyyMMddHHmmss, with or without separators. */
    static long compact(String s) {
        return epoch(LocalDateTime.parse(s.replaceAll("\\D", ""), COMPACT));
    }

    static String compact(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).format(COMPACT);
    }

    private static long epoch(LocalDateTime t) {
        return t.atZone(ZoneId.systemDefault()).toEpochSecond();
    }

    private static LocalDate date(long seconds) {
        return LocalDateTime.ofInstant(Instant.ofEpochSecond(seconds), ZoneId.systemDefault()).toLocalDate();
    }
}
