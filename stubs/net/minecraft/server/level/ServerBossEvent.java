// Stand-in for Minecraft's ServerBossEvent: a boss bar shown to players; it prints when a player is added or removed and when its text changes.
package net.minecraft.server.level;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.world.BossEvent;

public class ServerBossEvent extends BossEvent {
    private final Set<ServerPlayer> players = new LinkedHashSet<>();
    private final BossBarColor color;
    private Component name;
    private float progress = 1.0F;
    private boolean changed;

    public ServerBossEvent(Component name, BossBarColor color, BossBarOverlay overlay) {
        this.name = name;
        this.color = color;
    }

    public void setName(Component name) {
        changed |= !name.getString().equals(this.name.getString());
        this.name = name;
    }

    /** Vanilla callers set the name, then the progress: a changed text is shown once both are set. */
    public void setProgress(float progress) {
        this.progress = progress;
        if (changed) players.forEach(this::show);
        changed = false;
    }

    public void addPlayer(ServerPlayer player) {
        if (players.add(player)) show(player);
    }

    public void removePlayer(ServerPlayer player) {
        if (players.remove(player)) System.out.println("[bossbar removed for " + player.getScoreboardName() + "]");
    }

    public void removeAllPlayers() {
        List.copyOf(players).forEach(this::removePlayer);
    }

    public Collection<ServerPlayer> getPlayers() {
        return Set.copyOf(players);
    }

    private void show(ServerPlayer player) {
        System.out.printf("[bossbar to %s] %s %.2f %s%n", player.getScoreboardName(), name.getString(), progress, color);
    }
}
