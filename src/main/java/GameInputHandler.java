/**
 * Singleton that builds context menus for list entries, turns menu picks and confirm presses into
 * outgoing packets, and reacts to a few server opcodes. buildMenu fills a popup with captions
 * paired with action ids. dispatchAction parses the picked id and sends the matching request.
 * handleAction runs the confirm step for whichever screen is open, keyed by that screen's menu id.
 * handleMessage stores data from incoming messages or opens hint dialogs. Two fields carry state
 * between these calls: selectedCode, the code most packets are written with, and answerPending,
 * set by buildMenu and read by finishQuestion.
 */
public final class GameInputHandler
{

    /**
     * Created on the first getInstance call and reused by every later call.
     */
    private static GameInputHandler instance = null;
	/**
	 * 保存的索引
	 */
	private int selectedCode;

    /**
     * Holds its value from the most recent menu built for marks 5 or 6, and stays unchanged by
     * every other menu type.
     */
    public boolean answerPending = false;

    /**
     * Returns the one shared handler, constructing it on the first call.
     */
    public static GameInputHandler getInstance()
    {
        if (instance == null)
        {
            instance = new GameInputHandler();
        }

        return instance;
    }

    /**
	 * 创建菜单
	 */
	public final void buildMenu(ItemListPanel list, int type)
    {
		// Each addEntry pairs a caption with an action id that dispatchAction later parses and
		// switches on; the third argument is passed through as given. Any type other than 327723
		// or 327689 leaves the menu with no entries.
		MenuBuilder menu = new MenuBuilder((byte)0, list);
		switch(type)
        {
        case 327723:
            //当前没有队伍
            if (TeamPanel.members == null)
            {
                // With no team (members is null), the share entry is left out, so only path, view
                // and abandon are offered.
                menu.addEntry("寻径", 327751, 2);
                menu.addEntry("查看", 327754, 2);
                menu.addEntry("放弃", 327684, 3);
                return;
            }
            
            // When a team exists, share is inserted between view and abandon.
            menu.addEntry("寻径", 327751, 2);
            menu.addEntry("查看", 327754, 2);
            menu.addEntry("共享", 327687, 3);
            menu.addEntry("放弃", 327684, 3);
            return;

		case 327689:
			// Stays -1 for an empty list, which matches no case below, so an empty list produces
			// an empty menu.
			byte mark = -1;
			if(!list.items.isEmpty())
				mark = ((Tile)list.items.elementAt(list.selectedIndex)).mark;
			// Marks 1 and 2 each give a single view entry, but with different action ids (327709
			// and 327686). Marks 3 and 4 add accept. Marks 5 and 6 choose between answer and
			// complete.
			switch(mark)
			{
			case 1:
				menu.addEntry("查看",327709, 2);
				break;
			case 2:
				menu.addEntry("查看", 327686, 2);
				break;
			case 3:
			case 4:
				menu.addEntry("查看", 327709, 2);
				menu.addEntry("接受", 327685, 3);
				break;
			case 5:
			case 6:
				// Case 5 or 6 is reached only when the list was non-empty, since an empty list
				// leaves mark at -1, so the commandId read below always takes place here.
				int action = -1;
				if(!list.items.isEmpty())
					action = ((Tile)list.items.elementAt(list.selectedIndex)).commandId;
				// An entry whose commandId is 327737 offers answering first and raises
				// answerPending, so a later confirm through finishQuestion sends an answer rather
				// than a completion.
				if(action == 327737)
				{
					menu.addEntry("答题", 327737, 2);
					menu.addEntry("查看", 327686, 2);
					answerPending = true;
				} 
                else
                {
					menu.addEntry("查看", 327686, 2);
					menu.addEntry("完成", 327701, 3);
					answerPending = false;
				}
				break;
			}
			break;
		}
	}

	/**
	 * 筛选响应
	 */
	public final void handleMessage(int opcode, DataBuffer reader)
    {
		String str;
		// Opcodes not listed here are ignored, and their payload is left unread in the reader.
		switch(opcode)
		{
		case -2147155895:
			// Starts moving the player toward the current route target; see nextStage.
			nextStage();
			break;
		case -2147155903:
		case -2147155902:
		case -2147155900:
            // These three opcodes share one payload layout, a byte slot followed by an int item
            // id, read in that order and handed to InventoryController with pendingMove raised.
            InventoryController.pendingMove = true;
			InventoryController.getInstance().setSelectedSlot(reader.readByte());
			InventoryController.getInstance().setHintItemId(reader.readInt());
			break;
		case -2147155926:
		case -2147155892:
			// Only stores the int for later actions, with nothing shown on screen.
			selectedCode = reader.readInt();
			break;
		case -2147155918:
			// The key description is computed with an empty hint and then discarded; the dialog
			// below uses fixed text instead.
			describeKey("");
            GameDialog.openDialog((byte) 50, "", "通过$手机方向键$进行$移动$", "", "", -2, -2);
            // The overlay phase is set after the dialog opens: -1 for this fixed movement hint,
            // and 1 for the key hint in the next case.
            GameState.dialogOverlay.phase = -1;
			break;
		case -2147155916:
			// The UTF hint is prefixed with a key description. describeKey returns null when the
			// helper slot is neither a high slot nor on the current hotkey page, and in that case
			// no dialog opens.
			str = reader.readUTF();
			str = describeKey(str);
			if (str != null)
            {
                GameDialog.openDialog((byte) 50, "", str, "", "", -2, -2);
                GameState.dialogOverlay.phase = 1;
			}
			break;
		case -2147155915:
			// Same as the previous case, except the overlay phase is left unchanged.
			str = reader.readUTF();
			str = describeKey(str);
			if (str != null)
            {
                GameDialog.openDialog((byte) 50, "", str, "", "", -2, -2);
            }
		}
	}

	/**
	 * 描述按键操作
	 * @param hint 附加提示信息
	 */
	private static String describeKey(String hint)
    {
		// Builds the key prompt from the helper slot index on the hud and appends hint to it. The
		// result is null when no key can be named.
		HotkeyPanel hud = ScreenManager.getInstance().hud;
		String ret = null;
		short index = hud.getHelperSlot();
		// Slots 16 and up map by index % 8: 0 gives "*", 1 gives "0", and any other remainder
		// gives "井". For example, index 17 gives 17 % 8 = 1, so the key is "0".
		if(index >= 16)
        {
			byte type = (byte)(index % 8);
			String key = "井";
			if(type == 0)
				key = "*";
			else if(type == 1)
				key = "0";
			ret = new StringBuffer().append("按$“").append(key).append("”$键").append(hint).toString();
		} 
        else if(index < (HotkeyPanel.pageIndex << 3) && index >= (HotkeyPanel.pageIndex - 1) << 3)
        {
			byte type = (byte)(index % 8);
			// The key digit is the position within the page plus one; with index 10 on page 2, 10
			// % 8 = 2, so the prompt names key 3.
			ret = new StringBuffer().append("按$“").append(type + 1).append("”$键").append(hint).toString();
		}
		return ret;
	}

	/**
	 * 根据选择执行动作
	 */
	public final void dispatchAction(Widget widget, byte index)
    {
		String caption;
		// Does nothing unless a screen is open and GameState flag 196608 is set; handleAction
		// gates its sends on the same flag.
		if(GameState.currentScreen == null || !GameState.hasFlag(196608))
			return;
		ItemListPanel optionsMenu = null;
		//得到选择选项的按钮ID，也就是选项ID
		caption = new StringBuffer().append("").append(widget.popup.entries.elementAt(index)).toString();
		int action = (int)Long.parseLong(caption);
		
		switch(action)
		{
		//答题
		case 327737:
			// The answer is sent only when the widget is a list; for any other widget this pick
			// has no effect.
			if(widget instanceof ItemListPanel)
			{
				optionsMenu = (ItemListPanel)widget;
				this.selectedCode = optionsMenu.getSelectedCode();
				Packet optsPacket = new Packet(action);
				optsPacket.write(selectedCode);
				optsPacket.write(optionsMenu.getSelectedText());
				NetworkClient.getInstance().enqueueMessage(optsPacket);
				GameState.setBusy(true);
			}
			break;
		//寻径
		case 327751:
			// The request goes out with id 327776 rather than the menu's 327751. If the widget is
			// not a list, the previously stored selectedCode is sent.
			Packet rq = new Packet(327776);
			if(widget instanceof ItemListPanel)
			{
				optionsMenu = (ItemListPanel)widget;
				selectedCode = optionsMenu.getSelectedCode();
			}
			rq.write(selectedCode);
			NetworkClient.getInstance().enqueueMessage(rq);
			break;
		//查看
		case 327754:
            select(widget);
			break;
		//放弃
		case 327684:
            sendAbandon(widget);
			break;
		//共享
		case 327687:
			// Same shape as the path request, but the packet id equals the menu id.
			Packet share = new Packet(327687);
			if(widget instanceof ItemListPanel)
			{
				optionsMenu = (ItemListPanel)widget;
				selectedCode = optionsMenu.getSelectedCode();
			}
			share.write(selectedCode);
			NetworkClient.getInstance().enqueueMessage(share);
			break;
		//完成
		case 327701:
			if(widget instanceof ItemListPanel)
			{
				optionsMenu = (ItemListPanel)widget;
				selectedCode = optionsMenu.getSelectedCode();
			}
			// sendFinish writes selectedCode, so the code is refreshed from the list before the
			// call.
			sendFinish();
			break;
		//接受
		case 327685:	
			if(widget instanceof ItemListPanel)
			{
				optionsMenu = (ItemListPanel)widget;
				selectedCode = optionsMenu.getSelectedCode();
			}
			// sendAccept also writes selectedCode, hence the refresh just before it.
			sendAccept();
			break;
		//查看
		case 327686:
		case 327709:
        case 327760:
			// All three view ids share one layout: the code followed by the selected text. Unlike
			// the other cases, the widget is cast without an instanceof check, so a non-list
			// widget throws ClassCastException.
			Packet view = new Packet(action);
            optionsMenu = (ItemListPanel)widget;
			selectedCode = optionsMenu.getSelectedCode();
			view.write(selectedCode);
            view.write(optionsMenu.getSelectedText());
			NetworkClient.getInstance().enqueueMessage(view);
			GameState.setBusy(true);
			break;
		case 327752:
			Packet routePacket = new Packet(action);
			if(widget instanceof ItemListPanel)
			{
				optionsMenu = (ItemListPanel)widget;
				selectedCode = optionsMenu.getSelectedCode();
			}
			routePacket.write(selectedCode);
			NetworkClient.getInstance().enqueueMessage(routePacket);
			break;
		case 327762:
			// Only records the selection; no packet is sent.
			selectedCode = ((ItemListPanel)widget).getSelectedCode();
			break;
		case 327692:
            // Writes the stored selectedCode without refreshing it, then the cursor of the focused
            // grid. A focus widget that is not an InventoryGrid makes the cast fail.
            Packet depackList = new Packet(action);
            depackList.write(selectedCode);
			InventoryGrid inventory = (InventoryGrid)GameState.currentScreen.focusWidget;
			depackList.write(inventory.cursor);

			NetworkClient.getInstance().enqueueMessage(depackList);
			GameState.setBusy(true);
			break;
		case 327725:
			// Same layout as 327692 with a different id. handleAction case 327762 picks between
			// the two by whether any InventoryGrid sits at screen item index 17 or higher.
			Packet optPacket = new Packet(action);
			optPacket.write(selectedCode);
            InventoryGrid optInventory = (InventoryGrid)GameState.currentScreen.focusWidget;
			optPacket.write(optInventory.cursor);

			NetworkClient.getInstance().enqueueMessage(optPacket);
			GameState.setBusy(true);
			break;
		}
	}

    /**
     * Sends two requests, 327754 and 327755, each carrying the same code and selected text. They
     * go through setPendingMessages as a pair rather than being enqueued one by one, and the
     * client is then marked busy.
     */
    private void select(Widget widget)
    {
        ItemListPanel teamList = (ItemListPanel)widget;
        selectedCode = teamList.getSelectedCode();
        Packet[] temp = new Packet[] { new Packet(327754), new Packet(327755) };

        temp[0].write(selectedCode);
        temp[0].write(teamList.getSelectedText());
        temp[1].write(selectedCode);
        temp[1].write(teamList.getSelectedText());
        NetworkClient.getInstance().setPendingMessages(temp);

        GameState.setBusy(true);
    }

    /**
     * Sends the completion with the stored code and the id of BattleManager's current target, so
     * that target must be non-null when this runs.
     */
    private void sendFinish()
    {
        Packet finishPacket = new Packet(327701);

        finishPacket.write(selectedCode);
        finishPacket.write(BattleManager.getInstance().currentTarget.getId());

        NetworkClient.getInstance().enqueueMessage(finishPacket);
        GameState.setBusy(true);
    }

    /**
     * Most cases first set soft-key slot 0 to describe what confirm would do, and only act when
     * flag 196608 is set. A single call therefore either refreshes the label, or refreshes it and
     * carries out the action.
     */
    public final void handleAction()
    {
        if (GameState.currentScreen == null)
        {
            return;
        }

        ItemListPanel list;
        switch (GameState.currentScreen.getMenuId())
        {
            case 327689:
                // Assumes item 3 of this screen is a list; once it is empty, the screen is closed.
                if (((ItemListPanel)GameState.currentScreen.getItems().elementAt(3)).items.isEmpty())
                {
                    GameState.closeScreen();
                }
                break;

            case 327723:
                if (GameState.currentScreen.focusWidget instanceof OptionBar)
                {
                    AppUtils.updateFieldText("", (byte)0);
                }
                else if (GameState.currentScreen.focusWidget instanceof ItemListPanel)
                {
                    AppUtils.updateFieldText("操作", (byte)0);
                }
                break;

            case 327705:
                if (GameState.currentScreen.focusWidget instanceof OptionBar)
                {
                    AppUtils.updateFieldText("", (byte)0);
                }
                else if (GameState.currentScreen.focusWidget instanceof ItemListPanel)
                {
                    // For a focused list, confirm closes the menu and requests 327706 with the
                    // code selected in the list at screen item index 5.
                    AppUtils.updateFieldText("确定", (byte)0);

                    if (GameState.hasFlag(196608))
                    {
                        MenuBuilder.closeMenu();

                        Packet packet = new Packet(327706);
                        packet.write(((ItemListPanel)GameState.currentScreen.getItems().elementAt(5)).getSelectedCode());
                        NetworkClient.getInstance().enqueueMessage(packet);

                        GameState.setBusy(true);
                    }
                }
                break;

            case 327761:
                AppUtils.updateFieldText("插入", (byte)0);

                if (GameState.hasFlag(196608))
                {
                    // The tag appended below is counted as 4 characters. With a draft of 26
                    // characters, 26 + 4 = 30 reaches the limit, so the warning dialog opens and
                    // nothing is inserted.
                    if (ChatChannel.activeView.draftText.length() + 4 >= 30)
                    {
                        GameDialog.openDialog((byte)0, "温馨提示", "您输入的聊天字数已达上限！", "确定", "", -1, -2);

                        return;
                    }

                    ItemListPanel tagList = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
                    ChatChannel chat = ChatChannel.activeView;
                    // The tag uses the 1-based index from the list at screen item index 4; for
                    // example, selectedIndex 2 appends "[t3]".
                    chat.draftText = new StringBuffer().append(chat.draftText).append("[t").append(tagList.selectedIndex+1).append("]").toString();

                    if (ChatChannel.privateInput)
                    {
                        ChatChannel.activeView.show(true);
                    }
                    else
                    {
                        ChatChannel.activeView.show(false);

                        return;
                    }
                }
                break;

            case 327762:
                if (GameState.currentScreen.focusWidget instanceof InventoryGrid)
                {
                    InventoryGrid inv = (InventoryGrid)GameState.currentScreen.focusWidget;
                    //不为空
                    if (inv.items.ids[inv.cursor] != -1)
                    {
                        AppUtils.updateFieldText("查看", (byte)0);

                        if (GameState.hasFlag(196608))
                        {
                            // Searches screen items from index 17 onward for an InventoryGrid. If
                            // none is found, 327725 is sent; if one is found, 327692 is sent.
                            // Either way the packet carries selectedCode and the cursor.
                            boolean noGrid = true;
                            for (int i = 17; i < GameState.currentScreen.getItems().size(); i++)
                            {
                                Object temp = GameState.currentScreen.getItems().elementAt(i);
                                if (temp instanceof InventoryGrid)
                                {
                                    noGrid = false;
                                    break;
                                }
                            }

                            MenuBuilder.closeMenu();
                            Packet packet;
                            if(noGrid)
                            {
                                packet = new Packet(327725);
                            }
                            else
                            {
                                packet = new Packet(327692);
                            }
                            packet.write(selectedCode);
                            packet.write(inv.cursor);

                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setBusy(true);
                            break;
                        }

                    }
                }
                else
                {
                    AppUtils.updateFieldText("", (byte)0);
                }
                break;

            case 327737:
                if(this.selectedCode == 431)
                    AppUtils.updateFieldText("", (byte)1);
                // The focus widget is cast to OptionList without a check.
                OptionList optionList = (OptionList)GameState.currentScreen.focusWidget;
                if (optionList.isCurrentChecked())
                {
                    AppUtils.updateFieldText("提交", (byte)0);
                    if (GameState.hasFlag(196608))
                    {
                        Packet template = new Packet(327728);
                        // Writes only the index of the first checked option, as a byte, then
                        // stops, so any later checked options are not sent.
                        for (byte i = 0; i < optionList.checked.length; i++)
                        {
                            // 发送第一个选中项
                            if (optionList.checked[i] == true)
                            {
                                template.write(i);
                                break;
                            }
                        }
                        NetworkClient.getInstance().enqueueMessage(template);

                        GameState.closeScreen();
                        GameState.setBusy(true);
                    }
                }
                else
                {
                    AppUtils.updateFieldText("选中", (byte)0);
                }

                break;

            case 327731:
                if (GameState.hasFlag(196608))
                {
                    // Any route in progress is cancelled before the chosen entry is acted on.
                    PlayerCharacter player = PlayerCharacter.getInstance();
                    if(player.isRouting())
                    {
                        WorldMap.resetRoute();
                        player.setActionState((byte)0);
                    }
                    ItemListPanel items = (ItemListPanel)GameState.currentScreen.getItems().elementAt(3);
                    // The code of the entry selected in the list at screen item index 3 decides
                    // the action. Busy is set up front, and the cases that do purely local work
                    // clear it again.
                    int code = items.getSelectedCode();
                    GameState.setBusy(true);

                    switch(code)
                    {
                    case 327723:
                        // Both this case and the next request the same pair of ids; they differ
                        // only in setting menuIndex to 0 or 1.
                        NetworkClient.getInstance().setPendingIds(new int[] { 327723, 327705 });
                        GameState.menuIndex = 0;
                        GameState.setBusy(true);
                        break;
                    case 327705:
                        NetworkClient.getInstance().setPendingIds(new int[] { 327723, 327705 });
                        GameState.menuIndex = 1;
                        GameState.setBusy(true);
                        break;
                    case 327735:
                        GameState.setBusy(false);
                        // Loads three fixed route points with routeActive 2. nextStage then heads
                        // to the point at routeIndex and advances the index, because routeActive
                        // is greater than 0.
                        WorldMap.routeTargets = new short[][]{{13, 28}, {21, 48}, {36, 57}};
                        WorldMap.routeActive = 2;
                        GameInputHandler.nextStage();
                        break;
                    case 327734:

                        GameState.setBusy(false);
                        // A single point of (-1, -1) is treated as a failed path search and
                        // reported in a dialog; otherwise the route starts.
                        if(WorldMap.routeTargets.length == 1 && WorldMap.routeTargets[0][0] == -1 && WorldMap.routeTargets[0][1] == -1 )
                        {
                            GameDialog.openDialog((byte)0, "温馨提示", "寻径失败！", "确定", "", -1, -2);
                        }
                        else
                        {
                            PlayerCharacter.getInstance().equipType = 0;
                            GameInputHandler.nextStage();
                        }
                        
                        break;
                    case 327748:
                    case 327764:
                    case 327745:
                            // These three codes are handled alike: the request is sent with the
                            // same id, the inventory switches to mode 0, menuIndex becomes 1, and
                            // the code is kept in helpKey.
                            Packet bagRequest = new Packet(code);
                            NetworkClient.getInstance().enqueueMessage(bagRequest);
                            InventoryController.getInstance().switchMode((byte)0);
                            GameState.menuIndex = 1;
                            InventoryController.getInstance().helpKey = code;
                            break;
                    case 327744:
                        PlayerCharacter.getInstance().equipType = 1;
                        Packet packetAIDE = new Packet(code);
                        NetworkClient.getInstance().enqueueMessage(packetAIDE);
                        GameState.setBusy(true);
                        break;
                    case 327746:
                        Packet request = new Packet(code);
                        NetworkClient.getInstance().enqueueMessage(request);

                        // After the request, a second packet 458755 carrying the byte 1 is sent.
                        Packet ploidGift = new Packet(458755);
                        byte bt = 1;
                        ploidGift.write(bt);
                        NetworkClient.getInstance().enqueueMessage(ploidGift);

                        GameState.setBusy(true);
                        break;
                    case 327747:
                        GameScene.panelScene.setActive(false);
                        MenuBuilder setRight = GameMenuScreen.rightMenu;
                        // Looks for the right-menu entry whose id is 1703986, selects it, opens it
                        // through showMailMenu and selects popup index 1. The screen is closed and
                        // mode set to 2 whether or not the entry is found.
                        for (byte i = 0; setRight != null && i < setRight.entries.size(); i = (byte)(i + 1))
                        {
                            if (1703986 == Integer.parseInt(new StringBuffer().append("").append(setRight.entries.elementAt(i)).toString()))
                            {
                                setRight.selectIndex(i);
                                GameScene.panelScene.showMailMenu(setRight);
                                setRight.popup.selectIndex((byte)1);
                                break;
                            }

                        }
                        GameState.closeScreen();
                        GameState.setMode((byte)2);
                        break;
                    default:
                        // Any other code is sent as a bare request with that same id.
                        Packet otherRequest = new Packet(code);
                        NetworkClient.getInstance().enqueueMessage(otherRequest);
                        GameState.setBusy(true);
                        break;
                    }
                }
                break;

            case 327755:
                if (GameState.currentScreen.focusWidget instanceof ItemListPanel)
                {
                    AppUtils.updateFieldText("寻径", (byte)0);

                    if (GameState.hasFlag(196608))
                    {
                        // Sends 327756 with the stored code and the list's selected index widened
                        // to int, then closes the screen.
                        list = (ItemListPanel)GameState.currentScreen.focusWidget;
                        Packet packet = new Packet(327756);
                        packet.write(selectedCode);
                        packet.write((int) list.selectedIndex);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.setBusy(true);

                        GameState.closeScreen();
                        break;
                    }
                }
                else
                {
                    AppUtils.updateFieldText("", (byte)0);
                }

                break;

            case 327760:
            {
                if (GameState.currentScreen.focusWidget instanceof InventoryGrid)
                {
                    InventoryGrid grid = (InventoryGrid)GameState.currentScreen.focusWidget;
                    // On a grid, only an empty slot leads to the path request; a filled slot shows
                    // the operate label and returns.
                    if (grid.items.ids[grid.cursor] == -1)
                    {
                        AppUtils.updateFieldText("寻径", (byte)0);
                        if (GameState.hasFlag(196608))
                        {
                            GameState.closeScreen();
                            Packet routePacket = new Packet(327752);
                            routePacket.write(this.selectedCode);
                            NetworkClient.getInstance().enqueueMessage(routePacket);
                            break;
                        }
                    }
                    else
                    {
                        AppUtils.updateFieldText("操作", (byte)0);
                    }
                    return;
                }
                // When the focus is not a grid, the same path request is sent directly.
                AppUtils.updateFieldText("寻径", (byte)0);
                if (GameState.hasFlag(196608))
                {
                    GameState.closeScreen();
                    Packet routePacket = new Packet(327752);
                    routePacket.write(this.selectedCode);
                    NetworkClient.getInstance().enqueueMessage(routePacket);
                }
                break;
            }

            //查看
            case 327754:
            {
                // With no team, confirm means abandon. sendAbandon(null) keeps the stored
                // selectedCode, because null is not an ItemListPanel.
                if (TeamPanel.members == null)
                {
                    if (GameState.currentScreen.focusWidget instanceof InventoryGrid)
                    {
                        InventoryGrid grid = (InventoryGrid)GameState.currentScreen.focusWidget;
                        if (grid.items.ids[grid.cursor] == -1)
                        {
                            AppUtils.updateFieldText("放弃", (byte)0);
                            if (GameState.hasFlag(196608))
                            {
                                sendAbandon(null);
                                break;
                            }
                        }
                        else
                        {
                            AppUtils.updateFieldText("操作", (byte)0);
                        }
                        return;
                    }
                    AppUtils.updateFieldText("放弃", (byte)0);
                    if (GameState.hasFlag(196608))
                    {
                        sendAbandon(null);
                    }
                    break;
                }
                // With a team, only the labels change; for a focus that is not a grid, the menu
                // bar is updated with 2.
                AppUtils.updateFieldText("操作", (byte)0);
                if (!(GameState.currentScreen.focusWidget instanceof InventoryGrid))
                {
                    AppUtils.updateMenuBar(2);
                }
                break;
            }

            case 327709:
            {
                // Same pattern as the path case, but for accept: an empty slot or a non-grid focus
                // steps back once and then sends the accept request.
                if (GameState.currentScreen.focusWidget instanceof InventoryGrid)
                {
                    InventoryGrid grid = (InventoryGrid)GameState.currentScreen.focusWidget;
                    if (grid.items.ids[grid.cursor] == -1)
                    {
                        AppUtils.updateFieldText("接受", (byte)0);
                        if (GameState.hasFlag(196608))
                        {
                            PanelScreen.goBackOnce();
                            sendAccept();
                            break;
                        }
                    }
                    else
                    {
                        AppUtils.updateFieldText("操作", (byte)0);
                    }
                    return;
                }
                AppUtils.updateFieldText("接受", (byte)0);
                if (GameState.hasFlag(196608))
                {
                    PanelScreen.goBackOnce();
                    sendAccept();
                }
                break;
            }

            case 327778:
                AppUtils.updateFieldText("插入", (byte)0);
                if (GameState.hasFlag(196608))
                {
                    // Applies the same 4-character limit check as the chat case, this time to
                    // PetMenuHandler's preset draft. On success, the chat editor reopens with the
                    // updated draft and the panel goes back.
                    if (PetMenuHandler.getInstance().presetDraft.length() + 4 >= 30)
                    {
                        GameDialog.openDialog((byte)0, "温馨提示", "您输入的聊天字数已达上限！", "确定", "", -1, -2);

                        return;
                    }

                    list = (ItemListPanel)GameState.currentScreen.getItems().elementAt(4);
                    PetMenuHandler handler = PetMenuHandler.getInstance();
                    handler.presetDraft = new StringBuffer().append(handler.presetDraft).append("[t").append(list.selectedIndex+1).append("]").toString();

                    PetMenuHandler.getInstance().openChatEditor(PetMenuHandler.getInstance().presetDraft, PetMenuHandler.getInstance().presetChannel, PetMenuHandler.getInstance().presetSlot);
                    PanelScreen.goBack();
                }
                break;

            //查看
            case 327686:
            {
                // An empty grid slot, or a focus that is not a grid, goes to finishQuestion; a
                // filled slot only shows the operate label.
                if (GameState.currentScreen.focusWidget instanceof InventoryGrid)
                {
                    InventoryGrid grid = (InventoryGrid)GameState.currentScreen.focusWidget;
                    if (grid.items.ids[grid.cursor] == -1)
                    {
                        finishQuestion();
                        break;
                    }
                    AppUtils.updateFieldText("操作", (byte)0);
                    return;
                }
                finishQuestion();
                break;
            }
        }
    }

    /**
     * answerPending chooses both the label and the action. When it is set, the menu closes and
     * 327737 is sent with the code and the text of the TextItem at screen item index 4. Otherwise
     * the panel steps back once, only when no InventoryGrid sits at index 17 or higher, and the
     * completion is sent.
     */
    private void finishQuestion()
    {
        if (answerPending)
        {
            AppUtils.updateFieldText("答题", (byte)0);
        }
        else
        {
            AppUtils.updateFieldText("完成", (byte)0);
        }

        if (GameState.hasFlag(196608))
        {
            if (answerPending)
            {
                MenuBuilder.closeMenu();

                Packet finishTopItem = new Packet(327737);
                finishTopItem.write(selectedCode);
                finishTopItem.write(((TextItem)GameState.currentScreen.getItems().elementAt(4)).getText());
                NetworkClient.getInstance().enqueueMessage(finishTopItem);
                GameState.setBusy(true);
            }
            else
            {
                boolean noGrid = true;
                for (int i = 17; i < GameState.currentScreen.getItems().size(); i++)
                {
                    Object temp = GameState.currentScreen.getItems().elementAt(i);
                    if (temp instanceof InventoryGrid)
                    {
                        noGrid = false;
                        break;
                    }
                }

                if (noGrid)
                {
                    PanelScreen.goBackOnce();
                }
                sendFinish();
            }
        }
    }

    /**
     * The code is refreshed only from a list widget; with null or any other widget, the stored
     * value is sent. The packet id is 327763, not the menu's 327684.
     */
    private void sendAbandon(Widget widget)
    {
        if (widget instanceof ItemListPanel)
        {
            selectedCode = ((ItemListPanel)widget).getSelectedCode();
        }
        Packet packetGroupRefuse = new Packet(327763);
        packetGroupRefuse.write(selectedCode);

        NetworkClient.getInstance().enqueueMessage(packetGroupRefuse);
        GameState.setBusy(true);
    }

    /**
     * Writes the stored code, then the current target's id, so BattleManager's currentTarget must
     * be non-null.
     */
    private void sendAccept()
    {
        Packet packetGroupYes = new Packet(327685);
        packetGroupYes.write(selectedCode);
        packetGroupYes.write(BattleManager.getInstance().currentTarget.getId());

        NetworkClient.getInstance().enqueueMessage(packetGroupYes);
        GameState.setBusy(true);
    }

    /**
    *
    * 进入下一流程。
    */
    private static void nextStage()
    {
        // Heads to routeTargets[routeIndex], which must be within the array, and sets action state
        // 106. The index advances only while routeActive is greater than 0; for example, after
        // case 327735 with routeIndex 0, the target is (13, 28) and routeIndex becomes 1.
        PlayerCharacter.getInstance().setDestination(WorldMap.routeTargets[WorldMap.routeIndex][0], WorldMap.routeTargets[WorldMap.routeIndex][1]);
        PlayerCharacter.getInstance().setActionState((byte)106);
        if(WorldMap.routeActive > 0)
        {
            WorldMap.routeIndex++;
        }
        GameState.closeScreen();
    }

    /**
	 * 发送数据包
	 * @param isClose 是否关闭当前菜单
	 */
	public final void sendPacket(Packet packet, boolean isClose)
    {
		// Only appends the stored code to a packet the caller built; the packet is not enqueued
		// here, so sending it is left to the caller.
		packet.write(selectedCode);
		if(isClose)
			PanelScreen.goBackOnce();
	}

	/**
	 * 得到保存的索引
	 */
	public final int getSelection()
    {
		return selectedCode;
	}
}
