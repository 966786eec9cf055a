// Stand-in for Minecraft's CommandBuildContext: handed to command registration, unused by client commands.
package net.minecraft.commands;

public class CommandBuildContext {
}
