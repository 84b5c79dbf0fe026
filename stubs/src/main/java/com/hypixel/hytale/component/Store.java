/* Stand-in for the game server's API, written from the plugin's calls; the real server is not rebuilt here. */
package com.hypixel.hytale.component;

import java.util.HashMap;
import java.util.Map;

/** Components per entity and resources per store, read and written on the world's thread. */
public class Store<T> {
    private final Map<Ref<T>, Map<ComponentType<?>, Object>> components = new HashMap<>();
    private final Map<ComponentType<?>, Object> resources = new HashMap<>();

    public <C> void putComponent(Ref<T> ref, ComponentType<C> type, C component) {
        components.computeIfAbsent(ref, r -> new HashMap<>()).put(type, component);
    }

    @SuppressWarnings("unchecked")
    public <C> C getComponent(Ref<T> ref, ComponentType<C> type) {
        return (C) components.getOrDefault(ref, Map.of()).get(type);
    }

    public <R> void putResource(ComponentType<R> type, R resource) {
        resources.put(type, resource);
    }

    @SuppressWarnings("unchecked")
    public <R> R getResource(ComponentType<R> type) {
        return (R) resources.get(type);
    }
}
