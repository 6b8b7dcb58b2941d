/*
 * Splits the 100-day campaign into six named phases by inclusive day range, and gives each phase a
 * translation key.
 */
package com.tormerel.hordenights.model;

public enum HordePhase {
    THE_AWAKENING(2, 20, "the_awakening"),
    THE_NETHER_BREACH(22, 40, "the_nether_breach"),
    THE_INFERNAL_HORDE(42, 60, "the_infernal_horde"),
    THE_CORRUPTED_INVASION(62, 80, "the_corrupted_invasion"),
    THE_APOCALYPSE(82, 98, "the_apocalypse"),
    THE_FINAL_HORDE(100, 100, "the_final_horde");

    private final int firstDay;
    private final int lastDay;
    private final String key;

    HordePhase(int firstDay, int lastDay, String key) {
        this.firstDay = firstDay;
        this.lastDay = lastDay;
        this.key = key;
    }

    public String translationKey() {
        return "hordenights.phase." + key;
    }

    /**
     * Ranges are checked in declaration order. A day outside every range falls back: a day at or
     * past 100 gives the final horde, and any other, such as 0 or 1, gives the awakening.
     */
    public static HordePhase forDay(int day) {
        for (HordePhase phase : values()) {
            if (day >= phase.firstDay && day <= phase.lastDay) {
                return phase;
            }
        }
        return day >= WaveCatalog.FINAL_DAY ? THE_FINAL_HORDE : THE_AWAKENING;
    }
}
