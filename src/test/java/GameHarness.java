import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.MIDletBridge;
import org.microemu.MicroEmulator;

/** Boots BombomMIDlet once per JVM in MicroEmulator, stops its loop and drives frames and keys by hand.
 *  The test classes extend it for its statics. */
class GameHarness {
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, SOFT_L = -6, SOFT_R = -7;
    static GameCanvas canvas;
    static MenuScreen menu;
    private static Graphics g;
    private static Method update;

    static synchronized void boot() throws Exception {
        if (canvas != null) return;
        // Runs the MIDlet headless in this JVM, so its classes and statics are the ones the tests
        // see.
        org.microemu.app.Headless.main(new String[] {"--usesystemclassloader", "--quiet", "BombomMIDlet"});
        Display d = Display.getDisplay(BombomMIDlet.instance);
        // Waits up to 10 s for the canvas to become current.
        for (int i = 0; i < 1000 && d.getCurrent() == null; i++) Thread.sleep(10);
        canvas = (GameCanvas) d.getCurrent();
        assertNotNull("canvas never became current", canvas);
        // Stops the game loop. Its thread is found by a GameCanvas.run frame and joined, so
        // hand-driven frames never race it.
        GameCanvas.running = false;
        for (Thread t : Thread.getAllStackTraces().keySet())
            for (StackTraceElement e : t.getStackTrace())
                if (e.getClassName().equals("GameCanvas") && e.getMethodName().equals("run")) {
                    t.join(5000);
                    assertFalse("game loop did not stop", t.isAlive());
                    break;
                }
        menu = (MenuScreen) get(canvas, "menu");
        update = GameCanvas.class.getDeclaredMethod("update");
        update.setAccessible(true);
        // An offscreen 240x320 target for paint.
        g = Image.createImage(240, 320).getGraphics();
    }

    static GameCanvas2 game() {
        return GameCanvas2.getInstance();
    }

    /** One frame as the loop runs it: update, then paint. */
    static void frame() throws Exception {
        try {
            update.invoke(canvas);
        } catch (java.lang.reflect.InvocationTargetException e) {
            // Rethrows the game's own exception instead of the reflection wrapper.
            throw (Exception) e.getCause();
        }
        canvas.paint(g);
    }

    static void frames(int n) throws Exception {
        for (int i = 0; i < n; i++) frame();
    }

    interface Cond {
        boolean met() throws Exception;
    }

    /** Runs frames until cond holds; fails after max frames. Returns the frames run. */
    static int until(String what, int max, Cond cond) throws Exception {
        for (int i = 0; i < max; i++) {
            // The condition is checked before each frame, so this returns 0 when it already holds.
            if (cond.met()) return i;
            frame();
        }
        // One last check after max frames, so a condition met on the final frame still passes.
        assertTrue(what + " not reached in " + max + " frames", cond.met());
        return max;
    }

    static void key(int k) {
        // Press and release together, as handlers for both may run.
        canvas.keyPressed(k);
        canvas.keyReleased(k);
    }

    static Object get(Object o, String name) throws Exception {
        return field(o, name).get(o);
    }

    static void set(Object o, String name, Object v) throws Exception {
        field(o, name).set(o, v);
    }

    /** GameCanvas2.loadAssets(3) has run (it makes the launcher cells that resetState() resets). */
    static boolean roundLoaded() throws Exception {
        return get(game(), "launcherCells") != null;
    }

    static byte[][] board() throws Exception {
        return (byte[][]) get(game(), "board");
    }

    static Object call(Object o, String name, Object... args) throws Exception {
        for (Method m : o.getClass().getDeclaredMethods())
            if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                m.setAccessible(true);
                try {
                    return m.invoke(o, args);
                } catch (java.lang.reflect.InvocationTargetException e) {
                    throw (Exception) e.getCause();
                }
            }
        throw new NoSuchMethodException(name);
    }

    private static Field field(Object o, String name) throws Exception {
        Field f = o.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    /** The main menu with its images loaded, sound off, cursor on the first entry. */
    static void toMainMenu() throws Exception {
        boot();
        // Clears the state of a loaded round and its bought items, so tests don't leak into each
        // other.
        if (roundLoaded()) { // a round was loaded: leave it as the game's "main menu" entries do
            Hero.getInstance().reset();
            BattleHero.getInstance().reset();
            game().resetState();
            clearItems();
        }
        Hero.heartCount = 0;
        BattleHero.heartCount = 0;
        MenuScreen.soundOn = false;
        menu.loadScreen((byte) 2, true);
        GameCanvas.state = 2;
    }

    private static void clearItems() {
        GameCanvas2 gc = game();
        for (int i = 0; i < gc.itemVisible.length; i++) {
            gc.itemVisible[i] = false;
            gc.itemValue[i] = 0;
            gc.itemImageIndex[i] = 12;
        }
    }

    /** Main menu -> hero select -> shop: the shop (8) with a fresh score, hero type 0. */
    static void toShop() throws Exception {
        toMainMenu();
        Hero.getInstance().characterType = 0;
        key(FIRE); // "新游戏"
        assertEquals(5, GameCanvas.state);
        key(FIRE); // the first hero
        assertEquals(8, GameCanvas.state);
        Hero.getInstance().score = 1000;
    }

    /** From the shop, starts and loads a round (state 13), before its intro. */
    static void loadRound() throws Exception {
        // A fixed seed makes the round's random setup the same on every run.
        DrawUtil.random.setSeed(42);
        key(SOFT_R); // "开始"
        assertEquals(14, GameCanvas.state);
        assertEquals(3, menu.mode);
        until("round loaded", 400, () -> GameCanvas.state == 13);
        ((java.util.Random) get(game(), "random")).setSeed(42); // the carrier's own
    }

    /** A round in play (state 13, GameCanvas2.active), after its intro. */
    static void toRound() throws Exception {
        toShop();
        loadRound();
        key(FIRE); // starts the "ready" intro
        until("intro done", 200, () -> game().active);
    }

    /** Thrown in place of the emulator's notifyDestroyed, so a quit leaves the emulator and MIDlet alive. */
    private static final class Quit extends RuntimeException {
    }

    /** Presses keys that must quit: checks they reach MIDlet.notifyDestroyed (through BombomMIDlet.quit). */
    static void assertQuits(int... keys) throws Exception {
        final MicroEmulator emulator = MIDletBridge.getMicroEmulator();
        // Only notifyDestroyed is intercepted; every other call goes to the real emulator.
        MIDletBridge.setMicroEmulator((MicroEmulator) Proxy.newProxyInstance(MicroEmulator.class.getClassLoader(),
                new Class<?>[] {MicroEmulator.class}, (proxy, m, args) -> {
                    if (m.getName().equals("notifyDestroyed")) throw new Quit();
                    return m.invoke(emulator, args);
                }));
        try {
            // If every key returns without reaching notifyDestroyed, the test fails.
            for (int k : keys) key(k);
            fail("quit() not reached");
        } catch (Quit expected) { // BombomMIDlet.quit() reached MIDlet.notifyDestroyed()
        } finally {
            // The real emulator is always put back, even when the test fails.
            MIDletBridge.setMicroEmulator(emulator);
        }
    }

    /** Makes sure a round's assets and board have been set up once (for the rule tests). */
    static void ensureRoundLoaded() throws Exception {
        if (!roundLoaded()) toRound();
    }
}
