/*
 * Handles the OK and Cancel commands of a text-entry Form that edits an InputField. On OK it
 * checks the trimmed text by mode: mode 1 as a number up to maxValue, modes 0 and 2 as text
 * against maxLength. It then writes the text to the target, takes both commands off the form and
 * shows the game canvas again. The running scene hears of the change only when the target reports
 * itself dirty. Cancel takes the same commands off and goes back without writing anything.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class FieldSaveListener implements CommandListener {
    private final Command okCommand;
    private final TextField textField;
    private final Form form;
    /**
     * Picks the check on OK: 1 numeric, 0 and 2 free text, any other value saves the trimmed text
     * unchecked.
     */
    private final byte mode;
    private final int maxValue;
    private final short maxLength;
    private final InputField target;
    private final Command cancelCommand;

    FieldSaveListener(Command okCommand, TextField textField, Form form, byte mode, int maxValue, short maxLength, InputField target, Command cancelCommand) {
        this.okCommand = okCommand;
        this.textField = textField;
        this.form = form;
        this.mode = mode;
        this.maxValue = maxValue;
        this.maxLength = maxLength;
        this.target = target;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            String text = this.textField.getString().trim();
            switch (this.mode) {
                case 1:
                    // An empty number becomes "0" in the field as well as in text, because the
                    // validators read the TextField, not this local string.
                    if ("".equals(text)) {
                        this.textField.setString("0");
                        text = "0";
                    }
                    if (!AppUtils.validateDigits(this.form, this.textField) || !AppUtils.validateMax(this.form, this.textField, this.maxValue)) {
                        // A failed check leaves the form on screen with its commands in place, so
                        // the user can correct the entry.
                        return;
                    }
                    // Parsing and re-joining normalises the digits, so "007" is saved as "7".
                    text = "" + Integer.parseInt(text);
                    break;
                case 0:
                case 2:
                    // Empty text skips the length check, so modes 0 and 2 can save an empty value.
                    if (!"".equals(text) && !AppUtils.validateInput(text, (byte) this.maxLength, this.form)) {
                        return;
                    }
                    break;
                default:
                    break;
            }
            this.target.setText(text);
            this.form.removeCommand(this.okCommand);
            this.form.removeCommand(this.cancelCommand);
            GameState.midlet.display.setCurrent(GameState.canvas);
            if (this.target.dirty) {
                GameState.runningScene.onEvent(this.target, (byte) -1);
            }
        } else if (command == this.cancelCommand) {
            this.form.removeCommand(this.okCommand);
            this.form.removeCommand(this.cancelCommand);
            // Only the Cancel path switches full-screen mode back on before returning to the
            // canvas.
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        }
    }
}
