package dev.quadevia.aevum.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import dev.quadevia.aevum.Aevum;
import dev.quadevia.aevum.mark.Mark;
import dev.quadevia.aevum.scope.Scope;
import dev.quadevia.aevum.scope.ScopedId;
import dev.quadevia.aevum.stopwatch.managers.StopwatchManager;
import dev.quadevia.aevum.timer.managers.TimerManager;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * Persists live timers and stopwatches to a single data.json and restores
 * them from it.
 *
 * <p>A timer stores its remaining time and a stopwatch its elapsed time,
 * together with the paused flag. Restored entries are created through the
 * managers and then paused again if they were paused. Marks are kept on both.
 */
public final class StateStore {

    private static final String FILE = "data.json";
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private StateStore() {
    }

    /**
     * Snapshot every live timer and stopwatch to data.json.
     */
    public static void save() {
        JsonObject root = new JsonObject();
        root.add("timers", timerArray());
        root.add("stopwatches", stopwatchArray());

        File file = new File(Aevum.getInstance().getDataFolder(), FILE);
        // Creates the data folder on first run, since FileWriter cannot create missing
        // directories.
        file.getParentFile().mkdirs();
        // UTF-8 on both write and read, so non-ASCII names come back unchanged.
        try (FileWriter writer = new FileWriter(file, StandardCharsets.UTF_8)) {
            GSON.toJson(root, writer);
        } catch (Exception e) {
            Aevum.getInstance().getLogger().severe("Failed to save " + FILE + ": " + e.getMessage());
        }
    }

    /**
     * Restore timers and stopwatches from data.json, then delete the file.
     */
    public static void load() {
        File file = new File(Aevum.getInstance().getDataFolder(), FILE);
        if (!file.exists()) {
            return;
        }

        try (FileReader reader = new FileReader(file, StandardCharsets.UTF_8)) {
            // The root must be a JSON object. Anything else throws, and the catch above keeps the
            // file.
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            restoreTimers(root.getAsJsonArray("timers"));
            restoreStopwatches(root.getAsJsonArray("stopwatches"));
        } catch (Exception e) {
            Aevum.getInstance().getLogger().severe("Failed to load " + FILE + ": " + e.getMessage());
            return; // keep the file so the data isn't lost
        }

        //noinspection ResultOfMethodCallIgnored
        file.delete();
    }

    private static JsonArray timerArray() {
        JsonArray array = new JsonArray();
        for (String key : TimerManager.getKeys()) {
            // The key is split into name, scope and owner, so the file stores them as separate
            // fields.
            ScopedId id = ScopedId.parse(key);
            array.add(entry(id, "remaining", TimerManager.getRemainingTime(key),
                    TimerManager.isPaused(key), TimerManager.getMarks(key)));
        }
        return array;
    }

    private static JsonArray stopwatchArray() {
        JsonArray array = new JsonArray();
        for (String key : StopwatchManager.getKeys()) {
            ScopedId id = ScopedId.parse(key);
            array.add(entry(id, "elapsed", StopwatchManager.getElapsedTime(key),
                    StopwatchManager.isPaused(key), StopwatchManager.getMarks(key)));
        }
        return array;
    }

    private static JsonObject entry(ScopedId id, String secondsField, long seconds,
                                    boolean paused, Map<String, Mark> marks) {
        JsonObject object = new JsonObject();
        object.addProperty("name", id.name());
        object.addProperty("scope", id.scope().name());
        // Owner is written only when present. scopedId reads an absent owner back as null.
        if (id.owner() != null) {
            object.addProperty("owner", id.owner());
        }
        // Timers use "remaining" and stopwatches "elapsed". The restore methods read the matching
        // field.
        object.addProperty(secondsField, seconds);
        object.addProperty("paused", paused);

        // The marks array is left out when empty. restoreMarks returns early when it is absent.
        if (!marks.isEmpty()) {
            JsonArray markArray = new JsonArray();
            for (Map.Entry<String, Mark> e : marks.entrySet()) {
                JsonObject m = new JsonObject();
                m.addProperty("label", e.getKey());
                m.addProperty("seconds", e.getValue().seconds());
                m.addProperty("epoch", e.getValue().epochMillis());
                markArray.add(m);
            }
            object.add("marks", markArray);
        }
        return object;
    }

    private static void restoreTimers(JsonArray array) {
        // A file without this array, for example one holding only stopwatches, restores nothing
        // here.
        if (array == null) {
            return;
        }
        int count = 0;
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            long remaining = object.get("remaining").getAsLong();
            // A timer saved at 0 or less is dropped. Stopwatches have no such check, so an elapsed
            // time of 0 is restored.
            if (remaining <= 0) {
                continue; // it had already expired
            }
            ScopedId id = scopedId(object);
            TimerManager.createTimer(id, remaining);
            // Create has no paused flag, so pausing is applied after the timer exists under its
            // key.
            if (object.get("paused").getAsBoolean()) {
                TimerManager.pauseTimer(id.key());
            }
            restoreMarks(object, id, true);
            count++;
        }
        if (count > 0) {
            Aevum.getInstance().getLogger().info("Restored " + count + " timer(s).");
        }
    }

    private static void restoreStopwatches(JsonArray array) {
        if (array == null) {
            return;
        }
        int count = 0;
        for (JsonElement element : array) {
            JsonObject object = element.getAsJsonObject();
            long elapsed = object.get("elapsed").getAsLong();
            ScopedId id = scopedId(object);
            StopwatchManager.createStopwatch(id, elapsed);
            if (object.get("paused").getAsBoolean()) {
                StopwatchManager.pauseStopwatch(id.key());
            }
            restoreMarks(object, id, false);
            count++;
        }
        if (count > 0) {
            Aevum.getInstance().getLogger().info("Restored " + count + " stopwatch(es).");
        }
    }

    private static void restoreMarks(JsonObject object, ScopedId id, boolean isTimer) {
        if (!object.has("marks")) {
            return;
        }
        for (JsonElement element : object.getAsJsonArray("marks")) {
            JsonObject m = element.getAsJsonObject();
            String label = m.get("label").getAsString();
            // The mark keeps its seconds value and its epoch millis exactly as saved, not
            // recomputed.
            Mark mark = new Mark(m.get("seconds").getAsLong(), m.get("epoch").getAsLong());
            if (isTimer) {
                TimerManager.putMark(id.key(), label, mark);
            } else {
                StopwatchManager.putMark(id.key(), label, mark);
            }
        }
    }

    private static ScopedId scopedId(JsonObject object) {
        String name = object.get("name").getAsString();
        // Matched against the enum constant name written by entry. An unknown name throws
        // IllegalArgumentException, which load catches, and the file is kept.
        Scope scope = Scope.valueOf(object.get("scope").getAsString());
        String owner = object.has("owner") ? object.get("owner").getAsString() : null;
        return new ScopedId(name, scope, owner);
    }
}
