// Stand-in for Minecraft's PackRepository: the mod's own data plus the folders under <world>/datapacks.
package net.minecraft.server.packs.repository;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.stream.Stream;

import net.minecraft.server.packs.resources.ResourceManager;

public class PackRepository {
    private final Path datapacks;

    public PackRepository(Path datapacks) {
        this.datapacks = datapacks;
    }

    public Collection<String> getSelectedIds() {
        List<String> ids = new ArrayList<>(List.of("mod_resources"));
        if (Files.isDirectory(datapacks)) {
            try (Stream<Path> packs = Files.list(datapacks)) {
                packs.filter(pack -> Files.isDirectory(pack.resolve("data"))).sorted()
                        .forEach(pack -> ids.add("file/" + pack.getFileName()));
            } catch (IOException exception) {
                throw new UncheckedIOException(exception);
            }
        }
        return ids;
    }

    /** The class path's data first, then each selected datapack in order, so packs override the mod. */
    public ResourceManager createManager(Collection<String> selectedIds) {
        List<Path> roots = new ArrayList<>(ResourceManager.classPathRoots("data"));
        selectedIds.stream().filter(id -> id.startsWith("file/"))
                .forEach(id -> roots.add(datapacks.resolve(id.substring("file/".length())).resolve("data")));
        return new ResourceManager(roots);
    }
}
