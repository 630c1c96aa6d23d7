package harness;

import java.lang.invoke.MethodHandle;
import java.lang.invoke.MethodHandles;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Displayable;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
 * Runs a part's MIDlet inside MicroEmulator, headless, in the test's JVM, as the host runs it from its
 * suite: through MicroEmulator's MIDlet class loader over target/classes. The game's classes live in
 * that loader, so the tests reach them by name, through reflection. One MIDlet a JVM (surefire forks
 * one JVM a test class).
 */
public final class Emulator {

    private Emulator() {
    }

    /** Starts the MIDlet at width x height, with record stores in memory; returns once it shows a screen. */
    public static Displayable start(String midletClass, int width, int height) {
        // Set before MicroEmulator starts, so no window is opened.
        System.setProperty("java.awt.headless", "true");
        Headless.main(new String[] {"--resizableDevice", "" + width, "" + height,
                "--appclasspath", "target/classes", midletClass});
        // Headless.main returns before the MIDlet has a screen; callers need one to send keys to.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return current() != null;
            }
        }, 10000);
        return current();
    }

    public static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess().getDisplayAccess();
    }

    /** The screen the MIDlet shows now. */
    public static Displayable current() {
        // Null until MicroEmulator has a MIDlet and a display, so the wait above can poll it.
        return MIDletBridge.getMIDletAccess() == null || display() == null ? null : display().getCurrent();
    }

    /** Presses and releases a key on the current screen, as the device's keypad does. */
    public static void press(int keyCode) {
        display().keyPressed(keyCode);
        display().keyReleased(keyCode);
    }

    /** A key held over a few frames, as a player presses it (for games that read keys once a frame). */
    public static void hold(int keyCode) {
        display().keyPressed(keyCode);
        sleep(160);
        display().keyReleased(keyCode);
        sleep(80);
    }

    /** Presses each key in turn, waiting ms after each. */
    public static void keys(int ms, int... keyCodes) {
        for (int i = 0; i < keyCodes.length; i++) {
            press(keyCodes[i]);
            sleep(ms);
        }
    }

    public static void tap(int x, int y) {
        display().pointerPressed(x, y);
        display().pointerReleased(x, y);
    }

    /** The class of that name as the MIDlet sees it. */
    public static Class<?> type(String name) {
        try {
            // The game's classes are loaded by the MIDlet's loader: the test's own loader would
            // give different classes or none.
            return Class.forName(name, true, MIDletBridge.getCurrentMIDlet().getClass().getClassLoader());
        } catch (ClassNotFoundException e) {
            throw new IllegalArgumentException(name, e);
        }
    }

    /** Reads a field of an object, or a static field when target is a Class. */
    public static Object get(Object target, String name) {
        try {
            // A static field is read with a null receiver.
            return field(target, name).get(target instanceof Class ? null : target);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    public static int getInt(Object target, String name) {
        return ((Number) get(target, name)).intValue();
    }

    public static void set(Object target, String name, Object value) {
        try {
            field(target, name).set(target instanceof Class ? null : target, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Calls a method by name and argument count; a static one when target is a Class. */
    public static Object call(Object target, String name, Object... args) {
        // Methods are matched by name and argument count only: the first match found, from the
        // class up through its superclasses, is called.
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        for (; c != null; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.getName().equals(name) && m.getParameterTypes().length == args.length) {
                    try {
                        m.setAccessible(true);
                        // a method handle: Method.invoke would, after some calls, generate an accessor
                        // class in the MIDlet's class loader, which cannot load it
                        MethodHandle h = MethodHandles.lookup().unreflect(m);
                        return (target instanceof Class ? h : h.bindTo(target)).invokeWithArguments(args);
                    } catch (Throwable e) {
                        throw new IllegalStateException(name, e);
                    }
                }
            }
        }
        throw new IllegalArgumentException("no method " + name);
    }

    /** Waits until the condition holds, up to ms; says whether it did. */
    public static boolean waitFor(Callable<Boolean> condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (true) {
            try {
                // A condition that throws counts as not yet true, so fields not yet set can be
                // polled.
                if (Boolean.TRUE.equals(condition.call())) {
                    return true;
                }
            } catch (Exception e) {
                // not there yet
            }
            // The condition is tried before the deadline is checked, so it runs at least once even
            // with ms at 0.
            if (System.currentTimeMillis() > end) {
                return false;
            }
            sleep(20);
        }
    }

    /** Waits until the field (of an object, or static on a Class) holds the value. */
    public static boolean waitFor(final Object target, final String name, final Object value, long ms) {
        return waitFor(new Callable<Boolean>() {
            public Boolean call() {
                Object v = get(target, name);
                // An Integer is compared by intValue, so byte, short or long fields match it too.
                return value.equals(v instanceof Number && value instanceof Integer ? ((Number) v).intValue() : v);
            }
        }, ms);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so the caller can still see it.
            Thread.currentThread().interrupt();
        }
    }

    private static Field field(Object target, String name) {
        Class<?> c = target instanceof Class ? (Class<?>) target : target.getClass();
        // Walks up the superclasses, so inherited fields are found too.
        for (; c != null; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(name);
                f.setAccessible(true);
                return f;
            } catch (NoSuchFieldException e) {
                // look in the superclass
            }
        }
        throw new IllegalArgumentException("no field " + name);
    }
}
