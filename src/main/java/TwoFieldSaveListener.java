/*
 * Handles the OK and Cancel commands of a form with two text fields. OK copies both fields into
 * their InputField targets and returns to the game canvas, but only when both are non-empty.
 * Otherwise an error alert is shown that returns to the form with the entries kept. Cancel removes
 * both commands and returns to the canvas in full-screen mode.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class TwoFieldSaveListener implements CommandListener {
    private final Command okCommand;
    private final TextField firstField;
    private final TextField secondField;
    private final Form form;
    private final InputField firstTarget;
    private final InputField secondTarget;
    private final Command cancelCommand;

    TwoFieldSaveListener(Command okCommand, TextField firstField, TextField secondField, Form form, InputField firstTarget, InputField secondTarget, Command cancelCommand) {
        this.okCommand = okCommand;
        this.firstField = firstField;
        this.secondField = secondField;
        this.form = form;
        this.firstTarget = firstTarget;
        this.secondTarget = secondTarget;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            // The text is not trimmed, so fields holding only spaces pass this check and are
            // stored as entered.
            if (!this.firstField.getString().equals("") && this.firstField.getString() != null && !this.secondField.getString().equals("") && this.secondField.getString() != null) {
                this.firstTarget.setText(this.firstField.getString());
                this.secondTarget.setText(this.secondField.getString());
                GameState.midlet.display.setCurrent(GameState.canvas);
            } else {
                Alert alert = new Alert(Palette.texts[9], "\u8bf7\u60a8\u8f93\u5165\u5185\u5bb9\uff01", null, AlertType.ERROR);
                GameState.midlet.display.setCurrent(alert, this.form);
            }
        } else if (command == this.cancelCommand) {
            // Only the cancel path removes the commands and restores full-screen mode.
            this.form.removeCommand(this.okCommand);
            this.form.removeCommand(this.cancelCommand);
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        }

    }
}
