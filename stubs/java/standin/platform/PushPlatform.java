/*
 * Stand-in for the push platform behind the native CEIBAAPIs library (not the real library): the
 * JNI glue in stubs/native/CEIBAAPIs.c hands WelvorixAPIs' MVSP natives here. It logs users of the
 * fleet data file in to the UAP servers the data lists, answers the video relay address, keeps the
 * sessions' subscriptions, and pushes to the logged-in WelvorixAPIs through its CommandCallback:
 * online status (0x1007), GPS (0x1008) and alarms (0x1009) of the subscribed vehicles, and
 * heartbeats (0x1000), every -Dstandin.push.period milliseconds (default 10000) from its own
 * thread; pushNow() does one round at once, forceOffline() sends 0x1003.
 */
package standin.platform;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.welvorix.apis.WelvorixAPIs;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import standin.FleetData;

public final class PushPlatform {
    public static final int HEARTBEAT = 0x1000, FORCE_OFFLINE = 0x1003, DEV_OL_STATUS = 0x1007, GPS = 0x1008,
            GPS_ALARM = 0x1009;
    private static final int SUCCESS = 0, PASSWORD_ERROR = 2, FAILED = 3, PARAMETER = 26, INVALID_HANDLE = 201;
    /** The media relay port that a vehicle's video goes through, on the UAP server's host. */
    private static final int VIDEO_PORT = Integer.getInteger("standin.video.port", 6005);
    private static final long PERIOD_MS = Long.getLong("standin.push.period", 10000);
    private static final DateTimeFormatter ALARM_TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

    private static final class Session {
        final WelvorixAPIs api;
        final String user;
        final String ip;
        final long start = System.currentTimeMillis();
        final Set<String> online = ConcurrentHashMap.newKeySet();
        final Set<String> gps = ConcurrentHashMap.newKeySet();
        final Set<String> alarmsSent = ConcurrentHashMap.newKeySet();

        Session(WelvorixAPIs api, String user, String ip) {
            this.api = api;
            this.user = user;
            this.ip = ip;
        }
    }

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x5001);
    private static final Map<Long, Session> SESSIONS = new ConcurrentHashMap<>();
    private static ScheduledExecutorService thread;

    private PushPlatform() {
    }

    /**
     * A handle for a user of the data file with this password, not barred from the UAP (uap:false),
     * on a UAP server the data lists; 0 otherwise, with the reason in extern[0].
     */
    public static long login(WelvorixAPIs api, String ip, int port, String user, String password, String[] extern) {
        int error = SUCCESS;
        JsonObject u = find("users", "name", user);
        if (!listed(ip, port)) {
            error = FAILED;
        } else if (u == null || !u.get("password").getAsString().equals(password)) {
            error = PASSWORD_ERROR;
        } else if (u.has("uap") && !u.get("uap").getAsBoolean()) {
            error = FAILED;
        }
        if (extern != null && extern.length > 0) {
            extern[0] = "{\"ERRORCODE\":" + error + "}";
        }
        if (error != SUCCESS) {
            return 0;
        }
        long handle = NEXT_HANDLE.getAndIncrement();
        SESSIONS.put(handle, new Session(api, user, ip));
        startThread();
        return handle;
    }

    public static int logout(long handle) {
        return SESSIONS.remove(handle) == null ? INVALID_HANDLE : SUCCESS;
    }

    /** {"IP":..,"PORT":..} of the relay for a vehicle of the data file, "" otherwise. */
    public static String videoAddress(long handle, String vehicleId) {
        Session s = SESSIONS.get(handle);
        if (s == null || find("vehicles", "id", vehicleId) == null) {
            return "";
        }
        JsonObject o = new JsonObject();
        o.addProperty("IP", s.ip);
        o.addProperty("PORT", VIDEO_PORT);
        return o.toString();
    }

    /** MVSPStartRecvDevOnline: the session gets these vehicles' online status, now and then on. */
    public static int startRecvDevOnline(long handle, Object[] ids) {
        Session s = SESSIONS.get(handle);
        if (s == null) {
            return INVALID_HANDLE;
        }
        if (ids == null) {
            return PARAMETER;
        }
        List<String> added = known(ids);
        s.online.addAll(added);
        later(() -> push(s, DEV_OL_STATUS, status(added)));
        return SUCCESS;
    }

    /** MVSPDynamicGpsSub: the vehicles' last position now, then the moving ones' and their alarms. */
    public static int dynamicGpsSub(long handle, Object[] ids) {
        Session s = SESSIONS.get(handle);
        if (s == null) {
            return INVALID_HANDLE;
        }
        if (ids == null) {
            return PARAMETER;
        }
        List<String> added = known(ids);
        s.gps.addAll(added);
        later(() -> {
            push(s, GPS, gps(s, added, false));
            push(s, GPS_ALARM, alarms(s));
        });
        return SUCCESS;
    }

    public static int removeDynamicGpsSub(long handle, Object[] ids) {
        Session s = SESSIONS.get(handle);
        if (s == null) {
            return INVALID_HANDLE;
        }
        if (ids == null) {
            return PARAMETER;
        }
        for (Object id : ids) {
            s.gps.remove(String.valueOf(id));
        }
        return SUCCESS;
    }

    /** One push round for every session, on the calling thread. */
    public static void pushNow() {
        for (Session s : SESSIONS.values()) {
            push(s, HEARTBEAT, ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN)
                    .putInt((int) (System.currentTimeMillis() / 1000)).array());
            push(s, DEV_OL_STATUS, status(new ArrayList<>(s.online)));
            push(s, GPS, gps(s, new ArrayList<>(s.gps), true));
            push(s, GPS_ALARM, alarms(s));
        }
    }

    /** Forces the user's sessions off the platform (another login took the account, say): 0x1003, and the sessions end. */
    public static void forceOffline(String user) {
        for (Map.Entry<Long, Session> e : SESSIONS.entrySet()) {
            if (e.getValue().user.equals(user) && SESSIONS.remove(e.getKey()) != null) {
                push(e.getValue(), FORCE_OFFLINE, new byte[]{1});
            }
        }
    }

    private static void push(Session s, int cmd, byte[] data) {
        if (data != null) {
            s.api.CommandCallback(cmd, data, data.length);
        }
    }

    /** Little-endian u32 count, then per vehicle u32 id and u8 online. */
    private static byte[] status(List<String> ids) {
        if (ids.isEmpty()) {
            return null;
        }
        ByteBuffer b = ByteBuffer.allocate(4 + 5 * ids.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(ids.size());
        for (String id : ids) {
            b.putInt(Integer.parseInt(id));
            b.put((byte) find("vehicles", "id", id).get("online").getAsInt());
        }
        return b.array();
    }

    /**
     * Big-endian u16 count, then per vehicle: u32 id, gps time, alarm bits, status bits, lat and lng
     * (millionths of a degree), u16 height, speed (100 m/h), angle, u8 signal, satellites, u32
     * mileage (0.1 km), u16 recorder speed. An online vehicle moves from its data position along its
     * heading at its speed (back to the start every ten minutes); onlyMoving leaves out the offline.
     */
    private static byte[] gps(Session s, List<String> ids, boolean onlyMoving) {
        List<JsonObject> cars = new ArrayList<>();
        for (String id : ids) {
            JsonObject v = find("vehicles", "id", id);
            if (v.get("online").getAsInt() != 0 || !onlyMoving) {
                cars.add(v);
            }
        }
        if (cars.isEmpty()) {
            return null;
        }
        ByteBuffer b = ByteBuffer.allocate(2 + 38 * cars.size()).order(ByteOrder.BIG_ENDIAN);
        b.putShort((short) cars.size());
        long now = System.currentTimeMillis();
        for (JsonObject v : cars) {
            boolean online = v.get("online").getAsInt() != 0;
            double kmh = online ? v.get("speed").getAsDouble() : 0;
            double heading = Math.toRadians(v.get("direction").getAsDouble());
            double metres = kmh / 3.6 * ((now - s.start) / 1000 % 600);
            double lat = v.get("lat").getAsDouble() + metres * Math.cos(heading) / 111320;
            double lng = v.get("lng").getAsDouble()
                    + metres * Math.sin(heading) / (111320 * Math.cos(Math.toRadians(lat)));
            b.putInt(Integer.parseInt(v.get("id").getAsString()));
            b.putInt((int) (now / 1000));
            b.putInt(hasOpenAlarm(v) ? 1 : 0);
            b.putInt(online ? 0x3 : 0);
            b.putInt((int) Math.round(lat * 1e6));
            b.putInt((int) Math.round(lng * 1e6));
            b.putShort((short) 0);
            b.putShort((short) Math.round(kmh * 10));
            b.putShort((short) v.get("direction").getAsInt());
            b.put((byte) (online ? 31 : 0));
            b.put((byte) (online ? 8 : 0));
            b.putInt((int) (metres / 100));
            b.putShort((short) Math.round(kmh));
        }
        return b.array();
    }

    /**
     * The unhandled alarms of the session's GPS vehicles not yet pushed to it: little-endian u8
     * type (1, alarm starts), u16 count, then per alarm u32 vehicle, u8 source, u32 time, u32 lat,
     * u32 lng, u16 angle, u16 speed, u8 one alarm started, u16 its type.
     */
    private static byte[] alarms(Session s) {
        List<JsonObject> due = new ArrayList<>();
        if (FleetData.get().has("alarms")) {
            for (JsonElement e : FleetData.get().getAsJsonArray("alarms")) {
                JsonObject a = e.getAsJsonObject();
                if (a.get("handled").getAsInt() == 0 && s.gps.contains(a.get("vehicleId").getAsString())
                        && s.alarmsSent.add(a.get("id").getAsString())) {
                    due.add(a);
                }
            }
        }
        if (due.isEmpty()) {
            return null;
        }
        ByteBuffer b = ByteBuffer.allocate(3 + 24 * due.size()).order(ByteOrder.LITTLE_ENDIAN);
        b.put((byte) 1);
        b.putShort((short) due.size());
        for (JsonObject a : due) {
            JsonObject v = find("vehicles", "id", a.get("vehicleId").getAsString());
            b.putInt(Integer.parseInt(a.get("vehicleId").getAsString()));
            b.put((byte) 0);
            b.putInt((int) LocalDateTime.parse(a.get("time").getAsString(), ALARM_TIME)
                    .atZone(ZoneId.systemDefault()).toEpochSecond());
            b.putInt((int) Math.round(a.get("lat").getAsDouble() * 1e6));
            b.putInt((int) Math.round(a.get("lng").getAsDouble() * 1e6));
            b.putShort((short) v.get("direction").getAsInt());
            b.putShort((short) Math.round(a.get("speed").getAsDouble() * 10));
            b.put((byte) 1);
            b.putShort((short) a.get("type").getAsInt());
        }
        return b.array();
    }

    private static boolean hasOpenAlarm(JsonObject v) {
        if (!FleetData.get().has("alarms")) {
            return false;
        }
        for (JsonElement e : FleetData.get().getAsJsonArray("alarms")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("vehicleId").getAsString().equals(v.get("id").getAsString()) && a.get("handled").getAsInt() == 0) {
                return true;
            }
        }
        return false;
    }

    private static List<String> known(Object[] ids) {
        List<String> out = new ArrayList<>();
        for (Object id : ids) {
            String s = String.valueOf(id);
            if (find("vehicles", "id", s) != null && !out.contains(s)) {
                out.add(s);
            }
        }
        return out;
    }

    private static boolean listed(String ip, int port) {
        for (JsonElement e : FleetData.get().getAsJsonArray("uap")) {
            JsonObject u = e.getAsJsonObject();
            if (u.get("ip").getAsString().equals(ip) && u.get("port").getAsInt() == port) {
                return true;
            }
        }
        return false;
    }

    private static JsonObject find(String list, String key, String value) {
        for (JsonElement e : FleetData.get().getAsJsonArray(list)) {
            JsonObject o = e.getAsJsonObject();
            if (o.get(key).getAsString().equals(value)) {
                return o;
            }
        }
        return null;
    }

    private static synchronized void startThread() {
        if (thread == null) {
            thread = Executors.newSingleThreadScheduledExecutor(r -> {
                Thread t = new Thread(r, "push-platform-standin");
                t.setDaemon(true);
                return t;
            });
            thread.scheduleAtFixedRate(PushPlatform::pushNow, PERIOD_MS, PERIOD_MS, TimeUnit.MILLISECONDS);
        }
    }

    private static void later(Runnable r) {
        startThread();
        thread.execute(r);
    }
}
