// Stand-in for the server start: loads the @Mod class as NeoForge does, then runs typed console lines against the stand-in server.
package net.minecraft.server;

import com.mojang.brigadier.exceptions.CommandSyntaxException;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.Difficulty;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.boss.wither.WitherBoss;
import net.minecraft.world.entity.monster.piglin.AbstractPiglin;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.neoforged.bus.api.BusBuilder;
import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.ModContainer;
import net.neoforged.fml.common.Mod;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.RegisterCommandsEvent;
import net.neoforged.neoforge.event.entity.player.CanPlayerSleepEvent;

public final class Main {
    private static final Set<String> OPERATORS = new HashSet<>();
    private static ModContainer container;

    private Main() {}

    public static void main(String[] args) throws Exception {
        if (args.length != 1) throw new IllegalArgumentException("Usage: Main <@Mod class name>");
        Path gameDirectory = Path.of("run");
        loadMod(args[0], gameDirectory.resolve("config"));
        MinecraftServer server = startServer(gameDirectory.resolve("world"));
        System.out.println("Server started; type console lines, 'stop' to end.");
        BufferedReader input = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        String line;
        while ((line = input.readLine()) != null && run(server, line)) {
            // each line has run
        }
        server.stopServer();
        System.out.println("Server stopped.");
    }

    /** Constructs the @Mod class with its own mod bus and container, loads its configs and posts Loading. */
    public static void loadMod(String modClass, Path configDirectory) throws ReflectiveOperationException {
        Class<?> type = Class.forName(modClass);
        if (!type.isAnnotationPresent(Mod.class)) throw new IllegalArgumentException(modClass + " is not a @Mod class");
        IEventBus modBus = BusBuilder.builder().build();
        container = new ModContainer(modBus);
        type.getConstructor(IEventBus.class, ModContainer.class).newInstance(modBus, container);
        container.loadConfigs(configDirectory);
    }

    /** Opens the world, loads the data packs and lets the mods register their commands. */
    public static MinecraftServer startServer(Path worldFolder) throws IOException {
        MinecraftServer server = new MinecraftServer(worldFolder);
        server.reloadResources(server.getPackRepository().getSelectedIds()).join();
        NeoForge.EVENT_BUS.post(new RegisterCommandsEvent(server.getCommandDispatcher()));
        return server;
    }

    /** Runs one console line; false once the line is 'stop'. Changed config files are reloaded first. */
    public static boolean run(MinecraftServer server, String line) {
        container.reloadChangedConfigs();
        String[] words = line.trim().split(" +");
        try {
            switch (words[0]) {
                case "" -> { }
                case "stop" -> { return false; }
                case "join" -> join(server, words);
                case "leave" -> server.getPlayerList().getPlayers().remove(player(server, words[1]));
                case "op" -> {
                    // Operator names are kept lowercased in memory for this run only; unlike
                    // vanilla /op, nothing is written to ops.json.
                    OPERATORS.add(words[1].toLowerCase(Locale.ROOT));
                    ServerPlayer player = server.getPlayerList().getPlayerByName(words[1]);
                    if (player != null) player.setPermissionLevel(4);
                }
                case "gamemode" -> player(server, words[2]).setGameMode(GameType.valueOf(words[1].toUpperCase(Locale.ROOT)));
                case "tp" -> player(server, words[1]).teleportTo(level(server, words.length > 5 ? words[5] : "overworld"),
                        Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
                case "time" -> server.getAllLevels().forEach(level -> level.setDayTime(Long.parseLong(words[2])));
                case "tick" -> {
                    for (int i = Integer.parseInt(words[1]); i > 0; i--) server.tickServer();
                }
                case "difficulty" -> server.setDifficulty(Difficulty.valueOf(words[1].toUpperCase(Locale.ROOT)));
                case "kill" -> kill(server, words[1]);
                case "respawn" -> player(server, words[1]).respawn();
                case "sleep" -> sleep(player(server, words[1]));
                case "fill" -> fill(server, words);
                case "entities" -> server.getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> System.out.println(describe(entity))));
                case "save" -> server.saveAll();
                default -> {
                    if (words[0].endsWith(":")) {
                        ServerPlayer player = player(server, words[0].substring(0, words[0].length() - 1));
                        String command = line.trim().substring(words[0].length()).trim().replaceFirst("^/", "");
                        try {
                            server.getCommandDispatcher().execute(command, new CommandSourceStack(server, player, player.getPermissionLevel()));
                        } catch (CommandSyntaxException exception) {
                            player.sendSystemMessage(Component.literal(exception.getMessage()));
                        }
                    } else {
                        server.getCommandDispatcher().execute(line.trim().replaceFirst("^/", ""), new CommandSourceStack(server, null, 4));
                    }
                }
            }
        } catch (CommandSyntaxException | IOException | RuntimeException exception) {
            System.out.println("Error: " + (exception.getMessage() != null ? exception.getMessage() : exception));
        }
        return true;
    }

    private static void join(MinecraftServer server, String[] words) {
        if (server.getPlayerList().getPlayerByName(words[1]) != null) throw new IllegalArgumentException(words[1] + " is already online");
        ServerPlayer player = new ServerPlayer(server, server.overworld(), words[1]);
        if (words.length > 4) {
            player.moveTo(Double.parseDouble(words[2]), Double.parseDouble(words[3]), Double.parseDouble(words[4]));
        } else {
            player.moveTo(0.5, 64, 0.5);
        }
        if (OPERATORS.contains(words[1].toLowerCase(Locale.ROOT))) player.setPermissionLevel(4);
        server.getPlayerList().getPlayers().add(player);
        System.out.println(words[1] + " joined the game");
    }

    private static void kill(MinecraftServer server, String target) {
        if (target.equals("all")) {
            int killed = 0;
            for (ServerLevel level : server.getAllLevels()) {
                for (Entity entity : level.getAllEntities()) {
                    // 'kill all' takes only living entities that are not players, unlike vanilla
                    // /kill @e, which also removes players and non-living entities.
                    if (entity instanceof LivingEntity living && !(entity instanceof Player) && living.isAlive()) {
                        System.out.println("Killed " + describeType(entity) + " " + entity.getUUID() + ", dropped " + living.kill());
                        killed++;
                    }
                }
            }
            System.out.println("Killed " + killed + " entities");
            return;
        }
        ServerPlayer player = server.getPlayerList().getPlayerByName(target);
        if (player != null) {
            player.kill();
            System.out.println("Killed " + target);
            return;
        }
        UUID id = UUID.fromString(target);
        for (ServerLevel level : server.getAllLevels()) {
            if (level.getEntity(id) instanceof LivingEntity living) {
                System.out.println("Killed " + describeType(living) + " " + id + ", dropped " + living.kill());
                return;
            }
        }
        throw new IllegalArgumentException("No entity " + target);
    }

    private static void sleep(ServerPlayer player) {
        ServerLevel level = (ServerLevel) player.level();
        // Only the dimension and the time are checked. Vanilla also reports TOO_FAR_AWAY,
        // OBSTRUCTED, and NOT_SAFE when monsters are near, so those problems never reach
        // CanPlayerSleepEvent here.
        Player.BedSleepingProblem vanilla = level.dimension() != Level.OVERWORLD ? Player.BedSleepingProblem.NOT_POSSIBLE_HERE
                : level.isDay() ? Player.BedSleepingProblem.NOT_POSSIBLE_NOW : null;
        Player.BedSleepingProblem problem = NeoForge.EVENT_BUS.post(new CanPlayerSleepEvent(player, vanilla)).getProblem();
        System.out.println(problem == null ? player.getScoreboardName() + " sleeps" : player.getScoreboardName() + " cannot sleep: " + problem);
    }

    private static void fill(MinecraftServer server, String[] words) {
        int[] c = new int[6];
        for (int i = 0; i < 6; i++) c[i] = Integer.parseInt(words[i + 1]);
        BlockState state = Blocks.byName(words[7]).defaultBlockState();
        int count = 0;
        for (int x = Math.min(c[0], c[3]); x <= Math.max(c[0], c[3]); x++) {
            for (int y = Math.min(c[1], c[4]); y <= Math.max(c[1], c[4]); y++) {
                for (int z = Math.min(c[2], c[5]); z <= Math.max(c[2], c[5]); z++) {
                    server.overworld().setBlock(new BlockPos(x, y, z), state);
                    count++;
                }
            }
        }
        System.out.println("Filled " + count + " blocks with " + words[7]);
    }

    private static String describe(Entity entity) {
        StringBuilder line = new StringBuilder(describeType(entity)).append(' ').append(entity.getUUID())
                .append(' ').append(entity.level().dimension().location().path()).append(' ').append(entity.position());
        if (entity instanceof LivingEntity living) line.append(String.format(" health %.1f", living.getHealth()));
        line.append(" fire ").append(entity.getRemainingFireTicks());
        if (entity instanceof Mob mob) {
            line.append(" target ").append(mob.getTarget() instanceof ServerPlayer player ? player.getScoreboardName() : mob.getTarget());
            line.append(" equipment [");
            mob.getEquipment().forEach((slot, stack) -> line.append(' ').append(slot).append('=').append(stack)
                    .append(String.format(" drop %.2f", mob.getDropChance(slot))));
            line.append(" ] persistent ").append(mob.isPersistenceRequired());
        }
        if (entity instanceof AbstractPiglin piglin) line.append(" immune to zombification ").append(piglin.isImmuneToZombification());
        if (entity instanceof WitherBoss wither) line.append(" invulnerable ticks ").append(wither.getInvulnerableTicks());
        return line.append(" data ").append(entity.getPersistentData().getCompound("HordeNights")).toString();
    }

    private static String describeType(Entity entity) {
        return String.valueOf(BuiltInRegistries.ENTITY_TYPE.getKey(entity.getType()));
    }

    private static ServerPlayer player(MinecraftServer server, String name) {
        ServerPlayer player = server.getPlayerList().getPlayerByName(name);
        if (player == null) throw new IllegalArgumentException("No player " + name + " is online");
        return player;
    }

    private static ServerLevel level(MinecraftServer server, String name) {
        for (Map.Entry<String, ResourceKey<Level>> entry
                : Map.of("overworld", Level.OVERWORLD, "the_nether", Level.NETHER, "the_end", Level.END).entrySet()) {
            if (entry.getKey().equals(name)) return server.getLevel(entry.getValue());
        }
        throw new IllegalArgumentException("Unknown dimension " + name + "; use " + List.of("overworld", "the_nether", "the_end"));
    }
}
