// Stand-in for Minecraft's GuiGraphicsExtractor: records what a screen draws as text, since the renderer is not rebuilt.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.Identifier;

public class GuiGraphicsExtractor {
    private record Draw(int x, int y, String what) {
    }

    private final List<Draw> draws = new ArrayList<>();
    private final List<String> tooltips = new ArrayList<>();

    /**
     * Empty body: unlike the game, which fills the rectangle, nothing is recorded.
     */
    public void fill(int x0, int y0, int x1, int y1, int colour) {
    }

    /**
     * Clipping is ignored here, so text outside the scissor area still appears in lines().
     */
    public void enableScissor(int x0, int y0, int x1, int y1) {
    }

    public void disableScissor() {
    }

    public void text(Font font, String text, int x, int y, int colour) {
        draws.add(new Draw(x, y, text));
    }

    public void centeredText(Font font, String text, int x, int y, int colour) {
        text(font, text, x - font.width(text) / 2, y, colour);
    }

    public void blit(String pipeline, Identifier texture, int x, int y, float u, float v, int width, int height,
                     int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
        draws.add(new Draw(x, y, "[texture " + texture + "]"));
    }

    public void setTooltipForNextFrame(Font font, Component text, int x, int y) {
        tooltips.add(text.getString());
    }

    /** Stand-in: the frame as lines, sorted by y then x, tooltips last. */
    public List<String> lines() {
        List<String> lines = new ArrayList<>();
        draws.stream().sorted(Comparator.comparingInt(Draw::y).thenComparingInt(Draw::x))
                .forEach(d -> lines.add("  " + d.x() + "," + d.y() + " " + d.what()));
        tooltips.forEach(t -> lines.add("  tooltip: " + t));
        return lines;
    }
}
