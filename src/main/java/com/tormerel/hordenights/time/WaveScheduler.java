/*
 * A singleton, driven once per server tick, that decides when a horde wave begins. Each tick it
 * refreshes the saved challenge clock once a second and then takes at most one path: run an active
 * countdown, queue a due wave while others are active, start a countdown for the head of the
 * pending queue, or start a countdown for the latest scheduled day once the warning window is
 * reached. When a countdown ends it calls WaveManager.startDay and marks the day triggered. The
 * countdown lives in HordeSavedData, but the two announcement fields live only in memory and keep
 * messages from repeating within one second.
 */
package com.tormerel.hordenights.time;

import com.tormerel.hordenights.config.HordeConfig;
import com.tormerel.hordenights.data.HordeSavedData;
import com.tormerel.hordenights.data.WaveDefinitionLoader;
import com.tormerel.hordenights.model.WaveCatalog;
import com.tormerel.hordenights.player.PlayerEligibility;
import com.tormerel.hordenights.ui.HordeAnnouncements;
import com.tormerel.hordenights.wave.WaveManager;

import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;

public final class WaveScheduler {
    public static final WaveScheduler INSTANCE = new WaveScheduler();
    /**
     * Remaining whole seconds at which a countdown message is sent.
     */
    private static final Set<Integer> ANNOUNCEMENT_SECONDS = Set.of(60, 30, 10, 5, 4, 3, 2, 1);
    private int lastAnnouncementDay;
    /**
     * MIN_VALUE means no second has been announced yet for lastAnnouncementDay.
     */
    private int lastAnnouncementSecond = Integer.MIN_VALUE;

    private WaveScheduler() {
    }

    public void tick(MinecraftServer server) {
        HordeSavedData data = HordeSavedData.get(server);
        long now = server.overworld().getGameTime();
        // The clock updates every 20 game ticks, that is once per second at the normal tick rate.
        if (now % 20L == 0L) {
            data.updateClock(server.overworld().getDayTime());
        }
        if (data.countdownDay() > 0) {
            tickCountdown(server, data, now);
            return;
        }
        // While waves are running, a newly due day is queued instead of started.
        if (!data.activeWaves().isEmpty()) {
            queueDueWaveIfNeeded(server, data);
            return;
        }
        // In peaceful difficulty queued days wait, but with an empty queue scheduling below still
        // proceeds.
        if (server.overworld().getDifficulty() == Difficulty.PEACEFUL && !data.pendingDays().isEmpty()) {
            return;
        }
        // The queued day stays in pendingDays during its countdown; tickCountdown removes it when
        // the countdown ends.
        Integer pending = data.pendingDays().peekFirst();
        if (pending != null) {
            long trigger = now + HordeConfig.QUEUED_WARNING_SECONDS.get() * 20L;
            data.startCountdown(pending, trigger);
            eligiblePlayers(server).forEach(player -> player.sendSystemMessage(
                    Component.translatable("hordenights.wave.queued_start", pending, HordeConfig.QUEUED_WARNING_SECONDS.get())
            ));
            resetAnnouncementState(pending);
            return;
        }
        // A complete campaign schedules nothing more, unless infinite mode goes on past day 100.
        if (!HordeConfig.ENABLED.get() || data.campaignComplete() && !HordeConfig.INFINITE_MODE.get()) {
            return;
        }
        int day = latestScheduledDay(data.challengeDay());
        // Days already triggered and days with no wave definition are skipped. Days past 100 only
        // come in infinite mode, where startDay repeats day 98's definition.
        if (day == 0 || day <= data.lastTriggeredDay() || WaveDefinitionLoader.INSTANCE.catalog().get(day > WaveCatalog.FINAL_DAY ? 98 : day).isEmpty()) {
            return;
        }
        // floorMod keeps the time of day within 0..23999 even for negative day time.
        long timeOfDay = Math.floorMod(server.overworld().getDayTime(), ChallengeClock.TICKS_PER_DAY);
        // The window opens WARNING_SECONDS before TRIGGER_TIME: trigger 13000 with 60 seconds
        // gives 13000 - 1200 = 11800, and the result is clamped at 0.
        long warningStart = Math.max(0L, HordeConfig.TRIGGER_TIME.get() - HordeConfig.WARNING_SECONDS.get() * 20L);
        if (timeOfDay >= warningStart) {
            data.startCountdown(day, now + HordeConfig.WARNING_SECONDS.get() * 20L);
            resetAnnouncementState(day);
            announce(server, day, HordeConfig.WARNING_SECONDS.get());
        }
    }

    /**
     * Returns the first wave day before any wave is due, and 0 once the final day is reached
     * outside infinite mode. Otherwise it returns the latest scheduled day plus the interval.
     */
    public int nextScheduledDay(int challengeDay) {
        int latest = latestScheduledDay(challengeDay);
        if (latest == 0) {
            return HordeConfig.FIRST_WAVE_DAY.get();
        }
        if (latest >= WaveCatalog.FINAL_DAY && !HordeConfig.INFINITE_MODE.get()) {
            return 0;
        }
        return latest + HordeConfig.WAVE_INTERVAL_DAYS.get();
    }

    private void tickCountdown(MinecraftServer server, HordeSavedData data, long now) {
        int day = data.countdownDay();
        long remainingTicks = data.countdownTriggerTick() - now;
        if (remainingTicks <= 0L) {
            // The head of the queue is removed only if it is this countdown's day, so a countdown
            // started by the schedule never consumes a different queued day.
            boolean queued = data.pendingDays().peekFirst() != null && data.pendingDays().peekFirst() == day;
            if (queued) {
                data.pollPendingDay();
            }
            data.clearCountdown();
            WaveManager.INSTANCE.startDay(server, day, null, false);
            // For queued days this marks the day a second time; it was already marked when queued.
            data.markTriggered(day);
            resetAnnouncementState(0);
            return;
        }
        // Rounding up maps 1 remaining tick to 1 second and 1190 ticks (59.5 seconds) to 60.
        int seconds = (int) Math.ceil(remainingTicks / 20.0D);
        // Twenty ticks share each second, so the stored day and second pair lets each second be
        // announced once.
        if (ANNOUNCEMENT_SECONDS.contains(seconds) && (lastAnnouncementDay != day || lastAnnouncementSecond != seconds)) {
            announce(server, day, seconds);
        }
    }

    private void queueDueWaveIfNeeded(MinecraftServer server, HordeSavedData data) {
        if (!HordeConfig.ENABLED.get() || data.campaignComplete() && !HordeConfig.INFINITE_MODE.get()) {
            return;
        }
        int day = latestScheduledDay(data.challengeDay());
        // As in tick, days with no wave definition are not queued.
        if (day == 0 || day <= data.lastTriggeredDay() || WaveDefinitionLoader.INSTANCE.catalog().get(day > WaveCatalog.FINAL_DAY ? 98 : day).isEmpty()) {
            return;
        }
        long timeOfDay = Math.floorMod(server.overworld().getDayTime(), ChallengeClock.TICKS_PER_DAY);
        long warningStart = Math.max(0L, HordeConfig.TRIGGER_TIME.get() - HordeConfig.WARNING_SECONDS.get() * 20L);
        if (timeOfDay >= warningStart) {
            // The day is marked triggered at once so later ticks do not queue it again; it starts
            // later through the pending path in tick.
            data.queueDay(day);
            data.markTriggered(day);
            eligiblePlayers(server).forEach(player -> player.sendSystemMessage(Component.translatable("hordenights.wave.queued", day)));
        }
    }

    private int latestScheduledDay(int challengeDay) {
        return ChallengeClock.latestScheduledDay(
                challengeDay, HordeConfig.FIRST_WAVE_DAY.get(), HordeConfig.WAVE_INTERVAL_DAYS.get(), WaveCatalog.FINAL_DAY, HordeConfig.INFINITE_MODE.get()
        );
    }

    private void announce(MinecraftServer server, int day, int seconds) {
        HordeAnnouncements.countdown(eligiblePlayers(server), seconds);
        lastAnnouncementDay = day;
        lastAnnouncementSecond = seconds;
    }

    private void resetAnnouncementState(int day) {
        lastAnnouncementDay = day;
        lastAnnouncementSecond = Integer.MIN_VALUE;
    }

    private static List<ServerPlayer> eligiblePlayers(MinecraftServer server) {
        // Only players that pass PlayerEligibility.eligible receive scheduler messages.
        return server.getPlayerList().getPlayers().stream().filter(PlayerEligibility::eligible).toList();
    }
}
