/*
 * Keeps the team state in static fields and fills it from server messages: the team list, the
 * leader id, the layout mode and a pending-refresh flag. It turns popup-menu choices and screen
 * actions into outgoing packets, or into local dialogs and messages. Each frame it paints the team
 * members, a card for the current combat target and a queued notice. handleMessage fills members,
 * leaderId and teamLocation. paint reads them, with teamLocation choosing the full or compact
 * layout. buildMemberMenu, handlePress and handleAction read the same state, and reset clears it.
 * Widgets are fetched by fixed positions in the current screen's item list, so those layouts must
 * keep their indices.
 */
import javax.microedition.lcdui.Graphics;

public final class TeamPanel {
	/**
	 * Spacing passed to the digit drawer for every level number, in both the team rows and the
	 * target card.
	 */
	private int digitSpacing = 0x7;
	/**
	 * 组队信息显示框左上角X坐标
	 */
	private int panelX = 5;
	/**
	 * 组队信息显示框左上角Y坐标
	 */
	private int panelY = 35;
	/**
	 * 队员UI之间的距离
	 */
	private int lineGap = 2;
	/**
	 * Horizontal shift of the level digits relative to the row's left edge in the full layout, so
	 * the number can sit slightly left of the frame.
	 */
	private int levelOffsetX = -2;
	/**
	 * Origin of the compact layout used when teamLocation is 2; rows stack downward from here.
	 */
	private int compactX = 4;
	private int compactY = 32;	
	/**
	 * 小背景尺寸
	 */
	private int mainWidth = 25;
	/**
	 * 队员UI框的高度
	 */
	private int mainHeight = 29;
	/**
	 * Size of the background strip behind the two bar frames, drawn at x+25, y+16 of each
	 * full-layout row.
	 */
	private int barsWidth = 25;
	private int barsHeight = 13;
	/**
	 * 头像的宽
	 */
	private int faceWidth = 23;
	/**
	 * Height of the face frame; together with faceWidth it is drawn one pixel inside the row's
	 * top-left corner.
	 */
	private int faceHeight = 27;
	/**
	 * Size of the profession icon frame drawn at x+26 of each full-layout row.
	 */
	private int iconWidth = 14;
	private int iconHeight = 14;

	/**
	 * Frame size shared by the HP frame (y+17) and the MP frame (y+22) in the full layout.
	 */
	private int hpBarWidth = 24+0;
	private int hpBarHeight = 6+0;

	/**
	 * Full length of an HP or MP fill in the full layout. The drawn width is
	 * hpRectWidth*value/max, multiplied before dividing so integer division keeps precision; hp 75
	 * of 150 gives 20*75/150 = 10 pixels.
	 */
	private int hpRectWidth = 20+0;
	private int hpRectHeight = 3-1;
	
	// 添加数字
	private int compactWidth = 48;
	/**
	 * Row height in the compact layout; with compactGap the row pitch is 11+1 = 12, so row i
	 * starts at compactY+12*i.
	 */
	private int compactHeight = 11;
	private int compactGap = 1;
	/**
	 * 血量条宽度默认值
	 */
	private int compactBarWidth = 19+0;
	/**
	 * 血量条高度默认值
	 */
	private int compactBarHeight = 2-1;
	/**
	 * 小方块宽度
	 */
	private int numberWidth = 11;
	/**
	 * 小方块高度
	 */
	private int numberHeight = 9;
	
	// 目标信息
	
	private int targetX = 87+0+0;
	
	private int bgX2 = 0+0;
	
	/**
	 * Full width of a target card's HP and MP fills. Type 3 targets always draw this full width;
	 * other card types scale it by current/max.
	 */
	private int cardBarWidth = 30+0;
	
	/**
	 * Full width of the HP and MP fills on a player target's card, scaled as
	 * targetBarWidth*hp/maxHp.
	 */
	private int targetBarWidth = 20+0;
	
	private int cardBarHeight = 3;
	
	private int targetBarHeight = 2;
	
	/**
	 * Screen position of the target's level digits, recomputed in paint every frame from the digit
	 * count of the level.
	 */
	private int levelX = 0+0;
	
	private int levelY = 0+0;
	// 玩家信息
	
	private int targetWidth=64+0;
	
	/**
	 * Height of the player-target background drawn below the name line.
	 */
	private int targetHeight = 30+0;
	
	/**
	 * Face frame of a player target, drawn one pixel inside the target background.
	 */
	private int targetFaceWidth = 23+0;
	
	private int targetFaceHeight=27;//27
	
	/**
	 * Frame around the level icon and digits on a player target's card.
	 */
	private int targetLevelWidth = 38+0;
	
	private int targetLevelHeight = 13+0;
	
	/**
	 * Profession icon frame on a player target's card, at x+25 below the level frame.
	 */
	private int targetIconWidth = 14+0;
	
	private int targetIconHeight = 14+0;
	
	/**
	 * HP and MP bar frames on a player target's card; the MP frame is the same size, 7 pixels
	 * lower.
	 */
	private int targetBarFrameWidth = 24+0;
	
	private int targetBarFrameHeight = 6+0;
	
	// 怪物信息
	
	private int cardBarFrameWidth = 34;
	
	/**
	 * Bar frames inside drawCard; the MP frame sits 7 pixels below the HP frame.
	 */
	private int cardBarFrameHeight = 7;
	
	/**
	 * Name line height and text width of the current target. paint sets both before drawing, and
	 * drawCard reads nameHeight to place the card below the name.
	 */
	private int nameHeight = 0;
	
	private int nameWidth = 0;
	
	/**
	 * Row index copied from the list panel that raised the action, used to pick the selected Tile
	 * from its items.
	 */
	private byte selectedIndex;

    public static int memberCount = -1;
    
    /**
	 * 当前被选中的队员ID
	 */
    public static int selectedMemberId;
    /**
	 * 等待队伍信息同步 
	 */
	private static boolean pendingRefresh = false;
	/**
	 * 队伍位置
	 */
    private static byte teamLocation = -1;
    
	/**
	 * leader的ID
	 */
	public static int leaderId = -1;
	
	/**
	 * 队员信息
	 */
	public static Character[] members;
	/**
	 * 队员人数
	 */
	private static byte size = 0;
	
	/**
	 * 构造菜单
	 * @param panel
	 */
    public static void buildMemberMenu(ItemListPanel panel) {
		//选择队员后调用此函数为弹出的菜单添加选答后触发的事件
        MenuBuilder menu = new MenuBuilder((byte) 0, panel);
        // With no team data the menu stays empty. Otherwise the leader gets eight entries and any
        // other member gets three. Each entry carries the command id that handlePress later
        // switches on.
        if(members != null) {
	        // leaderId is stored with 0x1000000 ORed in, so this test holds only when the local
	        // player's id is in that same form.
	        if(PlayerCharacter.getInstance().getId() == leaderId) {
	            //该玩家是队长,队长的特权....
	        	//私聊
	            menu.addEntry("\u79c1\u804a", 655366, (byte) 2);
	            //分配方式
	            menu.addEntry("\u5206\u914d\u65b9\u5f0f", 720910, (byte) 2);
	            //转为团队
	            menu.addEntry("\u8f6c\u4e3a\u56e2\u961f", 720908, (byte) 3);
	            //提升队长
	            menu.addEntry("\u63d0\u5347\u961f\u957f", 720902, (byte) 3);
	            //退出队伍
	            menu.addEntry("\u9000\u51fa\u961f\u4f0d", 720899, (byte) 8);
	            //求组列表
	            menu.addEntry("\u6c42\u7ec4\u5217\u8868", 720924, (byte) 2);
	            //剔除队友
	            menu.addEntry("\u5254\u9664\u961f\u53cb", 720901, (byte) 3);
	            //添加备注
	            menu.addEntry("\u6dfb\u52a0\u5907\u6ce8", 720938, (byte) 3);
	        } else {
	            //并不是队长
	        	//私聊
	        	menu.addEntry("\u79c1\u804a", 655366, (byte) 2);
	        	// Non-leaders still get the distribution-mode entry and the leave entry; the leave
	        	// entry uses the same command id as the leader's.
	        	menu.addEntry("\u5206\u914d\u65b9\u5f0f", 720910, (byte) 2);
	        	menu.addEntry("\u9000\u51fa\u961f\u4f0d", 720899, (byte) 8);
	        }
        }
        
    } 
    
	/**
	 * Runs only while a screen is open and flag 196608 is set. It maps the chosen popup entry to a
	 * command id and acts on the member selected in the list panel. Most branches queue a packet
	 * through NetworkClient. Some only show a message or open a dialog.
	 */
	public final void handlePress(Widget component, int selected) {
    	//选答后触发的事件
        if (GameState.currentScreen != null && GameState.hasFlag(196608)) {
            //选中了选项,获取到该选项对应的id
        	MenuBuilder menu = component.popup;
            // The entry is turned into text and parsed, so each entry's string form must be a
            // decimal number, or parseLong throws NumberFormatException.
            long commandId = Long.parseLong(""	+ menu.entries.elementAt(selected));
            ItemListPanel panel = null;
            Tile item = null;
            // Cleared to -1 first, so every branch below sees -1 when no list row is selected or
            // the component is not a list panel.
            selectedMemberId = -1;
            if (component instanceof ItemListPanel) {
                //组件的实例是集合面板
            	panel = (ItemListPanel) component;
                // The selected Tile's index field is used as the member id in every packet below.
                selectedIndex = panel.selectedIndex;
                //获取被选中的队友信息
                if (panel.items.size() > 0) {
                    item = (Tile) panel.items.elementAt(selectedIndex);
                    selectedMemberId = item.index;
                }
            }
            Packet packet = null;
            switch ((int) commandId) {
            // Private chat refuses a target that is the player or has an id of 0 or less. It shows
            // a message and returns instead.
            case 655366:
                // 私聊
                if (!panel.items.isEmpty() && panel.isSelectedEnabled()) {
                    //被选中的这个项可用,并且项不能少于1
                    if (selectedMemberId == PlayerCharacter.getInstance().getId()) {
                        MessagePanel
                                .showMessage(
                                        "\u60a8\u4e0d\u80fd\u548c\u81ea\u5df1\u79c1\u804a\uff01",
                                        null);
                        return;
                    } else if (selectedMemberId <= 0) {
						MessagePanel.showMessage("\u4e0d\u80fd\u79c1\u804a\uff01",null);
						return;
					}
                    // The Tile's primaryText supplies the name shown in the chat window.
                    ChatChannel.openPrivateChat(selectedMemberId, item.primaryText);
                } else {
                    // An empty list or a disabled row lands here and shows a message instead of
                    // opening chat.
                    MessagePanel
                            .showMessage(
                                    "\u60a8\u8981\u79c1\u804a\u7684\u73a9\u5bb6\u4e0d\u5728\u7ebf\uff01",
                                    null);
                }
                return;
            // Sent only when the row has secondaryText. The busy flag is set after queueing.
            case 720897:
                if (item != null && item.secondaryText != null) {
                    packet = new Packet(720897);
                    packet.writeInt(selectedMemberId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                }
                return;
            // Leaving sends the local player's own id, never the selected member's, and also
            // stores it in selectedMemberId.
            case 720899:
                // 退出队伍
                packet = new Packet(720899);
                selectedMemberId = PlayerCharacter.getInstance().getId();
                packet.writeInt(selectedMemberId);
                NetworkClient.getInstance().enqueueMessage(packet);
                return;
                
            // Promotion needs an enabled row that is not the player. pendingRefresh is cleared
            // once the request is queued.
            case 720902:
                // 提升队长
                if (panel.isSelectedEnabled()&&selectedMemberId!=PlayerCharacter.getInstance().getId()) {
                    packet = new Packet(720902);
                    packet.writeInt(selectedMemberId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    pendingRefresh = false;
                } 
                return;
                
            // Kicking only opens a confirmation dialog carrying command id 720901; no packet is
            // queued in this branch.
            case 720901:
                // 踢出队伍
            	if(selectedMemberId!=PlayerCharacter.getInstance().getId()){
                GameDialog
                        .openDialog(
                                (byte) 0,
                                "\u6e29\u99a8\u63d0\u793a",
                                "\u60a8\u662f\u5426\u771f\u7684\u8981\u8e22\u9664\u6b64\u961f\u5458\uff1f",
                                "\u786e\u5b9a", "\u8fd4\u56de", 720901, -1);
            	}
                return;
                
            // enqueueId sends the bare command id with no payload.
            case 720908: // 转为团队
                
            	NetworkClient.getInstance().enqueueId(720908);
                
                return;
                
            // Asks the server for the distribution options and marks the client busy until they
            // arrive.
            case 720910:
            	// 分配方式
            	NetworkClient.getInstance().enqueueId(720910);
                GameState.setBusy(true);
                return;
                
            // Join requests need a positive id. The count of the MenuItem at screen index 2 is
            // sent as a second int. Otherwise a message is shown.
            case 720923:
                // 申请入队
            	if(selectedMemberId>0){
	                MenuItem pageBar = (MenuItem) GameState.currentScreen.getItems().elementAt(
	                        2);
	                packet = new Packet(720923);
	                packet.writeInt(selectedMemberId);
	                packet.writeInt(pageBar.count);
	                NetworkClient.getInstance().enqueueMessage(packet);
                } else {
                	MessagePanel.showMessage("\u65e0\u961f\u4f0d\u53ef\u4ee5\u7533\u8bf7\u52a0\u5165\uff01",null);
                }
                return;
            case 720924:
                // 求组列表
            	NetworkClient.getInstance().enqueueId(720924);
                
                return;
                
            // Sends the selected id without any check, so it may be -1 when nothing is selected.
            case 720926:
                packet = new Packet(720926);
                packet.writeInt(selectedMemberId);
                NetworkClient.getInstance().enqueueMessage(packet);
                
                
                return;
            // Both refresh branches send only the page count held by the MenuItem at screen index
            // 2.
            case 720927:
                // 刷新列表
                MenuItem seekListBar = (MenuItem) GameState.currentScreen.getItems().elementAt(
	                    2);
	            packet = new Packet(720927);
	            packet.writeInt(seekListBar.count);
	            NetworkClient.getInstance().enqueueMessage(packet);	                
                return;
                
            case 720928:
                // 刷新列表
                MenuItem seekInfoBar = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
                packet = new Packet(720928);
                packet.writeInt(seekInfoBar.count);
                NetworkClient.getInstance().enqueueMessage(packet);
                
                return;
                
            // Sent only when the row's secondaryText is neither null nor empty.
            case 720929:
                // 查看密语
                if (item != null && item.secondaryText != null
                        && !"".equals(item.secondaryText)) {
                    packet = new Packet(720929);
                    packet.writeInt(selectedMemberId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                }
                
                return;
            // Accept and reject share one shape: a positive id plus the page count from screen
            // index 2, or a message when the id is 0 or less.
            case 720936:
                // 同意入队
            	if (selectedMemberId>0) {
                    MenuItem pageBar = (MenuItem) GameState.currentScreen
                            .getItems().elementAt(2);
                    packet = new Packet(720936);
                    packet.writeInt(selectedMemberId);
                    packet.writeInt(pageBar.count);
                    NetworkClient.getInstance().enqueueMessage(packet);
                }else {
	            	MessagePanel.showMessage("\u4e0d\u80fd\u540c\u610f\u5165\u961f\uff01",null);
	            }
                return;
                
            case 720937:
                // 拒绝入队
            	if (selectedMemberId>0) {
                    MenuItem pageBar = (MenuItem) GameState.currentScreen.getItems()
                            .elementAt(2);
                    packet = new Packet(720937);
                    packet.writeInt(selectedMemberId);
                    packet.writeInt(pageBar.count);
                    NetworkClient.getInstance().enqueueMessage(packet);
                }else {
	            	MessagePanel.showMessage("\u4e0d\u80fd\u62d2\u7edd\u5165\u961f\uff01",null);
	            }
                return;
            // Sends an empty request for the note text; the reply arrives as message -2146762738,
            // which opens the note screen.
            case 720938:
                // 添加备注
            	packet = new Packet(720938);
                NetworkClient.getInstance().enqueueMessage(packet);	

                GameState.setBusy(true);
                
                break;
            }
        }
    }
	
    /**
     * Called for actions on the current screen and dispatched on its menu id. Each case reads
     * widgets by fixed index, updates the soft-key label on the MenuItem at index 2, and acts only
     * when flag 196608 is set.
     */
    public final void handleAction() {
        if (GameState.currentScreen != null) {
            InputField noteField = null;
            Tile item = null;
            switch (GameState.currentScreen.getMenuId()) {
            case 720904:
                return;
            // Distribution screen: the tooltip at index 6 follows the focused TextItem. Only the
            // leader may submit the chosen mode.
            case 720910:
                // 队伍分配方式
                MenuItem bar = (MenuItem) GameState.currentScreen.getItems().elementAt(
                        2);
                Tooltip tip = (Tooltip) GameState.currentScreen.getItems().elementAt(6);
                if (GameState.currentScreen.focusWidget instanceof TextItem) {
                    TextItem textItem = (TextItem) GameState.currentScreen.focusWidget;
                    tip.setText(textItem.getTooltip());
                    
                    // For anyone but the leader the label is blanked and the method returns before
                    // any packet can be sent.
                    if(leaderId != PlayerCharacter.getInstance().getId()) {
                    	bar.setField("", 0);
                    	return;
                    }
                    
                    // On confirm, the focused item's mode is sent and the screen steps back once.
                    if (GameState.hasFlag(196608)) {
                    	
                        Packet packet = new Packet(720903);
                        
                        packet.writeInt(textItem.getMode());
                        
                        NetworkClient.getInstance().enqueueMessage(packet);
                        
                        PanelScreen.goBackOnce();
                        
                    }
                }
                
                return;
            // Seek-list screen: clears pendingRefresh and runs processChoice first. It then checks
            // the list at index 4. An empty list offers a refresh that sends the page count; a
            // non-empty list shows the operate label.
            case 720924:
                // 求组列表
                this.pendingRefresh=false;
	            AppUtils.processChoice(720925);
				
	            ItemListPanel seekers = (ItemListPanel) GameState.currentScreen.getItems()
	                        .elementAt(4);
	                
	            bar = (MenuItem) GameState.currentScreen.getItems().elementAt(
	                            2);
	            if(seekers.items.isEmpty()){
	            	bar.setField("\u5237\u65b0",0);
	            	if (GameState.hasFlag(196608)) {
	                    bar = (MenuItem) GameState.currentScreen.getItems()
	                            .elementAt(2);
	                    Packet packet = new Packet(720927);
	                    packet.writeInt(bar.count);
	                    NetworkClient.getInstance().enqueueMessage(packet);
	                }
	            }else{
	            	bar.setField("\u64cd\u4f5c",0);
	            }

                return;
            // Whisper screen: the list is at index 5 here, not 4. With rows present, confirm opens
            // a private chat with the selected row's index and name.
            case 720929:
                //查看队伍密码
            	bar = (MenuItem) GameState.currentScreen.getItems().elementAt(
                        2);
            	ItemListPanel list = (ItemListPanel) GameState.currentScreen.getItems()
                .elementAt(5);
            	selectedIndex = list.selectedIndex;
            	if(list.items.isEmpty()){
            		bar.setField("",0);
            	}else{
            		bar.setField("\u5bc6\u8bed",0);
                   	item = (Tile) list.items.elementAt(selectedIndex);
                	selectedMemberId = item.index;
        			if(GameState.hasFlag(196608)){
        				ChatChannel.openPrivateChat(selectedMemberId, item.primaryText);
        			}
            	}
            	
				return;
            // Bid screen: stays open for 60*1000 = 60000 ms from the title bar's timestamp. After
            // that it queues 720912 and closes itself on the next action.
            case 720931:
                // 投标
            	
                MenuItem titleBar = (MenuItem) (GameState.currentScreen.getItems()
                        .elementAt(0));
                if (System.currentTimeMillis() - titleBar.timestamp >= 60*1000) {
                    NetworkClient.getInstance().enqueueId(720912);
                    GameState.closeScreen();
                    return;
                }
                bar = (MenuItem) GameState.currentScreen.getItems().elementAt(
                        2);
                // The item name takes its colour from Palette.slotColors, using the slot widget at
                // index 9's colorIndex as row and column 1.
                TextItem itemName = (TextItem) GameState.currentScreen
                        .getItems().elementAt(10);
                ProgressBarItem itemSlot = (ProgressBarItem) GameState.currentScreen.getItems().elementAt(9);
                itemName.setTextColor(Palette.slotColors[itemSlot.colorIndex][1]);
                
                // Focus on the slot turns the action into viewing the item: its contentId is sent
                // and the menu closed.
                if (GameState.currentScreen.focusWidget instanceof ProgressBarItem) {
                    bar.setField("\u67e5\u770b",  0);
                    if (GameState.hasFlag(196608)) {
                        Packet packet = new Packet(458779);
                        packet.writeInt(itemSlot.contentId);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.setBusy(true);
                        MenuBuilder.closeMenu();
                        return;
                    }
                } else {
                    // Any other focus means bidding. The packed coins at screen index 13 (owned)
                    // are compared with index 3 (bid). A bid larger than the owned amount shows a
                    // message and sends nothing.
                    bar.setField("\u51fa\u4ef7", 0);
                    if (GameState.hasFlag(196608)) {
                    	// 检查金钱
                    	int[] ownCoins = AppUtils.readCoinValues(GameState.currentScreen,
								13);
                    	int[] bid = AppUtils.readCoinValues(GameState.currentScreen,
								3);
                    	if (AppUtils.packCoinArray(ownCoins) < AppUtils
								.packCoinArray(bid)) {
							MessagePanel
									.showMessage(
											"\u60a8\u6ca1\u6709\u8db3\u591f\u7684\u91d1\u94b1\u8fdb\u884c\u62cd\u4ef7,\u8bf7\u91cd\u65b0\u8f93\u5165\u3002",
											null);
							return;
						}
                        Packet packet = new Packet(720911);
                        packet.writeInt(AppUtils.packCoinArray(bid));
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.closeScreen();
                        return;
                    }
                }
                return;
            // Seek-info screen mirrors the seek-list case, with processChoice(720922) and refresh
            // packet 720928.
            case 720935:
           	 	// 求组信息
                this.pendingRefresh=false;
	            AppUtils.processChoice(720922);
				
	             seekers = (ItemListPanel) GameState.currentScreen.getItems()
	                        .elementAt(4);
	                
	            bar = (MenuItem) GameState.currentScreen.getItems().elementAt(
	                            2);
	            if(seekers.items.isEmpty()){
	            	bar.setField("\u5237\u65b0",0);
	            	if (GameState.hasFlag(196608)) {
	                    bar = (MenuItem) GameState.currentScreen.getItems()
	                            .elementAt(2);
	                    Packet packet = new Packet(720928);
	                    packet.writeInt(bar.count);
	                    NetworkClient.getInstance().enqueueMessage(packet);
	                }
	            }else{
	            	bar.setField("\u64cd\u4f5c",0);
	            }
	            		
	        return;
            // Note screen: on confirm, the text of the InputField at index 3 is sent as UTF and
            // the screen steps back once.
            case 720938:
                // 回车
                if (!GameState.hasFlag(196608))
                    return;
                
                noteField = (InputField) GameState.currentScreen.getItems().elementAt(3);
                Packet packet = new Packet(720939);
                packet.writeUTF(noteField.getText());
                NetworkClient.getInstance().enqueueMessage(packet);
	            PanelScreen.goBackOnce();
                return;
            }
        }
    }
    
    /**
     * 重置队伍数据
     */
    public static void reset(){
    	//退出队伍操作,志在清除队伍数据（队伍位置）
        teamLocation = -1;
        //清空队伍数据
        leaderId = -1;
        //组队人数清空
        members = null;
        // Setting size to 0 makes the member-update messages skip their parsing. A null members
        // array makes paint and buildMemberMenu draw or add nothing; selectedMemberId is left as
        // it is.
        size = 0;
		//队伍状态复位
		pendingRefresh = false;
    }

	/**
	 * Parses server messages about the team. The reads must follow the server's field order
	 * exactly, since a missed or extra read shifts every later field.
	 */
	public final void handleMessage(int id, DataBuffer buffer) {
        switch (id) {
        // Team info gives the layout byte, a count byte, the leader id and then count-1 member
        // records. A count of 4 builds three Character entries. A count below 1 returns before
        // members is rebuilt.
        case -2146762750:
            // 队伍信息（把重要的队员绑定上）
            teamLocation = buffer.readByte();
            size = buffer.readByte();
            if (size < 1) {
                return;
            }
            if (size >= 1) {
                members = new Character[size - 1];
            }
            //队员信息
            
            leaderId = 0X1000000 | buffer.readInt();
            AppUtils.logDebug("\u961f\u4f0d==========" + teamLocation);
            AppUtils.logDebug("\u961f\u4f0d\u4eba\u6570==========" + size);
            AppUtils.logDebug("\u961f\u957f==========" + leaderId);
            for (int i = 0; i < members.length; i++) {
                members[i] = new Character();
                members[i].setName(buffer.readUTF());
                members[i].setId((0X1000000 | buffer.readInt()));
                members[i].setProfession( buffer.readByte());
                members[i].setLevel( buffer.readShort());
                members[i].setHp( buffer.readInt());
                members[i].setMaxHp( buffer.readInt());
                members[i].setMp( buffer.readInt());
                members[i].setMaxMp( buffer.readInt());
                // Per member: name, id, profession, level, four ints of HP/MP, one skipped short,
                // display HP and MP, twelve buff shorts, one skipped byte and a face id.
                buffer.readShort();
                members[i].displayHp = buffer.readShort();
                members[i].displayMp = buffer.readShort();
                for (byte k = 0; k < 12; k++) {
                    members[i].buffIds[k] = buffer.readShort();
                }
                buffer.readByte();
                members[i].setFaceId(buffer.readByte());
            }
            //绑定完毕，退出
            return;
            
            // The team is gone, so every static team field is cleared through reset.
            case -2146762749:
            // 重置组队信息，并设置队伍状态为未入队
            reset();
            return;
            
            // Clears pendingRefresh if it is set; the message carries no data that is read.
            case -2146762737:
            if (pendingRefresh) {
				pendingRefresh = false;
				return;
			}
            return;
            // Loads the note UI, tags it with menu id 720938 so handleAction routes Enter to the
            // note case, and fills the input at index 3 with the received text.
            case -2146762738:
            // 添加备注
        	GameState.loadUi("/ui/152.ui");
            GameState.currentScreen.setMenuId(720938);
        
            InputField input = (InputField) GameState.currentScreen.getItems().elementAt(3);
            input.setText(buffer.readUTF());
            return;
            // Raises pendingRefresh, which makes paint blink the hint icon until a later message
            // or action clears it.
            case -2146762739:
            //开启更新状态
            pendingRefresh= true;
            break;
            case -2146762722:
            return;
            case -2146762725:
            return;
            // These four ids fall through to shared code. It reads a member id, and the inner
            // switch on the same id picks which fields follow. A member that does not match
            // consumes no further bytes.
            case -2146762748:
            //刷HP
            case -2146762747:
            //刷MP
            case -2146762746:
            //刷属性
            case -2146762745:
            	//刷气血
            	if(size>0){
            		int memberId = buffer.readInt();
	        		for (int i = 0; i < members.length; i++) {
	                    if (members[i].getId()== memberId) {
	                    	switch (id) {
	                    		case -2146762748:
					            	//刷HP
					                members[i].setLevel(buffer.readShort());
					                members[i].setHp(buffer.readInt());
					                members[i].setMaxHp(buffer.readInt());
					                members[i].setMp(buffer.readInt());
					                members[i].setMaxMp(buffer.readInt());
					                break;
					            case -2146762747:
					            	//刷MP
					            	members[i].setHp(buffer.readInt());
					                members[i].setMaxHp(buffer.readInt());
					                members[i].setMp(buffer.readInt());
					                members[i].setMaxMp(buffer.readInt());
					                break;
					            case -2146762746:
					            	//刷属性
					            	for (byte k = 0; k < 12; k++) {
					                    members[i].buffIds[k] = buffer.readShort();
					                }
					                break;
					            case -2146762745:
					            	//刷气血
					            	buffer.readShort();
					                members[i].displayHp = buffer.readShort();
					                members[i].displayMp = buffer.readShort();
					            	break;
	                    	}
	                    }
	                }
            	}
            	
	            return;
        }
	}
		
	/**
	 * 画队伍面板
	 * @param g
	 */
	
	public final void paint(Graphics g) {
		
		if (members != null) {
			if(teamLocation == 1) {
				// This local shadows the static size field and holds the array length, which is
				// one less than the server's count.
				byte size = (byte) members.length;
				int x = panelX;
				int y = panelY;
	
				if (size > 0) {
					for (byte i = 0; i < size; i++) {
						// Recomputed every frame from the font. With a 12-pixel font, lineGap is
						// 18 and the row pitch is 29+18 = 47, so row i starts at y = 35+47*i and
						// its name one font height above.
						lineGap = g.getFont().getHeight() + 6;
						AppUtils.drawColoredText(g, members[i].getName(), x, y
								- g.getFont().getHeight() + i * (mainHeight+lineGap), members[i].colorFor(members[i].getPkStatus()));
						AppUtils
								.fillRectColor(g, x, y + i * (mainHeight+lineGap), mainWidth, mainHeight,2364932);
						AppUtils.fillRectColor(g, x + 25, y + 16 + i * (mainHeight+lineGap),barsWidth,
								barsHeight,2364932);
						AppUtils.drawRectColor(g, x + 1, y + 1 + i * (mainHeight+lineGap),faceWidth, faceHeight,7821107);
						AppUtils.drawRectColor(g, x + 26, y + 1 + i * (mainHeight+lineGap), iconWidth, iconHeight,6555137);
						AppUtils.drawRectColor(g, x + 25, y + 17 + i * (mainHeight+lineGap), hpBarWidth,hpBarHeight,7821107);
						AppUtils.drawRectColor(g, x + 25, y + 22 + i * (mainHeight+lineGap), hpBarWidth, hpBarHeight,7821107);
						// Buffs go directly under the row frame, two rows of six.
						int buffsY = mainHeight +y+ i * (mainHeight+lineGap);
						drawBuffs(g,members[i], x,buffsY);
						
						// A member with no max HP gets icon tile 9 instead of a profession icon,
						// and no face.
						if (members[i].getMaxHp() <= 0) {
							
							GameState.iconSprite.drawTile(g, x + 26, y + 1 + i * (mainHeight+lineGap),9);
						} else {
							
							GameState.iconSprite.drawTile(g, x + 26, y + 1 + i * (mainHeight+lineGap), members[i].getProfession());
							
							GameState.faceSprite.drawTile(g, x + 2, y + 2 + i * (mainHeight+lineGap), members[i].getFaceId());
						}
						
						AnimatedSprite.drawDigits(g, GameState.teamLevelSprite, members[i].getLevel(),
								x+levelOffsetX, y - 1 + i * (mainHeight+lineGap),
								digitSpacing);							
						// A member with id 0 gets a zero-size fill, which draws nothing. HP and MP
						// fills are drawn only when the maximum is positive, which avoids dividing
						// by zero.
						if (members[i].getMaxHp() > 0) {
							if (members[i].getId() == 0) {
								AppUtils.fillRectColor(g, x + 27, y + 19 + i * (mainHeight+lineGap),
										0, 0, 15728640);
							} else {
								AppUtils.fillRectColor(g, x + 27, y + 19 + i * (mainHeight+lineGap),
										hpRectWidth * members[i].getHp()
												/ members[i].getMaxHp(), 2, 15728640);
							}
						}

						if (members[i].getMaxMp() > 0) {
							if (members[i].getId() == 0) {
								AppUtils.fillRectColor(g, x + 27, y + 24 + i * (mainHeight+lineGap),
										0, 0, 18416);
							} else {
								AppUtils.fillRectColor(g, x + 27, y + 24 + i * (mainHeight+lineGap),
										hpRectWidth * members[i].getMp()
												/ members[i].getMaxMp(), 2, 18416);
							}
						}
					}
				}
			}else if(teamLocation == 2){
				// Compact layout: one 48x11 strip per member on a 12-pixel pitch, with the
				// member's 1-based index in a small box.
				byte count = (byte) members.length;
				int x = compactX;
				int y = compactY;
				if (count > 0) {
					for (byte i = 0; i < count; i++) {
						AppUtils.fillRectColor(g, x, y + i * (compactHeight+compactGap),compactWidth, compactHeight,2364932);
						AppUtils.drawRectColor(g, x + 1, y + 1 + i * (compactHeight+compactGap),numberWidth, numberHeight,7821107);
						AppUtils.drawRectColor(g, x + 23, y + 1 + i * (compactHeight+compactGap), 24, 9,7821107);
						AppUtils.drawRectColor(g, x + 23, y + 1 + i * (compactHeight+compactGap), 24, 5,7821107);
						// Two-digit indices start at x+2 and single digits at x+4, so both sit
						// inside the 11-pixel box; row i = 9 shows 10.
						if (i+1 >= 10) {
							AppUtils.drawDigits(g, GameState.indexDigitSprite, i + 1,x + 2, y + 2 + i * (compactHeight+compactGap),GameState.indexDigitSprite.tileWidth);
						} else {
							AppUtils.drawDigits(g, GameState.indexDigitSprite, i + 1,x + 4, y + 2 + i * (compactHeight+compactGap),GameState.indexDigitSprite.tileWidth);
						}
						
						// Profession icon and HP fill only when max HP is positive, otherwise
						// small icon tile 5. The fill is compactBarWidth*hp/maxHp, so 50 of 100
						// gives 19*50/100 = 9 pixels.
						if (members[i].getMaxHp() > 0) {
							GameState.smallIconSprite.drawTile(g, x + 13, y + 1 + i * (compactHeight+compactGap), members[i].getProfession());
							
							if (members[i].getId() == 0) {
								AppUtils
										.fillRectColor(g, x + 25, y+1+ 2 + i * (compactHeight+compactGap), 0,
												0, 15728640);
							} else {
								AppUtils.fillRectColor(g, x + 25, y +1+ 2 + i * (compactHeight+compactGap),
										compactBarWidth* members[i].getHp()
												/ members[i].getMaxHp(), compactBarHeight, 15728640);
							}
						}else{
							GameState.smallIconSprite.drawTile(g, x + 13, y + 1 + i * (compactHeight+compactGap), 5);
						}

						if (members[i].getMaxMp() > 0) {
							if (members[i].getId() == 0) {
								AppUtils.fillRectColor(g, x + 25, y + 7 + i * (compactHeight+compactGap),
										0, 0, 18416);
							} else {
								AppUtils.fillRectColor(g, x + 25, y + 7 + i * (compactHeight+compactGap),
										compactBarWidth* members[i].getMp()
												/ members[i].getMaxMp(), compactBarHeight, 18416);
							}
						}
					}
				}
			}
		}
		// The target card appears only for a target whose id is neither -1 nor 0.
		Actor actor = BattleManager.getInstance().currentTarget;
		
		if(actor != null && actor.id != -1 && actor.id != 0) {
			int x = targetX;
			int y = 0;
			
			// Must be set before drawCard, which offsets the whole card by nameHeight.
			nameHeight = g.getFont().getHeight();
			
			nameWidth = AppUtils.gameTextWidth(actor.getName());
			
			// First pass draws the background and the name by actor type. Names are drawn twice, a
			// dark copy one pixel down-right and then the coloured text. A player card centres the
			// name in targetWidth, so a 40-pixel name starts 12 pixels in. Card types 2, 3 and 9
			// centre it in 75 pixels starting at x-12.
			switch( actor.getType()) {
				case 1:
					AppUtils.fillRectColor(g, x, y + nameHeight, targetWidth, targetHeight, 2364932);
					AppUtils.drawRectColor(g, x + 1, y + 1 + nameHeight, targetFaceWidth, targetFaceHeight, 7821107);
					
					AppUtils.drawRectColor(g, x + 25, y+ 1+nameHeight, targetLevelWidth, targetLevelHeight, 7821107);
					
					AppUtils.drawRectColor(g, x + 25, y+ 15+nameHeight, targetIconWidth, targetIconHeight, 6555137);
					
					
					AppUtils.drawRectColor(g, x + 39, y+ 15+nameHeight, targetBarFrameWidth, targetBarFrameHeight, 7821107);
					AppUtils.drawRectColor(g, x + 39, y+ 15+nameHeight+7, targetBarFrameWidth, targetBarFrameHeight, 7821107);
					GameState.iconSprite.drawTile(g,x + 25, y+ 15+nameHeight, ((Character)actor).getProfession());
					
					GameState.faceSprite.drawTile(g, x + 2, y + 2+nameHeight, ((Character)actor).getFaceId());
					
					// 名字
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2, y, ((Character)actor).colorFor(((Character)actor).getPkStatus()));
				break;
				case 2:
					drawCard(g, (short) x, (short) y, 
							actor);
					AppUtils.drawColoredText(g, actor.getName(), x-12+(75-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x-12+(75-nameWidth)/2, y, ((MonsterBase)actor).colorFor(((MonsterBase)actor).colorIndex));
				break;
				case 5:
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2, y, 0x00ff00);
				break;
				case 11:
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2, y, 0x00ff00);
				break;
				case 3:
					drawCard(g, (short) x, (short) y, 
							actor);
					AppUtils.drawColoredText(g, actor.getName(), x-12+(75-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x-12+(75-nameWidth)/2, y, 0x6ce5ff);
				break;
				case 4:
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2, y, 0x00ff00);
				break;
				case 6:
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2, y, 0x00ff00);
				break;
				case 9:
					drawCard(g, (short) x, (short) y, 
							actor);
					
					AppUtils.drawColoredText(g, actor.getName(), x-12+(75-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x-12+(75-nameWidth)/2, y, 0xff0000);
					break;
				case 10:
				case 12:
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2+1, y+1, 0x111111);
					AppUtils.drawColoredText(g, actor.getName(), x+(targetWidth-nameWidth)/2, y, 0x00ff00);
				break;
			}
			// Second pass draws level digits, bars and buffs for the same type. Types 4, 5, 6, 10,
			// 11 and 12 get nothing more. Type 2 falls to default, which casts the target to
			// AnimatedSprite.
			switch( actor.getType()) {
				case 1:
					AppUtils.drawImageAt(g, GameState.levelIcon.image, x + 26, y+ 3+nameHeight);
					// The digit count chooses the gap after the level icon: 3 digits +3, 2 digits
					// +6, else +10. Level 45 starts at x+26+iconWidth+6.
					int nLen = (byte) new String( "" + actor.getLevel()).length();
					if (nLen == 3) {
						levelX=x + 26+GameState.levelIcon.image.getWidth()+3;
					} else if (nLen == 2) {
						levelX=x + 26+GameState.levelIcon.image.getWidth()+6;
					} else  {
						levelX=x + 26+GameState.levelIcon.image.getWidth()+10;
					}
					levelY=y+ 3+nameHeight;
					AnimatedSprite.drawDigits(g, GameState.targetLevelSprite, actor.getLevel(), levelX, levelY,
							digitSpacing);
					
					if (((AnimatedSprite) actor).getMaxHp() > 0) {
						// 角色血量
						AppUtils.fillRectColor(g, x + 41, y+ 17+nameHeight, targetBarWidth* ((AnimatedSprite) actor).getHp()
										/ ((AnimatedSprite) actor).getMaxHp(), targetBarHeight, 15728640);
					}
					if (((AnimatedSprite) actor).getMaxMp() > 0) {
						AppUtils.fillRectColor(g, x + 41, y+ 24+nameHeight, targetBarWidth
										* ((AnimatedSprite) actor).getMp()
										/ ((AnimatedSprite) actor).getMaxMp(), targetBarHeight, 18416);
					}
					drawBuffs(g,(AnimatedSprite) actor, x, y + 30+nameHeight);
				break;
				// Type 3 targets draw both bars at full cardBarWidth whatever their HP, and shift
				// the level left by 6 or 3 pixels for three- or two-digit levels.
				case 3:
					short level = actor.getLevel();
					
					int nLen1 = (byte) new String("" + level).length();
					if (nLen1 == 3) {
							levelX = x - 6 + GameState.levelIcon.image.getWidth();
					} else if (nLen1 == 2) {
							levelX = x - 3 + GameState.levelIcon.image.getWidth();
					} else  {
							levelX = x + GameState.levelIcon.image.getWidth();
					}
					levelY = y + 5+nameHeight;
					
					AnimatedSprite.drawDigits(g, GameState.targetLevelSprite,level, levelX, levelY,
										digitSpacing);
					
					AppUtils.fillRectColor(g, x + 32, y + 4+nameHeight, cardBarWidth, cardBarHeight, 15728640);
					AppUtils.fillRectColor(g, x + 32, y + 11+nameHeight, cardBarWidth, cardBarHeight, 18416);
					
					drawBuffs(g,(AnimatedSprite) actor, x-12, y + 18+nameHeight);
				break;
				// Type 9 targets are read as MonsterObject, scaling bars by current/total HP and
				// MP, and use the monster buff drawer.
				case 9:
					level = actor.getLevel();
					int nLen4 = (byte) new String("" + level).length();
					if (nLen4 == 3) { 
							levelX = x - 6 + GameState.levelIcon.image.getWidth();
					} else if (nLen4 == 2) {
							levelX = x - 3 + GameState.levelIcon.image.getWidth();
					} else  {
							levelX = x + GameState.levelIcon.image.getWidth();
					}
					levelY = y + 5+nameHeight;
					AnimatedSprite.drawDigits(g, GameState.targetLevelSprite, level, levelX,
							levelY, digitSpacing);
					if (((MonsterObject) actor).getTotalHp() > 0) {
						// 怪物血量
						AppUtils.fillRectColor(g, x + 32, y + 4+nameHeight,
								cardBarWidth
										* ((MonsterObject) actor).getCurrentHp()
										/ ((MonsterObject) actor).getTotalHp(),
								cardBarHeight, 15728640);
					}
					
					if (((MonsterObject) actor).getTotalMp() > 0) {
						AppUtils.fillRectColor(g, x + 32, y + 11+nameHeight,
								cardBarWidth * ((MonsterObject) actor).getCurrentMp()
										/ ((MonsterObject) actor).getTotalMp(),
								cardBarHeight, 18416);
					}
					drawMonsterBuffs(g,(MonsterObject) actor, x-12, y + 18+nameHeight);
					break;
				
				case 4:
				case 5:
				case 6:
				case 10:
				case 11:
				case 12:
	
				break;
			
				default:
					int nLen5 = (byte) new String("" + actor.getLevel()).length();
					if (nLen5 == 3) { 
							levelX = x - 6 + GameState.levelIcon.image.getWidth();
					} else if (nLen5 == 2) {
							levelX = x - 3 + GameState.levelIcon.image.getWidth();
					} else  {
							levelX = x + GameState.levelIcon.image.getWidth();
					}
					levelY = y + 5+nameHeight;

					AnimatedSprite.drawDigits(g, GameState.targetLevelSprite, actor.getLevel(), levelX,
							levelY, digitSpacing);
					
					
					if (((AnimatedSprite) actor).getMaxHp() > 0) {
						// 怪物血量
						AppUtils.fillRectColor(g, x + 32, y + 4+nameHeight,
								cardBarWidth
										* ((AnimatedSprite) actor).getHp()
										/ ((AnimatedSprite) actor).getMaxHp(),
								cardBarHeight, 15728640);
					}
					
					if (((AnimatedSprite) actor).getMaxMp() > 0) {
						AppUtils.fillRectColor(g, x + 32, y + 11+nameHeight,
								cardBarWidth * ((AnimatedSprite) actor).getMp()
										/ ((AnimatedSprite) actor).getMaxMp(),
								cardBarHeight, 18416);
					}
					
					drawBuffs(g,(AnimatedSprite) actor, x-12, y + 18+nameHeight);
				break;
			}
		
		}
		
		// The notice is drawn only for a queued name that is not blank after trimming.
		if(QueueScreen.getInstance().getPendingName() != null 
		&& !"".equals(QueueScreen.getInstance().getPendingName().trim())) {
			drawNotice(g, QueueScreen.getInstance().getPendingName());
		}
		
		if (pendingRefresh) {
			
			// The hint shows tile 0 on every fifth frame and tile 2 on the rest, giving a blink.
			if(GameState.frameCounter%5 == 0) {
				GameState.hintSprite.drawTile(g, ScreenManager.getInstance().hud.statusX + GameState.hintSprite.tileWidth+8,
						ScreenManager.getInstance().hud.statusY - GameState.hintFrameSprite.tileHeight-5,0);
			} else {
				GameState.hintSprite.drawTile(g, ScreenManager.getInstance().hud.statusX + GameState.hintSprite.tileWidth+8,
						ScreenManager.getInstance().hud.statusY - GameState.hintFrameSprite.tileHeight-5,2);
			}
		}
	} 
	
	/**
	 * Draws up to twelve buff icons in two rows of six starting at (x, y); a negative id leaves
	 * its slot empty. Slot 7 lands in column 1 of the second row.
	 */
	private static void drawBuffs(Graphics g, AnimatedSprite sprite, int x, int y) {
		for(int index=0; index<12; index++)
		{
			if( sprite.buffIds[index] >= 0) {
				if( index < 6)
				GameState.buffIcons.drawTile(g, x + index * GameState.buffIcons.tileWidth, y,
						sprite.buffIds[index]);
				else
				GameState.buffIcons.drawTile(g, x + (index-6) * GameState.buffIcons.tileWidth, y + GameState.buffIcons.tileHeight,
						sprite.buffIds[index]);
			}
		}
	}
	
	/**
	 * Same two-row layout as drawBuffs, reading the buffs of a MonsterObject.
	 */
	private static void drawMonsterBuffs(Graphics g, MonsterObject sprite, int x, int y) {
		for(int index=0; index<12; index++)
		{
			if( sprite.buffIds[index] >= 0) {
				if( index < 6)
				GameState.buffIcons.drawTile(g, x + index * GameState.buffIcons.tileWidth, y,
						sprite.buffIds[index]);
				else
				GameState.buffIcons.drawTile(g, x + (index-6) * GameState.buffIcons.tileWidth, y + GameState.buffIcons.tileHeight,
						sprite.buffIds[index]);
			}
		}
	}
	/**
	 * Draws the 77x18 frame for card-type targets, starting 12 pixels left of x and nameHeight
	 * below y, so nameHeight must already be set. The icon is taken from the actor's icon id.
	 */
	private void drawCard(Graphics g, short x, short y, Actor actor) {
		AppUtils.fillRectColor(g, x - 12, y+nameHeight, 77,
				18, 2364932);
		AppUtils.drawRectColor(g, x -  11, y +1+ nameHeight, 16, 16, 7821107);
		
		AppUtils.drawRectColor(g, x + 5, y +1+ nameHeight, 25, 16, 7821107);
		
		AppUtils.drawRectColor(g, x + 30, y +1+ nameHeight, 34, 16, 7821107);
		
		AppUtils.drawRectColor(g, x + 30, y +2+ nameHeight, cardBarFrameWidth, cardBarFrameHeight, 7821107);
		AppUtils.drawRectColor(g, x + 30, y +9+ nameHeight, cardBarFrameWidth, cardBarFrameHeight, 7821107);
		GameState.iconSprite.drawTile(g,x - 10, y + 2+nameHeight, actor.getIconId());
		
	}
	
	/**
	 * Shows a notice only when splitting on newline (char 10) gives at least two lines. It
	 * right-aligns the block to the wider of the first two lines, 5 pixels from the screen edge at
	 * y 90, and alternates two colours on 13-pixel steps.
	 */
	private void drawNotice( Graphics g,  String notice) {
		
		String[] lines;
		// 至少两行才显示
		if((lines = AppUtils.splitWords(notice, (char) 10)) == null
				|| lines.length < 2)
			return;
		
		final int firstWidth = AppUtils.smallTextWidth(lines[0]);
		final int secondWidth = AppUtils.smallTextWidth(lines[1]);
		int maxWidth = firstWidth > secondWidth ? firstWidth : secondWidth;
		noticeX = GameState.screenWidth - maxWidth - 5;
		noticeY = 90;
		for(int i=0, y=0; i<lines.length; i++, y+=13) {
			AppUtils.drawSmallTextBold( g, lines[i], noticeX, noticeY + y,
					((i%2) == 0 ? 0xf5342a : 0x45a2ea), true );
		}
	}
	
	/**
	 * Notice position, recomputed on every drawNotice call.
	 */
	private int noticeX=0;
	private int noticeY=0;
}
