// Stand-in for the game's class of the same name (stubs/): entries kept in order under their ids.
package net.minecraft.core;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.resources.ResourceLocation;

public class Registry<T> implements Iterable<T> {
    private final Map<ResourceLocation, T> entries = new LinkedHashMap<>();

    public T register(String path, T value) {
        entries.put(new ResourceLocation("minecraft", path), value);
        return value;
    }

    /**
     * An unknown id gives null here; the game's defaulted entity registry gives pig.
     */
    public T get(ResourceLocation id) { return entries.get(id); }

    public ResourceLocation getKey(T value) {
        for (Map.Entry<ResourceLocation, T> e : entries.entrySet())
            if (e.getValue() == value) return e.getKey();
        return null;
    }

    @Override
    public Iterator<T> iterator() { return entries.values().iterator(); }
}
