// Stand-in for Minecraft's BossEvent: a boss bar's colours and overlays.
package net.minecraft.world;

public abstract class BossEvent {
    public enum BossBarColor { RED, GREEN, YELLOW, PURPLE }

    public enum BossBarOverlay { PROGRESS }
}
