// Stand-in for Minecraft's ResourceKey: names a level; the level keys are constants compared by identity.
package net.minecraft.resources;

public record ResourceKey<T>(ResourceLocation location) {
}
