/*
 * Handles Save and Cancel on the coin entry form. Save checks the gold, silver and copper text
 * fields, copies their values into three InputField widgets and returns to the game canvas. Cancel
 * returns without copying. Both paths take the two commands off the form first.
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class CoinsSaveListener implements CommandListener {
    private final Command saveCommand;
    private final TextField goldField;
    private final TextField silverField;
    private final TextField copperField;
    private final Form form;
    private final InputField gold;
    private final InputField silver;
    private final InputField copper;
    private final Command cancelCommand;

    CoinsSaveListener(Command saveCommand, TextField goldField, TextField silverField, TextField copperField, Form form, InputField gold, InputField silver, InputField copper, Command cancelCommand) {
        this.saveCommand = saveCommand;
        this.goldField = goldField;
        this.silverField = silverField;
        this.copperField = copperField;
        this.form = form;
        this.gold = gold;
        this.silver = silver;
        this.copper = copper;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == this.saveCommand) {
            TextField[] fields = new TextField[] { this.goldField, this.silverField, this.copperField };
            for (int i = 0; i < fields.length; i++) {
                // A blank or space-only field is set to 0 first, so an empty amount counts as zero
                // and passes the digit check.
                if ("".equals(fields[i].getString().trim())) {
                    fields[i].setString("0");
                }
                if (!AppUtils.validateDigits(this.form, fields[i])) {
                    // On a failed check the form stays current with its commands, so the user can
                    // correct the entry.
                    return;
                }
            }
            if (!AppUtils.validateCoins(this.form, this.goldField, this.silverField, this.copperField)) {
                return;
            }
            // Parsing and re-formatting drops leading zeros, so 007 is stored as 7. This runs only
            // after both checks have passed.
            this.gold.setText("" + Integer.parseInt(this.goldField.getString().trim()));
            this.silver.setText("" + Integer.parseInt(this.silverField.getString().trim()));
            this.copper.setText("" + Integer.parseInt(this.copperField.getString().trim()));
            this.form.removeCommand(this.saveCommand);
            this.form.removeCommand(this.cancelCommand);
            GameState.midlet.display.setCurrent(GameState.canvas);
        } else if (command == this.cancelCommand) {
            this.form.removeCommand(this.saveCommand);
            this.form.removeCommand(this.cancelCommand);
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        }
    }
}
