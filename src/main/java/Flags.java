/**
 * The auction (module 29). Server messages: 0x801D0003 the category a list shows {int},
 * 0x801D000B the search a result list shows {byte mode; mode 1: int category, byte n, n x int},
 * 0x801D0010 an offer to confirm {byte sendMode; sendMode 1: byte n, n x int; int value}.
 * The listing form 1900546 (InputField 5 price, OptionList 7 currency, OptionList 19 duration) is
 * confirmed by dialog 1900550; the quantity of 1900545 and the offer of 1900560 are sent from GameDialog.
 */
public final class Flags {

    private static Flags instance = null;
    public int category = 0;
    public byte searchMode = 0;
    public int searchCount = 0;
    public int[] searchValues = new int[0];
    /**
     * Defaults to 1 and is never written by the code below.
     */
    public byte quantity = 1;
    public int price = 0;
    public byte currency = 0;
    public byte sendMode = 0;
    public byte entryCount = 0;
    public int[] entries = new int[0];
    public int offerValue = 0;

    private Flags() {
    }

    public static Flags getInstance() {
        if (instance == null) {
            instance = new Flags();
        }
        return instance;
    }

    /**
     * Each case reads its fields from the buffer in the fixed order the server writes them, so a
     * reordered read would shift every later value.
     */
    public final void handleMessage(int command, DataBuffer buffer) {
        switch (command) {
            case -2145583101:
                this.category = buffer.readInt();
                return;
            case -2145583093:
                // When the mode is not 1, searchValues and category keep their values from the
                // previous message.
                this.searchMode = buffer.readByte();
                if (this.searchMode == 1) {
                    this.category = buffer.readInt();
                    this.searchCount = buffer.readByte();
                    // The count arrives as a single byte, and the array is sized from it before
                    // the ints are read.
                    this.searchValues = new int[this.searchCount];
                    for (int i = 0; i < this.searchCount; ++i) {
                        this.searchValues[i] = buffer.readInt();
                    }
                }
                return;
            case -2145583088:
                this.sendMode = buffer.readByte();
                // When sendMode is not 1, entries and entryCount keep their previous values, but
                // the offer value is still read afterwards.
                if (this.sendMode == 1) {
                    this.entryCount = buffer.readByte();
                    this.entries = new int[this.entryCount];
                    for (int i = 0; i < this.entryCount; ++i) {
                        this.entries[i] = buffer.readInt();
                    }
                }
                this.offerValue = buffer.readInt();
                // Ends the wait before the purchase question opens, so the dialog takes the keys
                // at once.
                GameState.setBusy(false);
                GameDialog.openDialog((byte)0, "温馨提示", "您确定要购买此物品吗？", "确定", "返回", 1900560, -1);
                return;
            default:
                return;
        }
    }

    public final void handlePress(Widget widget, byte index) {
        // Acts only while a screen is open and fire or the left soft key was pressed this frame:
        // 196608 is 65536 plus 131072 in GameState's key flags.
        if (GameState.currentScreen == null || !GameState.hasFlag(196608)) {
            return;
        }
        // The chosen popup entry's text is the request code; parseLong throws
        // NumberFormatException on an entry that is not a number.
        int code = (int)Long.parseLong(new StringBuffer().append("").append(widget.popup.entries.elementAt(index)).toString());
        Packet packet = new Packet(code);
        // From any other kind of widget the packet goes out with only its code and no payload.
        if (widget instanceof ItemListPanel) {
            int selected = ((ItemListPanel)widget).getSelectedCode();
            if (code == 1900547) {
                // a category: its first page
                this.category = selected;
                packet.writeInt(selected);
                // Choosing a category, with entry "1900547", remembers it and asks for page 1,
                // with the category id followed by the short 1.
                packet.writeShort((short)1);
            } else {
                packet.writeInt(selected);
            }
        }
        NetworkClient.getInstance().enqueueMessage(packet);
        // Marks a request as under way once it is queued; the reply handlers above clear this.
        GameState.setBusy(true);
    }

    public final void handleRelease() {
        if (GameState.currentScreen == null) {
            return;
        }
        switch (GameState.currentScreen.getMenuId()) {
            case 1900546:
                if (GameState.hasFlag(196608)) {
                    // Reads the values now, while the listing form is still the current screen.
                    this.price = ((InputField)GameState.currentScreen.getItems().elementAt(5)).getValue();
                    this.currency = ((OptionList)GameState.currentScreen.getItems().elementAt(7)).selectedIndex;
                    GameDialog.openDialog((byte)0, "温馨提示", "您确定要拍卖该物品吗？", "确定", "返回", 1900550, -1);
                }
                return;
            case 1900547:
            // Both menus go through the same shared choice handling, keyed by the menu id.
            case 1900555:
                AppUtils.processChoice(GameState.currentScreen.getMenuId());
                return;
            default:
                return;
        }
    }
}
