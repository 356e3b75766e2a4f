/**
 * The exchange of module 33: the entry chosen for an exchange (2162788), the bag item put up (2162791),
 * the item split by 分灵 (2162817) and the price form 2162850 (InputField 4 price, InputField 5 quantity,
 * OptionList 6 currency), whose confirmation 2162851 sends price, quantity and currency.
 */
public final class ExchangeManager {

    private static ExchangeManager instance = null;
    public int selectedId = -1;
    public byte currency = 0;
    private int price = 0;
    private byte quantity = 1;
    private byte bagTab = 0;
    private byte bagSlot = -1;

    private ExchangeManager() {
    }

    public static ExchangeManager getInstance() {
        if (instance == null) {
            instance = new ExchangeManager();
        }
        return instance;
    }

    /** Keeps the bag cell chosen on an exchange screen (the grid shows the bag page of its tab bar at 4). */
    public final void pick(InventoryGrid grid) {
        Object tabs = GameState.currentScreen.getItems().elementAt(4);
        // Tab 0 is used when item 4 is not a tab bar.
        this.bagTab = tabs instanceof OptionBar ? ((OptionBar)tabs).getSelectedIndex() : 0;
        this.bagSlot = grid.cursor;
    }

    /**
     * Writes the tab and cell kept by pick(); the cell is -1 if pick() never ran.
     */
    public final void writeListing(Packet packet) {
        packet.writeByte(this.bagTab);
        packet.writeByte(this.bagSlot);
    }

    /** The equipment picked on the bag's equipment page (grid at 3). */
    public final void writeOffer(Packet packet) {
        InventoryGrid grid = (InventoryGrid)GameState.currentScreen.getItems().elementAt(3);
        // The offer always names page 0 of the bag.
        packet.writeByte((byte)0);
        packet.writeByte(grid.cursor);
    }

    public final int getPrice() {
        return this.price;
    }

    public final byte getQuantity() {
        return this.quantity;
    }

    public final void handleRelease() {
        // Only the price form 2162850 is handled here.
        if (GameState.currentScreen == null || GameState.currentScreen.getMenuId() != 2162850) {
            return;
        }
        // Price, quantity and currency are kept until confirmation 2162851 reads them through the
        // getters.
        if (GameState.hasFlag(196608)) {
            InputField priceField = (InputField)GameState.currentScreen.getItems().elementAt(4);
            InputField countField = (InputField)GameState.currentScreen.getItems().elementAt(5);
            OptionList currencies = (OptionList)GameState.currentScreen.getItems().elementAt(6);
            this.price = priceField.getValue();
            // The quantity is cast to a byte: 200 becomes -56.
            this.quantity = (byte)countField.getValue();
            this.currency = currencies.selectedIndex;
            GameDialog.openDialog((byte)0, "温馨提示", "您确定以此价格挂单吗？", "确定", "返回", 2162851, -1);
        }
    }
}
