/*
 * Drives the calculator MIDlet end to end inside MicroEmulator's headless launcher. start()
 * launches it and polls until a new UPNMIDlet shows its UPNCanvas. Tests then call the canvas's
 * keyPressed with key characters, and fire commands through the emulator's DisplayAccess, reaching
 * menus by selecting list items and forms by setting their fields. Results are read from the
 * canvas's stack, or from a recording Graphics passed to paint(). BCDFloat's default precision is
 * static and outlives a start, so it is reset after each test, and the "file" record store carries
 * saved state across an Exit and a second start.
 */
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

import org.junit.After;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;
import org.microemu.device.ui.CommandUI;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

/**
 * Runs UPNMIDlet in MicroEmulator's headless launcher, one test for each feature: keys go to the
 * canvas, commands are fired on the current displayable as the host fires them.
 */
public class UPNMIDletTest {
    private UPNMIDlet midlet;

    private UPNCanvas canvas;

    /**
     * Starts the MIDlet the way the host does and waits until its canvas is shown.
     */
    private void start(String rms) throws Exception {
        // This is the MIDlet already current from an earlier start, if any, so the loop waits for
        // a different instance rather than returning the old one.
        Object old = MIDletBridge.getCurrentMIDlet();
        Headless.main(new String[] {"--usesystemclassloader", "--rms", rms, "UPNMIDlet"});
        for (int i = 0; i < 200; i++) {
            Object m = MIDletBridge.getCurrentMIDlet();
            // The instanceof checks only succeed when the MIDlet's classes are the ones this test
            // loaded. The loop waits for the canvas too, not just the MIDlet, since keys and paint
            // go straight to it.
            if (m != old && m instanceof UPNMIDlet
                && Display.getDisplay((UPNMIDlet) m).getCurrent() instanceof UPNCanvas) {
                midlet = (UPNMIDlet) m;
                canvas = (UPNCanvas) Display.getDisplay(midlet).getCurrent();
                return;
            }
            Thread.sleep(50);
        }
        fail("UPNMIDlet did not start");
    }

    /**
     * The defaults of a fresh start, since the host keeps BCDFloat's static precision.
     */
    @After
    public void resetDefaultPrec() {
        // precision() and exitSavesAndStartRestores() set this to 20, which would otherwise still
        // hold when the next test starts the MIDlet.
        BCDFloat.setDefaultPrec(14);
    }

    /**
     * The Canvas.KEY_* codes are the characters of the keys: '0' to '9', '*' and '#'.
     */
    private void keys(String keys) {
        // keyPressed is called directly on the test thread, not through the emulator's event
        // queue.
        for (int i = 0; i < keys.length(); i++)
            canvas.keyPressed(keys.charAt(i));
    }

    /**
     * The stack from its first entry to its top.
     */
    private String stack() {
        // Entries are joined by single spaces from index 0, so three entries read like "0.0125 -7
        // 4", and an empty stack gives an empty string.
        String s = "";
        for (int i = 0; i < canvas.getStack().size(); i++)
            s += (i > 0 ? " " : "") + canvas.getStack().at(i);
        return s;
    }

    private void assertTop(double expected) {
        double top = Double.parseDouble(canvas.getStack().top().toString());
        // The tolerance is relative when |expected| is above 1 and an absolute 1e-9 below it, so
        // an expected 0 still allows for rounding error in the decimal result.
        assertEquals(expected, top, 1e-9 * Math.max(1, Math.abs(expected)));
    }

    /**
     * Paints the canvas and returns the strings it draws, each followed by '|'.
     */
    private Screen paint() {
        Screen screen = new Screen();
        canvas.paint(screen);
        return screen;
    }

    /**
     * Records each drawString text and the last font set, and ignores fills, rectangles, colours
     * and clips, so only text and font can be checked.
     */
    private static class Screen extends Graphics {
        String text = "";
        Font font;
        public void drawString(String s, int x, int y, int anchor) { text += s + "|"; }
        public void setFont(Font f) { font = f; }
        public Font getFont() { return font; }
        public void setColor(int r, int g, int b) {}
        public void fillRect(int x, int y, int w, int h) {}
        public void drawRect(int x, int y, int w, int h) {}
        public void setClip(int x, int y, int w, int h) {}
    }

    private Displayable waitFor(Class<?> type) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            Displayable d = Display.getDisplay(midlet).getCurrent();
            if (type.isInstance(d))
                return d;
            Thread.sleep(50);
        }
        throw new AssertionError("no " + type.getSimpleName() + " shown");
    }

    /**
     * Fires the command with this label on the current displayable.
     */
    private void command(String label) {
        DisplayAccess access = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // These are the commands the emulator's UI holds for the current displayable, so a label
        // matches only if that screen added it, and the match is exact.
        Vector<?> commands = access.getCurrentUI().getCommandsUI();
        for (int i = 0; i < commands.size(); i++) {
            Command c = ((CommandUI) commands.elementAt(i)).getCommand();
            if (c.getLabel().equals(label)) {
                access.commandAction(c, access.getCurrent());
                return;
            }
        }
        fail("no command " + label);
    }

    /**
     * Waits for a list that holds this item and selects it, as the phone's select key does.
     */
    private void choose(String item) throws InterruptedException {
        for (int n = 0; n < 200; n++) {
            Displayable d = Display.getDisplay(midlet).getCurrent();
            // A screen that is not a List skips the inner loop, so polling goes on until a list
            // holding the item appears, such as the submenu shown after the first choice.
            for (int i = 0; d instanceof List && i < ((List) d).size(); i++)
                if (((List) d).getString(i).equals(item)) {
                    ((List) d).setSelectedIndex(i, true);
                    // The index must be set first, because SELECT_COMMAND carries no item of its
                    // own.
                    MIDletBridge.getMIDletAccess(midlet).getDisplayAccess().commandAction(List.SELECT_COMMAND, d);
                    return;
                }
            Thread.sleep(50);
        }
        fail("no item " + item);
    }

    private void option(String menu, String item) throws InterruptedException {
        command("Options");
        choose(menu);
        choose(item);
        // Waiting for the canvas makes each option finish before the next keys or commands.
        waitFor(UPNCanvas.class);
    }

    private void precision(String stackPrec, String internalPrec) throws InterruptedException {
        command("Options");
        choose("Precision");
        // Field 0 is the stack precision and field 1 the internal one, and Back applies both.
        Form form = (Form) waitFor(Form.class);
        ((TextField) form.get(0)).setString(stackPrec);
        ((TextField) form.get(1)).setString(internalPrec);
        command("Back");
        waitFor(UPNCanvas.class);
    }

    @Test
    public void startShowsCanvasWithWelcome() throws Exception {
        start("memory");
        assertTrue(paint().text.startsWith("welcome to UPN|"));
    }

    @Test
    public void numberEntry() throws Exception {
        start("memory");
        keys("12#5##3**");
        keys("#7**");
        keys("45");
        command("DEL");
        keys("**");
        keys("9");
        command("DEL");
        keys("**");
        assertEquals("0.0125 -7 4", stack());
    }

    @Test
    public void operationsOverlay() throws Exception {
        start("memory");
        keys("8**2*1");
        keys("3*2");
        keys("2*4");
        keys("4*5");
        assertEquals("3.5", stack());
        keys("*3*7*6");
        assertEquals("12.25 3.5", stack());
        keys("*9*8");
        assertEquals("3.5", stack());
        keys("*#5*1");
        assertEquals("5", stack());
        // With too few entries, the operation leaves 5 on the stack and paint() draws the error as
        // text.
        assertTrue(paint().text.contains("too few args|"));
        keys("*#0*8");
        assertEquals("0", stack());
        keys("#5**0*4");
        assertEquals("0 0", stack());
        keys("1###40**0*1");
        keys("0*2");
        assertEquals("0 0 1E-40", stack());
    }

    @Test
    public void functionsOverlay() throws Exception {
        start("memory");
        // Each key group leaves one result on top, and the expected values show what the two
        // digits after * apply, for example 1/4 for *01.
        keys("4*01");
        assertTop(0.25);
        keys("1*02");
        assertTop(Math.E);
        keys("10*03");
        assertTop(Math.log(10));
        keys("1*04");
        assertTop(Math.sin(1));
        keys("1*05");
        assertTop(Math.cos(1));
        keys("1*06");
        assertTop(Math.tan(1));
        keys("#1*07");
        assertTop(-Math.PI / 2);
        keys("1*08");
        assertTop(0);
        keys("0*05");
        assertTop(1);
        keys("1*09");
        assertTop(Math.PI / 4);
        keys("2***00*0#");
        assertTop(Math.pow(2, Math.PI));
        keys("*00");
        // *00 gives pi printed with 11 significant digits, so it is checked as a string.
        assertEquals("3.1415926536", canvas.getStack().top().toString());
        keys("2**10*0#");
        assertEquals("1024", canvas.getStack().top().toString());
    }

    @Test
    public void angleMeasure() throws Exception {
        start("memory");
        option("Angle Measure", "DEG");
        // In DEG, sin 90 is 1 and the arcsine of -1 is -90; in GRAD below, the arcsine of 1 is
        // 100.
        keys("90*04");
        assertTop(1);
        keys("#1*07");
        assertTop(-90);
        assertTrue(paint().text.contains("DEG|"));
        option("Angle Measure", "GRAD");
        keys("1*07");
        assertTop(100);
    }

    @Test
    public void precision() throws Exception {
        start("memory");
        precision("5", "20");
        assertEquals(20, BCDFloat.getDefaultPrec());
        keys("2**3*5");
        // 2/3 at five stack digits prints as 0.66667, rounded up, although BCDFloat works at 20.
        assertEquals("0.66667", stack());
        // Neither input changes a value: the empty field keeps 5, and 8 is not taken for the
        // internal precision.
        precision("", "8");
        assertEquals(5, canvas.getStackPrec());
        assertEquals(20, BCDFloat.getDefaultPrec());
    }

    @Test
    public void fontSize() throws Exception {
        start("memory");
        String[] names = {"MEDIUM", "LARGE", "SMALL"};
        int[] sizes = {Font.SIZE_MEDIUM, Font.SIZE_LARGE, Font.SIZE_SMALL};
        for (int i = 0; i < names.length; i++) {
            option("Font Size", names[i]);
            // The size of the last font set during paint() is the chosen one, and the order sets
            // each choice against a different previous size.
            assertEquals(sizes[i], paint().font.getSize());
        }
    }

    @Test
    public void helpAndAbout() throws Exception {
        start("memory");
        command("Help");
        assertTrue(((Alert) waitFor(Alert.class)).getString().contains("Use * to access operations"));
        // OK must bring back the canvas before About, since command() looks only at the current
        // displayable's commands.
        command("OK");
        waitFor(UPNCanvas.class);
        command("About");
        assertTrue(((Alert) waitFor(Alert.class)).getString().startsWith("UPN 1.0.0"));
    }

    @Test
    public void exitSavesAndStartRestores() throws Exception {
        start("file");
        keys("*#");
        option("Angle Measure", "GRAD");
        option("Font Size", "LARGE");
        precision("8", "20");
        keys("3**1**2**");
        command("Exit");
        // a fresh start of the phone's runtime has the default precision again
        BCDFloat.setDefaultPrec(14);
        start("file");
        assertEquals("GRAD", canvas.getAngleMeasure());
        assertEquals("LARGE", canvas.getFontSize());
        assertEquals(8, canvas.getStackPrec());
        assertEquals(20, BCDFloat.getDefaultPrec());
        assertEquals("3 1 2", stack());
        // a resume after a pause, such as a call, keeps what was done since the start
        keys("4**");
        // These are called directly through the MIDlet access on the test thread, and the 4
        // entered after the second start must survive, so the resume does not reload the saved
        // stack.
        MIDletBridge.getMIDletAccess(midlet).pauseApp();
        MIDletBridge.getMIDletAccess(midlet).startApp();
        assertEquals("3 1 2 4", stack());
    }
}
