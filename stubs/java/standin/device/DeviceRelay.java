/*
 * Stand-in for the device side of the native rmmobilesdk library (not the real library): the JNI
 * glue in stubs/native/rmmobilesdk.c hands every RMNetSDK.NAPIJsonCommand here. It plays the media
 * relay and the vehicles' devices of the fleet data file: device logins, live streams, record
 * searches, remote playback (Playback), talk and text, each answer computed from the request and
 * the data file, and the SDK's callbacks sent back from its own thread.
 *
 * Result codes: 0 done, 1 unknown handle, 2 bad parameter, 3 wrong state (already talking, playback
 * already open...), 4 unknown command, 6 no recording in the asked time, 7 refused by the relay,
 * with {"RESPONSE":{"ERRORCODE":n}}: 1 no such device registered, 2 no relay address given.
 */
package standin.device;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.symetia.rmmiddleware.RMNetSDK;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.atomic.AtomicLong;

import standin.FleetData;

public final class DeviceRelay {
    static final int OK = 0, ERR_HANDLE = 1, ERR_PARAM = 2, ERR_STATE = 3, ERR_COMMAND = 4, ERR_NO_RECORD = 6,
            ERR_REFUSED = 7;
    static final int REFUSED_UNKNOWN_DEVICE = 1, REFUSED_NO_RELAY = 2;
    /** Message types of the SDK callbacks (STNetDevMsgType values). */
    static final int NMSG_JSON = 2, NMSG_PLAY_END = 7, NMSG_DEV_ONLINE = 10, NMSG_TALK_BREAK = 18,
            NMSG_TALK_START = 19, NMSG_VIDEO_STATE_SUCCESS = 22;
    /** Link types whose login goes through the relay (MVSP 18, 1078 11, proxied 808 2, proxied N9M 3). */
    private static final int[] RELAYED = {18, 11, 2, 3};
    private static final Charset GBK = Charset.forName("GBK");

    /** A text sent to a vehicle with MVSPSENDTEXT. */
    public static final class SentText {
        public final String vehicleId;
        public final String text;
        public final String simId;

        SentText(String vehicleId, String text, String simId) {
            this.vehicleId = vehicleId;
            this.text = text;
            this.simId = simId;
        }
    }

    /** Every text the vehicles received, oldest first. */
    public static final List<SentText> SENT_TEXTS = new CopyOnWriteArrayList<>();

    static final class Device {
        final long handle;
        final JsonObject vehicle;
        volatile boolean talking;

        Device(long handle, JsonObject vehicle) {
            this.handle = handle;
            this.vehicle = vehicle;
        }

        String id() {
            return vehicle.get("id").getAsString();
        }

        int channels() {
            return vehicle.get("channels").getAsInt();
        }
    }

    static final class Live {
        final long handle;
        final long tag;
        final Device device;
        final int channel;
        volatile int streamType;
        volatile boolean paused;
        volatile boolean sound;
        volatile long surface;

        Live(long handle, Device device, int channel, int streamType, long surface) {
            this.handle = handle;
            this.tag = tag(handle);
            this.device = device;
            this.channel = channel;
            this.streamType = streamType;
            this.surface = surface;
        }
    }

    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x101);
    static final Map<Long, Device> DEVICES = new ConcurrentHashMap<>();
    private static final Map<Long, Live> LIVES = new ConcurrentHashMap<>();
    /** The relay's own thread: callbacks and the playback clock. */
    static final ScheduledExecutorService THREAD = Executors.newSingleThreadScheduledExecutor(r -> {
        Thread t = new Thread(r, "device-relay-standin");
        t.setDaemon(true);
        return t;
    });
    private static volatile boolean initialised;

    private DeviceRelay() {
    }

    /**
     * One NAPIJsonCommand. io holds {result, a2, a4, a5}: a4 comes in as the buffer's size; the
     * glue writes io[1] and io[3] back into the caller's Longs, the returned bytes into its buffer
     * and their length into a4.
     */
    public static byte[] command(String json, byte[] buffer, long[] io) {
        JsonObject req = JsonParser.parseString(json).getAsJsonObject();
        String key = req.has("KEY") ? req.get("KEY").getAsString() : "";
        JsonObject p = req.has("PARAM") && req.get("PARAM").isJsonObject() ? req.getAsJsonObject("PARAM") : new JsonObject();
        io[0] = OK;
        switch (key) {
            case "INIT":
                initialised = true;
                return null;
            case "UNINIT":
                for (Long h : DEVICES.keySet()) {
                    logout(h);
                }
                initialised = false;
                return null;
            case "LOGIN":
                return login(p, io);
            case "LOGOUT":
                io[0] = logout(num(p, "HDEV")) ? OK : ERR_HANDLE;
                return null;
            case "REALPLAY":
                return realPlay(p, io);
            case "REALPLAYSTOP": {
                Live l = LIVES.remove(num(p, "HPLAY"));
                io[0] = l == null ? ERR_HANDLE : OK;
                io[3] = l != null && num(req, "USERDATA") == l.tag ? 0 : 1;
                return null;
            }
            case "REALPLAYSWITCHSTREAM": {
                Live l = LIVES.get(num(p, "HPLAY"));
                int st = (int) num(p, "STREAMTYPE");
                io[0] = l == null ? ERR_HANDLE : st != 0 && st != 1 ? ERR_PARAM : OK;
                if (io[0] == OK) {
                    l.streamType = st;
                    videoSize(l);
                }
                return null;
            }
            case "REALPLAYSWITCHSURFACE": {
                Live l = liveByTag(num(req, "USERDATA"));
                io[0] = l == null ? ERR_HANDLE : OK;
                if (l != null) {
                    l.surface = num(req, "SURFACE");
                }
                return null;
            }
            case "REALPLAYPAUSE": {
                Live l = LIVES.get(num(p, "HPLAY"));
                io[0] = l == null ? ERR_HANDLE : OK;
                if (l != null) {
                    l.paused = num(p, "VAL") == 1;
                }
                return null;
            }
            case "SETSOUND":
                io[0] = sound(p);
                return null;
            case "GRABREALPLAYPIC":
                return grabLive(p, io);
            case "MVSPSEARCHMONTH":
                return searchMonth(p, io);
            case "MVSPSEARCHDAY":
                return searchDay(p, io);
            case "REMOTEPLAY":
                return Playback.open(p, io);
            case "REMOTEPLAYPAUSE":
            case "REMOTEPLAYSEEK":
            case "REMOTEPLAYHIGHSPEED":
            case "REMOTEPLAYSTOP":
            case "PLAYBACKSWITCHSURFACE":
            case "SETPLAYBACKSOUND":
            case "GRABREMOTEPIC":
                return Playback.control(key, req, p, io);
            case "TALKSTART":
            case "TALKSTOP":
                io[0] = talk(key, p);
                return null;
            case "MVSPSENDTEXT":
                return sendText(p, io);
            default:
                io[0] = ERR_COMMAND;
                return null;
        }
    }

    /**
     * What a vehicle's device streams live now to its newest login, for tests: one
     * "ch<n> main|sub[ paused][ sound]" a channel, by channel.
     */
    public static List<String> liveStreams(String vehicleId) {
        Device d = newest(vehicleId);
        return LIVES.values().stream().filter(l -> l.device == d)
                .sorted((a, b) -> Integer.compare(a.channel, b.channel))
                .map(l -> "ch" + l.channel + (l.streamType == 0 ? " main" : " sub") + (l.paused ? " paused" : "") + (l.sound ? " sound" : ""))
                .collect(java.util.stream.Collectors.toList());
    }

    /** The open playbacks of a vehicle's device to its newest login, for tests (see Playback.describe). */
    public static List<String> playbacks(String vehicleId) {
        return Playback.describe(newest(vehicleId));
    }

    /** Whether a vehicle's device talks now with its newest login, for tests. */
    public static boolean talking(String vehicleId) {
        Device d = newest(vehicleId);
        return d != null && d.talking;
    }

    /** The newest login of a vehicle's device, or null. */
    private static Device newest(String vehicleId) {
        return DEVICES.values().stream().filter(d -> d.id().equals(vehicleId)).max((a, b) -> Long.compare(a.handle, b.handle)).orElse(null);
    }

    /** Whether INIT came (and no UNINIT after it). */
    public static boolean isInitialised() {
        return initialised;
    }

    private static byte[] login(JsonObject p, long[] io) {
        JsonObject vehicle = findVehicle(text(p.get("DEVIP")));
        int devType = (int) num(p, "DEVTYPE");
        int refused = 0;
        if (vehicle == null) {
            refused = REFUSED_UNKNOWN_DEVICE;
        } else if (!p.has("TRANSIP") && java.util.Arrays.stream(RELAYED).anyMatch(t -> t == devType)) {
            refused = REFUSED_NO_RELAY;
        }
        JsonObject reply = new JsonObject();
        JsonObject response = new JsonObject();
        reply.addProperty("KEY", "LOGIN");
        reply.add("RESPONSE", response);
        response.addProperty("ERRORCODE", refused);
        if (refused != 0) {
            io[0] = ERR_REFUSED;
            return bytes(reply);
        }
        Device d = new Device(NEXT_HANDLE.getAndIncrement(), vehicle);
        DEVICES.put(d.handle, d);
        io[1] = d.handle;
        response.addProperty("DEVNAME", vehicle.get("plate").getAsString());
        response.addProperty("CHANNEL", d.channels());
        JsonObject online = new JsonObject();
        online.addProperty("KEY", "DEVONLINE");
        online.add("PARAM", param("HDEV", d.handle, "DEVID", d.id()));
        deviceMsg(NMSG_DEV_ONLINE, online, d.handle);
        return bytes(reply);
    }

    private static boolean logout(long handle) {
        Device d = DEVICES.remove(handle);
        if (d == null) {
            return false;
        }
        LIVES.values().removeIf(l -> l.device == d);
        Playback.closeAll(d);
        return true;
    }

    /** The vehicle a login names: by id, or by the "<plate><colour>+0<sim>" id of 808 and 1078 logins. */
    private static JsonObject findVehicle(String devIp) {
        int plus = devIp.lastIndexOf("+0");
        String sim = plus < 0 ? "" : devIp.substring(plus + 2);
        String name = plus < 2 ? devIp : devIp.substring(0, plus - 2);
        for (JsonElement e : FleetData.get().getAsJsonArray("vehicles")) {
            JsonObject v = e.getAsJsonObject();
            if (v.get("id").getAsString().equals(devIp)
                    || (plus >= 0 && (sim.isEmpty() ? v.get("plate").getAsString().equals(name) : v.get("sim").getAsString().equals(sim)))) {
                return v;
            }
        }
        return null;
    }

    private static byte[] realPlay(JsonObject p, long[] io) {
        Device d = DEVICES.get(num(p, "HDEV"));
        int ch = (int) num(p, "CHANNEL");
        int st = (int) num(p, "STREAMTYPE");
        if (d == null) {
            io[0] = ERR_HANDLE;
            return null;
        }
        if (ch < 0 || ch >= d.channels() || (st != 0 && st != 1)) {
            io[0] = ERR_PARAM;
            return null;
        }
        Live l = new Live(NEXT_HANDLE.getAndIncrement(), d, ch, st, num(p, "USERDATA"));
        LIVES.put(l.handle, l);
        io[1] = l.handle;
        videoSize(l);
        return tagBytes(l.tag);
    }

    /** The stream callback telling the size of the channel's video: main stream 1280x720, sub stream 640x360. */
    private static void videoSize(Live l) {
        int[] size = size(l.streamType == 0);
        JsonObject msg = new JsonObject();
        msg.addProperty("KEY", "VIDEOPROPERTY");
        msg.add("PARAM", param("CH", l.channel, "WIDTH", size[0], "HEIGHT", size[1]));
        byte[] b = bytes(msg);
        THREAD.execute(() -> RMNetSDK.streamMsgCallbackFun(NMSG_VIDEO_STATE_SUCCESS, b, b.length, (int) l.handle));
    }

    static int[] size(boolean mainStream) {
        return mainStream ? new int[]{1280, 720} : new int[]{640, 360};
    }

    private static Live liveByTag(long tag) {
        for (Live l : LIVES.values()) {
            if (l.tag == tag) {
                return l;
            }
        }
        return null;
    }

    /** One channel of a device is heard at a time. */
    private static int sound(JsonObject p) {
        Live l = LIVES.get(num(p, "HPLAY"));
        if (l == null) {
            return ERR_HANDLE;
        }
        boolean on = num(p, "VALUE") == 1;
        if (on) {
            LIVES.values().stream().filter(o -> o.device == l.device).forEach(o -> o.sound = false);
        }
        l.sound = on;
        return OK;
    }

    private static byte[] grabLive(JsonObject p, long[] io) {
        Live l = LIVES.get(num(p, "HPLAY"));
        String dir = p.has("DIR") ? p.get("DIR").getAsString() : "";
        if (l == null) {
            io[0] = ERR_HANDLE;
            return null;
        }
        int[] size = size(l.streamType == 0);
        JsonObject info = num(p, "CH") != l.channel || !new File(dir).isDirectory() ? null
                : Snapshots.grab(dir, l.device.vehicle.get("plate").getAsString(), l.channel,
                System.currentTimeMillis() / 1000, size[0], size[1]);
        if (info == null) {
            io[0] = ERR_PARAM;
            return null;
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("KEY", "GRABREALPLAYPIC");
        reply.add("PARAM", info);
        return bytes(reply);
    }

    /** STARTTIME..ENDTIME are months "YYMM"; one calendar per month, RESULT = the day bitmask. */
    private static byte[] searchMonth(JsonObject p, long[] io) {
        Device d = DEVICES.get(num(p, "HDEV"));
        if (d == null) {
            io[0] = ERR_HANDLE;
            return null;
        }
        int from, to;
        try {
            from = months(p.get("STARTTIME").getAsString());
            to = months(p.get("ENDTIME").getAsString());
        } catch (RuntimeException e) {
            io[0] = ERR_PARAM;
            return null;
        }
        if (to < from || to - from > 24) {
            io[0] = ERR_PARAM;
            return null;
        }
        List<long[]> segs = Recordings.of(d.vehicle);
        JsonArray calendars = new JsonArray();
        for (int m = from; m <= to; m++) {
            JsonObject c = new JsonObject();
            c.addProperty("MONTH", String.format("%02d%02d", (m / 12) % 100, m % 12 + 1));
            c.addProperty("RESULT", Recordings.monthBits(segs, m / 12, m % 12 + 1));
            calendars.add(c);
        }
        JsonObject param = new JsonObject();
        param.add("CALENDARS", calendars);
        JsonObject reply = new JsonObject();
        reply.addProperty("KEY", "MVSPSEARCHMONTH");
        reply.add("PARAM", param);
        return bytes(reply);
    }

    private static int months(String yymm) {
        if (!yymm.matches("\\d{4}")) {
            throw new IllegalArgumentException(yymm);
        }
        int month = Integer.parseInt(yymm.substring(2));
        if (month < 1 || month > 12) {
            throw new IllegalArgumentException(yymm);
        }
        return (2000 + Integer.parseInt(yymm.substring(0, 2))) * 12 + month - 1;
    }

    /** The recordings between the two stamps, as TIMESEGLIST segments in epoch seconds. */
    private static byte[] searchDay(JsonObject p, long[] io) {
        Device d = DEVICES.get(num(p, "HDEV"));
        if (d == null) {
            io[0] = ERR_HANDLE;
            return null;
        }
        long from, to;
        try {
            from = Recordings.stamp(p.get("STARTTIME"));
            to = Recordings.stamp(p.get("ENDTIME"));
        } catch (RuntimeException e) {
            io[0] = ERR_PARAM;
            return null;
        }
        JsonArray list = new JsonArray();
        for (long[] s : Recordings.clip(Recordings.of(d.vehicle), from, to)) {
            list.add(param("STARTTIME", s[0], "ENDTIME", s[1]));
        }
        JsonObject param = new JsonObject();
        param.add("TIMESEGLIST", list);
        JsonObject reply = new JsonObject();
        reply.addProperty("KEY", "MVSPSEARCHDAY");
        reply.add("PARAM", param);
        return bytes(reply);
    }

    private static int talk(String key, JsonObject p) {
        Device d = DEVICES.get(num(p, "HDEV"));
        if (d == null) {
            return ERR_HANDLE;
        }
        boolean start = key.equals("TALKSTART");
        if (d.talking == start) {
            return ERR_STATE;
        }
        d.talking = start;
        JsonObject msg = new JsonObject();
        msg.addProperty("KEY", key);
        msg.add("PARAM", start ? param("HDEV", d.handle, "BRECORD", num(p, "BRECORD")) : param("HDEV", d.handle));
        deviceMsg(start ? NMSG_TALK_START : NMSG_TALK_BREAK, msg, d.handle);
        return OK;
    }

    private static byte[] sendText(JsonObject p, long[] io) {
        Device d = DEVICES.get(num(p, "HDEV"));
        String text = text(p.get("TEXT"));
        if (d == null) {
            io[0] = ERR_HANDLE;
            return null;
        }
        if (text.isEmpty()) {
            io[0] = ERR_PARAM;
            return null;
        }
        SENT_TEXTS.add(new SentText(d.id(), text, p.has("SIMID") ? p.get("SIMID").getAsString() : ""));
        JsonObject reply = new JsonObject();
        reply.addProperty("KEY", "MVSPSENDTEXT");
        reply.add("RESPONSE", param("ERRORCODE", 0));
        return bytes(reply);
    }

    static void deviceMsg(int type, JsonObject msg, long devHandle) {
        byte[] b = bytes(msg);
        THREAD.execute(() -> RMNetSDK.deviceMsgCallbackFun(type, b, b.length, (int) devHandle));
    }

    /** A decoder tag: 8 bytes that read the same either way round, so the SDK's byte order doesn't matter. */
    static long tag(long handle) {
        long v = 0;
        for (byte b : tagBytesOf(handle)) {
            v = (v << 8) | (b & 0xFF);
        }
        return v;
    }

    static byte[] tagBytes(long tag) {
        byte[] b = new byte[8];
        for (int i = 0; i < 8; i++) {
            b[i] = (byte) (tag >>> (56 - 8 * i));
        }
        return b;
    }

    private static byte[] tagBytesOf(long handle) {
        byte lo = (byte) handle, hi = (byte) (handle >> 8);
        return new byte[]{lo, hi, 0x5D, (byte) 0xDC, (byte) 0xDC, 0x5D, hi, lo};
    }

    /** A string field, or a NUL-terminated GBK byte array sent as numbers. */
    static String text(JsonElement e) {
        if (e == null || e.isJsonNull()) {
            return "";
        }
        if (!e.isJsonArray()) {
            return e.getAsString();
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (JsonElement b : e.getAsJsonArray()) {
            if (b.getAsInt() == 0) {
                break;
            }
            out.write(b.getAsInt());
        }
        return new String(out.toByteArray(), GBK);
    }

    static long num(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? 0 : e.getAsLong();
    }

    static JsonObject param(Object... kv) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < kv.length; i += 2) {
            Object v = kv[i + 1];
            if (v instanceof Number) {
                o.addProperty((String) kv[i], (Number) v);
            } else {
                o.addProperty((String) kv[i], String.valueOf(v));
            }
        }
        return o;
    }

    static byte[] bytes(JsonObject o) {
        return o.toString().getBytes(StandardCharsets.UTF_8);
    }
}
