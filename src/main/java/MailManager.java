/*
 * Keeps one shared state object for a mail screen and turns popup, menu and server events into
 * that state or into outgoing packets. handleCommand reads an action id from the widget's popup
 * entries, builds a Packet with that id as its opcode, then adds a payload and sends it through
 * NetworkClient, or changes state locally (placing and removing items in four slots, opening an
 * LCDUI edit form, opening an amount dialog). Replies reach handleMessage, which updates status or
 * balance or clears the screen, and handleEvent reacts to the current menu id. Most methods reach
 * widgets by fixed positions in GameState.currentScreen's item list (4, 6 and 8 for text, 10 to 13
 * for slots, 15/17/19 for amounts, 24/26 for postage), so they need the matching screen to be
 * current. Every request that is sent also calls GameState.setBusy(true).
 */
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.TextField;

public final class MailManager {

	/**
	 * Number of filled slots. placeItem raises it, removeItem lowers it and clearState sets it to
	 * 0; postage is computed from it as baseCost + unitCost * itemCount.
	 */
	public byte itemCount;
	/**
	 * Fixed at 4, matching the slot widgets at positions 10 to 13 and the length of the three slot
	 * arrays.
	 */
	private byte slotCount;
	/**
	 * Built lazily by getInstance; resetInstance drops it so the next call starts with fresh
	 * state.
	 */
	private static MailManager instance;
	/**
	 * Index last read from a mode dropdown; it is sent as a byte in some requests and chooses the
	 * menu entries in buildMenu.
	 */
	public static byte mode;
	/**
	 * Holds the single byte read from reply 0x801A0003.
	 */
	private byte status;
	/**
	 * slotTypes and slotIds run in parallel: index = slot widget position minus 10, and -1 marks
	 * an empty slot.
	 */
	private byte[] slotTypes;
	private byte[] slotIds;
	private byte[] slotFlags;
	/**
	 * Set only from reply 0x801A0013; compared against postage and fee before items or money are
	 * added.
	 */
	public int balance;
	/**
	 * Written as an int after the three strings in sendMail; clearState sets it back to 0.
	 */
	public int fee;
	/**
	 * baseCost and unitCost feed the postage formula. Example: baseCost 50, unitCost 100 and two
	 * items give 50 + 200 = 250.
	 */
	public int baseCost;
	public int unitCost;
	/**
	 * Three strings sent in order by sendMail. The edit form prefills from them,
	 * fillRecipientFromSelection sets index 0, and handleEvent restores indexes 0 and 1 from the
	 * drafts.
	 */
	public String[] mailFields;
	/**
	 * Key of the tile picked in a list, -1 before any pick; it is written as a long in several
	 * requests.
	 */
	public long selectedMailId;
	/**
	 * commandIds, commandStyles and commandLabels are parallel tables. updateCommands passes lists
	 * of indexes into all three at once.
	 */
	private int[] commandIds;
	private int[] commandStyles;
	private String[] commandLabels;
	/**
	 * List position of the entry opened with 0x1A0006; the other list actions set it back to 0.
	 */
	public byte selectedIndex;
	/**
	 * draftRecipient and draftSubject are captured from the screen with menu id 0x1A0006 and
	 * written back when menu 0x1A0010 is handled.
	 */
	private String draftRecipient;
	private String draftSubject;

	public MailManager() {
		itemCount = 0;
		slotCount = 4;
		status = 0;
		// Every slot starts empty (-1) in all three slot arrays.
		slotTypes = new byte[] {-1, -1, -1, -1};
		slotIds = new byte[] {-1, -1, -1, -1};
		slotFlags = new byte[] {-1, -1, -1, -1};
		fee = 0;
		baseCost = 0;
		unitCost = 0;
		mailFields = new String[3];
		selectedMailId = -1L;
		// Entry i of commandIds, commandStyles and commandLabels describes one command, so the
		// three arrays must keep the same order and length (12).
		commandIds = new int[] {0x1A0006, 0x1A0034, 0x1A0007, 0x1A000B, 0x1A0026, 0x070008, 0x07000A, 0x1A0030, 0x1A0027, 0x1A0010, 0x1A000D, 0x1A000C};
		commandStyles = new int[] {2, 3, 8, 3, 3, 2, 2, 3, 3, 3, 3, 2};
		commandLabels = new String[] {"\u67E5\u770B", "\u5237\u65B0", "\u5220\u9664", "\u53D1\u9001", "\u7F16\u8F91", "\u9009\u62E9\u7269\u54C1", "\u67E5\u770B\u7269\u54C1", "\u5220\u9664\u7269\u54C1", "\u8F93\u5165\u91D1\u94B1", "\u56DE\u590D", "\u6536\u53D6", "\u67E5\u770B"};
		selectedIndex = 0;
		draftRecipient = null;
		draftSubject = null;
	}

	public static MailManager getInstance() {
		if (instance == null) {
			instance = new MailManager();
		}
		return instance;
	}

	public static void resetInstance() {
		instance = null;
	}

	public final byte getStatus() {
		return status;
	}

	public final void fillRecipientFromSelection() {
		ItemListPanel list;
		Tile item;
		InputField field;

		// Item 6 is read from the screen current before going back.
		list = (ItemListPanel) GameState.currentScreen.getItems().elementAt(6);
		if (list.selected) {
			item = (Tile) list.items.elementAt(list.selectedIndex);
			// goBackOnce runs before item 4 is read, so the text lands in the field of the screen
			// shown after going back, not in the list screen.
			PanelScreen.goBackOnce();
			this.mailFields[0] = item.primaryText;
			field = (InputField) GameState.currentScreen.getItems().elementAt(4);
			field.setText(this.mailFields[0]);
		}
	}

	public final void placeItem(int frameIndex, boolean showCount, byte count, byte slotId, byte slotType, byte colorIndex, String tooltip) {
		ProgressBarItem focused;

		Widget block;
		// Does nothing unless the focused widget is a slot and frameIndex is non-negative.
		if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
			block = GameState.currentScreen.focusWidget;
			if (frameIndex >= 0) {
				++this.itemCount;
				focused = (ProgressBarItem) GameState.currentScreen.focusWidget;
				// Only positions 10 to 13 are slots, and i - 10 maps them to array indexes 0 to 3.
				for (int i = 10; i < 14; ++i) {
					if (block == GameState.currentScreen.getItems().elementAt(i)) {
						focused.imageMode = 0;
						focused.imageFrame = frameIndex;
						if (showCount) {
							focused.setHasCount(true, count);
						} else {
							focused.hasCount = false;
						}
						focused.setTooltip(tooltip);
						focused.setColorIndex(colorIndex);
						focused.image = GameState.itemTiles;
						this.slotTypes[i - 10] = slotType;
						this.slotIds[i - 10] = slotId;
						// The slot now has an image, so updateCommands gives it the filled-slot
						// command set.
						this.updateCommands(focused);
						break;
					}
				}
				// Example: baseCost 50, unitCost 100 and itemCount 1 show 150, split by
				// showPostage into 1 and 50.
				MailManager.showPostage(this.baseCost + this.unitCost * this.itemCount);
			}
		}
	}

	/**
	 * Clears only fields, fee, slot arrays, drafts and count. Widgets, balance, costs, mode and
	 * selectedMailId are left as they are.
	 */
	public final void clearState() {
		for (int i = 0; i < this.mailFields.length; ++i) {
			this.mailFields[i] = null;
		}
		this.fee = 0;
		for (int i = 0; i < this.slotCount; ++i) {
			this.slotTypes[i] = -1;
			this.slotIds[i] = -1;
		}
		this.draftRecipient = null;
		this.draftSubject = null;
		this.itemCount = 0;
	}

	/**
	 * Undoes placeItem for the focused widget, which must be a ProgressBarItem or the cast throws
	 * ClassCastException.
	 */
	private void removeItem() {
		ProgressBarItem slot;
		byte[] itemKey;
		byte[] tradeItem;

		--itemCount;
		slot = (ProgressBarItem) GameState.currentScreen.focusWidget;
		slot.hasCount = false;
		slot.imageMode = -1;
		slot.setColorIndex((byte) -1);
		slot.image = null;
		slot.setTooltip("");
		for (int i = 10; i < 14; ++i) {
			if (slot == GameState.currentScreen.getItems().elementAt(i)) {
				// The slot's (type, id) pair is matched against each byte-array entry of
				// InventoryController's tradeItems.
				itemKey = new byte[] {slotTypes[i - 10], slotIds[i - 10]};
				for (int j = 0; j < InventoryController.getInstance().tradeItems.size(); ++j) {
					tradeItem = (byte[]) InventoryController.getInstance().tradeItems.elementAt(j);
					if (itemKey[0] == tradeItem[0] && itemKey[1] == tradeItem[1]) {
						InventoryController.getInstance().tradeItems.removeElementAt(j);
					}
				}
				slotTypes[i - 10] = -1;
				slotIds[i - 10] = -1;
				slotFlags[i - 10] = -1;
			}
		}
		// The image is now null, so the slot gets the empty-slot command set; postage is then
		// redrawn with the lowered count.
		this.updateCommands(slot);
		MailManager.showPostage(this.baseCost + this.unitCost * this.itemCount);
	}

	private void sendMail(int opcode) {
		Packet out;

		// The first string is checked before the second, so when both are empty only the dialog
		// for the first one appears and nothing is sent.
		if (mailFields[0] != null && !mailFields[0].equals("")) {
			if (mailFields[1] != null && !mailFields[1].equals("")) {
				out = new Packet(opcode);
				out.writeUTF(mailFields[0]);
				out.writeUTF(mailFields[1]);
				// A null third string is stored back as "", so it is non-null after any send
				// attempt.
				if (mailFields[2] == null) {
					mailFields[2] = "";
				}
				out.writeUTF(mailFields[2]);
				out.writeInt(fee);
				// All four slot pairs are written, empty ones as -1, -1, so the payload length
				// does not depend on itemCount.
				for (int i = 0; i < slotTypes.length; ++i) {
					out.writeByte(slotTypes[i]);
					out.writeByte(slotIds[i]);
				}
				NetworkClient.getInstance().enqueueMessage(out);
				GameState.setBusy(true);
			} else {
				GameDialog.openDialog((byte) 0, "\u6E29\u99A8\u63D0\u793A", "\u8BF7\u586B\u5199\u4E3B\u9898\uFF01", "\u786E\u5B9A", "", -1, -2);
			}
		} else {
			GameDialog.openDialog((byte) 0, "\u6E29\u99A8\u63D0\u793A", "\u8BF7\u586B\u5199\u6536\u4EF6\u4EBA\uFF01", "\u786E\u5B9A", "", -1, -2);
		}
	}

	public final void handleCommand(Widget widget, byte index) {
		Packet packet;
		int actionId;
		ItemListPanel list;
		Tile item;
		ProgressBarItem slot;
		Command returnCmd;
		Command sendCmd;

		// Acts only when a screen exists and flag 0x30000 is set.
		if (GameState.currentScreen != null && GameState.hasFlag(0x30000)) {
			// The popup entry at index is turned to text and parsed, so its string form must be a
			// decimal int or parseInt throws NumberFormatException.
			actionId = Integer.parseInt(new StringBuffer().append("").append(widget.popup.entries.elementAt(index)).toString());
			new Packet();
			// The opcode is fixed here, so each case only appends its payload before sending.
			packet = new Packet(actionId);
			switch (actionId) {
				case 0x070008:
					// Another item needs one unitCost left after current postage and fee. Example:
					// balance 500, baseCost 50, unitCost 100, two items and fee 100 give 500 - 250
					// - 100 = 150 >= 100, so inventory mode 11 opens; with three items 50 remains
					// and the dialog shows.
					if (this.balance - (this.baseCost + this.unitCost * this.itemCount) - this.fee >= this.unitCost) {
						InventoryController.getInstance().open((byte) 11);
						GameState.setBusy(true);
					} else {
						GameDialog.openDialog((byte) 0, "\u6E29\u99A8\u63D0\u793A", "\u5BF9\u4E0D\u8D77\u60A8\u7684\u91D1\u94B1\u4E0D\u8DB3\uFF01", "\u786E\u5B9A", "", 0x20004, -2);
					}
					break;
				case 0x07000A:
					slot = (ProgressBarItem) GameState.currentScreen.focusWidget;
					// Writes the focused slot's type and id. If focus is on none of the slots, the
					// packet goes out with no payload.
					for (int i = 10; i < 10 + this.slotCount; ++i) {
						if (slot == GameState.currentScreen.getItems().elementAt(i)) {
							packet.writeByte(this.slotTypes[i - 10]);
							packet.writeByte(this.slotIds[i - 10]);
						}
					}
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
					break;
				case 0x1A0006:
				case 0x1A0007:
				case 0x1A0033:
					// With a list, the selected tile's key becomes selectedMailId. 0x1A0033 and
					// 0x1A0006 send it at once, and 0x1A0007 first opens a two-button dialog given
					// 0x1A0007.
					if (widget instanceof ItemListPanel) {
						list = (ItemListPanel) widget;
						if (list.items.size() > 0 && list.selected) {
							item = (Tile) list.items.elementAt(list.selectedIndex);
							this.selectedMailId = item.key;
							if (actionId == 0x1A0033) {
								packet.writeLong(this.selectedMailId);
								this.selectedIndex = 0;
								NetworkClient.getInstance().enqueueMessage(packet);
								GameState.setBusy(true);
							} else if (actionId == 0x1A0006) {
								packet.writeLong(this.selectedMailId);
								this.selectedIndex = list.selectedIndex;
								NetworkClient.getInstance().enqueueMessage(packet);
								GameState.setBusy(true);
							} else {
								GameDialog.openDialog((byte) 0, "\u6E29\u99A8\u63D0\u793A", "\u60A8\u786E\u5B9A\u8981\u5220\u9664\u6B64\u5C01\u90AE\u4EF6\u4E48\uFF1F", "\u786E\u5B9A", "\u8FD4\u56DE", 0x1A0007, -1);
							}
						}
					} else if (GameState.currentScreen.getMenuId() == 0x1A0006) {
						MenuBuilder.closeMenu();
						PanelScreen.goBack();
						packet.writeLong(this.selectedMailId);
						packet.writeByte(MailManager.mode);
						this.selectedIndex = 0;
						NetworkClient.getInstance().enqueueMessage(packet);
						GameState.setBusy(true);
					}
					break;
				case 0x1A0008:
					// Sends the mode byte alone.
					packet.writeByte(MailManager.mode);
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
					break;
				case 0x1A000B:
					this.sendMail(actionId);
					break;
				case 0x1A000C:
					// Sends the focused widget's position in the screen item list as a byte.
					for (byte i = 0; i < GameState.currentScreen.getItems().size(); ++i) {
						if (GameState.currentScreen.getItems().elementAt(i) == GameState.currentScreen.focusWidget) {
							packet.writeByte(i);
							NetworkClient.getInstance().enqueueMessage(packet);
							GameState.setBusy(true);
						}
					}
					break;
				case 0x1A000D:
					packet.writeLong(this.selectedMailId);
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
					// promptExit runs after the request is queued.
					GameState.currentScreen.promptExit();
					break;
				case 0x1A0010:
					packet.writeLong(this.selectedMailId);
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
					break;
				case 0x1A0026: {
					// Two fields allow 6 characters and one allows 150. TextField.setString throws
					// IllegalArgumentException for longer text, so the stored strings must fit
					// those limits.
					Form form = new Form("\u7F16\u8F91\u90AE\u4EF6");
					TextField receiver = new TextField("\u8BF7\u8F93\u5165\u6536\u4EF6\u4EBA\uFF1A", "", 6, TextField.ANY);
					TextField subject = new TextField("\u8BF7\u8F93\u5165\u4E3B\u9898\uFF1A", "", 6, TextField.ANY);
					TextField body = new TextField("\u8BF7\u8F93\u5165\u90AE\u4EF6\u5185\u5BB9\uFF1A", "", 150, TextField.ANY);
					form.append(receiver);
					form.append(subject);
					form.append(body);
					if (this.mailFields[0] != null && !this.mailFields[0].equals("")) {
						receiver.setString(this.mailFields[0]);
					}
					if (this.mailFields[1] != null && !this.mailFields[1].equals("")) {
						subject.setString(this.mailFields[1]);
					}
					if (this.mailFields[2] != null && !this.mailFields[2].equals("")) {
						body.setString(this.mailFields[2]);
					}
					sendCmd = new Command(Palette.texts[2], Command.OK, 0);
					returnCmd = new Command(Palette.texts[1], Command.CANCEL, 1);
					form.addCommand(sendCmd);
					form.addCommand(returnCmd);
					// setCurrent replaces the game screen with the form; both commands are handled
					// by MailComposeListener, which receives this manager and the three fields.
					form.setCommandListener(new MailComposeListener(this, sendCmd, receiver, form, subject, body, returnCmd));
					GameState.midlet.display.setCurrent(form);
					break;
				}
				case 0x1A0027:
					if (this.itemCount > 0) {
						// Money available is balance minus postage, with fee not subtracted.
						// Example: balance 1000, baseCost 50, unitCost 100 and two items leave 750
						// for unpackCoinLimits; zero or less shows a dialog and returns before
						// setPaused runs.
						if (this.balance - (this.baseCost + this.itemCount * this.unitCost) <= 0) {
							GameDialog.openDialog((byte) 0, "\u6E29\u99A8\u63D0\u793A", "\u5BF9\u4E0D\u8D77\u4F59\u989D\u4E0D\u8DB3\u60A8\u65E0\u6CD5\u6C47\u6B3E\uFF01", "\u786E\u5B9A", "", -1, -2);
							return;
						}
						AppUtils.unpackCoinLimits(this.balance - (this.baseCost + this.itemCount * this.unitCost));
					} else {
						// With no items, postage is just baseCost.
						if (this.balance - this.baseCost <= 0) {
							GameDialog.openDialog((byte) 0, "\u6E29\u99A8\u63D0\u793A", "\u5BF9\u4E0D\u8D77\u4F59\u989D\u4E0D\u8DB3\u60A8\u65E0\u6CD5\u6C47\u6B3E\uFF01", "\u786E\u5B9A", "", -1, -2);
							return;
						}
						AppUtils.unpackCoinLimits(this.balance - this.baseCost);
					}
					// Dialog type 48 is opened first and then its number fields are filled from
					// coinLimits.
					GameDialog.openDialog((byte) 48, "\u6E29\u99A8\u63D0\u793A", "", "\u786E\u5B9A", "\u8FD4\u56DE", 0x1A0029, -1);
					// the amount entry is capped at 16000
					if (AppUtils.coinLimits[0] > 16000) {
						GameState.dialog.setNumberFields(16000, (byte) 99, (byte) 99);
						GameState.dialog.applyNumberFields(16000, (byte) 99, (byte) 99);
					} else {
						GameState.dialog.setNumberFields(AppUtils.coinLimits[0], (byte) AppUtils.coinLimits[1], (byte) AppUtils.coinLimits[2]);
						GameState.dialog.applyNumberFields(AppUtils.coinLimits[0], (byte) AppUtils.coinLimits[1], (byte) AppUtils.coinLimits[2]);
					}
					break;
				case 0x1A0030:
					this.removeItem();
					break;
				case 0x1A0034:
					// Sends bytes 1 and 0; handleEvent sends the same opcode with the mode (1 or
					// 2) as the first byte.
					packet.writeByte((byte) 1);
					packet.writeByte((byte) 0);
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
					break;
				default:
					// Ids with no case are sent as a bare id.
					NetworkClient.getInstance().enqueueId(actionId);
					GameState.setBusy(true);
			}
			// Unpauses the widget after every case except the early returns of 0x1A0027.
			widget.setPaused(false);
		}
	}

	/**
	 * Clamps the three entered parts against AppUtils.coinLimits, highest part first. With limits
	 * {7, 50, 20}, input ("7", "60", "30") becomes ("7", "50", "20"), while ("8", "99", "99")
	 * becomes ("7", "99", "99") because only gold is replaced when gold is over the limit.
	 * Non-numeric text makes parseInt throw NumberFormatException.
	 */
	public static void updateAmountFields(String gold, String silver, String copper) {
		TextItem goldField;
		TextItem silverField;
		TextItem copperField;

		if (Integer.parseInt(gold) > AppUtils.coinLimits[0]) {
			gold = Integer.toString(AppUtils.coinLimits[0]);
		} else if (Integer.parseInt(gold) == AppUtils.coinLimits[0]) {
			if (Integer.parseInt(silver) >= AppUtils.coinLimits[1]) {
				silver = Integer.toString(AppUtils.coinLimits[1]);
				if (Integer.parseInt(copper) > AppUtils.coinLimits[2]) {
					copper = Integer.toString(AppUtils.coinLimits[2]);
				}
			}
		}
		goldField = (TextItem) GameState.currentScreen.getItems().elementAt(15);
		silverField = (TextItem) GameState.currentScreen.getItems().elementAt(17);
		copperField = (TextItem) GameState.currentScreen.getItems().elementAt(19);
		goldField.setText(gold);
		silverField.setText(silver);
		copperField.setText(copper);
	}

	// shows the amount split into hundreds and remainder
	public static void showPostage(int coins) {
		int silver;
		int copper;
		TextItem silverField;
		TextItem copperField;

		// Example: 150 shows 1 at item 24 and 50 at item 26; 40 leaves item 24 empty and shows 40
		// at item 26.
		copperField = (TextItem) GameState.currentScreen.getItems().elementAt(26);
		silverField = (TextItem) GameState.currentScreen.getItems().elementAt(24);
		if (coins < 100) {
			silverField.setText("");
			copperField.setText(new StringBuffer().append("").append(coins).toString());
		} else {
			silver = coins / 100;
			copper = coins % 100;
			if (silver == 0) {
				silverField.setText("");
			} else {
				silverField.setText(new StringBuffer().append("").append(silver).toString());
			}
			copperField.setText(new StringBuffer().append("").append(copper).toString());
		}
	}

	/**
	 * Each handled opcode reads exactly one value from packet; other opcodes are ignored.
	 */
	public final void handleMessage(int opcode, DataBuffer packet) {
		byte subcode;
		InputField recipientField;
		InputField subjectField;
		Tooltip contentField;
		ProgressBarItem firstSlot;
		ProgressBarItem secondSlot;
		ProgressBarItem thirdSlot;
		ProgressBarItem fourthSlot;
		TextItem goldField;
		TextItem silverField;
		TextItem copperField;

		switch (opcode) {
			case 0x801A0003:
				subcode = packet.readByte();
				this.status = subcode;
				break;
			case 0x801A000B:
				subcode = packet.readByte();
				// Only subcode 1 clears the screen and state; any other value changes nothing.
				if (subcode == 1) {
					recipientField = (InputField) GameState.currentScreen.getItems().elementAt(4);
					recipientField.setText("");
					subjectField = (InputField) GameState.currentScreen.getItems().elementAt(6);
					subjectField.setText("");
					contentField = (Tooltip) GameState.currentScreen.getItems().elementAt(8);
					contentField.setText("");
					firstSlot = (ProgressBarItem) GameState.currentScreen.getItems().elementAt(10);
					firstSlot.image = null;
					firstSlot.hasCount = false;
					firstSlot.setTooltip("");
					// The slot image is null before updateCommands, so the empty-slot command set
					// is applied.
					this.updateCommands(firstSlot);
					secondSlot = (ProgressBarItem) GameState.currentScreen.getItems().elementAt(11);
					secondSlot.image = null;
					secondSlot.hasCount = false;
					secondSlot.setTooltip("");
					this.updateCommands(secondSlot);
					thirdSlot = (ProgressBarItem) GameState.currentScreen.getItems().elementAt(12);
					thirdSlot.image = null;
					thirdSlot.hasCount = false;
					thirdSlot.setTooltip("");
					this.updateCommands(thirdSlot);
					fourthSlot = (ProgressBarItem) GameState.currentScreen.getItems().elementAt(13);
					fourthSlot.image = null;
					fourthSlot.hasCount = false;
					fourthSlot.setTooltip("");
					this.updateCommands(fourthSlot);
					goldField = (TextItem) GameState.currentScreen.getItems().elementAt(15);
					goldField.setText("");
					silverField = (TextItem) GameState.currentScreen.getItems().elementAt(17);
					silverField.setText("");
					copperField = (TextItem) GameState.currentScreen.getItems().elementAt(19);
					copperField.setText("");
					InventoryController.getInstance().resetTradeState();
					this.clearState();
					// clearState has set itemCount to 0, so this shows baseCost alone.
					MailManager.showPostage(this.baseCost + this.unitCost * this.itemCount);
				}
				break;
			case 0x801A0013:
				this.balance = packet.readInt();
		}
	}

	public final void updateCommands(Widget item) {
		MenuItem bar;
		byte[] visibleIndices;
		byte[] customIndices;
		ProgressBarItem slot;

		// Menus other than the three listed keep their commands.
		switch (GameState.currentScreen.getMenuId()) {
			case 0x1A0001:
				if (item instanceof ProgressBarItem) {
					slot = (ProgressBarItem) item;
					// Indexes point into the three command tables: an empty slot gets entry 5 and
					// a filled slot gets entry 7, with 4, 8 and 3 shared.
					visibleIndices = slot.image == null ? new byte[] {4, 5, 8, 3} : new byte[] {4, 7, 8, 3};
					AppUtils.setupList(item, visibleIndices, this.commandLabels, this.commandIds, this.commandStyles);
				}
				break;
			case 0x1A0003:
				bar = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
				bar.setField("\u64CD\u4F5C", 0);
				break;
			case 0x1A0006:
				// The list at item 5 always gets entries 9, 10 and 2; a filled slot also gets
				// entry 11.
				customIndices = new byte[] {9, 10, 2};
				Widget dropdown = (Widget) GameState.currentScreen.getItems().elementAt(5);
				AppUtils.setupList(dropdown, customIndices, this.commandLabels, this.commandIds, this.commandStyles);
				if (item instanceof ProgressBarItem) {
					slot = (ProgressBarItem) item;
					customIndices = slot.image == null ? new byte[] {9, 10, 2} : new byte[] {9, 10, 11, 2};
					AppUtils.setupList(item, customIndices, this.commandLabels, this.commandIds, this.commandStyles);
				}
		}
	}

	public static void buildMenu(ItemListPanel list) {
		String[] labels;
		int[] commandIds;
		int[] commandStyles;
		OptionBar dropdown;
		MenuBuilder menu;

		switch (GameState.currentScreen.getMenuId()) {
			case 0x1A0003:
				dropdown = (OptionBar) GameState.currentScreen.getItems().elementAt(6);
				// The mode is read again each time the menu is built.
				MailManager.mode = dropdown.getSelectedIndex();
				labels = null;
				commandIds = null;
				commandStyles = null;
				// Mode 1 with an enabled selection gets five entries and mode 2 gets two;
				// otherwise setEntries receives null arrays.
				if (MailManager.mode == 1 && list.isSelectedEnabled()) {
					labels = new String[] {"\u67E5\u770B", "\u6536\u85CF", "\u5237\u65B0", "\u5220\u9664", "\u5168\u90E8\u5220\u9664"};
					commandIds = new int[] {0x1A0006, 0x1A0033, 0x1A0034, 0x1A0007, 0x1A0008};
					commandStyles = new int[] {2, 3, 3, 3, 3};
				}
				if (MailManager.mode == 2 && list.isSelectedEnabled()) {
					labels = new String[] {"\u67E5\u770B", "\u5220\u9664"};
					commandIds = new int[] {0x1A0006, 0x1A0007};
					commandStyles = new int[] {2, 3};
				}
				menu = new MenuBuilder((byte) 0, list);
				menu.setEntries(labels, commandIds, commandStyles);
		}
	}

	public final void handleEvent() {
		MenuItem bar;
		OptionBar dropdown;
		TextItem recipientField;
		TextItem subjectField;
		InputField recipientWidget;
		InputField subjectWidget;
		Packet out;

		if (GameState.currentScreen != null) {
			switch (GameState.currentScreen.getMenuId()) {
				case 0x1A0001:
					bar = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
					// With focus on a dropdown the bar label is cleared and unpaused; otherwise
					// the label is set and updateMenuBar(2) runs.
					if (GameState.currentScreen.focusWidget instanceof OptionBar) {
						bar.setField("", 0);
						bar.setPaused(false);
					} else {
						bar.setField("\u64CD\u4F5C", 0);
						AppUtils.updateMenuBar(2);
					}
					// With flag 0xC00, the dropdown at item 28 picks the request: 0x1A0001 for
					// mode 0, or clearState and trade reset followed by 0x1A0003 or 0x1A0035 for
					// modes 1 and 2.
					if (GameState.hasFlag(0xC00)) {
						dropdown = (OptionBar) GameState.currentScreen.getItems().elementAt(28);
						MailManager.mode = dropdown.getSelectedIndex();
						switch (MailManager.mode) {
							case 0:
								out = new Packet(0x1A0001);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								break;
							case 1:
								InventoryController.getInstance().resetTradeState();
								this.clearState();
								out = new Packet(0x1A0003);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								break;
							case 2:
								InventoryController.getInstance().resetTradeState();
								this.clearState();
								out = new Packet(0x1A0035);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								break;
						}
						return;
					}
					break;
				case 0x1A0003:
				case 0x1A0035:
					bar = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
					dropdown = (OptionBar) GameState.currentScreen.getItems().elementAt(6);
					if (GameState.currentScreen.focusWidget instanceof OptionBar) {
						bar.setField("", 0);
						bar.setPaused(false);
					} else {
						bar.setField("\u64CD\u4F5C", 0);
					}
					if (GameState.hasFlag(0xC00)) {
						// Here the dropdown sits at item 6, and modes 1 and 2 both send 0x1A0034
						// with the mode and 0 as payload.
						MailManager.mode = dropdown.getSelectedIndex();
						switch (MailManager.mode) {
							case 0:
								out = new Packet(0x1A0001);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								break;
							case 1:
								InventoryController.getInstance().resetTradeState();
								this.clearState();
								out = new Packet(0x1A0034);
								out.writeByte((byte) 1);
								out.writeByte((byte) 0);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								break;
							case 2:
								InventoryController.getInstance().resetTradeState();
								this.clearState();
								out = new Packet(0x1A0034);
								out.writeByte((byte) 2);
								out.writeByte((byte) 0);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								break;
						}
					}
					// Modes 0 and 1 set the dropdown back to index 1 and return; mode 2 leaves it
					// as chosen.
					if (MailManager.mode != 0 && MailManager.mode != 1) {
						break;
					}
					dropdown.setSelectedIndex((byte) 1);
					return;
				case 0x1A0006:
					recipientField = (TextItem) GameState.currentScreen.getItems().elementAt(4);
					subjectField = (TextItem) GameState.currentScreen.getItems().elementAt(6);
					// Both fields are read each time this runs, so the drafts follow the latest
					// text.
					this.draftRecipient = recipientField.getText();
					this.draftSubject = subjectField.getText();
					if (GameState.hasFlag(0x30000)) {
						if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
							bar = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
							bar.setField("", 0);
							bar.setPaused(false);
							return;
						}
						AppUtils.updateMenuBar(2);
						return;
					}
					break;
				case 0x1A0010:
					AppUtils.updateMenuBar(2);
					recipientWidget = (InputField) GameState.currentScreen.getItems().elementAt(4);
					subjectWidget = (InputField) GameState.currentScreen.getItems().elementAt(6);
					// Restored drafts also go into mailFields, so a later send uses them.
					if (this.draftRecipient != null) {
						recipientWidget.setText(this.draftRecipient);
						this.mailFields[0] = this.draftRecipient;
					}
					if (this.draftSubject != null) {
						subjectWidget.setText(this.draftSubject);
						this.mailFields[1] = this.draftSubject;
					}
					if (GameState.hasFlag(0xC00)) {
						dropdown = (OptionBar) GameState.currentScreen.getItems().elementAt(28);
						MailManager.mode = dropdown.getSelectedIndex();
						switch (MailManager.mode) {
							case 0:
								out = new Packet(0x1A0001);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								return;
							case 1:
								InventoryController.getInstance().resetTradeState();
								this.clearState();
								out = new Packet(0x1A0003);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								return;
							case 2:
								InventoryController.getInstance().resetTradeState();
								this.clearState();
								out = new Packet(0x1A0035);
								NetworkClient.getInstance().enqueueMessage(out);
								GameState.setBusy(true);
								break;
						}
					}
					break;
			}
		}
	}

	// returns the first character of text that is in the allowed set, or a space
	final char findSpecialChar(String text) {
		// Scans text left to right and tests each character against every colorMarkers entry;
		// empty text gives ' ', and null text throws NullPointerException.
		for (int index = 0; index < text.length(); ++index) {
			for (byte i = 0; i < Palette.colorMarkers.length; ++i) {
				if (text.charAt(index) == Palette.colorMarkers[i]) {
					return text.charAt(index);
				}
			}
		}
		return ' ';
	}
}
