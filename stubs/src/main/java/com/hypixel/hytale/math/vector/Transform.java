/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.math.vector;

import org.joml.Vector3d;

public class Transform {
    private final Vector3d position;

    public Transform(Vector3d position) {
        this.position = position;
    }

    public Vector3d getPosition() {
        return position;
    }
}
