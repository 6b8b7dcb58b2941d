/*
 * Validates loaded wave definitions and indexes them by day, requiring exactly one for each even
 * day from 2 to 100. The constructor collects every problem before it throws: duplicate days,
 * entity ids the predicate rejects, missing days and a wrong total. It then throws once with all
 * messages joined, so one bad load reports everything at once. After construction the map is
 * read-only.
 */
package com.tormerel.hordenights.model;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Predicate;

public final class WaveCatalog {
    public static final int FIRST_DAY = 2;
    public static final int FINAL_DAY = 100;
    public static final int EXPECTED_WAVES = 50;

    private final Map<Integer, WaveDefinition> waves;

    public WaveCatalog(Collection<WaveDefinition> definitions, Predicate<String> validEntityId) {
        Map<Integer, WaveDefinition> indexed = new LinkedHashMap<>();
        List<String> errors = new ArrayList<>();
        for (WaveDefinition definition : definitions) {
            // putIfAbsent keeps the first definition for a day; a later duplicate is reported, but
            // its entries are still checked.
            if (indexed.putIfAbsent(definition.day(), definition) != null) {
                errors.add("Duplicate wave day " + definition.day());
            }

            for (WaveEntry entry : definition.entries()) {
                if (!validEntityId.test(entry.entityId())) {
                    errors.add("Unknown entity id " + entry.entityId() + " on day " + definition.day());
                }
            }
        }

        // Even days from 2 to 100 make 50 days. WaveDefinition already rejects odd days and days
        // below 2, so the size check catches extra days above 100. For example, adding a day-102
        // definition makes 51.
        for (int day = FIRST_DAY; day <= FINAL_DAY; day += 2) {
            if (!indexed.containsKey(day)) {
                errors.add("Missing wave day " + day);
            }
        }
        if (indexed.size() != EXPECTED_WAVES) {
            errors.add("Expected " + EXPECTED_WAVES + " wave definitions but found " + indexed.size());
        }
        if (!errors.isEmpty()) {
            throw new IllegalArgumentException(String.join("; ", errors));
        }
        // Input order is kept by the LinkedHashMap, so all() returns definitions in the order they
        // were supplied, not sorted by day.
        waves = Collections.unmodifiableMap(indexed);
    }

    public Optional<WaveDefinition> get(int day) {
        return Optional.ofNullable(waves.get(day));
    }

    public Collection<WaveDefinition> all() {
        return waves.values();
    }

    public int size() {
        return waves.size();
    }
}
