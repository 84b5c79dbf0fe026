/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.builtin.teleport;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/** Holds the server's warps by id; the last one created is the running instance. */
public class TeleportPlugin {
    private static volatile TeleportPlugin instance;

    private final Map<String, Warp> warps = new ConcurrentHashMap<>();
    private volatile boolean warpsLoaded;

    public TeleportPlugin() {
        instance = this;
    }

    public static TeleportPlugin get() {
        return instance;
    }

    public void loadWarps() {
        warpsLoaded = true;
    }

    public boolean isWarpsLoaded() {
        return warpsLoaded;
    }

    public Map<String, Warp> getWarps() {
        return warps;
    }

    public boolean removeWarp(String id) {
        return warps.remove(id) != null;
    }
}
