// Stand-in for Minecraft's ServerAddress: host and port of a server.
package net.minecraft.client.multiplayer.resolver;

public record ServerAddress(String host, int port) {
    public static ServerAddress parseString(String address) {
        int colon = address.lastIndexOf(':');
        if (colon < 0) return new ServerAddress(address, 25565);
        // A port that is not a number throws here; Minecraft gives an invalid address instead.
        return new ServerAddress(address.substring(0, colon), Integer.parseInt(address.substring(colon + 1)));
    }
}
