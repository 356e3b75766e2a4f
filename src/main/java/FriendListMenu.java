/**
 * Drives a three-tab list screen. buildMenu fills the context menu for a list with labelled
 * command ids. onMenuItemClick parses the chosen entry back into one of those ids and then opens
 * an input or confirmation dialog, opens a private chat, or queues a Packet through NetworkClient.
 * refresh reads the tab bar into tab, relabels field 0 of the MenuItem at position 2 and, under
 * flag 0xc00, requests the selected tab's page. Because tab is written only by refresh, a click
 * acts on the tab seen at the last refresh; instances come from getInstance.
 */
public final class FriendListMenu 
{
    /**
     * Tab index copied from the tab bar in refresh (0, 1 or 2); onMenuItemClick uses it to choose
     * between sending a request and opening an input dialog.
     */
    public int tab;
    /**
     * index of the clicked Tile, or -1 when the click was not on a non-empty ItemListPanel; reset
     * on every handled click.
     */
    public static int selectedId;
    private static FriendListMenu instance = null;
    /**
     * When 2, the next refresh of screen 589825 jumps to tab 2 and requests its page, then sets 4
     * so this happens once.
     */
    public byte phase = 0;
    public FriendListMenu()
    {
        tab = 0;
    }
    public static FriendListMenu getInstance()
    {
        if(instance == null)
            instance = new FriendListMenu();
        return instance;
    }

    public static void buildMenu(ItemListPanel list, int menuMode)
    {
        // menuMode picks the entry set, and an empty list gets none; each command id given to
        // addEntry must match a case in onMenuItemClick, which reads it back from the popup.
        MenuBuilder menu = new MenuBuilder((byte)0, list);
        if(!list.items.isEmpty())
        {
            switch(menuMode)
            {
            
            case 0: 
                // Without an enabled selection the entries 655366 and 720897 are left out, leaving
                // three.
                if(!list.isSelectedEnabled())
                {
                    menu.addEntry("\u8be6\u60c5", 589831, 2);
                    menu.addEntry("\u6dfb\u52a0", 589833, 3);
                    menu.addEntry("\u5220\u9664", 589827, 3);
                } else
                {
                    menu.addEntry("\u79c1\u804a", 655366, 3);
                    menu.addEntry("\u7ec4\u961f", 720897, 3);
                    menu.addEntry("\u8be6\u60c5", 589831, 2);
                    menu.addEntry("\u6dfb\u52a0", 589833, 3);
                    menu.addEntry("\u5220\u9664", 589827, 3);
                }
                break;

            // Mode 1 offers both add commands, 589833 and 589848, and no delete.
            case 1: 
                menu.addEntry("\u79c1\u804a", 655366, 3);
                menu.addEntry("\u7ec4\u961f", 720897, 3);
                menu.addEntry("\u8be6\u60c5", 589831, 2);
                menu.addEntry("\u6dfb\u52a0\u597d\u53cb", 589833, 3);
                menu.addEntry("\u6dfb\u52a0\u4ec7\u4eba", 589848, 3);
                break;

            case 2: 
                if(!list.isSelectedEnabled())
                {
                    menu.addEntry("\u8be6\u60c5", 589831, 2);
                    menu.addEntry("\u6dfb\u52a0", 589848, 3);
                    menu.addEntry("\u5220\u9664", 589842, 3);
                } else
                {
                    menu.addEntry("\u79c1\u804a", 655366, 3);
                    menu.addEntry("\u7ec4\u961f", 720897, 3);
                    menu.addEntry("\u8be6\u60c5", 589831, 2);
                    menu.addEntry("\u6dfb\u52a0", 589848, 3);
                    menu.addEntry("\u5220\u9664", 589842, 3);
                }
                break;
            }
        }
    }

    public final void onMenuItemClick(Widget widget, byte entryIndex)
    {
        // Clicks are ignored unless a screen is shown and flag 0x30000 is set.
        if(GameState.currentScreen != null && GameState.hasFlag(0x30000))
        {
            // The popup entry must print as a decimal number, or Long.parseLong throws
            // NumberFormatException; the value is then narrowed to int for the switch.
            long command = Long.parseLong((new StringBuffer()).append("").append(widget.popup.entries.elementAt(entryIndex)).toString());
            ItemListPanel list = null;
            Tile item = null;
            selectedId = -1;
            if(widget instanceof ItemListPanel)
            {
                selectedIndex = (list = (ItemListPanel)widget).selectedIndex;
                if(list.items.size() > 0)
                {
                    item = (Tile)list.items.elementAt(selectedIndex);
                    selectedId = item.index;
                }
            }
            switch((int)command)
            {
            default:
                break;

            case 589833: 
                // On tab 1 the entry's primaryText is sent at once with flag byte 1; on tab 0 a
                // dialog tied to the same command id asks for the text; on tab 2 nothing happens.
                if(tab == 1)
                {
                    if(item == null)
                        return;
                    Packet msg = new Packet(589833);
                    msg.writeUTF(item.primaryText);
                    msg.writeByte((byte)1);
                    NetworkClient.getInstance().enqueueMessage(msg);
                }
                if(tab == 0)
                    GameDialog.openDialog((byte)49, "\u6dfb\u52a0\u597d\u53cb", "\u8bf7\u8f93\u5165 \u597d\u53cb\u540d\u5b57", "\u6dfb\u52a0", "\u8fd4\u56de", 589833, -1);
                break;
            
            case 589827:
                // Deletion only opens a confirmation dialog tagged with the command id; nothing is
                // sent here.
                GameDialog.openDialog((byte)0, "\u6e29\u99a8\u63d0\u793a", "\u60a8\u662f\u5426\u771f\u7684\u8981\u5220\u9664\u6b64\u597d\u53cb\uff1f", "\u786e\u5b9a", "\u8fd4\u56de", 589827, -1);
                break;

            case 589842: 
                GameDialog.openDialog((byte)0, "\u6e29\u99a8\u63d0\u793a", "\u60a8\u662f\u5426\u771f\u7684\u8981\u5220\u9664\u6b64\u4ec7\u4eba\uff1f", "\u786e\u5b9a", "\u8fd4\u56de", 589842, -1);
                break;

            case 589848: 
                // Same pattern as 589833, with tab 2 taking the dialog branch instead of tab 0.
                if(tab == 1)
                {
                    if(item == null)
                        return;
                    Packet msg = new Packet(589848);
                    item = (Tile)list.items.elementAt(selectedIndex);
                    msg.writeUTF(item.primaryText);
                    msg.writeByte((byte)1);
                    NetworkClient.getInstance().enqueueMessage(msg);
                }
                if(tab == 2)
                    GameDialog.openDialog((byte)49, "\u6dfb\u52a0\u4ec7\u4eba", "\u8bf7\u8f93\u5165 \u4ec7\u4eba\u540d\u5b57", "\u6dfb\u52a0", "\u8fd4\u56de", 589848, -1);
                break;

            case 655366: 
                if(item != null)
                    ChatChannel.openPrivateChat(selectedId, item.primaryText);
                break;

            case 589831: 
                if(item != null)
                {
                    // The packet holds the int id, then a byte that is 1 only on tab 0.
                    Packet packet = new Packet(589831);
                    packet.writeInt(selectedId);
                    if(tab == 0)
                        packet.writeByte((byte)1);
                    else
                        packet.writeByte((byte)0);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                }
                break;
                
            case 720897: 
                // Unlike the other cases this sends even with no item, in which case the id
                // written is -1.
                Packet teamPacket = new Packet(720897);
                teamPacket.writeInt(selectedId);
                NetworkClient.getInstance().enqueueMessage(teamPacket);
                GameState.setBusy(true);
                break;
            }
        }
    }

    public final void refresh()
    {
        // Only screens 589849 and 589825 are handled, and both find their widgets by fixed
        // position in getItems().
        if(GameState.currentScreen != null)
            switch(GameState.currentScreen.getMenuId())
            {
            case 589849:
              
                OptionBar pickerTabs;
                // Forces the tab bar at position 7 back to its first tab before the mail recipient
                // is filled in.
                if((pickerTabs = (OptionBar)GameState.currentScreen.getItems().elementAt(7)).getSelectedIndex() != 0)
                    pickerTabs.setSelectedIndex((byte)0);
                if(GameState.hasFlag(0x30000))
                    MailManager.getInstance().fillRecipientFromSelection();
                break;
            case 589825: 
              
                OptionBar tabs = (OptionBar)GameState.currentScreen.getItems().elementAt(7);
                if(phase == 2)
                {
                    tabs.setSelectedIndex((byte)2);
                    NetworkClient.getInstance().enqueueId(589845);
                    // the enemies page the server sends takes this page's place under tab 2 (ConfigHandler)
                    GameState.requestedTab = 2;
                    phase = 4;
                }
                tab = tabs.getSelectedIndex();
                ItemListPanel list = (ItemListPanel)GameState.currentScreen.getItems().elementAt(6);
                MenuItem menu = (MenuItem)GameState.currentScreen.getItems().elementAt(2);
                // With an empty list, tabs 0 and 2 set field 0 to the same label as the add
                // entries and, under flag 0x30000, open the matching add dialog straight away; tab
                // 1 clears the label.
                if(list.items.isEmpty())
                {
                    if(tab == 0)
                    {
                        menu.setField("\u6dfb\u52a0", 0);
                        if(GameState.hasFlag(0x30000))
                            GameDialog.openDialog((byte)49, "\u6dfb\u52a0\u597d\u53cb", "\u8bf7\u8f93\u5165 \u597d\u53cb\u540d\u5b57", "\u6dfb\u52a0", "\u8fd4\u56de", 589833, -1);
                    } else
                    if(tab == 2)
                    {
                        menu.setField("\u6dfb\u52a0", 0);
                        if(GameState.hasFlag(0x30000))
                            GameDialog.openDialog((byte)49, "\u6dfb\u52a0\u4ec7\u4eba", "\u8bf7\u8f93\u5165 \u4ec7\u4eba\u540d\u5b57", "\u6dfb\u52a0", "\u8fd4\u56de", 589848, -1);
                    } else
                    if(tab == 1)
                        menu.setField("", 0);
                } else
                if(GameState.currentScreen.focusWidget instanceof ItemListPanel)
                    menu.setField("\u64cd\u4f5c", 0);
                else
                if(GameState.currentScreen.focusWidget instanceof OptionBar)
                    if(tab == 0)
                    {
                        menu.setField("\u6dfb\u52a0", 0);
                        if(GameState.hasFlag(0x30000))
                            GameDialog.openDialog((byte)49, "\u6dfb\u52a0\u597d\u53cb", "\u8bf7\u8f93\u5165 \u597d\u53cb\u540d\u5b57", "\u6dfb\u52a0", "\u8fd4\u56de", 589833, -1);
                    } else
                    if(tab == 2)
                    {
                        menu.setField("\u6dfb\u52a0", 0);
                        if(GameState.hasFlag(0x30000))
                            GameDialog.openDialog((byte)49, "\u6dfb\u52a0\u4ec7\u4eba", "\u8bf7\u8f93\u5165 \u4ec7\u4eba\u540d\u5b57", "\u6dfb\u52a0", "\u8fd4\u56de", 589848, -1);
                    } else
                    {
                        menu.setField("", 0);
                    }
                if(GameState.hasFlag(0xc00))
                {
                    // Each tab requests its own page: 589846 for tab 0, 589832 for tab 1 and
                    // 589845 for tab 2, each followed by setBusy(true).
                    tab = tabs.getSelectedIndex();
                    // the list page the server sends for this tab replaces the current one under this tab (ConfigHandler)
                    GameState.requestedTab = (byte)tab;
                    switch(tab)
                    {
                    case 0:
                        NetworkClient.getInstance().enqueueId(589846);
                        GameState.setBusy(true);
                        return;
                    
                    case 1:
                        NetworkClient.getInstance().enqueueId(589832);
                        GameState.setBusy(true);
                        return;
                    
                    case 2:
                        NetworkClient.getInstance().enqueueId(589845);
                        GameState.setBusy(true);
                        break;
                    }
                }
                break;
            }
    }

    /**
     * Position of the clicked entry, kept from the click so case 589848 can look the entry up
     * again.
     */
    private static byte selectedIndex;
}
