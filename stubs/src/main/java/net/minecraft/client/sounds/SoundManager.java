// Stand-in for Minecraft's SoundManager: sounds are not played.
package net.minecraft.client.sounds;

public class SoundManager {
}
