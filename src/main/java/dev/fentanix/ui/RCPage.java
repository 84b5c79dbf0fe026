package dev.fentanix.ui;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.math.util.ChunkUtil;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.modules.entity.component.TransformComponent;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.fentanix.managers.ChunkRegenManager;
import dev.fentanix.managers.SelectionManager;
import dev.fentanix.managers.TeleporterCleanup;
import dev.fentanix.world.pos.BlockPos;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.UUID;

import javax.annotation.Nonnull;
import org.joml.Vector3d;

/**
 * Main page: builds the player's chunk selection and leads to presets, the manual and the
 * confirm step.
 */
public class RCPage extends InteractiveCustomUIPage<RCPage.MainEventData> {

    private static final String MODE_SINGLE = "Single";
    private static final String MODE_RADIUS = "Radius";
    /** Largest radius, in chunks around the player's chunk, that Radius mode accepts. */
    private static final int MAX_RADIUS = 8;

    /** Kept on the page and handed to RCConfirmPage, so that Back returns to the same mode. */
    private String mode;
    private String statusText;
    private String infoText;

    public RCPage(@Nonnull PlayerRef playerRef) {
        this(playerRef, MODE_SINGLE);
    }

    public RCPage(@Nonnull PlayerRef playerRef, String mode) {
        super(playerRef, CustomPageLifetime.CanDismissOrCloseThroughInteraction, MainEventData.CODEC);
        this.mode = mode;
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder evt, @Nonnull Store<EntityStore> store) {
        cmd.append("Pages/RCPage.ui");
        cmd.set("#ModeInput.Entries", List.of(
                new DropdownEntryInfo(LocalizableString.fromString("Single chunk"), MODE_SINGLE),
                new DropdownEntryInfo(LocalizableString.fromString("Radius"), MODE_RADIUS)));
        UUIDComponent u = store.getComponent(ref, UUIDComponent.getComponentType());
        // Without a UUID, the layout and bindings are still sent, but no selection is filled in.
        if (u != null) applyState(cmd, evt, u.getUuid(), null);

        // Keys starting with "@" take the named element's value when the event fires. Each key
        // must match a KeyedCodec in MainEventData.
        evt.addEventBinding(CustomUIEventBindingType.ValueChanged, "#ModeInput",
                new EventData().append("Action", "Mode").append("@Mode", "#ModeInput.Value"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#AddButton",
                new EventData().append("Action", "Add").append("@Radius", "#RadiusInput.Value"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#ClearButton",
                new EventData().append("Action", "Clear"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#AddPresetButton",
                new EventData().append("Action", "AddPreset").append("@Preset", "#PresetInput.Value"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#PresetsButton",
                new EventData().append("Action", "Presets"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#ManualButton",
                new EventData().append("Action", "Manual"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#RegenerateButton",
                new EventData().append("Action", "Regenerate"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton",
                new EventData().append("Action", "Close"));
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull MainEventData data) {
        Player player = store.getComponent(ref, Player.getComponentType());
        UUIDComponent u = store.getComponent(ref, UUIDComponent.getComponentType());
        if (player == null || u == null || data.action == null) return;
        UUID playerId = u.getUuid();

        // Messages from the previous event are cleared first, so a message shows only for the
        // action that caused it.
        statusText = null;
        infoText = null;

        switch (data.action) {
            case "Mode" -> {
                // Only the two known modes are taken; anything else keeps the current one.
                if (MODE_SINGLE.equals(data.mode) || MODE_RADIUS.equals(data.mode)) mode = data.mode;
            }
            case "Add" -> addChunks(store, ref, playerId, data.radius);
            // The index comes from the row's own binding, so it matches the list as last sent.
            case "Remove" -> SelectionManager.removeSelection(playerId, Integer.parseInt(data.index));
            case "Clear" -> SelectionManager.clearSelections(playerId);
            case "AddPreset" -> {
                if (data.preset == null || data.preset.isEmpty()) {
                    statusText = "Choose a preset to add.";
                } else {
                    int[] r = SelectionManager.addPresetToSelection(playerId, data.preset);
                    if (r == null) statusText = "That preset no longer exists.";
                    else infoText = "Added " + r[0] + " chunk(s) from preset \"" + data.preset + "\", "
                            + r[1] + " already selected.";
                }
            }
            case "Regenerate" -> {
                List<BlockPos> chunks = SelectionManager.getSelections(playerId);
                World world = player.getWorld();
                if (chunks.isEmpty()) {
                    statusText = "Your selection is empty. Add chunks first.";
                } else if (ChunkRegenManager.isRunning(world)) {
                    statusText = "A regeneration is already running in this world. Wait for it to finish.";
                } else {
                    // The confirm page lists the teleporters that the regeneration would remove.
                    Set<Long> chunkIndexes = new HashSet<>();
                    for (BlockPos pos : chunks) chunkIndexes.add(ChunkUtil.indexChunk(pos.chunkX(), pos.chunkZ()));
                    player.getPageManager().openCustomPage(ref, store, new RCConfirmPage(playerRef, chunks,
                            TeleporterCleanup.findTeleporterWarps(world, chunkIndexes), mode));
                    return;
                }
            }
            // The actions below open another page or close this one, so no update follows.
            case "Presets" -> {
                player.getPageManager().openCustomPage(ref, store, new RCPresetsPage(playerRef));
                return;
            }
            case "Manual" -> {
                player.getPageManager().openCustomPage(ref, store, new RCManualPage(playerRef));
                return;
            }
            case "Close" -> { close(); return; }
            // Unknown actions change nothing and send no update.
            default -> { return; }
        }

        UICommandBuilder cmd = new UICommandBuilder();
        UIEventBuilder evt = new UIEventBuilder();
        applyState(cmd, evt, playerId, data.preset);
        sendUpdate(cmd, evt, false);
    }

    /**
     * Adds the player's chunk in Single mode, or every chunk within the radius in Radius mode,
     * and saves once at the end.
     */
    private void addChunks(Store<EntityStore> store, Ref<EntityStore> ref, UUID playerId, String rawRadius) {
        TransformComponent transform = store.getComponent(ref, TransformComponent.getComponentType());
        if (transform == null) return;
        Vector3d position = transform.getPosition();
        BlockPos here = new BlockPos((int) Math.floor(position.x()), (int) Math.floor(position.z()));

        int radius = 0;
        if (MODE_RADIUS.equals(mode)) {
            try {
                radius = Integer.parseInt(rawRadius == null ? "" : rawRadius.trim());
            } catch (NumberFormatException e) {
                radius = -1;
            }
            if (radius < 1 || radius > MAX_RADIUS) {
                statusText = "Enter a whole radius from 1 to " + MAX_RADIUS + ".";
                return;
            }
        }

        int added = 0;
        int alreadySelected = 0;
        // A square of (2 * radius + 1)^2 chunks; in Single mode the radius is 0, the player's
        // chunk alone. Only the player's own chunk is marked as the origin.
        for (int dx = -radius; dx <= radius; dx++) {
            for (int dz = -radius; dz <= radius; dz++) {
                boolean origin = dx == 0 && dz == 0;
                int blockX = origin ? here.x() : (here.chunkX() + dx) * BlockPos.CHUNK_SIZE;
                int blockZ = origin ? here.z() : (here.chunkZ() + dz) * BlockPos.CHUNK_SIZE;
                if (SelectionManager.addSelection(playerId, blockX, blockZ, origin)) added++;
                else alreadySelected++;
            }
        }
        // addSelection does not save, so one save covers the whole batch.
        SelectionManager.save(playerId);
        infoText = "Added " + added + " chunk(s), " + alreadySelected + " already selected.";
    }

    private void applyState(UICommandBuilder cmd, UIEventBuilder evt, UUID playerId, String selectedPreset) {
        cmd.set("#ModeInput.Value", mode);
        // The radius only matters in Radius mode, so its input is hidden otherwise.
        cmd.set("#RadiusInput.Visible", MODE_RADIUS.equals(mode));

        List<BlockPos> chunks = SelectionManager.getSelections(playerId);
        cmd.set("#SelectionCount.Text", "Selected chunks: " + chunks.size());
        // The list is cleared before rebuilding, so repeated updates do not stack duplicate rows.
        cmd.clear("#SelectionList");
        for (int i = 0; i < chunks.size(); i++) {
            BlockPos pos = chunks.get(i);
            // The index follows append order, so "#SelectionList[0]" is the first row appended.
            String selector = "#SelectionList[" + i + "]";
            cmd.append("#SelectionList", "Pages/RCSelectionEntry.ui");
            cmd.set(selector + " #ChunkName.Text", "Chunk " + pos.chunkX() + ", " + pos.chunkZ()
                    + (SelectionManager.isOrigin(playerId, pos) ? " (origin)" : ""));
            evt.addEventBinding(CustomUIEventBindingType.Activating, selector + " #RemoveButton",
                    new EventData().append("Action", "Remove").append("Index", String.valueOf(i)));
        }

        List<DropdownEntryInfo> entries = new ArrayList<>();
        for (String name : SelectionManager.getPresets(playerId).keySet()) {
            entries.add(new DropdownEntryInfo(LocalizableString.fromString(name), name));
        }
        cmd.set("#PresetInput.Entries", entries);
        // The chosen preset stays chosen while it exists; otherwise the first one is chosen.
        if (!entries.isEmpty()) {
            boolean stillExists = entries.stream().anyMatch(e -> e.value().equals(selectedPreset));
            cmd.set("#PresetInput.Value", stillExists ? selectedPreset : entries.get(0).value());
        }

        cmd.set("#StatusText.Text", statusText != null ? statusText : "");
        // Empty messages are hidden rather than shown as blank text.
        cmd.set("#StatusText.Visible", statusText != null);
        cmd.set("#InfoText.Text", infoText != null ? infoText : "");
        cmd.set("#InfoText.Visible", infoText != null);
    }

    public static class MainEventData {
        public String action;
        public String mode;
        public String radius;
        public String preset;
        public String index;

        /**
         * These key strings must equal the ones appended in build and applyState. A key that does
         * not match leaves its field null.
         */
        public static final BuilderCodec<MainEventData> CODEC = BuilderCodec
                .builder(MainEventData.class, MainEventData::new)
                .append(new KeyedCodec<>("Action", Codec.STRING), (o, v) -> o.action = v, o -> o.action).add()
                .append(new KeyedCodec<>("@Mode", Codec.STRING), (o, v) -> o.mode = v, o -> o.mode).add()
                .append(new KeyedCodec<>("@Radius", Codec.STRING), (o, v) -> o.radius = v, o -> o.radius).add()
                .append(new KeyedCodec<>("@Preset", Codec.STRING), (o, v) -> o.preset = v, o -> o.preset).add()
                .append(new KeyedCodec<>("Index", Codec.STRING), (o, v) -> o.index = v, o -> o.index).add()
                .build();
    }
}
