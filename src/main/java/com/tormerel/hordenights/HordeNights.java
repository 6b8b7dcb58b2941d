/*
 * Bootstraps the mod. The constructor registers the common config spec under a fixed file name and
 * hooks config loading and reloading on the mod bus, so the spec's consistency checks run each
 * time. It then routes game-bus events for server ticks, reload listeners, command registration,
 * deaths, drops, sleep checks and server stop to static handlers in HordeEvents.
 */
package com.tormerel.hordenights;

import com.mojang.logging.LogUtils;
import com.tormerel.hordenights.config.HordeConfig;
import com.tormerel.hordenights.event.HordeEvents;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.NeoForge;

import org.slf4j.Logger;

@Mod(HordeNights.MOD_ID)
public final class HordeNights {
    public static final String MOD_ID = "hordenights";
    public static final Logger LOGGER = LogUtils.getLogger();

    public HordeNights(IEventBus modEventBus, ModContainer modContainer) {
        modContainer.registerConfig(ModConfig.Type.COMMON, HordeConfig.SPEC, "hordenights-common.toml");
        modEventBus.addListener(this::onConfigLoaded);
        modEventBus.addListener(this::onConfigReloaded);
        NeoForge.EVENT_BUS.addListener(HordeEvents::onServerTick);
        NeoForge.EVENT_BUS.addListener(HordeEvents::onReloadListeners);
        NeoForge.EVENT_BUS.addListener(HordeEvents::onRegisterCommands);
        NeoForge.EVENT_BUS.addListener(HordeEvents::onLivingDeath);
        NeoForge.EVENT_BUS.addListener(HordeEvents::onLivingDrops);
        NeoForge.EVENT_BUS.addListener(HordeEvents::onCanPlayerSleep);
        NeoForge.EVENT_BUS.addListener(HordeEvents::onServerStopped);
    }

    /**
     * The identity check against SPEC limits validation to events for this config, so any other
     * spec loading through the same bus is ignored.
     */
    private void onConfigLoaded(ModConfigEvent.Loading event) {
        if (event.getConfig().getSpec() == HordeConfig.SPEC) HordeConfig.validate();
    }

    /**
     * Same guard as on load, so edited values are checked again after a file reload.
     */
    private void onConfigReloaded(ModConfigEvent.Reloading event) {
        if (event.getConfig().getSpec() == HordeConfig.SPEC) HordeConfig.validate();
    }
}
