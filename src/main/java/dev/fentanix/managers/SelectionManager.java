package dev.fentanix.managers;

import dev.fentanix.world.pos.BlockPos;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Keeps each player's selection and presets in memory, loads them from the store on first lookup
 * and saves them in the background.
 */
public class SelectionManager {

    /** Highest amount of presets a player can keep. */
    public static final int MAX_PRESETS = 20;
    /** Longest accepted preset name in characters. */
    public static final int MAX_PRESET_NAME_LENGTH = 24;

    /** Outcome of a preset operation. */
    public enum PresetResult {
        /** The operation succeeded. */
        OK,
        /** Without any selected chunks there is nothing that could be stored. */
        EMPTY_SELECTION,
        /** The name is blank, too long or contains control characters. */
        INVALID_NAME,
        /** Another preset already uses this name; it is never overwritten. */
        NAME_TAKEN,
        /** The {@link #MAX_PRESETS} cap is reached. */
        LIMIT_REACHED,
        /** No preset with this name exists. */
        NOT_FOUND
    }

    /** An ordered list of chunks that is deduplicated as soon as a chunk is added. */
    private static class ChunkList {
        final List<BlockPos> chunks = new ArrayList<>();
        final Set<BlockPos> origins = new HashSet<>();
        final Map<Long, BlockPos> byChunk = new HashMap<>();

        /**
         * Adds a chunk if it is not in the list yet.
         *
         * @return {@code true} when the chunk was new, {@code false} when it was already present
         */
        boolean add(BlockPos pos, boolean isOrigin) {
            // Deduplication is per chunk. A second position in an already listed chunk is dropped,
            // and the first stored position stays.
            BlockPos existing = byChunk.putIfAbsent(chunkKey(pos), pos);
            if (existing != null) {
                // The chunk is already part of the list: mark the existing entry as origin if requested.
                if (isOrigin) {
                    // Marks the stored instance, so origins only ever holds entries that are also
                    // in chunks.
                    origins.add(existing);
                }
                return false;
            }
            chunks.add(pos);
            if (isOrigin) {
                origins.add(pos);
            }
            return true;
        }

        /**
         * Removes the entry from all three collections so they stay in step.
         */
        BlockPos remove(int index) {
            BlockPos removed = chunks.remove(index);
            origins.remove(removed);
            byChunk.remove(chunkKey(removed));
            return removed;
        }

        void clear() {
            chunks.clear();
            origins.clear();
            byChunk.clear();
        }

        private static long chunkKey(BlockPos pos) {
            // chunkX fills the high 32 bits and chunkZ the low 32 bits. The mask keeps a negative
            // chunkZ from sign-extending over chunkX. For example, chunkX 1 and chunkZ -1 give
            // 0x00000001FFFFFFFF.
            return ((long) pos.chunkX() << 32) | (pos.chunkZ() & 0xFFFFFFFFL);
        }
    }

    /** A named, saved chunk selection. */
    private static final class Preset extends ChunkList {
        /**
         * The display name. The map key is always key(name), which is why renamePreset updates
         * both together.
         */
        String name;

        Preset(String name) {
            this.name = name;
        }
    }

    /** Everything that belongs to one player; all access is locked on the object itself. */
    private static final class PlayerSelection extends ChunkList {
        /** Presets by their lowercase name, in the order they were created. */
        final Map<String, Preset> presets = new LinkedHashMap<>();
    }

    /**
     * Entries are never removed, so once a player is looked up their data stays in memory.
     */
    private static final Map<UUID, PlayerSelection> selections = new ConcurrentHashMap<>();

    // Saving runs on a single background daemon thread so callers never wait for disk IO.
    private static final ExecutorService SAVE_EXECUTOR = Executors.newSingleThreadExecutor(r -> {
        Thread t = new Thread(r, "ReChunk-SelectionSaver");
        t.setDaemon(true);
        return t;
    });
    private static final Set<UUID> pendingSaves = ConcurrentHashMap.newKeySet();
    private static volatile SelectionStore store;

    /**
     * Enables persistent storage. Until then selections are kept in memory only.
     */
    public static void init(Path dataDirectory) {
        store = new SelectionStore(dataDirectory);
    }

    private static PlayerSelection of(UUID playerId) {
        // Loading happens inside computeIfAbsent, so concurrent first lookups of a player read the
        // file only once.
        return selections.computeIfAbsent(playerId, id -> {
            PlayerSelection selection = new PlayerSelection();
            // Restore saved selection and presets the first time this player is looked up.
            SelectionStore currentStore = store;
            SelectionStore.SavedSelection saved = currentStore != null ? currentStore.load(id) : null;
            if (saved != null) {
                fill(selection, saved.chunks);
                if (saved.presets != null) {
                    for (SelectionStore.SavedPreset savedPreset : saved.presets) {
                        // Saved names are cleaned again. Invalid names are dropped, and for names
                        // that collide case-insensitively the first one wins. MAX_PRESETS is not
                        // applied while loading.
                        String name = cleanName(savedPreset.name);
                        if (name != null && !selection.presets.containsKey(key(name))) {
                            Preset preset = new Preset(name);
                            fill(preset, savedPreset.chunks);
                            selection.presets.put(key(name), preset);
                        }
                    }
                }
            }
            return selection;
        });
    }

    private static void fill(ChunkList list, List<SelectionStore.SavedChunk> savedChunks) {
        if (savedChunks == null) {
            return;
        }
        for (SelectionStore.SavedChunk chunk : savedChunks) {
            // Going through add merges duplicate chunks found in the file.
            list.add(new BlockPos(chunk.x, chunk.z), chunk.origin);
        }
    }

    public static boolean addSelection(UUID playerId, int blockX, int blockZ, boolean isOrigin) {
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            return selection.add(new BlockPos(blockX, blockZ), isOrigin);
        }
    }

    public static List<BlockPos> getSelections(UUID playerId) {
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            // Returns a copy, so callers can iterate it without holding the lock.
            return new ArrayList<>(selection.chunks);
        }
    }

    /** Returns whether this chunk was marked as an origin. */
    public static boolean isOrigin(UUID playerId, BlockPos pos) {
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            return selection.origins.contains(pos);
        }
    }

    public static void clearSelections(UUID playerId) {
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            selection.clear();
        }
        // The save runs outside the lock. It takes its own snapshot under the lock when it
        // executes.
        save(playerId);
    }

    /**
     * Removes a single chunk from the selection by its index in the selection list.
     */
    public static void removeSelection(UUID playerId, int index) {
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            if (index >= 0 && index < selection.chunks.size()) {
                selection.remove(index);
            } else {
                // An out-of-range index changes nothing and triggers no save.
                return;
            }
        }
        save(playerId);
    }

    /** All saved presets with their chunk count, in the order they were saved. */
    public static Map<String, Integer> getPresets(UUID playerId) {
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            Map<String, Integer> presets = new LinkedHashMap<>();
            for (Preset preset : selection.presets.values()) {
                presets.put(preset.name, preset.chunks.size());
            }
            return presets;
        }
    }

    /**
     * Stores the current chunk selection under a new name.
     */
    public static PresetResult savePreset(UUID playerId, String rawName) {
        String name = cleanName(rawName);
        if (name == null) {
            return PresetResult.INVALID_NAME;
        }
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            // The checks run in this order: empty selection, then name taken, then the limit. A
            // full preset list with a taken name therefore reports NAME_TAKEN.
            if (selection.chunks.isEmpty()) {
                return PresetResult.EMPTY_SELECTION;
            }
            if (selection.presets.containsKey(key(name))) {
                return PresetResult.NAME_TAKEN;
            }
            if (selection.presets.size() >= MAX_PRESETS) {
                return PresetResult.LIMIT_REACHED;
            }

            Preset preset = new Preset(name);
            for (BlockPos pos : selection.chunks) {
                // The preset gets its own entries, so later edits to the selection leave it
                // unchanged.
                preset.add(pos, selection.origins.contains(pos));
            }
            selection.presets.put(key(name), preset);
        }
        save(playerId);
        return PresetResult.OK;
    }

    /**
     * Renames a preset so that it keeps its place in the order; the chunks stay exactly as they were.
     */
    public static PresetResult renamePreset(UUID playerId, String oldName, String rawNewName) {
        String newName = cleanName(rawNewName);
        if (newName == null) {
            return PresetResult.INVALID_NAME;
        }
        if (oldName == null) {
            return PresetResult.NOT_FOUND;
        }
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            Preset preset = selection.presets.get(key(oldName));
            if (preset == null) {
                return PresetResult.NOT_FOUND;
            }
            // A rename that changes only case, such as "Base" to "base", must not count as a name
            // clash with itself.
            boolean sameKey = key(oldName).equals(key(newName));
            if (!sameKey && selection.presets.containsKey(key(newName))) {
                return PresetResult.NAME_TAKEN;
            }
            // Rebuild the map with the new key in the old position so the order does not change.
            Map<String, Preset> reordered = new LinkedHashMap<>();
            for (Map.Entry<String, Preset> entry : selection.presets.entrySet()) {
                // The identity comparison finds the renamed entry even though its old key is no
                // longer checked here.
                reordered.put(entry.getValue() == preset ? key(newName) : entry.getKey(), entry.getValue());
            }
            preset.name = newName;
            selection.presets.clear();
            selection.presets.putAll(reordered);
        }
        save(playerId);
        return PresetResult.OK;
    }

    public static boolean deletePreset(UUID playerId, String name) {
        if (name == null) {
            return false;
        }
        PlayerSelection selection = of(playerId);
        synchronized (selection) {
            if (selection.presets.remove(key(name)) == null) {
                return false;
            }
        }
        save(playerId);
        return true;
    }

    /**
     * Adds all chunks of a preset to the current selection.
     *
     * @return {@code [added, alreadySelected]}, or {@code null} when the preset does not exist
     */
    public static int[] addPresetToSelection(UUID playerId, String name) {
        if (name == null) {
            return null;
        }
        PlayerSelection selection = of(playerId);
        int added = 0;
        int skipped = 0;
        synchronized (selection) {
            Preset preset = selection.presets.get(key(name));
            if (preset == null) {
                return null;
            }
            for (BlockPos pos : preset.chunks) {
                // A chunk that is already selected keeps its position and only gains the origin
                // mark if the preset has one.
                if (selection.add(pos, preset.origins.contains(pos))) {
                    added++;
                } else {
                    skipped++;
                }
            }
        }
        save(playerId);
        return new int[]{added, skipped};
    }

    /**
     * Save the player's current selection to disk on a background thread.
     * Ignored while no store is active or when a save for this player is already pending;
     * the pending save reads the latest state when it runs.
     */
    public static void save(UUID playerId) {
        SelectionStore currentStore = store;
        // When add returns false a save is already queued, and it will pick up this change. Bursts
        // of edits therefore produce one write.
        if (currentStore == null || !pendingSaves.add(playerId)) {
            return;
        }
        SAVE_EXECUTOR.execute(() -> {
            // The player is removed from pendingSaves before the snapshot is taken, so a change
            // made after this point queues a new save instead of being lost.
            pendingSaves.remove(playerId);
            SelectionStore.SavedSelection saved = new SelectionStore.SavedSelection();
            PlayerSelection selection = of(playerId);
            synchronized (selection) {
                saved.chunks = snapshot(selection);
                for (Preset preset : selection.presets.values()) {
                    saved.presets.add(new SelectionStore.SavedPreset(preset.name, snapshot(preset)));
                }
            }
            // The file is written outside the lock, so players' edits never wait for disk IO.
            currentStore.save(playerId, saved);
        });
    }

    private static List<SelectionStore.SavedChunk> snapshot(ChunkList list) {
        List<SelectionStore.SavedChunk> savedChunks = new ArrayList<>();
        for (BlockPos pos : list.chunks) {
            // The stored block position is written, and loading passes it back to the same
            // BlockPos constructor.
            savedChunks.add(new SelectionStore.SavedChunk(pos.x(), pos.z(), list.origins.contains(pos)));
        }
        return savedChunks;
    }

    /**
     * Trims the name; returns {@code null} when it is blank, longer than {@link #MAX_PRESET_NAME_LENGTH}
     * or contains control characters.
     */
    private static String cleanName(String rawName) {
        if (rawName == null) {
            return null;
        }
        String name = rawName.trim();
        if (name.isEmpty() || name.length() > MAX_PRESET_NAME_LENGTH) {
            return null;
        }
        // trim already strips control characters at the ends. This check rejects the ones inside
        // the name.
        if (name.chars().anyMatch(Character::isISOControl)) {
            return null;
        }
        return name;
    }

    /** Case-insensitive lookup key for a preset name. */
    private static String key(String name) {
        // Locale.ROOT makes the lowercasing independent of the server's locale, so keys match on
        // every system.
        return name.trim().toLowerCase(Locale.ROOT);
    }
}
