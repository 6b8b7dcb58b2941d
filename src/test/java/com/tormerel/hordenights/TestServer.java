package com.tormerel.hordenights;

import com.tormerel.hordenights.data.HordeSavedData;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Mob;

/**
 * The mod loaded once per test JVM, as the console loads it: the mod's singletons and the game bus
 * live for the whole JVM, so every test shares this server and leaves it clean.
 */
public final class TestServer {
    public static final Path DIRECTORY;
    public static final Path CONFIG;
    public static MinecraftServer server;
    private static long configStamp = System.currentTimeMillis();

    static {
        try {
            DIRECTORY = Files.createTempDirectory("hordenights");
            CONFIG = DIRECTORY.resolve("config/hordenights-common.toml");
            Main.loadMod(HordeNights.class.getName(), DIRECTORY.resolve("config"));
            server = Main.startServer(DIRECTORY.resolve("world"));
        } catch (Exception exception) {
            throw new IllegalStateException(exception);
        }
    }

    private TestServer() {
    }

    /** Runs console lines and returns all they printed, standard error included. */
    public static String run(String... lines) {
        PrintStream out = System.out;
        PrintStream err = System.err;
        ByteArrayOutputStream captured = new ByteArrayOutputStream();
        PrintStream capture = new PrintStream(captured, true, StandardCharsets.UTF_8);
        System.setOut(capture);
        System.setErr(capture);
        try {
            for (String line : lines) {
                if (!Main.run(server, line)) server.stopServer();
            }
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return captured.toString(StandardCharsets.UTF_8);
    }

    /** Sets one value in the config file; the next console line reloads it. */
    public static void config(String key, Object value) {
        try {
            String text = Files.readString(CONFIG).replaceAll("(?m)^(\\s*" + key + " = ).*$", "$1" + value);
            Files.writeString(CONFIG, text);
            Files.setLastModifiedTime(CONFIG, FileTime.fromMillis(configStamp += 1000));
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }

    /** Puts the clock at dawn, resets the campaign and the config, and clears the players and entities. */
    public static void reset() {
        try {
            Files.delete(CONFIG);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
        run("time set 0", "hordenights reset confirm", "kill all", "difficulty normal");
        server.getPlayerList().getPlayers().clear();
    }

    public static HordeSavedData data() {
        return HordeSavedData.get(server);
    }

    public static ServerPlayer player(String name) {
        return server.getPlayerList().getPlayerByName(name);
    }

    /** The living mobs of every level. */
    public static List<Mob> mobs() {
        List<Mob> mobs = new ArrayList<>();
        server.getAllLevels().forEach(level -> level.getAllEntities().forEach(entity -> {
            if (entity instanceof Mob mob && mob.isAlive()) mobs.add(mob);
        }));
        return mobs;
    }

    public static int count(String text, String part) {
        return text.split(Pattern.quote(part), -1).length - 1;
    }
}
