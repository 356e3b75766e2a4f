/*
 * Handles the commands of the chat input form: sending the typed message, going back to the game,
 * or opening the item, quest or face pickers. Sending clears the field and the owner's saved
 * draft, then works out a channel index, either from the channel choice group or, in private mode,
 * from the static ChatChannel.selectedChannel. A per-channel cooldown taken from the MessagePanel
 * timestamps and durations decides whether the message goes out. The picker commands first save
 * the current text into owner.draftText and refuse when it is too long to hold an inserted token.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class ChatInputListener
        implements CommandListener {

    /**
     * All references are kept in final fields. isPrivate decides whether the channel comes from
     * the choice group or from ChatChannel.selectedChannel.
     */
    ChatInputListener(ChatChannel owner, Command sendCommand, TextField inputField, boolean isPrivate, ChoiceGroup channelChoice, TextField targetNameField, Form chatForm, Command backCommand, Command itemCommand, Command questCommand, Command faceCommand) {
        this.owner = owner;
        this.sendCommand = sendCommand;
        this.inputField = inputField;
        this.isPrivate = isPrivate;
        this.channelChoice = channelChoice;
        this.targetNameField = targetNameField;
        this.chatForm = chatForm;
        this.backCommand = backCommand;
        this.itemCommand = itemCommand;
        this.questCommand = questCommand;
        this.faceCommand = faceCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == sendCommand) {
            // Blank or whitespace-only input does nothing, and the field keeps its contents.
            if ("".equals(inputField.getString().trim())) {
                return;
            }
            String message = inputField.getString();
            inputField.setString("");
            owner.draftText = "";
            if (message.trim().equals("")) {
                return;
            }
            byte channelIndex;
            if (!isPrivate) {
                // The chosen position is stored in the static selectedChannel, which private mode
                // and later sends read.
                channelIndex = (byte) channelChoice.getSelectedIndex();
                ChatChannel.selectedChannel = channelIndex;
                // Position 4 is the private-chat entry. It needs a typed name and is sent on
                // channel index 0, with targetId -1 and the typed name as targetName.
                if (channelIndex == 4) {
                    if ("".equals(targetNameField.getString().trim())) {
                        Alert alert = new Alert(Palette.texts[9], "请您输入私聊对方姓名！", null, AlertType.ERROR);
                        GameState.midlet.display.setCurrent(alert, chatForm);
                        return;
                    }
                    channelIndex = 0;
                    ChatChannel.targetId = -1;
                    ChatChannel.targetName = targetNameField.getString();
                } else {
                    // selectedChannel was just set to channelIndex, so this shifts the position by
                    // one; for example, choice position 2 sends on channel 3.
                    channelIndex = (byte) (ChatChannel.selectedChannel + 1);
                }
            } else {
                channelIndex = ChatChannel.selectedChannel;
            }
            // The message is refused when less than durations[channel] has passed since the last
            // send on that channel. For example, with a duration of 5000 and a last send 3000
            // earlier, 3000 < 5000, so the warning dialog is shown and nothing is sent.
            if (System.currentTimeMillis() - MessagePanel.timestamps[channelIndex] < (long) MessagePanel.durations[channelIndex]) {
                GameDialog.openDialog((byte) 0, "温馨提示", "您的发言太频繁！", Palette.texts[2], "", -1, -2);
                GameState.canvas.setFullScreenMode(true);
                GameState.midlet.display.setCurrent(GameState.canvas);
            } else {
                ChatChannel.sendMessage(channelIndex, message);
                // The timestamp is updated only after a successful send, so refused attempts do
                // not restart the cooldown.
                MessagePanel.timestamps[channelIndex] = System.currentTimeMillis();
                ScreenManager.getInstance().hud.onSkillCast(channelIndex);
                if (!isPrivate) {
                    // After a send, the selection moves to channelIndex + 1. In private mode it
                    // always goes back to 1.
                    ChatChannel.selectChannel(owner, (byte) (channelIndex + 1));
                } else {
                    ChatChannel.selectChannel(owner, (byte) 1);
                }
                GameState.canvas.setFullScreenMode(true);
                GameState.midlet.display.setCurrent(GameState.canvas);
            }
        } else if (command == backCommand) {
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        } else if (command == itemCommand) {
            // draftReady is cleared and the text is kept in draftText so the form can be refilled
            // after the picker.
            owner.draftReady = false;
            owner.draftText = inputField.getString();
            // Four characters are reserved for the inserted token. A 25-character draft gives 29 <
            // 30 and is allowed, while 26 or more is refused.
            if (owner.draftText.length() + 4 >= 30) {
                Alert alert = new Alert("错误", "您输入的聊天字数已达上限！", null, AlertType.ERROR);
                GameState.midlet.display.setCurrent(alert, chatForm);
                return;
            }
            InventoryController.getInstance();
            ChatChannel.openItemPicker((byte) 13);
        } else if (command == questCommand) {
            // Same draft saving and length check as the item command, but the quest picker is
            // requested instead.
            owner.draftReady = false;
            owner.draftText = inputField.getString();
            if (owner.draftText.length() + 4 >= 30) {
                Alert alert = new Alert("错误", "您输入的聊天字数已达上限！", null, AlertType.ERROR);
                GameState.midlet.display.setCurrent(alert, chatForm);
                return;
            }
            ChatChannel.requestPicker(327761);
        } else if (command == faceCommand) {
            owner.draftReady = false;
            owner.draftText = inputField.getString();
            if (owner.draftText.length() + 4 >= 30) {
                Alert alert = new Alert("错误", "您输入的聊天字数已达上限！", null, AlertType.ERROR);
                GameState.midlet.display.setCurrent(alert, chatForm);
                return;
            }
            ChatChannel.requestPicker(393458);
        }
    }

    private final ChatChannel owner;

    private final Command sendCommand;
    private final TextField inputField;
    private final boolean isPrivate;
    private final ChoiceGroup channelChoice;
    private final TextField targetNameField;
    private final Form chatForm;
    private final Command backCommand;
    private final Command itemCommand;
    private final Command questCommand;
    private final Command faceCommand;

}
