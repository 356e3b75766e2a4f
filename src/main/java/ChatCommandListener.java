/*
 * Routes the editor form's commands. OK writes the typed text and the selected channel index into
 * PetMenuHandler's static presetMessages and presetTypes arrays at slot, updates an open tooltip
 * and the HUD, then returns to the canvas. Back returns without saving. The three picker commands
 * first copy the draft, channel and slot into the owner's fields, refuse drafts near the length
 * limit, and then hand off to ChatChannel, so the owner's fields are set before any picker opens.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

/**
 * ChatCommandListener.
 * The preset chat editor (自设聊天, built by PetMenuHandler.openChatEditor): saves preset line
 * `slot` with its channel, or opens the item / quest / emoticon picker of the editor.
 */
final class ChatCommandListener
        implements CommandListener {

    ChatCommandListener(PetMenuHandler owner, Command okCommand, ChoiceGroup channelChoice, TextField textField, int slot, Command backCommand, Command itemCommand, Form form, Command questCommand, Command faceCommand) {
        this.owner = owner;
        this.okCommand = okCommand;
        this.channelChoice = channelChoice;
        this.textField = textField;
        this.slot = slot;
        this.backCommand = backCommand;
        this.itemCommand = itemCommand;
        this.form = form;
        this.questCommand = questCommand;
        this.faceCommand = faceCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            String text = textField.getString();
            PetMenuHandler.presetMessages[slot] = text;
            PetMenuHandler.presetTypes[slot] = (byte) channelChoice.getSelectedIndex();
            // Only while the current panel has menu id 393459 is its item at index 9 taken as a
            // Tooltip and given the new text, so that panel shows the saved line at once.
            if (GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 393459) {
                Tooltip tooltip = (Tooltip) GameState.currentScreen.getItems().elementAt(9);
                tooltip.setText(text);
            }
            ScreenManager.getInstance().hud.refreshSlotCooldowns(true);
            // Full-screen mode is set again before the canvas replaces the form.
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        } else if (command == backCommand) {
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        } else if (command == itemCommand || command == questCommand || command == faceCommand) {
            // the pickers append to presetDraft and reopen the editor with (presetDraft, presetChannel, presetSlot)
            owner.presetDraft = textField.getString();
            owner.presetChannel = channelChoice.getSelectedIndex();
            owner.presetSlot = slot;
            // Drafts of 26 characters or more are refused: 25 gives 29, which is under 30 and
            // passes, while 26 gives 30. The owner's fields are already updated either way.
            if (owner.presetDraft.length() + 4 >= 30) {
                Alert alert = new Alert("错误", "您输入的聊天字数已达上限！", null, AlertType.ERROR);
                // The error alert is shown over the form and, when dismissed, returns to the form
                // rather than to the canvas.
                GameState.midlet.display.setCurrent(alert, form);
                return;
            }
            if (command == itemCommand) {
                ChatChannel.openItemPicker((byte) 31);
            } else if (command == questCommand) {
                ChatChannel.requestPicker(327778);
            } else {
                ChatChannel.requestPicker(393461);
            }
        }
    }

    private final PetMenuHandler owner;
    private final Command okCommand;
    private final ChoiceGroup channelChoice;
    private final TextField textField;
    private final int slot;
    private final Command backCommand;
    private final Command itemCommand;
    private final Form form;
    private final Command questCommand;
    private final Command faceCommand;
}
