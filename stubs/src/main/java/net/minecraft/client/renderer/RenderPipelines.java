// Stand-in for Minecraft's RenderPipelines: named only, the renderer is not rebuilt.
package net.minecraft.client.renderer;

public final class RenderPipelines {
    /**
     * A name here; in Minecraft this is a RenderPipeline object.
     */
    public static final String GUI_TEXTURED = "gui_textured";

    private RenderPipelines() {}
}
