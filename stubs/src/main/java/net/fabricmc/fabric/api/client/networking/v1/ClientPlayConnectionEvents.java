// Stand-in for Fabric API's ClientPlayConnectionEvents.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.event.Event;
import net.minecraft.client.Minecraft;

public final class ClientPlayConnectionEvents {
    public static final Event<Disconnect> DISCONNECT = new Event<>();

    private ClientPlayConnectionEvents() {}

    public interface Disconnect {
        /**
         * The handler here is an Object, where Fabric passes a ClientPacketListener.
         */
        void onPlayDisconnect(Object handler, Minecraft client);
    }
}
