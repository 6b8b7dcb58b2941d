// Stand-in for Brigadier's CommandContext: the source and the parsed arguments of one run.
package com.mojang.brigadier.context;

import java.util.HashMap;
import java.util.Map;

public class CommandContext<S> {
    private final S source;
    private final Map<String, Object> arguments = new HashMap<>();

    public CommandContext(S source) {
        this.source = source;
    }

    public S getSource() {
        return source;
    }

    public void putArgument(String name, Object value) {
        arguments.put(name, value);
    }

    public <V> V getArgument(String name, Class<V> type) {
        Object value = arguments.get(name);
        // Missing and mistyped arguments share one message here; Brigadier reports each
        // differently.
        if (!type.isInstance(value)) {
            throw new IllegalArgumentException("No such argument '" + name + "' of type " + type.getSimpleName());
        }
        return type.cast(value);
    }
}
