/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.entity.entities;

import com.hypixel.hytale.component.ComponentType;
import com.hypixel.hytale.server.core.entity.entities.player.pages.PageManager;
import com.hypixel.hytale.server.core.universe.world.World;

public class Player {
    private static final ComponentType<Player> TYPE = new ComponentType<>();

    private final World world;
    private final PageManager pageManager;

    public Player(World world, PageManager pageManager) {
        this.world = world;
        this.pageManager = pageManager;
    }

    public static ComponentType<Player> getComponentType() {
        return TYPE;
    }

    public World getWorld() {
        return world;
    }

    public PageManager getPageManager() {
        return pageManager;
    }
}
