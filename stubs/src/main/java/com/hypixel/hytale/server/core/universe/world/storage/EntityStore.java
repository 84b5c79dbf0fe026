/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.server.core.universe.world.storage;

import com.hypixel.hytale.component.Store;

public class EntityStore {
    private final Store<EntityStore> store = new Store<>();

    public Store<EntityStore> getStore() {
        return store;
    }
}
