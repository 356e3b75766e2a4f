import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.midlet.MIDlet;

public final class GameDialog extends Widget {
    public byte mode = 0;
    public byte phase = 0;
    private int primaryAction = -1;
    private int secondaryAction = -1;
    private static short fontSize = 6;
    private static short panelHeight = 90;
    private SlotItem contentFrame = null;
    MenuItem titleBar = null;
    private MenuItem buttonBar = null;
    public TextItem messageLabel = null;
    private InputField inputField = null;
    private Tooltip promptBox = null;
    private ItemListPanel itemList = null;
    public InputField firstNumberField = null;
    public InputField secondNumberField = null;
    public InputField thirdNumberField = null;
    private ProgressBar progressSlider = null;
    private ProgressBarItem iconLabel = null;
    private TextItem resultLabel = null;
    private OptionList optionList = null;
    private int savedX = 0;
    private int savedY = 0;
    private byte fadeTicks = 0;
    private byte state = 6;
    private int pendingValue = 0;
    public static String[] messageQueue;
    public static byte pendingFlag = 0;
    private int pendingCount = 0;

    public final int getSecondaryAction() {
        return this.secondaryAction;
    }

    public final int getPrimaryAction() {
        return this.primaryAction;
    }

    public final void setPendingValue(int i) {
        this.pendingValue = i;
    }

    private GameDialog(short x, short y, short w, short h, PanelScreen parent) {
        super((short) 0, (short) 0, (short) 200, h, null);
    }

    public GameDialog(byte style) {
        this((short) 0, (short) 0, (short) 200, panelHeight, null);
        setStyle((short) style);
    }

    public final void setStyle(short style) {
        super.style = style;
        if (style == 50) {
            this.savedX = PlayerCharacter.getInstance().playerX;
            this.savedY = PlayerCharacter.getInstance().playerY;
            this.setX((short) 65);
            short y = (short) (GameState.screenHeight - panelHeight);
            this.setY(y);
            this.scene = new PanelScreen((short) 65, y, (short) 200, panelHeight);
            this.promptBox = new Tooltip((short) 65, y, (short) 0, (short) 0, (byte) 5, this.scene);
            this.promptBox.alignment = 0;
            this.scene.addItem(this.promptBox);
            this.promptBox.setEnabled(true);
            return;
        }
        if (style == 51) {
            panelHeight = 150;
        } else {
            panelHeight = 90;
        }
        short x = (short) (GameState.screenWidth - 200 >> 1);
        this.setX(x);
        short y;
        if (GameState.currentScreen != null) {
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
        this.scene = new PanelScreen(x, y, (short) 200, panelHeight);
        this.titleBar = new MenuItem((byte) 0, this.scene);
        this.scene.addItem(this.titleBar);
        this.contentFrame = new SlotItem(x, (short) (y + this.titleBar.height), (short) 200,
                (short) (panelHeight - this.titleBar.height), (byte) 0, this.scene);
        this.contentFrame.layoutMode = 2;
        this.scene.addItem(this.contentFrame);
        this.buttonBar = new MenuItem((byte) 1, this.scene);
        this.scene.addItem(this.buttonBar);
        switch (style) {
            case 1: {
                addMessageLabel(x, y);
                addNumberField(x);
                return;
            }
            case 48: {
                short fieldX = (short) (x + 33);
                short fieldY = (short) (y + 8 + this.titleBar.height);
                this.firstNumberField = this.addInputField("u-8.png", fieldX, fieldY, (short) 0, (short) 0, (byte) 6, 20000, (short) 120);
                this.firstNumberField.setNav((byte) 0, (byte) 8);
                this.firstNumberField.select(true, this.scene);
                fieldY = (short) (fieldY + 30);
                this.secondNumberField = this.addInputField("taiji.png", fieldX, fieldY, (short) 0, (short) 0, (byte) 8, 99, (short) 120);
                this.secondNumberField.setNav((byte) 0, (byte) 4);
                this.thirdNumberField = this.addInputField("u-9.png", fieldX, (short) (fieldY + 30), (short) 0, (short) 0, (byte) 4, 99, (short) 120);
                this.thirdNumberField.setNav((byte) 0, (byte) 6);
                this.addItem(this.thirdNumberField);
                return;
            }
            case 49:
            case 70: {
                addMessageLabel(x, y);
                addNumberField(x);
                this.inputField.setInputMode((byte) 0);
                this.inputField.setText("");
                this.inputField.setEnabled(false);
                this.inputField.setSize(fontSize);
                return;
            }
            case 51: {
                this.itemList = new ItemListPanel((short) (this.contentFrame.x + 5), (short) (this.contentFrame.y + 5), (short) (this.contentFrame.width - 10), (short) (this.contentFrame.height - 10 - this.buttonBar.height), (byte) 4, this.scene);
                this.itemList.select(true, this.scene);
                this.scene.addItem(this.itemList);
                return;
            }
            case 52: {
                this.iconLabel = new ProgressBarItem((byte) 1, null);
                this.iconLabel.setX((short) (this.contentFrame.x + 50));
                this.iconLabel.setY((short) (this.contentFrame.y + 5));
                this.scene.addItem(this.iconLabel);
                this.messageLabel = new TextItem((short) (this.iconLabel.x + this.iconLabel.width + 5), (short) (this.iconLabel.y + 4), (short) 80, (byte) 4, "", this.scene);
                this.scene.addItem(this.messageLabel);
                this.inputField = new InputField((short) (x + 10), (short) (this.iconLabel.y + this.iconLabel.height + 5), (short) 160, "0", (byte) 1, (short) 15, this.scene);
                this.scene.addItem(this.inputField);
                this.inputField.select(true, this.scene);
                this.addItem(this.inputField);
                return;
            }
            case 53: {
                this.addMessageLabel(x, (short) (y + 5));
                this.progressSlider = new ProgressBar((short) (x + 40), (short) (this.messageLabel.y + this.messageLabel.height + 10), (byte) 1, this.scene);
                this.progressSlider.setSize((short) 125);
                this.progressSlider.fillColor = 15653377;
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
                this.resultLabel = new TextItem(this.iconLabel.x, (short) (this.iconLabel.y + this.iconLabel.height + 5), (byte) 0, "", this.scene);
                this.resultLabel.setTextColor(14991458);
                this.scene.addItem(this.resultLabel);
                this.addItem(this.resultLabel);
                TextItem m = new TextItem(x, (short) (this.resultLabel.y + this.resultLabel.height + 5), (byte) 0, "进行宝石拆分", this.scene);
                m.setTextColor(14991458);
                m.setCentered(true);
                this.scene.addItem(m);
                return;
            }
            case 56: {
                this.addMessageLabel(x, y);
                this.messageLabel.setText("帮派等级升级将消耗");
                TextItem tm = new TextItem(x, (short) (this.messageLabel.y + this.messageLabel.height + 20), (byte) 0, "", this.scene);
                tm.setCentered(true);
                this.scene.addItem(tm);
                tm.setText("您是否升级您的帮派？");
                this.addItem(tm);
                return;
            }
            case 64: {
                this.optionList = new OptionList(x, (short) (y + this.titleBar.height + 10), (byte) 1, "", this.scene);
                this.scene.addItem(this.optionList);
                this.optionList.select(true, this.scene);
                return;
            }
            case 69: {
                this.itemList = new ItemListPanel((short) (this.contentFrame.x + 5), (short) (this.contentFrame.y + 5), (short) (this.contentFrame.width - 10), (short) 108, (byte) 0, this.scene);
                this.itemList.select(true, this.scene);
                this.scene.addItem(this.itemList);
                this.addItem(this.itemList);
                if (GameState.getState() == 6) {
                    GameState.closeScreen();
                    return;
                }
                break;
            }
            default: {
                if (GameState.getState() == 6) {
                    switch (style) {
                        case 4:
                            GameState.closeScreen();
                            break;
                        default:
                            break;
                    }
                }
                this.promptBox = new Tooltip(x, this.contentFrame.y, (short) 200, (short) 50, (byte) 3, this.scene);
                this.scene.addItem(this.promptBox);
                this.promptBox.select(true, this.scene);
                this.promptBox.setEnabled(false);
                break;
            }
        }
    }

    private InputField addInputField(String text, short x, short y, short w, short h, byte maxLenOrKeyMode, int maxValue, short numericMode) {
        InputField ne = new InputField(x, y, (short) 120, (short) 0, "0", "请输入", (byte) 1, (short) ("" + maxValue).length(), this.scene);
        ne.setNav((byte) 1, maxLenOrKeyMode);
        ne.setMaxValue(maxValue);
        this.scene.addItem(ne);
        ProgressBarItem ti = new ProgressBarItem((short) (x + ne.width + 5), (short) (y + 2), (short) 0, (short) 0, text, (byte) 2, this.scene);
        this.scene.addItem(ti);
        return ne;
    }

    private void addNumberField(short baseX) {
        this.inputField = new InputField((short) (baseX + 20), (short) (this.messageLabel.y + this.messageLabel.height + 5), (short) 160, "0", (byte) 1, (short) 15, this.scene);
        this.scene.addItem(this.inputField);
        this.inputField.select(true, this.scene);
        this.addItem(this.inputField);
    }

    private void addItem(Widget item) {
        this.contentFrame.setHeight((short) (item.y + item.height + 10 - this.titleBar.y));
        this.buttonBar.setY((short) (this.contentFrame.y + this.contentFrame.height - this.buttonBar.height));
        // vertical shift that centers the whole dialog on the screen
        short offset = (short) ((GameState.screenHeight - this.contentFrame.height - this.titleBar.height >> 1) - this.titleBar.y);
        for (int i = 0; i < this.scene.getItems().size(); ++i) {
            Widget item2 = (Widget) this.scene.getItems().elementAt(i);
            item2.setY((short) (item2.y + offset));
        }
    }

    public final void shiftUp(Widget item) {
        this.contentFrame.setHeight((short) (item.y + item.height + 10 - this.titleBar.y));
        this.buttonBar.setY((short) (this.contentFrame.y + this.contentFrame.height - this.buttonBar.height));
        for (int i = 0; i < this.scene.getItems().size(); ++i) {
            Widget item2 = (Widget) this.scene.getItems().elementAt(i);
            item2.setY((short) (item2.y - 20));
        }
    }

    private void addMessageLabel(short x, short y) {
        this.messageLabel = new TextItem(x, (short) (y + this.titleBar.height + 5), (byte) 0, "", this.scene);
        this.messageLabel.setCentered(true);
        this.scene.addItem(this.messageLabel);
    }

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

    public final void showResult(int iconIndex, String resultText, byte kind, byte style) {
        if (this.iconLabel != null) {
            this.iconLabel.image = GameState.itemTiles;
            this.iconLabel.imageMode = 0;
            this.iconLabel.imageFrame = iconIndex;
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
            badge.setX((short) (this.resultLabel.x + this.resultLabel.width + 4));
            badge.setY(this.resultLabel.y);
            this.scene.addItem(badge);
        }
    }

    public final void applySelection(InventoryGrid item) {
        if (this.iconLabel != null) {
            TileSet tile = item.iconRenderer;
            this.iconLabel.image = tile;
            byte index = item.cursor;
            if (tile == GameState.itemTiles) {
                this.iconLabel.imageMode = 0;
                this.iconLabel.imageFrame = item.items.counts[index];
            } else if (tile == GameState.skillTiles) {
                this.iconLabel.imageMode = 2;
                this.iconLabel.imageFrame = item.items.counts[index];
            } else if (tile == GameState.iconTiles) {
                this.iconLabel.imageMode = 3;
                this.iconLabel.imageFrame = item.items.counts[index];
            }
            this.messageLabel.setText(item.items.names[index]);
            this.messageLabel.setTextColor(Palette.slotColors[item.items.kinds[index]][1]);
            this.iconLabel.setIndexOneBased((byte) (item.items.kinds[index] + 1));
        }
    }

    private void layoutPrompt(String message) {
        this.promptBox.setText(message);
        if (this.style == 50) {
            PlayerCharacter ap = PlayerCharacter.getInstance();
            short selectedIndex = ScreenManager.getInstance().hud.getSelectedIndex();
            int column = selectedIndex % 8;
            short targetX;
            short targetY;
            if (selectedIndex >= 16) {
                targetX = (short) (ap.panelLeft + column * (ap.cellGap + ap.cellWidth) - 5);
                targetY = (short) (ap.panelTop - this.promptBox.height - 15);
            } else if (column > 4) {
                targetX = (short) (ap.playerLeft + (column + 1) * (ap.cellGap + ap.cellWidth) - 5 - this.promptBox.width);
                this.promptBox.alignment = 1;
                targetY = (short) (ap.playerTop - this.promptBox.height - 15);
            } else {
                targetX = (short) (ap.playerLeft + column * (ap.cellGap + ap.cellWidth) - 5);
                targetY = (short) (ap.playerTop - this.promptBox.height - 15);
            }
            this.promptBox.setX(targetX);
            this.promptBox.setY(targetY);
            return;
        }
        this.contentFrame.setHeight((short) (this.promptBox.height + this.buttonBar.height));
        this.buttonBar.setY((short) (this.contentFrame.y + this.contentFrame.height - this.buttonBar.height));
        if (this.promptBox.width < 200) {
            this.promptBox.setX((short) (this.contentFrame.x + (200 - this.promptBox.width - 10 >> 1)));
        }
    }

    private void setButtonTexts(String left, String right) {
        if (this.buttonBar != null) {
            this.buttonBar.setField(left, 0);
            this.buttonBar.setField(right, 1);
            if ((left == null || "".equals(left.trim())) && (right == null || "".equals(right.trim()))) {
                this.contentFrame.setHeight((short) (this.contentFrame.height - this.buttonBar.height + 5));
            }
        }
    }

    private void setTitle(String title) {
        if (title != null && !title.equals("") && this.titleBar != null) {
            this.titleBar.label3 = title;
        } else {
            this.titleBar.label3 = "温馨提示";
        }
    }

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
                    if (this.phase == 0) {
                        if (this.fadeTicks < 60) {
                            ++this.fadeTicks;
                            if (this.fadeTicks > 3) {
                                this.scene.paint(g);
                            }
                            return;
                        }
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

    public final void handleInput() {
        if (this.style == 50) {
            switch (this.phase) {
                case -1: {
                    // close the overlay once the player has moved away
                    if (GameState.getMode() == 0 && (this.savedX > PlayerCharacter.getInstance().playerX + 20 || this.savedX < PlayerCharacter.getInstance().playerX - 20 || this.savedY > PlayerCharacter.getInstance().playerY + 20 || this.savedY < PlayerCharacter.getInstance().playerY - 20)) {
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
        this.handleBackKey();
        switch (this.style) {
            case 2: {
                if (GameState.hasFlag(196608)) {
                    GameDialog.clearDialog();
                    Packet cq6 = new Packet(this.primaryAction);
                    cq6.write(TeamPanel.leaderId);
                    NetworkClient.getInstance().enqueueMessage(cq6);
                    TeamPanel.leaderId = -1;
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameDialog.clearDialog();
                    Packet cq6 = new Packet(this.secondaryAction);
                    cq6.write(TeamPanel.leaderId);
                    NetworkClient.getInstance().enqueueMessage(cq6);
                    TeamPanel.leaderId = -1;
                }
                return;
            }
            case 4:
                break;
            case 11: {
                handleConfirmKeys();
                return;
            }
            case 53: {
                byte percent = this.progressSlider.percent;
                if (percent < 100) {
                    this.progressSlider.setPercent((byte) (percent + this.state));
                    return;
                }
                if (this.primaryAction >= 0) {
                    switch (this.primaryAction) {
                        case 2228227:
                            break;
                        default: {
                            Packet cq8 = new Packet(this.primaryAction);
                            NetworkClient.getInstance().enqueueMessage(cq8);
                            GameState.setBusy(true);
                            break;
                        }
                    }
                }
                this.scene = null;
                GameDialog.clearDialog();
                return;
            }
            case 55: {
                Packet cq;
                if (GameState.hasFlag(196608)) {
                    GameDialog.clearDialog();
                    cq = new Packet(this.primaryAction);
                    cq.write(OptionsScene.pageId);
                    NetworkClient.getInstance().enqueueMessage(cq);
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameDialog.clearDialog();
                    cq = new Packet(this.secondaryAction);
                    cq.write(OptionsScene.pageId);
                    NetworkClient.getInstance().enqueueMessage(cq);
                }
                return;
            }
            case 65: {
                handleConfirmKeys();
                return;
            }
            case 66: {
                Packet cq;
                if (GameState.hasFlag(196608)) {
                    GameDialog.clearDialog();
                    cq = new Packet(this.primaryAction);
                    cq.write(ItemDetailHandler.selectedItem);
                    NetworkClient.getInstance().enqueueMessage(cq);
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameDialog.clearDialog();
                    cq = new Packet(this.secondaryAction);
                    cq.write(ItemDetailHandler.selectedItem);
                    NetworkClient.getInstance().enqueueMessage(cq);
                }
                return;
            }
            case 67: {
                if (GameState.hasFlag(196608)) {
                    GameState.closeScreen();
                    GameDialog.clearQueue();
                    Packet cq7 = new Packet(this.primaryAction);
                    if (this.pendingValue != 0) {
                        cq7.write(this.pendingValue);
                    }
                    NetworkClient.getInstance().enqueueMessage(cq7);
                    return;
                }
                if (GameState.hasFlag(262144)) {
                    GameDialog.clearDialog();
                    Packet cq7 = new Packet(this.secondaryAction);
                    NetworkClient.getInstance().enqueueMessage(cq7);
                }
                return;
            }
            case 69: {
                if (GameState.getState() == 6) {
                    if (GameState.hasFlag(131072)) {
                        GameState.closeScreen();
                        GameDialog.clearQueue();
                        Packet cq4 = new Packet(this.itemList.getSelectedCode());
                        NetworkClient.getInstance().enqueueMessage(cq4);
                        PlayerCharacter.getInstance().moveDirty = false;
                        break;
                    }
                    this.scene.update();
                }
                break;
            }
            case 70: {
                if (!GameState.hasFlag(65536)) {
                    if (GameState.hasFlag(131072)) {
                        if (this.inputField.getText() != null && !"".equals(this.inputField.getText())) {
                            GameDialog.clearQueue();
                            Packet cq5 = new Packet(this.primaryAction);
                            cq5.write(this.inputField.getText());
                            NetworkClient.getInstance().enqueueMessage(cq5);
                            GameState.setBusy(true);
                            return;
                        }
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
                if (GameState.hasFlag(196608)) {
                    if (GameState.hasFlag(65536) && this.scene.focusWidget instanceof InputField) {
                        this.scene.update();
                        return;
                    }
                    boolean z = false;
                    if (GameState.hasFlag(196608)) {
                        z = this.buttonBar.fields[0] != null && !"".equals(this.buttonBar.fields[0].getText());
                    }
                    if (z) {
                        if (this.primaryAction >= 0) {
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
                                int n = this.primaryAction;
                                Packet cq10 = new Packet(n);
                                // cases that leave this block handle the packet themselves
                                send: {
                                    switch (n) {
                                        case 65539:
                                            TitleMenuScreen.sendEnterGame(cq10);
                                            break send;
                                        case 131076:
                                            PanelScreen.goBackOnce();
                                            break send;
                                        case 131077:
                                        case 1376274:
                                            if (GameState.getMode() == 4) {
                                                InventoryController.getInstance().resetTradeState();
                                                GameState.closeScreen();
                                            }
                                            break send;
                                        case 262172:
                                            GameState.currentScreen.deselectAll();
                                            break;
                                        case 262196:
                                            AutoHangSettings.getInstance().saveConfig();
                                            NetworkClient.getInstance().enqueueMessage(cq10);
                                            GameState.closeScreen();
                                            break send;
                                        case 262198:
                                            NetworkClient.getInstance().enqueueMessage(new Packet(262196));
                                            GameState.setMode((byte) 0);
                                            break send;
                                        case 327684: {
                                            boolean direct = true;
                                            switch (GameState.currentScreen.getMenuId()) {
                                                case 327723:
                                                    direct = false;
                                                    break;
                                                default:
                                                    break;
                                            }
                                            GameInputHandler.getInstance().sendPacket(cq10, direct);
                                            break;
                                        }
                                        case 327700:
                                            GameInputHandler.getInstance().sendPacket(cq10, false);
                                            break;
                                        case 327750: {
                                            PanelScreen.goBackOnce();
                                            GameInputHandler.getInstance().sendPacket(cq10, false);
                                            cq10.write(BattleManager.getInstance().currentTarget.getId());
                                            cq10.write((int) this.itemList.selectedIndex);
                                            break;
                                        }
                                        case 393234:
                                            PanelScreen.goBackOnce();
                                            cq10 = InventoryController.getInstance().buildStoragePacket();
                                            break;
                                        case 393239:
                                            cq10.write(PetMenuHandler.getInstance().getSelectedId());
                                            break;
                                        case 458755:
                                            InventoryController.getInstance().commit(false);
                                            break send;
                                        case 458756:
                                        case 1179657:
                                            InventoryController.getInstance().addTradeEntry((byte) this.inputField.getValue(), true);
                                            break send;
                                        case 458759:
                                        case 983053:
                                        case 1179658: {
                                            InventoryController.getInstance().writeMode(cq10);
                                            InventoryController.getInstance().writeSelectedSlot(cq10);
                                            break;
                                        }
                                        case 458785:
                                            cq10.write(InventoryController.getInstance().memoRow);
                                            cq10.write(InventoryController.getInstance().memoCol);
                                            break;
                                        case 458787: {
                                            cq10.write(InventoryController.getInstance().memoRow);
                                            cq10.write(InventoryController.getInstance().memoCol);
                                            cq10.write(this.inputField.getText());
                                            break;
                                        }
                                        case 524293: {
                                            GameState.pressKey(2048);
                                            Widget cm = (Widget) GameState.currentScreen.getItems().elementAt(11);
                                            cm.update();
                                            break send;
                                        }
                                        case 524294:
                                        case 524296:
                                            GameState.closeScreen();
                                            NetworkClient.getInstance().enqueueMessage(cq10);
                                            break send;
                                        case 589827:
                                            cq10.write(FriendListMenu.selectedId);
                                            break;
                                        case 589833: {
                                            cq10 = new Packet(589833);
                                            cq10.write(this.inputField.getText());
                                            cq10.write((byte) 0);
                                            break;
                                        }
                                        case 589842:
                                            cq10.write(FriendListMenu.selectedId);
                                            break;
                                        case 589848: {
                                            cq10 = new Packet(589848);
                                            cq10.write(this.inputField.getText());
                                            cq10.write((byte) 2);
                                            break;
                                        }
                                        case 720901:
                                            cq10.write(TeamPanel.selectedMemberId);
                                            break;
                                        case 720911:
                                            if (TeamPanel.memberCount > -1) {
                                                cq10.write(TeamPanel.memberCount);
                                                NetworkClient.getInstance().enqueueMessage(cq10);
                                            }
                                            break send;
                                        case 917509:
                                            InventoryController.getInstance().commit(true);
                                            break send;
                                        case 917552:
                                        case 2162865:
                                            PanelScreen.goBackOnce();
                                            cq10.write(InventoryController.getInstance().getEquipIndex());
                                            cq10.write(InventoryController.getInstance().getTargetIndex());
                                            cq10.write(InventoryController.getInstance().getLastIndex());
                                            break;
                                        case 917553: {
                                            if (this.pendingCount > 0) {
                                                cq10.write(EquipCommandHandler.savedFirst);
                                                cq10.write(EquipCommandHandler.savedSecond);
                                                cq10.write(this.pendingCount);
                                            }
                                            break;
                                        }
                                        case 917555: {
                                            cq10 = new Packet(458754);
                                            InventoryController.getInstance().writeMode(cq10);
                                            InventoryController.getInstance().writeSelectedSlot(cq10);
                                            break;
                                        }
                                        case 983042: {
                                            InventoryController.getInstance().writeSelectedSlot(cq10);
                                            if (GameState.currentScreen != null && GameState.currentScreen.getMenuId() == 983085) {
                                                cq10.write((byte) 1);
                                                break;
                                            }
                                            cq10.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        case 983043: {
                                            InventoryController.getInstance().writeMode(cq10);
                                            InventoryController.getInstance().writeSelectedSlot(cq10);
                                            cq10.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        case 983073: {
                                            InventoryController.getInstance().writeItemId(cq10);
                                            cq10.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        case 1114116:
                                            AppUtils.showWarning("请稍候...");
                                            cq10.write(TitleMenuScreen.selectedRole);
                                            NetworkClient.getInstance().enqueueMessage(cq10);
                                            break send;
                                        case 1114119: {
                                            AppUtils.setMusic(this.optionList.selected3 == 0);
                                            break send;
                                        }
                                        case 1114120:
                                            break send;
                                        case 1114121:
                                            GameState.closeScreen((byte) 1);
                                            break send;
                                        case 1114124:
                                            try {
                                                ((MIDlet) GameState.midlet).platformRequest(Config.downloadUrl);
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            GameState.exit();
                                            break send;
                                        case 1114126:
                                            GameState.setState((byte) 21);
                                            break send;
                                        case 1179651: {
                                            InventoryController.getInstance().writeMode(cq10);
                                            InventoryController.getInstance().writeSelectedSlot(cq10);
                                            cq10.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        case 1179652:
                                            cq10 = new Packet(1179652);
                                            cq10.write(this.firstNumberField.getValue());
                                            cq10.write((byte) this.secondNumberField.getValue());
                                            cq10.write((byte) this.thirdNumberField.getValue());
                                            break;
                                        case 1179653: {
                                            InventoryController.getInstance().writeSelectedSlot(cq10);
                                            cq10.write((byte) this.inputField.getValue());
                                            break;
                                        }
                                        case 1179654:
                                            cq10 = new Packet(1179654);
                                            cq10.write(this.firstNumberField.getValue());
                                            cq10.write((byte) this.secondNumberField.getValue());
                                            cq10.write((byte) this.thirdNumberField.getValue());
                                            break;
                                        case 1376275:
                                            InventoryController.getInstance().addTradeEntry((byte) this.inputField.getValue(), false);
                                            break send;
                                        case 1572870: {
                                            HotkeyPanel.optionIndex = 2;
                                            break;
                                        }
                                        case 1638405: {
                                            cq10.write(this.inputField.getText());
                                            NetworkClient.getInstance().enqueueMessage(cq10);
                                            break send;
                                        }
                                        case 1638406:
                                        case 1638485:
                                        case 1638517:
                                            cq10.write(this.pendingValue);
                                            NetworkClient.getInstance().enqueueMessage(cq10);
                                            break send;
                                        case 1638409: {
                                            AppUtils.sendItem(cq10, 5);
                                            break;
                                        }
                                        case 1638412:
                                            AppUtils.sendLevel(cq10);
                                            break;
                                        case 1638413:
                                            GameState.closeScreen();
                                            break;
                                        case 1638438:
                                        case 1638440: {
                                            cq10.write(this.inputField.getText());
                                            AppUtils.sendLevel(cq10);
                                            break;
                                        }
                                        case 1638439:
                                        case 1638441: {
                                            ItemListPanel list = (ItemListPanel) GameState.currentScreen.getItems().elementAt(5);
                                            cq10.write(list.selectedIndex);
                                            break;
                                        }
                                        case 1703943:
                                            cq10.write(MailManager.getInstance().selectedMailId);
                                            cq10.write(MailManager.mode);
                                            MailManager.getInstance().selectedIndex = 0;
                                            break;
                                        case 1703976: {
                                            InventoryGrid grid = (InventoryGrid) GameState.currentScreen.getItems().elementAt(3);
                                            OptionBar optionBar = (OptionBar) GameState.currentScreen.getItems().elementAt(4);
                                            PanelScreen.goBackOnce();
                                            MailManager mail = MailManager.getInstance();
                                            mail.placeItem(grid.items.counts[grid.cursor], grid.items.enabled[grid.cursor], (byte) this.inputField.getValue(), grid.cursor, optionBar.getSelectedIndex(), grid.items.kinds[grid.cursor], grid.items.labels[grid.cursor]);
                                            break send;
                                        }
                                        case 1703977: {
                                            MailManager.getInstance().fee = AppUtils.packVersion(this.firstNumberField.getValue(), (byte) this.secondNumberField.getValue(), (byte) this.thirdNumberField.getValue());
                                            int maxFee = AppUtils.packVersion(AppUtils.coinLimits[0], (byte) AppUtils.coinLimits[1], (byte) AppUtils.coinLimits[2]);
                                            if (MailManager.getInstance().fee > maxFee) {
                                                MailManager.getInstance().fee = maxFee;
                                                MailManager.updateAmountFields("" + AppUtils.coinLimits[0], "" + AppUtils.coinLimits[1], "" + AppUtils.coinLimits[2]);
                                                break send;
                                            }
                                            MailManager.updateAmountFields(this.firstNumberField.getText(), this.secondNumberField.getText(), this.thirdNumberField.getText());
                                            break send;
                                        }
                                        case 1703985:
                                            MailManager.getInstance().clearState();
                                            if (GameState.currentScreen.getMenuId() == 1703952) {
                                                PanelScreen.goBackOnce();
                                                break send;
                                            }
                                            break;
                                        case 1900545: {
                                            Flags.getInstance().flagMode = (byte) this.inputField.getValue();
                                            InventoryController.getInstance().writeMode(cq10);
                                            InventoryController.getInstance().writeSelectedSlot(cq10);
                                            cq10.write(Flags.getInstance().flagMode);
                                            break;
                                        }
                                        case 1900550: {
                                            Vector vector = GameState.currentScreen.getItems();
                                            OptionList options = (OptionList) vector.elementAt(19);
                                            InventoryController.getInstance().writeMode(cq10);
                                            InventoryController.getInstance().writeSelectedSlot(cq10);
                                            cq10.write(Flags.getInstance().flagMode);
                                            cq10.write(Flags.getInstance().flagValue);
                                            cq10.write(Flags.getInstance().flagKind);
                                            cq10.write(options.selected3);
                                            break;
                                        }
                                        case 1900556:
                                            PanelScreen.goBackOnce();
                                            break;
                                        case 1900560: {
                                            PanelScreen.goBackOnce();
                                            MenuItem bar = (MenuItem) GameState.currentScreen.getItems().elementAt(2);
                                            cq10.write(Flags.getInstance().sendMode);
                                            if (Flags.getInstance().sendMode == 1) {
                                                cq10.write(Flags.getInstance().entryCount);
                                                for (int i = 0; i < Flags.getInstance().entryCount; i++) {
                                                    cq10.write(Flags.getInstance().entries[i]);
                                                }
                                            }
                                            cq10.write(Flags.getInstance().extraValue);
                                            cq10.write(bar.count);
                                            break;
                                        }
                                        case 2162788:
                                            cq10.write(ExchangeManager.getInstance().selectedId);
                                            PanelScreen.goBackOnce();
                                            break;
                                        case 2162791:
                                            ExchangeManager.getInstance().writeListing(cq10);
                                            cq10.write((byte) this.inputField.getValue());
                                            break;
                                        case 2162817:
                                            ExchangeManager.getInstance().writeOffer(cq10);
                                            break;
                                        case 2162849:
                                            PanelScreen.goBackOnce();
                                            cq10 = InventoryController.getInstance().buildEquipPacket();
                                            break;
                                        case 2162851: {
                                            cq10.write(ExchangeManager.getInstance().getPrice());
                                            cq10.write(ExchangeManager.getInstance().getQuantity());
                                            cq10.write(ExchangeManager.getInstance().currency);
                                            cq10.write(InventoryController.getBagType());
                                            break;
                                        }
                                        case 2228228:
                                            cq10.write(GameStateHolder.getInstance().getSlotA());
                                            cq10.write(GameStateHolder.getInstance().getSlotB());
                                            GameState.setBusy(true);
                                            break;
                                        case 2228242:
                                            cq10.write(GameStateHolder.getInstance().getSlotA());
                                            GameState.setBusy(true);
                                            break;
                                        default:
                                            break;
                                    }
                                    NetworkClient.getInstance().enqueueMessage(cq10);
                                    GameState.setBusy(true);
                                }
                                GameDialog.clearDialog();
                                return;
                            }
                            return;
                        }
                        if (this.primaryAction == -1) {
                            GameDialog.clearDialog();
                            return;
                        }
                        if (this.primaryAction == -4) {
                            GameDialog.clearDialog();
                            AppUtils.showWarning("请稍候...");
                            TitleMenuScreen.resetRoles();
                            GameState.setState((byte) 18);
                            Packet cq9 = new Packet(65542);
                            NetworkClient.getInstance().enqueueMessage(cq9);
                            GameState.closeScreen((byte) 0);
                            return;
                        }
                        if (this.primaryAction == -5) {
                            GameDialog.clearQueue();
                            GameState.closeScreen();
                            return;
                        }
                        if (this.primaryAction == -6) {
                            GameDialog.clearQueue();
                            GameState.closeScreen();
                            NetworkClient.getInstance().close2();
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
                if (GameState.hasFlag(262144)) {
                    if (this.secondaryAction >= 0) {
                        int n = this.secondaryAction;
                        Packet packet = new Packet(n);
                        switch (n) {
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
                            case 720912:
                                if (TeamPanel.memberCount > -1) {
                                    packet.write(TeamPanel.memberCount);
                                    NetworkClient.getInstance().enqueueMessage(packet);
                                }
                                break;
                            case 917554:
                                packet.write(EquipCommandHandler.savedFirst);
                                packet.write(EquipCommandHandler.savedSecond);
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
        if (GameState.getState() == 6) {
            if (this.primaryAction == -2 && this.secondaryAction == -2) {
                if (GameState.hasFlag(2048)) {
                    GameState.closeScreen();
                    GameDialog.clearQueue();
                    Packet packet = new Packet(262157);
                    packet.write(DebugCommandHandler.getInstance().pendingValue);
                    packet.write((byte) 1);
                    NetworkClient.getInstance().enqueueMessage(packet);
                    PlayerCharacter.getInstance().moveDirty = false;
                    return;
                }
            } else {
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

    public static void clearDialog() {
        if (GameState.dialog != null) {
            GameState.dialog = null;
        }
    }

    public static void processQueue() {
        if (GameState.pendingMessages.length > 0) {
            byte[] buffer = GameState.pendingMessages[0];
            boolean ready = false;
            switch (buffer[0]) {
                case 0:
                    ready = true;
                    break;
                case 1:
                    if (GameState.getMode() == 0 && !GameState.isPaused()) {
                        ready = true;
                    }
                    break;
                default:
                    break;
            }
            if (ready) {
                GameState.dialog = UiParser.parseDialog(buffer);
                GameState.pendingMessages = AppUtils.removeByteRow(GameState.pendingMessages, 0);
            }
        }
    }

    public static void clearQueue() {
        GameState.pendingMessages = new byte[0][];
        GameDialog.clearDialog();
    }

    public static void openDialog(byte style, String title, String message, String leftButton, String rightButton, int primaryAction, int secondaryAction) {
        if (style == 50) {
            (GameState.dialogOverlay = new GameDialog(style)).open((byte) 5, title, message, leftButton, rightButton, primaryAction, secondaryAction);
            return;
        }
        (GameState.dialog = new GameDialog(style)).open((byte) 5, title, message, leftButton, rightButton, primaryAction, secondaryAction);
    }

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

    public final void setInputSize(short n) {
        this.inputField.setSize(n);
    }

    public final void resetInputValue(long n) {
        this.inputField.setValue(1L);
        this.inputField.setBuffer(new StringBuffer(1L + ""));
    }

    public final void setInputValue(long n) {
        this.inputField.setSize((short) ("" + n).length());
        this.inputField.setMaxValue(n);
    }

    public final void setInputText(String text) {
        this.inputField.setText(text);
    }

    public final void setInputByte(byte by) {
        this.inputField.setText("" + by);
    }

    public final void setNumberFields(int amount, byte amount2, byte amount3) {
        this.firstNumberField.setText("" + amount);
        this.secondNumberField.setText("" + amount2);
        this.thirdNumberField.setText("" + amount3);
    }

    public final void applyNumberFields(int maxA, byte maxB, byte maxC) {
        AppUtils.setCoinLimits(this.firstNumberField, this.secondNumberField, this.thirdNumberField, maxA, maxB, maxC);
    }

    public final ItemListPanel getItemList() {
        return this.itemList;
    }

    public final void setPendingCount(int n) {
        this.pendingCount = n;
    }

    public final void drawNumber(int amount) {
        int n2 = amount / 10000;
        int n3 = amount % 10000 / 100;
        int n4 = amount % 100;
        int n5 = 1;
        int n6;
        if (amount >= 10000) {
            n5 = 3;
            n6 = AppUtils.numberWidth((long) n2)[0] + AppUtils.numberWidth((long) n3)[0] + AppUtils.numberWidth((long) n4)[0];
        } else if (amount >= 100) {
            n5 = 2;
            n6 = AppUtils.numberWidth((long) n3)[0] + AppUtils.numberWidth((long) n4)[0];
        } else {
            n6 = AppUtils.numberWidth((long) n4)[0];
        }
        short n8 = (short) (this.x + (this.width - n6 - n5 * 18 - 2 >> 1));
        short n9 = (short) (this.messageLabel.y + 20);
        short n10 = (short) (this.messageLabel.y + 17);
        String string = "u-8.png";
        if (amount >= 10000) {
            TextItem numberLabel = new TextItem(n8, n9, (byte) 3, "", this.scene);
            numberLabel.setCurrentValue((long) n2);
            this.scene.addItem(numberLabel);
            short iconX = (short) (n8 + (numberLabel.width + 2));
            ProgressBarItem progressBarItem = new ProgressBarItem(iconX, n10, (short) 0, (short) 0, string, (byte) 2, this.scene);
            this.scene.addItem(progressBarItem);
            n8 = (short) (iconX + 16);
        }
        if (amount >= 100) {
            TextItem numberLabel = new TextItem(n8, n9, (byte) 3, "", this.scene);
            numberLabel.setCurrentValue((long) n3);
            this.scene.addItem(numberLabel);
            short iconX = (short) (n8 + (numberLabel.width + 2));
            ProgressBarItem progressBarItem = new ProgressBarItem(iconX, n10, (short) 0, (short) 0, "taiji.png", (byte) 2, this.scene);
            this.scene.addItem(progressBarItem);
            n8 = (short) (iconX + 16);
        }
        TextItem numberLabel = new TextItem(n8, n9, (byte) 3, "", this.scene);
        numberLabel.setCurrentValue((long) n4);
        this.scene.addItem(numberLabel);
        short iconX = (short) (n8 + (numberLabel.width + 2));
        ProgressBarItem progressBarItem = new ProgressBarItem(iconX, n10, (short) 0, (short) 0, "u-9.png", (byte) 2, this.scene);
        this.scene.addItem(progressBarItem);
    }

    public final void setOptions(String title, String[] options, byte initialIndex) {
        this.optionList.addItems(options);
        this.optionList.setText(title);
        this.optionList.setSelected(initialIndex);
        this.optionList.setX((short) (this.contentFrame.x + (this.contentFrame.width - this.optionList.width >> 1)));
        this.contentFrame.setHeight((short) (this.optionList.y + this.optionList.height + 20 - this.titleBar.y));
        this.buttonBar.setY((short) (this.contentFrame.y + this.contentFrame.height - this.buttonBar.height));
    }

    public final void showMessage(String text) {
        TextItem item = new TextItem(this.buttonBar.x, this.buttonBar.y, (byte) 0, text, this.scene);
        item.setCentered(true);
        this.scene.addItem(item);
    }
}
