// Stand-in for Minecraft's NarrationElementOutput: the narrator is not rebuilt.
package net.minecraft.client.gui.narration;

public interface NarrationElementOutput {
}
