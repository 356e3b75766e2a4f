/*
 * Builds two pop-up menus from a stored record, placed above the two HUD buttons, and turns each
 * chosen entry into a client action. The constructor fills the static leftMenu and rightMenu,
 * which persist across instances. update sends input to the active side, or to that side's child
 * menu while it is paused, and passes the same menu to handleAction. handleAction reads the
 * selected entry's numeric id and opens child menus, dialogs or mode changes, or queues ids and
 * packets on NetworkClient, then clears the HUD button selection once the game is busy. paint
 * follows update's choice of menu.
 */
import javax.microedition.lcdui.Graphics;

public final class GameMenuScreen extends Widget {
	
	public static MenuBuilder leftMenu;
	public static MenuBuilder rightMenu;
	/**
	 * Chooses the side that update and paint use; true until setActive changes it.
	 */
	private boolean leftActive;
	private short leftMenuX;
	private short leftMenuY;
	
	static {
		leftMenu = null;
		rightMenu = null;
	}
	
	public GameMenuScreen() {
		super((short)0, (short)0, (short)0, (short)0, null);
		this.leftActive = true;
		
		// When the record is absent both statics keep whatever an earlier instance set, null at
		// first, and update then just leaves menu mode.
		byte[] record = AppUtils.accessRecord(true, null, "rightMenu");
		if (record != null) {
			DataBuffer buf = new DataBuffer(record);
			// skip the record header
			buf.readByte();
			buf.readInt();
			
			// entries are split between both menus, the left one takes the odd extra entry
			byte count = buf.readByte();
			
			// With count 5 the left menu takes 5/2 + 5%2 = 3 entries and the right one the
			// remaining 2; left entries are read first, so this read order must match the record
			// layout.
			String[] labels = new String[count/2 + count%2];
			int[] ids = new int[count/2 + count%2];
			int[] flags = new int[count/2 + count%2];
			
			for (int i=0; i<count/2 + count%2; i++) {
				labels[i] = buf.readUTF();
				ids[i] = buf.readInt();
				flags[i] = buf.readByte();
			}
			
			scene = new PanelScreen((short)0, (short)0, GameState.screenWidth, GameState.screenHeight);
			leftMenu = new MenuBuilder((byte)4, scene);
			// Entries are set before positioning because the Y value uses the menu's height,
			// putting its bottom edge at the left HUD button's top.
			leftMenu.setEntries(labels, ids, flags);
			// Needs the HUD to expose at least two buttons: index 0 places the left menu, index 1
			// the right.
			TextItem[] menuItems = ScreenManager.getInstance().hud.getButtons();
			leftMenuX = menuItems[0].x;
			leftMenuY = (short)(menuItems[0].y - leftMenu.height);
			leftMenu.setX(leftMenuX);
			leftMenu.setY(leftMenuY);
			scene.addItem(leftMenu);
			
			labels = new String[count/2];
			ids = new int[count/2];
			flags = new int[count/2];

			for (int i=0; i<count/2; i++) {
				labels[i] = buf.readUTF();
				ids[i] = buf.readInt();
				flags[i] = buf.readByte();
			}
			
			rightMenu = new MenuBuilder((byte)4, scene);
			rightMenu.setEntries(labels, ids, flags);
			TextItem rightButton = menuItems[1];
			// Right-aligns the menu with its button: a button at x 200 with width 40 and a menu
			// 100 wide gives x 140.
			rightMenu.setX((short)(rightButton.x + rightButton.width - rightMenu.width));
			rightMenu.setY((short)(rightButton.y - rightMenu.height));
			scene.addItem(rightMenu);
		} 
		
		select(true, null);
	}

	protected final void update() {
		if (leftMenu == null) {
			// no menu record yet: there is nothing to open
			GameState.setMode((byte)0);
			return;
		}
		if (leftActive) {
			// While a side is paused with a child menu open, input goes to the child and the child
			// becomes the action source.
			if (leftMenu.paused && leftMenu.popup != null) {
				leftMenu.popup.update();
				handleAction(leftMenu.popup);
				
			} else {
				leftMenu.update();
				handleAction(leftMenu);
			}
		} else {
			// rightMenu is created together with leftMenu, so it is non-null whenever this branch
			// runs.
			if (rightMenu.paused && rightMenu.popup != null) {
				rightMenu.popup.update();
				handleAction(rightMenu.popup);
			} else {
				rightMenu.update();
				handleAction(rightMenu);
			}
		}
	}
	
	private void handleAction(MenuBuilder source) {
		// Runs every frame; the flag checks decide whether this frame confirms an entry, cancels,
		// or does nothing.
		int index = source.index;
		if (GameState.hasFlag(245760)) {
			// Under these flags the active side is only unpaused, which stops routing input to its
			// child menu, and nothing is dispatched.
			if (leftActive && GameState.hasFlag(16384)) {
				leftMenu.setPaused(false);
				return;
			}
			if (!leftActive && GameState.hasFlag(32768)) {
				rightMenu.setPaused(false);
				return;
			}
			// set when the HUD selection has to be cleared regardless of the refresh state
			boolean clearHud = false;
			// The entry is turned into text and parsed, so it must print as a decimal integer or
			// parseInt throws NumberFormatException.
			int actionId = Integer.parseInt((new StringBuffer()).append("").append(source.entries.elementAt(index)).toString());
			switch (actionId) {
			case 65542:
			case 65543: {
				// Built inline rather than through openSubMenu so entries can be added
				// conditionally; pausing the source moves update and paint to the new child.
				MenuBuilder menu = new MenuBuilder((byte)5, source);
				source.setPaused(true);
				menu.addEntry("脱离卡死", 262202, 3);
				// The extra entry is added only when the channel equals this value.
				if ("4dcn".equals(Config.fromChannel))
					menu.addEntry("游戏论坛", 393249, 3);
				menu.addEntry("显示设置", 393248, 3);
				menu.addEntry("流量设置", 393254, 3);
				menu.addEntry("切换角色", 1114122, 3);
				menu.addEntry("切换账号", 1114121, 3);
				menu.addEntry("退出游戏", 1114123, 3);
				break;
			}
			case 196609: {
				String[] labels = {"世界地图", "本地地图", "查询NPC"};
				int[] ids = {196614, 196615, 196616};
				int[] colors = {3, 3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 196614:
				// Each map entry stores its own displayMode (0, 1 or 2) before the request; 196616
				// also targets the current map and sends a waypoint instead of queuing the id.
				WorldMap.getInstance().displayMode = 0;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 196615:
				WorldMap.getInstance().displayMode = 1;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 196616:
				WorldMap.getInstance().displayMode = 2;
				WorldMap.getInstance().targetWaypoint = WorldMap.getInstance().currentMapId;
				WorldMap.getInstance().sendWaypoint();
				break;
			case 262170: {
				String[] labels = {"战斗设置", "内挂设置", "启动内挂", "停止内挂"};
				int[] ids = {262195, 262192, 262196, 262193};
				int[] colors = {3, 3, 3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 262192:
				// The queued id differs from the chosen one here and in the 262195 case.
				NetworkClient.getInstance().enqueueId(262199);
				GameState.setBusy(true);
				break;
			case 262193:
				PlayerCharacter.getInstance().setAutoFight(false);
				NetworkClient.getInstance().enqueueId(actionId);
				break;
			case 262195:
				NetworkClient.getInstance().enqueueId(262170);
				GameState.setBusy(true);
				break;
			case 262196:
				// If auto-fight is already on, a confirmation dialog with confirm id 262198
				// replaces the request; otherwise the id is queued and the game returns to mode 0.
				if (PlayerCharacter.getInstance().isAutoFight()) {
					String msg = "当前内挂启动中，重新启动将再次扣除活力并计时，确定启动？";
					GameDialog.openDialog((byte)0, "温馨提示", msg, "确定", "取消", 262198, -1);
					break;
				}
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setMode((byte)0);
				break;
			case 327705:
				// Unpausing the parent closes this child menu before both ids are handed over
				// together as pending.
				source.parentWidget.setPaused(false);
				NetworkClient.getInstance().setPendingIds(new int[] {327723, 327705});
				GameState.menuIndex = index;
				GameState.setBusy(true);
				break;
			case 327723: {
				String[] labels = {"已接任务", "可接任务"};
				int[] ids = {327705, 327705};
				int[] colors = {3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 393217:
			case 393218:
			case 393219:
			case 393222:
			case 393223:
				// The check is on position, not id: the fifth entry of the 393232 child menu
				// (index 4, id 393223) only shows a dialog.
				if (index == 4) {
					GameDialog.openDialog((byte)0, "温馨提示", "暂未开放", "确定", "", -1, -2);
					break;
				}
				// menuIndex records the chosen position, as in several cases below.
				GameState.menuIndex = index;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 393232: {
				String[] labels = {"角色状态", "攻防装备", "荣誉功勋", "剩余时间", "个人资料", "先天系统"};
				int[] ids = {393217, 393218, 393219, 393222, 393223, 393233};
				int[] colors = {3, 3, 3, 3, 3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 393233:
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 393248:
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 393249:
				// Returns at once, so the HUD deselection at the end is skipped.
				Config.getInstance().requestPageList();
				return;
			case 393254:
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 458753: {
				PlayerCharacter player = PlayerCharacter.getInstance();
				// Following is switched off before the bag opens, as in each other case that
				// checks isFollowing.
				if (player.isFollowing()) {
					PlayerCharacter.getInstance().setFollowing(false);
				}
				source.parentWidget.setPaused(false);
				InventoryController bag = InventoryController.getInstance();
				bag.open((byte)0);
				GameState.menuIndex = index;
				// The bag opens locally without setting busy, so clearHud forces the HUD
				// deselection below.
				clearHud = true;
				break;
			}
			case 458755: {
				PlayerCharacter player = PlayerCharacter.getInstance();
				if (player.isFollowing()) {
					PlayerCharacter.getInstance().setFollowing(false);
				}
				Packet packet = new Packet(actionId);
				packet.writeByte((byte)1);
				NetworkClient.getInstance().enqueueMessage(packet);
				GameState.setBusy(true);
				break;
			}
			case 458760: {
				String[] labels = {"武器装备", "物品道具", "材料宝石", "任务道具"};
				int[] ids = {458753, 458753, 458753, 458753};
				int[] colors = {3, 3, 3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 524290: {
				String[] labels = {"宠物属性", "宠物背包"};
				int[] ids = {0x80003, 0x80003};
				int[] colors = {3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 524291: {
				PlayerCharacter player = PlayerCharacter.getInstance();
				if (player.isFollowing()) {
					PlayerCharacter.getInstance().setFollowing(false);
				}
				source.parentWidget.setPaused(false);
				NetworkClient.getInstance().setPendingIds(new int[] {0x80002, 0x80003});
				GameState.menuIndex = index;
				GameState.setBusy(true);
				break;
			}
			case 589825:
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				// The 3538945 child menu maps its first two entries to this id; index 1 sets
				// FriendListMenu.phase to 2, any other index sets 0.
				if (index == 1) {
					if (FriendListMenu.getInstance().phase != 2)
						FriendListMenu.getInstance().phase = 2;
					break;
				}
				if (FriendListMenu.getInstance().phase != 0)
					FriendListMenu.getInstance().phase = 0;
				break;
			case 655361: {
				String[] labels = {"聊天界面", "自设聊天", "设置频道"};
				int[] ids = {655371, 655372, 655373};
				int[] colors = {3, 3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 655371:
				ChatChannel.activeView = new ChatChannel((byte)100);
				GameState.setMode((byte)3);
				NetworkClient.getInstance().enqueueId(0xa0008);
				break;
			case 655372:
				PetMenuHandler.getInstance();
				PetMenuHandler.openChatSave();
				break;
			case 655373:
				ChatChannel.openChannelFilter();
				break;
			case 720904: {
				source.parentWidget.setPaused(false);
				Packet packet = new Packet(actionId);
				NetworkClient.getInstance().enqueueMessage(packet);
				GameState.setBusy(true);
				break;
			}
			case 720919: {
				Packet packet = new Packet(actionId);
				NetworkClient.getInstance().enqueueMessage(packet);
				GameState.setBusy(true);
				break;
			}
			case 720920:
				MessagePanel.showMessage("暂未开放", null);
				break;
			case 721151: {
				String[] labels = {"队伍信息", "附近队伍", "副本重置", "副本难度"};
				int[] ids = {720904, 720935, 720919, 720920};
				int[] colors = {3, 3, 3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 1114119:
				GameDialog.openDialog((byte)64, "声音设置", "", "确定", "返回", 1114119, 1114125);
				GameState.dialog.setOptions("声音设置", new String[] {"开启", "关闭"}, GameState.musicOn ? (byte)0 : (byte)1);
				break;
			case 1114121:
				GameDialog.openDialog((byte)0, "切换账号", "是否退回到游戏主菜单界面？", "确定", "返回", actionId, -1);
				break;
			case 1114122:
				GameDialog.openDialog((byte)0, "切换角色", "是否退回到选择角色界面？", "确定", "返回", -4, -1);
				break;
			case 1114123:
				GameState.setState((byte)1);
				break;
			case 1310721:
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 1572865: {
				String[] labels = {"门派技能", "生产技能", "威望技能", "帮派技能"};
				int[] ids = {2162784, 2162784, 2162784, 2162784};
				int[] colors = {3, 3, 3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			case 1572870:
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 1638404: {
				Packet packet = new Packet(actionId);
				packet.writeShort((short)1);
				NetworkClient.getInstance().enqueueMessage(packet);
				GameState.setBusy(true);
				break;
			}
			case 1703937: {
				PlayerCharacter player = PlayerCharacter.getInstance();
				if (player.isFollowing()) {
					PlayerCharacter.getInstance().setFollowing(false);
				}
				source.parentWidget.setPaused(false);
				GameState.closeScreen();
				Packet packet = new Packet(actionId);
				NetworkClient.getInstance().enqueueMessage(packet);
				GameState.setBusy(true);
				break;
			}
			case 1703939: {
				PlayerCharacter player = PlayerCharacter.getInstance();
				if (player.isFollowing()) {
					PlayerCharacter.getInstance().setFollowing(false);
				}
				source.parentWidget.setPaused(false);
				GameState.closeScreen();
				Packet packet = new Packet(actionId);
				NetworkClient.getInstance().enqueueMessage(packet);
				GameState.setBusy(true);
				break;
			}
			case 1703986:
				showMailMenu(source);
				break;
			case 2162784: {
				PlayerCharacter player = PlayerCharacter.getInstance();
				if (player.isFollowing()) {
					PlayerCharacter.getInstance().setFollowing(false);
				}
				source.parentWidget.setPaused(false);
				NetworkClient.getInstance().setPendingIds(new int[] {1572865, 2162784, 393236, 1638532});
				GameState.menuIndex = index;
				GameState.setBusy(true);
				break;
			}
			case 2293762:
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 2424833:
				GameState.menuIndex = index;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 2424836: {
				MenuBuilder menu = new MenuBuilder((byte)5, source);
				source.setPaused(true);
				menu.addEntry("令牌商城", 0x250001, 3);
				menu.addEntry("元宝商城", 0x250005, 3);
				menu.addEntry("游戏币商城", 0x250006, 3);
				menu.addEntry("工资商城", 0x250007, 3);
				menu.addEntry("神秘商城", 2424845, 3);
				menu.addEntry("元宝充值", 0x280001, 3);
				menu.addEntry("领取工资", 0x320001, 3);
				menu.addEntry("本月记录", 0x25000b, 3);
				menu.addEntry("上月记录", 0x25000c, 3);
				break;
			}
			case 2424837:
				GameState.menuIndex = index;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 2424838:
				GameState.menuIndex = index;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 2424839:
				GameState.menuIndex = index;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 2424843:
				// These two cases store a fixed menuIndex, 0 or 1, instead of the selected
				// position.
				GameState.menuIndex = 0;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 2424844:
				GameState.menuIndex = 1;
				NetworkClient.getInstance().enqueueId(actionId);
				GameState.setBusy(true);
				break;
			case 2424845:
				NetworkClient.getInstance().setPendingIds(new int[] {2424845, 2424846});
				GameState.menuIndex = 0;
				GameState.setBusy(true);
				break;
			case 3473409: {
				ItemActionHandler.playerId = PlayerCharacter.getInstance().getCurrentSkillId();
				Packet packet = new Packet(actionId);
				packet.writeInt(ItemActionHandler.playerId);
				NetworkClient.getInstance().enqueueMessage(packet);
				GameState.setBusy(true);
				break;
			}
			case 3538945: {
				String[] labels = {"好友", "仇人", "师徒", "兄弟", "情侣"};
				int[] ids = {0x90001, 0x90001, 0x260001, 0x360002, 0x370001};
				int[] colors = {3, 3, 3, 3, 3};
				openSubMenu(source, labels, ids, colors);
				break;
			}
			default:
				// Any id without a case of its own is queued as is and marks the game busy.
				GameState.setBusy(true);
				NetworkClient.getInstance().enqueueId(actionId);
				break;
			}
			// A case that opens only a child menu or dialog leaves the buttons selected, unless
			// the game is already busy.
			if (GameState.isBusy() || clearHud) {
				TextItem[] hudItems = ScreenManager.getInstance().hud.getButtons();
				hudItems[0].select(false, null);
				hudItems[1].select(false, null);
			}
			return;
		}
		if (GameState.hasFlag(0x40000)) {
			// Cancel inside a child menu closes just that child by unpausing its parent; cancel on
			// a top-level menu leaves menu mode and deselects both HUD buttons.
			if (leftMenu.popup == source) {
				leftMenu.setPaused(false);
				return;
			}
			if (rightMenu.popup == source) {
				rightMenu.setPaused(false);
				return;
			}
			GameState.setMode((byte)0);
			TextItem[] hudItems = ScreenManager.getInstance().hud.getButtons();
			hudItems[0].select(false, null);
			hudItems[1].select(false, null);
		}
	}

	/**
	 * The widget is cast to MenuBuilder, so any other Widget type throws ClassCastException.
	 */
	public final void showMailMenu(Widget widget) {
		String labels[] = {"发送邮件", "接收邮件"};
		int values[] = {0x1a0001, 0x1a0003};
		int colors[] = {3, 3};
		openSubMenu((MenuBuilder)widget, labels, values, colors);
	}

	public final void paint(Graphics g) {
		if (leftMenu == null) {
			return;
		}
		// Only the active side is drawn, with its open child menu drawn over it.
		if (this.leftActive) {
			leftMenu.paint(g);
			paintPanel(g, leftMenu);
		} else {
			rightMenu.paint(g);
			paintPanel(g, rightMenu);
		}
	}
	
	private static void paintPanel(Graphics g, Widget owner) {
		// A child is drawn only while its owner is paused, the same test update uses to route
		// input.
		if (owner.paused && owner.popup != null) {
			owner.popup.paint(g);
		}
	}

	/**
	 * true selects the left menu and false the right one, for both update and paint.
	 */
	public final void setActive(boolean active) {
		this.leftActive = active;
	}
	
	
	private static void openSubMenu(MenuBuilder source, String[] options, int[] ids, int[] colors) {
		// Empty option arrays create nothing and leave source unpaused; otherwise a child is built
		// with source as parent and source is paused so input and painting move to it.
		if (options.length > 0) {
			MenuBuilder menu = new MenuBuilder((byte) 5, source);
			menu.setEntries(options, ids, colors);
			source.setPaused(true);
		}
	}
}
