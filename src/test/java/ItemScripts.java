import java.nio.file.Paths;

/** Script text and screen helpers for the item tests (jobs 30-34). */
final class ItemScripts {

    /** Soft-key menus: left 背包 (the bag's tab submenu), right 装备 (the equipment panel). */
    static final String MENU = "when 0x0001FFFF\nsend 0x80010007\nbyte 0\nint 0\nbyte 2\n"
            + "utf 背包\nint 458760\nbyte 3\nutf 装备\nint 458755\nbyte 3\n";

    /** Server screen lines (0x80000001 [int length][screen]) from src/test/resources/items/NAME.ui. */
    static String screen(String name) {
        // The path is made absolute here, against the working directory the tests run in.
        return "send 0x80000001\nlenfile " + Paths.get("src/test/resources/items", name + ".ui").toAbsolutePath() + "\n";
    }

    /** One filled bag cell (InventoryController.readPages). */
    static String item(int id, int icon, String name, int qty, int rank, boolean usable, boolean stackable, int bind, int price) {
        // The field order follows the reader cell by cell. The name is reused for the description,
        // so 青锋剑 gets 青锋剑的说明.
        return "int " + id + "\nshort " + icon + "\nutf " + name + "\nbyte " + qty + "\nbyte 2\nshort " + rank + "\nbool "
                + (usable ? 1 : 0) + "\nbool 1\nbool " + (stackable ? 1 : 0) + "\nbyte " + bind + "\nint " + price
                + "\nbyte 20\nutf " + name + "的说明\n";
    }

    /**
     * An empty cell is only an id of -1, with no further fields.
     */
    static String empty(int n) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < n; i++) s.append("int -1\n");
        return s.toString();
    }

    /** The bag 0x80070001: four pages of 10; page 0 an unbound sword and a bound armour, page 1 five potions, page 2 three 玄铁. */
    static String bag() {
        // Each page is "byte 10" followed by exactly ten cells: 2 items + 8 empty, 1 + 9, 1 + 9,
        // and 0 + 10 on the last page.
        return "send 0x80070001\nbyte 4\nbyte 10\n" + item(10010001, 1, "青锋剑", 1, 0, false, false, 0, 500)
                + item(10020001, 2, "布衣", 1, 0, false, false, 1, 300) + empty(8)
                + "byte 10\n" + item(30010001, 3, "金创药", 5, 1, true, true, 0, 20) + empty(9)
                + "byte 10\n" + item(40010001, 6, "玄铁", 3, 2, false, true, 0, 10) + empty(9) + "byte 10\n" + empty(10);
    }

    /** Fire on a grid's cursor cell, then the popup menu's entry at the given row. */
    static void menu(InventoryGrid grid, int row) throws InterruptedException {
        Emulator.fire();
        // The popup must be open and the grid paused before the downs, which are meant for the
        // popup's rows.
        Emulator.waitFor(() -> grid.popup != null && grid.paused, 3000);
        for (int i = 0; i < row; i++) Emulator.down();
        Emulator.fire();
    }

    static void waitScreen(int id) throws InterruptedException {
        // Both the menu id and mode 4 must hold, and the 200 ms pause follows.
        Emulator.waitFor(() -> GameState.currentScreen != null && GameState.currentScreen.getMenuId() == id
                && GameState.mode == 4, 5000);
        Thread.sleep(200);
    }
}
