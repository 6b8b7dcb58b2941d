// Stand-in for Minecraft's ServerPlayer: a logged-in player; all it is sent is printed, one line each.
package net.minecraft.server.level;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.PlayerAdvancements;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;

public class ServerPlayer extends Player {
    private static final EntityType<ServerPlayer> TYPE = new EntityType<>(null, 0.6F, 1.8F, 20, "minecraft:air", false);
    public final ServerGamePacketListenerImpl connection;
    private final String name;
    private final PlayerAdvancements advancements;
    private GameType gameMode = GameType.SURVIVAL;
    private int permissionLevel;

    /** Offline-mode id: the same name always gets the same UUID. */
    public ServerPlayer(MinecraftServer server, ServerLevel level, String name) {
        super(TYPE, level);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
        this.connection = new ServerGamePacketListenerImpl(name);
        this.advancements = new PlayerAdvancements(name);
    }

    public String getScoreboardName() { return name; }

    public Component getDisplayName() { return Component.literal(name); }

    public PlayerAdvancements getAdvancements() { return advancements; }

    public boolean isSpectator() { return gameMode == GameType.SPECTATOR; }

    public boolean isCreative() { return gameMode == GameType.CREATIVE; }

    public void setGameMode(GameType gameMode) { this.gameMode = gameMode; }

    public int getPermissionLevel() { return permissionLevel; }

    public void setPermissionLevel(int permissionLevel) { this.permissionLevel = permissionLevel; }

    public void teleportTo(ServerLevel level, double x, double y, double z) {
        this.level = level;
        moveTo(x, y, z);
    }

    public void respawn() {
        setHealth(getMaxHealth());
    }

    public void sendSystemMessage(Component message) {
        System.out.println("[to " + name + "] " + message.getString());
    }

    public void playNotifySound(SoundEvent sound, SoundSource source, float volume, float pitch) {
        System.out.println("[sound to " + name + "] " + sound.location());
    }
}
