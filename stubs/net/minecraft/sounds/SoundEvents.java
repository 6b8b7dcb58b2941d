// Stand-in for Minecraft's SoundEvents: the sounds the mod plays.
package net.minecraft.sounds;

import net.minecraft.core.Holder;

public final class SoundEvents {
    public static final Holder<SoundEvent> RAID_HORN = Holder.direct(new SoundEvent("minecraft:event.raid.horn"));
    public static final SoundEvent WITHER_SPAWN = new SoundEvent("minecraft:entity.wither.spawn");
    public static final SoundEvent UI_TOAST_CHALLENGE_COMPLETE = new SoundEvent("minecraft:ui.toast.challenge_complete");

    private SoundEvents() {}
}
