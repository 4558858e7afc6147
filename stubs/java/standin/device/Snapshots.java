/*
 * Stand-in support (not the real device library): the pictures that GRABREALPLAYPIC and
 * GRABREMOTEPIC save. A device grabs a decoded frame; here each picture is a small PNG, encoded
 * here, an eighth of the channel's video size, filled with the channel's colour, named after the
 * vehicle, the channel and the frame time, and described by the fields the app's picture info
 * reads.
 */
package standin.device;

import com.google.gson.JsonObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

final class Snapshots {
    private static final int[] COLOURS = {0x2E7D32, 0x1565C0, 0xC62828, 0xF9A825, 0x6A1B9A, 0x00838F, 0x4E342E, 0x37474F};

    private Snapshots() {
    }

    /** Writes the picture of one channel into dir; returns its description, or null if it can't be written. */
    static JsonObject grab(String dir, String plate, int channel, long frameTime, int videoWidth, int videoHeight) {
        int w = videoWidth / 8;
        int h = videoHeight / 8;
        File file = new File(dir, plate + "_CH" + (channel + 1) + "_" + Recordings.compact(frameTime) + ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png(w, h, COLOURS[channel % COLOURS.length]));
        } catch (IOException e) {
            return null;
        }
        JsonObject info = new JsonObject();
        info.addProperty("CH", channel);
        info.addProperty("PATH", file.getPath());
        info.addProperty("NAME", file.getName());
        info.addProperty("TIME", Recordings.compact(frameTime));
        info.addProperty("WIDTH", w);
        info.addProperty("HEIGHT", h);
        return info;
    }

    static byte[] png(int w, int h, int rgb) throws IOException {
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
            byte[] row = new byte[1 + 3 * w];
            for (int x = 0; x < w; x++) {
                row[1 + 3 * x] = (byte) (rgb >> 16);
                row[2 + 3 * x] = (byte) (rgb >> 8);
                row[3 + 3 * x] = (byte) rgb;
            }
            for (int y = 0; y < h; y++) {
                z.write(row);
            }
        }
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", ByteBuffer.allocate(13).putInt(w).putInt(h).put((byte) 8).put((byte) 2).array());
        chunk(png, "IDAT", raw.toByteArray());
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        out.write(ByteBuffer.allocate(4).putInt(data.length).array());
        out.write(t);
        out.write(data);
        out.write(ByteBuffer.allocate(4).putInt((int) crc.getValue()).array());
    }
}
