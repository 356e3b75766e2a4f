/*
 * Holds the chat history in static parallel arrays (one list across all channels, one list per
 * channel, an "other" list and recent private partners) and shows it through one ChatChannel view
 * at a time. A view picks its list through selectChannel, and refresh wraps that list into
 * screen-width lines. update turns key flags into tab, cursor and selection changes or opens the
 * input Form, and paint draws the tabs, rows and soft keys. show builds the input Form and hands
 * its commands to ChatInputListener; sendMessage and setChannelMask queue packets through
 * NetworkClient. Picker methods switch the display back to the game canvas before another screen
 * takes over.
 */
import java.util.Vector;

import javax.microedition.lcdui.Choice;
import javax.microedition.lcdui.ChoiceGroup;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.ImageItem;
import javax.microedition.lcdui.StringItem;
import javax.microedition.lcdui.TextField;

/**
 * ChatChannel.
 * The chat store that MessagePanel fills (all channels, each channel, the "other" list,
 * the recent private partners), the chat view shown in in-game mode 3, the chat input
 * Form and its pickers, and the channel filter.
 */
public final class ChatChannel {
    // all channels, newest first (max 20)
    public static String[] messages = new String[0];
    /**
     * Parallel to messages by index: sender name, sender id, kind (an index into
     * MessagePanel.messageColors), link Vectors and details of the same entry. setMode offers
     * private chat only for entries whose detail is not null.
     */
    public static String[] senders = new String[0];
    public static int[] senderIds = new int[0];
    public static byte[] kinds = new byte[0];
    public static Object[] messageLinks = new Object[0];
    public static Object[] details = new Object[0];

    // per channel 0..4 (max 10 each)
    public static String[][] textRows = new String[6][0];
    /**
     * Indexed first by channel kind, which also serves as the view id for the per-channel tabs;
     * rows run parallel to textRows[kind].
     */
    public static String[][] senderRows = new String[6][0];
    public static int[][] idRows = new int[6][0];
    public static Object[][] linkRows = new Object[6][0];
    public static Object[][] detailRows = new Object[6][0];

    // the "other" list (view 5)
    public static String[] otherTexts = new String[0];
    public static String[] otherSenders = new String[0];
    public static int[] otherIds = new int[0];
    public static byte[] otherKinds = new byte[0];
    public static Object[] otherLinks = new Object[0];
    public static Object[] otherDetails = new Object[0];
    public static int[] otherFlags = new int[0];
    public static int currentIndex = 0;

    // recent private partners (max 4)
    public static String[] partnerNames = new String[0];
    public static int[] partnerIds = new int[0];

    // channel names by kind 0..4
    public static final String[] channelLabels = {"私聊", "世界", "帮派", "场景", "队伍"};
    /**
     * Tab order: index 0 is the all list, 1..5 are channel kinds 0..4 shifted by one, and 6 is the
     * other list.
     */
    private static final String[] tabLabels = {"全部", "私聊", "世界", "帮派", "场景", "队伍", "其他"};

    // emoticon #0..#29: per frame, 0 draws from iconSprite, 1 from altIconSprite
    public static int[][] charFrames = new int[30][];

    static {
        // Every emoticon gets eight frames, the first four from iconSprite and the last four from
        // altIconSprite.
        for (int i = 0; i < charFrames.length; i++) {
            charFrames[i] = new int[]{0, 0, 0, 0, 1, 1, 1, 1};
        }
    }

    // the open chat view
    public static ChatChannel activeView = null;
    // the input Form last shown was the private one
    public static boolean privateInput = false;

    // sending: choice index of the Form (0 world .. 3 team, 4 private), private target
    public static byte selectedChannel = 0;
    public static int targetId = -1;
    public static String targetName = "";

    // receive filter, one byte per channel world, clan, scene, team (saved in "ChatKey<id>")
    public static byte[] channelFlags = new byte[]{1, 1, 1, 1};

    public byte viewId;
    public byte viewMode = 0;
    public byte cursorIndex = 0;
    public Object selectedSender = null;
    public String[] items = new String[0];
    public String draftText = "";
    /**
     * When false, show pops a panel through PanelScreen.goBack before building its Form.
     */
    public boolean draftReady = true;
    private byte tab = 0;
    private int topRow = 0;
    private String[][] wrappedRows = new String[0][];

    /**
     * Maps a view id to its tab: 100 gives tab 0, 5 gives tab 6, and channel kind k gives tab k+1
     * (private 0 gives tab 1). selectChannel applies the reverse mapping.
     */
    public ChatChannel(byte viewId) {
        byte tab;
        switch (viewId) {
            case 100:
                tab = 0;
                break;
            case 5:
                tab = 6;
                break;
            default:
                tab = (byte)(viewId + 1);
        }
        selectChannel(this, tab);
    }

    static void selectChannel(ChatChannel view, byte tab) {
        view.tab = tab;
        switch (tab) {
            case 0:
                view.viewId = 100;
                // items points at the static array as it is now; refresh and paint work from that
                // reference and from the rowX lookups.
                view.items = messages;
                break;
            case 6:
                view.viewId = 5;
                view.items = otherTexts;
                break;
            default:
                view.viewId = (byte)(tab - 1);
                view.items = textRows[view.viewId];
                // Opening the private tab in mode 3 clears the pending flag that makes paint blink
                // a dot on that tab.
                if (view.viewId == 0 && GameState.getMode() == 3) {
                    WorldMap.getInstance().hasPendingMessage = false;
                }
        }
        view.cursorIndex = 0;
        view.topRow = 0;
        view.setMode((byte)0);
        view.refresh();
    }

    public final void setMode(byte mode) {
        this.viewMode = mode;
        this.selectedSender = null;
        // Mode 2 selects a sender only when the cursor row exists, has details, and was not sent
        // by the player; the left soft key then reads 私聊 rather than 发言.
        if (mode == 2 && this.cursorIndex >= 0 && this.cursorIndex < this.items.length && this.rowDetails(this.cursorIndex) != null && this.rowSenderId(this.cursorIndex) != PlayerCharacter.getInstance().getId()) {
            this.selectedSender = this.rowSender(this.cursorIndex);
        }
    }

    public final void refresh() {
        // Rows are wrapped 8 px narrower than the screen, matching the 4 px left margin that paint
        // draws text at.
        int width = GameState.screenWidth - 8;
        this.wrappedRows = new String[this.items.length][];
        for (int i = 0; i < this.items.length; i++) {
            String[] wrapped = AppUtils.wrapText(this.items[i], width, GameState.font);
            for (int j = 0; j < wrapped.length - 1; j++) {
                // A line ending in '#' gives that '#' to the next line, so an emoticon code such
                // as #12 stays whole. The total character count is unchanged, so paint's per-line
                // link offsets still line up.
                int idx = wrapped[j].lastIndexOf('#');
                if (idx >= 0 && idx == wrapped[j].length() - 1) {
                    wrapped[j] = wrapped[j].substring(0, idx);
                    wrapped[j + 1] = "#" + wrapped[j + 1];
                }
            }
            this.wrappedRows[i] = wrapped;
        }
        // Keeps the cursor on a real row after the list shrinks; an empty list leaves it at 0.
        if (this.cursorIndex > this.items.length - 1) {
            this.cursorIndex = (byte)Math.max(0, this.items.length - 1);
        }
    }

    private int rowSenderId(int row) {
        switch (this.viewId) {
            case 100:
                return senderIds[row];
            case 5:
                return otherIds[row];
            default:
                return idRows[this.viewId][row];
        }
    }

    private String rowSender(int row) {
        switch (this.viewId) {
            case 100:
                return senders[row];
            case 5:
                return otherSenders[row];
            default:
                return senderRows[this.viewId][row];
        }
    }

    private Object rowDetails(int row) {
        switch (this.viewId) {
            case 100:
                return details[row];
            case 5:
                return otherDetails[row];
            default:
                return detailRows[this.viewId][row];
        }
    }

    private Vector[] rowLinks(int row) {
        switch (this.viewId) {
            case 100:
                return (Vector[])messageLinks[row];
            case 5:
                return (Vector[])otherLinks[row];
            default:
                return (Vector[])linkRows[this.viewId][row];
        }
    }

    private int rowColor(int row) {
        switch (this.viewId) {
            case 100:
                return MessagePanel.messageColors[kinds[row]];
            case 5:
                return MessagePanel.messageColors[otherKinds[row]];
            default:
                // Per-channel views colour every row by the channel's own kind, which equals
                // viewId.
                return MessagePanel.messageColors[this.viewId];
        }
    }

    private int rowsTop() {
        return GameState.lineHeight + 6;
    }

    private int rowsBottom() {
        return GameState.screenHeight - GameState.lineHeight - 4;
    }

    public final void update() {
        if (GameState.currentScreen != null) {
            return;
        }
        // Flag 262144 in browse mode closes the view and returns GameState to mode 0; in selection
        // mode it only drops the selection and scrolls back to the top.
        if (GameState.hasFlag(262144)) {
            if (this.viewMode == 0) {
                activeView = null;
                GameState.setMode((byte)0);
            } else {
                this.setMode((byte)0);
                this.cursorIndex = 0;
                this.topRow = 0;
            }
            return;
        }
        if (GameState.hasFlag(131072)) {
            // Opens private chat with the selected sender if there is one, otherwise the public
            // input Form.
            if (this.selectedSender != null) {
                openPrivateChat(this.rowSenderId(this.cursorIndex), (String)this.selectedSender);
            } else {
                this.show(false);
            }
            return;
        }
        if (GameState.hasFlag(16384 | 1024)) {
            // Tabs wrap around: stepping back from tab 0 lands on tab 6, and stepping forward from
            // tab 6 lands on tab 0.
            selectChannel(this, (byte)(this.tab == 0 ? tabLabels.length - 1 : this.tab - 1));
            return;
        }
        if (GameState.hasFlag(32768 | 2048)) {
            selectChannel(this, (byte)(this.tab == tabLabels.length - 1 ? 0 : this.tab + 1));
            return;
        }
        if (this.items.length == 0) {
            return;
        }
        if (GameState.hasFlag(4096)) {
            // In browse mode the first up or down press only enters selection mode on row 0 (the
            // newest) without moving the cursor.
            if (this.viewMode == 0) {
                this.cursorIndex = 0;
            } else if (this.cursorIndex > 0) {
                this.cursorIndex--;
            }
            this.setMode((byte)2);
            this.scrollToCursor();
        } else if (GameState.hasFlag(8192)) {
            if (this.viewMode == 0) {
                this.cursorIndex = 0;
            } else if (this.cursorIndex < this.items.length - 1) {
                this.cursorIndex++;
            }
            this.setMode((byte)2);
            this.scrollToCursor();
        } else if (GameState.hasFlag(65536)) {
            if (this.viewMode == 0) {
                this.cursorIndex = 0;
                this.setMode((byte)2);
                this.scrollToCursor();
            } else if (this.selectedSender != null) {
                openPrivateChat(this.rowSenderId(this.cursorIndex), (String)this.selectedSender);
            }
        }
    }

    private void scrollToCursor() {
        // Moves topRow forward until the rows from topRow to the cursor fit. Each row costs its
        // line count times lineHeight plus 2, as in paint. With a 100 px area and 2-line rows of
        // 16 px (34 each), cursor 3 moves topRow from 0 (136 px) to 1 (102) to 2 (68).
        if (this.cursorIndex < this.topRow) {
            this.topRow = this.cursorIndex;
        }
        int area = this.rowsBottom() - this.rowsTop();
        while (this.topRow < this.cursorIndex) {
            int height = 0;
            for (int row = this.topRow; row <= this.cursorIndex && row < this.wrappedRows.length; row++) {
                height += this.wrappedRows[row].length * GameState.lineHeight + 2;
            }
            if (height <= area) {
                break;
            }
            this.topRow++;
        }
    }

    public final void paint(Graphics g) {
        int width = GameState.screenWidth;
        int height = GameState.screenHeight;
        int lineHeight = GameState.lineHeight;
        g.setClip(0, 0, width, height);
        g.setFont(GameState.font);
        g.setColor(Palette.backgroundColor);
        g.fillRect(0, 0, width, height);

        // channel tabs
        int tabWidth = width / tabLabels.length;
        for (int i = 0; i < tabLabels.length; i++) {
            int x = i * tabWidth;
            if (i == this.tab) {
                g.setColor(Palette.fillColor);
                g.fillRect(x, 0, tabWidth, lineHeight + 4);
                g.setColor(Palette.selectedColor);
            } else {
                g.setColor(Palette.normalColor);
            }
            g.drawString(tabLabels[i], x + tabWidth / 2, 2, 17);
            // The red dot shows on the private tab while a message is pending, lit two frames out
            // of every four.
            if (i == 1 && WorldMap.getInstance().hasPendingMessage && GameState.frameCounter % 4 > 1) {
                g.setColor(0xFF0000);
                g.fillRect(x + tabWidth - 4, 2, 3, 3);
            }
        }
        g.setColor(Palette.frameColor);
        g.drawLine(0, lineHeight + 4, width, lineHeight + 4);

        // rows, newest first
        int top = this.rowsTop();
        int bottom = this.rowsBottom();
        g.setClip(0, top, width, bottom - top);
        int y = top;
        for (int row = this.topRow; row < this.wrappedRows.length && y < bottom; row++) {
            String[] lines = this.wrappedRows[row];
            Vector[] links = this.rowLinks(row);
            int color = this.rowColor(row);
            int rowY = y;
            int offset = 0;
            for (int j = 0; j < lines.length; j++) {
                int[][] ranges = null;
                if (links != null) {
                    ranges = new int[links.length][];
                    for (int k = 0; k < links.length; k++) {
                        // Element 5 of each link Vector is a range {start, end, extra} within the
                        // whole message; subtracting the characters of earlier lines makes it
                        // relative to the line being drawn.
                        int[] range = (int[])links[k].elementAt(5);
                        ranges[k] = new int[]{range[0] - offset, range[1] - offset, range[2]};
                    }
                }
                MessagePanel.drawText(g, lines[j], color, 4, y, ranges, null, null);
                offset += lines[j].length();
                y += lineHeight;
            }
            // The selection frame spans every wrapped line of the cursor row.
            if (this.viewMode != 0 && row == this.cursorIndex) {
                g.setColor(Palette.selectedColor);
                g.drawRect(1, rowY - 1, width - 3, y - rowY + 1);
            }
            y += 2;
        }
        g.setClip(0, 0, width, height);

        // soft keys
        g.setColor(Palette.frameColor);
        g.drawLine(0, bottom + 1, width, bottom + 1);
        g.setColor(Palette.textColor);
        // Anchor 36 is BOTTOM|LEFT and 40 is BOTTOM|RIGHT, placing the two soft-key labels in the
        // bottom corners.
        g.drawString(this.selectedSender != null ? "私聊" : "发言", 2, height - 2, 36);
        g.drawString(Palette.texts[1], width - 2, height - 2, 40);
    }

    public final void show(boolean isPrivate) {
        if (!this.draftReady) {
            this.draftReady = true;
            PanelScreen.goBack();
        }
        privateInput = isPrivate;
        Form form = new Form(isPrivate ? "私聊" : "聊天");
        TextField inputField = new TextField(isPrivate ? "对" + targetName + "说" : "聊天内容", this.draftText, 30, TextField.ANY);
        form.append(inputField);
        ChoiceGroup channelChoice = null;
        TextField nameField = null;
        if (!isPrivate) {
            channelChoice = new ChoiceGroup("选择发送频道", Choice.EXCLUSIVE);
            // The choices list world, clan, scene and team first and private last, so choice index
            // 4 is private, as selectedChannel's comment states.
            for (int i = 1; i < channelLabels.length; i++) {
                channelChoice.append(channelLabels[i], null);
            }
            channelChoice.append(channelLabels[0], null);
            channelChoice.setSelectedIndex(selectedChannel, true);
            form.append(channelChoice);
            // The field is sized to at least 6 characters, and never smaller than the name already
            // in it.
            nameField = new TextField("私聊对方姓名", targetName, Math.max(6, targetName.length()), TextField.ANY);
            form.append(nameField);
        }
        Image image = AppUtils.loadImage("/special/face.png");
        form.append(new StringItem("输入#0~29显示人物表情: #0", ""));
        form.append(new ImageItem(null, image, ImageItem.LAYOUT_CENTER, null));
        Command sendCommand = new Command(Palette.texts[3], Command.OK, 0);
        Command backCommand = new Command(Palette.texts[1], Command.BACK, 1);
        Command itemCommand = new Command("插入物品", Command.SCREEN, 1);
        Command questCommand = new Command("插入任务", Command.SCREEN, 1);
        Command faceCommand = new Command("插入表情", Command.SCREEN, 1);
        form.addCommand(sendCommand);
        form.addCommand(backCommand);
        form.addCommand(itemCommand);
        form.addCommand(questCommand);
        form.addCommand(faceCommand);
        // The listener gets the fields, the Form and every command, so sending, going back and the
        // three insert pickers are all handled there.
        form.setCommandListener(new ChatInputListener(this, sendCommand, inputField, isPrivate, channelChoice, nameField, form, backCommand, itemCommand, questCommand, faceCommand));
        GameState.midlet.display.setCurrent(form);
    }

    /** Private chat with (id, name): the private input Form. */
    public static void openPrivateChat(int id, String name) {
        targetId = id;
        targetName = name;
        // Resets the channel choice to index 0 and reuses the open view (or creates the
        // all-channel view), clearing its draft before the private Form opens.
        selectedChannel = 0;
        if (activeView == null) {
            activeView = new ChatChannel((byte)100);
        }
        activeView.draftText = "";
        activeView.show(true);
    }

    /** Sends a chat line on channel ch (0 private to targetId/targetName, 1 world .. 4 team). */
    public static void sendMessage(byte ch, String text) {
        Packet packet = new Packet(655361);
        // The channel byte comes first; only channel 0 carries the target id and name, and the
        // text always comes last.
        packet.writeByte(ch);
        if (ch == 0) {
            packet.writeInt(targetId);
            packet.writeUTF(targetName);
        }
        packet.writeUTF(text);
        NetworkClient.getInstance().enqueueMessage(packet);
    }

    private static void showCanvas() {
        GameState.canvas.setFullScreenMode(true);
        GameState.midlet.display.setCurrent(GameState.canvas);
    }

    /** Item picker: the bag in mode N; its 插入 adds [z|x|c|rN] to the draft. */
    static void openItemPicker(byte mode) {
        // The input Form is the current display, so the full-screen canvas must be current again
        // before the bag can show.
        showCanvas();
        InventoryController.getInstance().open(mode);
    }

    /** Quest (0x50051) and emoticon (0x600F2) pickers: screens the server opens. */
    static void requestPicker(int screenId) {
        showCanvas();
        NetworkClient.getInstance().enqueueId(screenId);
    }

    /** 设置频道: the receive filter Form (KeyPickListener). */
    public static void openChannelFilter() {
        byte[] saved = AppUtils.readRecord("ChatKey" + PlayerCharacter.getInstance().getId());
        // A saved record is used only when it has exactly one byte per channel; otherwise the
        // current flags stay.
        if (saved != null && saved.length == channelFlags.length) {
            channelFlags = saved;
        }
        Form form = new Form("设置频道");
        ChoiceGroup group = new ChoiceGroup("接收的频道", Choice.MULTIPLE);
        for (int i = 0; i < channelFlags.length; i++) {
            // Choice i stands for channel kind i+1, so flag 0 is world and flag 3 is team.
            group.append(channelLabels[i + 1], null);
            group.setSelectedIndex(i, channelFlags[i] == 1);
        }
        form.append(group);
        Command okCommand = new Command(Palette.texts[2], Command.OK, 0);
        Command cancelCommand = new Command(Palette.texts[1], Command.BACK, 1);
        form.addCommand(okCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(new KeyPickListener(okCommand, group, cancelCommand));
        GameState.midlet.display.setCurrent(form);
    }

    /** The channels to receive: bit k set = kind k (1 world .. 4 team). */
    public static void setChannelMask(byte mask) {
        Packet packet = new Packet(655364);
        // Only the mask byte is sent; which bits are set is decided by the caller.
        packet.writeByte(mask);
        NetworkClient.getInstance().enqueueMessage(packet);
    }
}
