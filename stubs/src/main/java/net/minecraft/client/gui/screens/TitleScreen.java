// Stand-in for Minecraft's TitleScreen: shown out of a world.
package net.minecraft.client.gui.screens;

import net.minecraft.network.chat.Component;

public class TitleScreen extends Screen {
    public TitleScreen() {
        super(Component.literal("Title screen"));
    }
}
