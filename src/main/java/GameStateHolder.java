/**
 * Lazily created singleton that handles key input on four screens, chosen by the current screen's
 * menu id, and sends the player's choices to the server through NetworkClient. On menu 2228225 the
 * grid cursor is stored as bagSlot and sent. The later menu 2228226 sends that stored slot
 * together with the chosen option number, so the first step must run before the second for the
 * pair to match. Each send also marks the game busy.
 */
public final class GameStateHolder {

	/**
	 * Created on the first getInstance call; the check and the creation run without any lock.
	 */
	private static GameStateHolder instance = null;
	/**
	 * Grid cursor stored by menus 2228225 and 2228240; menu 2228226 later writes it as the first
	 * byte of packet 2228227.
	 */
	private byte bagSlot = 0;
	private byte optionNumber = 0;

	public static GameStateHolder getInstance() {
		if (instance == null)
			instance = new GameStateHolder();
		return instance;
	}

	public final byte getBagSlot() {
		return this.bagSlot;
	}

	public final byte getOptionNumber() {
		return this.optionNumber;
	}

	/**
	 * Does nothing when no screen is open. Widgets are fetched by fixed position (grid at 3,
	 * option bar at 4 or list at 3 or 4), so the loaded layout must put them there or the casts
	 * fail.
	 */
	public final void handleScreenKeys() {
		if (GameState.currentScreen != null) {
			switch (GameState.currentScreen.getMenuId()) {
			case 2228225: {
				OptionBar optionBar = (OptionBar) GameState.currentScreen.getItems().elementAt(4);
				InventoryGrid grid = (InventoryGrid) GameState.currentScreen.getItems().elementAt(3);
				InventoryController.getInstance();
				InventoryController.applyGridState(optionBar, grid, (byte) 2);
				// When the option bar holds focus, selection moves to the grid so that cursor keys
				// act on the grid.
				if (GameState.currentScreen.focusWidget instanceof OptionBar) {
					optionBar.select(false, GameState.currentScreen);
					grid.select(true, GameState.currentScreen);
				}

				if (GameState.hasFlag(196608)) {
					this.bagSlot = grid.cursor;
					MenuBuilder.closeMenu();
					Packet packet = new Packet(2228226);
					packet.writeByte(grid.cursor);
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
				}

				return;
			}
			case 2228226: {
				if (!GameState.hasFlag(196608)) {
					return;
				}

				ItemListPanel panel = (ItemListPanel) GameState.currentScreen.getItems().elementAt(4);
				// The list index is zero-based but is sent one-based, so the third row (index 2)
				// is sent as 3.
				this.optionNumber = (byte) (panel.selectedIndex + 1);
				Packet packet = new Packet(2228227);
				packet.writeByte(this.bagSlot);
				packet.writeByte((byte) (panel.selectedIndex + 1));
				NetworkClient.getInstance().enqueueMessage(packet);
				GameState.setBusy(true);
				PanelScreen.goBackOnce();
				return;
			}
			case 2228240: {
				OptionBar optionBar = (OptionBar) GameState.currentScreen.getItems().elementAt(4);
				InventoryGrid grid = (InventoryGrid) GameState.currentScreen.getItems().elementAt(3);
				InventoryController.getInstance();
				InventoryController.applyGridState(optionBar, grid, (byte) 2);
				if (GameState.currentScreen.focusWidget instanceof OptionBar) {
					optionBar.select(false, GameState.currentScreen);
					grid.select(true, GameState.currentScreen);
				}

				if (GameState.hasFlag(196608)) {
					this.bagSlot = grid.cursor;
					Packet packet = new Packet(2228241);
					packet.writeByte(grid.cursor);
					NetworkClient.getInstance().enqueueMessage(packet);
					GameState.setBusy(true);
				}

				return;
			}
			case 3276801: {
				ItemListPanel panel = (ItemListPanel) GameState.currentScreen.getItems().elementAt(3);
				String label;
				// Only the first row shows the label and, with flag 196608, sends request 3276802;
				// any other row clears the field text.
				if (panel.selectedIndex == 0) {
					label = "领取";
					AppUtils.updateFieldText(label, (byte) 0);
					if (GameState.hasFlag(196608)) {
						NetworkClient.getInstance().enqueueId(3276802);
						GameState.setBusy(true);
					}
				} else {
					label = "";
					AppUtils.updateFieldText(label, (byte) 0);
				}

				return;
			}
			default:
				return;
			}
		}
	}
}
