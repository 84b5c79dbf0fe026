/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.builtin.teleport;

import com.hypixel.hytale.math.vector.Transform;

/** A named destination; teleporter blocks create theirs as "*Teleporter". */
public class Warp {
    private final String id;
    private final String creator;
    private final String world;
    private final Transform transform;

    public Warp(String id, String creator, String world, Transform transform) {
        this.id = id;
        this.creator = creator;
        this.world = world;
        this.transform = transform;
    }

    public String getId() {
        return id;
    }

    public String getCreator() {
        return creator;
    }

    public String getWorld() {
        return world;
    }

    public Transform getTransform() {
        return transform;
    }
}
