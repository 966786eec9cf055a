/*
 * Works out which Xaero multiworld map the current client level belongs to by comparing
 * fingerprints of chunks loaded near the player with the fingerprints stored for each map, and
 * keeps recording new fingerprints into the chosen map afterwards. tick() runs a state machine
 * tied to one ClientLevel: a level change resets everything, PENDING waits for Xaero's window on
 * the same dimension and opens a FingerprintStore, COLLECTING recounts votes each tick until an
 * early or timeout verdict, and DECIDED writes straight through and saves periodically.
 * onChunkLoad feeds each fingerprint either into the in-memory buffer or into the store, depending
 * on the state. The manual bind, new-map and match-table entry points share the same store, which
 * ensureStore opens lazily.
 */
package dev.meldario.xaeromultiworldfix.detect;

import dev.meldario.xaeromultiworldfix.XaeroMultiworldFix;
import dev.meldario.xaeromultiworldfix.XmwConfig;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;
import it.unimi.dsi.fastutil.longs.Long2ObjectOpenHashMap;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.ChatFormatting;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.network.chat.ClickEvent;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.HoverEvent;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.chunk.status.ChunkStatus;

/**
 * Конечный автомат определения мира. Привязывается к {@link ClientLevel}
 * и сам сбрасывает состояние при смене уровня.
 *
 * <p>Состояния:
 * <ul>
 *   <li>{@code IDLE} — ждём clientLevel;</li>
 *   <li>{@code PENDING} — уровень есть, но окно Xaero ещё не создано / измерение чужое;</li>
 *   <li>{@code COLLECTING} — копим отпечатки загруженных чанков и голоса за известные карты;</li>
 *   <li>{@code DECIDED} — мир определён, всё новое записываем в его карту.</li>
 * </ul>
 * Запись карты Xaero приостанавливается на время PENDING/COLLECTING
 * и возобновляется в {@code DECIDED}.
 */
public class WorldDetector {

    /**
     * Compared with stateTicks in PENDING. Once it is exceeded, the pause is released and the
     * detector drops to IDLE for this level; only a level change or rescan starts it again.
     */
    private static final int PENDING_TIMEOUT_TICKS = 1200; // 60 с: если Xaero так и не ожил
    /**
     * Only DECIDED advances sinceLastSave toward this. The other states save in reset and
     * finishDecision.
     */
    private static final int SAVE_INTERVAL_TICKS = 1200; // 60 с

    private enum State { IDLE, PENDING, COLLECTING, DECIDED }

    private final XmwConfig config;

    private State state = State.IDLE;
    private ClientLevel trackedLevel;
    /**
     * Non-null while a Xaero writer pause is held. tryPause acquires only when it is null and
     * releasePause clears it, so at most one pause is held at a time.
     */
    private Object pauseToken;
    /**
     * Zeroed on every state transition, so each timeout measures time spent in the current state
     * only.
     */
    private int stateTicks;
    private int sinceLastSave;

    /**
     * Bound to the Xaero root id and dimension it was opened for. It is null until captureContext
     * or ensureStore opens it, and reset saves it before dropping it.
     */
    private FingerprintStore store;
    private String decidedMw;
    /**
     * Packed ChunkPos mapped to fingerprint, buffered until a verdict. A chunk that is reloaded
     * overwrites its earlier entry instead of adding a second one.
     */
    private final Long2ObjectOpenHashMap<long[]> collected = new Long2ObjectOpenHashMap<>();

    public WorldDetector(XmwConfig config) {
        this.config = config;
    }

    // ---------------------------------------------------------------- tick / events

    public void tick(Minecraft mc) {
        ClientLevel level = mc.level;
        // Compared by reference, so any new level object, including null after leaving, triggers a
        // reset. The tick that restarts does no state work.
        if (level != trackedLevel) {
            reset();
            trackedLevel = level;
            if (level != null) begin(mc);
            return;
        }
        if (state == State.IDLE) return;
        stateTicks++;
        switch (state) {
            case PENDING -> tickPending();
            case COLLECTING -> tickCollecting();
            case DECIDED -> tickDecided();
        }
    }

    public void onChunkLoad(ClientLevel level, LevelChunk chunk) {
        // Events for a different level object are dropped, so a late load from the previous level
        // cannot leak into the new buffer.
        if (state == State.IDLE || level != trackedLevel) return;
        if (!isNearPlayer(chunk)) return;
        // The packed position is the key used by the store, countVotes and recordLoadedChunks
        // alike.
        long key = chunk.getPos().pack();
        long[] fp;
        try {
            fp = ChunkFingerprinter.fingerprint(chunk);
        } catch (Exception e) {
            XaeroMultiworldFix.LOGGER.error("Не удалось посчитать фингерпринт чанка {}", chunk.getPos(), e);
            return;
        }
        if (state == State.DECIDED) {
            // мир определён — пишем сразу в его карту, без ограничения
            store.record(decidedMw, key, fp);
        } else if (collected.size() < config.maxPendingChunks || collected.containsKey(key)) {
            collected.put(key, fp);
        }
    }

    public void onDisconnect() {
        reset();
        // With nothing tracked, the next tick that sees a level treats it as new and restarts
        // detection.
        trackedLevel = null;
    }

    /** Сбросить состояние и начать определение мира заново. */
    public void rescan(Minecraft mc) {
        reset();
        trackedLevel = mc.level;
        if (trackedLevel != null) begin(mc);
    }

    // ---------------------------------------------------------------- states

    private void begin(Minecraft mc) {
        // In singleplayer, when disabled, or without the world map mod, detection stays IDLE until
        // the level changes or rescan is called.
        if (!config.enabled || mc.hasSingleplayerServer() || !XaeroMultiworldFix.worldMapLoaded) {
            state = State.IDLE;
            return;
        }
        state = State.PENDING;
        stateTicks = 0;
        // Xaero may not grant a pause yet. tickPending retries every tick until it does.
        tryPause();
    }

    private void tickPending() {
        tryPause();
        // The store is keyed by Xaero's current root and dimension, so opening it while Xaero
        // still shows another dimension would file prints under the wrong dimension.
        if (XaeroBridge.isReady() && trackedLevel != null
                && XaeroBridge.currentDimensionMatches(trackedLevel.dimension())) {
            captureContext();
            return;
        }
        if (stateTicks > PENDING_TIMEOUT_TICKS) {
            debug("Xaero не готов за {} тиков — окно закрыто без решения", stateTicks);
            releasePause();
            state = State.IDLE;
        }
    }

    private void captureContext() {
        String root = XaeroBridge.rootId();
        String dim = XaeroBridge.dimensionName();
        store = FingerprintStore.open(root, dim);
        state = State.COLLECTING;
        stateTicks = 0;
        debug("Окно детекции: {}/{}, текущая карта {}, известных карт с отпечатками: {}",
                root, dim, XaeroBridge.currentMultiworld(), store.knownMaps().size());
    }

    private void tickCollecting() {
        // stateTicks keeps growing while Xaero is not ready, so the timeout verdict can fire on
        // the first ready tick afterwards.
        if (!XaeroBridge.isReady()) return; // окно могли закрыть посреди сбора
        Map<String, int[]> votes = countVotes();
        // For example, if earlyVotes were 10 and earlyRatio 0.9, a map matching 19 of 20 compared
        // chunks (0.95) is chosen at once, while 9 of 9 is ignored as too few comparisons.
        Candidate best = bestCandidate(votes, config.earlyVotes);
        if (best != null && best.ratio() >= config.earlyRatio) {
            decide(best.mwId);
            return;
        }
        if (stateTicks > config.timeoutTicks) timeoutDecide(votes);
    }

    private void tickDecided() {
        // Запись отпускаем, когда Xaero перешёл на выбранную карту, либо через 100 тиков.
        if (pauseToken != null && (XaeroBridge.isReady() && decidedMw.equals(XaeroBridge.currentMultiworld()) || stateTicks > 100)) {
            releasePause();
        }
        if (++sinceLastSave >= SAVE_INTERVAL_TICKS) {
            sinceLastSave = 0;
            store.saveDirty();
        }
    }

    private void reset() {
        // The pause is released and pending prints are saved before the store reference is
        // dropped, so neither outlives the level.
        releasePause();
        if (store != null) {
            store.saveDirty();
            store = null;
        }
        state = State.IDLE;
        stateTicks = 0;
        sinceLastSave = 0;
        decidedMw = null;
        collected.clear();
    }

    // ---------------------------------------------------------------- decision logic

    /** {@code mwId -> [matches, total]} для каждой известной карты, набравшей хоть один голос. */
    private Map<String, int[]> countVotes() {
        // For each map, total counts buffered chunks the map has a print for, and matches counts
        // those whose print agrees. For example, 30 buffered chunks with 12 known to map A, 10 of
        // them matching, gives A=[10,12].
        Map<String, int[]> votes = new HashMap<>();
        List<String> xaeroMaps = XaeroBridge.knownMultiworlds(); // карту, удалённую в Xaero, не выбираем
        for (String mwId : store.knownMaps()) {
            if (!xaeroMaps.contains(mwId)) continue;
            FingerprintStore.MapPrints prints = store.get(mwId);
            int[] v = new int[2];
            for (Long2ObjectMap.Entry<long[]> e : collected.long2ObjectEntrySet()) {
                if (!prints.has(e.getLongKey())) continue;
                v[1]++;
                if (prints.matches(e.getLongKey(), e.getValue())) v[0]++;
            }
            // Maps with no overlap are left out. Every entry therefore has total above zero, which
            // ratio() divides by.
            if (v[1] > 0) votes.put(mwId, v);
        }
        return votes;
    }

    private void timeoutDecide(Map<String, int[]> votes) {
        // The timeout threshold uses minVotesPerWorld, which can differ from the early-verdict
        // minimum.
        Candidate best = bestCandidate(votes, config.minVotesPerWorld);
        if (best != null && best.ratio() >= config.timeoutRatio) {
            decide(best.mwId);
            return;
        }
        // Лучший из известных плохо совпал — значит, это новая карта.
        // Но только если чанков вообще достаточно для вердикта.
        Candidate loaded = bestCandidate(votes, config.newWorldVotes);
        // A new map needs two things: some map has at least newWorldVotes comparisons, and the
        // best map with minVotesPerWorld comparisons scores at most newWorldMaxRatio. These can be
        // different maps. For example, best=2/20 (0.1) under a 0.2 ceiling creates a map. If best
        // is null, the current map is kept.
        if (loaded != null && best != null && best.ratio() <= config.newWorldMaxRatio) {
            XaeroMultiworldFix.LOGGER.info("[XMWFix] Ни одна известная карта не совпала — создаю новую. Голоса: {}", voteTable(votes));
            decideNew();
            return;
        }
        // Reached when no verdict qualifies. The current map keeps the buffered prints.
        decideKeep();
    }

    private Candidate bestCandidate(Map<String, int[]> votes, int minVotes) {
        Candidate best = null;
        for (Map.Entry<String, int[]> e : votes.entrySet()) {
            // Skipping thin tallies stops a 1/1 map from beating a well-sampled 18/20.
            if (e.getValue()[1] < minVotes) continue;
            Candidate c = new Candidate(e.getKey(), e.getValue()[0], e.getValue()[1]);
            // Only a strictly higher ratio replaces, so a tie keeps whichever map HashMap
            // iteration reached first. The result is null when no map qualifies.
            if (best == null || c.ratio() > best.ratio()) best = c;
        }
        return best;
    }

    private String voteTable(Map<String, int[]> votes) {
        StringBuilder sb = new StringBuilder();
        votes.forEach((mw, v) -> sb.append(mw).append('=').append(v[0]).append('/').append(v[1]).append(' '));
        // trim removes the trailing space left by the last entry.
        return sb.length() == 0 ? "(нет сравнений)" : sb.toString().trim();
    }

    private record Candidate(String mwId, int matches, int total) {
        double ratio() {
            return (double) matches / total;
        }
    }

    // ---------------------------------------------------------------- actions

    private void decide(String mwId) {
        String current = XaeroBridge.currentMultiworld();
        // Xaero is only asked to switch when it shows a different map.
        if (!mwId.equals(current)) {
            if (XaeroBridge.switchTo(mwId)) {
                feedback(Component.translatable("xmwfix.switched", XaeroBridge.multiworldDisplayName(mwId)));
            } else {
                feedback(Component.translatable("xmwfix.switch_failed", mwId));
            }
        } else {
            debug("Мир опознан как текущая карта {} — переключение не нужно", mwId);
        }
        // Runs after either switch outcome, so buffered prints go to mwId even when the failure
        // message was shown.
        finishDecision(mwId);
    }

    private void decideNew() {
        // A null return means Xaero could not create the map.
        String mwId = XaeroBridge.createAndSwitch("Auto");
        if (mwId == null) {
            // создать карту не вышло — остаёмся на текущей
            XaeroMultiworldFix.LOGGER.warn("Не удалось создать новую карту — оставляю текущую");
            decideKeep();
            return;
        }
        feedback(Component.translatable("xmwfix.new_map", XaeroBridge.multiworldDisplayName(mwId)));
        finishDecision(mwId);
    }

    private void decideKeep() {
        String current = XaeroBridge.currentMultiworld();
        // Without a current map there is nowhere to record. Detection ends IDLE, and the buffer is
        // left until the next reset.
        if (current == null) {
            releasePause();
            state = State.IDLE;
            return;
        }
        debug("Недостаточно данных для вердикта — оставляю карту {} (поведение Xaero по умолчанию)", current);
        finishDecision(current);
    }

    /** Записать собранные отпечатки в выбранную карту и перейти в DECIDED. */
    private void finishDecision(String mwId) {
        decidedMw = mwId;
        // Prints are recorded before entering DECIDED, so the buffered chunks join the store
        // before later loads are written directly.
        for (Long2ObjectMap.Entry<long[]> e : collected.long2ObjectEntrySet()) {
            store.record(mwId, e.getLongKey(), e.getValue());
        }
        collected.clear();
        store.saveDirty();
        state = State.DECIDED;
        stateTicks = 0;
    }

    /**
     * Ручная привязка мира к карте. Возвращает {@code true} при успехе.
     */
    public boolean manualBind(Minecraft mc, String mwId) {
        // ensureStore must succeed, because finishManual writes into the store.
        if (!XaeroMultiworldFix.worldMapLoaded || !XaeroBridge.isReady() || ensureStore() == null) return false;
        if (!mwId.equals(XaeroBridge.currentMultiworld())) {
            // Nothing is recorded if Xaero refuses the switch.
            if (!XaeroBridge.switchTo(mwId)) return false;
        }
        finishManual(mc, mwId);
        return true;
    }

    /** Ручное создание новой карты. Возвращает имя карты либо {@code null}, если не вышло. */
    public String manualNewMap(Minecraft mc, String name) {
        if (!XaeroMultiworldFix.worldMapLoaded || !XaeroBridge.isReady() || ensureStore() == null) return null;
        String mwId = XaeroBridge.createAndSwitch(name);
        if (mwId != null) finishManual(mc, mwId);
        return mwId;
    }

    /** Общая часть ручной привязки: записать окружение в выбранную карту сразу. */
    private void finishManual(Minecraft mc, String mwId) {
        decidedMw = mwId;
        // Buffered prints are discarded rather than recorded. recordLoadedChunks re-reads the live
        // chunks instead.
        collected.clear();
        recordLoadedChunks(mc, mwId);
        store.saveDirty();
        // Syncing the tracked level stops the next tick from seeing a level change and resetting
        // the manual binding. A held pause is then released by tickDecided.
        trackedLevel = mc.level;
        state = State.DECIDED;
        stateTicks = 0;
        debug("Ручная привязка мира к карте {}", mwId);
    }

    /** Записать уже загруженные рядом чанки в указанную карту (без голосования). */
    private void recordLoadedChunks(Minecraft mc, String mwId) {
        if (mc.level == null || mc.player == null) return;
        ChunkPos pp = mc.player.chunkPosition();
        int r = config.maxChunkDistance;
        // Scans the (2r+1) by (2r+1) square of chunk columns centred on the player's chunk, the
        // same window isNearPlayer accepts.
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                // The final false only returns chunks already loaded at FULL, so the scan triggers
                // no loading.
                LevelChunk chunk = mc.level.getChunkSource().getChunk(pp.x() + dx, pp.z() + dz, ChunkStatus.FULL, false);
                if (chunk == null) continue;
                try {
                    long key = chunk.getPos().pack();
                    long[] fp = ChunkFingerprinter.fingerprint(chunk);
                    // мир привязан к mwId: другие карты, где этот чанк совпадает, его больше не узнают
                    for (String other : store.knownMaps()) {
                        // The forgotten key is no longer in that map's prints, so it stops
                        // counting in that map's totals in countVotes.
                        if (!other.equals(mwId) && store.get(other).matches(key, fp)) store.forgetChunk(other, key);
                    }
                    store.record(mwId, key, fp);
                } catch (Exception e) {
                    XaeroMultiworldFix.LOGGER.error("Не удалось посчитать фингерпринт чанка {}", chunk.getPos(), e);
                }
            }
        }
    }

    /** Совпадения загруженной рядом геометрии с отпечатками каждой известной карты: {@code mwId -> [matches, total]}. */
    public Map<String, int[]> liveMatchTable(Minecraft mc) {
        // Returns an empty table when there is no store, level or player.
        Map<String, int[]> result = new HashMap<>();
        FingerprintStore st = ensureStore();
        if (st == null || mc.level == null || mc.player == null) return result;
        ChunkPos pp = mc.player.chunkPosition();
        int r = config.maxChunkDistance;
        Long2ObjectOpenHashMap<long[]> prints = new Long2ObjectOpenHashMap<>();
        for (int dx = -r; dx <= r; dx++) {
            for (int dz = -r; dz <= r; dz++) {
                LevelChunk chunk = mc.level.getChunkSource().getChunk(pp.x() + dx, pp.z() + dz, ChunkStatus.FULL, false);
                if (chunk == null) continue;
                // A chunk whose fingerprint throws is left out of the comparison without logging.
                try {
                    prints.put(chunk.getPos().pack(), ChunkFingerprinter.fingerprint(chunk));
                } catch (Exception ignored) {
                }
            }
        }
        // Unlike countVotes, maps are not filtered against Xaero's current list, so maps removed
        // in Xaero still appear.
        for (String mwId : st.knownMaps()) {
            FingerprintStore.MapPrints known = st.get(mwId);
            int[] v = new int[2];
            for (Long2ObjectMap.Entry<long[]> e : prints.long2ObjectEntrySet()) {
                if (!known.has(e.getLongKey())) continue;
                v[1]++;
                if (known.matches(e.getLongKey(), e.getValue())) v[0]++;
            }
            if (v[1] > 0) result.put(mwId, v);
        }
        return result;
    }

    // ---------------------------------------------------------------- helpers

    private void tryPause() {
        if (pauseToken == null) {
            // acquireWriterPause can return null. The field then stays null, and a later tryPause
            // call tries again.
            pauseToken = XaeroBridge.acquireWriterPause();
            if (pauseToken != null) debug("Запись карты приостановлена до определения мира");
        }
    }

    private void releasePause() {
        if (pauseToken != null) {
            XaeroBridge.releaseWriterPause(pauseToken);
            pauseToken = null;
            debug("Запись карты возобновлена");
        }
    }

    private boolean isNearPlayer(LevelChunk chunk) {
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return false;
        ChunkPos cp = chunk.getPos();
        ChunkPos pp = player.chunkPosition();
        // Chebyshev distance in chunks. With the player at (0,0) and maxChunkDistance 4, chunk
        // (3,-5) gives max(3,5)=5 and is rejected.
        return Math.max(Math.abs(cp.x() - pp.x()), Math.abs(cp.z() - pp.z())) <= config.maxChunkDistance;
    }

    private void feedback(Component message) {
        // Chat messages are sent only when enabled and a player exists. Otherwise the decision
        // happens silently.
        if (!config.chatFeedback) return;
        LocalPlayer player = Minecraft.getInstance().player;
        if (player == null) return;
        // The appended link runs "/xmwfix menu" when clicked.
        Component link = Component.translatable("xmwfix.chat.open_menu")
                .withStyle(s -> s.withColor(ChatFormatting.GREEN)
                        .withClickEvent(new ClickEvent.RunCommand("/xmwfix menu"))
                        .withHoverEvent(new HoverEvent.ShowText(
                                Component.translatable("xmwfix.chat.open_menu.hover"))));
        player.sendSystemMessage(Component.literal("[Multiworld Fix] ")
                .append(message)
                .append(Component.literal(" "))
                .append(link));
    }

    private void debug(String message, Object... args) {
        // The prefix is joined into the format string, so the args still fill its {} placeholders.
        if (config.debugLog) XaeroMultiworldFix.LOGGER.info("[XMWFix] " + message, args);
    }

    // ---- диагностика ----

    public String statusLine() {
        StringBuilder sb = new StringBuilder("state=").append(state);
        // countVotes dereferences store, hence the null check.
        if (state == State.COLLECTING && store != null) {
            sb.append(", чанков собрано: ").append(collected.size());
            sb.append(", голоса: ").append(voteTable(countVotes()));
        }
        if (state == State.DECIDED) sb.append(", карта: ").append(decidedMw);
        return sb.toString();
    }

    public FingerprintStore currentStore() {
        return store;
    }

    public String decidedMultiworld() {
        return decidedMw;
    }

    /**
     * Ленивая инициализация хранилища отпечатков, независимая от {@link #begin}.
     * Нужна для ручной привязки и таблицы совпадений вне детектора. Возвращает {@code null},
     * если Xaero ещё не готов.
     */
    public FingerprintStore ensureStore() {
        // A store opened here before detection starts is replaced when captureContext reopens one
        // for the same window.
        if (store == null && XaeroMultiworldFix.worldMapLoaded && XaeroBridge.isReady()) {
            store = FingerprintStore.open(XaeroBridge.rootId(), XaeroBridge.dimensionName());
        }
        return store;
    }
}
