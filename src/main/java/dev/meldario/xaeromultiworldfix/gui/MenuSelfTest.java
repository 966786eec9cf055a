/*
 * Runs an in-game self-test of the maps menu and manual map binding as a state machine advanced by
 * `tick`. It waits until Xaero's world map is ready, connecting from the title screen if needed.
 * It then creates a second map and checks that the catalog lists it as current. Next it keeps
 * `MapsScreen` open for 60 ticks and takes a screenshot, then binds back to the original map and
 * waits for Xaero to apply it. All state is static, so the test runs once per game session, and
 * every outcome is logged as PASS or FAIL.
 */
package dev.meldario.xaeromultiworldfix.gui;

import dev.meldario.xaeromultiworldfix.XaeroMultiworldFix;
import dev.meldario.xaeromultiworldfix.xaero.XaeroBridge;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.multiplayer.ServerData;
import net.minecraft.client.multiplayer.resolver.ServerAddress;

public final class MenuSelfTest {
    /**
     * Steps run in declaration order; any step may jump straight to DONE on failure.
     */
    private enum Step { WAIT_READY, PREPARE, WAIT_SECOND, OPEN, RENDERING, BIND, WAIT_BACK, DONE }

    /**
     * Shared progress of the single test run; once DONE, `tick` returns immediately for the rest
     * of the session.
     */
    private static Step step = Step.WAIT_READY;
    private static int waited;
    private static int stepTicks;
    private static int renderTicks;
    private static String secondMap;
    private static String originalMap;
    private static boolean connectTried;

    private MenuSelfTest() {}

    /**
     * Must be called once per client tick. Each call does one step's work, so waits are measured
     * in calls.
     */
    public static void tick(Minecraft mc) {
        if (step == Step.DONE)
            return;
        try {
            switch (step) {
                case WAIT_READY -> waitReady(mc);
                case PREPARE -> prepare(mc);
                case WAIT_SECOND -> waitSecond();
                case OPEN -> open(mc);
                case RENDERING -> rendering();
                case BIND -> bind(mc);
                case WAIT_BACK -> waitBack(mc);
                default -> {}
            }
        } catch (Throwable t) {
            XaeroMultiworldFix.LOGGER.error("[menu-test] FAIL threw", t);
            step = Step.DONE;
        }
    }

    private static void waitReady(Minecraft mc) {
        if (mc.level != null && XaeroMultiworldFix.worldMapLoaded && XaeroBridge.isReady()) {
            XaeroMultiworldFix.LOGGER.info("[menu-test] Xaero готов: {} / {}", XaeroBridge.rootId(), XaeroBridge.dimensionName());
            step = Step.PREPARE;
            return;
        }
        // Connects only once, and only after more than 100 calls with no level while the title
        // screen is shown.
        if (!connectTried && mc.level == null && waited > 100 && mc.gui.screen() instanceof TitleScreen) {
            connectTried = true;
            XaeroMultiworldFix.LOGGER.info("[menu-test] подключаюсь к localhost:25585");
            ConnectScreen.startConnecting(mc.gui.screen(), mc, ServerAddress.parseString("localhost:25585"),
                    new ServerData("xmwfix-test", "localhost:25585", ServerData.Type.OTHER), false, null);
        }
        // `waited` counts every call, including the connect attempt: 2400 calls at 20 ticks per
        // second is the two minutes in the message.
        if (++waited > 1200 * 2) {
            XaeroMultiworldFix.LOGGER.error("[menu-test] FAIL Xaero не готов за 2 минуты");
            step = Step.DONE;
        }
    }

    private static void prepare(Minecraft mc) {
        originalMap = XaeroBridge.currentMultiworld();
        secondMap = XaeroMultiworldFix.detector.manualNewMap(mc, "Тест");
        if (secondMap == null) {
            XaeroMultiworldFix.LOGGER.error("[menu-test] FAIL не удалось создать вторую карту");
            step = Step.DONE;
            return;
        }
        XaeroMultiworldFix.LOGGER.info("[menu-test] создана карта {} (текущей была {})", secondMap, originalMap);
        stepTicks = 0;
        step = Step.WAIT_SECOND;
    }

    private static void waitSecond() {
        if (secondMap.equals(XaeroBridge.currentMultiworld())) {
            step = Step.OPEN;
            return;
        }
        // More than 200 calls at 20 ticks per second gives the 10-second limit.
        if (++stepTicks > 20 * 10) {
            XaeroMultiworldFix.LOGGER.error("[menu-test] FAIL Xaero не применил новую карту за 10 с (current={})",
                    XaeroBridge.currentMultiworld());
            step = Step.DONE;
        }
    }

    private static void open(Minecraft mc) {
        MapCatalog catalog = MapCatalog.collect(mc);
        if (catalog == null) {
            XaeroMultiworldFix.LOGGER.error("[menu-test] FAIL каталог не собрался");
            step = Step.DONE;
            return;
        }
        List<MapCatalog.MapView> views = catalog.views;
        // The second map must be both present and marked current, and at least two maps must be
        // listed, for the check to pass.
        boolean hasSecond = views.stream().anyMatch(v -> v.mwId().equals(secondMap));
        boolean secondIsCurrent = views.stream().anyMatch(v -> v.mwId().equals(secondMap) && v.current());
        // Closed after the two flags are computed. Only `views` is used afterwards, for the size
        // and the failure detail.
        catalog.close();
        report("каталог: " + views.size() + " карт, вторая карта на месте и текущая",
                views.size() >= 2 && hasSecond && secondIsCurrent,
                views.toString());
        mc.gui.setScreen(new MapsScreen());
        renderTicks = 0;
        step = Step.RENDERING;
    }

    private static void rendering() {
        renderTicks++;
        // The screenshot is taken at call 50, after the screen has had time to render. The step
        // moves on at call 60.
        if (renderTicks == 50) {
            Screenshot.grab(Minecraft.getInstance(), false);
            XaeroMultiworldFix.LOGGER.info("[menu-test] скриншот меню сделан");
        }
        if (renderTicks >= 60)
            step = Step.BIND;
    }

    private static void bind(Minecraft mc) {
        boolean stillOpen = mc.gui.screen() instanceof MapsScreen;
        report("экран пережил 60 кадров и остался открыт", stillOpen, String.valueOf(mc.gui.screen()));
        // Closes whatever screen is open, even if it is not `MapsScreen`, before rebinding to the
        // original map.
        if (mc.gui.screen() != null)
            mc.gui.screen().onClose();
        boolean bound = XaeroMultiworldFix.detector.manualBind(mc, originalMap);
        if (!bound) {
            // A refused bind is reported under the same check as a timed-out one, with detail
            // `bound=false`.
            report("ручная привязка вернула исходную карту", false, "bound=false");
            step = Step.DONE;
            return;
        }
        stepTicks = 0;
        step = Step.WAIT_BACK;
    }

    private static void waitBack(Minecraft mc) {
        if (originalMap.equals(XaeroBridge.currentMultiworld())) {
            report("ручная привязка вернула исходную карту", true, "");
            XaeroMultiworldFix.LOGGER.info("[menu-test] завершён");
            step = Step.DONE;
            return;
        }
        if (++stepTicks > 20 * 10) {
            report("ручная привязка вернула исходную карту", false, "current=" + XaeroBridge.currentMultiworld());
            step = Step.DONE;
        }
    }

    private static void report(String what, boolean ok, String detail) {
        if (ok)
            XaeroMultiworldFix.LOGGER.info("[menu-test] PASS {}", what);
        else
            XaeroMultiworldFix.LOGGER.error("[menu-test] FAIL {} ({})", what, detail);
    }
}
