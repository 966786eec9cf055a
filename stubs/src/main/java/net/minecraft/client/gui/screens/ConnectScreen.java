// Stand-in for Minecraft's ConnectScreen: joins the stand-in client to the address; no socket is opened.
package net.minecraft.client.gui.screens;

import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

public final class ConnectScreen {
    private ConnectScreen() {}

    public static void startConnecting(Screen parent, Minecraft minecraft, ServerAddress address,
                                       ServerData server, boolean quickPlay, Object transfer) {
        // Joins at once; the other arguments are ignored.
        String to = address.host() + ":" + address.port();
        minecraft.connect(to, to, false);
    }
}
