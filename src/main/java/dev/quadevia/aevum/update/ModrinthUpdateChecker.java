package dev.quadevia.aevum.update;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import dev.quadevia.aevum.Aevum;

import java.io.InputStreamReader;
import java.net.URL;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.util.Optional;

/**
 * Asks Modrinth's API for the versions of the project and tells whether the
 * newest is newer than the running one.
 */
public final class ModrinthUpdateChecker {

    /**
     * The project slug is used exactly as written in the request path.
     */
    private static final String PROJECT = "aevum-was-taken";
    private static final String DEFAULT_API = "https://api.modrinth.com/v2";

    private ModrinthUpdateChecker() {}

    /**
     * The newest published version when it is newer than {@code current}.
     * Blocks on the network: call it off the main thread.
     *
     * @return the newest version, or empty when it is not newer or the check failed
     */
    public static Optional<String> latestVersion(String current) {
        Aevum plugin = Aevum.getInstance();
        // The configured base URL replaces the default. It must not end with a slash, because
        // "/project/" is appended directly.
        String api = plugin.getConfig().getString("update-checker.api-url", DEFAULT_API);
        try {
            URLConnection connection = new URL(api + "/project/" + PROJECT + "/version").openConnection();
            // Connecting and each read are limited to 5 s, so the calling thread is never blocked
            // on a single stalled step for longer than that.
            connection.setConnectTimeout(5000);
            connection.setReadTimeout(5000);
            // Modrinth's API expects an identifying User-Agent. The running version is included in
            // it.
            connection.setRequestProperty("User-Agent", "quadevia/Aevum/" + current);
            try (InputStreamReader reader = new InputStreamReader(connection.getInputStream(), StandardCharsets.UTF_8)) {
                // Modrinth lists the versions newest first
                JsonArray versions = JsonParser.parseReader(reader).getAsJsonArray();
                // A project with no published versions counts as "nothing newer".
                if (versions.isEmpty()) return Optional.empty();
                // If the response has an unexpected shape, the Gson getters throw. The catch below
                // turns that into an empty result.
                String latest = versions.get(0).getAsJsonObject().get("version_number").getAsString();
                return isNewer(latest, current) ? Optional.of(latest) : Optional.empty();
            }
        } catch (Exception e) {
            plugin.getLogger().warning("Could not check for updates: " + e);
            return Optional.empty();
        }
    }

    /** Compares dotted versions number by number; text other than digits is ignored. */
    private static boolean isNewer(String latest, String current) {
        // For example, "v1.10-beta" becomes "1.10" and is compared against "1.9": 10 > 9, so it is
        // newer.
        String[] a = latest.replaceAll("[^0-9.]", "").split("\\.");
        String[] b = current.replaceAll("[^0-9.]", "").split("\\.");
        for (int i = 0; i < Math.max(a.length, b.length); i++) {
            // Missing or empty parts count as 0, so "1.0" equals "1" and is not newer.
            long x = i < a.length && !a[i].isEmpty() ? Long.parseLong(a[i]) : 0;
            long y = i < b.length && !b[i].isEmpty() ? Long.parseLong(b[i]) : 0;
            if (x != y) return x > y;
        }
        // Equal versions are not newer.
        return false;
    }
}
