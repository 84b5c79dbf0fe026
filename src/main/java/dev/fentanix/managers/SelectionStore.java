package dev.fentanix.managers;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.hypixel.hytale.logger.HytaleLogger;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.logging.Level;

/**
 * Persists each player's chunk selection and presets as a JSON file inside the plugin's data directory,
 * one file per player.
 */
public class SelectionStore {

    /** The data written to a player's file: the current selection plus all saved presets. */
    public static class SavedSelection {
        public List<SavedChunk> chunks = new ArrayList<>();
        public List<SavedPreset> presets = new ArrayList<>();
    }

    /** A named, saved chunk selection. */
    public static class SavedPreset {
        public String name;
        public List<SavedChunk> chunks = new ArrayList<>();

        public SavedPreset() {
        }

        public SavedPreset(String name, List<SavedChunk> chunks) {
            this.name = name;
            this.chunks = chunks;
        }
    }

    public static class SavedChunk {
        public int x;
        public int z;
        public boolean origin;

        public SavedChunk() {
        }

        public SavedChunk(int x, int z, boolean origin) {
            this.x = x;
            this.z = z;
            this.origin = origin;
        }
    }

    private static final HytaleLogger LOGGER = HytaleLogger.forEnclosingClass();
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path directory;

    public SelectionStore(Path dataDirectory) {
        // All players' files share this subfolder, which is created on the first save.
        this.directory = dataDirectory.resolve("selections");
    }

    /**
     * Returns the stored selection or {@code null} when none exists or it cannot be read.
     */
    public SavedSelection load(UUID playerId) {
        Path file = fileOf(playerId);
        // When no file exists, the player starts with an empty selection and no presets.
        if (!Files.isRegularFile(file)) {
            return null;
        }
        try {
            // Gson returns null for an empty file, and a field set to null in the JSON stays null.
            // That is why the caller checks both.
            return GSON.fromJson(Files.readString(file, StandardCharsets.UTF_8), SavedSelection.class);
        } catch (Exception e) {
            LOGGER.at(Level.WARNING).withCause(e).log("Could not read saved selection %s", file);
            return null;
        }
    }

    /**
     * Writes the selection to a temporary file first and then moves it over the old one.
     */
    public void save(UUID playerId, SavedSelection selection) {
        Path file = fileOf(playerId);
        try {
            Files.createDirectories(this.directory);
            // The temporary file sits next to the target, so an interrupted write leaves the
            // previous file untouched.
            Path temporary = file.resolveSibling(file.getFileName() + ".tmp");
            Files.writeString(temporary, GSON.toJson(selection), StandardCharsets.UTF_8);
            Files.move(temporary, file, StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            LOGGER.at(Level.WARNING).withCause(e).log("Could not save selection %s", file);
        }
    }

    private Path fileOf(UUID playerId) {
        // A UUID's string form contains only hex digits and dashes, so it is a safe file name.
        return this.directory.resolve(playerId + ".json");
    }
}
