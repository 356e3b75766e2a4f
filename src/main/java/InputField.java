import javax.microedition.lcdui.Graphics;

/**
 * A text, number or password field (mode 0 text, 1 number, 2 password, 3 free text).
 * It shows its text in a box; fire (or a tap on the focused field) opens the phone's
 * native editor (AppUtils.showFieldEditor), whose FieldSaveListener writes the text back.
 */
public final class InputField extends Widget {
    private StringBuffer buffer;
    // the editor's prompt; when empty the editor takes the label before the field
    private String defaultText;
    private byte mode;
    private short maxLength;
    // upper bound of a number field
    private long maxValue;

    public InputField(short x, short y, short w, String text, byte mode, short maxLength, PanelScreen scene) {
        this(x, y, w, (short) 0, text, "", mode, maxLength, scene);
    }

    public InputField(short x, short y, short w, short h, String text, String title, byte mode, short maxLength, PanelScreen scene) {
        // A height of 0 or less means one text line plus 6 px; with a 12 px font the box is 18 px
        // high.
        super(x, y, w, h > 0 ? h : (short) (GameState.fontHeight + 6), scene);
        this.focusable = true;
        this.defaultText = title;
        this.mode = mode;
        // setSize resets maxValue from the length, so setMaxValue only holds when it is called
        // after setSize.
        setSize(maxLength);
        setText(text);
    }

    public final String getText() {
        return this.buffer.toString();
    }

    public final void setText(String text) {
        // This makes a new buffer, so a buffer taken earlier from getBuffer stops tracking the
        // field.
        this.buffer = new StringBuffer(text == null ? "" : text);
    }

    public final StringBuffer getBuffer() {
        return this.buffer;
    }

    public final void setBuffer(StringBuffer text) {
        // The given buffer is kept as it is, so later edits to it show in the field.
        this.buffer = text == null ? new StringBuffer() : text;
    }

    /** The number in the field (0 when empty or not a number). */
    public final int getValue() {
        String text = this.buffer.toString().trim();
        if (text.length() == 0) {
            return 0;
        }
        try {
            // Text that is not a whole number in int range, such as "12a", gives 0.
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public final void setValue(long value) {
        setText("" + value);
    }

    public final long getMaxValue() {
        return this.maxValue;
    }

    public final void setMaxValue(long value) {
        this.maxValue = value;
    }

    public final short getMaxLength() {
        return this.maxLength;
    }

    /** Sets the longest text; a number field may hold any number of that many digits until setMaxValue. */
    public final void setSize(short length) {
        this.maxLength = length;
        long max = 1;
        // The cap is 9 digits, so the default bound always fits an int. Length 4 gives 9999,
        // length 12 gives 999999999, and length 0 or less gives 0.
        for (int i = 0; i < length && i < 9; i++) {
            max *= 10;
        }
        this.maxValue = max - 1;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setInputMode(byte mode) {
        this.mode = mode;
    }

    public final String getDefaultText() {
        return this.defaultText;
    }

    public final void setDefaultText(String text) {
        this.defaultText = text;
    }

    public final void paint(Graphics g) {
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
        AppUtils.fillRectColor(g, this.x, this.y, this.width, this.height, Palette.fillColor);
        AppUtils.drawRectColor(g, this.x, this.y, this.width, this.height, this.selected ? Palette.focusColor : Palette.frameColor);
        String text = this.buffer.toString();
        // Only the drawing is masked, one '*' per character; the buffer keeps the real text.
        if (this.mode == 2) {
            StringBuffer hidden = new StringBuffer();
            for (int i = 0; i < text.length(); i++) {
                hidden.append('*');
            }
            text = hidden.toString();
        }
        // Clip inside the frame so long text is cut at the box edge. The full-screen clip is put
        // back after drawing.
        g.setClip(this.x + 2, this.y + 1, this.width - 4, this.height - 2);
        g.setFont(GameState.font);
        // This centres the text vertically; an 18 px box with a 12 px font gives a 3 px top
        // offset.
        AppUtils.drawColoredText(g, text, this.x + 4, this.y + (this.height - GameState.fontHeight >> 1), Palette.textColor);
        g.setClip(0, 0, GameState.screenWidth, GameState.screenHeight);
    }

    protected final void update() {
        // Only the focused field opens the editor. That frame skips the base update.
        if (this.selected && GameState.hasFlag(65536)) {
            AppUtils.showFieldEditor(this);
            return;
        }
        super.update();
    }

    // a tap on the focused field opens the editor
    public final boolean handleTouch() {
        AppUtils.showFieldEditor(this);
        return true;
    }
}
