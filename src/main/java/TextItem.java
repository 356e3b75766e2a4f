/*
 * A text widget whose numeric style decides how it is set up, sized and drawn. setStyle picks
 * colours, background, border, focus and fixed sizes, and setText strips colour markers and keeps
 * the first wrapped line through wrapText, which builds per-character colour lines. setText then
 * calls scale(false) to resize the item for its style. paint dispatches on the style to draw plain
 * or coloured text, one or two numbers, a row split on '|', or a row of stars. setCurrentValue
 * switches several styles to number display until the next setText, and wrapText also parses a
 * seconds count between delimiter characters into static minutes and seconds shared by all
 * instances.
 */
import javax.microedition.lcdui.Graphics;

public class TextItem
extends Widget {
    /**
     * Raw text as given, colour markers included; getText replaces null with an empty string.
     */
    protected String       text = null;
    /**
     * First wrapped line of the text with markers removed; measured for layout and drawn together
     * with charLines.
     */
    private String         wrappedText;
    /**
     * Per-line colour characters filled by the last wrapText call, parallel to the returned lines;
     * paint style 14 overwrites it while drawing each part.
     */
    protected char[][]     charLines;
    /**
     * Set only by the constructors that take a style and text; scale(false) returns at once while
     * it is false, so items from the plain constructor keep the size they were given.
     */
    private boolean        hasInitialText = false;
    /**
     * Styles 10 and 12 overwrite this colour on every paint, so setTextColor has no lasting effect
     * for them.
     */
    protected int          textColor = Palette.colorNormal;
    private boolean        centered = false;
    /**
     * True while paintText and style 14 draw currentValue instead of text; set by setCurrentValue
     * for some styles and cleared by every setText.
     */
    private boolean        showsValue = false;
    /**
     * Set only by setCurrentValue for style 4; makes numbers end at the right edge instead of
     * being centred.
     */
    private boolean        rightAligned = false;

    /**
     * Shared fixed sizes used by setStyle and scale; they are static, so a change affects every
     * item styled afterwards.
     */
    public static short    padSmall = 17;
    public static short    padMedium = 35;
    public static short    padLarge = 41;
    public static short    padXLarge = 28;
    public static short    padTiny = 15;  // Height used by styles 13, 15, 16 and 19
    
    /**
     * Digits found between the last pair of delimiter characters seen by wrapText.
     */
    private String timeText = "";
    /**
     * Static and shared by every TextItem: the last seconds count parsed by any wrapText call,
     * split into whole minutes and leftover seconds.
     */
    public static byte minutes = 0;
    public static byte seconds = 0;
    
    private boolean locked = false;

    /**
     * Number shown by number styles; for style 17 it is the count of stars to draw.
     */
    private long                currentValue;
    private long                maxValue;
    
    /**
     * paint style 12 compares this with one constant to decide whether to draw the target's mark
     * tile.
     */
    private int flags = -1;
    private int index = -1;
    private byte mode = -1;
    
    private String tooltip = "";

    /**
     * Leaves hasInitialText false, so later setText calls do not resize the item.
     */
    public TextItem(short x, short y, short width, short height, PanelScreen panelScreen) {
        super(x, y, width, height, panelScreen);
    }

    /**
     * hasInitialText is set before setStyle and setText so that their scale(false) calls size the
     * item; the text passed here replaces any text setStyle sets, such as the one from setLocked
     * for style 11.
     */
    public TextItem(short x, short y, short width, short height, byte style, String text, PanelScreen panelScreen) {
        this(x, y, width, height, panelScreen);
        this.hasInitialText = true;
        this.setStyle((short)style);
        this.setText(text);
    }

    /**
     * A height of 0 lets scale fill in the style's default height.
     */
    public TextItem(short x, short y, short width, byte style, String text, PanelScreen panelScreen) {
        this(x, y, width, (short)0, style, text, panelScreen);
    }

    /**
     * Width and height 0 let scale choose both for styles that size themselves.
     */
    public TextItem(short x, short y, byte style, String text, PanelScreen panelScreen) {
        this(x, y, (short)0, (short)0, style, text, panelScreen);
    }

    public TextItem(short x, short y, byte style, PanelScreen panelScreen, byte variant) {
        this(x, y, (short)0, (short)0, style, "", panelScreen);
    }

    public TextItem(short x, short y, short width, byte style, PanelScreen panelScreen) {
        this(x, y, width, (short)0, style, "", panelScreen);
    }

    /**
     * super.setStyle runs first, and the switch then adds per-style settings; styles not listed
     * keep only what the superclass sets.
     */
    public void setStyle(short style) {
        super.setStyle((short)style);
        switch (style) {
            case 1: {
                this.textColor = Palette.colorFocused;
                this.setBackground((short)6);
                this.setBorder((short)3);
                break;
            }
            case 15: {
                this.focusable = true;
                // Styles 13, 15, 16 and 19 get a fixed width from the shared static sizes and the
                // same height.
                this.setWidth(padSmall);
                this.setHeight(padTiny);
                this.setBackground((short)8);
                break;
            }
            case 16: {
                this.focusable = true;
                this.setWidth(padLarge);
                this.setHeight(padTiny);
                this.setBackground((short)9);
                break;
            }
            case 19: {
                this.focusable = true;
                this.setWidth(padXLarge);
                this.setHeight(padTiny);
                this.setBackground((short)15);
                break;
            }
            case 0: {
                this.focusable = true;
                this.textColor = Palette.colorNormal;
                break;
            }
            case 12: {
                this.focusable = true;
                this.textColor = Palette.colorSelected;
                this.setBackground((short)3);
                break;
            }
            case 18: {
                this.focusable = true;
                this.textColor = Palette.colorSelected;
                this.setBackground((short)12);
                break;
            }
            case 10: {
                this.textColor = Palette.colorAlt;
                this.setBackground((short)6);
                break;
            }
            case 13: {
                this.focusable = true;
                this.setWidth(padMedium);
                this.setHeight(padTiny);
                this.setBackground((short)5);
                break;
            }
            case 11: {
                // setLocked also sets the colour and replaces the text through setText.
                this.setLocked(true);
                this.setBackground((short)4);
                this.setBorder((short)1);
                break;
            }
            case 14: {
                this.textColor = Palette.colorFocused;
                this.setBackground((short)4);
                this.setBorder((short)1);
                break;
            }
            case 4: {
                this.textColor = Palette.colorNormal;
                break;
            }
            case 5: {
                this.focusable = true;
                this.textColor = Palette.colorNormal;
                break;
            }
            case 17: {
                this.focusable = true;
                break;
            }
        }
    }

    /**
     * Each style draws in its own way; most text paths skip drawing when the wrapped text is null
     * or only whitespace.
     */
    public void paint(Graphics graphics) {
        switch (this.style) {
            case 0: {
                if (this.wrappedText == null || "".equals(this.wrappedText.trim())) break;
                int textX = super.x;
                if (this.centered) {
                    // Centres on the whole screen width, not the item: (screenWidth - textWidth)
                    // >> 1, so a 100 px line on a 240 px screen starts at x 70.
                    textX = this.smallFont ? GameState.screenWidth - AppUtils.smallTextWidth(this.wrappedText) >> 1 : GameState.screenWidth - AppUtils.gameTextWidth(this.wrappedText) >> 1;
                }
                int color = this.textColor;
                if (this.selected) {
                    if (this.smallFont) {
                        // The selection frame starts 2 px left and 1 px above the text; the small
                        // font uses a fixed height of 16.
                        AppUtils.drawDoubleBorder(graphics, textX - 2, super.y - 1, AppUtils.smallTextWidth(this.wrappedText) + 4, 16);
                    } else {
                        AppUtils.drawDoubleBorder(graphics, textX - 2, super.y - 1, AppUtils.gameTextWidth(this.wrappedText) + 3, GameState.lineHeight);
                    }
                    color = Palette.colorHighlight;
                }
                if (this.smallFont) {
                    // The small font draws the raw text, while its position and frame come from
                    // the wrapped text's width.
                    AppUtils.drawSmallTextColor(graphics, this.text, textX, super.y, color);
                    break;
                }
                AppUtils.drawCharsColored(graphics, this.charLines, this.wrappedText, textX, super.y, (byte)0, color);
                break;
            }
            case 12: {
                this.paintBackground(graphics);
                // The colour is picked again on every paint from focus and selection, overriding
                // any colour set earlier.
                if (this.isFocusable()) {
                    if (this.selected) {
                        this.textColor = Palette.colorHighlight;
                        AppUtils.drawDoubleBorder(graphics, super.x, super.y, this.width, this.height);
                    } else {
                        this.textColor = Palette.colorSelected;
                    }
                } else {
                    this.textColor = Palette.colorDisabled;
                }
                this.paintText(graphics);
                // Draws a tile only when the flags match that constant and the current battle
                // target exists and has kind 3; the cast below relies on kind 3 being an
                // NpcObject.
                if (this.flags != 327689 || BattleManager.getInstance().currentTarget == null || BattleManager.getInstance().currentTarget.kind != 3) break;
                NpcObject currentTarget = (NpcObject)BattleManager.getInstance().currentTarget;
                // Tile index is markIndex - 1; x sits 30 px left of where centred small text would
                // begin.
                GameState.npcMarkSprite.drawTile(graphics, super.x - 30 + (this.width - AppUtils.smallTextWidth(this.wrappedText) >> 1), super.y - 7, currentTarget.markIndex - 1);
                break;
            }
            case 18: {
                this.paintBackground(graphics);
                this.paintText(graphics);
                break;
            }
            case 1: 
            case 11: {
                this.paintBackground(graphics);
                this.paintText(graphics);
                this.paintBorder(graphics);
                break;
            }
            case 5: {
                if (this.wrappedText == null || "".equals(this.wrappedText.trim())) break;
                int textX = super.x;
                int color = this.textColor;
                if (this.selected) {
                    // Unlike style 0, the frame covers the whole item box, one pixel inside width
                    // and height.
                    AppUtils.drawDoubleBorder(graphics, textX, super.y, this.width - 1, this.height - 1);
                    color = Palette.colorHighlight;
                }
                if (this.centered) {
                    // Centres within the item's own width; otherwise the text is inset 2 px from
                    // the left edge.
                    textX += this.smallFont ? this.width - AppUtils.smallTextWidth(this.wrappedText) >> 1 : this.width - AppUtils.gameTextWidth(this.wrappedText) >> 1;
                } else {
                    textX += 2;
                }
                if (this.smallFont) {
                    AppUtils.drawSmallTextColor(graphics, this.text, textX, super.y, color);
                    break;
                }
                AppUtils.drawCharsColored(graphics, this.charLines, this.wrappedText, textX, super.y, (byte)0, color);
                break;
            }
            case 10: {
                this.paintBackground(graphics);
                if (this.locked) {
                    // Blink a frame around the item while it is locked
                    if (GameState.frameCounter % 4 > 2) {
                        // Only a remainder of 3 reaches here, so the frame and highlight colour
                        // show on one frame in four and the alternate colour on the other three.
                        graphics.setColor(Palette.colorAlt);
                        graphics.drawRect(super.x, super.y, this.width, this.height);
                        this.textColor = Palette.colorHighlight;
                    } else {
                        this.textColor = Palette.colorAlt;
                    }
                }
                this.paintText(graphics);
                break;
            }
            case 4: {
                this.paintText(graphics);
                break;
            }
            case 2: {
                AppUtils.drawTwoNumbers(graphics, this.currentValue, this.maxValue, super.x, super.y);
                break;
            }
            case 3: {
                // Right alignment subtracts the number's drawn width, taken from
                // numberSize(...)[0], from the right edge.
                int numberX = this.rightAligned ? super.x + this.width - AppUtils.numberSize(this.currentValue)[0] : super.x;
                AppUtils.drawNumber(graphics, this.currentValue, numberX, super.y);
                break;
            }
            case 13: 
            case 15: 
            case 16: 
            case 19: {
                this.paintBackground(graphics);
                this.paintText(graphics);
                break;
            }
            case 14: {
                this.paintBackground(graphics);
                if (this.showsValue) {
                    // Same number placement as paintText: right aligned or centred in both
                    // directions using numberSize width and height.
                    int numberX = this.rightAligned ? super.x + this.width - AppUtils.numberSize(this.currentValue)[0] : super.x + (this.width - AppUtils.numberSize(this.currentValue)[0] >> 1);
                    AppUtils.drawNumber(graphics, this.currentValue, numberX, super.y + (this.height - AppUtils.numberSize(this.currentValue)[1] >> 1));
                } else if (this.wrappedText != null && !"".equals(this.wrappedText.trim())) {
                    // Splits the raw text, not the wrapped text, on '|'; two parts go left and
                    // right, three add a centred middle, one falls back to paintText, and any
                    // other count draws no text, only the border.
                    String[] parts = AppUtils.splitWords(this.text, '|');
                    int innerWidth = this.width - 4;
                    switch (parts.length) {
                        case 2: {
                            if (this.smallFont) {
                                // Left part starts 8 px in; the right part ends 8 px before the
                                // right edge, since innerWidth is width - 4 and a further 4 px is
                                // subtracted.
                                AppUtils.drawSmallTextColor(graphics, parts[0], super.x + 8, super.y + (this.height - 12 >> 1) - 1, this.textColor);
                                AppUtils.drawSmallTextColor(graphics, parts[1], super.x + innerWidth - AppUtils.smallTextWidth(parts[1]) - 4, super.y + (this.height - 12 >> 1) - 1, this.textColor);
                                break;
                            }
                            int textY = super.y + (this.height - GameState.lineHeight >> 1) + 1;
                            // Each part is wrapped just before it is drawn because wrapText
                            // replaces charLines, so the colours must belong to the part being
                            // drawn; the wrap also updates the static timer fields again.
                            parts[0] = this.wrapText(parts[0], AppUtils.gameTextWidth(parts[0]))[0];
                            AppUtils.drawCharsColored(graphics, this.charLines, parts[0], super.x + 8, textY, (byte)0, this.textColor);
                            parts[1] = this.wrapText(parts[1], AppUtils.gameTextWidth(parts[1]))[0];
                            AppUtils.drawCharsColored(graphics, this.charLines, parts[1], super.x + innerWidth - AppUtils.gameTextWidth(parts[1]) - 4, textY, (byte)0, this.textColor);
                            break;
                        }
                        case 3: {
                            if (this.smallFont) {
                                AppUtils.drawSmallTextColor(graphics, parts[0], super.x + 8, super.y + (this.height - 12 >> 1) - 1, this.textColor);
                                // Middle part is centred in innerWidth and shifted 2 px right, the
                                // same inset paintText uses.
                                AppUtils.drawSmallTextColor(graphics, parts[1], super.x + (innerWidth - AppUtils.smallTextWidth(parts[1]) >> 1) + 2, super.y + (this.height - 12 >> 1) - 1, this.textColor);
                                AppUtils.drawSmallTextColor(graphics, parts[2], super.x + innerWidth - AppUtils.smallTextWidth(parts[2]) - 4, super.y + (this.height - 12 >> 1) - 1, this.textColor);
                                break;
                            }
                            int textY = super.y + (this.height - GameState.lineHeight >> 1) + 1;
                            parts[0] = this.wrapText(parts[0], AppUtils.gameTextWidth(parts[0]))[0];
                            AppUtils.drawCharsColored(graphics, this.charLines, parts[0], super.x + 8, textY, (byte)0, this.textColor);
                            parts[1] = this.wrapText(parts[1], AppUtils.gameTextWidth(parts[1]))[0];
                            AppUtils.drawCharsColored(graphics, this.charLines, parts[1], super.x + (innerWidth - AppUtils.gameTextWidth(parts[1]) >> 1) + 2, textY, (byte)0, this.textColor);
                            parts[2] = this.wrapText(parts[2], AppUtils.gameTextWidth(parts[2]))[0];
                            AppUtils.drawCharsColored(graphics, this.charLines, parts[2], super.x + innerWidth - AppUtils.gameTextWidth(parts[2]) - 4, textY, (byte)0, this.textColor);
                            break;
                        }
                        case 1: {
                            this.paintText(graphics);
                            break;
                        }
                    }
                }
                this.paintBorder(graphics);
                break;
            }
            case 17: {
                // Stars are spaced one pixel apart, so a row is (starWidth + 1) * count - 1 wide;
                // with width 60, star width 10 and 3 stars the offset is (60 - 33 - 1) >> 1 = 13.
                int startOffset = this.centered ? (int)(this.width - (GameState.starImage.getWidth() + 1) * this.currentValue - 1L >> 1) : 0;
                int i = 0;
                while ((long)i < this.currentValue) {
                    // Anchor 20 is Graphics.TOP | LEFT, so each star hangs from its top-left
                    // corner.
                    graphics.drawImage(GameState.starImage, super.x + startOffset + (GameState.starImage.getWidth() + 1) * i, super.y, 20);
                    ++i;
                }
                break;
            }
        }
    }

    /**
     * Shared text drawing for the boxed styles: a number when showsValue is set, otherwise the
     * wrapped text, centred when it fits and scrolled or clipped when it does not.
     */
    private void paintText(Graphics graphics) {
        if (this.showsValue) {
            int numberX = this.rightAligned ? super.x + this.width - AppUtils.numberSize(this.currentValue)[0] : super.x + (this.width - AppUtils.numberSize(this.currentValue)[0] >> 1);
            AppUtils.drawNumber(graphics, this.currentValue, numberX, super.y + (this.height - AppUtils.numberSize(this.currentValue)[1] >> 1));
            return;
        }
        if (this.wrappedText != null && !"".equals(this.wrappedText.trim())) {
            // Leaves a 2 px margin on each side of the box.
            int innerWidth = this.width - 4;
            if (this.smallFont) {
                if (innerWidth < AppUtils.smallTextWidth(this.wrappedText)) {
                    // Text wider than the inner area scrolls inside it instead of overflowing.
                    AppUtils.drawScrollingText(graphics, this.text, super.x + 2, super.y + (this.height - 12 >> 1) - 1, innerWidth, (byte)0, (byte)3, this.textColor);
                    return;
                }
                // Vertical centring assumes a 12 px small font: height 18 gives y + 3 - 1 = y + 2.
                AppUtils.drawSmallTextColor(graphics, this.text, super.x + 2 + (innerWidth - AppUtils.smallTextWidth(this.wrappedText) >> 1), super.y + (this.height - 12 >> 1) - 1, this.textColor);
                return;
            }
            if (innerWidth < AppUtils.gameTextWidth(this.wrappedText)) {
                // The large font clips the text to innerWidth instead of scrolling it.
                AppUtils.drawClippedColoredText(graphics, this.charLines, this.wrappedText, super.x + 2, super.y + (this.height - GameState.lineHeight >> 1) + 1, innerWidth, (byte)0, (byte)3, this.textColor);
                return;
            }
            AppUtils.drawCharsColored(graphics, this.charLines, this.wrappedText, super.x + 2 + (innerWidth - AppUtils.gameTextWidth(this.wrappedText) >> 1), super.y + (this.height - GameState.lineHeight >> 1) + 1, (byte)0, this.textColor);
        }
    }

    /**
     * setText runs again because wrapping, measuring and sizing all depend on which font is
     * active.
     */
    public final void setSmallFont(boolean smallFont) {
        super.setSmallFont(smallFont);
        this.setText(this.text);
    }

    public String getText() {
        if (this.text == null) {
            this.text = "";
        }
        return this.text;
    }

    /**
     * Calling setText switches the item back from number display, so setCurrentValue must come
     * after it for a number to show.
     */
    public void setText(String text) {
        this.showsValue = false;
        this.text = text;
        if (this.text == null || "".equals(this.text)) {
            this.text = "";
            this.wrappedText = "";
        } else {
            // The maximum width passed is the text's own full width, and only the first returned
            // line is kept; the large-font path also rebuilds charLines.
            this.wrappedText = this.smallFont ? FontRenderer.wrapText(this.text, 12, AppUtils.smallTextWidth(this.text))[0] : this.wrapText(this.text, AppUtils.gameTextWidth(this.text))[0];
        }
        this.scale(false);
    }

    /**
     * With adjust true, the item is rescaled for the device only on a custom screen and when
     * adjustForDevice agrees; with adjust false, it is sized from its style and text.
     */
    public void scale(boolean adjust) {
        if (adjust) {
            if (!Widget.isCustomScreen() || !this.adjustForDevice()) {
                return;
            }
            this.scaleX();
            this.scaleY();
            this.scaleWidth();
            switch (this.style) {
                case 14: {
                    // Only style 14 has its height rescaled; other styles keep their height.
                    this.scaleHeight();
                    break;
                }
            }
            return;
        }
        // Items built without initial text keep their given size.
        if (!this.hasInitialText) {
            return;
        }
        if (this.smallFont) {
            switch (this.style) {
                case 0: {
                    this.setHeight((short)12);
                    // Style 0 always takes the text's width, then is centred in its scene when it
                    // has one and otherwise on the screen.
                    this.setWidth((short)AppUtils.smallTextWidth(this.wrappedText));
                    if (!this.centered) break;
                    if (super.scene != null) {
                        this.setX((short)(super.scene.x + (super.scene.width - this.width >> 1)));
                        break;
                    }
                    this.setX((short)(GameState.screenWidth - this.width >> 1));
                    break;
                }
                case 1: 
                case 10: {
                    this.setHeight((short)18);
                    // Width grows to fit the text plus 8 px only when no width was given and the
                    // text is not blank; a 50 px text gives 58.
                    if (this.width != 0 || this.wrappedText == null || "".equals(this.wrappedText.trim())) break;
                    this.setWidth((short)(AppUtils.smallTextWidth(this.wrappedText) + 8));
                    break;
                }
                case 2: 
                case 3: {
                    this.setHeight(GameState.fontHeight);
                    break;
                }
                case 4: 
                case 5: {
                    this.setHeight((short)12);
                    break;
                }
                case 11: 
                case 14: {
                    // Heights and widths of 0 count as unset and get defaults of 20 and 120;
                    // explicit values are kept.
                    if (this.height == 0) {
                        this.setHeight((short)20);
                    }
                    if (this.width != 0) break;
                    this.setWidth((short)120);
                    break;
                }
                case 12: {
                    this.setHeight((short)GameState.font.getHeight());
                    if (this.width != 0) break;
                    this.setWidth((short)40);
                    break;
                }
                case 13: {
                    this.setHeight(padTiny);
                    if (this.width != 0) break;
                    this.setWidth(padMedium);
                    break;
                }
                case 17: {
                    this.setHeight((short)GameState.starImage.getHeight());
                    break;
                }
                case 18: {
                    this.setHeight((short)GameState.font.getHeight());
                    // Style 18 is forced to 40 px wide even when a width was given.
                    this.setWidth((short)40);
                    break;
                }
            }
        } else {
            // The large-font branch mirrors the small-font one, except styles 0, 4 and 5 get a
            // height of 16 instead of 12 and text widths are measured with the game font.
            switch (this.style) {
                case 13: {
                    this.setHeight(padTiny);
                    if (this.width != 0) break;
                    this.setWidth(padMedium);
                    break;
                }
                case 1: 
                case 10: {
                    this.setHeight((short)18);
                    if (this.width != 0 || this.wrappedText == null || "".equals(this.wrappedText.trim())) break;
                    this.setWidth((short)(AppUtils.gameTextWidth(this.wrappedText) + 8));
                    break;
                }
                case 12: {
                    this.setHeight((short)GameState.font.getHeight());
                    if (this.width != 0) break;
                    this.setWidth((short)40);
                    break;
                }
                case 2: 
                case 3: {
                    this.setHeight(GameState.fontHeight);
                    break;
                }
                case 18: {
                    this.setHeight((short)GameState.font.getHeight());
                    this.setWidth((short)40);
                    break;
                }
                case 4: 
                case 5: {
                    this.setHeight((short)16);
                    break;
                }
                case 17: {
                    this.setHeight((short)GameState.starImage.getHeight());
                    break;
                }
                case 0: {
                    this.setHeight((short)16);
                    this.setWidth((short)AppUtils.gameTextWidth(this.wrappedText));
                    if (!this.centered) break;
                    if (super.scene != null) {
                        this.setX((short)(super.scene.x + (super.scene.width - this.width >> 1)));
                        break;
                    }
                    this.setX((short)(GameState.screenWidth - this.width >> 1));
                    break;
                }
                case 11: 
                case 14: {
                    if (this.height == 0) {
                        this.setHeight((short)20);
                    }
                    if (this.width != 0) break;
                    this.setWidth((short)120);
                    break;
                }
            }
        }
    }

    public final void setTextColor(int color) {
        this.textColor = color;
    }

    /**
     * Rescales at once so a style 0 item is repositioned to its centred x.
     */
    public final void setCentered(boolean centered) {
        this.centered = centered;
        this.scale(false);
    }

    public final long getCurrentValue() {
        return this.currentValue;
    }

    /**
     * Stores the number and, depending on the style, either switches to number display or resizes
     * the item to fit it.
     */
    public final void setCurrentValue(long value) {
        this.currentValue = value;
        switch (this.style) {
            case 4: {
                // Style 4 has no break, so after setting height 18 and right alignment it falls
                // through and also turns on number display.
                this.setHeight((short)18);
                this.rightAligned = true;
            }
            case 12: 
            case 14: 
            case 1: 
            case 5: 
            case 0: {
                this.showsValue = true;
                break;
            }
            case 3: {
                // Style 3 only fills a width or height that is still 0, so explicit sizes survive
                // later value changes.
                if (this.width == 0) {
                    this.setWidth((short)AppUtils.numberSize(value)[0]);
                }
                if (this.height != 0) break;
                this.setHeight((short)AppUtils.numberSize(value)[1]);
                break;
            }
            case 2: {
                // Size depends on both numbers, so this and setMaxValue each recompute it and the
                // final size is right whichever is called last.
                this.setWidth((short)AppUtils.twoNumbersSize(value, this.maxValue)[0]);
                this.setHeight((short)AppUtils.twoNumbersSize(value, this.maxValue)[1]);
                break;
            }
            case 17: {
                if (this.width != 0) break;
                // Matches the row width in paint: star width 10 and value 3 give (11 * 3) - 1 =
                // 32.
                this.setWidth((short)((GameState.starImage.getWidth() + 1) * value - 1L));
            }
        }
    }

    public final void setMaxValue(long value) {
        this.maxValue = value;
        switch (this.style) {
            case 2: {
                this.setWidth((short)AppUtils.twoNumbersSize(this.currentValue, this.maxValue)[0]);
                this.setHeight((short)AppUtils.twoNumbersSize(this.currentValue, this.maxValue)[1]);
                break;
            }
        }
    }

    /**
     * Style 18 switches between the two HUD buttons according to game flags; every other style may
     * notify the scene and then runs the superclass update.
     */
    public void update() {
        TextItem[] buttons;
        switch (this.style) {
            default: {
                if (GameState.hasFlag(196608)) {
                    this.scheduleUpdate();
                }
                super.update();
                break;
            }
            case 18: {
                // The first flag wins when both are set: it deactivates the panel scene and leaves
                // only the second HUD button selected; the second flag does the opposite. The HUD
                // must return at least two buttons.
                if (GameState.hasFlag(262144)) {
                    buttons = ScreenManager.getInstance().hud.getButtons();
                    GameScene.panelScene.setActive(false);
                    GameState.setMode((byte)2);
                    if (buttons[0].selected) {
                        // Each select call is made only when the state actually changes, because
                        // selecting also triggers scheduleUpdate.
                        buttons[0].select(false, null);
                    }
                    if (buttons[1].selected) break;
                    buttons[1].select(true, null);
                    break;
                }
                if (!GameState.hasFlag(131072)) break;
                GameScene.panelScene.setActive(true);
                GameState.setMode((byte)2);
                buttons = ScreenManager.getInstance().hud.getButtons();
                if (!buttons[0].selected) {
                    buttons[0].select(true, null);
                }
                if (!buttons[1].selected) break;
                buttons[1].select(false, null);
                break;
            }
        }
    }

    public final boolean isLocked() {
        return this.locked;
    }

    /**
     * Also replaces the text and colour, so the label follows the lock state, and clears number
     * display through setText.
     */
    public final void setLocked(boolean locked) {
        this.locked = locked;
        if (locked) {
            this.textColor = Palette.colorLocked;
            this.setText("\u672a\u9501\u5b9a");
        } else {
            this.textColor = Palette.colorUnlocked;
            this.setText("\u9501\u5b9a");
        }
    }

    /**
     * Strips colour markers, records each visible character's colour, parses a seconds count
     * between delimiter characters, then wraps the plain text and returns the lines while storing
     * their colours in charLines.
     */
    public final String[] wrapText(String rawText, int maxWidth) {
        this.charLines = null;
        char[] chars = rawText.toCharArray();
        int length = chars.length;
        // plain keeps every non-marker character including newlines, raw keeps everything except
        // newlines, and colors gets one entry per visible, non-newline character.
        StringBuffer plain = new StringBuffer(length);
        StringBuffer raw = new StringBuffer(length);
        StringBuffer colors = new StringBuffer(length);
        char colorChar = Palette.colorMarkers[0];
        boolean coloured = false;
        int index = 0;
        while (index < length) {
            boolean marker = false;
            if (chars[index] != '\n') {
                raw.append(chars[index]);
            }
            int markerIndex = 0;
            while (markerIndex < Palette.colorMarkers.length) {
                if (chars[index] == Palette.colorMarkers[markerIndex]) {
                    marker = true;
                    // Any marker toggles the coloured state, so markers work in pairs: the first
                    // opens a span in its own colour and the next one closes it; with M as a
                    // marker, "aMbMc" gives plain "abc" and colours '0', M, '0'.
                    coloured = !coloured;
                    colorChar = chars[index];
                    break;
                }
                ++markerIndex;
            }
            if (!marker) {
                plain.append(chars[index]);
                if (chars[index] != '\n') {
                    if (coloured) {
                        colors.append(colorChar);
                    } else {
                        colors.append('0');
                    }
                }
            }
            ++index;
        }
        int marks = 0;
        StringBuffer timeBuffer = new StringBuffer();
        int rawLength = raw.length();
        int charIndex = 0;
        while (charIndex < rawLength) {
            // Characters are collected only while exactly one delimiter has been seen.
            if (marks == 1) {
                timeBuffer.append(raw.charAt(charIndex));
            }
            if (raw.charAt(charIndex) == '\u03b5') {
                ++marks;
            }
            if (marks == 2) {
                // The closing delimiter was appended before the count reached 2, so the last
                // character is removed, leaving only the text between the pair.
                timeBuffer.setLength(timeBuffer.length() - 1);
                this.timeText = timeBuffer.toString();
                AppUtils.logDebug("~~~~~~~~~~~~~~~~~~ timeStr = " + this.timeText);
                try {
                    int totalSeconds = Integer.parseInt(this.timeText);
                    // The text is a total number of seconds: "125" gives 2 minutes and 5 seconds;
                    // the byte casts wrap for 7680 seconds or more.
                    TextItem.minutes = (byte)(totalSeconds / 60);
                    TextItem.seconds = (byte)(totalSeconds % 60);
                }
                catch (NumberFormatException exception) {
                    exception.printStackTrace();
                    // Text between the delimiters that is not an integer resets the shared timer
                    // to zero.
                    TextItem.minutes = 0;
                    TextItem.seconds = 0;
                }
                // Resetting lets later delimiter pairs in the same text be parsed too; the last
                // pair wins.
                marks = 0;
                timeBuffer.setLength(0);
            }
            ++charIndex;
        }
        String[] lines = AppUtils.wrapText(plain.toString(), maxWidth, GameState.font);
        this.charLines = new char[lines.length][];
        int colorIndex = 0;
        int line = 0;
        while (line < this.charLines.length) {
            this.charLines[line] = new char[lines[line].length()];
            int col = 0;
            while (col < this.charLines[line].length) {
                // colorIndex runs on across lines, so the wrapped lines must together hold no more
                // characters than colors; otherwise charAt throws StringIndexOutOfBoundsException.
                this.charLines[line][col] = colors.charAt(colorIndex++);
                ++col;
            }
            ++line;
        }
        return lines;
    }

    public final int getFlags() {
        return this.flags;
    }

    public final void setFlags(int flags) {
        this.flags = flags;
    }

    public final byte getMode() {
        return this.mode;
    }

    public final void setMode(byte mode) {
        this.mode = mode;
    }

    public final String getTooltip() {
        return this.tooltip;
    }

    public final void setTooltip(String tooltip) {
        this.tooltip = tooltip;
    }

    /**
     * Notifies the running scene only while no popup has been attached.
     */
    public final void ensureLoaded() {
        if (this.popup == null) {
            this.scheduleUpdate();
        }
    }

    /**
     * Sends event -1 with this item to the running scene, but only while the item is marked dirty.
     */
    private void scheduleUpdate() {
        if (this.dirty) {
            GameState.runningScene.onEvent(this, (byte)-1);
        }
    }

    /**
     * Only selecting triggers the notification; deselecting just updates the superclass state.
     */
    public final void select(boolean selected, PanelScreen panelScreen) {
        super.select(selected, panelScreen);
        if (selected) {
            this.scheduleUpdate();
        }
    }

    public final void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            this.scheduleUpdate();
        }
    }

    public final int getIndex() {
        return this.index;
    }

    public final void setIndex(int index) {
        this.index = index;
    }
}
