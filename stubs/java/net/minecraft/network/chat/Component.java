// Stand-in for the game's class of the same name (stubs/): literal or translated text, the
// translations read from each mod's assets/<modid>/lang/en_us.json.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Component {
    /**
     * Holds only the strings from mods' en_us.json files; the game also loads its own texts and
     * the chosen language.
     */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text;
    private final boolean translate;
    private final List<Component> siblings = new ArrayList<>();

    private Component(String text, boolean translate) {
        this.text = text;
        this.translate = translate;
    }

    public static Component literal(String text) { return new Component(text, false); }
    public static Component translatable(String key) { return new Component(key, true); }

    public Component append(Component sibling) {
        siblings.add(sibling);
        return this;
    }

    public String getString() {
        StringBuilder out = new StringBuilder(translate ? LANGUAGE.getOrDefault(text, text) : text);
        for (Component sibling : siblings) out.append(sibling.getString());
        return out.toString();
    }
}
