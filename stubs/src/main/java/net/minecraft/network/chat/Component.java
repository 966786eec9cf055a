// Stand-in for Minecraft's Component: literal or translated text with a style and appended parts.
package net.minecraft.network.chat;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.UnaryOperator;

public class Component {
    /** Translations of the loaded namespaces; the stand-in client fills it at launch. */
    public static final Map<String, String> LANGUAGE = new HashMap<>();

    private final String text; // the literal text, or the translation key
    private final Object[] args; // null for a literal
    private final List<Component> siblings = new ArrayList<>();
    private Style style = Style.EMPTY;

    private Component(String text, Object[] args) {
        this.text = text;
        this.args = args;
    }

    public static Component literal(String text) {
        return new Component(text, null);
    }

    public static Component translatable(String key, Object... args) {
        return new Component(key, args);
    }

    public Component append(Component part) {
        siblings.add(part);
        return this;
    }

    public Component withStyle(UnaryOperator<Style> change) {
        style = change.apply(style);
        return this;
    }

    public Style getStyle() {
        return style;
    }

    public List<Component> getSiblings() {
        return siblings;
    }

    public String getString() {
        StringBuilder sb = new StringBuilder(args == null ? text : translated());
        for (Component part : siblings) sb.append(part.getString());
        return sb.toString();
    }

    // a missing key reads as the key itself
    private String translated() {
        String pattern = LANGUAGE.get(text);
        if (pattern == null) return text;
        Object[] shown = new Object[args.length];
        for (int i = 0; i < args.length; i++) {
            shown[i] = args[i] instanceof Component c ? c.getString() : String.valueOf(args[i]);
        }
        return String.format(pattern, shown);
    }
}
