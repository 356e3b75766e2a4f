/*
 * Validates the receiver, subject and content of a mail compose form when the send command fires,
 * then copies the trimmed texts into the owning MailManager's mailFields and into matching items
 * on the current game screen before returning to the game canvas. Validation stops at the first
 * failure, shows an error Alert over the compose form and returns, leaving mailFields unchanged.
 * The cancel command removes both commands from the form and goes back to the full-screen canvas
 * without copying anything.
 */
import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

final class MailComposeListener implements CommandListener {

	MailComposeListener(MailManager mailManager, Command sendCommand, TextField receiverField, Form composeScreen,
			TextField subjectField, TextField contentField, Command cancelCommand) {
		this.owner = mailManager;
		this.sendCommand = sendCommand;
		this.receiverField = receiverField;
		this.composeScreen = composeScreen;
		this.subjectField = subjectField;
		this.contentField = contentField;
		this.cancelCommand = cancelCommand;
	}

	@Override
	public final void commandAction(Command command, Displayable displayable) {
		if (command == sendCommand) {
			// An empty receiver shows an alert; a non-empty one must still pass validateInput with
			// mode 6, and a false result aborts the send. The subject follows the same rule.
			if (receiverField.getString().equals("") || receiverField.getString() == null) {
				// 收件人为空
				Alert alert = new Alert(Palette.texts[9], "\u6536\u4ef6\u4eba\u4e3a\u7a7a\uff0c\u8bf7\u60a8\u8f93\u5165\u6536\u4ef6\u4eba\uff01", null, AlertType.ERROR);
				GameState.midlet.display.setCurrent(alert, composeScreen);
				return;
			} else {
				if (!AppUtils.validateInput(receiverField.getString(), (byte) 6, composeScreen)) {
					return;
				}
			}
			if (subjectField.getString().equals("") || subjectField.getString() == null) {
				// 主题为空
				Alert alert = new Alert(Palette.texts[9], "\u4e3b\u9898\u4e3a\u7a7a\uff0c\u8bf7\u60a8\u8f93\u5165\u4e3b\u9898\uff01", null, AlertType.ERROR);
				GameState.midlet.display.setCurrent(alert, composeScreen);
				return;
			} else {
				if (!AppUtils.validateInput(subjectField.getString(), (byte) 6, composeScreen)) {
					return;
				}
			}

			char specialChar;
			// findSpecialChar's result is compared with a space, so a space means no restricted
			// character; any other character is quoted twice in the alert.
			specialChar = owner.findSpecialChar(contentField.getString());
			if (specialChar != ' ') {

				Alert alert = new Alert(Palette.texts[9], "\u90ae\u4ef6\u5185\u5bb9\u4e2d\u542b\u6709\u53d7\u9650\u5236\u5b57\u7b26'" + specialChar + "'\uff0c" + "\u8bf7\u9664\u53bb\u5b57\u7b26" + "'"
						+ specialChar + "'\uff01", null, AlertType.ERROR);
				GameState.midlet.display.setCurrent(alert, composeScreen);
				return;
			}

			// mailFields is filled before the screen items, whose positions 4, 6 and 8 follow the
			// compose screen's layout, and the content goes to a Tooltip instead of an InputField.
			owner.mailFields[0] = receiverField.getString().toString().trim();
			owner.mailFields[1] = subjectField.getString().toString().trim();
			owner.mailFields[2] = contentField.getString().toString().trim();

			InputField receiverInput, subjectInput;
			Tooltip contentTip;
			receiverInput = (InputField) GameState.currentScreen.getItems().elementAt(4);
			subjectInput = (InputField) GameState.currentScreen.getItems().elementAt(6);
			contentTip = (Tooltip) GameState.currentScreen.getItems().elementAt(8);
			receiverInput.setText(owner.mailFields[0]);
			subjectInput.setText(owner.mailFields[1]);
			contentTip.setText(owner.mailFields[2]);

			GameState.midlet.display.setCurrent(GameState.canvas);
		}
		// 当用户点击了取消按钮
		else if (command == cancelCommand) {
			composeScreen.removeCommand(sendCommand);
			composeScreen.removeCommand(cancelCommand);
			// Full-screen mode is restored here only; the send path returns to the canvas without
			// calling setFullScreenMode.
			GameState.canvas.setFullScreenMode(true);
			GameState.midlet.display.setCurrent(GameState.canvas); // 跳转到主窗口
		}

	}

	private final Command cancelCommand;

	private final TextField contentField;

	private final Form composeScreen;

	private final TextField subjectField;

	private final TextField receiverField;

	private final Command sendCommand;

	private final MailManager owner;

}
