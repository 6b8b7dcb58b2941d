// Stand-in for Minecraft's ProfilerFiller: handed to reload listeners; this stand-in profiles nothing.
package net.minecraft.util.profiling;

public interface ProfilerFiller {
}
