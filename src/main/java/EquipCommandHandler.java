/**
 * Turns the focused widget on the current screen into a page/slot selection and sends it to the
 * server. refreshMenu reads the screen's menu id and focus widget, sets the soft-key or menu-item
 * label, and stores selectedPage and selectedSlot: a ProgressBarItem gives page -1 and its index
 * in the screen's item list, and an InventoryGrid gives page 0 and its cursor. For some menu ids
 * it also builds popups or, when flag 196608 is set, enqueues a packet and marks the game busy.
 * dispatchAction later parses the chosen popup entry as a command id and sends it with either the
 * current selection or the static savedPage/savedSlot pair recorded by command 917539.
 * handleMessage stores one short that getStatusEffects returns.
 */
public final class EquipCommandHandler {
	/**
	 * Lazily created shared instance; getInstance builds it on first use and after each reset.
	 */
	private static EquipCommandHandler instance = null;

	public static EquipCommandHandler getInstance() {
		if (instance == null) {
			instance = new EquipCommandHandler();
		}
		return instance;
	}

	/**
	 * The next getInstance call builds a fresh object with selectedPage, selectedSlot and
	 * statusEffects at their defaults; the static savedPage and savedSlot are not cleared.
	 */
	public static void reset() {
		instance = null;
	}

	/**
	 * Does nothing when no screen is shown or the menu id matches no case; each case reads the
	 * current focus widget, so it must be called after focus changes.
	 */
	public final void refreshMenu() {
		if (GameState.currentScreen != null) {
			switch (GameState.currentScreen.getMenuId()) {
				case 917520:
					// The label is non-empty only when the focused bar has an image or the grid
					// cell under the cursor holds an id other than -1, which marks an empty cell.
					if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
						ProgressBarItem bar;
						if ((bar = (ProgressBarItem) GameState.currentScreen.focusWidget).image != null) {
							AppUtils.updateFieldText("\u4fee\u7406", (byte) 0);
						} else {
							AppUtils.updateFieldText("", (byte) 0);
						}
					} else if (GameState.currentScreen.focusWidget instanceof InventoryGrid) {
						InventoryGrid grid;
						if ((grid = (InventoryGrid) GameState.currentScreen.focusWidget).items.ids[grid.cursor] != -1) {
							AppUtils.updateFieldText("\u4fee\u7406", (byte) 0);
						} else {
							AppUtils.updateFieldText("", (byte) 0);
						}
					}

					// Only with flag 196608 set is a packet sent, and an empty bar or empty cell
					// returns before any selection or packet is touched.
					if (GameState.hasFlag(196608)) {
						if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
							ProgressBarItem bar;
							if ((bar = (ProgressBarItem) GameState.currentScreen.focusWidget).image == null) {
								return;
							}

							InventoryController.getInstance().getClass();
							this.selectedPage = -1;
							// Identity search for the focus widget in the item list, so a focus at
							// element 3 gives selectedSlot 3; the byte counter wraps negative past
							// 127.
							byte index;
							for (index = 0; index < GameState.currentScreen.getItems().size()
									&& GameState.currentScreen.focusWidget != GameState.currentScreen.getItems().elementAt(index); index++) {
							}

							this.selectedSlot = index;
						} else {
							InventoryGrid grid;
							if ((grid = (InventoryGrid) GameState.currentScreen.focusWidget).items.ids[grid.cursor] == -1) {
								return;
							}

							this.selectedPage = 0;
							this.selectedSlot = grid.cursor;
						}

						Packet packet;
						(packet = new Packet(917521)).writeByte(this.selectedPage);
						packet.writeByte(this.selectedSlot);
						NetworkClient.getInstance().enqueueMessage(packet);
						GameState.setBusy(true);
					}
					break;
				case 917536:
					if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
						MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
						ProgressBarItem bar = (ProgressBarItem) GameState.currentScreen.focusWidget;
						int position;
						// Positions 5 and 7 differ from the other bars: an empty bar there gets a
						// non-empty label and, with flag 196608 set, closes the menu and sends
						// 917538 with no payload.
						if ((position = GameState.currentScreen.getItems().indexOf(GameState.currentScreen.focusWidget)) != 5 && position != 7) {
							if (bar.image != null) {
								menuItem.setField("\u64cd\u4f5c", 0);
								bar.persistent = false;
							} else {
								menuItem.setField("", 0);
								bar.persistent = true;
							}
						} else {
							if (bar.image != null) {
								menuItem.setField("\u64cd\u4f5c", 0);
								bar.persistent = false;
							} else {
								menuItem.setField("\u9009\u62e9", 0);
								bar.persistent = true;
							}

							if (GameState.hasFlag(196608) && bar.image == null) {
								MenuBuilder.closeMenu();
								Packet packet = new Packet(917538);
								NetworkClient.getInstance().enqueueMessage(packet);
								GameState.setBusy(true);
							}
						}
					}
					break;
				case 917538:
					if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
						MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
						ProgressBarItem bar = (ProgressBarItem) GameState.currentScreen.focusWidget;
						InventoryController.getInstance().getClass();
						// Bars always select page -1; the slot is only updated when the bar has an
						// image.
						this.selectedPage = -1;
						if (bar.image != null) {
							menuItem.setField("\u64cd\u4f5c", 0);
							bar.persistent = false;
							byte index;
							for (index = 0; index < GameState.currentScreen.getItems().size()
									&& bar != GameState.currentScreen.getItems().elementAt(index); index++) {
							}

							this.selectedSlot = index;
						} else {
							menuItem.setField("", 0);
							bar.persistent = true;
						}
					} else if (GameState.currentScreen.focusWidget instanceof InventoryGrid) {
						this.selectedPage = 0;
						InventoryGrid grid = (InventoryGrid) GameState.currentScreen.focusWidget;
						this.selectedSlot = grid.cursor;
					}
					break;
				case 917544:
				case 917548:
					if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
						MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
						ProgressBarItem bar = (ProgressBarItem) GameState.currentScreen.focusWidget;
						InventoryController.getInstance().getClass();
						this.selectedPage = -1;
						if (bar.image != null) {
							// dirty marks that this bar's popup has already been built, so its
							// entries are added once; the second entry's command follows the
							// screen, 917544 giving 917545 and 917548 giving 917549.
							if (!bar.dirty) {
								bar.dirty = true;
								bar.popup = null;
								MenuBuilder builder = new MenuBuilder((byte) 0, bar);
								builder.addEntry("\u67e5\u770b", 458762, 2);
								if (GameState.currentScreen.getMenuId() == 917544) {
									builder.addEntry("\u9009\u4e2d", 917545, 8);
								} else {
									builder.addEntry("\u9009\u4e2d", 917549, 8);
								}
							}

							menuItem.setField("\u64cd\u4f5c", 0);
							bar.persistent = false;
							byte index;
							for (index = 0; index < GameState.currentScreen.getItems().size()
									&& bar != GameState.currentScreen.getItems().elementAt(index); index++) {
							}

							this.selectedSlot = index;
						} else {
							menuItem.setField("", 0);
							bar.persistent = true;
						}
					} else if (GameState.currentScreen.focusWidget instanceof InventoryGrid) {
						this.selectedPage = 0;
						InventoryGrid grid = (InventoryGrid) GameState.currentScreen.focusWidget;
						this.selectedSlot = grid.cursor;
					}
					break;
				case 917547:
				case 917551:
					if (GameState.hasFlag(196608)) {
						MenuItem menuItem = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
						// The popup on item 2 is built only once; menu 917551 pairs 917544 with
						// 917546, and the other menu pairs 917548 with 917550.
						if (menuItem.popup == null) {
							MenuBuilder builder;
							if (GameState.currentScreen.getMenuId() == 917551) {
								(builder = new MenuBuilder((byte) 0, menuItem)).addEntry("\u9009\u62e9\u88c5\u5907", 917544, 2);
								builder.addEntry("\u88c5\u5907\u7075\u542f", 917546, 3);
							} else {
								(builder = new MenuBuilder((byte) 0, menuItem)).addEntry("\u9009\u62e9\u88c5\u5907", 917548, 2);
								builder.addEntry("\u88c5\u5907\u91cd\u94f8", 917550, 3);
							}
						}

						AppUtils.updateMenuBar(2);
					}
			}
		}

	}

	/**
	 * Runs only with flag 196608 set, a current screen, and either a widget that is not dirty or a
	 * real entry index; the entry's string form is parsed as a long and narrowed to int to get the
	 * command id.
	 */
	public final void dispatchAction(Widget widget, byte entryIndex) {
		if (GameState.currentScreen != null && (!widget.dirty || entryIndex != -1) && GameState.hasFlag(196608)) {
			int command = (int) Long.parseLong(new StringBuffer().append("").append(widget.popup.entries.elementAt(entryIndex)).toString());
			Packet packet = new Packet(command);
			switch (command) {
				case 458762:
				case 917537:
				case 917540:
				case 917544:
				case 917545:
				case 917548:
				case 917549:
					// On screen 917536 these commands send the pair saved by 917539 rather than
					// the live selection.
					switch (GameState.currentScreen.getMenuId()) {
						case 917536:
							packet.writeByte(savedPage);
							packet.writeByte(savedSlot);
							NetworkClient.getInstance().enqueueMessage(packet);
							GameState.setBusy(true);
							return;
						default:
							packet.writeByte(this.selectedPage);
							packet.writeByte(this.selectedSlot);
							NetworkClient.getInstance().enqueueMessage(packet);
							GameState.setBusy(true);
							return;
					}
				case 917538:
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
					return;
				case 917539:
					packet.writeByte(this.selectedPage);
					packet.writeByte(this.selectedSlot);
					// Recording the pair here lets later 917541 commands and screen 917536
					// commands refer to this selection even after focus moves.
					savedPage = this.selectedPage;
					savedSlot = this.selectedSlot;
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
					return;
				case 917541:
					packet.writeByte(savedPage);
					packet.writeByte(savedSlot);
					// Besides the saved pair, 917541 appends the focused widget's list index as an
					// int.
					packet.writeInt(GameState.currentScreen.getItems().indexOf(GameState.currentScreen.focusWidget));
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
					return;
				case 917546:
				case 917550:
					TextItem equipItem;
					// Items 13 and 14 must both hold non-blank text before sending; the item 13
					// text is checked first, so when both are blank only the second dialog
					// appears.
					String equipText = (equipItem = (TextItem) GameState.currentScreen.getItems().elementAt(13)).getText();
					TextItem materialItem = (TextItem) GameState.currentScreen.getItems().elementAt(14);
					String materialText = materialItem.getText();
					if (equipText != null && !"".equals(equipText.trim())) {
						if (materialText != null && !"".equals(materialText.trim())) {
							packet.writeByte(this.selectedPage);
							packet.writeByte(this.selectedSlot);
							NetworkClient.getInstance().enqueueMessage(packet);
							GameState.setBusy(true);
							return;
						}

						GameDialog.openDialog((byte) 0, "\u6e29\u99a8\u63d0\u793a", "\u60a8\u7684\u6ca1\u6709\u5145\u8db3\u7684\u6750\u6599\u3002", "\u786e\u5b9a", "", -1, -2);
						return;
					}

					GameDialog.openDialog((byte) 0, "\u6e29\u99a8\u63d0\u793a", "\u60a8\u7684\u8fd8\u6ca1\u6709\u9009\u62e9\u88c5\u5907\u3002", "\u786e\u5b9a", "", -1, -2);
					return;
			}
		}

	}

	/**
	 * Page is -1 for a progress-bar selection and 0 for a grid selection; slot is the list index
	 * or grid cursor.
	 */
	private byte selectedPage;
	private byte selectedSlot;
	private short statusEffects = 0;
	/**
	 * Static, so the pair survives reset and is shared by every instance.
	 */
	public static byte savedPage;
	public static byte savedSlot;

	/**
	 * Only one message id is handled; any other id leaves the buffer unread.
	 */
	public final void handleMessage(int messageId, DataBuffer buffer) {
		switch (messageId) {
			case -2146566106:
				this.statusEffects = buffer.readShort();
				break;
		}
	}

	public final short getStatusEffects() {
		return this.statusEffects;
	}
}
