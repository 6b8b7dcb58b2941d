/*
 * Loads wave definitions (day numbers with lists of entity ids, counts and armored counts) from
 * JSON files in the horde_waves data-pack directory, and exposes the current WaveCatalog through
 * one shared instance. Until the first reload, the catalog comes from a JSON file bundled on the
 * classpath and is built with a predicate that only checks id syntax. Each reload parses every
 * file, builds a new catalog checked against the entity registry, and swaps it in only if nothing
 * throws. parseDefinitions holds the JSON format for both paths.
 */
package com.tormerel.hordenights.data;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.tormerel.hordenights.HordeNights;
import com.tormerel.hordenights.model.WaveCatalog;
import com.tormerel.hordenights.model.WaveDefinition;
import com.tormerel.hordenights.model.WaveEntry;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Predicate;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.server.packs.resources.SimpleJsonResourceReloadListener;
import net.minecraft.util.GsonHelper;
import net.minecraft.util.profiling.ProfilerFiller;

public final class WaveDefinitionLoader extends SimpleJsonResourceReloadListener {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();
    private static final String DIRECTORY = "horde_waves";
    private static final String FALLBACK_RESOURCE = "/data/hordenights/horde_waves/waves.json";
    /**
     * Creating this instance runs the catalog field initializer, so a missing or unreadable
     * embedded file makes the class's static initialization fail.
     */
    public static final WaveDefinitionLoader INSTANCE = new WaveDefinitionLoader();

    // Used until the first datapack reload replaces it.
    private volatile WaveCatalog catalog = loadEmbeddedFallback();

    private WaveDefinitionLoader() {
        super(GSON, DIRECTORY);
    }

    public WaveCatalog catalog() {
        return catalog;
    }

    @Override
    protected void apply(Map<ResourceLocation, JsonElement> objects, ResourceManager resourceManager, ProfilerFiller profiler) {
        try {
            List<WaveDefinition> definitions = new ArrayList<>();
            objects.values().forEach(json -> definitions.addAll(parseDefinitions(json)));
            WaveCatalog loaded = new WaveCatalog(definitions, WaveDefinitionLoader::isValidEntityId);
            this.catalog = loaded;
            HordeNights.LOGGER.info("Loaded {} Horde Nights wave definitions.", loaded.size());
        } catch (RuntimeException exception) {
            HordeNights.LOGGER.error("Horde Nights wave reload failed; retaining the last valid catalog: {}", exception.getMessage());
        }
    }

    /**
     * Lets the caller choose the entity-id check, which is how the embedded fallback gets a
     * syntax-only check.
     */
    public static WaveCatalog parseCatalog(JsonElement root, Predicate<String> validEntityId) {
        return new WaveCatalog(parseDefinitions(root), validEntityId);
    }

    /**
     * Expects {"waves":[{"day":N,"mobs":[{"entity":"ns:id","count":N,"armored":N}]}]}, where
     * armored defaults to 0; a missing or mistyped required field makes GsonHelper throw, and day
     * ranges and repeats are left to WaveCatalog.
     */
    public static List<WaveDefinition> parseDefinitions(JsonElement root) {
        JsonObject object = GsonHelper.convertToJsonObject(root, "wave catalog");
        JsonArray waves = GsonHelper.getAsJsonArray(object, "waves");
        List<WaveDefinition> definitions = new ArrayList<>();
        for (JsonElement waveElement : waves) {
            JsonObject waveObject = GsonHelper.convertToJsonObject(waveElement, "wave");
            int day = GsonHelper.getAsInt(waveObject, "day");
            JsonArray mobs = GsonHelper.getAsJsonArray(waveObject, "mobs");
            List<WaveEntry> entries = new ArrayList<>();
            for (JsonElement mobElement : mobs) {
                JsonObject mob = GsonHelper.convertToJsonObject(mobElement, "mob entry");
                entries.add(new WaveEntry(
                        GsonHelper.getAsString(mob, "entity"),
                        GsonHelper.getAsInt(mob, "count"),
                        GsonHelper.getAsInt(mob, "armored", 0)
                ));
            }
            definitions.add(new WaveDefinition(day, entries));
        }
        return definitions;
    }

    /**
     * Accepts an id only if it parses and names a registered entity type.
     */
    private static boolean isValidEntityId(String entityId) {
        ResourceLocation id = ResourceLocation.tryParse(entityId);
        return id != null && BuiltInRegistries.ENTITY_TYPE.containsKey(id);
    }

    /**
     * Checks parsing only, so an unregistered but well-formed id such as "ns:unknown" passes.
     */
    private static boolean isSyntacticallyValidEntityId(String entityId) {
        return ResourceLocation.tryParse(entityId) != null;
    }

    /**
     * Every failure, including the IllegalStateException for a missing resource, is rethrown as a
     * JsonParseException that wraps the cause.
     */
    private static WaveCatalog loadEmbeddedFallback() {
        try (InputStream stream = WaveDefinitionLoader.class.getResourceAsStream(FALLBACK_RESOURCE)) {
            if (stream == null) {
                throw new IllegalStateException("Missing embedded wave catalog " + FALLBACK_RESOURCE);
            }
            try (InputStreamReader reader = new InputStreamReader(stream, StandardCharsets.UTF_8)) {
                JsonElement root = GSON.fromJson(reader, JsonElement.class);
                return parseCatalog(root, WaveDefinitionLoader::isSyntacticallyValidEntityId);
            }
        } catch (Exception exception) {
            throw new JsonParseException("Unable to load the embedded Horde Nights wave catalog", exception);
        }
    }
}
