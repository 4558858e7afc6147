/*
 * Stand-in support (not part of the app): the one small fleet data file that the device, platform
 * and web-service stand-ins answer from. Its path is the system property "fleet.data"
 * (default stubs/data/fleet.json), so a run can give its own.
 */
package standin;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public final class FleetData {
    private static JsonObject root;

    private FleetData() {
    }

    /** The parsed data file, read once. */
    public static synchronized JsonObject get() {
        if (root == null) {
            Path path = path();
            try (Reader in = Files.newBufferedReader(path, StandardCharsets.UTF_8)) {
                root = JsonParser.parseReader(in).getAsJsonObject();
            } catch (IOException e) {
                throw new IllegalStateException("fleet data file " + path + " can't be read", e);
            }
        }
        return root;
    }

    /** The data file's path. */
    public static Path path() {
        return Paths.get(System.getProperty("fleet.data", "stubs/data/fleet.json"));
    }

    /** Forgets the parsed file, so the next get() reads it again. */
    public static synchronized void reload() {
        root = null;
    }
}
