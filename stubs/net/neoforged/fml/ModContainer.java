// Stand-in for FML's ModContainer: records the mod's configs; the host loads them and posts config events on the mod bus.
package net.neoforged.fml;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.neoforged.bus.api.IEventBus;
import net.neoforged.fml.config.ModConfig;
import net.neoforged.fml.event.config.ModConfigEvent;
import net.neoforged.neoforge.common.ModConfigSpec;

public class ModContainer {
    private final IEventBus modBus;
    private final List<ModConfig> configs = new ArrayList<>();

    public ModContainer(IEventBus modBus) {
        this.modBus = modBus;
    }

    public void registerConfig(ModConfig.Type type, ModConfigSpec spec, String fileName) {
        configs.add(new ModConfig(type, spec, fileName));
    }

    public void loadConfigs(Path configDirectory) {
        for (ModConfig config : configs) {
            config.load(configDirectory);
            modBus.post(new ModConfigEvent.Loading(config));
        }
    }

    /** Loads again every config whose file changed on disk since it was last read. */
    public void reloadChangedConfigs() {
        for (ModConfig config : configs) {
            if (config.changedOnDisk()) {
                config.load(null);
                modBus.post(new ModConfigEvent.Reloading(config));
            }
        }
    }
}
