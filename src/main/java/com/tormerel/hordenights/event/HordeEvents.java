/*
 * Routes game events into the horde systems. Each server tick advances the scheduler and then the
 * wave manager. Reload registers the wave definition loader. Death, drop and sleep handlers check
 * the entity's horde tag or the world's saved horde data. The handlers keep no state of their own;
 * they call shared singletons.
 */
package com.tormerel.hordenights.event;

import com.tormerel.hordenights.command.HordeCommands;
import com.tormerel.hordenights.config.HordeConfig;
import com.tormerel.hordenights.data.HordeSavedData;
import com.tormerel.hordenights.data.WaveDefinitionLoader;
import com.tormerel.hordenights.entity.HordeEntityData;
import com.tormerel.hordenights.time.WaveScheduler;
import com.tormerel.hordenights.util.HordeRules;
import com.tormerel.hordenights.wave.WaveManager;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Player;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

public final class HordeEvents {
    private HordeEvents() {
    }

    public static void onServerTick(ServerTickEvent.Post event) {
        // The order is fixed: the scheduler runs first, then the wave manager, both in the
        // post-tick phase.
        WaveScheduler.INSTANCE.tick(event.getServer());
        WaveManager.INSTANCE.tick(event.getServer());
    }

    public static void onReloadListeners(AddReloadListenerEvent event) {
        event.addListener(WaveDefinitionLoader.INSTANCE);
    }

    public static void onRegisterCommands(RegisterCommandsEvent event) {
        HordeCommands.register(event);
    }

    public static void onLivingDeath(LivingDeathEvent event) {
        // Only entities carrying the horde tag are reported, so ordinary deaths never reach the
        // wave manager.
        if (HordeEntityData.isHordeMob(event.getEntity())) {
            WaveManager.INSTANCE.onMobDeath(event.getEntity());
        }
    }

    public static void onLivingDrops(LivingDropsEvent event) {
        // Drops are cleared only when the config turns drops off and the entity is a horde mob. In
        // every other case the drop list is left as it is, including armor dropped under the
        // chance set when it was equipped.
        if (!HordeConfig.DROPS_ENABLED.get() && HordeEntityData.isHordeMob(event.getEntity())) {
            event.getDrops().clear();
        }
    }

    public static void onCanPlayerSleep(CanPlayerSleepEvent event) {
        // The check needs server-side saved data; when getServer returns null, the event is left
        // alone.
        if (event.getEntity().getServer() == null) {
            return;
        }

        HordeSavedData saved = HordeSavedData.get(event.getEntity().getServer());
        // Blocking combines the config flag, a running countdown (a day above zero) and whether
        // this player has an active wave. HordeRules decides how the three are combined.
        boolean sleepBlocked = HordeRules.shouldBlockSleep(
                HordeConfig.BLOCK_SLEEP.get(),
                saved.countdownDay() > 0,
                saved.hasActiveWaveFor(event.getEntity().getUUID()));
        if (sleepBlocked) {
            // Setting the problem stops the player sleeping, and the player is told why through a
            // translatable system message.
            event.setProblem(Player.BedSleepingProblem.OTHER_PROBLEM);
            event.getEntity().sendSystemMessage(Component.translatable("hordenights.sleep.blocked"));
        }
    }

    public static void onServerStopped(ServerStoppedEvent event) {
        // The wave manager is a process-wide singleton, so it is shut down when the server stops.
        WaveManager.INSTANCE.shutdown();
    }
}
