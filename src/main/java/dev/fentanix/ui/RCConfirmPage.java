/*
 * Shows the final confirmation before chunks are regenerated and acts on the player's choice. The
 * constructor stores the chunk list, the teleporter warp ids and the mode chosen on the previous
 * page. build turns these into summary text and binds three buttons, each sending an Action string
 * that ConfirmEventData decodes. handleDataEvent then starts regeneration, returns to RCPage with
 * the same mode, or opens the manual. The teleporter ids are only displayed here; this page
 * removes nothing itself.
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
import com.hypixel.hytale.server.core.ui.builder.EventData;
import com.hypixel.hytale.server.core.ui.builder.UICommandBuilder;
import com.hypixel.hytale.server.core.ui.builder.UIEventBuilder;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.fentanix.managers.ChunkRegenManager;
import dev.fentanix.managers.SelectionManager;
import dev.fentanix.world.pos.BlockPos;

import java.util.List;

import javax.annotation.Nonnull;

public class RCConfirmPage extends InteractiveCustomUIPage<RCConfirmPage.ConfirmEventData> {
    
    private final List<BlockPos> chunksToRegen;
    private final List<String> teleporters;
    /**
     * Kept only so that Back can reopen RCPage in the mode it came from.
     */
    private final String mode;

    public static class ConfirmEventData {
        public String action;
        
        /**
         * Maps the "Action" key sent by the button bindings in build onto the action field;
         * handleDataEvent ignores a null action.
         */
        public static final BuilderCodec<ConfirmEventData> CODEC = BuilderCodec.builder(ConfirmEventData.class, ConfirmEventData::new)
                .append(new KeyedCodec<>("Action", Codec.STRING), (obj, val) -> obj.action = val, obj -> obj.action).add()
                .build();
    }

    public RCConfirmPage(@Nonnull PlayerRef playerRef, List<BlockPos> chunksToRegen, List<String> teleporters, String mode) {
        super(playerRef, CustomPageLifetime.CanDismissOrCloseThroughInteraction, ConfirmEventData.CODEC);
        this.chunksToRegen = chunksToRegen;
        this.teleporters = teleporters;
        this.mode = mode;
    }

    public void build(@Nonnull Ref<EntityStore> ref, @Nonnull UICommandBuilder cmd, @Nonnull UIEventBuilder evt, @Nonnull Store<EntityStore> store) {
        cmd.append("Pages/RCConfirm.ui");

        cmd.set("#ConfirmSummary.Text", chunksToRegen.size()
                + " chunk(s) will be permanently deleted and regenerated. "
                + "Everything built in them will be lost.");

        // The teleporter line is set only when there is at least one teleporter; for ids A and B
        // it reads "2 teleporter(s) in this area will be removed, along with their destination: A,
        // B."
        if (!teleporters.isEmpty()) {
            cmd.set("#ConfirmTeleporters.Text", teleporters.size()
                    + " teleporter(s) in this area will be removed, along with "
                    + "their destination: " + String.join(", ", teleporters) + ".");
            cmd.set("#ConfirmTeleporters.Visible", true);
        }

        evt.addEventBinding(CustomUIEventBindingType.Activating, "#ConfirmButton", new EventData().append("Action", "Confirm"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#BackButton", new EventData().append("Action", "Back"));
        evt.addEventBinding(CustomUIEventBindingType.Activating, "#ManualButton", new EventData().append("Action", "Manual"));
    }

    @Override
    public void handleDataEvent(@Nonnull Ref<EntityStore> ref, @Nonnull Store<EntityStore> store, @Nonnull ConfirmEventData data) {
        Player player = store.getComponent(ref, Player.getComponentType());
        UUIDComponent uuidComponent = store.getComponent(ref, UUIDComponent.getComponentType());
        // All three are required, and if any is missing the event does nothing; an action other
        // than the three known ones also falls through the switch with no effect.
        if (player == null || uuidComponent == null || data.action == null) return;

        switch (data.action) {
            case "Confirm" -> {
                World world = player.getWorld();
                // Only one regeneration may run per world at a time.
                if (ChunkRegenManager.isRunning(world)) {
                    UICommandBuilder cmd = new UICommandBuilder();
                    cmd.set("#StatusText.Text", "A regeneration is already running in this world. Wait for it to finish.");
                    cmd.set("#StatusText.Visible", true);
                    // Reports the conflict on the page that is still open instead of closing it,
                    // so the player can try again or go back.
                    sendUpdate(cmd, false);
                    return;
                }

                // Selections are cleared and the page is closed before regeneration starts with
                // the stored chunk list.
                SelectionManager.clearSelections(uuidComponent.getUuid());
                close();
                ChunkRegenManager.startRegeneration(world, playerRef, chunksToRegen);
            }
            case "Back" -> {
                // Builds a new RCPage and passes it only playerRef and mode.
                player.getPageManager().openCustomPage(ref, store, new RCPage(playerRef, mode));
            }
            case "Manual" -> {
                player.getPageManager().openCustomPage(ref, store, new RCManualPage(playerRef));
            }
        }
    }
}
