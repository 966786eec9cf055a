// Stand-in for Minecraft's KeyMapping: a named key binding that counts its presses.
package net.minecraft.client;

public class KeyMapping {
    private final String name;
    private int clicks;

    public KeyMapping(String name, int key, Category category) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public boolean consumeClick() {
        if (clicks == 0) return false;
        clicks--;
        return true;
    }

    /** Stand-in: the player presses the key once. */
    public void click() {
        clicks++;
    }

    public enum Category { MISC }
}
