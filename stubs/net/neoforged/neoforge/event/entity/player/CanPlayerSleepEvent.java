// Stand-in for NeoForge's CanPlayerSleepEvent: a player tries a bed; a problem set here refuses the sleep.
package net.neoforged.neoforge.event.entity.player;

import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.player.Player;
import net.neoforged.bus.api.Event;

public class CanPlayerSleepEvent extends Event {
    private final ServerPlayer player;
    private Player.BedSleepingProblem problem;

    public CanPlayerSleepEvent(ServerPlayer player, Player.BedSleepingProblem vanillaProblem) {
        this.player = player;
        this.problem = vanillaProblem;
    }

    public ServerPlayer getEntity() {
        return player;
    }

    public Player.BedSleepingProblem getProblem() {
        return problem;
    }

    public void setProblem(Player.BedSleepingProblem problem) {
        this.problem = problem;
    }
}
