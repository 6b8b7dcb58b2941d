// Stand-in for Minecraft's ResourceLocation: a namespace:path id, checked as vanilla checks it.
package net.minecraft.resources;

import org.jetbrains.annotations.Nullable;

public record ResourceLocation(String namespace, String path) {
    public static ResourceLocation fromNamespaceAndPath(String namespace, String path) {
        if (!namespace.matches("[a-z0-9_.-]+") || !path.matches("[a-z0-9_./-]+")) {
            throw new IllegalArgumentException("Invalid resource location " + namespace + ":" + path);
        }
        return new ResourceLocation(namespace, path);
    }

    /** An id without a namespace is in minecraft; an invalid one gives null. */
    @Nullable
    public static ResourceLocation tryParse(String id) {
        int colon = id.indexOf(':');
        try {
            return colon < 0 ? fromNamespaceAndPath("minecraft", id) : fromNamespaceAndPath(id.substring(0, colon), id.substring(colon + 1));
        } catch (IllegalArgumentException exception) {
            return null;
        }
    }

    @Override
    public String toString() {
        return namespace + ":" + path;
    }
}
