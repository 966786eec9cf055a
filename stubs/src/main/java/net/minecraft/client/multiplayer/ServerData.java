// Stand-in for Minecraft's ServerData: a server entry.
package net.minecraft.client.multiplayer;

public record ServerData(String name, String ip, Type type) {
    public enum Type { OTHER }
}
