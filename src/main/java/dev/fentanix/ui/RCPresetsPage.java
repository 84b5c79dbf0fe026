/*
 * Runs a server-side custom UI page where a player saves their current chunk selection as a named
 * preset, renames or deletes presets, or goes back to the main page. build loads the layout, fills
 * it from SelectionManager and binds each button to an event that carries an "Action" value plus
 * input values read from the client. handleDataEvent decodes that event through
 * PresetsEventData.CODEC, calls SelectionManager, then sends a partial update rebuilt by
 * applyState. The two message fields are page state shared by the handler and applyState, and the
 * handler resets them before each action.
 */
package dev.fentanix.ui;

import com.hypixel.hytale.codec.Codec;
import com.hypixel.hytale.codec.KeyedCodec;
import com.hypixel.hytale.codec.builder.BuilderCodec;
import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.protocol.packets.interface_.CustomPageLifetime;
import com.hypixel.hytale.protocol.packets.interface_.CustomUIEventBindingType;
import com.hypixel.hytale.server.core.entity.UUIDComponent;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.entity.entities.player.pages.InteractiveCustomUIPage;
import com.hypixel.hytale.server.core.ui.DropdownEntryInfo;
import com.hypixel.hytale.server.core.ui.LocalizableString;
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.fentanix.managers.SelectionManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.annotation.Nonnull;

/** Manages saved selection presets. */
public class RCPresetsPage extends InteractiveCustomUIPage<RCPresetsPage.PresetsEventData> {

    /**
     * statusText holds an error message and infoText a success message; each action in
     * handleDataEvent sets at most one of them, and applyState hides the label whose text is null.
     */
    private String statusText;
    private String infoText;

    public RCPresetsPage(@Nonnull PlayerRef playerRef) {
        // Event payloads from the client are decoded with PresetsEventData.CODEC before they reach
        // handleDataEvent.
        super(playerRef, CustomPageLifetime.CanDismissOrCloseThroughInteraction, PresetsEventData.CODEC);
    }

    @Override
    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd,
                      @Nonnull UIEventBuilder evt, @Nonnull Store<EntityStore> store) {
        // The layout is appended first so the selectors that applyState sets refer to its
        // elements.
        cmd.append("Pages/RCPresets.ui");
        UUIDComponent u = store.getComponent(ref, UUIDComponent.getComponentType());
        // A null selection makes the dropdown default to the first preset. Without a UUID
        // component the layout is shown unfilled.
        if (u != null) applyState(cmd, u.getUuid(), null);

        // Keys starting with "@" are paired with an element property such as "#NameInput.Value",
        // so the event carries that input's current text. The codec keys must match these names
        // exactly.
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#SavePresetButton",
                new EventData().append("Action", "Save").append("@Name", "#NameInput.Value"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#RenameButton",
                new EventData().append("Action", "Rename")
                        .append("@Preset", "#PresetInput.Value")
                        .append("@NewName", "#RenameInput.Value"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#DeleteButton",
                new EventData().append("Action", "Delete").append("@Preset", "#PresetInput.Value"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#OpenMainButton",
                new EventData().append("Action", "OpenMain"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#CloseButton",
                new EventData().append("Action", "Close"));
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store,
                                @Nonnull PresetsEventData data) {
        UUIDComponent u = store.getComponent(ref, UUIDComponent.getComponentType());
        // Events with no UUID or no action are dropped without sending an update.
        if (u == null || data.action == null) return;
        UUID playerId = u.getUuid();

        // Clearing the messages here stops the previous action's message from showing after this
        // one.
        statusText = null;
        infoText = null;
        // The dropdown's current value is the default, so a failed action leaves the same preset
        // selected.
        String selectedPreset = data.preset;
        boolean clearName = false;
        boolean clearRename = false;

        switch (data.action) {
            case "Save" -> {
                SelectionManager.PresetResult r = SelectionManager.savePreset(playerId, data.name);
                if (r == SelectionManager.PresetResult.OK) {
                    infoText = "Preset \"" + data.name.trim() + "\" saved.";
                    // applyState keeps this trimmed name selected only if the presets map has that
                    // exact key; otherwise it falls back to the first entry.
                    selectedPreset = data.name.trim();
                    clearName = true;
                } else statusText = describe(r);
            }
            case "Rename" -> {
                // The dropdown value is empty when no preset is chosen, for example when the list
                // is empty.
                if (data.preset == null || data.preset.isEmpty()) {
                    statusText = "Choose a preset to rename.";
                } else {
                    SelectionManager.PresetResult r = SelectionManager.renamePreset(playerId, data.preset, data.newName);
                    if (r == SelectionManager.PresetResult.OK) {
                        infoText = "Preset \"" + data.preset + "\" is now \"" + data.newName.trim() + "\".";
                        selectedPreset = data.newName.trim();
                        clearRename = true;
                    } else statusText = describe(r);
                }
            }
            case "Delete" -> {
                if (data.preset == null || data.preset.isEmpty()) {
                    statusText = "Choose a preset to delete.";
                } else if (SelectionManager.deletePreset(playerId, data.preset)) {
                    infoText = "Preset \"" + data.preset + "\" deleted.";
                    selectedPreset = null;
                } else statusText = describe(SelectionManager.PresetResult.NOT_FOUND);
            }
            case "OpenMain" -> {
                Player player = store.getComponent(ref, Player.getComponentType());
                if (player == null) return;
                // The main page replaces this one, so the method returns without building an
                // update for this page.
                player.getPageManager().openCustomPage(ref, store, new RCPage(playerRef));
                return;
            }
            case "Close" -> { close(); return; }
            // Unknown actions are ignored.
            default -> { return; }
        }

        UICommandBuilder cmd = new UICommandBuilder();
        applyState(cmd, playerId, selectedPreset);
        // Inputs are cleared only after a success, so a rejected name stays in the box to be
        // corrected.
        if (clearName) cmd.set("#NameInput.Value", "");
        if (clearRename) cmd.set("#RenameInput.Value", "");
        sendUpdate(cmd, false);
    }

    /**
     * Rebuilds every data-driven element from SelectionManager: the selection size, the preset
     * count against MAX_PRESETS, one list row per preset, the dropdown entries and the two message
     * labels.
     */
    private void applyState(UICommandBuilder cmd, UUID playerId, String selectedPreset) {
        Map<String, Integer> presets = SelectionManager.getPresets(playerId);
        int selectionSize = SelectionManager.getSelections(playerId).size();

        cmd.set("#SelectionInfo.Text", "Your current selection has " + selectionSize + " chunk(s).");
        cmd.set("#PresetCount.Text", "Saved presets (" + presets.size() + "/" + SelectionManager.MAX_PRESETS + ")");

        List<DropdownEntryInfo> entries = new ArrayList<>();
        // The list is cleared first so rows do not pile up across updates. Rows are addressed by
        // their position in append order; for example, the second preset's name goes to
        // "#PresetList[1] #PresetName.Text".
        cmd.clear("#PresetList");
        int i = 0;
        for (var entry : presets.entrySet()) {
            entries.add(new DropdownEntryInfo(LocalizableString.fromString(entry.getKey()), entry.getKey()));
            String selector = "#PresetList[" + i++ + "]";
            cmd.append("#PresetList", "Pages/RCPresetEntry.ui");
            cmd.set(selector + " #PresetName.Text", entry.getKey());
            cmd.set(selector + " #PresetSize.Text", entry.getValue() + " chunk(s)");
        }
        cmd.set("#PresetInput.Entries", entries);
        // With no presets, the dropdown value is left unset.
        if (!entries.isEmpty()) {
            boolean stillExists = selectedPreset != null && presets.containsKey(selectedPreset);
            // After a delete, selectedPreset is null, so the first entry in the map's iteration
            // order becomes the selection.
            cmd.set("#PresetInput.Value", stillExists ? selectedPreset : entries.get(0).value());
        }

        // Text and visibility are set together so an empty label is also hidden.
        cmd.set("#StatusText.Text", statusText != null ? statusText : "");
        cmd.set("#StatusText.Visible", statusText != null);
        cmd.set("#InfoText.Text", infoText != null ? infoText : "");
        cmd.set("#InfoText.Visible", infoText != null);
    }

    /**
     * Turns a failed PresetResult into a message for the player. The handler calls this only for
     * results other than OK, so the OK branch's empty string just completes the switch.
     */
    private static String describe(SelectionManager.PresetResult r) {
        return switch (r) {
            case OK -> "";
            case EMPTY_SELECTION -> "Your selection is empty. Add chunks in /rechunk before saving a preset.";
            case INVALID_NAME -> "Enter a name with 1 to " + SelectionManager.MAX_PRESET_NAME_LENGTH + " characters.";
            case NAME_TAKEN -> "You already have a preset with that name. Names must be unique.";
            case LIMIT_REACHED -> "You reached the limit of " + SelectionManager.MAX_PRESETS + " presets. Delete one first.";
            case NOT_FOUND -> "That preset no longer exists.";
        };
    }

    public static class PresetsEventData {
        public String action;
        public String name;
        public String preset;
        public String newName;

        public static final BuilderCodec<PresetsEventData> CODEC = BuilderCodec
                .builder(PresetsEventData.class, PresetsEventData::new)
                .append(new KeyedCodec<>("Action", Codec.STRING), (o, v) -> o.action = v, o -> o.action).add()
                .append(new KeyedCodec<>("@Name", Codec.STRING), (o, v) -> o.name = v, o -> o.name).add()
                .append(new KeyedCodec<>("@Preset", Codec.STRING), (o, v) -> o.preset = v, o -> o.preset).add()
                .append(new KeyedCodec<>("@NewName", Codec.STRING), (o, v) -> o.newName = v, o -> o.newName).add()
                .build();
    }
}
