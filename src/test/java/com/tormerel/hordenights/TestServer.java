package com.tormerel.hordenights;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.minecraft.server.Main;
import net.minecraft.server.MinecraftServer;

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

    /** Stops every wave, clears the campaign, the players and the entities, and puts the clock at dawn. */
    public static void reset() {
        run("hordenights reset confirm", "kill all", "difficulty normal", "time set 0");
        server.getPlayerList().getPlayers().clear();
    }
}
