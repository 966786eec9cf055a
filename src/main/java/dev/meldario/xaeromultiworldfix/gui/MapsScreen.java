/*
 * Shows a scrollable panel of map views taken from a MapCatalog collected from the running client,
 * sorted with the current map first, then by higher match percentage, then by newer modification
 * time. Cards are widgets whose positions all derive from one scroll offset in applyScroll. A card
 * click asks the detector to bind that map, and the pencil switches the footer into an inline name
 * editor controlled by editingMapId. Every bind, create or rename reloads the catalog and rebuilds
 * all widgets, so card objects never outlive a reload. The catalog is closed whenever it is
 * replaced and when the screen closes.
 */
package dev.meldario.xaeromultiworldfix.gui;

import dev.meldario.xaeromultiworldfix.XaeroMultiworldFix;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphicsExtractor;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.EditBox;
import net.minecraft.client.gui.narration.NarrationElementOutput;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.input.KeyEvent;
import net.minecraft.client.input.MouseButtonEvent;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.RenderPipelines;
import net.minecraft.network.chat.Component;
import net.minecraft.world.level.ChunkPos;

/**
 * The Maps panel. A header line shows the root and dimension currently being mapped. The list is
 * each map in the catalog, sorted current → best match → newest. Clicking a card binds it to the
 * detected world; the pencil renames it; the footer can create a new map or trigger a rescan.
 */
public class MapsScreen extends Screen {

    /**
     * Each card occupies CARD_H + GAP = 62 px of list height, and the 44 px preview sits (56 - 44)
     * / 2 = 6 px below the card's top.
     */
    private static final int CARD_H = 56;
    private static final int GAP = 6;
    private static final int PREVIEW = 44;

    /**
     * ARGB colours with full alpha: green marks the current map and strong matches, and yellow
     * marks middling matches.
     */
    private static final int COL_GREEN = 0xFF6FCF7C;
    private static final int COL_YELLOW = 0xFFE3C55A;
    private static final int COL_GRAY = 0xFFA0A8B0;
    private static final int COL_TITLE = 0xFFFFFFFF;

    /**
     * Null before the first init, when collect returns null, and after close; while null the
     * screen shows the unavailable text and a lone Done button.
     */
    private MapCatalog catalog;
    /**
     * Catalog views in display order; cards are built from this list in the same order.
     */
    private final List<MapCatalog.MapView> sorted = new ArrayList<>();
    /**
     * One card per sorted view, in the same order; its size drives contentHeight and the
     * scrollbar.
     */
    private final List<MapCard> cards = new ArrayList<>();

    // scrolling
    private int listTop;
    /**
     * listTop and listBottom bound the list viewport in screen pixels; clipping, wheel handling
     * and the click guard all use this band.
     */
    private int listBottom;
    private int cardX;
    private int cardW;
    /**
     * Pixel offset into the list, clamped by applyScroll to [0, content - view]; it is not reset
     * on rebuild, so the position survives a bind or rename.
     */
    private double scroll;

    // inline rename edit
    private String editingMapId;
    /**
     * editingMapId drives the footer: null means no edit, an empty string means creating a new
     * map, and any other value is the id being renamed.
     */
    private EditBox nameBox;

    /**
     * Last action's message, drawn under the list; it persists across rebuilds until replaced.
     */
    private Component status;

    public MapsScreen() {
        super(Component.translatable("xmwfix.menu.title"));
    }

    @Override
    protected void init() {
        if (this.catalog == null) {
            reloadCatalog(); // only on a fresh open — not on every window resize
        }
        // The list starts below the title (y 12) and subtitle (y 26), and 36 px are left below it
        // for the status line and the footer row; for example width 300 gives cardW 268 and cardX
        // 16.
        this.listTop = 46;
        this.listBottom = this.height - 36;
        this.cardW = Math.min(420, this.width - 32);
        this.cardX = (this.width - this.cardW) / 2;
        buildWidgets();
    }

    private void reloadCatalog() {
        if (this.catalog != null) {
            this.catalog.close();
        }
        this.catalog = MapCatalog.collect(Minecraft.getInstance());
        this.sorted.clear();
        if (this.catalog != null) {
            this.sorted.addAll(this.catalog.views);
            // Boolean false sorts before true, so negating current() puts the current map first,
            // and negating the next two keys makes them descending; for example A(current, 10%),
            // B(90%, older), C(90%, newer) sorts as A, C, B.
            this.sorted.sort(Comparator
                    .comparing((MapCatalog.MapView v) -> !v.current())
                    .thenComparing(v -> -v.matchPct())
                    .thenComparing(v -> -v.lastModified()));
        }
    }

    /**
     * Discards every widget and rebuilds from sorted and editingMapId, laying cards out at a 62 px
     * pitch from listTop + 2 before applyScroll shifts them.
     */
    private void buildWidgets() {
        clearWidgets();
        this.cards.clear();

        if (this.catalog != null) {
            int y = this.listTop + 2;
            for (MapCatalog.MapView v : this.sorted) {
                MapCard card = new MapCard(this.cardX, y, this.cardW, CARD_H, v);
                this.cards.add(card);
                y += CARD_H + GAP;
            }
            // Cards and pencils go through addWidget rather than addRenderableWidget, so they only
            // receive input and extractRenderState draws them itself under the scissor. Children
            // are tried in insertion order, so a click on a pencil is claimed before the card
            // under it.
            for (MapCard c : this.cards) {
                addWidget(c.pencil); // pencil sits above its card in z-order
            }
            for (MapCard c : this.cards) {
                addWidget(c);
            }
            applyScroll();
        }

        // The footer row sits inside the 36 px strip below listBottom.
        int rowY = this.height - 28;
        if (this.editingMapId != null) {
            // A new map starts from the translated default name, and a rename starts from the
            // map's current display name.
            String initial = this.editingMapId.isEmpty()
                    ? Component.translatable("xmwfix.menu.new_name_default").getString()
                    : XaeroBridge.multiworldDisplayName(this.editingMapId);
            this.nameBox = new EditBox(this.font, this.width / 2 - 150, rowY, 170, 20,
                    Component.translatable("xmwfix.menu.name_label"));
            this.nameBox.setMaxLength(40);
            this.nameBox.setValue(initial);
            addRenderableWidget(this.nameBox);
            addRenderableWidget(Button.builder(Component.translatable("xmwfix.menu.save"), b -> confirmEdit())
                    .bounds(this.width / 2 + 26, rowY, 60, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.cancel"), b -> cancelEdit())
                    .bounds(this.width / 2 + 90, rowY, 60, 20).build());
            setInitialFocus(this.nameBox);
        } else if (this.catalog != null) {
            // Three buttons plus two 4 px gaps are 308 px wide and centred; for example width 400
            // gives x = 46.
            int w1 = 110, w2 = 120, w3 = 70;
            int total = w1 + w2 + w3 + 8;
            int x = this.width / 2 - total / 2;
            addRenderableWidget(Button.builder(Component.translatable("xmwfix.menu.new_map"), b -> {
                this.editingMapId = "";
                buildWidgets();
            }).bounds(x, rowY, w1, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("xmwfix.menu.rescan"), b -> {
                XaeroMultiworldFix.detector.rescan(Minecraft.getInstance());
                this.status = Component.translatable("xmwfix.menu.rescanning");
                onClose();
            }).bounds(x + w1 + 4, rowY, w2, 20).build());
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                    .bounds(x + w1 + w2 + 8, rowY, w3, 20).build());
        } else {
            // With no catalog, Done is the only control.
            addRenderableWidget(Button.builder(Component.translatable("gui.done"), b -> onClose())
                    .bounds(this.width / 2 - 40, rowY, 80, 20).build());
        }
    }

    @Override
    public void onClose() {
        // Nulling the catalog makes a later init of this same instance collect it again.
        if (this.catalog != null) {
            this.catalog.close();
            this.catalog = null;
        }
        super.onClose();
    }

    private void bind(MapCatalog.MapView view) {
        // Binding the map that is already current only reports it.
        if (view.current()) {
            this.status = Component.translatable("xmwfix.menu.already_current", view.name());
            return;
        }
        if (XaeroMultiworldFix.detector.manualBind(Minecraft.getInstance(), view.mwId())) {
            this.status = Component.translatable("xmwfix.menu.bound", view.name());
        } else {
            this.status = Component.translatable("xmwfix.menu.bind_failed", view.name());
        }
        // Reloading refreshes each view's current flag and the sort order; rebuilding then makes
        // new cards from the refreshed views.
        reloadCatalog();
        buildWidgets();
    }

    private void confirmEdit() {
        // A blank name after strip is ignored and the editor stays open.
        String name = this.nameBox.getValue().strip();
        if (name.isEmpty()) {
            return;
        }
        if (this.editingMapId.isEmpty()) {
            // A null id from manualNewMap is treated as failure.
            String mwId = XaeroMultiworldFix.detector.manualNewMap(Minecraft.getInstance(), name);
            this.status = mwId == null
                    ? Component.translatable("xmwfix.menu.create_failed")
                    : Component.translatable("xmwfix.menu.created", name);
        } else {
            XaeroBridge.rename(this.editingMapId, name);
            this.status = Component.translatable("xmwfix.menu.renamed", name);
        }
        // Edit mode is left before rebuilding, so the footer returns to its normal buttons.
        this.editingMapId = null;
        reloadCatalog();
        buildWidgets();
    }

    private void cancelEdit() {
        // Nothing changed, so only the widgets are rebuilt and the catalog is not reloaded.
        this.editingMapId = null;
        buildWidgets();
    }

    @Override
    public boolean keyPressed(KeyEvent event) {
        // Enter commits only while the name box has focus; every other key goes to the default
        // screen handling.
        if (this.editingMapId != null && this.nameBox != null && this.nameBox.isFocused()
                && event.input() == 257) { // KEY_ENTER
            confirmEdit();
            return true;
        }
        return super.keyPressed(event);
    }

    // --- scrolling ---------------------------------------------------------

    private int contentHeight() {
        // Counts a trailing gap after the last card; for example 5 cards give 310 px.
        return this.cards.size() * (CARD_H + GAP);
    }

    private void applyScroll() {
        // The view is the band minus 4 px. With listTop 46 and listBottom 204, the view is 154 px,
        // so 5 cards (310 px) allow a maximum scroll of 156, and a list shorter than the view
        // allows 0.
        int max = Math.max(0, contentHeight() - (this.listBottom - this.listTop - 4));
        this.scroll = Math.max(0, Math.min(this.scroll, max));
        int y = this.listTop + 2 - (int) this.scroll;
        for (MapCard c : this.cards) {
            c.setPosition(this.cardX, y);
            // Keeps the pencil 20 px from the card's right edge and 4 px down, the same offset the
            // MapCard constructor uses.
            c.pencil.setPosition(this.cardX + this.cardW - 20, y + 4);
            // A card that overlaps the band even partly stays visible and active. Cards fully
            // outside it are hidden and deactivated, so they neither draw nor take keys; partly
            // visible ones are clipped by the scissor and by the click guard.
            boolean shown = (y + CARD_H > this.listTop) && (y < this.listBottom);
            c.visible = shown;
            c.active = shown;
            c.pencil.visible = shown;
            c.pencil.active = shown;
            y += CARD_H + GAP;
        }
    }

    @Override
    public boolean mouseScrolled(double mouseX, double mouseY, double dx, double dy) {
        // The wheel scrolls only over the list band, at 24 px per notch; positive dy (wheel up)
        // lowers the offset toward the top.
        if (mouseY >= this.listTop && mouseY <= this.listBottom) {
            this.scroll -= dy * 24;
            applyScroll();
            return true;
        }
        return super.mouseScrolled(mouseX, mouseY, dx, dy);
    }

    // --- rendering ---------------------------------------------------------

    @Override
    public void extractRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
        g.fill(0, 0, this.width, this.height, 0xC8101318);
        g.centeredText(this.font, this.getTitle().getString(), this.width / 2, 12, COL_TITLE);

        if (this.catalog != null) {
            // root + dimension currently being mapped
            String sub = XaeroBridge.rootId() + " \u00b7 " + XaeroBridge.dimensionName();
            g.centeredText(this.font, sub, this.width / 2, 26, COL_GRAY);
        }

        // Only the footer widgets are renderables, so this draws them; cards are drawn below this.
        super.extractRenderState(g, mouseX, mouseY, partialTick); // header/footer widgets

        if (this.catalog == null) {
            String[] lines = Component.translatable("xmwfix.menu.unavailable").getString().split("\n");
            // The translated text is split on newlines and centred as a block at 12 px per line;
            // for example 3 lines start at height / 2 - 18.
            int y = this.height / 2 - lines.length * 6;
            for (String line : lines) {
                g.centeredText(this.font, line, this.width / 2, y, COL_GRAY);
                y += 12;
            }
            return;
        }

        // Clips partly visible cards to the list band.
        g.enableScissor(0, this.listTop, this.width, this.listBottom);
        for (MapCard c : this.cards) {
            if (c.visible) {
                c.pencil.extractRenderState(g, mouseX, mouseY, partialTick);
                c.extractRenderState(g, mouseX, mouseY, partialTick);
            }
        }
        g.disableScissor();

        // scrollbar
        int content = contentHeight();
        int viewH = this.listBottom - this.listTop - 4;
        if (content > viewH) {
            // The thumb length is view²/content, at least 16 px. With view 154 and content 310 it
            // is 76 px, and at the maximum scroll (156) it starts 78 px below listTop.
            int barH = Math.max(16, viewH * viewH / content);
            int barY = this.listTop + (int) ((viewH - barH) * (this.scroll / (content - viewH)));
            int barX = this.cardX + this.cardW + 6;
            g.fill(barX, this.listTop, barX + 2, this.listBottom, 0x40FFFFFF);
            g.fill(barX, barY, barX + 2, barY + barH, 0xC0FFFFFF);
        }

        // A catalog with no views gets a placeholder line in the list area.
        if (this.sorted.isEmpty()) {
            g.centeredText(this.font, Component.translatable("xmwfix.menu.no_maps").getString(),
                    this.width / 2, (this.listTop + this.listBottom) / 2, COL_GRAY);
        }
        if (this.status != null) {
            // Success and failure messages are both drawn in green.
            g.centeredText(this.font, this.status.getString(), this.width / 2, this.listBottom + 4, COL_GREEN);
        }
    }

    // --- card widgets ------------------------------------------------------

    /** A clickable hotspot that runs {@link #press()} on click or Enter/Space. */
    private abstract class ClickableCard extends AbstractWidget {
        ClickableCard(int x, int y, int w, int h, Component message) {
            super(x, y, w, h, message);
        }

        /** Binds (cards) / opens rename (pencil). */
        abstract void press();

        /**
         * Plays the standard click sound, then runs the subclass action.
         */
        @Override
        public void onClick(MouseButtonEvent event, boolean doubleClick) {
            this.playDownSound(Minecraft.getInstance().getSoundManager());
            press();
        }

        @Override
        public boolean mouseClicked(MouseButtonEvent event, boolean doubleClick) {
            // Partly visible cards stay active, so this check against the band stops their clipped
            // area from reacting.
            if (event.y() < listTop || event.y() > listBottom) {
                return false; // don't bind a card that is scrolled out of sight
            }
            return super.mouseClicked(event, doubleClick);
        }

        @Override
        public boolean keyPressed(KeyEvent event) {
            int key = event.input();
            // GLFW codes for Enter, Space and keypad Enter; hidden or inactive cards return false
            // so the key passes on.
            if (this.active && this.visible && (key == 257 || key == 32 || key == 335)) {
                this.playDownSound(Minecraft.getInstance().getSoundManager());
                press();
                return true;
            }
            return false;
        }

        @Override
        protected void updateWidgetNarration(NarrationElementOutput output) {
            // Narrates the widget's message: the map name for cards and the rename label for
            // pencils.
            this.defaultButtonNarrationText(output);
        }
    }

    private class MapCard extends ClickableCard {
        final MapCatalog.MapView view;
        final PencilButton pencil;

        /**
         * The literal map name becomes the narration message, and the pencil starts at the same
         * offset applyScroll later keeps.
         */
        MapCard(int x, int y, int w, int h, MapCatalog.MapView view) {
            super(x, y, w, h, Component.literal(view.name()));
            this.view = view;
            this.pencil = new PencilButton(x + w - 20, y + 4, view);
        }

        @Override
        void press() {
            bind(this.view);
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            int x = getX();
            int y = getY();
            boolean hover = isHoveredOrFocused();
            // The fill is brighter while hovered or focused.
            g.fill(x, y, x + this.width, y + this.height, hover ? 0xE02A3442 : 0xC01C232D);

            // border: green if current, light if hover, dim otherwise
            int border = this.view.current() ? COL_GREEN : (hover ? 0xFFFFFFFF : 0xFF3A4654);
            // Four 1 px strips make the border.
            g.fill(x, y, x + this.width, y + 1, border);
            g.fill(x, y + this.height - 1, x + this.width, y + this.height, border);
            g.fill(x, y, x + 1, y + this.height, border);
            g.fill(x + this.width - 1, y, x + this.width, y + this.height, border);

            // map preview texture
            int px = x + 6;
            int py = y + (this.height - PREVIEW) / 2;
            // A 1 px dark frame around the preview square.
            g.fill(px - 1, py - 1, px + PREVIEW + 1, py + PREVIEW + 1, 0xFF10151C);
            if (this.view.texture() != null) {
                // Draws the texture's full TEX×TEX region from (0,0), scaled into the 44×44
                // preview.
                g.blit(RenderPipelines.GUI_TEXTURED, this.view.texture(), px, py,
                        0, 0, PREVIEW, PREVIEW, MapCatalog.TEX, MapCatalog.TEX, MapCatalog.TEX, MapCatalog.TEX);
                drawPlayerMarker(g, px, py, PREVIEW);
            } else {
                g.centeredText(MapsScreen.this.font, "?", px + PREVIEW / 2, py + PREVIEW / 2 - 4, 0xFF39424E);
            }

            int tx = px + PREVIEW + 8;
            // The width left for the title is the card width minus the text column offset minus 26
            // px kept for the pencil; with cardW 420 the offset is 58, leaving 336 px.
            String title = trim(this.view.name(), this.width - (tx - x) - 26);
            g.text(MapsScreen.this.font, title, tx, y + 7, COL_TITLE);

            if (this.view.current()) {
                String tag = Component.translatable("xmwfix.menu.current").getString();
                int tw = MapsScreen.this.font.width(tag);
                // The tag is right-aligned 26 px from the edge, clear of the pencil.
                g.text(MapsScreen.this.font, tag, x + this.width - tw - 26, y + 7, COL_GREEN);
            }

            g.text(MapsScreen.this.font, matchLine(), tx, y + 21, matchColor());
            g.text(MapsScreen.this.font, statsLine(), tx, y + 34, COL_GRAY);

            if (hover) {
                g.setTooltipForNextFrame(MapsScreen.this.font, Component.translatable(
                        this.view.current() ? "xmwfix.menu.card.current_tooltip" : "xmwfix.menu.card.tooltip",
                        this.view.name()), mouseX, mouseY);
            }
        }

        /** A dot at the player's chunk on the preview, if the map can place it. */
        private void drawPlayerMarker(GuiGraphicsExtractor g, int px, int py, int pv) {
            // With no player there is no chunk to mark.
            LocalPlayer p = Minecraft.getInstance().player;
            if (p == null) return;
            ChunkPos cp = p.chunkPosition();
            // A null result means the view cannot place this chunk, so no dot is drawn.
            int[] pixel = this.view.chunkToPixel(cp.x(), cp.z());
            if (pixel == null) return;
            // Scales from TEX pixel space to the preview with integer division; a pixel at TEX / 2
            // lands 22 px into a 44 px preview.
            int mx = px + pixel[0] * pv / MapCatalog.TEX;
            int my = py + pixel[1] * pv / MapCatalog.TEX;
            // A 4×4 dark square with a 2×2 white centre.
            g.fill(mx - 2, my - 2, mx + 2, my + 2, 0xFF10151C);
            g.fill(mx - 1, my - 1, mx + 1, my + 1, 0xFFFFFFFF);
        }

        private String matchLine() {
            // Under 5 samples in matchTotal, no percentage is shown.
            if (this.view.matchTotal() < 5) {
                return Component.translatable("xmwfix.menu.match_unknown").getString();
            }
            return Component.translatable("xmwfix.menu.match", this.view.matchPct()).getString();
        }

        private int matchColor() {
            if (this.view.matchTotal() < 5) return COL_GRAY;
            // 85 and above is green, 50–84 is yellow, and anything lower is gray; for example 60
            // gives yellow.
            return this.view.matchPct() >= 85 ? COL_GREEN
                    : this.view.matchPct() >= 50 ? COL_YELLOW : COL_GRAY;
        }

        /**
         * Fills the translation with region count, formatted size and relative date.
         */
        private String statsLine() {
            return Component.translatable("xmwfix.menu.stats",
                    this.view.regionCount(), prettySize(this.view.sizeBytes()),
                    prettyDate(this.view.lastModified())).getString();
        }
    }

    private class PencilButton extends ClickableCard {
        private final MapCatalog.MapView view;

        PencilButton(int x, int y, MapCatalog.MapView view) {
            // A fixed 16×14 hotspot labelled with the rename text.
            super(x, y, 16, 14, Component.translatable("xmwfix.menu.rename"));
            this.view = view;
        }

        @Override
        void press() {
            // Entering rename mode rebuilds the widgets so the footer becomes the name editor
            // seeded with this map's name.
            editingMapId = this.view.mwId();
            buildWidgets();
        }

        @Override
        protected void extractWidgetRenderState(GuiGraphicsExtractor g, int mouseX, int mouseY, float partialTick) {
            boolean hover = isHoveredOrFocused();
            g.fill(getX(), getY(), getX() + this.width, getY() + this.height, hover ? 0xFF3A4654 : 0x80222A34);
            // Draws a pencil glyph that brightens on hover.
            g.centeredText(MapsScreen.this.font, "\u270E", getX() + this.width / 2, getY() + 3, hover ? COL_TITLE : COL_GRAY);
            if (hover) {
                g.setTooltipForNextFrame(MapsScreen.this.font, Component.translatable("xmwfix.menu.rename"), mouseX, mouseY);
            }
        }
    }

    // --- small helpers -----------------------------------------------------

    private String trim(String s, int maxWidth) {
        // Returns the text unchanged when it fits. Otherwise it drops one trailing character at a
        // time until text plus ellipsis fits, and can end as a bare ellipsis.
        if (this.font.width(s) <= maxWidth) {
            return s;
        }
        while (!s.isEmpty() && this.font.width(s + "\u2026") > maxWidth) {
            s = s.substring(0, s.length() - 1);
        }
        return s + "\u2026";
    }

    private static String prettySize(long bytes) {
        // From 1 MiB up, the size is shown with one decimal, for example 1572864 bytes gives
        // "1.5". String.format uses the default locale, so the decimal separator may differ.
        if (bytes >= 1024 * 1024) {
            return Component.translatable("xmwfix.menu.size_mb", String.format("%.1f", bytes / (1024.0 * 1024.0))).getString();
        }
        // Below 1 MiB, kilobytes are floored with a minimum of 1, so 0 bytes shows as 1.
        return Component.translatable("xmwfix.menu.size_kb", Math.max(1, bytes / 1024)).getString();
    }

    private static String prettyDate(long millis) {
        // A non-positive time shows as an em dash.
        if (millis <= 0) {
            return "\u2014";
        }
        LocalDate date = Instant.ofEpochMilli(millis).atZone(ZoneId.systemDefault()).toLocalDate();
        // Counts calendar days in the system zone; a future date gives a negative count and shows
        // as today.
        long days = ChronoUnit.DAYS.between(date, LocalDate.now());
        if (days <= 0) {
            return Component.translatable("xmwfix.menu.today").getString();
        }
        if (days == 1) {
            return Component.translatable("xmwfix.menu.yesterday").getString();
        }
        // Counts 2–29 show as days ago; 30 or more fall back to the ISO date (yyyy-MM-dd).
        if (days < 30) {
            return Component.translatable("xmwfix.menu.days_ago", days).getString();
        }
        return date.toString();
    }

    /**
     * Returning false keeps a single-player game running behind the screen.
     */
    @Override
    public boolean isPauseScreen() {
        return false;
    }
}
