/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.component;

/** Identifies one kind of component or resource in a store. */
public final class ComponentType<C> {
}
