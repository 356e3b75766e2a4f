/**
 * Grid helper of the hotkey set-up screen: shows a slot table in a grid again after the table changed in place.
 */
public final class GridHelper {

    private GridHelper() {
    }

    public static void refreshGrid(InventoryGrid grid, SlotTable items) {
        grid.setItems(items);
        grid.refreshMenu();
    }
}
