/*
 * Registers the rechunk player command and its cancel subcommand. Running the command opens the
 * main chunk selection page for the player who ran it, starting in Single mode.
 */
package dev.fentanix.commands;

import com.hypixel.hytale.component.Ref;
import com.hypixel.hytale.component.Store;
import com.hypixel.hytale.server.core.command.system.CommandContext;
import com.hypixel.hytale.server.core.command.system.basecommands.AbstractPlayerCommand;
import com.hypixel.hytale.server.core.entity.entities.Player;
import com.hypixel.hytale.server.core.universe.PlayerRef;
import com.hypixel.hytale.server.core.universe.world.World;
import com.hypixel.hytale.server.core.universe.world.storage.EntityStore;

import dev.fentanix.ui.RCPage;

import javax.annotation.Nonnull;

public class RCCommand extends AbstractPlayerCommand {

    public RCCommand() {
        super("rechunk", "Open the ReChunk page to select chunks for regeneration.");
        // The cancel subcommand is reached as "/rechunk cancel". Any other word after /rechunk is
        // answered as an unknown command.
        addSubCommand(new RCCancelCommand());
    }

    @Override
    protected void execute(@Nonnull CommandContext commandContext, @Nonnull Store<EntityStore> store, @Nonnull Ref<EntityStore> ref,
                           @Nonnull PlayerRef playerRef, @Nonnull World world) {
        Player player = store.getComponent(ref, Player.getComponentType());
        // Pages open through the player's page manager, so an entity without one gets no page.
        if (player == null) return;
        // A new RCPage is built on each run, so the mode and messages reset to Single mode instead
        // of carrying over from an earlier page.
        player.getPageManager().openCustomPage(ref, store, new RCPage(playerRef));
    }
}
