import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class PanelScreen extends Widget {

	private static boolean markerEnabled = true;

    static {
        int[] colors = new int[] { 16777215, 16711680};
    }
	
    public PanelScreen(short n, short n2, short n3, short n4) {
        super(n, n2, n3, n4, null);
        this.items = new Vector();
        this.menuId = 0;
        this.startIndex = 0;
        this.text = "";
        this.hintBox = null;
        this.buttons = null;
        this.lastKey = 0;
        
        this.showHint = true;
        this.focusWidget = null;
        this.phase = 0;
        this.useAltPosition = false;
        this.lineSpacing = 10;
    }

    public final void checkText() {
        int n = this.text.length();
    }

    @Override
    public final void paint(Graphics graphics) {
        Widget lau = null;
        Widget lau2 = null;
        MenuItem lde = null;
        short s = (short)GameState.screenWidth;
        short s2 = (short)GameState.screenHeight;
        int n = 0;
        int n2 = 0;
        int n3 = this.items.size();
        for (int i = 0; n3 == this.items.size() && i < n3; ++i) {
            Widget lau3 = (Widget)this.items.elementAt(i);
            if (this.phase == 0) {
                if (s > lau3.x) {
                    s = lau3.x;
                }
                if (s2 > lau3.y) {
                    s2 = lau3.y;
                }
                if (n < lau3.x + lau3.width) {
                    n = lau3.x + lau3.width;
                }
                if (n2 < lau3.y + lau3.height) {
                    n2 = lau3.y + lau3.height;
                }
            }
            lau3.paint(graphics);
            if (lau3.paused) {
                if (lau3.selected) {
                    lau = lau3;
                } else if (lau == null && lau3 instanceof MenuItem && lau3.getStyle() == 1) {
                    lau = lau3;
                }
            }
            if (markerEnabled && lau3.selected) {
                if (lau3 instanceof InventoryGrid) {
                    lau2 = lau3;
                } else if (lau3 instanceof ProgressBarItem) {
                    lau2 = lau3;
                } else if (lau3 instanceof ItemListPanel) {
                    lau2 = lau3;
                }
            }
            if (!(lau3 instanceof MenuItem) || lau3.getStyle() != 1) continue;
            lde = (MenuItem)lau3;
        }
        graphics.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        if (lau2 != null) {
            if (lau2 instanceof InventoryGrid) {
                InventoryGrid lcd = (InventoryGrid)lau2;
                if (lcd.hasTip) {
                    lcd.tooltip.paint(graphics);
                }
            } else if (lau2 instanceof ProgressBarItem) {
                ProgressBarItem lda = (ProgressBarItem)lau2;
                lda.paintTooltip(graphics);
            } else if (lau2 instanceof ItemListPanel) {
                boolean bl;
                ItemListPanel ldm = (ItemListPanel)lau2;
                bl = true;
                if (ldm.hasInfoPanel && ldm.infoPanel.getStyle() == 4) {
                    if (!"".equals(ldm.infoPanel.getText())) {
                        ldm.infoPanel.paint(graphics);
                    }
                    bl = false;
                }
                if (bl) {
                    ProgressBarItem lda = null;
                    ItemListPanel ldm2 = (ItemListPanel)lau2;
                    if (!ldm2.items.isEmpty()) {
                        lda = ((Tile)((Tile)ldm2.items.elementAt((int)ldm2.selectedIndex))).badge;
                    }
                    if (lda != null) {
                        lda.paintTooltip(graphics);
                    }
                }
            }
        }
        if (this.phase == 0) {
            // the layout covers the whole screen: switch to centred dialog mode
            if (s == 0 && s2 == 0 && n == (short)GameState.screenWidth && n2 == (short)GameState.screenHeight) {
                this.phase = 2;
                if (lde != null) {
                    TextItem[] llus = lde.fields;
                    this.buttons = new TextItem[2];
                    
                    this.buttons[0] = new TextItem(llus[0].x, llus[0].y, (byte)12, "\u786e\u5b9a", this);
                    this.buttons[1] = new TextItem(llus[1].x, llus[1].y, (byte)12, "\u8fd4\u56de", this);
                }
                if (GameState.isFullScreen()) {
                    this.setWidth(GameState.screenWidth);
                    this.setHeight(GameState.screenHeight);
                }
                
                this.setLabel((short)1);
            } else {
                this.phase = 1;
            }
        }
        if (lau != null && lau.paused && lau.script != null) {
            if (this.phase == 2) {
                this.paintLabel(graphics);
                lau.script.setX((short)(GameState.screenWidth - lau.script.width >> 1));
                lau.script.setY((short)(GameState.screenHeight - lau.script.height >> 1));
                if (this.buttons != null) {
                    this.buttons[0].paint(graphics);
                    this.buttons[1].paint(graphics);
                }
            }
            this.paintChain(graphics, lau.script);
        }
        if (GameState.canvas.helpEnabled && this.hintBox != null && !"".equals(this.hintBox.getText()) && GameState.dialog == null) {
            this.hintBox.paint(graphics);
        }
    }

    private void paintChain(Graphics graphics, MenuBuilder lda) {
        lda.paint(graphics);
        MenuBuilder lda2 = lda.script;
        if (lda.paused && lda2 != null) {
            this.paintChain(graphics, lda2);
        }
    }

    public final Vector getItems() {
        return this.items;
    }

    public final void addItem(Widget lau) {
        this.items.addElement(lau);
    }

    @Override
    protected final void updateFocus() {
        MenuItem lde;
        boolean bl = false;
        if (GameState.touchEnabled && GameState.hasFlag(268435456)) {
            Widget lau2;
            bl = this.focusWidget != null && this.focusWidget.script != null && this.focusWidget.paused;
            lde = null;
            if (!bl) {
                int n = this.items.size();
                for (int i = 0; i < n; ++i) {
                    lau2 = (Widget)this.items.elementAt(i);
                    if (!(lau2 instanceof MenuItem) || lau2.getStyle() != 1) continue;
                    lde = (MenuItem)lau2;
                    if (lau2.paused && lau2.script != null) {
                        bl = true;
                    }
                    break;
                }
            }
            if ((!bl || this.phase == 2) && GameState.hasFlag(268435456) && lde != null) {
                int n = lde.y;
                int n2 = MenuItem.rowHeight();
                if (!"".equals(lde.fields[1].getText()) && GameState.isPointerIn(lde.x + lde.width - 40, n, 40, n2)) {
                    GameState.pressKey(262144);
                    bl = true;
                }
                if (!bl && !"".equals(lde.fields[0].getText()) && GameState.isPointerIn(lde.x, n, 40, n2)) {
                    GameState.pressKey(131072);
                    bl = true;
                }
                if (!bl && lde.paged) {
                    this.useAltPosition = false;
                    int n3 = lde.width >> 1;
                    if (GameState.isPointerIn(lde.x, lde.y, n3, n2)) {
                        GameState.pressKey(16384);
                        bl = true;
                        this.useAltPosition = true;
                    } else if (GameState.isPointerIn(lde.x + n3, lde.y, n3, n2)) {
                        GameState.pressKey(32768);
                        bl = true;
                        this.useAltPosition = true;
                    }
                }
            }
            if (!bl) {
                int n = this.items.size();
                for (int i = 0; i < n; ++i) {
                    lau2 = (Widget)this.items.elementAt(i);
                    if (!lau2.isNavigable()) continue;
                    int n4 = lau2.width;
                    if (lau2 instanceof InventoryGrid) {
                        InventoryGrid lcd = (InventoryGrid)lau2;
                        InventoryController.getInstance();
                        if (lcd.mode == 18) {
                            n4 += 27;
                        }
                    }
                    if (GameState.isPointerIn(lau2.x, lau2.y, n4, lau2.height)) {
                        if (this.focusWidget == lau2) {
                            boolean bl2 = lau2.isAnimating();
                            if (!bl2) {
                                if (!lau2.paused && GameState.hasFlag(268435456)) {
                                    GameState.pressKey(131072);
                                }
                                return;
                            }
                            this.focusWidget.setPaused(false);
                            return;
                        }
                        if (lau2.isFocusable()) {
                            boolean bl3;
                            if (lau2 instanceof InventoryGrid && ((InventoryGrid)lau2).items == null) {
                                return;
                            }
                            if (lau2 instanceof InventoryGrid && ((InventoryGrid)lau2).items.capacity == 0) {
                                return;
                            }
                            if (GameState.hasFlag(268435456)) {
                                this.focusWidget.select(false, (PanelScreen)this);
                                lau2.select(true, (PanelScreen)this);
                                bl3 = this.focusWidget instanceof InventoryGrid || this.focusWidget instanceof OptionList;
                                if (bl3) {
                                    this.focusWidget.isAnimating();
                                }
                            }
                        }
                        return;
                    }
                }
            }
        }
    }

    @Override
    public final void update() {
        if (GameState.midlet.display.getCurrent() != GameState.canvas) {
            return;
        }
        this.updateFocus();
        OptionBar ldf = null;
        Object obj = null;
        int n = this.items.size();
        for (int i = 0; i < n; ++i) {
            Widget lau = (Widget) this.items.elementAt(i);
            if (lau instanceof OptionBar && GameState.hasFlag((int)4095)) {
                ldf = (OptionBar)lau;
            }
            if (lau instanceof Refreshable) {
                ((Refreshable)lau).refresh();
            }
            if (lau.paused) {
                if (lau.selected) {
                    obj = lau;
                    continue;
                }
                if (obj == null && lau instanceof MenuItem && lau.getStyle() == 1 && lau.script != null) {
                    obj = lau;
                    continue;
                }
            }
        }
        if (obj != null) {
            Widget lau2 = this.findFocusTarget((Widget)obj);
            if (lau2 != null) {
                lau2.update();
            }
            if (!((Widget)obj).paused && GameState.canvas.helpEnabled && this.hintBox != null && this.hintBox.mode == 2) {
                switch (this.menuId) {
                    case 458753: {
                        switch (this.lastKey) {
                            case 327764:
                            case 327748:
                            case 327745: {
                                this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                this.positionHint((byte)0);
                                break;
                            }
                        }
                        break;
                    }
                    case 458755:
                    case 1703942: {
                        this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                        this.positionHint((byte)0);
                    }
                }
            }
            return;
        }
        if (GameState.hasFlag((int)262144)) {
            this.handleSoftKey();
        }
        if (ldf != null) {
            ldf.update();
        } else if (this.focusWidget != null) {
            if (this.focusWidget instanceof InventoryGrid) {
                this.focusWidget.update();
            } else {
                Widget lau3 = this.focusWidget;
                this.focusWidget.update();
                this.focusWidget.processKeys(this);
                if (lau3 != this.focusWidget) {
                    GameState.keySound.play();
                }
            }
        } else {
            super.update();
        }
        if (GameState.canvas.helpEnabled && this.hintBox != null && this.showHint) {
            switch (this.menuId) {
                case 458753: {
                    InventoryGrid lcd = (InventoryGrid)this.items.elementAt(3);
                    if (InventoryController.getInstance().getCost() == lcd.items.ids[lcd.cursor]) {
                        switch (this.lastKey) {
                            case 327764: {
                                if (this.showChoiceHint(458754, "\u8bf7\u9009\u4e2d$\u4f7f\u7528$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u8fdb\u884c\u62bd\u5956") && "".equals(this.hintBox.getText())) {
                                    this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                    this.positionHint((byte)0);
                                }
                                break;
                            }
                            case 327748: {
                                if (this.showChoiceHint(458754, "\u8bf7\u9009\u4e2d$\u4f7f\u7528$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u6253\u5f00\u793c\u5305") && "".equals(this.hintBox.getText())) {
                                    this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                    this.positionHint((byte)0);
                                }
                                break;
                            }
                            case 327745: {
                                if (this.showChoiceHint(458754, "\u8bf7\u9009\u4e2d$\u4f7f\u7528$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u5b75\u5316\u5ba0\u7269") && "".equals(this.hintBox.getText())) {
                                    this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                    this.positionHint((byte)0);
                                }
                                break;
                            }
                        }
                        break;
                    }
                    this.hintBox.setText("");
                    break;
                }
                case 458755: {
                    InventoryController.getInstance();
                    InventoryGrid lcd = (InventoryGrid)this.items.elementAt(3);
                    if (InventoryController.getInstance().getCost() == lcd.items.ids[lcd.cursor]) {
                        if (this.showChoiceHint(917509, "\u8bf7\u9009\u4e2d$\u88c5\u5907$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u7a7f\u4e0a\u88c5\u5907") && "".equals(this.hintBox.getText())) {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                            this.positionHint((byte)0);
                        }
                        break;
                    }
                    this.hintBox.setText("");
                    break;
                }
                case 1703939: {
                    OptionBar tabBar = (OptionBar)this.items.elementAt(6);
                    if (tabBar.getSelectedIndex() == 1) {
                        if (this.showChoiceHint(1703942, "\u8bf7\u9009\u4e2d$\u67e5\u770b$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u67e5\u770b\u90ae\u4ef6")) {
                            if (this.focusWidget instanceof ItemListPanel) {
                                this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                                this.positionHint((byte)0);
                            } else {
                                this.hintBox.setText("\u8bf7\u6309$\u4e0b\u65b9\u5411\u952e$\u9009\u4e2d\u90ae\u4ef6\u5217\u8868\u63a7\u4ef6");
                                this.positionHint((byte)3);
                                Widget lau4 = (Widget)this.items.elementAt(4);
                                this.hintBox.setX((short)(lau4.x + 7));
                                this.hintBox.setY((short)(lau4.y + 36));
                            }
                        }
                        break;
                    }
                    this.hintBox.setText("");
                    break;
                }
                case 1703942: {
                    this.showChoiceHint(1703949, "\u8bf7\u9009\u4e2d$\u6536\u53d6$\u9879\uff0c\u6309$\u5de6\u8f6f\u952e$\u6536\u53d6\u9644\u4ef6");
                }
            }
        }
    }

    private boolean showChoiceHint(int n, String string) {
        int n2 = this.items.size();
        for (int i = 0; i < n2; ++i) {
            Widget lau = (Widget)this.items.elementAt(i);
            if (!lau.paused) continue;
            MenuBuilder lda = lau.script;
            if (this.phase == 2) {
                lda.setX((short)(GameState.screenWidth - lda.width >> 1));
                lda.setY((short)(GameState.screenHeight - lda.height >> 1));
            }
            byte by = 0;
            while (by < lda.entries.size()) {
                int n3 = (int)Long.parseLong("" + lda.entries.elementAt(by));
                if (n3 == n) break;
                ++by;
            }
            lda.selectIndex(by);
            this.hintBox.setX((short)(lda.x + lda.width + GameState.arrowImage.getWidth() - 3));
            this.hintBox.setY((short)(lda.y + 20 * (by + 1) - this.lineSpacing));
            this.hintBox.setText(string);
            this.hintBox.mode = 2;
            return false;
        }
        return true;
    }

    public final void promptExit() {
        int n;
        if (GameState.canvas.helpEnabled && this.hintBox != null) {
            n = 1;
            switch (this.menuId) {
                case 458753: {
                    switch (this.lastKey) {
                        case 327745:
                        case 327748:
                        case 327764: {
                            InventoryGrid lcd = (InventoryGrid)this.items.elementAt(3);
                            n = InventoryController.getInstance().getCost() == lcd.items.ids[lcd.cursor] ? 1 : 0;
                            break;
                        }
                    }
                    break;
                }
                case 458755: {
                    InventoryController.getInstance();
                    InventoryGrid lcd = (InventoryGrid)this.items.elementAt(3);
                    n = InventoryController.getInstance().getCost() == lcd.items.ids[lcd.cursor] ? 1 : 0;
                    break;
                }
            }
            if (n != 0) {
                this.showHint = false;
                this.hintBox.setText("\u8bf7\u6309$\u53f3\u8f6f\u952e$\u9000\u51fa\u754c\u9762");
                this.positionHint((byte)1);
            }
        }
    }

    private void positionHint(byte by) {
        Widget lau;
        if (this.hintBox != null) {
            this.hintBox.mode = by;
            lau = (Widget)this.items.elementAt(2);
            if (lau instanceof MenuItem && lau.getStyle() == 1) {
                switch (this.hintBox.mode) {
                    case 0: {
                        this.hintBox.setX((short)(lau.x + 20));
                        this.hintBox.setY((short)(lau.y - this.hintBox.height - this.lineSpacing));
                        break;
                    }
                    case 1: {
                        this.hintBox.setX((short)(lau.x + lau.width - this.hintBox.width - 20));
                        this.hintBox.setY((short)(lau.y - this.hintBox.height - this.lineSpacing));
                    }
                }
            }
        }
    }

    private Widget findFocusTarget(Widget lau) {
        MenuBuilder lda;
        Widget lau2 = lau;
        if ((lda = lau2.script) != null) {
            if (lda.paused) {
                return this.findFocusTarget(lda);
            }
            if (GameState.hasFlag((int)196608) && lda.script != null) {
                lda.setPaused(true);
                return null;
            }
            return lda;
        }
        return lau;
    }

    public final void handleSoftKey() {
        boolean bl = GameState.getState() == 6;
        if (bl && GameState.currentScreen != null) {
            boolean bl2 = true;
            PanelScreen lam = null;
            switch (GameState.currentScreen.menuId) {
                case 1703937: 
                case 1703952: {
                    MailManager.getInstance().clearState();
                    InventoryController.getInstance().resetTradeState();
                    break;
                }
                case 458754: {
                    InventoryController lby;
                    Tooltip lbz = (Tooltip)this.items.elementAt(3);
                    if (lbz.getStyle() == 66) {
                        lby = InventoryController.getInstance();
                        InventoryController.getInstance();
                        lby.switchMode((byte)0);
                    }
                    bl2 = false;
                    break;
                }
                case 393264: {
                    bl2 = false;
                    break;
                }
                case 720931: {
                    NetworkClient.getInstance().enqueueId(720912);
                    break;
                }
                case 2162848: {
                    InventoryGrid lcd = (InventoryGrid)InventoryController.currentScene.items.elementAt(3);
                    OptionBar ldf = (OptionBar)InventoryController.currentScene.items.elementAt(4);
                    InventoryController.getInstance();
                    lcd.mode = 0;
                    InventoryController.getInstance();
                    InventoryController.applyGridState(ldf, lcd, (byte)0);
                    break;
                }
                case 1376260: {
                    NetworkClient.getInstance().enqueueId(1376259);
                    InventoryController.getInstance().resetTradeState();
                    break;
                }
                case 393248: {
                    short[] aby = AppUtils.popupMessage("showsetup" + PlayerCharacter.getInstance().getId(), (int)7);
                    if (aby != null) {
                        GameState.levelBase = aby[0];
                        GameState.levelA = (byte)aby[1];
                        GameState.levelB = (byte)aby[2];
                        GameState.levelC = (byte)aby[3];
                        GameState.levelD = (byte)aby[4];
                        GameState.levelE = (byte)aby[5];
                        GameState.levelF = (byte)aby[6];
                    }
                    break;
                }
                case 458757:
                case 458762: {
                    InventoryController.getInstance().setPendingCommand(0);
                    break;
                }
                case 393254: {
                    short[] aby = AppUtils.popupMessage("netsetup" + PlayerCharacter.getInstance().getId(), (int)5);
                    if (aby != null) {
                        GameState.netA = (byte)aby[0];
                        GameState.netB = (byte)aby[1];
                        GameState.netC = (byte)aby[2];
                        GameState.netD = (byte)aby[3];
                        GameState.netE = (byte)aby[4];
                    }
                    break;
                }
                case 1703942: {
                    Packet lw = new Packet(1703988);
                    lw.write(MailManager.mode);
                    lw.write(MailManager.getInstance().selectedIndex);
                    NetworkClient.getInstance().enqueueMessage(lw);
                    GameState.setBusy(true);
                    break;
                }
                case 1638412: {
                    PanelScreen.goBack();
                    Packet lw = new Packet(1638404);
                    AppUtils.sendLevel(lw);
                    NetworkClient.getInstance().enqueueMessage(lw);
                    GameState.setBusy(true);
                    bl2 = false;
                    break;
                }
                case 1638495: {
                    NetworkClient.getInstance().enqueueId(1638495);
                    break;
                }
                case 1179649: 
                case 458753: {
                    if (ChatChannel.activeView == null || ChatChannel.activeView.draftReady) {
                        bl2 = InventoryController.getInstance().canLeaveScreen();
                    } else {
                        PanelScreen.goBack();
                        ChatChannel.activeView.draftReady = true;
                        bl2 = false;
                        if (ChatChannel.privateInput) {
                            ChatChannel.activeView.show(true);
                        } else {
                            ChatChannel.activeView.show(false);
                        }
                    }
                    if (GameState.screenStack != null && GameState.screenStack.size() > 0 && GameState.screenStack.elementAt(GameState.screenStack.size() - 1) instanceof PanelScreen && (lam = (PanelScreen)GameState.screenStack.elementAt(GameState.screenStack.size() - 1)).menuId == 1703937) break;
                    InventoryController.getInstance().clearTradeItems();
                    break;
                }
                case 1310726: 
                case 1310727: {
                    Packet lw = new Packet(1310723);
                    NetworkClient.getInstance().enqueueMessage(lw);
                    break;
                }
                case 393458: {
                    PanelScreen.goBack();
                    ChatChannel.activeView.draftReady = true;
                    bl2 = false;
                    if (ChatChannel.privateInput) {
                        ChatChannel.activeView.show(true);
                    } else {
                        ChatChannel.activeView.show(false);
                    }
                    break;
                }
                case 327731: {
                    Packet lw = new Packet(327749);
                    NetworkClient.getInstance().enqueueMessage(lw);
                    WorldMap.resetRoute();
                    break;
                }
                case 262170: {
                    AutoHangSettings.getInstance().commit();
                    break;
                }
                case 327761: {
                    PanelScreen.goBack();
                    ChatChannel.activeView.draftReady = true;
                    bl2 = false;
                    if (ChatChannel.privateInput) {
                        ChatChannel.activeView.show(true);
                    } else {
                        ChatChannel.activeView.show(false);
                    }
                    break;
                }
                case 327737: {
                    if (GameInputHandler.getInstance().getSelection() != 431) break;
                    bl2 = false;
                    break;
                }
                case 1572870: {
                    Packet lw = new Packet(1572872);
                    lw.write(ScreenManager.getInstance().hud.encodeSlots());
                    NetworkClient.getInstance().enqueueMessage(lw);
                    ScreenManager.getInstance().hud.dirty = false;
                    if (GameState.hotkeyBackup != null) {
                        GameState.hotkeyBackup = null;
                    }
                    ScreenManager.getInstance().hud.updateSelectedIndex();
                    InventoryController.getInstance().resetTradeState();
                    break;
                }
                case 1572873: {
                    ScreenManager.getInstance().hud.sendSlots();
                    GameState.closeScreen();
                    AutoHangSettings.getInstance().commit();
                    GameDialog.openDialog((byte)0, "\u6e29\u99a8\u63d0\u793a", "\u662f\u5426\u7acb\u5373\u5c06\u81ea\u5b9a\u4e49\u653b\u51fb\u6309\u952e\u8bbe\u7f6e\u5230\u5feb\u6377\u952e", "\u786e\u5b9a", "\u53d6\u6d88", 1572870, -1);
                    break;
                }
            }
            if (bl2) {
                PanelScreen.goBack();
            }
        }
    }

    public static final void goBack() {
        GameState.canvas.helpEnabled = false;
        int n = GameState.screenStack.size();
        while (n > 0) {
            Object obj = GameState.screenStack.elementAt(--n);
            GameState.screenStack.removeElementAt(n);
            if (obj instanceof PanelScreen) {
                if (GameState.currentScreen == obj) continue;
                GameState.clearScreen();
                GameState.currentScreen = (PanelScreen)obj;
                GameState.currentScreen.checkText();
                return;
            }
            if (!(obj instanceof Vector)) {
                return;
            }
            if (GameState.panelPages == obj) continue;
            Vector vector = (Vector)obj;
            boolean bl = true;
            int n2 = 0;
            while (n2 < vector.size()) {
                if (GameState.currentScreen == vector.elementAt(n2)) {
                    bl = false;
                    break;
                }
                ++n2;
            }
            if (!bl) continue;
            PanelScreen lam = (PanelScreen)vector.elementAt(0);
            GameState.panelPages = vector;
            GameState.currentScreen = (PanelScreen)vector.elementAt(lam.startIndex);
            GameState.currentScreen.checkText();
            return;
        }
        GameState.closeScreen();
    }

    public static void goBackOnce() {
        int n = GameState.screenStack.size();
        if (n > 0) {
            Object obj = GameState.screenStack.elementAt(--n);
            GameState.screenStack.removeElementAt(n);
            if (obj instanceof PanelScreen) {
                GameState.clearScreen();
                GameState.currentScreen = (PanelScreen)obj;
                GameState.currentScreen.checkText();
                return;
            }
            if (obj instanceof Vector) {
                Vector vector = (Vector)obj;
                PanelScreen lam = (PanelScreen)vector.elementAt(0);
                GameState.panelPages = vector;
                GameState.currentScreen = (PanelScreen)vector.elementAt(lam.startIndex);
                GameState.currentScreen.checkText();
                return;
            }
        } else {
            GameState.closeScreen();
        }
    }

    public final void deselectAll() {
        for (int i = 0; i < this.items.size(); ++i) {
            ((Widget)this.items.elementAt(i)).setPaused(false);
        }
    }

    public final int getMenuId() {
        return this.menuId;
    }

    public final void setMenuId(int n) {
        this.menuId = n;
    }

    public final void handleKey(int n) {
        boolean bl;
        if (GameState.canvas.helpEnabled) {
            bl = false;
            for (int i = 0; i < this.helpKeys.length; ++i) {
                if (n != this.helpKeys[i]) continue;
                bl = true;
                break;
            }
            if (bl) {
                bl = true;
                String key = "game_help" + PlayerCharacter.getInstance().getId();
                int[] nArray = AppUtils.loadIntArray(key, this.helpKeys.length);
                // set when the help for this key is already stored as shown
                boolean seen = false;
                if (nArray != null) {
                    int i;
                    int n3;
                    // clear stored entries that are no longer help keys
                    for (n3 = 0; n3 < nArray.length; ++n3) {
                        if (nArray[n3] <= 0) continue;
                        for (i = 0; i < nArray.length; ++i) {
                            if (nArray[n3] != this.helpKeys[i]) continue;
                            bl = false;
                            break;
                        }
                        if (bl) {
                            nArray[n3] = 0;
                            continue;
                        }
                        bl = true;
                    }
                    for (n3 = 0; n3 < nArray.length; ++n3) {
                        if (nArray[n3] != n) continue;
                        seen = true;
                        break;
                    }
                    if (!seen) {
                        for (n3 = 0; n3 < nArray.length; ++n3) {
                            if (nArray[n3] > 0) continue;
                            nArray[n3] = n;
                            break;
                        }
                    }
                } else {
                    nArray = new int[this.helpKeys.length];
                    nArray[0] = n;
                }
                if (seen) {
                    bl = false;
                } else {
                    AppUtils.saveInts(nArray, key);
                }
                if (bl) {
                    this.showHint = true;
                    this.hintBox = new Tooltip((short)0, (short)0, (short)80, (short)0, (byte)5, null);
                    switch (n) {
                        case 327764:
                        case 327748:
                        case 327745: {
                            this.lastKey = n;
                        }
                        case 458755: {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                            this.positionHint((byte)0);
                            break;
                        }
                        case 1703942: {
                            int n4 = this.items.size();
                            this.hasConfirmed = true;
                            for (int i2 = 0; i2 < n4; ++i2) {
                                Widget lau3 = (Widget)this.items.elementAt(i2);
                                if (!(lau3 instanceof ProgressBarItem) || ((ProgressBarItem)lau3).image == null) continue;
                                this.hasConfirmed = false;
                                break;
                            }
                            if (this.hasConfirmed) {
                                this.promptExit();
                                return;
                            }
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5f39\u51fa\u83dc\u5355");
                            this.positionHint((byte)0);
                            break;
                        }
                        case 1703939: {
                            Widget lau = (Widget)this.items.elementAt(4);
                            this.focusWidget.select(false, (PanelScreen)this);
                            lau.select(true, (PanelScreen)this);
                            break;
                        }
                        case 393217: {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u8fdb\u884c\u4eba\u7269\u5347\u7ea7\u64cd\u4f5c");
                            this.positionHint((byte)0);
                            break;
                        }
                        case 327709: {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u63a5\u53d7\u4efb\u52a1");
                            this.positionHint((byte)0);
                            break;
                        }
                        case 327686: {
                            this.hintBox.setText("\u8bf7\u6309$\u5de6\u8f6f\u952e$\u5b8c\u6210\u4efb\u52a1");
                            this.positionHint((byte)0);
                        }
                    }
                } else {
                    GameState.canvas.helpEnabled = false;
                }
            } else {
                GameState.canvas.helpEnabled = false;
            }
        }
    }

    public final byte getPhase() {
        return this.phase;
    }

    private Vector items;
    private int menuId;
    public byte startIndex;
    private String text;
    private Tooltip hintBox;
    private TextItem[] buttons;
    private int lastKey;
    private int[] helpKeys = new int[] { 327709, 327686, 327748, 327745, 327764, 458755, 393217, 1703939, 1703942};
    private boolean showHint;
    public Widget focusWidget;
    private byte phase;
    boolean useAltPosition;
    private int lineSpacing;
    private boolean hasConfirmed;
}
