/**
 * Turns popup and screen choices on the debug and NPC menus into server packets. handlePress reads
 * the chosen popup entry as a numeric command and sends it, mostly with the current battle
 * target's id or name. handleMessage fills the NPC talk screen's option rows with an event id and
 * a slot, and processMessage later reads these back from the focused row to build its request. On
 * the single instance, a positive npcId replaces the battle target id in those requests, and
 * inputId keeps the last id typed on the input screen.
 */
public final class DebugCommandHandler {

    private static DebugCommandHandler instance = null;                // 静态实例
    public int npcId = 0;
    private int inputId = 0;

    /**
     * 获取单例实例
     *
     * @return DebugCommandHandler 实例
     */
    public static DebugCommandHandler getInstance() {
        if (instance == null) {
            instance = new DebugCommandHandler();
        }
        return instance;
    }

    /**
     * Flag 262144 is checked before 196608, so when both report true the list is only closed and
     * nothing is sent. The popup entry text must parse as a number or Long.parseLong throws, and
     * the value is truncated to int. With neither flag the method returns and leaves the list
     * open; after a dispatched command the list scene is cleared and the mode reset to 0.
     */
    public static void handlePress(Widget widget, byte index) {
        if (GameState.hasFlag(262144)) {
            GameScene.listScene = null;
            GameState.setMode((byte) 0);
            return;
        }
        if (GameState.hasFlag(196608)) {
            int cmd = (int) Long.parseLong(new StringBuffer().append(widget.popup.entries.elementAt(index)).toString());
            switch (cmd) {
                case 0: {
                    AppUtils.logDebug("---------------还没有调试的命令！-----------------");
                    break;
                }
                case 262181: {
                    // Sends the target's id without marking the game busy, unlike most of the
                    // cases below.
                    Packet packet = new Packet(cmd);
                    packet.writeInt(BattleManager.getInstance().currentTarget.getId());
                    NetworkClient.getInstance().enqueueMessage(packet);
                    break;
                }
                case 262200:
                case 327689:
                case 393230:
                case 589826:
                case 720897:
                case 720932:
                case 1376269: {
                    // Stores the target id as the id PetMenuHandler expects, then sends it and
                    // marks the game busy.
                    PetMenuHandler.getInstance().expectedViewId = BattleManager.getInstance().currentTarget.getId();
                    Packet packet = new Packet(cmd);
                    packet.writeInt(PetMenuHandler.getInstance().expectedViewId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    break;
                }
                case 262399: {
                    // Moves the player toward the target and sets action state 100 with following
                    // turned on; nothing is sent.
                    PlayerCharacter.getInstance().moveToward(BattleManager.getInstance().currentTarget);
                    PlayerCharacter.getInstance().setActionState((byte) 100);
                    PlayerCharacter.getInstance().setFollowing(true);
                    break;
                }
                case 655366: {
                    ChatChannel.openPrivateChat(BattleManager.getInstance().currentTarget.getId(), BattleManager.getInstance().currentTarget.getName());
                    break;
                }
                case 1572867: {
                    Packet packet = new Packet(cmd);
                    packet.writeInt(BattleManager.getInstance().currentTarget.getId());
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    break;
                }
                case 1638405: {
                    Packet packet = new Packet(cmd);
                    // This case sends the target's name as UTF rather than its id.
                    packet.writeUTF(BattleManager.getInstance().currentTarget.getName());
                    NetworkClient.getInstance().enqueueMessage(packet);
                    break;
                }
                case 3473409: {
                    // Saves the target id in ItemActionHandler.playerId, which that class writes
                    // into its later item packets.
                    ItemActionHandler.playerId = BattleManager.getInstance().currentTarget.getId();
                    Packet packet = new Packet(cmd);
                    packet.writeInt(ItemActionHandler.playerId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    GameState.setBusy(true);
                    break;
                }
                default: {
                    // Any other command is sent as a bare id with no body.
                    NetworkClient.getInstance().enqueueId(cmd);
                    GameState.setBusy(true);
                    break;
                }
            }
        } else {
            return;
        }
        GameScene.listScene = null;
        GameState.setMode((byte) 0);
    }

    /**
     * Module 13, the NPC dialogue. 0x800D0001: the talk screen 0xD0001 (int length + screen, as 0x80000001), then
     * byte n, n x {byte element, int eventId, int slot}: the option rows and what OK on them sends (processMessage).
     * 0x800D0002: the input screen 0xD0002 (int length + screen).
     */
    public final void handleMessage(int command, DataBuffer buffer) {
        // Every command is first passed to ConfigHandler. The row loop below only runs for the
        // talk-screen command, and only while a screen is open.
        ConfigHandler.handleMessage(command, buffer);
        if (command == -2146631679 && GameState.currentScreen != null) {
            for (byte rows = buffer.readByte(); rows > 0; rows--) {
                // Each row's item index comes from a byte. The row's flags field gets the event id
                // and its index field gets the slot, and processMessage reads both back when OK is
                // pressed.
                TextItem row = (TextItem) GameState.currentScreen.getItems().elementAt(buffer.readByte());
                row.setFlags(buffer.readInt());
                row.setIndex(buffer.readInt());
            }
        }
    }

    /**
     * Acts on the confirm or cancel press for the current screen, chosen by the screen's menu id.
     */
    public final void processMessage() {
        if (GameState.currentScreen != null) {
            switch (GameState.currentScreen.getMenuId()) {
                case 851969: {
                    if (GameState.hasFlag(196608)) {
                        TextItem textItem = (TextItem) GameState.currentScreen.focusWidget;
                        int eventId = textItem.getFlags();
                        int slot = textItem.getIndex();
                        // Rows with event id 0 send nothing, but the method still returns here.
                        if (eventId > 0) {
                            MenuBuilder.closeMenu();
                            Packet packet = null;
                            switch (eventId) {
                                // These five event ids carry a short of 1 in place of an npc or
                                // target id.
                                case 1638455:
                                case 1638487:
                                case 1638512:
                                case 2490387:
                                case 2490388:
                                    packet = new Packet(eventId);
                                    packet.writeShort((short) 1);
                                    break;
                                default:
                                    packet = new Packet(eventId);
                                    // An npcId above 0 takes priority over the battle target.
                                    if (npcId > 0) {
                                        packet.writeInt(npcId);
                                    } else {
                                        packet.writeInt(BattleManager.getInstance().currentTarget.getId());
                                    }
                                    break;
                            }
                            // Every packet in this branch ends with the slot taken from the row.
                            packet.writeInt(slot);
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setBusy(true);
                        }
                        return;
                    }
                    break;
                }
                case 851970: {
                    // On the input screen, item 3 is the text input and item 4 holds the id sent
                    // along with it.
                    InputField inputField = (InputField) GameState.currentScreen.getItems().elementAt(3);
                    TextItem textItem = (TextItem) GameState.currentScreen.getItems().elementAt(4);
                    // A non-empty text is parsed once and then cleared, so inputId keeps the last
                    // value across presses. Non-numeric text makes Integer.parseInt throw
                    // NumberFormatException.
                    if (textItem.getText() != null && !textItem.getText().equals("")) {
                        inputId = Integer.parseInt(textItem.getText());
                        textItem.setText("");
                    }
                    if (GameState.hasFlag(196608)) {
                        // Confirm sends the id and the typed text and closes the screen; cancel
                        // closes the screen without sending.
                        Packet packet = new Packet(851971);
                        packet.writeInt(inputId);
                        packet.writeUTF(inputField.getText());
                        NetworkClient.getInstance().enqueueMessage(packet);
                        GameState.closeScreen();
                        return;
                    }
                    if (GameState.hasFlag(262144)) {
                        GameState.closeScreen();
                    } else {
                        break;
                    }
                }
            }
        }
    }

}
