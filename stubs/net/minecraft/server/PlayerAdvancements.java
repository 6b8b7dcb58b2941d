// Stand-in for Minecraft's PlayerAdvancements: one player's awarded criteria; an advancement is made once all of its criteria are.
package net.minecraft.server;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.advancements.AdvancementHolder;

public class PlayerAdvancements {
    private final String playerName;
    private final Set<String> awarded = new HashSet<>();

    public PlayerAdvancements(String playerName) {
        this.playerName = playerName;
    }

    /** True only the first time the criterion is awarded. */
    public boolean award(AdvancementHolder advancement, String criterion) {
        if (!advancement.criteria().contains(criterion) || !awarded.add(advancement.id() + "#" + criterion)) {
            return false;
        }
        if (advancement.criteria().stream().allMatch(name -> awarded.contains(advancement.id() + "#" + name))) {
            System.out.println("[advancement to " + playerName + "] " + advancement.id());
        }
        return true;
    }
}
