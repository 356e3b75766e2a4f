/*
 * Handles the OK and Cancel commands of a form used to edit a tooltip's text. OK validates the
 * field, then either shows an error alert that returns to the form or stores the trimmed text in
 * the tooltip and returns to the game canvas. Cancel removes both commands from the form and
 * returns to the canvas in full-screen mode.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class NoteEditListener implements CommandListener {
    private final Command okCommand;
    private final TextField textField;
    private final Form form;
    private final Tooltip target;
    private final Command cancelCommand;

    NoteEditListener(Command okCommand, TextField textField, Form form, Tooltip target, Command cancelCommand) {
        this.okCommand = okCommand;
        this.textField = textField;
        this.form = form;
        this.target = target;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.okCommand) {
            String text;
            // Blank input, including text made only of whitespace, is rejected. The field is
            // cleared and an error alert is shown, which returns to the form when dismissed.
            if ((text = this.textField.getString()) != null && !"".equals(text.trim())) {
                char specialChar;
                // AppUtils.findSpecialChar returns a space when the text has no restricted
                // character. Any other value is that character, and the alert names it so it can
                // be removed. The check runs on the untrimmed field text.
                if ((specialChar = AppUtils.findSpecialChar(this.textField.getString())) != ' ') {
                    Alert alert = new Alert(Palette.texts[9], "\u767b\u8bb0\u5185\u5bb9\u4e2d\u542b\u6709\u53d7\u9650\u5236\u5b57\u7b26\'" + specialChar + "\'\uff0c\u8bf7\u9664\u53bb\u5b57\u7b26\'" + specialChar + "\'\uff01", null, AlertType.ERROR);
                    GameState.midlet.display.setCurrent(alert, this.form);
                } else {
                    // Only the trimmed text is stored.
                    this.target.setText(text.trim());
                    GameState.midlet.display.setCurrent(GameState.canvas);
                }
            } else {
                Alert alert = new Alert(Palette.texts[9], "\u8bf7\u60a8\u8f93\u5165\u5185\u5bb9\uff01", null, AlertType.ERROR);
                this.textField.setString("");
                GameState.midlet.display.setCurrent(alert, this.form);
            }
        } else if (command == this.cancelCommand) {
            // Both commands are removed before leaving, and full-screen mode is restored on the
            // canvas before it is shown again.
            this.form.removeCommand(this.okCommand);
            this.form.removeCommand(this.cancelCommand);
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        }

    }
}
