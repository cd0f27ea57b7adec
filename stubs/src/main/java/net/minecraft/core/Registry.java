// Stand-in for Minecraft's Registry: entries by location, in the order they were registered.
package net.minecraft.core;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {

    private final Map<ResourceLocation, T> byKey = new LinkedHashMap<>();
    private final Map<T, ResourceLocation> keys = new IdentityHashMap<>();

    public void register(ResourceLocation key, T value) {
        // A repeated key silently replaces its entry, while vanilla's mapped registry rejects
        // duplicate keys.
        byKey.put(key, value);
        keys.put(value, key);
    }

    public T get(ResourceLocation key) {
        return byKey.get(key);
    }

    public ResourceLocation getKey(T value) {
        return keys.get(value);
    }

    public Set<ResourceLocation> keySet() {
        return byKey.keySet();
    }

    @Override
    public Iterator<T> iterator() {
        return byKey.values().iterator();
    }
}
