/*
 * Player command that asks the regeneration running in the caller's world to stop. It only sets a
 * flag, which is checked once the current batch of chunks completes, so that batch still finishes
 * and the final report arrives later.
 */
package dev.fentanix.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.Message;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.fentanix.managers.ChunkRegenManager;

import javax.annotation.Nonnull;

public class RCCancelCommand extends AbstractPlayerCommand {

    public RCCancelCommand() {
        super("cancel", "Stop the regeneration running in this world.");
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef, @Nonnull World world) {
        if (ChunkRegenManager.cancel(world)) {
            // The cancellation summary, with the count of untouched chunks, is sent later by the
            // regeneration itself when the batch ends.
            playerRef.sendMessage(Message.raw("[ReChunk] Cancelling the regeneration..."));
        } else {
            playerRef.sendMessage(Message.raw("[ReChunk] No regeneration is running in this world."));
        }
    }
}
