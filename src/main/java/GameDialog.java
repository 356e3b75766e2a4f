/*
 * Builds, lays out, draws and drives an in-game dialog whose style number decides which child
 * widgets exist and how key flags become actions. openDialog constructs the dialog, whose
 * constructor calls setStyle to build a PanelScreen scene: a title bar, a content frame and a
 * button bar, plus the children for that style. open then fills in the title, the message and the
 * button captions and stores the left and right action codes. paint draws the scene when the style
 * and GameState allow it. handleInput reads GameState key flags, usually builds a Packet for the
 * chosen action code, enqueues it on NetworkClient, and clears GameState.dialog or empties the
 * pending queue. The static helpers own GameState.dialog, GameState.dialogOverlay and the pending
 * message rows that processQueue turns into dialogs, one row per call.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * The style code drives every switch here: setStyle picks the children, open picks where the texts
 * go, and paint and handleInput pick the drawing and the key handling. A style that is missing
 * from a switch gets that switch's default branch.
 */
public final class GameDialog extends Widget {
    public byte mode = 0;
    /**
     * Only style 50 reads this. In paint, phase 0 runs the timed fade and any other value paints
     * on every call. In handleInput, phase -1 closes the overlay once the player walks away. This
     * class itself never moves it off 0; the field is public.
     */
    public byte phase = 0;
    /**
     * Left and right action codes, stored by open. Values of 0 and up are used as packet ids in
     * handleInput. -1 just closes the dialog, and -4 to -9 on the left trigger local state
     * changes. Both set to -2 selects the key-2048 path in GameState state 6.
     */
    private int primaryAction = -1;
    private int secondaryAction = -1;
    /**
     * Character limit for the text field of styles 49 and 70.
     */
    private static short inputMaxLength = 6;
    /**
     * Shared by all instances. setStyle sets it to 150 for style 51 and to 90 for the other non-50
     * styles. The constructor reads it before setStyle runs, so the height handed to the
     * superclass is whatever the previous dialog left behind.
     */
    private static short panelHeight = 90;
    /**
     * Area below the title bar whose height is recomputed by addItem, shiftUp, layoutPrompt,
     * setButtonTexts and setOptions. All of these except setButtonTexts then pin the button bar to
     * the frame's bottom edge; setButtonTexts only shrinks the frame.
     */
    private SlotItem contentFrame = null;
    MenuItem titleBar = null;
    private MenuItem buttonBar = null;
    /**
     * Created by addMessageLabel for styles 1, 49, 53, 56 and 70, or directly for styles 52 and
     * 54. It stays null for the other styles, so open checks it and drawNumber needs one of these
     * styles.
     */
    public TextItem messageLabel = null;
    /**
     * Created only for styles 1, 49, 52 and 70. The setInput helpers, and the actions in
     * handleInput that read a count or text, expect one of these styles.
     */
    private InputField inputField = null;
    private Tooltip promptBox = null;
    private ItemListPanel itemList = null;
    /**
     * The three numeric fields exist only for style 48. handleInput reads the first one as an int
     * and casts the other two to byte.
     */
    public InputField firstNumberField = null;
    public InputField secondNumberField = null;
    public InputField thirdNumberField = null;
    /**
     * Style 53 only; handleInput raises it by progressStep on each call.
     */
    private ProgressBar progressSlider = null;
    /**
     * Exists for styles 52 and 54. showResult and applySelection do nothing when it is null.
     */
    private ProgressBarItem iconLabel = null;
    /**
     * Style 54 only. showResult puts the coin badge to its right.
     */
    private TextItem resultLabel = null;
    /**
     * Style 64 only; filled by setOptions and read by action 1114119.
     */
    private OptionList optionList = null;
    /**
     * Player position captured when a style-50 overlay is built. handleInput compares the current
     * position against it with a 20-pixel tolerance on each axis.
     */
    private int savedX = 0;
    private int savedY = 0;
    /**
     * Counts paint calls for a style-50 overlay in phase 0. The overlay is drawn on calls 4
     * through 60 and removed on call 61.
     */
    private byte fadeTicks = 0;
    /**
     * Percent added to the style-53 bar on each handleInput call. At 6 the bar goes 0, 6, ..., 96,
     * and the seventeenth call passes 102 to setPercent.
     */
    private byte progressStep = 6;
    /**
     * Extra int appended after the action id. Style 67 adds it when it is nonzero, and actions
     * 1638406, 1638485, 1638517, 1638407 and 1638486 add it unconditionally.
     */
    private int pendingValue = 0;
    public static String[] messageQueue;
    public static byte pendingFlag = 0;
    /**
     * Used only by action 917553, which writes it with the saved page and slot when it is
     * positive.
     */
    private int pendingCount = 0;

    public final int getSecondaryAction() {
        return this.secondaryAction;
    }

    public final int getPrimaryAction() {
        return this.primaryAction;
    }

    public final void setPendingValue(int value) {
        this.pendingValue = value;
    }

    /**
     * Only h reaches the superclass; position and width are fixed, so every dialog starts at the
     * origin, 200 pixels wide, and setStyle moves it afterwards.
     */
    private GameDialog(short x, short y, short w, short h, PanelScreen parent) {
        super((short) 0, (short) 0, (short) 200, h, null);
    }

    /**
     * Public constructor: builds the base widget, then the scene for the style. open must follow
     * to fill in the texts and action codes.
     */
    public GameDialog(byte style) {
        // panelHeight is read here, before setStyle updates it for this style.
        this((short) 0, (short) 0, (short) 200, panelHeight, null);
        setStyle((short) style);
    }

    /**
     * Places the dialog and builds a fresh scene for the style. Style 50 becomes a small tooltip
     * overlay at x 65, flush with the screen bottom, and returns early. Every other style gets a
     * 200-wide panel centred horizontally, with a title bar, a content frame and a button bar,
     * followed by the children for that style. A second call replaces the scene and drops the
     * earlier children.
     */
    public final void setStyle(short style) {
        super.style = style;
        if (style == 50) {
            // Saved so handleInput can close the overlay once the player moves more than 20 pixels
            // on either axis.
            this.savedX = PlayerCharacter.getInstance().playerX;
            this.savedY = PlayerCharacter.getInstance().playerY;
            this.setX((short) 65);
            // Bottom-aligned: a 320-pixel screen with panelHeight 90 puts the overlay at y 230.
            short y = (short) (GameState.screenHeight - panelHeight);
            this.setY(y);
            this.scene = new PanelScreen((short) 65, y, (short) 200, panelHeight);
            // Starts with zero size. layoutPrompt later sets its text and moves it next to the HUD
            // helper slot.
            this.promptBox = new Tooltip((short) 65, y, (short) 0, (short) 0, (byte) 5, this.scene);
            this.promptBox.alignment = 0;
            this.scene.addItem(this.promptBox);
            this.promptBox.setSmallFont(true);
            return;
        }
        // Style 51 needs the taller panel for its item list. Every other non-overlay style resets
        // the shared height to 90.
        if (style == 51) {
            panelHeight = 150;
        } else {
            panelHeight = 90;
        }
        // The shift binds after the subtraction, so this is (screenWidth - 200) / 2; a 240-pixel
        // screen gives x 20.
        short x = (short) (GameState.screenWidth - 200 >> 1);
        this.setX(x);
        short y;
        // If the current screen's third item is a style-1 MenuItem, the dialog is centred between
        // that screen's first item and the bottom of that bar; otherwise it is centred on the
        // whole screen. Example: first item at y 20, bar at y 280 with height 20, and panelHeight
        // 90 give 20 + (190 >> 1) = 115.
        if (GameState.currentScreen != null) {
            // Index 2 is read, so at least three items must exist before the cast.
            if (GameState.currentScreen.getItems().size() > 2) {
                Object third = GameState.currentScreen.getItems().elementAt(2);
                if (third instanceof MenuItem && ((MenuItem) third).getStyle() == 1) {
                    Widget first = (Widget) GameState.currentScreen.getItems().elementAt(0);
                    MenuItem bar = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
                    short firstY = first.y;
                    // center the dialog between the first item and the bar of the current panel
                    y = (short) (firstY + (bar.y + bar.height - firstY - panelHeight >> 1));
                } else {
                    y = (short) (GameState.screenHeight - panelHeight >> 1);
                }
            } else {
                y = (short) (GameState.screenHeight - panelHeight >> 1);
            }
        } else {
            y = (short) (GameState.screenHeight - panelHeight >> 1);
        }
        this.setY(y);
        // The title bar, content frame and button bar are added first, in that order. Later
        // children follow, and addItem shifts all of them together.
        this.scene = new PanelScreen(x, y, (short) 200, panelHeight);
        this.titleBar = new MenuItem((byte) 0, this.scene);
        this.scene.addItem(this.titleBar);
        // The frame starts right under the title bar and fills the rest of panelHeight until a
        // child resizes it.
        this.contentFrame = new SlotItem(x, (short) (y + this.titleBar.height), (short) 200,
                (short) (panelHeight - this.titleBar.height), (byte) 0, this.scene);
        this.contentFrame.layoutMode = 2;
        this.scene.addItem(this.contentFrame);
        this.buttonBar = new MenuItem((byte) 1, this.scene);
        this.scene.addItem(this.buttonBar);
        // Children for each style. Branches that call addItem, directly or through addNumberField,
        // shrink the frame to fit that child and recentre the whole dialog vertically. The other
        // branches keep the full panel height.
        switch (style) {
            case 1: {
                addMessageLabel(x, y);
                addNumberField(x);
                return;
            }
            case 48: {
                // Three coin fields stacked 30 pixels apart, 33 pixels in from the left edge, each
                // with its icon image to the right.
                short fieldX = (short) (x + 33);
                short fieldY = (short) (y + 8 + this.titleBar.height);
                // A maximum of 20000 gives a five-character field; the two fields capped at 99 get
                // two characters.
                this.firstNumberField = this.addInputField("u-8.png", fieldX, fieldY, (short) 0, (short) 0, (byte) 6, 20000, (short) 120);
                // setNav is called again with 0 as its first argument, replacing the 1 set inside
                // addInputField. The second argument is the one passed in.
                this.firstNumberField.setNav((byte) 0, (byte) 8);
                // The top field starts selected, so typing goes there first.
                this.firstNumberField.select(true, this.scene);
                fieldY = (short) (fieldY + 30);
                this.secondNumberField = this.addInputField("taiji.png", fieldX, fieldY, (short) 0, (short) 0, (byte) 8, 99, (short) 120);
                this.secondNumberField.setNav((byte) 0, (byte) 4);
                this.thirdNumberField = this.addInputField("u-9.png", fieldX, (short) (fieldY + 30), (short) 0, (short) 0, (byte) 4, 99, (short) 120);
                this.thirdNumberField.setNav((byte) 0, (byte) 6);
                // Only the lowest field goes to addItem, so the frame ends 10 pixels below it and
                // the dialog is recentred around all three.
                this.addItem(this.thirdNumberField);
                return;
            }
            case 49:
            case 70: {
                addMessageLabel(x, y);
                addNumberField(x);
                // Turns the numeric field from addNumberField into an empty text field limited to
                // inputMaxLength characters.
                this.inputField.setInputMode((byte) 0);
                this.inputField.setText("");
                this.inputField.setSmallFont(false);
                this.inputField.setSize(inputMaxLength);
                return;
            }
            case 51: {
                // The list fills the frame inset by 5 pixels on each side and stops above the
                // button bar. There is no addItem call, so the 150-pixel panel keeps its size.
                this.itemList = new ItemListPanel((short) (this.contentFrame.x + 5), (short) (this.contentFrame.y + 5), (short) (this.contentFrame.width - 10), (short) (this.contentFrame.height - 10 - this.buttonBar.height), (byte) 4, this.scene);
                this.itemList.select(true, this.scene);
                this.scene.addItem(this.itemList);
                return;
            }
            case 52: {
                // Icon and name label sit side by side. The image is set later by applySelection
                // or showResult.
                this.iconLabel = new ProgressBarItem((byte) 1, null);
                this.iconLabel.setX((short) (this.contentFrame.x + 50));
                this.iconLabel.setY((short) (this.contentFrame.y + 5));
                this.scene.addItem(this.iconLabel);
                this.messageLabel = new TextItem((short) (this.iconLabel.x + this.iconLabel.width + 5), (short) (this.iconLabel.y + 4), (short) 80, (byte) 4, "", this.scene);
                this.scene.addItem(this.messageLabel);
                // A numeric field with length 15 below the icon; open adds a unit caption after
                // it.
                this.inputField = new InputField((short) (x + 10), (short) (this.iconLabel.y + this.iconLabel.height + 5), (short) 160, "0", (byte) 1, (short) 15, this.scene);
                this.scene.addItem(this.inputField);
                this.inputField.select(true, this.scene);
                this.addItem(this.inputField);
                return;
            }
            case 53: {
                // The message sits 5 pixels lower than in the other message layouts.
                this.addMessageLabel(x, (short) (y + 5));
                // The bar starts empty. It is not passed to addItem, so the frame keeps the full
                // panel height.
                this.progressSlider = new ProgressBar((short) (x + 40), (short) (this.messageLabel.y + this.messageLabel.height + 10), (byte) 1, this.scene);
                this.progressSlider.setSize((short) 125);
                this.progressSlider.fillColor = Palette.progressFillColor;
                this.progressSlider.setPercent((byte) 0);
                this.scene.addItem(this.progressSlider);
                return;
            }
            case 54: {
                this.iconLabel = new ProgressBarItem((byte) 1, null);
                this.iconLabel.setX((short) (this.contentFrame.x + 50));
                this.iconLabel.setY((short) (this.contentFrame.y + 5));
                this.scene.addItem(this.iconLabel);
                this.messageLabel = new TextItem((short) (this.iconLabel.x + this.iconLabel.width + 5), (short) (this.iconLabel.y + 4), (short) 80, (byte) 4, "", this.scene);
                this.scene.addItem(this.messageLabel);
                // Result label under the icon. open fills its text, and showResult places a coin
                // badge to its right.
                this.resultLabel = new TextItem(this.iconLabel.x, (short) (this.iconLabel.y + this.iconLabel.height + 5), (byte) 0, "", this.scene);
                this.resultLabel.setTextColor(14991458);
                this.scene.addItem(this.resultLabel);
                // addItem runs before the caption exists, so only the result label decides the
                // frame height. The caption is then placed from the label's already shifted
                // position.
                this.addItem(this.resultLabel);
                TextItem caption = new TextItem(x, (short) (this.resultLabel.y + this.resultLabel.height + 5), (byte) 0, "进行宝石拆分", this.scene);
                caption.setTextColor(14991458);
                caption.setCentered(true);
                this.scene.addItem(caption);
                return;
            }
            case 56: {
                this.addMessageLabel(x, y);
                this.messageLabel.setText("帮派等级升级将消耗");
                TextItem questionLabel = new TextItem(x, (short) (this.messageLabel.y + this.messageLabel.height + 20), (byte) 0, "", this.scene);
                questionLabel.setCentered(true);
                this.scene.addItem(questionLabel);
                questionLabel.setText("您是否升级您的帮派？");
                this.addItem(questionLabel);
                return;
            }
            case 64: {
                // Option list 10 pixels below the title bar. setOptions fills it, centres it and
                // sizes the frame.
                this.optionList = new OptionList(x, (short) (y + this.titleBar.height + 10), (byte) 1, "", this.scene);
                this.scene.addItem(this.optionList);
                this.optionList.select(true, this.scene);
                return;
            }
            case 69: {
                // Fixed list height of 108 pixels; addItem sizes the frame around it.
                this.itemList = new ItemListPanel((short) (this.contentFrame.x + 5), (short) (this.contentFrame.y + 5), (short) (this.contentFrame.width - 10), (short) 108, (byte) 0, this.scene);
                this.itemList.select(true, this.scene);
                this.scene.addItem(this.itemList);
                this.addItem(this.itemList);
                // In GameState state 6 the underlying screen is closed once the list is built.
                // This style's paint and handleInput also depend on state 6.
                if (GameState.getState() == 6) {
                    GameState.closeScreen();
                    return;
                }
                break;
            }
            default: {
                // Style 4 closes the underlying screen the same way in state 6; other default
                // styles leave it open.
                if (GameState.getState() == 6) {
                    switch (style) {
                        case 4:
                            GameState.closeScreen();
                            break;
                        default:
                            break;
                    }
                }
                // Every style without its own case, such as 2, 4, 11 and 68, gets a 200x50 prompt
                // box with focus. open's call to layoutPrompt then sets its text and sizes the
                // frame.
                this.promptBox = new Tooltip(x, this.contentFrame.y, (short) 200, (short) 50, (byte) 3, this.scene);
                this.scene.addItem(this.promptBox);
                this.promptBox.select(true, this.scene);
                this.promptBox.setSmallFont(false);
                break;
            }
        }
    }

    /**
     * Creates a 120-wide numeric field with a placeholder, plus an icon image 5 pixels to its
     * right. Only the field is returned; the icon just lives in the scene.
     */
    private InputField addInputField(String iconFile, short x, short y, short w, short h, byte downNav, int maxValue, short numericMode) {
        // The length is the digit count of maxValue: 20000 gives 5 and 99 gives 2.
        InputField field = new InputField(x, y, (short) 120, (short) 0, "0", "请输入", (byte) 1, (short) ("" + maxValue).length(), this.scene);
        field.setNav((byte) 1, downNav);
        field.setMaxValue(maxValue);
        this.scene.addItem(field);
        ProgressBarItem icon = new ProgressBarItem((short) (x + field.width + 5), (short) (y + 2), (short) 0, (short) 0, iconFile, (byte) 2, this.scene);
        this.scene.addItem(icon);
        return field;
    }

    /**
     * Numeric field 20 pixels in from the left and 5 pixels below the message label, so
     * addMessageLabel must have run first. The field is selected and then sizes the frame and
     * recentres the dialog.
     */
    private void addNumberField(short baseX) {
        this.inputField = new InputField((short) (baseX + 20), (short) (this.messageLabel.y + this.messageLabel.height + 5), (short) 160, "0", (byte) 1, (short) 15, this.scene);
        this.scene.addItem(this.inputField);
        this.inputField.select(true, this.scene);
        this.addItem(this.inputField);
    }

    /**
     * Makes the frame end 10 pixels below item and pins the button bar to the frame bottom. It
     * then moves every scene child by one offset, so the title and frame block is centred on the
     * screen.
     */
    private void addItem(Widget item) {
        // Height is measured from the title bar's top, so it covers the title and the content. A
        // title at 115 and an item bottom at 215 give 110.
        this.contentFrame.setHeight((short) (item.y + item.height + 10 - this.titleBar.y));
        this.buttonBar.setY((short) (this.contentFrame.y + this.contentFrame.height - this.buttonBar.height));
        // vertical shift that centers the whole dialog on the screen
        short offset = (short) ((GameState.screenHeight - this.contentFrame.height - this.titleBar.height >> 1) - this.titleBar.y);
        // Example: screen 320, frame height 100, title height 20 and title at y 115 give (200 >>
        // 1) - 115 = -15, so every child moves up 15 pixels.
        for (int i = 0; i < this.scene.getItems().size(); ++i) {
            Widget child = (Widget) this.scene.getItems().elementAt(i);
            child.setY((short) (child.y + offset));
        }
    }

    /**
     * Resizes the frame and pins the button bar just like addItem. Instead of recentring, it moves
     * every scene child up a fixed 20 pixels, and each call moves them again.
     */
    public final void shiftUp(Widget item) {
        this.contentFrame.setHeight((short) (item.y + item.height + 10 - this.titleBar.y));
        this.buttonBar.setY((short) (this.contentFrame.y + this.contentFrame.height - this.buttonBar.height));
        for (int i = 0; i < this.scene.getItems().size(); ++i) {
            Widget child = (Widget) this.scene.getItems().elementAt(i);
            child.setY((short) (child.y - 20));
        }
    }

    /**
     * Centred label 5 pixels below the title bar. x is the dialog's left edge, and the centring is
     * done by TextItem.
     */
    private void addMessageLabel(short x, short y) {
        this.messageLabel = new TextItem(x, (short) (y + this.titleBar.height + 5), (byte) 0, "", this.scene);
        this.messageLabel.setCentered(true);
        this.scene.addItem(this.messageLabel);
    }

    /**
     * Stores the mode and both action codes, then places the texts according to style. The message
     * goes to the message label for styles 1, 48, 49, 53 and 70 (if that label exists), to the
     * input default for 52, and to the result label for 54. For 4, 50, 68 and unlisted styles it
     * goes to the prompt box via layoutPrompt. Styles 51, 56, 64 and 69 ignore it, and style 50
     * sets no title or buttons.
     */
    public final void open(byte mode, String title, String message, String leftButton, String rightButton, int primaryAction, int secondaryAction) {
        this.mode = mode;
        this.primaryAction = primaryAction;
        this.secondaryAction = secondaryAction;
        switch (this.getStyle()) {
            case 1:
            case 48:
            case 49:
            case 53:
            case 70: {
                if (message != null && this.messageLabel != null) {
                    this.messageLabel.setText(message);
                }
                this.setButtonTexts(leftButton, rightButton);
                this.setTitle(title);
                return;
            }
            // In every branch that uses it, layoutPrompt runs before setButtonTexts. An empty
            // button pair therefore shrinks the frame after the prompt has sized it.
            case 4: {
                this.layoutPrompt(message);
                this.setTitle(title);
                this.setButtonTexts(leftButton, rightButton);
                return;
            }
            case 50: {
                this.layoutPrompt(message);
                return;
            }
            case 51: {
                this.setButtonTexts(leftButton, rightButton);
                this.setTitle(title);
                return;
            }
            case 52: {
                if (this.inputField != null) {
                    this.inputField.setDefaultText(message);
                    // The unit caption sits 3 pixels right of the input field, 2 pixels lower than
                    // its top.
                    TextItem widget = new TextItem((short) (this.inputField.x + this.inputField.width + 3), (short) (this.inputField.y + 2), (byte) 0, "个", this.scene);
                    this.scene.addItem(widget);
                }
                this.setButtonTexts(leftButton, rightButton);
                this.setTitle(title);
                return;
            }
            case 54: {
                if (message != null && this.resultLabel != null) {
                    this.resultLabel.setText(message);
                }
                this.setButtonTexts(leftButton, rightButton);
                this.setTitle(title);
                return;
            }
            case 56:
            case 64: {
                this.setButtonTexts(leftButton, rightButton);
                this.setTitle(title);
                return;
            }
            case 68: {
                this.layoutPrompt(message);
                this.setButtonTexts(leftButton, rightButton);
                this.setTitle(title);
                return;
            }
            case 69: {
                this.setTitle(title);
                this.setButtonTexts(leftButton, rightButton);
                return;
            }
            default: {
                this.layoutPrompt(message);
                this.setButtonTexts(leftButton, rightButton);
                this.setTitle(title);
                return;
            }
        }
    }

    /**
     * Fills the style-54 layout. It sets the item icon frame from itemTiles and the name and
     * colour from kind, then adds a coin badge after the result label, chosen by style 2, 3 or 4;
     * other values add a badge with no image file. It needs resultLabel as well as iconLabel, and
     * only style 54 creates both.
     */
    public final void showResult(int iconIndex, String resultText, byte kind, byte style) {
        if (this.iconLabel != null) {
            this.iconLabel.image = GameState.itemTiles;
            this.iconLabel.imageMode = 0;
            this.iconLabel.imageFrame = iconIndex;
            // kind is passed unchanged here, while applySelection adds one before the same call.
            // kind also indexes Palette.slotColors on the next lines.
            this.iconLabel.setIndexOneBased(kind);
            this.messageLabel.setText(resultText);
            this.messageLabel.setTextColor(Palette.slotColors[kind][1]);
            ProgressBarItem badge = new ProgressBarItem((byte) 2, null);
            switch (style) {
                case 2: {
                    badge.setImageFile("u-8.png");
                    break;
                }
                case 3: {
                    badge.setImageFile("taiji.png");
                    break;
                }
                case 4: {
                    badge.setImageFile("u-9.png");
                    break;
                }
                default:
                    break;
            }
            // The badge sits 4 pixels right of the result label, top-aligned with it.
            badge.setX((short) (this.resultLabel.x + this.resultLabel.width + 4));
            badge.setY(this.resultLabel.y);
            this.scene.addItem(badge);
        }
    }

    /**
     * Copies the grid's selected entry into the icon and name label. The tile set comes from the
     * grid's renderer, the frame from counts at the cursor, and the name and colour from names and
     * kinds. The image mode depends on which shared tile set the grid uses; any other tile set
     * keeps the previous mode and frame.
     */
    public final void applySelection(InventoryGrid grid) {
        if (this.iconLabel != null) {
            TileSet tile = grid.iconRenderer;
            this.iconLabel.image = tile;
            // The cursor is a byte index into the grid's parallel item arrays.
            byte index = grid.cursor;
            if (tile == GameState.itemTiles) {
                this.iconLabel.imageMode = 0;
                this.iconLabel.imageFrame = grid.items.counts[index];
            } else if (tile == GameState.skillTiles) {
                this.iconLabel.imageMode = 2;
                this.iconLabel.imageFrame = grid.items.counts[index];
            } else if (tile == GameState.iconTiles) {
                this.iconLabel.imageMode = 3;
                this.iconLabel.imageFrame = grid.items.counts[index];
            }
            this.messageLabel.setText(grid.items.names[index]);
            this.messageLabel.setTextColor(Palette.slotColors[grid.items.kinds[index]][1]);
            // Kinds are stored zero-based in the grid and passed one-based here.
            this.iconLabel.setIndexOneBased((byte) (grid.items.kinds[index] + 1));
        }
    }

    /**
     * Sets the prompt text. For style 50 it anchors the overlay 15 pixels above the HUD helper
     * slot; for other styles it sizes the frame to the prompt plus the button bar and centres a
     * narrow prompt.
     */
    private void layoutPrompt(String message) {
        this.promptBox.setText(message);
        if (this.style == 50) {
            PlayerCharacter player = PlayerCharacter.getInstance();
            short helperSlot = ScreenManager.getInstance().hud.getHelperSlot();
            // Slots run eight to a row, and column is the slot's position within its row. Slots 16
            // and up are placed against panelLeft and panelTop; lower slots use playerLeft and
            // playerTop.
            int column = helperSlot % 8;
            short targetX;
            short targetY;
            if (helperSlot >= 16) {
                // Example: slot 17 gives column 1 and x = panelLeft + (cellGap + cellWidth) - 5.
                targetX = (short) (player.panelLeft + column * (player.cellGap + player.cellWidth) - 5);
                targetY = (short) (player.panelTop - this.promptBox.height - 15);
            } else if (column > 4) {
                targetX = (short) (player.playerLeft + (column + 1) * (player.cellGap + player.cellWidth) - 5 - this.promptBox.width);
                this.promptBox.alignment = 1;
                targetY = (short) (player.playerTop - this.promptBox.height - 15);
            } else {
                targetX = (short) (player.playerLeft + column * (player.cellGap + player.cellWidth) - 5);
                targetY = (short) (player.playerTop - this.promptBox.height - 15);
            }
            this.promptBox.setX(targetX);
            this.promptBox.setY(targetY);
            return;
        }
        // Replaces any earlier frame height with the prompt height plus the button bar height.
        this.contentFrame.setHeight((short) (this.promptBox.height + this.buttonBar.height));
        this.buttonBar.setY((short) (this.contentFrame.y + this.contentFrame.height - this.buttonBar.height));
        // Centred inside the frame with a 10-pixel allowance: a 150-wide prompt gets x = frame x +
        // (40 >> 1) = frame x + 20.
        if (this.promptBox.width < 200) {
            this.promptBox.setX((short) (this.contentFrame.x + (200 - this.promptBox.width - 10 >> 1)));
        }
    }

    /**
     * Writes both captions. When both are null or blank, the frame shrinks by the button bar
     * height minus 5, and the bar itself stays where it is.
     */
    private void setButtonTexts(String left, String right) {
        if (this.buttonBar != null) {
            this.buttonBar.setField(left, 0);
            this.buttonBar.setField(right, 1);
            // Example: bar height 30 and frame height 120 give a new frame height of 95.
            if ((left == null || "".equals(left.trim())) && (right == null || "".equals(right.trim()))) {
                this.contentFrame.setHeight((short) (this.contentFrame.height - this.buttonBar.height + 5));
            }
        }
    }

    /**
     * A null or empty title falls back to a fixed caption.
     */
    private void setTitle(String title) {
        if (title != null && !title.equals("") && this.titleBar != null) {
            this.titleBar.title = title;
        } else {
            this.titleBar.title = "温馨提示";
        }
    }

    /**
     * Draws by style: 4 and 69 only while GameState is in state 6, and 50 only in state 6, with a
     * timed fade in phase 0. Every other style draws on every call.
     */
    public final void paint(Graphics g) {
        switch (this.style) {
            case 4:
            case 69: {
                if (GameState.getState() == 6) {
                    break;
                }
                return;
            }
            case 50: {
                if (GameState.getState() == 6) {
                    // Phase 0 draws from the fourth call until fadeTicks reaches 60. On the next
                    // call it drops the scene and removes the overlay from GameState.
                    if (this.phase == 0) {
                        if (this.fadeTicks < 60) {
                            ++this.fadeTicks;
                            if (this.fadeTicks > 3) {
                                this.scene.paint(g);
                            }
                            return;
                        }
                        // Clearing dialogOverlay is what ends the overlay. The scene is nulled
                        // too, so this object must not be painted again.
                        this.scene = null;
                        GameState.dialogOverlay = null;
                        return;
                    }
                    this.scene.paint(g);
                    return;
                }
                return;
            }
            case 53: {
                this.scene.paint(g);
                return;
            }
            default:
                break;
        }
        this.scene.paint(g);
    }

    /**
     * Turns key flags into actions. Style 50 only watches for the player walking away. Other
     * styles first pass through handleBackKey, then their case reacts: flag 196608 triggers
     * primaryAction and flag 262144 triggers secondaryAction. Most paths end by clearing
     * GameState.dialog, or by closing the screen and emptying the pending queue.
     */
    public final void handleInput() {
        if (this.style == 50) {
            switch (this.phase) {
                case -1: {
                    // close the overlay once the player has moved away
                    if (GameState.getMode() == 0 && (this.savedX > PlayerCharacter.getInstance().playerX + 20 || this.savedX < PlayerCharacter.getInstance().playerX - 20 || this.savedY > PlayerCharacter.getInstance().playerY + 20 || this.savedY < PlayerCharacter.getInstance().playerY - 20)) {
                        // Sends an empty packet 327729 and removes the overlay from GameState.
                        Packet packet = new Packet(327729);
                        NetworkClient.getInstance().enqueueMessage(packet);
                        this.scene = null;
                        GameState.dialogOverlay = null;
                    }
                    break;
                }
                default:
                    break;
            }
            return;
        }
        // This runs before the style switch, so a touch inside a style-4 frame is already key 2048
        // when the state-6 checks after the switch read it.
        this.handleBackKey();
        switch (this.style) {
            // Style 2 sends the chosen action id with TeamPanel.leaderId, then resets leaderId to
            // -1. The dialog is cleared before the packet is built, and the action codes are still
            // read from this object.
            case 2: {
                if (GameState.hasFlag(196608)) {
                    GameDialog.clearDialog();
                    Packet packet = new Packet(this.primaryAction);
                    packet.write(TeamPanel.leaderId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    TeamPanel.leaderId = -1;
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameDialog.clearDialog();
                    Packet packet = new Packet(this.secondaryAction);
                    packet.write(TeamPanel.leaderId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    TeamPanel.leaderId = -1;
                }
                return;
            }
            // Style 4 has no case of its own; it breaks out to the state-6 handling after the
            // switch.
            case 4:
                break;
            // Styles 11 and 65 reply with a single flag byte; see handleConfirmKeys.
            case 11: {
                handleConfirmKeys();
                return;
            }
            // Each call raises the bar by progressStep until it reaches 100. The next call sends
            // primaryAction as an empty packet, unless the code is negative or 2228227, marks
            // GameState busy in that case, and then clears the dialog.
            case 53: {
                byte percent = this.progressSlider.percent;
                if (percent < 100) {
                    this.progressSlider.setPercent((byte) (percent + this.progressStep));
                    return;
                }
                if (this.primaryAction >= 0) {
                    switch (this.primaryAction) {
                        case 2228227:
                            break;
                        default: {
                            Packet packet = new Packet(this.primaryAction);
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setBusy(true);
                            break;
                        }
                    }
                }
                this.scene = null;
                GameDialog.clearDialog();
                return;
            }
            // Styles 55 and 66 reply like style 2, but write OptionsScene.requestPlayerId or
            // ItemDetailHandler.inviterId and leave that id unchanged.
            case 55: {
                Packet packet;
                if (GameState.hasFlag(196608)) {
                    GameDialog.clearDialog();
                    packet = new Packet(this.primaryAction);
                    packet.write(OptionsScene.requestPlayerId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameDialog.clearDialog();
                    packet = new Packet(this.secondaryAction);
                    packet.write(OptionsScene.requestPlayerId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                }
                return;
            }
            case 65: {
                handleConfirmKeys();
                return;
            }
            case 66: {
                Packet packet;
                if (GameState.hasFlag(196608)) {
                    GameDialog.clearDialog();
                    packet = new Packet(this.primaryAction);
                    packet.write(ItemDetailHandler.inviterId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameDialog.clearDialog();
                    packet = new Packet(this.secondaryAction);
                    packet.write(ItemDetailHandler.inviterId);
                    NetworkClient.getInstance().enqueueMessage(packet);
                }
                return;
            }
            // Style 67: the primary answer closes the screen and empties the pending queue before
            // sending. pendingValue is appended only when it is nonzero, so 0 is never written as
            // a value.
            case 67: {
                if (GameState.hasFlag(196608)) {
                    GameState.closeScreen();
                    GameDialog.clearQueue();
                    Packet packet = new Packet(this.primaryAction);
                    if (this.pendingValue != 0) {
                        packet.write(this.pendingValue);
                    }
                    NetworkClient.getInstance().enqueueMessage(packet);
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameDialog.clearDialog();
                    Packet packet = new Packet(this.secondaryAction);
                    NetworkClient.getInstance().enqueueMessage(packet);
                }
                return;
            }
            // Style 69 in state 6: flag 131072 sends the list's selected code as the packet id and
            // clears moveDirty; other input goes to the scene. Outside state 6 this case ignores
            // input.
            case 69: {
                if (GameState.getState() == 6) {
                    if (GameState.hasFlag(131072)) {
                        GameState.closeScreen();
                        GameDialog.clearQueue();
                        Packet packet = new Packet(this.itemList.getSelectedCode());
                        NetworkClient.getInstance().enqueueMessage(packet);
                        PlayerCharacter.getInstance().moveDirty = false;
                        break;
                    }
                    this.scene.update();
                }
                // A break, not a return, so the state-6 block after the switch also runs for this
                // style.
                break;
            }
            // Style 70: flag 131072 with non-empty text sends primaryAction plus the text and
            // marks busy. With empty text, the key is replayed as 65536 into the scene. Flag
            // 262144 closes without sending, and while 65536 is set all input goes to the scene.
            case 70: {
                if (!GameState.hasFlag(65536)) {
                    if (GameState.hasFlag(131072)) {
                        if (this.inputField.getText() != null && !"".equals(this.inputField.getText())) {
                            GameDialog.clearQueue();
                            Packet packet = new Packet(this.primaryAction);
                            packet.write(this.inputField.getText());
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.setBusy(true);
                            return;
                        }
                        // pressKey followed by scene.update feeds the key to the focused field as
                        // 65536 instead of submitting.
                        GameState.pressKey(65536);
                        this.scene.update();
                        return;
                    }
                    if (GameState.hasFlag(262144)) {
                        GameDialog.clearDialog();
                        return;
                    }
                }
                this.scene.update();
                return;
            }
            default: {
                // Generic confirm: flag 196608 runs primaryAction if the left button has a
                // caption. If flag 65536 is also set while an input field has focus, the key goes
                // to that field instead.
                if (GameState.hasFlag(196608)) {
                    if (GameState.hasFlag(65536) && this.scene.focusWidget instanceof InputField) {
                        this.scene.update();
                        return;
                    }
                    boolean hasLeftButton = false;
                    if (GameState.hasFlag(196608)) {
                        hasLeftButton = this.buttonBar.fields[0] != null && !"".equals(this.buttonBar.fields[0].getText());
                    }
                    // Without a left caption the key is ignored, even if an action code is set.
                    if (hasLeftButton) {
                        if (this.primaryAction >= 0) {
                            // Validation: style 1 needs a nonzero number, and styles 49 and 70
                            // need non-empty text. If a check fails, the method returns with the
                            // dialog still open.
                            if (this.getStyle() != 1 || this.inputField.getValue() != 0) {
                                if (this.getStyle() == 70) {
                                    if (this.inputField.getText() == null) {
                                        return;
                                    }
                                    if (this.inputField.getText().equals("")) {
                                        return;
                                    }
                                }
                                if (this.getStyle() == 49) {
                                    if (this.inputField.getText() == null) {
                                        return;
                                    }
                                    if (this.inputField.getText().equals("")) {
                                        return;
                                    }
                                }
                                // The packet starts with the action id. Each case appends fields,
                                // replaces the packet, or delivers it some other way.
                                int action = this.primaryAction;
                                Packet packet = new Packet(action);
                                // cases that leave this block handle the packet themselves
                                send: {
                                    // Cases that end in a plain break reach the common enqueue and
                                    // setBusy below. Cases that end in break send skip both and do
                                    // their own sending, or none. clearDialog runs after the block
                                    // whichever way a case leaves it.
                                    switch (action) {
                                        // Hands the packet to TitleMenuScreen instead of the
                                        // network queue.
                                        case 65539:
                                            TitleMenuScreen.sendEnterGame(packet);
                                            break send;
                                        // Only goes back one panel; nothing is sent.
                                        case 131076:
                                            PanelScreen.goBackOnce();
                                            break send;
                                        // Resets the trade state and closes the screen only in
                                        // mode 4. Nothing is sent in any mode.
                                        case 131077:
                                        case 1376274:
                                            if (GameState.getMode() == 4) {
                                                InventoryController.getInstance().resetTradeState();
                                                GameState.closeScreen();
                                            }
                                            break send;
                                        // Clears the current screen's selection, then the empty
                                        // packet goes out through the common path.
                                        case 262172:
                                            GameState.currentScreen.deselectAll();
                                            break;
                                        // Saves the auto-hang config, sends the packet without
                                        // setting busy, then closes the screen.
                                        case 262196:
                                            AutoHangSettings.getInstance().saveConfig();
                                            NetworkClient.getInstance().enqueueMessage(packet);
                                            GameState.closeScreen();
                                            break send;
                                        // Sends a separate packet with id 262196 instead of this
                                        // action's id, and switches GameState to mode 0 without
                                        // marking busy.
                                        case 262198:
                                            NetworkClient.getInstance().enqueueMessage(new Packet(262196));
                                            GameState.setMode((byte) 0);
                                            break send;
                                        // GameInputHandler.sendPacket gets direct set to false
                                        // only under menu 327723. The case ends with a plain
                                        // break, so the common enqueue below runs as well.
                                        case 327684: {
                                            boolean direct = true;
                                            switch (GameState.currentScreen.getMenuId()) {
                                                case 327723:
                                                    direct = false;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            GameInputHandler.getInstance().sendPacket(packet, direct);
                                            break;
                                        }
                                        // Also a plain break, so both sendPacket and the common
                                        // enqueue run.
                                        case 327700:
                                            GameInputHandler.getInstance().sendPacket(packet, false);
                                            break;
                                        case 327750: {
                                            PanelScreen.goBackOnce();
                                            GameInputHandler.getInstance().sendPacket(packet, false);
                                            packet.write(BattleManager.getInstance().currentTarget.getId());
                                            packet.write((int) this.itemList.selectedIndex);
                                            break;
                                        }
                                        // Goes back one panel first, then uses the packet
                                        // InventoryController builds in place of the empty one.
                                        case 393234:
                                            PanelScreen.goBackOnce();
                                            packet = InventoryController.getInstance().buildStoragePacket();
                                            break;
                                        case 393239:
                                            packet.write(PetMenuHandler.getInstance().getSelectedId());
                                            break;
                                        // Commits through InventoryController; no packet is sent
                                        // from here.
                                        case 458755:
                                            InventoryController.getInstance().commit(false);
                                            break send;
                                        // Adds a trade entry with the field value cast to byte.
                                        // The final true distinguishes it from action 1376275,
                                        // which passes false.
                                        case 458756:
                                        case 1179657:
                                            InventoryController.getInstance().addTradeEntry((byte) this.inputField.getValue(), true);
                                            break send;
                                        // Appends the selected page, then the selected slot.
                                        case 458759:
                                        case 983053:
                                        case 1179658: {
                                            InventoryController.getInstance().writeSelectedPage(packet);
                                            InventoryController.getInstance().writeSelectedSlot(packet);
                                            break;
                                        }
                                        case 458785:
                                            packet.write(InventoryController.getInstance().memoRow);
                                            packet.write(InventoryController.getInstance().memoPage);
                                            break;
                                        case 458787: {
                                            packet.write(InventoryController.getInstance().memoRow);
                                            packet.write(InventoryController.getInstance().memoPage);
                                            packet.write(this.inputField.getText());
                                            break;
                                        }
                                        // Replays key 2048 into item 11 of the current screen, so
                                        // that screen needs at least twelve items. No packet is
                                        // sent.
                                        case 524293: {
                                            GameState.pressKey(2048);
                                            Widget item = (Widget) GameState.currentScreen.getItems().elementAt(11);
                                            item.update();
                                            break send;
                                        }
                                        // Closes the screen and sends without marking busy.
                                        case 524294:
                                        case 524296:
                                            GameState.closeScreen();
                                            NetworkClient.getInstance().enqueueMessage(packet);
                                            break send;
                                        case 589827:
                                            packet.write(FriendListMenu.selectedId);
                                            break;
                                        // The packet is rebuilt with the same id, then gets the
                                        // text and a trailing byte 0; 589848 does the same with
                                        // byte 2.
                                        case 589833: {
                                            packet = new Packet(589833);
                                            packet.write(this.inputField.getText());
                                            packet.write((byte) 0);
                                            break;
                                        }
                                        case 589842:
                                            packet.write(FriendListMenu.selectedId);
                                            break;
                                        case 589848: {
                                            packet = new Packet(589848);
                                            packet.write(this.inputField.getText());
                                            packet.write((byte) 2);
                                            break;
                                        }
                                        case 720901:
                                            packet.write(TeamPanel.selectedMemberId);
                                            break;
                                        // Sends with the member count only when it is 0 or more;
                                        // otherwise nothing is sent.
                                        case 720911:
                                            if (TeamPanel.memberCount > -1) {
                                                packet.write(TeamPanel.memberCount);
                                                NetworkClient.getInstance().enqueueMessage(packet);
                                            }
                                            break send;
                                        case 917509:
                                            InventoryController.getInstance().commit(true);
                                            break send;
                                        case 917552:
                                        case 2162865:
                                            PanelScreen.goBackOnce();
                                            packet.write(InventoryController.getInstance().getTargetPage());
                                            packet.write(InventoryController.getInstance().getTargetSlot());
                                            packet.write(InventoryController.getInstance().getUsedItemSlot());
                                            break;
                                        // Without a positive pendingCount the packet goes out with
                                        // only its id.
                                        case 917553: {
                                            if (this.pendingCount > 0) {
                                                packet.write(EquipCommandHandler.savedPage);
                                                packet.write(EquipCommandHandler.savedSlot);
                                                packet.write(this.pendingCount);
                                            }
                                            break;
                                        }
                                        // Sent under id 458754 instead of 917555, carrying the
                                        // selected page and slot.
                                        case 917555: {
                                            packet = new Packet(458754);
                                            InventoryController.getInstance().writeSelectedPage(packet);
                                            InventoryController.getInstance().writeSelectedSlot(packet);
                                            break;
                                        }
                                        // Under menu 983085 the count byte is always 1. Elsewhere
                                        // it is the field value cast to byte, so a value of 200 is
                                        // written as -56.
                                        case 983042: {
                                            InventoryController.getInstance().writeSelectedSlot(packet);
                                            if (GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 983085) {
                                                packet.write((byte) 1);
                                                break;
                                            }
                                            packet.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        case 983043: {
                                            InventoryController.getInstance().writeSelectedPage(packet);
                                            InventoryController.getInstance().writeSelectedSlot(packet);
                                            packet.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        case 983073: {
                                            InventoryController.getInstance().writeItemId(packet);
                                            packet.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        // Shows a wait message, then sends the selected role
                                        // without marking busy.
                                        case 1114116:
                                            AppUtils.showWarning("请稍候...");
                                            packet.write(TitleMenuScreen.selectedRole);
                                            NetworkClient.getInstance().enqueueMessage(packet);
                                            break send;
                                        // Option 0 turns music on and any other option turns it
                                        // off; nothing is sent.
                                        case 1114119: {
                                            AppUtils.setMusic(this.optionList.selectedIndex == 0);
                                            break send;
                                        }
                                        case 1114120:
                                            break send;
                                        case 1114121:
                                            GameState.closeScreen((byte) 1);
                                            break send;
                                        // Asks the platform to open Config.downloadUrl. A failure
                                        // is printed, and the game exits either way.
                                        case 1114124:
                                            try {
                                                GameState.midlet.platformRequest(Config.downloadUrl);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            GameState.exit();
                                            break send;
                                        case 1114126:
                                            GameState.setState((byte) 21);
                                            break send;
                                        case 1179651: {
                                            InventoryController.getInstance().writeSelectedPage(packet);
                                            InventoryController.getInstance().writeSelectedSlot(packet);
                                            packet.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        // Three coin amounts, the first as an int and the other
                                        // two as bytes; 1179654 uses the same layout.
                                        case 1179652:
                                            packet = new Packet(1179652);
                                            packet.write(this.firstNumberField.getValue());
                                            packet.write((byte) this.secondNumberField.getValue());
                                            packet.write((byte) this.thirdNumberField.getValue());
                                            break;
                                        case 1179653: {
                                            InventoryController.getInstance().writeSelectedSlot(packet);
                                            packet.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        case 1179654:
                                            packet = new Packet(1179654);
                                            packet.write(this.firstNumberField.getValue());
                                            packet.write((byte) this.secondNumberField.getValue());
                                            packet.write((byte) this.thirdNumberField.getValue());
                                            break;
                                        case 1376275:
                                            InventoryController.getInstance().addTradeEntry((byte) this.inputField.getValue(), false);
                                            break send;
                                        case 1572870: {
                                            HotkeyPanel.optionIndex = 2;
                                            break;
                                        }
                                        case 1638405: {
                                            packet.write(this.inputField.getText());
                                            NetworkClient.getInstance().enqueueMessage(packet);
                                            break send;
                                        }
                                        case 1638406:
                                        case 1638485:
                                        case 1638517:
                                            packet.write(this.pendingValue);
                                            NetworkClient.getInstance().enqueueMessage(packet);
                                            break send;
                                        case 1638409: {
                                            AppUtils.writeSelectedCode(packet, 5);
                                            break;
                                        }
                                        case 1638412:
                                            AppUtils.writePage(packet);
                                            break;
                                        case 1638413:
                                            GameState.closeScreen();
                                            break;
                                        case 1638438:
                                        case 1638440: {
                                            packet.write(this.inputField.getText());
                                            AppUtils.writePage(packet);
                                            break;
                                        }
                                        case 1638439:
                                        case 1638441: {
                                            // Reads the ItemListPanel at index 5 of the current
                                            // screen; the cast needs that layout.
                                            ItemListPanel list = (ItemListPanel) GameState.currentScreen.getItems().elementAt(5);
                                            packet.write(list.selectedIndex);
                                            break;
                                        }
                                        case 1703943:
                                            packet.write(MailManager.getInstance().selectedMailId);
                                            packet.write(MailManager.mode);
                                            MailManager.getInstance().selectedIndex = 0;
                                            break;
                                        case 1703976: {
                                            // The grid and option bar are read before goBackOnce,
                                            // so they come from the screen that was current while
                                            // the dialog was open. The mail entry is stored
                                            // locally, not sent.
                                            InventoryGrid grid = (InventoryGrid) GameState.currentScreen.getItems().elementAt(3);
                                            OptionBar optionBar = (OptionBar) GameState.currentScreen.getItems().elementAt(4);
                                            PanelScreen.goBackOnce();
                                            MailManager mail = MailManager.getInstance();
                                            mail.placeItem(grid.items.counts[grid.cursor], grid.items.enabled[grid.cursor], (byte) this.inputField.getValue(), grid.cursor, optionBar.getSelectedIndex(), grid.items.kinds[grid.cursor], grid.items.labels[grid.cursor]);
                                            break send;
                                        }
                                        case 1703977: {
                                            // Packs the three fields into one fee and caps it at
                                            // the packed coin limits. When the cap applies, the
                                            // amount fields show the limits instead of the typed
                                            // values. Nothing is sent.
                                            MailManager.getInstance().fee = AppUtils.packCoins(this.firstNumberField.getValue(), (byte) this.secondNumberField.getValue(), (byte) this.thirdNumberField.getValue());
                                            int maxFee = AppUtils.packCoins(AppUtils.coinLimits[0], (byte) AppUtils.coinLimits[1], (byte) AppUtils.coinLimits[2]);
                                            if (MailManager.getInstance().fee > maxFee) {
                                                MailManager.getInstance().fee = maxFee;
                                                MailManager.updateAmountFields("" + AppUtils.coinLimits[0], "" + AppUtils.coinLimits[1], "" + AppUtils.coinLimits[2]);
                                                break send;
                                            }
                                            MailManager.updateAmountFields(this.firstNumberField.getText(), this.secondNumberField.getText(), this.thirdNumberField.getText());
                                            break send;
                                        }
                                        // Clears the mail state. Under menu 1703952 it goes back
                                        // without sending; otherwise the empty packet goes out
                                        // through the common path.
                                        case 1703985:
                                            MailManager.getInstance().clearState();
                                            if (GameState.currentScreen.getMenuId() == 1703952) {
                                                PanelScreen.goBackOnce();
                                                break send;
                                            }
                                            break;
                                        // Stores the quantity in Flags before writing it, so
                                        // 1900550 can send the same value later.
                                        case 1900545: {
                                            Flags.getInstance().quantity = (byte) this.inputField.getValue();
                                            InventoryController.getInstance().writeSelectedPage(packet);
                                            InventoryController.getInstance().writeSelectedSlot(packet);
                                            packet.write(Flags.getInstance().quantity);
                                            break;
                                        }
                                        case 1900550: {
                                            // Index 19 of the current screen must hold an
                                            // OptionList.
                                            Vector screenItems = GameState.currentScreen.getItems();
                                            OptionList options = (OptionList) screenItems.elementAt(19);
                                            InventoryController.getInstance().writeSelectedPage(packet);
                                            InventoryController.getInstance().writeSelectedSlot(packet);
                                            packet.write(Flags.getInstance().quantity);
                                            packet.write(Flags.getInstance().price);
                                            packet.write(Flags.getInstance().currency);
                                            packet.write(options.selectedIndex);
                                            break;
                                        }
                                        case 1900556:
                                            PanelScreen.goBackOnce();
                                            break;
                                        // Goes back first, so the MenuItem at index 2 is read from
                                        // the screen that becomes current.
                                        case 1900560: {
                                            PanelScreen.goBackOnce();
                                            MenuItem bar = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
                                            packet.write(Flags.getInstance().sendMode);
                                            // sendMode 1 adds a count followed by that many
                                            // entries; other modes write only the mode before the
                                            // offer value.
                                            if (Flags.getInstance().sendMode == 1) {
                                                packet.write(Flags.getInstance().entryCount);
                                                for (int i = 0; i < Flags.getInstance().entryCount; i++) {
                                                    packet.write(Flags.getInstance().entries[i]);
                                                }
                                            }
                                            packet.write(Flags.getInstance().offerValue);
                                            packet.write(bar.count);
                                            break;
                                        }
                                        case 2162788:
                                            packet.write(ExchangeManager.getInstance().selectedId);
                                            PanelScreen.goBackOnce();
                                            break;
                                        case 2162791:
                                            ExchangeManager.getInstance().writeListing(packet);
                                            packet.write((byte) this.inputField.getValue());
                                            break;
                                        case 2162817:
                                            ExchangeManager.getInstance().writeOffer(packet);
                                            break;
                                        case 2162849:
                                            PanelScreen.goBackOnce();
                                            packet = InventoryController.getInstance().buildEquipPacket();
                                            break;
                                        case 2162851: {
                                            packet.write(ExchangeManager.getInstance().getPrice());
                                            packet.write(ExchangeManager.getInstance().getQuantity());
                                            packet.write(ExchangeManager.getInstance().currency);
                                            packet.write(InventoryController.getBagType());
                                            break;
                                        }
                                        // Marked busy here, and again by the common code below.
                                        case 2228228:
                                            packet.write(GameStateHolder.getInstance().getBagSlot());
                                            packet.write(GameStateHolder.getInstance().getOptionNumber());
                                            GameState.setBusy(true);
                                            break;
                                        case 2228242:
                                            packet.write(GameStateHolder.getInstance().getBagSlot());
                                            GameState.setBusy(true);
                                            break;
                                        default:
                                            break;
                                    }
                                    // Common path for the plain-break cases: the packet is queued
                                    // and GameState is marked busy.
                                    NetworkClient.getInstance().enqueueMessage(packet);
                                    GameState.setBusy(true);
                                }
                                // Reached for every non-negative left action that passed
                                // validation, including those that left the block with break send.
                                GameDialog.clearDialog();
                                return;
                            }
                            // Validation failed, so the dialog stays open.
                            return;
                        }
                        // Negative left actions are handled locally. -1 closes the dialog, and -4
                        // resets the roles, sets state 18 and sends 65542. -5 and -6 close the
                        // screen, and -6 also closes the connection; -7 and -8 change the state,
                        // and -9 submits the account. Any other negative value does nothing.
                        if (this.primaryAction == -1) {
                            GameDialog.clearDialog();
                            return;
                        }
                        if (this.primaryAction == -4) {
                            GameDialog.clearDialog();
                            AppUtils.showWarning("请稍候...");
                            TitleMenuScreen.resetRoles();
                            GameState.setState((byte) 18);
                            Packet packet = new Packet(65542);
                            NetworkClient.getInstance().enqueueMessage(packet);
                            GameState.closeScreen((byte) 0);
                            return;
                        }
                        // -5, -6, -7 and -9 empty the pending queue, which also clears the dialog;
                        // -4 and -8 clear only the dialog.
                        if (this.primaryAction == -5) {
                            GameDialog.clearQueue();
                            GameState.closeScreen();
                            return;
                        }
                        if (this.primaryAction == -6) {
                            GameDialog.clearQueue();
                            GameState.closeScreen();
                            NetworkClient.getInstance().close();
                            return;
                        }
                        if (this.primaryAction == -7) {
                            GameDialog.clearQueue();
                            GameState.setState((byte) 3);
                            return;
                        }
                        if (this.primaryAction == -8) {
                            GameDialog.clearDialog();
                            GameState.setState((byte) 4);
                            return;
                        }
                        if (this.primaryAction == -9) {
                            GameDialog.clearQueue();
                            TitleMenuScreen.submitAccount();
                            return;
                        }
                    }
                    return;
                }
                // Right action: values of 0 and up are handled below and always clear the dialog,
                // -1 just clears it, and other negative values leave it open.
                if (GameState.hasFlag(262144)) {
                    if (this.secondaryAction >= 0) {
                        int action = this.secondaryAction;
                        Packet packet = new Packet(action);
                        // Unlike the left side, only the default and a few cases send. 131071,
                        // 131076, 131077, 1376274 and 1114125 act locally without sending
                        // anything.
                        switch (action) {
                            case 131071:
                                TitleMenuScreen.submitLogin();
                                break;
                            case 131076:
                                PanelScreen.goBackOnce();
                                break;
                            case 131077:
                            case 1376274:
                                if (GameState.getMode() == 4) {
                                    InventoryController.getInstance().resetTradeState();
                                    GameState.closeScreen();
                                }
                                break;
                            // Same rule as 720911 on the left: sent only with a count of 0 or
                            // more.
                            case 720912:
                                if (TeamPanel.memberCount > -1) {
                                    packet.write(TeamPanel.memberCount);
                                    NetworkClient.getInstance().enqueueMessage(packet);
                                }
                                break;
                            case 917554:
                                packet.write(EquipCommandHandler.savedPage);
                                packet.write(EquipCommandHandler.savedSlot);
                                NetworkClient.getInstance().enqueueMessage(packet);
                                GameState.setBusy(true);
                                break;
                            case 1114125:
                                GameState.reload();
                                break;
                            case 1376262:
                                if (GameState.getMode() == 4) {
                                    GameState.closeScreen();
                                }
                                NetworkClient.getInstance().enqueueMessage(packet);
                                GameState.setBusy(true);
                                break;
                            case 1638407:
                            case 1638486:
                                packet.write(this.pendingValue);
                                NetworkClient.getInstance().enqueueMessage(packet);
                                break;
                            default:
                                NetworkClient.getInstance().enqueueMessage(packet);
                                GameState.setBusy(true);
                                break;
                        }
                        GameDialog.clearDialog();
                        return;
                    }
                    if (this.secondaryAction == -1) {
                        GameDialog.clearDialog();
                        return;
                    }
                    return;
                }
                // Flag 1 closes the menu and the dialog only for style 31; otherwise the key goes
                // to the scene.
                if (GameState.hasFlag(1)) {
                    switch (this.style) {
                        case 31:
                            MenuBuilder.closeMenu();
                            GameDialog.clearDialog();
                            break;
                        default:
                            break;
                    }
                }
                this.scene.update();
                return;
            }
        }
        // Shared tail for styles 4 and 69, the only cases that break out of the switch, and it
        // acts only in state 6.
        if (GameState.getState() == 6) {
            // With both actions at -2, only key 2048 does anything: it sends 262157 with
            // DebugCommandHandler's npcId and byte 1. handleBackKey produces that key from a touch
            // inside a style-4 frame.
            if (this.primaryAction == -2 && this.secondaryAction == -2) {
                if (GameState.hasFlag(2048)) {
                    GameState.closeScreen();
                    GameDialog.clearQueue();
                    Packet packet = new Packet(262157);
                    packet.write(DebugCommandHandler.getInstance().npcId);
                    packet.write((byte) 1);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    PlayerCharacter.getInstance().moveDirty = false;
                    return;
                }
            } else {
                // Otherwise the primary answer sends primaryAction with a fixed int payload, and
                // the secondary answer sends secondaryAction with no payload. Both close the
                // screen and clear moveDirty, but only the primary answer empties the queue.
                if (GameState.hasFlag(196608)) {
                    GameState.closeScreen();
                    GameDialog.clearQueue();
                    Packet packet = new Packet(this.primaryAction);
                    packet.write(6002001);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    PlayerCharacter.getInstance().moveDirty = false;
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameState.closeScreen();
                    GameDialog.clearDialog();
                    Packet packet = new Packet(this.secondaryAction);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    PlayerCharacter.getInstance().moveDirty = false;
                }
            }
        }
    }

    /**
     * Primary: closes the screen, empties the queue and sends primaryAction with byte 1.
     * Secondary: clears the dialog and sends secondaryAction with byte 0.
     */
    private void handleConfirmKeys() {
        if (GameState.hasFlag(196608)) {
            GameState.closeScreen();
            GameDialog.clearQueue();
            Packet packet = new Packet(this.primaryAction);
            packet.write((byte) 1);
            NetworkClient.getInstance().enqueueMessage(packet);
            return;
        }
        if (GameState.hasFlag(262144)) {
            GameDialog.clearDialog();
            Packet packet = new Packet(this.secondaryAction);
            packet.write((byte) 0);
            NetworkClient.getInstance().enqueueMessage(packet);
        }
    }

    /**
     * Drops only the modal dialog; dialogOverlay and the pending queue are left as they are.
     */
    public static void clearDialog() {
        if (GameState.dialog != null) {
            GameState.dialog = null;
        }
    }

    /**
     * Shows the next queued dialog, looking only at the head row. A first byte of 0 shows it at
     * once, and 1 waits until mode 0 and not busy. With any other first byte the head stays, and
     * later rows stay behind it. Each row needs at least one byte, and any current dialog is
     * replaced.
     */
    public static void processQueue() {
        if (GameState.pendingMessages.length > 0) {
            byte[] buffer = GameState.pendingMessages[0];
            boolean ready = false;
            switch (buffer[0]) {
                case 0:
                    ready = true;
                    break;
                case 1:
                    if (GameState.getMode() == 0 && !GameState.isBusy()) {
                        ready = true;
                    }
                    break;
                default:
                    break;
            }
            if (ready) {
                GameState.dialog = UiParser.parseDialog(buffer);
                // The row is removed only after it has been parsed into the new dialog.
                GameState.pendingMessages = AppUtils.removeByteRow(GameState.pendingMessages, 0);
            }
        }
    }

    /**
     * Replaces the pending rows with an empty array and clears the modal dialog.
     */
    public static void clearQueue() {
        GameState.pendingMessages = new byte[0][];
        GameDialog.clearDialog();
    }

    /**
     * Builds a dialog and opens it with mode 5. Style 50 goes into dialogOverlay, so it can exist
     * alongside a modal dialog in GameState.dialog.
     */
    public static void openDialog(byte style, String title, String message, String leftButton, String rightButton, int primaryAction, int secondaryAction) {
        if (style == 50) {
            (GameState.dialogOverlay = new GameDialog(style)).open((byte) 5, title, message, leftButton, rightButton, primaryAction, secondaryAction);
            return;
        }
        (GameState.dialog = new GameDialog(style)).open((byte) 5, title, message, leftButton, rightButton, primaryAction, secondaryAction);
    }

    /**
     * Style 4 never moves focus. With touch enabled and flag 268435456 set, a pointer inside the
     * content frame becomes key 2048. All other styles let the scene update its focus.
     */
    protected final void handleBackKey() {
        switch (this.style) {
            case 4: {
                if (GameState.touchEnabled && GameState.hasFlag(268435456)) {
                    if (GameState.isPointerIn(this.contentFrame.x, this.contentFrame.y, this.contentFrame.width - 1, this.contentFrame.height - 1)) {
                        GameState.pressKey(2048);
                    }
                    return;
                }
                break;
            }
            default: {
                this.scene.updateFocus();
                break;
            }
        }
    }

    public final void setInputSize(short length) {
        this.inputField.setSize(length);
    }

    /**
     * Sets both the field's value and its edit buffer to 1, so the shown text and the number
     * agree.
     */
    public final void resetInputValue(long value) {
        this.inputField.setValue(1L);
        this.inputField.setBuffer(new StringBuffer(1L + ""));
    }

    /**
     * The field length follows the digit count of max: 999 gives 3 and 100000 gives 6.
     */
    public final void setInputMaxValue(long max) {
        this.inputField.setSize((short) ("" + max).length());
        this.inputField.setMaxValue(max);
    }

    public final void setInputText(String text) {
        this.inputField.setText(text);
    }

    /**
     * Shows the byte in decimal, so -5 becomes "-5".
     */
    public final void setInputByte(byte value) {
        this.inputField.setText("" + value);
    }

    /**
     * Fills the three style-48 fields; only their text is set.
     */
    public final void setNumberFields(int gold, byte silver, byte copper) {
        this.firstNumberField.setText("" + gold);
        this.secondNumberField.setText("" + silver);
        this.thirdNumberField.setText("" + copper);
    }

    /**
     * Hands the limits for the three style-48 fields to AppUtils.
     */
    public final void applyNumberFields(int maxGold, byte maxSilver, byte maxCopper) {
        AppUtils.setCoinLimits(this.firstNumberField, this.secondNumberField, this.thirdNumberField, maxGold, maxSilver, maxCopper);
    }

    public final ItemListPanel getItemList() {
        return this.itemList;
    }

    public final void setPendingCount(int count) {
        this.pendingCount = count;
    }

    /**
     * Writes an amount as up to three number-and-icon pairs below the message label, centred
     * across the dialog width. amount / 10000, the remainder / 100 and amount % 100 give the three
     * parts. Leading parts are left out when the amount is below 10000 or below 100.
     */
    public final void drawNumber(int amount) {
        // Example: 1234567 gives 123, 45 and 67. 5003 gives 0, 50 and 3, and shows only the last
        // two.
        int gold = amount / 10000;
        int silver = amount % 10000 / 100;
        int copper = amount % 100;
        int unitCount = 1;
        int digitsWidth;
        if (amount >= 10000) {
            unitCount = 3;
            digitsWidth = AppUtils.numberSize((long) gold)[0] + AppUtils.numberSize((long) silver)[0] + AppUtils.numberSize((long) copper)[0];
        } else if (amount >= 100) {
            unitCount = 2;
            digitsWidth = AppUtils.numberSize((long) silver)[0] + AppUtils.numberSize((long) copper)[0];
        } else {
            digitsWidth = AppUtils.numberSize((long) copper)[0];
        }
        // Each unit is counted as 18 pixels plus its digits. Width 200, digitsWidth 40 and three
        // units give x + (200 - 40 - 54 - 2 >> 1) = x + 52.
        short labelX = (short) (this.x + (this.width - digitsWidth - unitCount * 18 - 2 >> 1));
        short numberY = (short) (this.messageLabel.y + 20);
        short iconY = (short) (this.messageLabel.y + 17);
        String goldIcon = "u-8.png";
        // The icon sits 2 pixels right of its number, and the next number starts 16 pixels after
        // the icon.
        if (amount >= 10000) {
            TextItem numberLabel = new TextItem(labelX, numberY, (byte) 3, "", this.scene);
            numberLabel.setCurrentValue((long) gold);
            this.scene.addItem(numberLabel);
            short iconX = (short) (labelX + (numberLabel.width + 2));
            ProgressBarItem progressBarItem = new ProgressBarItem(iconX, iconY, (short) 0, (short) 0, goldIcon, (byte) 2, this.scene);
            this.scene.addItem(progressBarItem);
            labelX = (short) (iconX + 16);
        }
        if (amount >= 100) {
            TextItem numberLabel = new TextItem(labelX, numberY, (byte) 3, "", this.scene);
            numberLabel.setCurrentValue((long) silver);
            this.scene.addItem(numberLabel);
            short iconX = (short) (labelX + (numberLabel.width + 2));
            ProgressBarItem progressBarItem = new ProgressBarItem(iconX, iconY, (short) 0, (short) 0, "taiji.png", (byte) 2, this.scene);
            this.scene.addItem(progressBarItem);
            labelX = (short) (iconX + 16);
        }
        // The last unit is always drawn, so an amount of 0 shows a single 0 with its icon.
        TextItem numberLabel = new TextItem(labelX, numberY, (byte) 3, "", this.scene);
        numberLabel.setCurrentValue((long) copper);
        this.scene.addItem(numberLabel);
        short iconX = (short) (labelX + (numberLabel.width + 2));
        ProgressBarItem progressBarItem = new ProgressBarItem(iconX, iconY, (short) 0, (short) 0, "u-9.png", (byte) 2, this.scene);
        this.scene.addItem(progressBarItem);
    }

    /**
     * For style 64 only. Fills the option list, selects initialIndex, centres the list in the
     * frame, grows the frame to end 20 pixels below it and pins the button bar.
     */
    public final void setOptions(String title, String[] options, byte initialIndex) {
        this.optionList.addItems(options);
        this.optionList.setText(title);
        this.optionList.setSelected(initialIndex);
        this.optionList.setX((short) (this.contentFrame.x + (this.contentFrame.width - this.optionList.width >> 1)));
        this.contentFrame.setHeight((short) (this.optionList.y + this.optionList.height + 20 - this.titleBar.y));
        this.buttonBar.setY((short) (this.contentFrame.y + this.contentFrame.height - this.buttonBar.height));
    }

    /**
     * Puts a centred text at the button bar's top-left position, over the bar area.
     */
    public final void showMessage(String text) {
        TextItem item = new TextItem(this.buttonBar.x, this.buttonBar.y, (byte) 0, text, this.scene);
        item.setCentered(true);
        this.scene.addItem(item);
    }
}
