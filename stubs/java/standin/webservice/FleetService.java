/*
 * Stand-in for the platform web service's logic (not the real service): answers each command
 * that the app's ServerUtils sends, computed from the request and the fleet data file
 * (standin.FleetData): users, groups, vehicles with their tracks, driver sign records and
 * recordings, alarms (handling changes them in memory), places for the address lookup.
 * Three reply families, as the app's callers parse them: {"PARAM":{"ERRORCODE":..}} (login, cars,
 * GPS calendar, track, sign records), {"RESPONSE":{..}} (S17 record search) and
 * {"code":..,"result":..} (active safety, address, driver register, picture upload).
 * The vehicles' register (UAP) address is this host and this port - 1, so their GPS queries
 * (register port + 1) come here; the active-safety port and the S17 search port are this port.
 */
package standin.webservice;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.melbetra.forest.utils.MapDealUtils;
import com.symetia.rmmapdemo.entity.RMGPSPoint;

import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import standin.FleetData;

final class FleetService {
    static final int LOGIN = 0xB001, CAR_GROUPS = 0xB002, CAR_LIST = 0xB003, GPS_CALENDAR = 0xB101,
            HISTORY_TRACK = 0xB102, DRIVE_SIGN = 0xB103, ALL_CALENDAR = 0xB201, DAY_VIDEO = 0xB202,
            ALARM_LIST = 0xB401, ALARM_HANDLE = 0xB402, ALARM_DETAIL = 0xB403, GPS_DETAIL = 0xB404,
            ADDRESS = 0xB501, REGISTER_DRIVER = 0xB502, UPLOAD_PIC = 0xB503;
    /** ERRORCODE of a request whose REGKEY no login gave */
    private static final int NOT_LOGGED_IN = 4;
    private static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter COMPACT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");

    /** REGKEY -> user name */
    private static final Map<String, String> SESSIONS = new ConcurrentHashMap<>();
    /** uploaded pictures by their uuid */
    private static final Map<String, byte[]> PICTURES = new ConcurrentHashMap<>();

    private FleetService() {
    }

    /** The JSON answer of one command, or null for a command this service doesn't offer. */
    static JsonObject answer(int cmd, int seq, String regKey, JsonObject p, String host, int port) {
        JsonObject data = FleetData.get();
        synchronized (data) {
            if (cmd != LOGIN && !SESSIONS.containsKey(regKey)) {
                return cmd >= ALARM_LIST ? coded(401, "not logged in", null)
                        : cmd >= ALL_CALENDAR && cmd <= DAY_VIDEO ? response(errorCode(NOT_LOGGED_IN))
                        : param(cmd, seq, errorCode(NOT_LOGGED_IN));
            }
            switch (cmd) {
                case LOGIN: return param(cmd, seq, login(data, p, host, port));
                case CAR_GROUPS: return param(cmd, seq, groups(data));
                case CAR_LIST: return param(cmd, seq, cars(data, p, host, port));
                case GPS_CALENDAR: return param(cmd, seq, gpsCalendar(data, p));
                case HISTORY_TRACK: return param(cmd, seq, track(data, p));
                case DRIVE_SIGN: return param(cmd, seq, signs(data, p));
                case ALL_CALENDAR: return response(recordDays(data, p));
                case DAY_VIDEO: return response(daySegments(data, p));
                case ALARM_LIST: return coded(200, "ok", alarmList(data, p, host, port));
                case ALARM_HANDLE: return handleAlarm(data, p);
                case ALARM_DETAIL: return coded(200, "ok", alarmDetail(data, p, host, port));
                case GPS_DETAIL: return coded(200, "ok", gpsDetail(data, p));
                case ADDRESS: return coded(200, "ok", address(data, p));
                case REGISTER_DRIVER: return registerDriver(data, p);
                case UPLOAD_PIC: return uploadPicture(p);
                default: return null;
            }
        }
    }

    // ---------------------------------------------------------------- login, groups, cars

    private static JsonObject login(JsonObject data, JsonObject p, String host, int port) {
        JsonObject user = find(data.getAsJsonArray("users"), "name", str(p, "USERNAME"));
        if (user == null || !str(user, "password").equals(str(p, "PASSWORD"))) {
            return errorCode(1);
        }
        JsonObject r = new JsonObject();
        long days = ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse(str(user, "validTime"))) + 1;
        int enable = user.get("enabled").getAsInt();
        r.addProperty("ENABLE", enable);
        r.addProperty("VALIDTIME", Math.max(0, days));
        r.addProperty("ERRORCODE", enable != 1 ? 2 : days <= 0 ? 3 : 0);
        if (enable != 1 || days <= 0) {
            return r;
        }
        String regKey = UUID.randomUUID().toString().replace("-", "");
        SESSIONS.put(regKey, str(user, "name"));
        JsonObject platform = data.getAsJsonObject("platform");
        r.addProperty("REGKEY", regKey);
        JsonArray uaps = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("uap")) {
            JsonObject uap = new JsonObject();
            uap.addProperty("IP", str(e.getAsJsonObject(), "ip"));
            uap.addProperty("PORT", e.getAsJsonObject().get("port").getAsInt());
            uaps.add(uap);
        }
        r.add("UAPLIST", uaps);
        JsonArray users = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("users")) {
            JsonObject u = new JsonObject();
            u.addProperty("USERNAME", str(e.getAsJsonObject(), "name"));
            u.addProperty("USERID", e.getAsJsonObject().get("userId").getAsInt());
            users.add(u);
        }
        r.add("GROUPUSERLIST", users);
        r.addProperty("BASESERVERIP", host);
        r.addProperty("BASESERVERPORT", port);
        r.addProperty("BIZQUERYPORT", port);
        r.addProperty("NETTYPE", platform.get("netType").getAsInt());
        r.addProperty("VIDEOTIME", platform.get("videoTime").getAsInt());
        JsonArray cmdIds = new JsonArray();
        cmdIds.add("B1-M-4115-a");
        if (user.get("driver").getAsBoolean()) {
            cmdIds.add("B1-M-4116-a");
        }
        r.add("CMDIDLIST", cmdIds);
        return r;
    }

    private static JsonObject groups(JsonObject data) {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("groups")) {
            JsonObject g = new JsonObject();
            g.addProperty("GROUPTYPE", 0);
            g.addProperty("GROUPID", str(e.getAsJsonObject(), "id"));
            g.addProperty("PARENTID", str(e.getAsJsonObject(), "parentId"));
            g.addProperty("GROUPNAME", str(e.getAsJsonObject(), "name"));
            list.add(g);
        }
        JsonObject r = errorCode(0);
        r.add("GROUPLIST", list);
        return r;
    }

    private static JsonObject cars(JsonObject data, JsonObject p, String host, int port) {
        JsonArray vehicles = data.getAsJsonArray("vehicles");
        int index = Math.max(1, p.get("PAGEINDEX").getAsInt());
        int size = Math.max(1, p.get("PAGESIZE").getAsInt());
        boolean s17 = data.getAsJsonObject("platform").get("netType").getAsInt() == 1;
        JsonArray page = new JsonArray();
        for (int i = (index - 1) * size; i < Math.min(vehicles.size(), index * size); i++) {
            JsonObject v = vehicles.get(i).getAsJsonObject();
            JsonObject c = new JsonObject();
            c.addProperty("VEHICLEID", str(v, "id"));
            c.addProperty("VEHICLELICENSE", str(v, "plate"));
            c.addProperty("CHASSISNO", "");
            c.addProperty("simCardNo", str(v, "sim"));
            c.addProperty("DEVICENO", str(v, "id"));
            c.addProperty("PROTOCOL", 0);
            c.addProperty("PLATECOLORID", 2);
            c.addProperty("CHANNELNUM", v.get("channels").getAsInt());
            c.addProperty("ENABLECHANNEL", (1 << v.get("channels").getAsInt()) - 1);
            c.addProperty("VIDEOPORT", port - 1);
            c.addProperty("UAPIP", host);
            c.addProperty("UAPPORT", String.valueOf(port - 1));
            // the app asks the push platform for the video relay when MRSIP is empty (not S17)
            c.addProperty("MRSIP", s17 ? host : "");
            c.addProperty("MRSPORT", s17 ? String.valueOf(port - 1) : "");
            c.addProperty("MRSSEARCHIP", host);
            c.addProperty("MRSSEARCHPORT", port);
            c.addProperty("GROUPID", str(v, "groupId"));
            page.add(c);
        }
        JsonObject r = errorCode(0);
        r.addProperty("PAGEINDEX", index);
        r.addProperty("CARINFOCOUNT", vehicles.size());
        r.add("CARINFOS", page);
        return r;
    }

    // ---------------------------------------------------------------- GPS, tracks, signs, records

    private static JsonObject gpsCalendar(JsonObject data, JsonObject p) {
        JsonObject v = vehicle(data, str(p, "VEHICLEID"));
        int bits = 0;
        for (String day : v == null || !v.has("track") ? List.<String>of() : v.getAsJsonObject("track").keySet()) {
            LocalDate date = LocalDate.parse(day);
            if (date.getYear() == p.get("YEAR").getAsInt() && date.getMonthValue() == p.get("MONTH").getAsInt()) {
                bits |= 1 << (date.getDayOfMonth() - 1);
            }
        }
        JsonObject r = errorCode(v == null ? 5 : 0);
        r.addProperty("DAY", bits);
        return r;
    }

    private static JsonObject track(JsonObject data, JsonObject p) {
        JsonObject v = vehicle(data, str(p, "VEHICLEID"));
        JsonArray list = new JsonArray();
        for (JsonArray point : points(v, epoch(p, "BEGINTIME"), epoch(p, "ENDTIME"))) {
            JsonObject g = new JsonObject();
            g.addProperty("VEHICLEID", Integer.parseInt(str(v, "id")));
            g.addProperty("GPSTIME", pointTime(point).atZone(ZoneId.systemDefault()).toEpochSecond());
            g.addProperty("ALARM", 0);
            g.addProperty("STATUSMARK", 0);
            g.addProperty("GPSLAT", Math.round(point.get(1).getAsDouble() * 1e6));
            g.addProperty("GPSLNG", Math.round(point.get(2).getAsDouble() * 1e6));
            g.addProperty("GPSSPEED", point.get(3).getAsInt() * 10);
            g.addProperty("ANGLE", point.get(4).getAsInt());
            g.addProperty("MAXSPEED", 0);
            g.addProperty("ALTITUDE", 0);
            list.add(g);
        }
        JsonObject r = errorCode(v == null ? 5 : 0);
        r.add("GPSINFOS", list);
        return r;
    }

    private static JsonObject signs(JsonObject data, JsonObject p) {
        JsonObject v = vehicle(data, str(p, "VEHICLEID"));
        JsonArray list = new JsonArray();
        for (JsonElement e : v == null || !v.has("driverSigns") ? new JsonArray() : v.getAsJsonArray("driverSigns")) {
            JsonObject s = e.getAsJsonObject();
            LocalDateTime t = LocalDateTime.parse(str(s, "time"), TIME);
            if (!t.isBefore(epoch(p, "BEGINTIME")) && !t.isAfter(epoch(p, "ENDTIME"))) {
                JsonObject info = new JsonObject();
                info.addProperty("DRIVERNAME", str(s, "driver"));
                info.addProperty("TIME", t.atZone(ZoneId.systemDefault()).toEpochSecond());
                info.addProperty("STATUS", s.get("status").getAsInt());
                list.add(info);
            }
        }
        JsonObject r = errorCode(v == null ? 5 : 0);
        r.add("INFO", list);
        return r;
    }

    private static JsonObject recordDays(JsonObject data, JsonObject p) {
        JsonObject v = vehicleByDeviceName(data, str(p, "DEVICENAME"));
        JsonArray days = new JsonArray();
        for (Map.Entry<String, JsonElement> e : recordings(v)) {
            if (e.getValue().getAsJsonArray().size() > 0) {
                days.add(e.getKey().replace("-", ""));
            }
        }
        JsonObject r = errorCode(v == null ? 5 : 0);
        r.add("calenders", days);
        return r;
    }

    private static JsonObject daySegments(JsonObject data, JsonObject p) {
        JsonObject v = vehicleByDeviceName(data, str(p, "DEVICENAME"));
        LocalDateTime begin = LocalDateTime.parse(str(p, "BEGINTIME"), COMPACT);
        LocalDateTime end = LocalDateTime.parse(str(p, "ENDTIME"), COMPACT);
        JsonArray starts = new JsonArray();
        JsonArray ends = new JsonArray();
        for (Map.Entry<String, JsonElement> e : recordings(v)) {
            for (JsonElement seg : e.getValue().getAsJsonArray()) {
                LocalDateTime s = LocalDateTime.parse(e.getKey() + " " + seg.getAsJsonArray().get(0).getAsString(), TIME);
                LocalDateTime t = LocalDateTime.parse(e.getKey() + " " + seg.getAsJsonArray().get(1).getAsString(), TIME);
                if (t.isAfter(begin) && s.isBefore(end)) {
                    starts.add((s.isBefore(begin) ? begin : s).format(COMPACT));
                    ends.add((t.isAfter(end) ? end : t).format(COMPACT));
                }
            }
        }
        JsonObject r = errorCode(v == null ? 5 : 0);
        r.add("startTimes", starts);
        r.add("endTimes", ends);
        return r;
    }

    // ---------------------------------------------------------------- active safety

    private static JsonArray alarmList(JsonObject data, JsonObject p, String host, int port) {
        String key = str(p, "keyWord");
        int handleStatus = p.get("handleStatus").getAsInt();
        int type = p.get("alarmType").getAsInt();
        LocalDateTime start = LocalDateTime.parse(str(p, "startTime"), TIME);
        LocalDateTime end = LocalDateTime.parse(str(p, "endTime"), TIME);
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("alarms")) {
            JsonObject a = e.getAsJsonObject();
            JsonObject v = vehicle(data, str(a, "vehicleId"));
            LocalDateTime t = LocalDateTime.parse(str(a, "time"), TIME);
            if ((key.isEmpty() || str(v, "plate").contains(key) || str(v, "id").equals(key))
                    && (handleStatus == 2 || a.get("handled").getAsInt() == handleStatus)
                    && (type == -1 || a.get("type").getAsInt() == type)
                    && !t.isBefore(start) && !t.isAfter(end)) {
                found.add(a);
            }
        }
        found.sort(Comparator.comparing((JsonObject a) -> str(a, "time")).reversed());
        JsonArray page = new JsonArray();
        int offset = Math.max(0, p.get("offset").getAsInt());
        for (int i = offset; i < Math.min(found.size(), offset + p.get("pageSize").getAsInt()); i++) {
            page.add(alarmRow(data, found.get(i), host, port));
        }
        return page;
    }

    private static JsonObject alarmRow(JsonObject data, JsonObject a, String host, int port) {
        JsonObject v = vehicle(data, str(a, "vehicleId"));
        JsonObject row = new JsonObject();
        row.addProperty("uuid", str(a, "id"));
        row.addProperty("vehicleId", str(a, "vehicleId"));
        row.addProperty("carLicense", str(v, "plate"));
        row.addProperty("alarmType", a.get("type").getAsInt());
        row.addProperty("startTime", str(a, "time"));
        row.addProperty("speed", a.get("speed").getAsInt());
        row.addProperty("lat", a.get("lat").getAsDouble());
        row.addProperty("lng", a.get("lng").getAsDouble());
        row.addProperty("location", placeText(data, a.get("lat").getAsDouble(), a.get("lng").getAsDouble(), false));
        row.addProperty("handle", a.get("handled").getAsInt());
        row.addProperty("hasEvidence", a.get("evidence").getAsBoolean() ? 1 : 0);
        // the alarm's pictures (files named in the data), which PlatformWebService serves
        List<String> img = new ArrayList<>();
        for (JsonElement e : a.has("pictures") ? a.getAsJsonArray("pictures") : new JsonArray()) {
            img.add(String.format("http://%s:%d/pictures/%s", host, port, e.getAsString()));
        }
        row.addProperty("img", String.join(",", img));
        String driver = driverAt(v, LocalDateTime.parse(str(a, "time"), TIME));
        if (driver != null) {
            row.addProperty("driverName", driver);
        }
        return row;
    }

    private static JsonObject handleAlarm(JsonObject data, JsonObject p) {
        JsonObject a = find(data.getAsJsonArray("alarms"), "id", str(p, "uuid"));
        if (a == null) {
            return coded(404, "no such alarm", null);
        }
        a.addProperty("handled", 1);
        a.addProperty("handleType", p.get("handleType").getAsInt());
        a.addProperty("handlerId", p.get("userId").getAsInt());
        a.addProperty("handleTime", p.get("handleTime").getAsLong());
        return coded(200, "ok", null);
    }

    private static JsonObject alarmDetail(JsonObject data, JsonObject p, String host, int port) {
        JsonObject a = find(data.getAsJsonArray("alarms"), "id", str(p, "uuid"));
        if (a == null) {
            return new JsonObject();
        }
        JsonObject detail = alarmRow(data, a, host, port);
        // An alarm with evidence has two consecutive clips from each of the vehicle's first three
        // cameras, named by day, alarm, channel and clip (the stand-in keeps no video files).
        JsonObject videos = new JsonObject();
        for (int clip = 1; clip <= 2; clip++) {
            JsonArray clips = new JsonArray();
            int channels = a.get("evidence").getAsBoolean() ? Math.min(3, vehicle(data, str(a, "vehicleId")).get("channels").getAsInt()) : 0;
            for (int ch = 1; ch <= channels; ch++) {
                JsonObject media = new JsonObject();
                media.addProperty("mediaPath", String.format("http://%s:%d/vehicleAlarmData/%s/%s/%02d_%d_%s.mp4", host, port,
                        str(a, "time").substring(0, 10).replace("-", ""), str(a, "id"), ch, clip, str(a, "id")));
                clips.add(media);
            }
            videos.add(clip == 1 ? "first" : "second", clips);
        }
        detail.add("videoArray", videos);
        return detail;
    }

    private static JsonArray gpsDetail(JsonObject data, JsonObject p) {
        JsonObject v = vehicle(data, str(p, "vehicleId"));
        JsonArray list = new JsonArray();
        for (JsonArray point : points(v, LocalDateTime.parse(str(p, "startTime"), TIME),
                LocalDateTime.parse(str(p, "endTime"), TIME))) {
            JsonObject g = new JsonObject();
            g.addProperty("gpstime", pointTime(point).format(TIME));
            g.addProperty("lat", point.get(1).getAsDouble());
            g.addProperty("lng", point.get(2).getAsDouble());
            g.addProperty("speed", point.get(3).getAsInt());
            g.addProperty("direction", point.get(4).getAsInt());
            list.add(g);
        }
        return list;
    }

    // ---------------------------------------------------------------- address, driver register

    private static JsonObject address(JsonObject data, JsonObject p) {
        JsonObject r = new JsonObject();
        r.addProperty("formatted_address", placeText(data, p.get("lat").getAsDouble(), p.get("lng").getAsDouble(), true));
        return r;
    }

    /**
     * "Civic Centre", or "420 m NE of Civic Centre": the nearest place of the data file. A map
     * point (the app's map shows a GPS fix through MapDealUtils.transBdGpsSub) is measured against
     * the places put through the same conversion.
     */
    private static String placeText(JsonObject data, double lat, double lng, boolean mapPoint) {
        JsonObject nearest = null;
        double best = Double.MAX_VALUE, dx = 0, dy = 0;
        for (JsonElement e : data.getAsJsonArray("places")) {
            JsonObject place = e.getAsJsonObject();
            RMGPSPoint at = new MapDealUtils().transBdGpsSub(mapPoint, place.get("lat").getAsDouble(), place.get("lng").getAsDouble());
            double y = (lat - at.latitude) * 111320;
            double x = (lng - at.longitude) * 111320 * Math.cos(Math.toRadians(lat));
            if (Math.hypot(x, y) < best) {
                best = Math.hypot(x, y);
                nearest = place;
                dx = x;
                dy = y;
            }
        }
        if (nearest == null) {
            return "";
        }
        if (best < 50) {
            return str(nearest, "name");
        }
        String[] compass = {"N", "NE", "E", "SE", "S", "SW", "W", "NW"};
        int sector = (int) Math.round(((Math.toDegrees(Math.atan2(dx, dy)) + 360) % 360) / 45) % 8;
        return Math.round(best) + " m " + compass[sector] + " of " + str(nearest, "name");
    }

    private static JsonObject registerDriver(JsonObject data, JsonObject p) {
        if (find(data.getAsJsonArray("groups"), "id", str(p, "groupId")) == null) {
            return coded(204, "no such group", null);
        }
        JsonArray images = p.has("imageUuids") ? p.getAsJsonArray("imageUuids") : new JsonArray();
        for (JsonElement e : images) {
            if (!PICTURES.containsKey(e.getAsString())) {
                return coded(204, "picture not uploaded", null);
            }
        }
        if (images.size() == 0 || str(p, "driverName").isEmpty() || str(p, "certificate").isEmpty()) {
            return coded(204, "driver name, certificate and picture are needed", null);
        }
        if (!data.has("drivers")) {
            data.add("drivers", new JsonArray());
        }
        if (find(data.getAsJsonArray("drivers"), "certificate", str(p, "certificate")) != null) {
            return coded(204, "certificate already registered", null);
        }
        JsonObject driver = new JsonObject();
        for (String key : new String[]{"groupId", "driverName", "carLicense", "certificate", "imageUuids"}) {
            driver.add(key, p.get(key));
        }
        data.getAsJsonArray("drivers").add(driver);
        return coded(200, "ok", null);
    }

    private static JsonObject uploadPicture(JsonObject p) {
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(str(p, "image"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return coded(400, "no picture", null);
        }
        String uuid = UUID.nameUUIDFromBytes(image).toString().replace("-", "");
        PICTURES.put(uuid, image);
        JsonObject r = new JsonObject();
        r.addProperty("imageUuid", uuid);
        return coded(200, "ok", r);
    }

    // ---------------------------------------------------------------- helpers

    private static JsonObject param(int cmd, int seq, JsonObject param) {
        JsonObject r = new JsonObject();
        r.addProperty("MSGTYPE", cmd);
        r.addProperty("TRANSNO", seq);
        r.add("PARAM", param);
        return r;
    }

    private static JsonObject response(JsonObject response) {
        JsonObject r = new JsonObject();
        r.add("RESPONSE", response);
        return r;
    }

    private static JsonObject coded(int code, String message, JsonElement result) {
        JsonObject r = new JsonObject();
        r.addProperty("code", code);
        r.addProperty("message", message);
        if (result != null) {
            r.add("result", result);
        }
        return r;
    }

    private static JsonObject errorCode(int code) {
        JsonObject r = new JsonObject();
        r.addProperty("ERRORCODE", code);
        return r;
    }

    private static String str(JsonObject o, String key) {
        return o == null || !o.has(key) || o.get(key).isJsonNull() ? "" : o.get(key).getAsString();
    }

    private static JsonObject find(JsonArray list, String key, String value) {
        for (JsonElement e : list) {
            if (str(e.getAsJsonObject(), key).equals(value)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static JsonObject vehicle(JsonObject data, String id) {
        return find(data.getAsJsonArray("vehicles"), "id", id);
    }

    /** S17 device name: plate, two-digit plate colour, "+0" and the SIM number. */
    private static JsonObject vehicleByDeviceName(JsonObject data, String deviceName) {
        for (JsonElement e : data.getAsJsonArray("vehicles")) {
            if (deviceName.endsWith("+0" + str(e.getAsJsonObject(), "sim"))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static Iterable<Map.Entry<String, JsonElement>> recordings(JsonObject v) {
        return v == null || !v.has("recordings") ? List.of()
                : new TreeMap<>(v.getAsJsonObject("recordings").asMap()).entrySet();
    }

    private static LocalDateTime epoch(JsonObject p, String key) {
        return LocalDateTime.ofInstant(java.time.Instant.ofEpochSecond(p.get(key).getAsLong()), ZoneId.systemDefault());
    }

    private static LocalDateTime pointTime(JsonArray point) {
        return LocalDateTime.parse(point.get(5).getAsString() + " " + point.get(0).getAsString(), TIME);
    }

    /** Track points [time, lat, lng, speed, direction] in [begin, end], oldest first, each with its day appended. */
    private static List<JsonArray> points(JsonObject v, LocalDateTime begin, LocalDateTime end) {
        List<JsonArray> found = new ArrayList<>();
        if (v == null || !v.has("track")) {
            return found;
        }
        for (String day : new TreeSet<>(v.getAsJsonObject("track").keySet())) {
            for (JsonElement e : v.getAsJsonObject("track").getAsJsonArray(day)) {
                JsonArray point = e.getAsJsonArray().deepCopy();
                point.add(day);
                LocalDateTime t = pointTime(point);
                if (!t.isBefore(begin) && !t.isAfter(end)) {
                    found.add(point);
                }
            }
        }
        return found;
    }

    /** The driver signed in on the vehicle at that time, or null. */
    private static String driverAt(JsonObject v, LocalDateTime time) {
        String driver = null;
        for (JsonElement e : v == null || !v.has("driverSigns") ? new JsonArray() : v.getAsJsonArray("driverSigns")) {
            JsonObject s = e.getAsJsonObject();
            if (!LocalDateTime.parse(str(s, "time"), TIME).isAfter(time)) {
                driver = s.get("status").getAsInt() == 1 ? str(s, "driver") : null;
            }
        }
        return driver;
    }
}
