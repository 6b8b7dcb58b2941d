// Stand-in for Minecraft's ResourceManager: the data/ folders of the class path and of the selected datapacks.
package net.minecraft.server.packs.resources;

import com.google.gson.Gson;
import com.google.gson.JsonElement;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URI;
import java.net.URL;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

import org.slf4j.LoggerFactory;

public class ResourceManager {
    private final List<Path> dataRoots;

    public ResourceManager(List<Path> dataRoots) {
        this.dataRoots = dataRoots;
    }

    /** Every data/NAMESPACE/DIRECTORY/**.json as NAMESPACE:NAME; a later root's file of an id is the one read, and left out when it does not parse. */
    public Map<ResourceLocation, JsonElement> listJson(String directory, Gson gson) {
        Map<ResourceLocation, JsonElement> found = new LinkedHashMap<>();
        for (Path root : dataRoots) {
            for (Path namespace : list(root)) {
                Path folder = namespace.resolve(directory);
                if (!Files.isDirectory(folder)) continue;
                try (Stream<Path> files = Files.walk(folder)) {
                    for (Path file : files.filter(path -> path.toString().endsWith(".json")).sorted().toList()) {
                        String name = folder.relativize(file).toString().replace('\\', '/').replaceFirst("\\.json$", "");
                        ResourceLocation id = ResourceLocation.tryParse(namespace.getFileName().toString().replace("/", "") + ":" + name);
                        try {
                            found.put(id, gson.fromJson(Files.readString(file), JsonElement.class));
                        } catch (RuntimeException exception) {
                            found.remove(id);
                            LoggerFactory.getLogger(ResourceManager.class).error("Couldn't parse data file {} from {}", id, file, exception);
                        }
                    }
                } catch (IOException exception) {
                    throw new UncheckedIOException(exception);
                }
            }
        }
        return found;
    }

    /** The folders named TOP at the root of every class path entry, directory or jar. */
    public static List<Path> classPathRoots(String top) {
        List<Path> roots = new ArrayList<>();
        try {
            for (URL url : Collections.list(ResourceManager.class.getClassLoader().getResources(top))) {
                URI uri = url.toURI();
                if (uri.getScheme().equals("jar")) {
                    try {
                        FileSystems.newFileSystem(uri, Map.of());
                    } catch (FileSystemAlreadyExistsException ignored) {
                        // opened by an earlier call
                    }
                }
                roots.add(Path.of(uri));
            }
        } catch (Exception exception) {
            throw new IllegalStateException("Cannot list the class path's " + top + " folders", exception);
        }
        return roots;
    }

    private static List<Path> list(Path folder) {
        if (!Files.isDirectory(folder)) return List.of();
        try (Stream<Path> children = Files.list(folder)) {
            return children.filter(Files::isDirectory).sorted().toList();
        } catch (IOException exception) {
            throw new UncheckedIOException(exception);
        }
    }
}
