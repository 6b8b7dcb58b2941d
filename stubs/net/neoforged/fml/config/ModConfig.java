// Stand-in for FML's ModConfig: one registered config spec and the file it is read from.
package net.neoforged.fml.config;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.FileTime;

import net.neoforged.neoforge.common.ModConfigSpec;

public class ModConfig {
    public enum Type { COMMON }

    private final ModConfigSpec spec;
    private final String fileName;
    private Path file;
    private FileTime loadedTime;

    public ModConfig(Type type, ModConfigSpec spec, String fileName) {
        this.spec = spec;
        this.fileName = fileName;
    }

    public ModConfigSpec getSpec() {
        return spec;
    }

    /** A null directory reads the file from where it was loaded before. */
    public void load(Path directory) {
        if (directory != null) file = directory.resolve(fileName);
        spec.load(file);
        loadedTime = modifiedTime();
    }

    public boolean changedOnDisk() {
        return file != null && !modifiedTime().equals(loadedTime);
    }

    private FileTime modifiedTime() {
        try {
            return Files.exists(file) ? Files.getLastModifiedTime(file) : FileTime.fromMillis(0);
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
