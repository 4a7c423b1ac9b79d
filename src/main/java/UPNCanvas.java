/*
 * Runs a keypad-driven reverse Polish calculator on a MIDP Canvas. Each key press goes through
 * keyPressed into handleKey, a small state machine on the mode field: digits and # build the entry
 * string line, * parses it into a BCDFloat and pushes it onto the Stack, and the next key picks an
 * operation from one of two 3-by-4 overlays laid out like the keypad. paint redraws everything
 * from the shared fields stack, line, message, mode, angleMeasure and fontSize. The Options, Help
 * and About commands switch to other screens, and commandAction applies their choices and puts the
 * canvas back on the Display.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextField;

class UPNCanvas extends Canvas implements CommandListener {
    private final UPNMIDlet midlet;

    private final Display display;

    private final boolean useColor;

    private final Command exitCommand;

    private final Command delCommand;

    private final Command optionsCommand;

    private final Command helpCommand;

    private final Command aboutCommand;

    private final List optionsMenu;

    private final Command optionsMenuBack;

    private final List angleMeasureList;

    private final Command angleMeasureBack;

    private final List fontSizeList;

    private final Command fontSizeBack;

    private final Form precForm;

    private final TextField precItemStack;

    private final TextField precItemInternal;

    private final Command precFormOK;

    private final Alert helpAlert;

    private final Alert aboutAlert;

    /**
     * Holds the operand values; the row labelled "1:" on screen is at(size()-1). Its prec field is
     * the stack display precision edited in the Precision form.
     */
    private Stack stack;

    /**
     * Status-bar text. When it is empty, paint shows the stack size and the angle measure instead;
     * keyPressed clears it before every key.
     */
    private String message;

    /**
     * Number being typed. It is only ever extended with digits, '.', 'E' or '-', shortened by DEL,
     * and emptied once it has been pushed successfully.
     */
    private String line = new String();

    /**
     * Input state: 0 = no entry in progress, 1 = typing into line, 2 = basic-operation overlay
     * shown, 3 = function overlay shown (reached by 0 in mode 2).
     */
    private int mode;

    /**
     * One of "DEG", "RAD" or "GRAD"; used by angleToRad and radToAngle and shown in the status
     * bar.
     */
    private String angleMeasure;

    /**
     * "SMALL", "MEDIUM" or "LARGE"; any other value is painted with the small font.
     */
    private String fontSize;

    private final String tooFewArgMsg;

    private final String wrongArgMsg;


    public UPNCanvas(UPNMIDlet midlet, Display display) {
        stack = new Stack();
        mode = 0;
        message = "welcome to UPN";

        angleMeasure = "RAD";
        fontSize = "SMALL";

        tooFewArgMsg = "too few args";
        wrongArgMsg = "wrong arg";

        this.midlet = midlet;
        this.display = display;
        this.useColor = display.isColor();

        // The canvas is its own listener, and so is every list and form built below, so every
        // command from every screen arrives in commandAction.
        this.setCommandListener(this);

        exitCommand = new Command("Exit", Command.EXIT, 1);

        delCommand = new Command("DEL", Command.ITEM, 1);

        optionsCommand = new Command("Options", Command.ITEM, 2);
        helpCommand = new Command("Help", Command.HELP, 2);
        aboutCommand = new Command("About", Command.ITEM, 2);

        // Exit stays on the canvas in every mode. The main-menu commands are swapped out for DEL
        // while a number is being typed (see keyPressed).
        this.addCommand(exitCommand);
        addMainMenu();
        

        // With IMPLICIT lists, picking an entry fires List.SELECT_COMMAND at the listener, so
        // commandAction tells the screens apart by the Displayable argument. The entry order must
        // match the index checks there and in commandAngleMeasure.
        angleMeasureList = new List("Angle Measure", List.IMPLICIT);
        angleMeasureList.append("DEG", null);
        angleMeasureList.append("RAD", null);
        angleMeasureList.append("GRAD", null);
        angleMeasureBack = new Command("Cancel", Command.CANCEL, 1);
        angleMeasureList.addCommand(angleMeasureBack);
        angleMeasureList.setCommandListener(this);

        fontSizeList = new List("Font Size", List.IMPLICIT);
        fontSizeList.append("SMALL", null);
        fontSizeList.append("MEDIUM", null);
        fontSizeList.append("LARGE", null);
        fontSizeBack = new Command("Cancel", Command.CANCEL, 1);
        fontSizeList.addCommand(fontSizeBack);
        fontSizeList.setCommandListener(this);
        
        optionsMenu = new List("Options", List.IMPLICIT);
        optionsMenu.append("Angle Measure", null);
        optionsMenu.append("Precision", null);
        optionsMenu.append("Font Size", null);
        optionsMenuBack = new Command("Cancel", Command.CANCEL, 1);
        optionsMenu.addCommand(optionsMenuBack);
        optionsMenu.setCommandListener(this);        

        precForm = new Form("Precision");
        // The numeric fields are limited to 3 characters. They are filled in by commandPrec and
        // read back when Back (precFormOK) is pressed.
        precItemStack = new TextField("Stack", "", 3, TextField.NUMERIC);
        precItemInternal = new TextField("Internal", "", 3, TextField.NUMERIC);
        precForm.append(precItemStack);
        precForm.append(precItemInternal);
        precFormOK = new Command("Back", Command.BACK, 1);
        precForm.addCommand(precFormOK);
        precForm.setCommandListener(this);
        
        helpAlert = new Alert("UPN Help", "Reverse Polnish Notation Calculator\n\n" +
            "Enter values using numeric keys; # for -, ., E.\n" +
            "Use * to access operations and functions.\n" + 
            "For further help see manual at upn.calc.example.",
            null, AlertType.INFO);
        // FOREVER keeps the alert up until the user dismisses it; display.setCurrent(alert, this)
        // then returns to the canvas.
        helpAlert.setTimeout(Alert.FOREVER);
        
        aboutAlert = new Alert("UPN Help", "UPN 1.0.0\n\nCopyright (C) 2005 Alex Example\n" +
            "UPN comes with ABSOLUTELY NO WARRANTY; This is free software, " +
            "and you are welcome to redistribute it under certain conditions; " +
            "see COPYING for details.",
            null, AlertType.INFO);
        aboutAlert.setTimeout(Alert.FOREVER);
    }

    public String getAngleMeasure() {
        return angleMeasure;
    }

    public void setAngleMeasure(String angleMeasure) {
        this.angleMeasure = angleMeasure;
        this.repaint();
    }

    public String getFontSize() {
        return fontSize;
    }

    public void setFontSize(String fontSize) {
        this.fontSize = fontSize;
        this.repaint();
    }
    
    public int getStackPrec() {
        return stack.prec;
    }

    public void setStackPrec(int prec) {
        stack.prec = prec;
    }

    /**
     * The internal precision is a static setting of BCDFloat, so it applies to the whole class,
     * not just to this canvas's stack.
     */
    public int getDefaultPrec() {
        return BCDFloat.getDefaultPrec();
    }

    public void setDefaultPrec(int prec) {
        BCDFloat.setDefaultPrec(prec);
    }


    public Stack getStack() {
        return stack;
    }


    protected void addMainMenu() {
        this.addCommand(optionsCommand);
        this.addCommand(helpCommand);
        this.addCommand(aboutCommand);
    }

    protected void removeMainMenu() {
        this.removeCommand(optionsCommand);
        this.removeCommand(helpCommand);
        this.removeCommand(aboutCommand);
    }
                

    /**
     * Font choice comes first, because every row height below is derived from the chosen font's
     * height.
     */
    public void paint(Graphics g) {
        if (fontSize.equals("MEDIUM"))
            g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM));
        else
            if (fontSize.equals("LARGE"))
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_LARGE));
            else
                g.setFont(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL));
            
        int width = this.getWidth();
        int height = this.getHeight();

        int fontHeight = g.getFont().getHeight();

        // Rows are drawn from the bottom up. y starts one font height above the bottom border and
        // moves up one fontHeight per row.
        int y = height - 2 - fontHeight;
        int i = stack.size() - 1;
        
        g.setColor(255, 255, 255);
        g.fillRect(0, 0, width, height);
        
        g.setColor(0, 0, 0);
        g.drawRect(0, 0, width - 1, height - 1);
        // The black header bar is fontHeight+3 tall; the status text is later drawn on it in
        // white.
        g.fillRect(0, 0, width, fontHeight + 3);
        // Clips to the inside of the 1-pixel frame so long right-aligned numbers do not overwrite
        // the border.
        g.setClip(1, 1, width - 2, height - 2);
        
        // In entry mode the partly typed number takes the bottom row and the stack starts one row
        // higher.
        if (mode == 1) {
            g.drawString(line, width - 2, y, Graphics.RIGHT | Graphics.TOP);
            y -= fontHeight;
        }
        // Stops before a row would reach the header bar. Example: height 100 and fontHeight 12
        // give y = 86. In mode 1 the entry line is drawn at 86, then stack rows at 74, 62, 50, 38
        // and 26, and y = 14 fails y >= 16. So only the five lowest-numbered entries are visible.
        while ((i >= 0) && ((y >= 4 + fontHeight))) {
            g.drawString(stack.at(i).toString(), width - 2, y, Graphics.RIGHT | Graphics.TOP);
            // The label counts from the bottom, so element size()-1 is shown as "1:".
            g.drawString(Integer.toString(stack.size() - i) + ":", 2, y,
                         Graphics.LEFT | Graphics.TOP);
            i--;
            y -= fontHeight;            
        }
        g.setColor(255, 255, 255);
        if (message.length() == 0)
            g.drawString(
                "SS: " + stack.size() + "   " + angleMeasure,
                2, 2, Graphics.LEFT | Graphics.TOP);
        else
            g.drawString(message, 2, 2, Graphics.LEFT | Graphics.TOP);
        if ((mode == 2) || (mode == 3)) {
            int dx = 5;
            int dy = 5;
            int spx = 2;
            int spy = 2;

            g.setColor(0, 0, 0);
            // The black rectangle offset by one pixel is mostly covered by the white fill and the
            // frame drawn next; only its far right and bottom edge stay visible, as a shadow.
            g.drawRect(dx + 1, dy + 1, width - 2*dx, height - 2*dy);
            g.setColor(255, 255, 255);
            g.fillRect(dx, dy, width - 2*dx, height - 2*dy);
            g.setColor(0, 0, 0);
            g.drawRect(dx, dy, width - 2*dx, height - 2*dy);
            g.setClip(dx + 1, dy + 1, width - dx - 2, height - dy - 2);
            // Three columns and four rows, matching the phone keypad. Example: width 128 gives tx
            // = (128-14)/3+2 = 40; height 160 gives ty = (160-14)/4 = 36.
            int tx = (width - 2*(dx + spx)) / 3 + 2;
            int ty = (height - 2*(dy + spy)) / 4;
            int px = dx + spx;
            int py = dy + spy + 1;
            
            if (mode == 2) {
                g.drawString("1 +", px + 0*tx, py + 0*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("2 -", px + 1*tx, py + 0*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("3 DUP", px + 2*tx, py + 0*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("4 *", px + 0*tx, py + 1*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("5 /", px + 1*tx, py + 1*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("6 SWP", px + 2*tx, py + 1*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("7 x\u00B2", px + 0*tx, py + 2*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("8 sqr", px + 1*tx, py + 2*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("9 DRP", px + 2*tx, py + 2*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("* ENT", px + 0*tx, py + 3*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("0 f(x)", px + 1*tx, py + 3*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("# CLR", px + 2*tx, py + 3*ty, Graphics.LEFT | Graphics.TOP);
            }
                
            if (mode == 3) {
                g.drawString("1 inv", px + 0*tx, py + 0*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("2 exp", px + 1*tx, py + 0*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("3 ln", px + 2*tx, py + 0*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("4 sin", px + 0*tx, py + 1*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("5 cos", px + 1*tx, py + 1*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("6 tan", px + 2*tx, py + 1*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("7 asin", px + 0*tx, py + 2*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("8 acos", px + 1*tx, py + 2*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("9 atan", px + 2*tx, py + 2*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("* ENT", px + 0*tx, py + 3*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("0 Pi", px + 1*tx, py + 3*ty, Graphics.LEFT | Graphics.TOP);
                g.drawString("# pow", px + 2*tx, py + 3*ty, Graphics.LEFT | Graphics.TOP);
            }
        }
    }

    /**
     * message is cleared first so a status or error text lasts only until the next key; handleKey
     * may set a new one.
     */
    protected void keyPressed(int keyCode) {
        message = "";

        int old_mode = mode;
        
        handleKey(keyCode);

        // Commands follow entry mode. DEL is added and the main menu removed when typing starts,
        // and the reverse happens when it ends, so the command set changes only on a transition.
        if ((old_mode != 1) && (mode == 1)) {
            this.addCommand(delCommand);
            removeMainMenu();
        }
        if ((old_mode == 1) && (mode != 1)) {
            this.removeCommand(delCommand);
            addMainMenu();
        }
        this.repaint();
    }

    private void handleKey(int keyCode) {
        // Digit and # keys only edit the entry in modes 0 and 1; in modes 2 and 3 the same keys
        // pick operations further down.
        if ((mode == 0) || (mode == 1)) {
            if (keyCode == KEY_NUM0) {
                mode = 1;
                line = line + '0';
                return;
            }
            if (keyCode == KEY_NUM1) {
                mode = 1;
                line = line + '1';
                return;
            }
            if (keyCode == KEY_NUM2) {
                mode = 1;
                line = line + '2';
                return;
            }
            if (keyCode == KEY_NUM3) {
                mode = 1;
                line = line + '3';
                return;
            }
            if (keyCode == KEY_NUM4) {
                mode = 1;
                line = line + '4';
                return;
            }
            if (keyCode == KEY_NUM5) {
                mode = 1;
                line = line + '5';
                return;
            }
            if (keyCode == KEY_NUM6) {
                mode = 1;
                line = line + '6';
                return;
            }
            if (keyCode == KEY_NUM7) {
                mode = 1;
                line = line + '7';
                return;
            }
            if (keyCode == KEY_NUM8) {
                mode = 1;
                line = line + '8';
                return;
            }
            if (keyCode == KEY_NUM9) {
                mode = 1;
                line = line + '9';
                return;
            }
            // # steps through sign, decimal point and exponent. Example: "12" becomes "12.", then
            // "12.E", then "12.E-"; an empty line becomes "-". Once an E is present, each further
            // # appends another '-'.
            if (keyCode == KEY_POUND) {
                mode = 1;
                if (line.length() == 0)
                    line = "-";
                else {
                    if (line.indexOf("E") != -1)
                        line = line + "-";
                    else if (line.indexOf(".") != -1)
                        line = line + "E";
                    else
                        line = line + '.';
                }
                return;
            }
        }
        
        // * ends the entry and opens the operation overlay. An empty line pushes nothing.
        if ((mode == 1) && (keyCode == KEY_STAR)) {
            mode = 2;
            try {
                if (line.length() > 0)
                    stack.push(new BCDFloat(line));
            } catch (NumberFormatException e) {
                // On a parse failure the mode returns to 1 and line is kept, so the user can
                // correct it with DEL.
                mode = 1;
                message = "parse err";
            }
            if (mode == 2)
                line = "";
            return;
        }
        // With no entry, * only opens the overlay.
        if ((mode == 0) && (keyCode == KEY_STAR)) {
            // mode 2
            mode = 2;
            return;
        }
        if (mode == 2) {
            // Mode is reset before the key is examined, so any key, including ones with no
            // operation such as *, closes the overlay; only 0 changes it again, to 3.
            mode = 0;
            BCDFloat a, b;

            // Shown before the computation starts; an error message set afterwards replaces it.
            displayWaitMsg();
            
            if (keyCode == KEY_NUM1) {
                if (stack.size() >= 2) {
                    // The top is popped into a and the next value into b, and the result is
                    // computed as b op a. The value entered first is the left operand, so entering
                    // 5 then 3 and choosing - gives 5 sub 3.
                    a = stack.top();
                    stack.pop();
                    b = stack.top();
                    stack.pop();
                    stack.push(b.add(a));
                }
                else {
                    message = tooFewArgMsg;
                }
            }
            if (keyCode == KEY_NUM2) {
                if (stack.size() >= 2) {
                    a = stack.top();
                    stack.pop();
                    b = stack.top();
                    stack.pop();
                    stack.push(b.sub(a));
                }
                else {                
                    message = tooFewArgMsg;
                }                
            }
            if (keyCode == KEY_NUM3) {
                if (stack.size() >= 1) {
                    // Pushes copy() of the top rather than the same object, so the two entries are
                    // separate objects; the power branch below changes the new top in place with
                    // normalize.
                    stack.push(stack.top().copy());
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM4) {
                if (stack.size() >= 2) {
                    a = stack.top();
                    stack.pop();
                    b = stack.top();
                    stack.pop();
                    stack.push(b.mul(a));
                }
                else {
                    message = tooFewArgMsg;
                }                
            }
            if (keyCode == KEY_NUM5) {
                if (stack.size() >= 2) {
                    a = stack.top();
                    stack.pop();
                    b = stack.top();
                    stack.pop();
                    stack.push(b.div(a));
                }
                else {
                    message = tooFewArgMsg;
                }                
            }
            if (keyCode == KEY_NUM6) {
                if (stack.size() >= 2) {
                    a = stack.top();
                    stack.pop();
                    b = stack.top();
                    stack.pop();
                    // Pushing a and then b puts the former second value on top, which swaps the
                    // two.
                    stack.push(a);
                    stack.push(b);
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM7) {
                if (stack.size() >= 1) {
                    a = stack.top();
                    stack.pop();
                    stack.push(a.mul(a));
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM8) {
                if (stack.size() >= 1) {
                    a = stack.top();
                    stack.pop();
                    stack.push(a.sqrt());
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM9) {
                if (stack.size() >= 1) {
                    stack.pop();
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM0) {
                mode = 3;
            }
            if (keyCode == KEY_POUND) {
                stack.clear();
            }
            return;
        }
        if (mode == 3) {
            // As in mode 2, any key closes the function overlay, including ones that select
            // nothing.
            mode = 0;
            BCDFloat a, b;

            displayWaitMsg();
            
            if (keyCode == KEY_NUM1) {
                if (stack.size() >= 1) {
                    a = stack.top();
                    stack.pop();
                    // The reciprocal is computed as 1 divided by the popped value.
                    stack.push(new BCDFloat("1").div(a));
                }
                else {
                    message = tooFewArgMsg;
                }
            }
            if (keyCode == KEY_NUM2) {
                if (stack.size() >= 1) {
                    a = stack.top();
                    stack.pop();
                    stack.push(a.exp());
                }
                else {                
                    message = tooFewArgMsg;
                }                
            }
            if (keyCode == KEY_NUM3) {
                if (stack.size() >= 1) {
                    a = stack.top();
                    stack.pop();
                    stack.push(a.ln());
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM4) {
                if (stack.size() >= 1) {
                    // The argument is converted from the current angle unit to radians before the
                    // trigonometric call. The function results of asin, acos and atan are
                    // converted back with radToAngle.
                    a = angleToRad(stack.top());
                    stack.pop();
                    stack.push(a.sin());
                }
                else {
                    message = tooFewArgMsg;
                }                
            }
            if (keyCode == KEY_NUM5) {
                if (stack.size() >= 1) {
                    a = angleToRad(stack.top());
                    stack.pop();
                    stack.push(a.cos());
                }
                else {
                    message = tooFewArgMsg;
                }                
            }
            if (keyCode == KEY_NUM6) {
                if (stack.size() >= 1) {
                    a = angleToRad(stack.top());
                    stack.pop();
                    stack.push(a.tan());
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM7) {
                if (stack.size() >= 1) {
                    a = stack.top();
                    stack.pop();
                    stack.push(radToAngle(a.asin()));
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM8) {
                if (stack.size() >= 1) {
                    a = stack.top();
                    stack.pop();
                    stack.push(radToAngle(a.acos()));
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM9) {
                if (stack.size() >= 1) {
                    a = stack.top();
                    stack.pop();
                    stack.push(radToAngle(a.atan()));
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            if (keyCode == KEY_NUM0) {
                // Pi needs no operand, so there is no stack-size check; a copy is pushed, keeping
                // in-place changes to stack entries away from the constant returned by getPi.
                stack.push(BCDConst.getPi().copy());
            }
            if (keyCode == KEY_POUND) {
                // Computes y^x as exp(x*ln y), where b is the base y and a is the exponent x. The
                // result is then normalized in place, using b.exponent times a.toInteger().
                if (stack.size() >= 2) {
                    // b is the base (entered first) and a is the exponent (on top).
                    a = stack.top();
                    stack.pop();
                    b = stack.top();
                    stack.pop();
                    stack.push(b.ln().mul(a).exp());
                    stack.top().normalize(b.exponent*a.toInteger());
                }
                else {
                    message = tooFewArgMsg;
                }                
            }                
            return;
        }
    }

    
    /**
     * serviceRepaints blocks until the "please wait..." frame has been painted, so it is visible
     * during a slow calculation that runs on the same thread. message is cleared straight
     * afterwards so the next paint shows the normal status, unless an error is set in between.
     */
    private void displayWaitMsg() {
        message = "please wait...";
        this.repaint();
        this.serviceRepaints();
        message = "";
    }
    

    /**
     * Each command is checked in turn against a fixed instance or against the source screen. The
     * shared List.SELECT_COMMAND needs the Displayable argument to tell the three lists apart.
     */
    public void commandAction(Command c, Displayable d) {
        if (c == exitCommand)
            midlet.exitRequested();
        // Removes the last typed character. The mode stays 1 even when line becomes empty, so DEL
        // stays available until * or another mode change.
        if ((c == delCommand) && (line.length() > 0)) {
            line = line.substring(0, line.length() - 1);
            this.repaint();            
        }
        if (c == optionsCommand)
            display.setCurrent(optionsMenu);
        if ((c == List.SELECT_COMMAND) && (d == optionsMenu)) {
            int selectedIndex = optionsMenu.getSelectedIndex();

            if (selectedIndex == 0)
                commandAngleMeasure();
            if (selectedIndex == 1)
                commandPrec();
            if (selectedIndex == 2)
                commandFontSize();
        }
        if (c == optionsMenuBack) {
            display.setCurrent(this);
        }
        // The index order follows the append order in the constructor: DEG, RAD, GRAD.
        if ((c == List.SELECT_COMMAND) && (d == angleMeasureList)) {
            int selectedIndex = angleMeasureList.getSelectedIndex();

            if (selectedIndex == 0)
                angleMeasure = "DEG";
            if (selectedIndex == 1)
                angleMeasure = "RAD";
            if (selectedIndex == 2)
                angleMeasure = "GRAD";
            display.setCurrent(this);
        }
        if (c == angleMeasureBack) {
            display.setCurrent(this);
        }
        if ((c == List.SELECT_COMMAND) && (d == fontSizeList)) {
            int selectedIndex = fontSizeList.getSelectedIndex();

            if (selectedIndex == 0)
                fontSize = "SMALL";
            if (selectedIndex == 1)
                fontSize = "MEDIUM";
            if (selectedIndex == 2)
                fontSize = "LARGE";
            display.setCurrent(this);
        }
        if (c == fontSizeBack) {
            display.setCurrent(this);
        }
        if (c == precFormOK) {
            try {
                // If the stack field does not parse (for example, it is empty), neither value is
                // changed. If only the internal field fails, the stack precision has already been
                // set.
                stack.prec = Integer.parseInt(precItemStack.getString());
                BCDFloat.setDefaultPrec(Integer.parseInt(precItemInternal.getString()));
            } catch (NumberFormatException e) {}                                    
            display.setCurrent(this);        
        }
        if (c == helpCommand) {
            display.setCurrent(helpAlert, this);
        }
        if (c == aboutCommand) {
            display.setCurrent(aboutAlert, this);
        }
    }

    
    /**
     * Pre-selects the current unit so the list opens on it; the choice is applied in
     * commandAction.
     */
    public void commandAngleMeasure() {
        if (angleMeasure.equals("DEG"))
            angleMeasureList.setSelectedIndex(0, true);
        if (angleMeasure.equals("RAD"))
            angleMeasureList.setSelectedIndex(1, true);
        if (angleMeasure.equals("GRAD"))
            angleMeasureList.setSelectedIndex(2, true);
        display.setCurrent(angleMeasureList);
    }
    
    
    public void commandFontSize() {
        if (fontSize.equals("SMALL"))
            fontSizeList.setSelectedIndex(0, true);
        if (fontSize.equals("MEDIUM"))
            fontSizeList.setSelectedIndex(1, true);
        if (fontSize.equals("LARGE"))
            fontSizeList.setSelectedIndex(2, true);
        display.setCurrent(fontSizeList);
    }
    
    
    /**
     * Loads the current stack and internal precision into the form fields, so pressing Back
     * without edits writes the same values back.
     */
    public void commandPrec() {
        precItemStack.setString(Integer.toString(stack.prec));
        precItemInternal.setString(Integer.toString(BCDFloat.getDefaultPrec()));
        display.setCurrent(precForm);                                    
    }


    public void start() {
    }


    public void stop() {
    }


    /**
     * Converts by scaling to whole turns and multiplying by 2π. Example in DEG: 90 / 360 = 0.25,
     * and 0.25 * 2π gives π/2.
     */
    public BCDFloat angleToRad(BCDFloat val) {
        if (angleMeasure.equals("RAD"))
            return val;
        if (angleMeasure.equals("DEG"))
            val = val.div(new BCDFloat("360"));
        if (angleMeasure.equals("GRAD"))
            val = val.div(new BCDFloat("400"));
        return val.mul(BCDConst.get2Pi());
    }

    /**
     * Inverse of angleToRad: scales by the units per turn, then divides by 2π. Example in GRAD:
     * π/2 * 400 / 2π = 100.
     */
    public BCDFloat radToAngle(BCDFloat val) {
        if (angleMeasure.equals("RAD"))
            return val;
        if (angleMeasure.equals("DEG"))
            val = val.mul(new BCDFloat("360"));
        if (angleMeasure.equals("GRAD"))
            val = val.mul(new BCDFloat("400"));
        return val.div(BCDConst.get2Pi());
    }

    
}
