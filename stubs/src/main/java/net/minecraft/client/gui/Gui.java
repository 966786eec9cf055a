// Stand-in for Minecraft's Gui: holds the open screen; opening one lays it out at 427×240.
package net.minecraft.client.gui;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.screens.Screen;

public class Gui {
    private Screen screen;

    public Screen screen() {
        return screen;
    }

    public void setScreen(Screen screen) {
        this.screen = screen;
        Minecraft.getInstance().lastFrame = new GuiGraphicsExtractor();
        if (screen != null) screen.init(Minecraft.getInstance(), 427, 240);
    }
}
