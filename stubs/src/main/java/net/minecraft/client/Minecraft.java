// Stand-in for Minecraft's client: the level, the player, the open screen, and a game loop that the stand-in launcher drives.
package net.minecraft.client;

import com.mojang.brigadier.CommandDispatcher;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.fabricmc.fabric.api.client.command.v2.ClientCommandRegistrationCallback;
import net.fabricmc.fabric.api.client.command.v2.FabricClientCommandSource;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientChunkEvents;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayConnectionEvents;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.Gui;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.texture.TextureManager;
import net.minecraft.client.sounds.SoundManager;
import net.minecraft.commands.CommandBuildContext;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;

import xaero.map.WorldMapSession;

public class Minecraft {
    private static final int VIEW_DISTANCE = 10;
    private static final int CHUNKS_PER_TICK = 40;

    private static Minecraft instance = new Minecraft();

    public ClientLevel level;
    public LocalPlayer player;
    public final Gui gui = new Gui();
    public final Font font = new Font();
    /** Stand-in: what the client printed ([chat], [feedback], [error] lines), oldest first. */
    public final List<String> output = new ArrayList<>();
    /** Stand-in: the last drawn frame of the open screen, and the mouse position it was drawn for. */
    public GuiGraphicsExtractor lastFrame = new GuiGraphicsExtractor();
    public int mouseX = -1;
    public int mouseY = -1;
    /** Stand-in: the client command dispatcher, there only in a world. */
    public CommandDispatcher<FabricClientCommandSource> commands;

    private boolean singleplayer;
    private final List<ChunkPos> unsent = new ArrayList<>();
    private final TextureManager textureManager = new TextureManager();
    private final SoundManager soundManager = new SoundManager();

    public static Minecraft getInstance() {
        return instance;
    }

    /** Stand-in: a fresh client for a new launch. */
    public static Minecraft reset() {
        instance = new Minecraft();
        return instance;
    }

    public boolean hasSingleplayerServer() {
        return level != null && singleplayer;
    }

    public TextureManager getTextureManager() {
        return textureManager;
    }

    public SoundManager getSoundManager() {
        return soundManager;
    }

    public void print(String line) {
        output.add(line);
        System.out.println(line);
    }

    /** Stand-in: joins the world named world, on a server at address or in single player. */
    public void connect(String address, String world, boolean singleplayer) {
        if (level != null) disconnect();
        this.singleplayer = singleplayer;
        level = new ClientLevel(world);
        player = new LocalPlayer();
        gui.setScreen(null);
        if (FabricLoader.getInstance().isModLoaded("xaeroworldmap")) {
            WorldMapSession.start(singleplayer ? world : "Multiplayer_" + address, !singleplayer, level.dimension());
        }
        commands = new CommandDispatcher<>();
        for (var listener : ClientCommandRegistrationCallback.EVENT.listeners()) {
            listener.register(commands, new CommandBuildContext());
        }
        ChunkPos at = player.chunkPosition();
        for (int dx = -VIEW_DISTANCE; dx <= VIEW_DISTANCE; dx++) {
            for (int dz = -VIEW_DISTANCE; dz <= VIEW_DISTANCE; dz++) unsent.add(new ChunkPos(at.x() + dx, at.z() + dz));
        }
        unsent.sort(Comparator.comparingInt(c -> (c.x() - at.x()) * (c.x() - at.x()) + (c.z() - at.z()) * (c.z() - at.z())));
    }

    /** Stand-in: leaves the world and shows the title screen. */
    public void disconnect() {
        for (var listener : ClientPlayConnectionEvents.DISCONNECT.listeners()) listener.onPlayDisconnect(null, this);
        level = null;
        player = null;
        commands = null;
        unsent.clear();
        WorldMapSession.end();
        gui.setScreen(new TitleScreen());
    }

    /** Stand-in: one client tick: chunks arrive, the end-of-tick listeners run, the open screen is drawn. */
    public void tick() {
        ClientLevel current = level;
        for (int i = 0; current != null && i < CHUNKS_PER_TICK && !unsent.isEmpty(); i++) {
            LevelChunk chunk = current.getChunkSource().receive(unsent.remove(0));
            for (var listener : ClientChunkEvents.CHUNK_LOAD.listeners()) listener.onChunkLoad(current, chunk);
        }
        for (var listener : ClientTickEvents.END_CLIENT_TICK.listeners()) listener.onEndTick(this);
        Screen screen = gui.screen();
        if (screen == null) return;
        lastFrame = new GuiGraphicsExtractor();
        screen.extractRenderState(lastFrame, mouseX, mouseY, 0);
    }
}
