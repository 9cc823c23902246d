package unnamed;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;

import org.microemu.DisplayAccess;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.device.j2se.J2SEMutableImage;
import org.microemu.util.MemoryRecordStoreManager;

/**
 * Runs main.GameMidlet headless inside the test JVM, set up as {@code org.microemu.app.Headless --rms memory
 * --appclassloader system --resizableDevice 240 320 --propertiesjad GameMidlet.jad main.GameMidlet} would.
 * Each start loads the game's classes anew (a child-first loader over the main classes), so no static state
 * survives a start; the test's own view of game classes is another copy: read and write the game through
 * get/set/type, not by casting. Keys and pointer events go through the Display's event queue, so the
 * canvas receives them on MicroEmulator's event thread; each call returns once the canvas has handled it.
 */
public final class GameHarness {
    public static final int SOFT_LEFT = -6, SOFT_RIGHT = -7, UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5;
    public static final int STAR = 42, POUND = 35;
    /** Milliseconds of one game frame. */
    public static final int FRAME = 50;
    /** URLs the MIDlet handed to platformRequest, oldest first. */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<String>());

    private static final DisplayComponent screen = new NoUiDisplayComponent();
    private static Common emulator;
    private static ClassLoader loader;

    private GameHarness() {
    }

    /** Starts a fresh MIDlet with empty record stores (stopping the running one). */
    public static void start() {
        start(true);
    }

    /** Starts a fresh MIDlet that keeps the record stores, as quitting and relaunching on a phone. */
    public static void restart() {
        start(false);
    }

    private static synchronized void start(boolean clearRms) {
        try {
            init();
            stop();
            if (clearRms) {
                emulator.setRecordStoreManager(new MemoryRecordStoreManager());
            }
            URL classes = new URL(GameHarness.class.getResource("/main/GameMidlet.class"), "..");
            loader = new URLClassLoader(new URL[] {classes}, GameHarness.class.getClassLoader()) {
                protected synchronized Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
                    Class<?> c = findLoadedClass(name);
                    try {
                        return c != null ? c : findClass(name);
                    } catch (ClassNotFoundException e) {
                        return super.loadClass(name, resolve);
                    }
                }
            };
            Method startMidlet = Common.class.getDeclaredMethod("startMidlet", Class.class, MIDletAccess.class);
            startMidlet.setAccessible(true);
            startMidlet.invoke(emulator, loader.loadClass("main.GameMidlet"), null);
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        if (!waitUntil(() -> current() != null, 5000)) {
            throw new IllegalStateException("main.GameMidlet did not start (see the log above)");
        }
    }

    /**
     * Sets up MicroEmulator's headless device (240 x 320) once per JVM; start() calls it. A test that uses
     * game classes directly calls it first when they touch the device (Font, Image): Config does.
     */
    public static synchronized void init() throws Exception {
        if (emulator != null) {
            return;
        }
        System.setProperty("java.awt.headless", "true");
        EmulatorContext context = new EmulatorContext() {
            private final InputMethod input = new J2SEInputMethod();
            private final DeviceDisplay display = new J2SEDeviceDisplay(this);
            private final FontManager fonts = new J2SEFontManager();

            public DisplayComponent getDisplayComponent() {
                return screen;
            }

            public InputMethod getDeviceInputMethod() {
                return input;
            }

            public DeviceDisplay getDeviceDisplay() {
                return display;
            }

            public FontManager getDeviceFontManager() {
                return fonts;
            }

            public InputStream getResourceAsStream(String name) {
                return GameHarness.class.getResourceAsStream(name);
            }

            public boolean platformRequest(String url) {
                requests.add(url);
                return false;
            }
        };
        emulator = new Common(context);
        emulator.initParams(new ArrayList<String>(Arrays.asList("--rms", "memory", "--appclassloader", "system",
            "--resizableDevice", "240", "320")), new DeviceEntry("Default device", null,
            "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // Image.createImage(name) reads through the current MIDlet's class; with none it finds nothing.
        MIDletBridge.setCurrentMIDlet(emulator.getLauncher());
        Field jad = Common.class.getDeclaredField("jad");
        jad.setAccessible(true);
        try (InputStream in = new FileInputStream(new File("GameMidlet.jad"))) {
            ((java.util.jar.Manifest) jad.get(emulator)).read(in);
        }
    }

    /** Destroys the running MIDlet and ends its game thread (the canvas loop runs while exiting is false). */
    public static synchronized void stop() {
        if (emulator == null) {
            return;
        }
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        if (access != null) {
            try {
                access.destroyApp(true);
            } catch (Exception e) {
                throw new IllegalStateException(e);
            }
        }
        if (loader != null) {
            try {
                Field stopped = loader.loadClass("unnamed.GameCanvas").getDeclaredField("exiting");
                stopped.setAccessible(true);
                stopped.setBoolean(null, true);
            } catch (Exception e) {
                // no canvas class or flag: nothing to stop
            }
            loader = null;
        }
        requests.clear();
    }

    private static DisplayAccess display() {
        MIDletAccess access = MIDletBridge.getMIDletAccess();
        return access == null ? null : access.getDisplayAccess();
    }

    /** The Displayable on the screen, or null when no MIDlet shows one. */
    public static Displayable current() {
        DisplayAccess d = display();
        return d == null ? null : d.getCurrent();
    }

    /** Waits until the event thread has handled every event queued so far (or the MIDlet has gone). */
    public static void sync() {
        sync(display());
    }

    private static void sync(DisplayAccess d) {
        CountDownLatch done = new CountDownLatch(1);
        d.getDisplay().callSerially(done::countDown);
        waitUntil(() -> done.getCount() == 0 || display() != d, 5000);
    }

    public static void press(int keyCode) {
        DisplayAccess d = display();
        d.keyPressed(keyCode);
        sync(d);
    }

    public static void release(int keyCode) {
        DisplayAccess d = display();
        d.keyReleased(keyCode);
        sync(d);
    }

    /** Presses a key, holds it for two frames and lets it go. */
    public static void tap(int keyCode) {
        press(keyCode);
        waitFrames(2);
        release(keyCode);
    }

    public static void pointerPress(int x, int y) {
        DisplayAccess d = display();
        d.pointerPressed(x, y);
        sync(d);
    }

    public static void pointerDrag(int x, int y) {
        DisplayAccess d = display();
        d.pointerDragged(x, y);
        sync(d);
    }

    public static void pointerRelease(int x, int y) {
        DisplayAccess d = display();
        d.pointerReleased(x, y);
        sync(d);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void waitFrames(int frames) {
        sleep((long) frames * FRAME);
    }

    /** Polls the condition every 10 ms; false if it did not hold within timeoutMs. */
    public static boolean waitUntil(BooleanSupplier condition, long timeoutMs) {
        long end = System.currentTimeMillis() + timeoutMs;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(10);
        }
        return true;
    }

    /** Another screen takes the display and gives it back to the canvas (an interruption). */
    public static void hideAndShow() {
        Display display = (Display) get("main.GameMidlet.dis");
        Displayable canvas = current();
        display.setCurrent(new Form(""));
        if (!waitUntil(() -> current() instanceof Form, 3000)) {
            throw new IllegalStateException("the other screen was not shown");
        }
        display.setCurrent(canvas);
        if (!waitUntil(() -> current() == canvas, 3000)) {
            throw new IllegalStateException("the canvas was not shown again");
        }
        sync();
    }

    /** A class of the running game ("Config" means unnamed.Config). */
    public static Class<?> type(String name) throws ClassNotFoundException {
        return loader.loadClass(name.indexOf('.') < 0 ? "unnamed." + name : name);
    }

    private static Field field(String name) throws Exception {
        int dot = name.lastIndexOf('.');
        Class<?> c = dot < 0 ? current().getClass() : type(name.substring(0, dot));
        Field f = c.getDeclaredField(name.substring(dot + 1));
        f.setAccessible(true);
        return f;
    }

    /** A field of the shown canvas ("gameState") or a static one of a game class ("Config.craneX"). */
    public static Object get(String name) {
        try {
            return field(name).get(name.indexOf('.') < 0 ? current() : null);
        } catch (Exception e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    public static int getInt(String name) {
        return ((Number) get(name)).intValue();
    }

    public static void set(String name, Object value) {
        try {
            field(name).set(name.indexOf('.') < 0 ? current() : null, value);
        } catch (Exception e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** A copy of the screen as last painted (240 x 320), or null before the first paint. */
    public static BufferedImage screenshot() {
        J2SEMutableImage image = (J2SEMutableImage) screen.getDisplayImage();
        if (image == null) {
            return null;
        }
        synchronized (image) {
            BufferedImage src = (BufferedImage) image.getImage();
            BufferedImage copy = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
            copy.getGraphics().drawImage(src, 0, 0, null);
            return copy;
        }
    }
}
