/*
 * Runs MiniKeeper under MicroEmulator's headless launcher inside the test JVM and offers the
 * gestures a user makes: start or restart, read the current screen, press a command by label,
 * select, type and choose. The static keeper always refers to the latest running instance. Every
 * reader first goes through screen(), which waits on the display's serial queue so pending screen
 * changes have landed. Because the app's classes stay loaded between runs, start and restart end
 * any running instance and reset the app's static state before launching.
 */
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

/**
 * Test helper: runs the real MiniKeeper MIDlet in MicroEmulator inside this JVM and works its
 * screens as a user does, through the commands and items the current screen shows.
 */
public final class Phone {
    /**
     * Set only by running(); quit and ended compare against it, so it must be updated on every
     * launch.
     */
    public static MiniKeeper keeper;

    /** A new phone with an empty record store; model is the NokiaPhoneModel app property, or null. */
    public static MiniKeeper start(String model) throws Exception {
        quit();
        // --rms memory keeps record stores in memory, so a new start begins empty;
        // --appclassloader system loads the app with the test's classes, which lets tests read its
        // statics.
        List<String> args = new ArrayList<>(Arrays.asList("--rms", "memory", "--appclassloader", "system"));
        if (model != null) {
            // The model goes in as a one-line JAD properties file so the app can read
            // NokiaPhoneModel as an app property.
            File jad = File.createTempFile("minikeeper", ".jad");
            jad.deleteOnExit();
            Files.write(jad.toPath(), ("NokiaPhoneModel: " + model + "\n").getBytes("UTF-8"));
            args.add("--propertiesjad");
            args.add(jad.getPath());
        }
        args.add("MiniKeeper");
        // Statics are cleared before main so the new MIDlet builds fresh singletons and detects
        // the model again.
        forgetLoadedClasses();
        Headless.main(args.toArray(new String[0]));
        return running();
    }

    /** Starts the MIDlet again on the same phone, with the record store it left. */
    public static MiniKeeper restart() throws Exception {
        quit();
        forgetLoadedClasses();
        ((Common) MIDletBridge.getMicroEmulator()).initMIDlet(true);
        return running();
    }

    /** True once the MIDlet has ended and the emulator has gone back to its launcher. */
    public static boolean ended() {
        // Identity comparison: a new MIDlet instance or the launcher counts as ended.
        return MIDletBridge.getCurrentMIDlet() != keeper;
    }

    /** The screen shown once the display has handled every pending change. */
    public static Displayable screen() throws InterruptedException {
        CountDownLatch handled = new CountDownLatch(1);
        // callSerially runs after the events already queued, so once the latch counts down the
        // displayed screen is settled.
        keeper.display.callSerially(handled::countDown);
        // Five seconds bounds the wait; a blocked event thread fails the test instead of hanging
        // it.
        assertTrue("display stuck", handled.await(5, TimeUnit.SECONDS));
        return keeper.display.getCurrent();
    }

    /** The commands the current screen shows. */
    public static List<Command> commands() throws InterruptedException {
        screen();
        // Reads the commands from the emulator's UI for the current screen, so only commands
        // actually shown are returned.
        Vector<?> shown = display().getCurrentUI().getCommandsUI();
        List<Command> result = new ArrayList<>();
        for (Object ui : shown) {
            result.add(((CommandUI) ui).getCommand());
        }
        return result;
    }

    public static List<String> labels() throws InterruptedException {
        List<String> result = new ArrayList<>();
        for (Command command : commands()) {
            result.add(command.getLabel());
        }
        return result;
    }

    /** Presses the command with this label on the current screen, as its soft key would. */
    public static void press(String label) throws InterruptedException {
        for (Command command : commands()) {
            if (command.getLabel().equals(label)) {
                // Dispatches as the soft key would, with the displayable current at that moment as
                // the source.
                display().commandAction(command, keeper.display.getCurrent());
                return;
            }
        }
        // The failure lists the labels that were shown, so a missing or misnamed command is easy
        // to spot.
        fail("no " + label + " on " + screen().getTitle() + ", only " + labels());
    }

    /** Presses the select key on the current list. */
    public static void select() throws InterruptedException {
        // SELECT_COMMAND is what a list's select key sends; the screen() call also syncs first.
        display().commandAction(javax.microedition.lcdui.List.SELECT_COMMAND, screen());
    }

    /** Types text into the item-th field of the current form. */
    public static void type(int item, String text) throws InterruptedException {
        ((TextField) ((Form) screen()).get(item)).setString(text);
    }

    /** Picks the row-th choice of the item-th popup of the current form. */
    public static void choose(int item, int row) throws InterruptedException {
        ((ChoiceGroup) ((Form) screen()).get(item)).setSelectedIndex(row, true);
    }

    private static DisplayAccess display() {
        return MIDletBridge.getMIDletAccess(keeper).getDisplayAccess();
    }

    private static MiniKeeper running() {
        assertTrue("MiniKeeper did not start", MIDletBridge.getCurrentMIDlet() instanceof MiniKeeper);
        keeper = (MiniKeeper) MIDletBridge.getCurrentMIDlet();
        return keeper;
    }

    /** Ends a running MiniKeeper: the emulator calls destroyApp and goes back to its launcher. */
    private static void quit() {
        // Only a still-running instance is ended; calling notifyDestroyed twice is avoided.
        if (keeper != null && !ended()) {
            keeper.notifyDestroyed();
        }
    }

    /** A phone starts each MIDlet in a new VM; here the classes stay loaded, so their statics are cleared. */
    private static void forgetLoadedClasses() throws Exception {
        KeyValueStore.instance = null;
        AppSettings.instance = null;
        PasswordStore.instance = null;
        // These PhoneModel fields are private, so reflection is needed to clear the cached model
        // detection.
        for (String name : new String[] {"s40", "s40Checked", "s60", "s60Checked"}) {
            Field field = PhoneModel.class.getDeclaredField(name);
            field.setAccessible(true);
            field.setBoolean(null, false);
        }
    }
}
