/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.component;

/** A handle to an entity or chunk in a store; it turns invalid once that is removed. */
public class Ref<T> {
    private volatile boolean valid = true;

    public boolean isValid() {
        return valid;
    }

    public void invalidate() {
        valid = false;
    }
}
