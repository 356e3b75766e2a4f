/**
 * Turns player-list actions into client actions. handlePress reads a popup entry as a numeric
 * message code and then opens a private chat or sends the selected code to the server.
 * handleRelease relabels the menu for screen 0x370001 and, for a disabled selection, sends the
 * 0x90007 request itself.
 */
public final class CreditsScene {

	private static CreditsScene instance = null;

	public static CreditsScene getInstance() {
		if (instance == null) {
			instance = new CreditsScene();
		}
		return instance;
	}

	public static void handlePress(Widget widget, byte index) {

		if ((GameState.currentScreen != null)
				&& (GameState.hasFlag(0x30000))) {
			// The entry text is parsed as a decimal number and narrowed to int, so "720897" gives
			// 0xB0001. Text that is not a number throws NumberFormatException.
			String entry = widget.popup.entries.elementAt(index) + "";

			int code = (int) Long.parseLong(entry);

			// The packet is built for every code but sent only for 0xB0001 and 0x90007.
			Packet pkt = new Packet(code);
			switch (code) {

			case 0xA0006:
				ChatChannel.openPrivateChat(((ItemListPanel) widget)
						.getSelectedCode(), ((ItemListPanel) widget)
						.getSelectedSubtext());
				break;

			case 0xB0001:

				pkt.write(((ItemListPanel) widget).getSelectedCode());

				NetworkClient.getInstance().enqueueMessage(pkt);
				GameState.setBusy(true);

				break;
			case 0x90007:

				pkt.write(((ItemListPanel) widget).getSelectedCode());
				pkt.writeByte((byte) 0x1);

				NetworkClient.getInstance().enqueueMessage(pkt);
				GameState.setBusy(true);
				break;

			default:
			}
		}
	}

	public static void handleRelease() {

		if (GameState.currentScreen != null) {

			switch (GameState.currentScreen.getMenuId()) {
			case 0x370001:

				MenuItem item = (MenuItem) GameState.currentScreen
						.getItems().elementAt(2);
				ItemListPanel panel = (ItemListPanel) GameState.currentScreen.focusWidget;

				// An enabled selection only relabels the menu and returns. Otherwise the same
				// 0x90007 request as in handlePress is sent when flag 0x30000 is set.
				if (panel.isSelectedEnabled()) {
					item.setField("操作", 0);
					panel.persistent = false;
					return;
				} else {
					item.setField("详情", 0);
					panel.persistent = true;
				}

				if (GameState.hasFlag(0x30000)) {
					MenuBuilder.closeMenu();
					Packet pkt = new Packet(0x90007);
					pkt.write(panel.getSelectedCode());
					pkt.writeByte((byte) 0x1);
					NetworkClient.getInstance().enqueueMessage(pkt);
					GameState.setBusy(true);
				}

			}
		}

	}
}
