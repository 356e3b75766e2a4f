/**
 * Modules 24 (skills and hotkeys) and 33 (production skills, inlay, exchange).
 * Server messages: 0x80180004 skill table, 0x80180005 usable skills, 0x80180006 hotkey set-up screen,
 * 0x80180007 cooldowns, 0x80180008 hotkey slots, 0x80180009 auto-attack order {byte mode, 8 x int id},
 * 0x802100A0 inlay target {UTF name}, 0x80210071 server/world/channel choice {int, int, int}.
 * The screens themselves are opened by the server (module 0) before these replies; 1572870 and 1572873 are run
 * by the HUD. Popup entries: 2162788 exchange choice, 2162791 bag item put up, 2162849 inlay (the bag's gems);
 * any other entry is sent with the chosen list code or grid cell.
 */
public final class ConfigScene {

    private static ConfigScene instance = null;
    /**
     * serverId, worldId and channelId stay -1 until a 0x80210071 reply arrives.
     */
    public int serverId = -1;
    public int worldId = -1;
    public int channelId = -1;
    public String targetName = "";
    public byte targetPage = -1;
    public byte targetSlot = -1;

    private ConfigScene() {
    }

    public static ConfigScene getInstance() {
        if (instance == null) {
            instance = new ConfigScene();
        }
        return instance;
    }

    public final void setTargetPage(byte page) {
        this.targetPage = page;
    }

    public final void setTargetSlot(byte slot) {
        this.targetSlot = slot;
    }

    public final void handleMessage(int command, DataBuffer buffer) {
        HotkeyPanel hud = ScreenManager.getInstance().hud;
        switch (command) {
            // The cases are the message ids as signed ints: 0x80180004 = 2149056516, minus 2^32
            // gives -2145910780.
            case -2145910780:
                PlayerCharacter.loadSkillData(buffer);
                return;
            case -2145910779:
                PlayerCharacter.loadUsableSkills(buffer);
                return;
            case -2145910778:
                // the hotkey set-up screen: key labels on the slots, the skills in the grid
                if (GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 1572870) {
                    // The slots as they were when the set-up screen opened are kept in
                    // hotkeyBackup before the screen changes them.
                    GameState.hotkeyBackup = hud.encodeSlots();
                    hud.refreshKeyLabels(GameState.currentScreen);
                    HotkeyPanel.populateAllSkills((InventoryGrid)GameState.currentScreen.getItems().elementAt(3));
                }
                // Busy is cleared even when the set-up screen is not open.
                GameState.setBusy(false);
                return;
            // Cooldowns can arrive at any time and do not touch the busy flag.
            case -2145910777:
                hud.readCooldowns(buffer);
                return;
            case -2145910776:
                hud.readSlots(buffer);
                GameState.setBusy(false);
                return;
            case -2145910775:
                readAttackOrder(buffer);
                GameState.setBusy(false);
                return;
            case -2145320800:
                this.targetName = buffer.readUTF();
                return;
            case -2145320847:
                this.serverId = buffer.readInt();
                this.worldId = buffer.readInt();
                this.channelId = buffer.readInt();
                return;
            default:
                return;
        }
    }

    // the auto-attack order screen: the mode's eight skills in slots 4-11, the usable skills in the grid at 12
    private void readAttackOrder(DataBuffer buffer) {
        // The mode is stored even when the order screen is not open; the eight ids are then left
        // unread.
        byte mode = buffer.readByte();
        AutoHangSettings.getInstance().selectedMode = mode;
        PanelScreen screen = GameState.currentScreen;
        if (screen == null || screen.getMenuId() != 1572873) {
            return;
        }
        for (int index = 4; index < 12; ++index) {
            int skillId = buffer.readInt();
            ProgressBarItem slot = (ProgressBarItem)screen.getItems().elementAt(index);
            // An id of 0 or below, or one not in the skill table, empties the slot.
            short skillIndex = skillId > 0 ? Character.indexOfSkill(skillId) : -1;
            if (skillIndex == -1) {
                slot.imageMode = -1;
                slot.imageFrame = -1;
                slot.contentId = -1;
                slot.fillState = -1;
                slot.image = null;
            } else {
                slot.imageMode = 3;
                slot.imageFrame = PlayerCharacter.skillLevels[skillIndex];
                slot.contentId = skillId;
                slot.fillState = 1;
                slot.image = GameState.itemTiles;
            }
        }
        ScreenManager.getInstance().hud.showModeInfo(mode);
        HotkeyPanel.populateSkillGrid((InventoryGrid)screen.getItems().elementAt(12));
    }

    /** The popup of the list on the inlay screen 2162848: 镶嵌 shows the bag's gems (grid mode 19). */
    public final void buildMenu(ItemListPanel list) {
        new MenuBuilder((byte)0, list).addEntry("镶嵌", 2162849, 3);
    }

    public final void handlePress(Widget widget, byte index) {
        // Nothing happens unless flag 196608 is set.
        if (GameState.currentScreen == null || !GameState.hasFlag(196608)) {
            return;
        }
        // Popup entries may hold any object whose text is a number; it goes through Long before
        // the int cast, so "2162788" gives 2162788.
        int code = (int)Long.parseLong(new StringBuffer().append("").append(widget.popup.entries.elementAt(index)).toString());
        switch (code) {
            case 2162788:
                // choose an exchange entry: confirmed by the dialog, which sends the id
                if (widget instanceof ItemListPanel) {
                    ExchangeManager.getInstance().selectedId = ((ItemListPanel)widget).getSelectedCode();
                    GameDialog.openDialog((byte)0, "温馨提示", "您确定要兑换此物品吗？", "确定", "返回", 2162788, -1);
                }
                return;
            case 2162849:
                InventoryController.getInstance().open((byte)19);
                return;
            case 2162791:
                if (widget instanceof InventoryGrid) {
                    ExchangeManager.getInstance().pick((InventoryGrid)widget);
                    GameDialog.openDialog((byte)1, "温馨提示", "请输入挂单数量", "确定", "返回", 2162791, -1);
                }
                return;
            default:
                // Any other entry is sent with the list's selected code (int) or the grid cell
                // (byte); other widgets send the code alone. Busy stays set until a reply clears
                // it.
                Packet packet = new Packet(code);
                if (widget instanceof ItemListPanel) {
                    packet.writeInt(((ItemListPanel)widget).getSelectedCode());
                } else if (widget instanceof InventoryGrid) {
                    packet.writeByte(((InventoryGrid)widget).cursor);
                }
                NetworkClient.getInstance().enqueueMessage(packet);
                GameState.setBusy(true);
                return;
        }
    }

    public final void handleRelease() {
        if (GameState.currentScreen == null) {
            return;
        }
        Widget focus = GameState.currentScreen.focusWidget;
        switch (GameState.currentScreen.getMenuId()) {
            case 1572865:
            case 2162784:
                // skill lists: OK shows the chosen skill
                if (focus instanceof ItemListPanel && ((ItemListPanel)focus).items.size() > 0) {
                    AppUtils.updateFieldText("查看", (byte)0);
                    // The label changes even without flag 196608; only the request to view the
                    // skill needs it.
                    if (GameState.hasFlag(196608)) {
                        Packet packet = new Packet(1572866);
                        packet.writeInt(((ItemListPanel)focus).getSelectedCode());
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.setBusy(true);
                    }
                } else {
                    AppUtils.updateFieldText("", (byte)0);
                }
                return;
            case 2162802:
            case 2162832:
                // server-wide lists, paged for the server (and world, channel) the last reply named
                AppUtils.processChoice(GameState.currentScreen.getMenuId());
                return;
            default:
                ExchangeManager.getInstance().handleRelease();
                return;
        }
    }
}
