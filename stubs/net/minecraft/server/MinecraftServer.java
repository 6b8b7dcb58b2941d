// Stand-in for Minecraft's MinecraftServer: levels, players, difficulty, data reloads, the tick, saving and stopping.
package net.minecraft.server;

import com.mojang.brigadier.CommandDispatcher;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.packs.repository.PackRepository;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.players.PlayerList;
import net.minecraft.world.Difficulty;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.AddReloadListenerEvent;
import net.neoforged.neoforge.event.server.ServerStoppedEvent;
import net.neoforged.neoforge.event.tick.ServerTickEvent;

/**
 * Holds the overworld, the nether and the end: the overworld lives in the world folder, and the
 * other two under dimensions/minecraft. Their entities, times and difficulty are restored at
 * construction and written back by saveAll, which stopServer calls before posting
 * ServerStoppedEvent. Each tick advances every level.
 */
public class MinecraftServer {
    private final Path worldFolder;
    private final Map<ResourceKey<Level>, ServerLevel> levels = new LinkedHashMap<>();
    private final PlayerList playerList = new PlayerList();
    private final ServerAdvancementManager advancements = new ServerAdvancementManager();
    private final CommandDispatcher<CommandSourceStack> commandDispatcher = new CommandDispatcher<>();
    private final PackRepository packRepository;
    private Difficulty difficulty = Difficulty.NORMAL;

    /** Opens the world folder: each level's saved data under data/ and its entities, the times and difficulty from level.dat. */
    public MinecraftServer(Path worldFolder) throws IOException {
        this.worldFolder = worldFolder;
        this.packRepository = new PackRepository(worldFolder.resolve("datapacks"));
        for (ResourceKey<Level> key : List.of(Level.OVERWORLD, Level.NETHER, Level.END)) {
            Path folder = key == Level.OVERWORLD ? worldFolder : worldFolder.resolve("dimensions/minecraft").resolve(key.location().path());
            levels.put(key, new ServerLevel(this, key, folder));
        }
        for (ServerLevel level : levels.values()) level.loadEntities();
        Path levelFile = worldFolder.resolve("level.dat");
        if (Files.exists(levelFile)) {
            CompoundTag tag = NbtIo.read(levelFile);
            levels.values().forEach(level -> {
                level.setDayTime(tag.getLong("DayTime"));
                level.setGameTime(tag.getLong("Time"));
            });
            difficulty = Difficulty.valueOf(tag.getString("Difficulty"));
        }
    }

    public ServerLevel overworld() { return levels.get(Level.OVERWORLD); }

    public ServerLevel getLevel(ResourceKey<Level> key) { return levels.get(key); }

    public Iterable<ServerLevel> getAllLevels() { return levels.values(); }

    public PlayerList getPlayerList() { return playerList; }

    public ServerAdvancementManager getAdvancements() { return advancements; }

    public PackRepository getPackRepository() { return packRepository; }

    public CommandDispatcher<CommandSourceStack> getCommandDispatcher() { return commandDispatcher; }

    public Difficulty getDifficulty() { return difficulty; }

    public void setDifficulty(Difficulty difficulty) { this.difficulty = difficulty; }

    /** Everything here runs on the one server thread, so the task runs now. */
    public void execute(Runnable task) {
        task.run();
    }

    /** Posts AddReloadListenerEvent, runs every listener added, then reloads advancements; fails when one throws. */
    public CompletableFuture<Void> reloadResources(Collection<String> selectedIds) {
        try {
            ResourceManager manager = packRepository.createManager(selectedIds);
            NeoForge.EVENT_BUS.post(new AddReloadListenerEvent()).getListeners().forEach(listener -> listener.reload(manager));
            advancements.reload(manager);
            return CompletableFuture.completedFuture(null);
        } catch (RuntimeException exception) {
            return CompletableFuture.failedFuture(exception);
        }
    }

    public void tickServer() {
        levels.values().forEach(ServerLevel::tick);
        // Only ServerTickEvent.Post is posted, after the levels tick; NeoForge also posts
        // ServerTickEvent.Pre before them.
        NeoForge.EVENT_BUS.post(new ServerTickEvent.Post(this));
    }

    public void saveAll() throws IOException {
        for (ServerLevel level : levels.values()) {
            level.getDataStorage().save();
            level.saveEntities();
        }
        CompoundTag tag = new CompoundTag();
        tag.putLong("DayTime", overworld().getDayTime());
        tag.putLong("Time", overworld().getGameTime());
        tag.putString("Difficulty", difficulty.name());
        NbtIo.write(tag, worldFolder.resolve("level.dat"));
    }

    public void stopServer() throws IOException {
        saveAll();
        NeoForge.EVENT_BUS.post(new ServerStoppedEvent());
    }
}
