/*
 * Applies the player's chat-channel selection from a multi-select choice group. OK builds a
 * bitmask and a 1/0 flag per position, saves the flags under "ChatKey" plus the player id, passes
 * the mask to ChatChannel, and returns to the canvas. Cancel returns without changing anything.
 */
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;

final class KeyPickListener
        implements CommandListener {

    KeyPickListener(Command okCommand, ChoiceGroup choiceGroup, Command cancelCommand) {
        this.okCommand = okCommand;
        this.choiceGroup = choiceGroup;
        this.cancelCommand = cancelCommand;
    }

    public final void commandAction(Command command, Displayable displayable) {
        if (command == okCommand) {
            // Bit 0 is never set. For example, selecting positions 0 and 2 sets bits 1 and 3,
            // giving a mask of 10.
            byte channelMask = 0;
            for (byte index = 0; index < choiceGroup.size(); index++) {
                if (choiceGroup.isSelected(index)) {
                    // channel at position index is flagged by bit index + 1
                    channelMask = (byte) (channelMask | (1 << index + 1));
                    // channelFlags must have at least as many entries as the choice group. These
                    // flags are what gets persisted.
                    ChatChannel.channelFlags[index] = 1;
                    continue;
                }
                ChatChannel.channelFlags[index] = 0;
            }

            // The storage key includes the player id, so each character keeps its own channel
            // settings.
            AppUtils.saveBytes(ChatChannel.channelFlags, (new StringBuffer()).append("ChatKey").append(PlayerCharacter.getInstance().getId()).toString());
            ChatChannel.setChannelMask(channelMask);
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        } else if (command == cancelCommand) {
            GameState.canvas.setFullScreenMode(true);
            GameState.midlet.display.setCurrent(GameState.canvas);
        }
    }

    private final Command okCommand;
    private final ChoiceGroup choiceGroup;
    private final Command cancelCommand;
}
