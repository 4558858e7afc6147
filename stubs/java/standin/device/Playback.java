/*
 * Stand-in for the remote playback of the native rmmobilesdk library (not the real library): a
 * device plays back the recordings (from the fleet data file) that fall inside what REMOTEPLAY
 * asks for, one playback per device. Its play clock runs on the relay's thread, every
 * -Dstandin.playback.tick milliseconds (default 1000), moved by the speed, the pauses and the
 * seeks, stepping over the gaps between recordings; each tick is reported to the playback
 * callback as FRAMEINFO, and the end of the last recording as NMSG_PLAY_END to the device callback.
 */
package standin.device;

import static standin.device.DeviceRelay.ERR_HANDLE;
import static standin.device.DeviceRelay.ERR_NO_RECORD;
import static standin.device.DeviceRelay.ERR_PARAM;
import static standin.device.DeviceRelay.ERR_STATE;
import static standin.device.DeviceRelay.NMSG_JSON;
import static standin.device.DeviceRelay.NMSG_PLAY_END;
import static standin.device.DeviceRelay.OK;
import static standin.device.DeviceRelay.bytes;
import static standin.device.DeviceRelay.num;
import static standin.device.DeviceRelay.param;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.symetia.rmmiddleware.RMNetSDK;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

final class Playback {
    private static final long TICK_MS = Long.getLong("standin.playback.tick", 1000);
    private static final AtomicLong NEXT_HANDLE = new AtomicLong(0x801);
    private static final Map<Long, Playback> OPEN = new ConcurrentHashMap<>();

    static {
        DeviceRelay.THREAD.scheduleAtFixedRate(() -> advance(TICK_MS), TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
    }

    final long handle;
    final long tag;
    final DeviceRelay.Device device;
    final long channels;
    final boolean mainStream;
    final List<long[]> segments;
    private double clock;
    private double speed = 1;
    private boolean paused;
    private boolean ended;
    private int soundChannel = -1;

    private Playback(DeviceRelay.Device device, long channels, boolean mainStream, List<long[]> segments, double clock) {
        this.handle = NEXT_HANDLE.getAndIncrement();
        this.tag = DeviceRelay.tag(handle);
        this.device = device;
        this.channels = channels;
        this.mainStream = mainStream;
        this.segments = segments;
        this.clock = clock;
    }

    /**
     * REMOTEPLAY in either form: the MVSP one (STARTTIME a stamp, the wanted TIMESEGLIST, stream type
     * 1 for the main stream) or the time-range one (STARTTIME and ENDTIME as yyyyMMddHHmmss, stream
     * type 0 for the main stream).
     */
    static byte[] open(JsonObject p, long[] io) {
        DeviceRelay.Device d = DeviceRelay.DEVICES.get(num(p, "HDEV"));
        if (d == null) {
            io[0] = ERR_HANDLE;
            return null;
        }
        long mask = num(p, "CHANNEL");
        if (mask == 0 || (mask >>> d.channels()) != 0 || (p.has("TOTALCHANNEL") && num(p, "TOTALCHANNEL") != Long.bitCount(mask))) {
            io[0] = ERR_PARAM;
            return null;
        }
        if (OPEN.values().stream().anyMatch(o -> o.device == d)) {
            io[0] = ERR_STATE;
            return null;
        }
        List<long[]> recorded = Recordings.of(d.vehicle);
        List<long[]> segs = new ArrayList<>();
        long start;
        boolean main;
        try {
            if (p.has("TIMESEGLIST")) {
                start = Recordings.stamp(p.get("STARTTIME"));
                for (JsonElement e : p.getAsJsonArray("TIMESEGLIST")) {
                    JsonObject s = e.getAsJsonObject();
                    segs.addAll(Recordings.clip(recorded, Recordings.stamp(s.get("STARTTIME")), Recordings.stamp(s.get("ENDTIME"))));
                }
                segs.sort((a, b) -> Long.compare(a[0], b[0]));
                main = num(p, "STREAMTYPE") == 1;
            } else {
                start = Recordings.compact(p.get("STARTTIME").getAsString());
                segs = Recordings.clip(recorded, start, Recordings.compact(p.get("ENDTIME").getAsString()));
                main = num(p, "STREAMTYPE") == 0;
            }
        } catch (RuntimeException e) {
            io[0] = ERR_PARAM;
            return null;
        }
        Double at = position(segs, start);
        if (at == null) {
            io[0] = ERR_NO_RECORD;
            return null;
        }
        Playback pb = new Playback(d, mask, main, segs, at);
        OPEN.put(pb.handle, pb);
        io[1] = pb.handle;
        int[] size = DeviceRelay.size(main);
        for (int ch = 0; ch < 32; ch++) {
            if ((mask >> ch & 1) != 0) {
                JsonObject msg = new JsonObject();
                msg.addProperty("KEY", "VIDEOPROPERTY");
                msg.add("PARAM", param("CH", ch, "WIDTH", size[0], "HEIGHT", size[1]));
                pb.send(msg);
            }
        }
        pb.frameInfo();
        return DeviceRelay.tagBytes(pb.tag);
    }

    static byte[] control(String key, JsonObject req, JsonObject p, long[] io) {
        boolean byTag = key.equals("PLAYBACKSWITCHSURFACE");
        long handle = num(p, key.equals("REMOTEPLAYSEEK") || key.equals("REMOTEPLAYHIGHSPEED") ? "HDEV" : "HPLAY");
        Playback pb = byTag ? OPEN.values().stream().filter(o -> o.tag == num(req, "USERDATA")).findFirst().orElse(null)
                : key.equals("REMOTEPLAYSTOP") ? OPEN.remove(handle) : OPEN.get(handle);
        if (pb == null) {
            io[0] = ERR_HANDLE;
            io[3] = 1;
            return null;
        }
        synchronized (pb) {
            switch (key) {
                case "REMOTEPLAYPAUSE":
                    pb.paused = num(p, "PAUSE") == 1;
                    return null;
                case "REMOTEPLAYSEEK": {
                    Double at;
                    try {
                        at = position(pb.segments, p.has("MVSPSTARTTIME") ? Recordings.stamp(p.get("MVSPSTARTTIME"))
                                : Recordings.compact(p.get("STARTTIME").getAsString()));
                    } catch (RuntimeException e) {
                        io[0] = ERR_PARAM;
                        return null;
                    }
                    if (at == null) {
                        io[0] = ERR_NO_RECORD;
                        return null;
                    }
                    pb.clock = at;
                    pb.ended = false;
                    pb.frameInfo();
                    return null;
                }
                case "REMOTEPLAYHIGHSPEED": {
                    int n = (int) num(p, "SPEED");
                    if (n == 0 || Integer.bitCount(Math.abs(n)) != 1 || Math.abs(n) > 16) {
                        io[0] = ERR_PARAM;
                        return null;
                    }
                    pb.speed = n > 0 ? n : 1.0 / -n;
                    return null;
                }
                case "REMOTEPLAYSTOP":
                    io[3] = num(req, "USERDATA") == pb.tag ? 0 : 1;
                    return null;
                case "PLAYBACKSWITCHSURFACE":
                    io[0] = pb.has((int) num(req, "CHA")) ? OK : ERR_PARAM;
                    return null;
                case "SETPLAYBACKSOUND": {
                    int ch = (int) num(p, "CHANNEL");
                    boolean on = num(p, "VALUE") == 1;
                    if (on && !pb.has(ch)) {
                        io[0] = ERR_PARAM;
                        return null;
                    }
                    pb.soundChannel = on ? ch : -1;
                    return null;
                }
                default:
                    return pb.grab(p, io);
            }
        }
    }

    /** GRABREMOTEPIC: a picture of each asked channel at the play clock. */
    private byte[] grab(JsonObject p, long[] io) {
        String dir = p.has("DIR") ? p.get("DIR").getAsString() : "";
        long asked = num(p, "CHBIT") & channels;
        if (asked == 0 || !new File(dir).isDirectory()) {
            io[0] = ERR_PARAM;
            return null;
        }
        int[] size = DeviceRelay.size(mainStream);
        JsonArray infos = new JsonArray();
        for (int ch = 0; ch < 32; ch++) {
            if ((asked >> ch & 1) != 0) {
                JsonObject info = Snapshots.grab(dir, device.vehicle.get("plate").getAsString(), ch, (long) clock, size[0], size[1]);
                if (info != null) {
                    infos.add(info);
                }
            }
        }
        JsonObject reply = new JsonObject();
        reply.addProperty("KEY", "GRABREMOTEPIC");
        reply.add("picInfos", infos);
        return bytes(reply);
    }

    /** A device's open playbacks, for tests: "channels <mask> speed <x>[ paused] at <yyyyMMddHHmmss>[ sound ch<n>]". */
    static List<String> describe(DeviceRelay.Device device) {
        List<String> list = new ArrayList<>();
        for (Playback pb : OPEN.values()) {
            synchronized (pb) {
                if (pb.device == device) {
                    list.add("channels " + Long.toBinaryString(pb.channels) + " speed " + (pb.speed >= 1 ? String.valueOf((int) pb.speed) : "1/" + Math.round(1 / pb.speed))
                            + (pb.paused ? " paused" : "") + " at " + Recordings.compact((long) pb.clock) + (pb.soundChannel >= 0 ? " sound ch" + pb.soundChannel : ""));
                }
            }
        }
        return list;
    }

    private boolean has(int ch) {
        return ch >= 0 && ch < 64 && (channels >> ch & 1) != 0;
    }

    static void closeAll(DeviceRelay.Device d) {
        OPEN.values().removeIf(o -> o.device == d);
    }

    /** Moves every running play clock on by ms of real time. */
    static void advance(long ms) {
        for (Playback pb : OPEN.values()) {
            synchronized (pb) {
                if (pb.paused || pb.ended) {
                    continue;
                }
                Double at = position(pb.segments, pb.clock + ms / 1000.0 * pb.speed);
                if (at == null) {
                    pb.clock = pb.segments.get(pb.segments.size() - 1)[1];
                    pb.ended = true;
                    JsonObject end = new JsonObject();
                    end.addProperty("KEY", "PLAYEND");
                    end.add("PARAM", param("HPLAY", pb.handle));
                    DeviceRelay.deviceMsg(NMSG_PLAY_END, end, pb.device.handle);
                } else {
                    pb.clock = at;
                }
                pb.frameInfo();
            }
        }
    }

    /** t itself if a segment holds it, else the start of the next segment, or null after the last. */
    private static Double position(List<long[]> segs, double t) {
        for (long[] s : segs) {
            if (t < s[1]) {
                return Math.max(t, s[0]);
            }
        }
        return null;
    }

    private void frameInfo() {
        JsonObject msg = new JsonObject();
        msg.addProperty("KEY", "FRAMEINFO");
        msg.add("PARAM", param("TIME", Recordings.compact((long) clock)));
        send(msg);
    }

    private void send(JsonObject msg) {
        byte[] b = bytes(msg);
        DeviceRelay.THREAD.execute(() -> RMNetSDK.playbackMsgCallbackFun(NMSG_JSON, b, b.length, (int) handle));
    }
}
