// Stand-in for Fabric API's FabricClientCommandSource: command feedback and errors go to the client's output.
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.Component;

public class FabricClientCommandSource {
    public void sendFeedback(Component message) {
        Minecraft.getInstance().print("[feedback] " + message.getString());
    }

    public void sendError(Component message) {
        Minecraft.getInstance().print("[error] " + message.getString());
    }
}
