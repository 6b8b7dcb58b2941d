// Stand-in for Minecraft's Component: text rendered through every assets/*/lang/en_us.json on the class path.
package net.minecraft.network.chat;

import com.google.gson.Gson;


import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.minecraft.server.packs.resources.ResourceManager;

/**
 * Renders translatable text through one en_us key table, built once from the lang files in the
 * class-path assets, filling %s in turn and %n$s by position. Nested components are rendered
 * recursively, a missing argument becomes empty text, and %% becomes %.
 */
public final class Component {
    private static final Pattern PLACEHOLDER = Pattern.compile("%(?:(\\d+)\\$)?([s%])");
    private static final Map<String, String> LANGUAGE = loadLanguage();
    private final String key;
    private final Object[] args;
    private final boolean literal;

    private Component(String key, Object[] args, boolean literal) {
        this.key = key;
        this.args = args;
        this.literal = literal;
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args, false);
    }

    public static Component literal(String text) {
        return new Component(text, new Object[0], true);
    }

    /** An unknown key renders as the key; component arguments are rendered in turn. */
    public String getString() {
        if (literal) return key;
        Matcher matcher = PLACEHOLDER.matcher(LANGUAGE.getOrDefault(key, key));
        StringBuilder out = new StringBuilder();
        int next = 0;
        while (matcher.find()) {
            String replacement = "%";
            if (matcher.group(2).equals("s")) {
                int index = matcher.group(1) != null ? Integer.parseInt(matcher.group(1)) - 1 : next++;
                Object arg = index < args.length ? args[index] : "";
                replacement = arg instanceof Component component ? component.getString() : String.valueOf(arg);
            }
            matcher.appendReplacement(out, Matcher.quoteReplacement(replacement));
        }
        return matcher.appendTail(out).toString();
    }

    @Override
    public String toString() {
        return getString();
    }

    private static Map<String, String> loadLanguage() {
        Map<String, String> language = new HashMap<>();
        new ResourceManager(ResourceManager.classPathRoots("assets")).listJson("lang", new Gson()).forEach((id, json) -> {
            if (id.path().equals("en_us")) {
                json.getAsJsonObject().entrySet().forEach(entry -> language.put(entry.getKey(), entry.getValue().getAsString()));
            }
        });
        return language;
    }
}
