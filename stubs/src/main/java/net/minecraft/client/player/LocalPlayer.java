// Stand-in for Minecraft's LocalPlayer: stands in chunk 0,0; chat goes to the client's output.
package net.minecraft.client.player;

import net.minecraft.client.Minecraft;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

public class LocalPlayer {
    /**
     * Always chunk 0,0, unlike Minecraft's real position.
     */
    public ChunkPos chunkPosition() {
        return new ChunkPos(0, 0);
    }

    /**
     * Prints to output, not the chat screen.
     */
    public void sendSystemMessage(Component message) {
        Minecraft.getInstance().print("[chat] " + message.getString() + clicks(message));
    }

    private static String clicks(Component part) {
        StringBuilder sb = new StringBuilder();
        if (part.getStyle().clickEvent() instanceof ClickEvent.RunCommand run) {
            sb.append(" {click: ").append(run.command()).append('}');
        }
        for (Component sibling : part.getSiblings()) sb.append(clicks(sibling));
        return sb.toString();
    }
}
