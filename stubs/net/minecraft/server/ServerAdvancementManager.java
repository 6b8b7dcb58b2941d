// Stand-in for Minecraft's ServerAdvancementManager: the advancements read from data/NAMESPACE/advancement/*.json.
package net.minecraft.server;

import com.google.gson.Gson;

import java.util.Map;
import java.util.stream.Collectors;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.ResourceManager;
import net.minecraft.util.GsonHelper;

/**
 * Keeps only each advancement's id and criterion names, rebuilding the whole map on every reload.
 */
public class ServerAdvancementManager {
    private Map<ResourceLocation, AdvancementHolder> advancements = Map.of();

    public AdvancementHolder get(ResourceLocation id) {
        return advancements.get(id);
    }

    public void reload(ResourceManager manager) {
        advancements = manager.listJson("advancement", new Gson()).entrySet().stream().collect(Collectors.toMap(Map.Entry::getKey,
                entry -> new AdvancementHolder(entry.getKey(),
                        GsonHelper.convertToJsonObject(entry.getValue().getAsJsonObject().get("criteria"), "criteria").keySet())));
    }
}
