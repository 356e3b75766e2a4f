/*
 * Holds one list entry's data and draws its text lines. Up to four strings (primary, secondary,
 * tertiary and aux) each pass through wrap. wrap strips the colour markers, keeps the first
 * wrapped line and stores one colour per character in rows 0 to 3 of lineColors, which drawText
 * and drawLabel hand to the coloured drawing helpers. The constructors chain into Tile(String,
 * short), which sets defaults and creates a badge according to typeId; most chained forms force a
 * fixed typeId and ignore their own. In place of a secondary string, a tile can carry numbers,
 * which drawNumbers right-aligns.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Tile
{
	String primaryText;
	String secondaryText;
	String tertiaryText;
    String auxText;
	String primaryWrapped;
	String secondaryWrapped;
	String tertiaryWrapped;
    byte tertiaryStyle;
    String auxWrapped;
    /**
     * One or two values that drawNumbers draws in place of the secondary text; setSecondary clears
     * them.
     */
    int[] numbers;
	byte iconKind;
	String note;
	byte mark;
	int score;
	byte levelA;
	byte levelB;
	int countA;
	byte typeA;
	byte typeB;
	byte typeC;
	long bigValue;
	byte typeD;
	byte typeE;
	/**
	 * Draw colour of the primary text, set from the style by setStyle, except for type 29, which
	 * takes it from colorForKind.
	 */
	int color;
	byte styleIndex;
	int index;
    byte secondaryStyle;
	TileSet iconTiles;
	/**
	 * Chooses which badge the base constructor creates; for type 29 it also stops setStyle from
	 * changing color.
	 */
	short typeId;
	byte imageKind;
	byte colorIndex;
    byte markerFlag;
    int commandId;
    short posCode;
	long key;
	ProgressBarItem badge;
	MenuBuilder popup;
	/**
	 * Optional icon whose image file is picked by setIconKind; kinds 2 to 4 need it to exist
	 * already.
	 */
	ProgressBarItem overlayIcon;
	/**
	 * Per-character colours of each wrapped line, with row 0 for primary, 1 for secondary, 2 for
	 * tertiary and 3 for aux; filled by wrap.
	 */
	char[][] lineColors;
	static int iconOffset;
	Image image;

	/**
	 * The byte and short parameters after markerFlag are not used, and the tile always gets typeId
	 * 26 and style 3.
	 */
	public Tile(long key, byte colorIndex, byte markerFlag, byte unused, String text, String secondary, short ignoredTypeId) {
		this(text, secondary, (short)26);
        this.setStyle((byte)3);
        this.secondaryStyle = (byte)3;
        this.key = key;
        this.colorIndex = colorIndex;
        this.markerFlag = markerFlag;
    }

	/**
	 * The secondary text is always coloured with style 3.
	 */
	public Tile(String text, String secondary, short typeId)
	{
		this(text, typeId);
		this.setSecondary(secondary);
        this.secondaryStyle = (byte)3;
    }

	public Tile(String text, byte style, short typeId)
	{
		this(text, typeId);
		this.setStyle(style);
    }

	public Tile(String text, byte style, String secondary, byte secondaryStyle, short typeId)
	{
		this(text, style, typeId);
		this.setSecondary(secondary);
		this.secondaryStyle = secondaryStyle;
    }

	private Tile(String text, byte style, String secondary, byte secondaryStyle, String tertiary, short typeId
    ){
		this(text, style, secondary, secondaryStyle, typeId);
		this.setTertiary(tertiary);
    }

	public Tile(String text, byte style, String secondary, byte secondaryStyle, String tertiary, byte tertiaryStyle, short ignoredTypeId
    ){
		// Always chains with typeId 3, whatever the last argument is.
		this(text, style, secondary, secondaryStyle, tertiary, (short)3);
		this.tertiaryStyle = tertiaryStyle;
    }

	public Tile(String text, byte style, String secondary, String aux, String tertiary, short ignoredTypeId
    ){
		this(text, style, (short)46);
		// Type 46 always gets a badge from the base constructor, and here it is given style as a
		// one-based index.
		if(this.badge != null) this.badge.setIndexOneBased(style);
		// style must be at least 1, since slotColors is read at style - 1; this colour replaces
		// the one setStyle chose.
		this.color = Palette.slotColors[style - 1][1];
		this.setTertiary(tertiary);
		this.setSecondary(secondary);
		this.setAux(aux);
		this.overlayIcon = new ProgressBarItem((byte)2, null);
    }

	/**
	 * Always typed 72, which gets no badge.
	 */
	public Tile(String text, String secondary, String aux, String tertiary, short ignoredTypeId, byte style){
	    this(text, style, (short)72);
		this.setTertiary(tertiary);
		this.setSecondary(secondary);
		this.setAux(aux);
    }

	public Tile(String text, String secondary, String tertiary, short typeId)
	{
		this(text, secondary, typeId);
		this.setTertiary(tertiary);
    }

	/**
	 * Typed 58, with no badge; the overlay icon is created before setIconKind, because kinds 2 to
	 * 4 call methods on it.
	 */
	public Tile(String text, String secondary, String tertiary, short ignoredTypeId, byte iconKind){
		this(text, secondary, tertiary, (short)58);
		this.overlayIcon = new ProgressBarItem((byte)2, null);
		this.setIconKind(iconKind);
    }

	/**
	 * Base constructor that the others chain into. A value of -1 marks the score, the levels, the
	 * count and the first two types as unset, and a commandId of -1 means no command.
	 */
	public Tile(String text, short typeId)
	{
		// lineColors must exist before setPrimary, because wrap writes row 0 of it.
		this.lineColors = new char[4][];
		this.commandId = -1;
		this.note = "";
		this.score = -1;
		this.levelA = -1;
		this.levelB = -1;
		this.countA = -1;
		this.typeA = -1;
		this.typeB = -1;
        // typeId is stored before setStyle, which reads it.
        this.typeId = typeId;
        this.setPrimary(text);
        this.setStyle((byte)0);

        // Types 4, 5, 46, 77 and 92 get a kind-1 badge and types 65 and 69 a kind-2 badge; all
        // other types get none.
        switch (typeId) {
        case 4:
        case 5:
        case 46:
        case 92:
            this.badge = new ProgressBarItem((byte)1, null);
            break;
        case 65:
        case 69:
            this.badge = new ProgressBarItem((byte)2, null);
            break;
        case 77:
            this.badge = new ProgressBarItem((byte)1, null);
            break;
        }
	}

	public Tile(String text, byte style, int firstNumber, int secondNumber, short typeId)
	{
        this(text, style, typeId);
        // Both values are drawn as a pair by drawNumbers.
        this.numbers = new int[]{firstNumber, secondNumber};
    }

	public Tile(String text, byte style, String secondary, byte secondaryStyle, byte iconFlag, short ignoredTypeId
    ){
		// Typed 51, which gets no badge from the base constructor, so a kind-1 badge is made here.
		// A positive iconFlag also loads the icon sprite, cut into 16 by 13 tiles.
		this(text, style, (short)51);
		this.setSecondary(secondary);
		this.secondaryStyle = secondaryStyle;
		this.badge = new ProgressBarItem((byte)1, null);
        if(iconFlag > 0){
            this.image = GameState.iconSprite.image;
            this.iconTiles = new TileSet(this.image, 16, 13);
		}
	}

	public Tile(String text, byte style, int number, String tertiary, short ignoredTypeId
    ){
		// Typed 77, so the tile has a kind-1 badge; one number and a kind-2 overlay icon are
		// added.
		this(text, style, (short)77);
		this.numbers = new int[1];
        this.numbers[0] = number;
        this.setTertiary(tertiary);
        this.overlayIcon = new ProgressBarItem((byte)2, null);
        this.setIconKind((byte)2);
	}

	public Tile(String text, byte style, String secondary, short typeId
    ){
		this(text, style, typeId);
		// "a/b/..." is shown as numbers; anything unparsable falls back to plain text
        String[] words = AppUtils.splitWords(secondary, '/');
		if(words != null && words.length > 0) {
            // For example, "3/10" gives numbers {3, 10}, and secondaryWrapped stays unset because
            // the text is never wrapped on this path.
            this.numbers = new int[words.length];
            int index = 0;
			try
			{
                for(; index < words.length; ++index)
                    this.numbers[index] = Integer.parseInt(words[index]);
			} catch(Exception e) {
				// A word that does not parse, as in "3/x", makes setSecondary wrap the text and
				// clear numbers, so drawNumbers shows the text instead.
				this.setSecondary(secondary);
			} finally {
                // secondaryText is stored on both paths, and drawLabel later recognises it by
                // identity.
                this.secondaryText = secondary;
            }

            this.secondaryStyle = (byte)3;
		} else {
			this.setSecondary(secondary);
			this.secondaryStyle = (byte)3;
        }
	}

	public Tile(String text, int index, byte mark, short ignoredTypeId)
	{
        // Always typed 52 with style 3; setIndex stores a negative index as -1.
        this(text, (short)52);
        this.setStyle((byte)3);
        this.mark = mark;
        this.setIndex(index);
	}

	public Tile(String text, short ignoredTypeId, int commandId, short posCode, String note, int score, byte levelA, byte levelB, int countA, byte typeA, byte typeB, byte typeC, long bigValue, byte typeD, byte typeE){
        // This constructor does not chain, so the defaults are repeated and typeId is fixed at 29.
        // The colour from colorForKind(typeE - 1) then stays, because setStyle leaves type-29
        // colours alone.
        this.typeId = 29;
        // Allocated before setPrimary, which writes row 0.
        this.lineColors = new char[4][];
        this.commandId = -1;
        this.note = "";
        this.score = -1;
        this.levelA = -1;
        this.levelB = -1;
        this.countA = -1;
        this.typeA = -1;
        this.typeB = -1;
        this.setPrimary(text);
        this.commandId = commandId;
        this.posCode = posCode;
        this.note = note;
		this.score = score;
		this.levelA = levelA;
        this.levelB = levelB;
        this.countA = countA;
        this.typeA = typeA;
        this.typeB = typeB;
        this.typeC = typeC;
        this.bigValue = bigValue;
        this.typeD = typeD;
        this.typeE = typeE;
        this.color = AppUtils.colorForKind((byte)(typeE - 1));
    }

	/**
	 * Draws the primary text at y between x and x + width. The small font draws primaryText
	 * without per-character colours, while the game font draws primaryWrapped with row 0 of
	 * lineColors.
	 */
	void drawText(Graphics g, int x, int width, boolean interactive, boolean smallFont, boolean centered, int y)
	{
		int i;
		// Non-interactive text that does not fit is cut and ends in "...". Interactive text is
		// skipped when null or blank, and otherwise scrolls or is clipped.
		if(!interactive)
        {
            if((smallFont ? AppUtils.smallTextWidth(this.primaryText) : AppUtils.gameTextWidth(this.primaryText)) <= width)
            {
                if(smallFont)
                    if(centered)
                        AppUtils.drawSmallTextColor(g, this.primaryText, x + (width - AppUtils.smallTextWidth(this.primaryText) >> 1), y, this.color);
                    else
                        AppUtils.drawSmallTextColor(g, this.primaryText, x, y, this.color);
                else
                if(centered)
                    AppUtils.drawCharsColored(g, this.lineColors, this.primaryWrapped, x + (width - AppUtils.gameTextWidth(this.primaryWrapped) >> 1), y, (byte)0, this.color);
                else
                    AppUtils.drawCharsColored(g, this.lineColors, this.primaryWrapped, x, y, (byte)0, this.color);
                return;
            }

            // cut the text at the first prefix that, with "...", reaches the width
            for(i = 1; i <= (smallFont ? this.primaryText.length() : this.primaryWrapped.length()); ++i)
            {
                int textWidth;
                if(smallFont)
                    textWidth = AppUtils.smallTextWidth(this.primaryText.substring(0, i) + "...");
                else
                    textWidth = AppUtils.gameTextWidth(this.primaryWrapped.substring(0, i) + "...");
                // For example, if the first prefix of 6 characters plus "..." reaches the width, i
                // becomes 7 and those 6 characters are drawn with "...". If no prefix reaches the
                // width, the whole text gets "...".
                if(textWidth >= width)
                {
                    ++i;
                    break;
                }
            }

            if(smallFont)
                AppUtils.drawSmallTextColor(g, this.primaryText.substring(0, i - 1) + "...", x, y, this.color);
            else
            {
                String clipped = this.primaryWrapped.substring(0, i - 1) + "...";
                AppUtils.drawCharsColored(g, this.lineColors, clipped, x, y, (byte)0, this.color);
            }

        }
        else if(this.primaryText != null && !"".equals(this.primaryText.trim()))
        {
            if(smallFont)
            {
                // Text wider than the width scrolls in place rather than being centred.
                if(centered)
                    if(width < AppUtils.smallTextWidth(this.primaryText))
                        AppUtils.drawScrollingText(g, this.primaryText, x, y, width, (byte)0, (byte)3, this.color);
                    else
                        AppUtils.drawSmallTextColor(g, this.primaryText, x + (width - AppUtils.smallTextWidth(this.primaryText) >> 1), y, this.color);
                else
                if(width < AppUtils.smallTextWidth(this.primaryText))
                    AppUtils.drawScrollingText(g, this.primaryText, x, y, width, (byte)0, (byte)3, this.color);
                else
                    AppUtils.drawSmallTextColor(g, this.primaryText, x, y, this.color);
            } else
            if(centered)
                if(width < AppUtils.gameTextWidth(this.primaryWrapped))
                    AppUtils.drawClippedColoredText(g, this.lineColors, this.primaryWrapped, x, y, width, (byte)0, (byte)3, this.color);
                else
                    AppUtils.drawCharsColored(g, this.lineColors, this.primaryWrapped, x + (width - AppUtils.gameTextWidth(this.primaryWrapped) >> 1), y, (byte)0, this.color);
            else
            if(width < AppUtils.gameTextWidth(this.primaryWrapped))
                AppUtils.drawClippedColoredText(g, this.lineColors, this.primaryWrapped, x, y, width, (byte)0, (byte)3, this.color);
            else
                AppUtils.drawCharsColored(g, this.lineColors, this.primaryWrapped, x, y, (byte)0, this.color);
        }
	}

	/**
	 * Fills the right side of a 22-pixel row starting at y. With no numbers it draws the secondary
	 * text with 5-pixel insets, at textY. With one or two numbers it right-aligns them 5 pixels
	 * from the edge and centres them vertically, using only the height of the first number.
	 */
	void drawNumbers(Graphics g, int x, int y, int width, boolean smallFont, boolean centered, int textY)
	{
        if((this.numbers == null || this.numbers.length == 0))
            drawLabel(g, this.secondaryText, x + 5, width - 10, smallFont, centered, textY, 0);
        else
        if(this.numbers.length == 1)
            AppUtils.drawNumber(g, this.numbers[0], x + width - AppUtils.numberSize((long)this.numbers[0])[0] - 5, y + (22 - AppUtils.numberSize((long)this.numbers[0])[1] >> 1));
        else
            AppUtils.drawTwoNumbers(g, (long)this.numbers[0], (long)this.numbers[1], x + width - AppUtils.twoNumbersSize(this.numbers[0], this.numbers[1])[0] - 5, y + (22 - AppUtils.numberSize((long)this.numbers[0])[1] >> 1));
	}

    /**
     * offsetX sets the x inside the label. For the secondary line, 0 means right-aligned; for the
     * tertiary line, 0 means centred; for both, -1 means the left edge, and any other value is
     * used as given. The secondary, tertiary and aux lines ignore the centered flag, and each uses
     * its own colour row and style colour.
     */
    void drawLabel(Graphics g, String line, int labelX, int width, boolean smallFont, boolean centered, int y, int offsetX) {
        if(line == null || "".equals(line.trim()))
            return;
        int newX = offsetX;
        int textColor = this.color;
        // A line that is none of this tile's own strings keeps row 0, primaryWrapped and the tile
        // colour.
        int lineIndex = 0;
        String wrapped = this.primaryWrapped;
        // identity checks tell which of this tile's texts is being drawn
        if(line == this.auxText) {
            centered = false;
            lineIndex = 3;
            wrapped = this.auxWrapped;
            textColor = colorFor(this.secondaryStyle);
        } else if(line == this.tertiaryText) {
            centered = false;
            textColor = colorFor(this.tertiaryStyle);
            lineIndex = 2;
            wrapped = this.tertiaryWrapped;
            if(offsetX == 0) {
                // For example, a width of 100 and text 60 wide give newX 20.
                newX = smallFont ? width - AppUtils.smallTextWidth(line) >> 1 : width - AppUtils.gameTextWidth(wrapped) >> 1;
            } else if(offsetX == -1) {
                newX = 0;
            }
        } else if(line == this.secondaryText) {
            centered = false;
            textColor = colorFor(this.secondaryStyle);
            lineIndex = 1;
            wrapped = this.secondaryWrapped;
            if(offsetX == 0) {
                // A width of 100 and text 60 wide give newX 40, so the text ends at the right
                // edge.
                newX = smallFont ? width - AppUtils.smallTextWidth(line) : width - AppUtils.gameTextWidth(wrapped);
            } else if(offsetX == -1) {
                newX = 0;
            }
        }

        if(smallFont) {
            if(centered) {
                AppUtils.drawSmallTextColor(g, line, labelX + (width - AppUtils.smallTextWidth(line) >> 1), y, textColor);
            } else {
                AppUtils.drawSmallTextColor(g, line, labelX + newX, y, textColor);
            }
        } else if(centered) {
            AppUtils.drawCharsColored(g, this.lineColors, wrapped, labelX + (width - AppUtils.gameTextWidth(line) >> 1), y, (byte)lineIndex, textColor);
        } else {
            AppUtils.drawCharsColored(g, this.lineColors, wrapped, labelX + newX, y, (byte)lineIndex, textColor);
        }

    }

	/**
	 * Styles 0 to 9 map to palette colours, and any other value gets the default.
	 */
	static int colorFor(byte style){
        switch(style) {
        case 0:
            return Palette.defaultColor;

        case 1:
            return Palette.firstStyleColor;

        case 2:
            return Palette.secondStyleColor;

        case 3:
            return Palette.thirdStyleColor;

        case 4:
            return Palette.fourthStyleColor;

        case 5:
            return Palette.fifthStyleColor;

        case 6:
            return Palette.sixthStyleColor;

        case 7:
            return Palette.seventhStyleColor;

        case 8:
            return Palette.eighthStyleColor;

        case 9:
            return Palette.ninthStyleColor;

        default:
            return Palette.defaultColor;
        }
    }

	private void setPrimary(String text) {
		this.primaryText = text;
        // wrap is given the measured width of the whole text, markers included.
        this.primaryWrapped = this.wrap(text, AppUtils.gameTextWidth(text), 0);
	}

	private void setSecondary(String secondary) {
        this.secondaryText = secondary;
        this.secondaryWrapped = this.wrap(secondary, AppUtils.gameTextWidth(secondary), 1);
        // Clearing numbers makes drawNumbers show this text instead.
        this.numbers = null;
    }

	private void setTertiary(String tertiary) {
        this.tertiaryText = tertiary;
        this.tertiaryWrapped = this.wrap(tertiary, AppUtils.gameTextWidth(tertiary), 2);
    }

    public final void setAux(String aux) {
        this.auxText = aux;
        this.auxWrapped = this.wrap(aux, AppUtils.gameTextWidth(aux), 3);
    }

    public final void setStyle(byte style) {
        this.styleIndex = style;
        // Type 29 keeps the colour it got from its kind.
        if(this.typeId != 29)
            this.color = colorFor(style);
	}

	public final void setIndex(int index) {
        if(index >= 0)
			this.index = index;
		else
			this.index = -1;
	}

	public final void setImageKind(byte imageKind) {
		this.imageKind = imageKind;
		// Kind 0 and unknown kinds leave the current image in place.
		switch(imageKind) {
		case 0:
			break;

		case 1:
			this.image = GameState.firstKindImage;
			break;

		case 2:
			this.image = GameState.secondKindImage;
			break;

		case 3:
			this.image = GameState.thirdKindImage;
			break;

		case 4:
			this.image = GameState.fourthKindImage;
		}
    }

	public final void setIconKind(byte iconKind){
		this.iconKind = iconKind;
		// Kinds 0, 1 and 5 drop the overlay icon; kinds 2 to 4 need it to exist and set its image
		// file; any other kind changes nothing.
		switch(iconKind){
        case 0:
            this.overlayIcon = null;
            break;
        case 1:
            this.overlayIcon = null;
            break;
        case 2:
            this.overlayIcon.setImageFile("u-8.png");
            break;
        case 3:
            this.overlayIcon.setImageFile("taiji.png");
            break;
        case 4:
            this.overlayIcon.setImageFile("u-9.png");
            break;
        case 5:
            this.overlayIcon = null;
            break;
        default:
            break;
        }
    }

	// strips the colour marker characters, records each visible character's colour
	// in lineColors[line] and returns the first wrapped line
	private String wrap(String text, int width, int line) {
		// text must not be null, because toCharArray is called on it.
		char[] charArray = text.toCharArray();
		StringBuffer wrapped = new StringBuffer(charArray.length);
		StringBuffer colors = new StringBuffer(charArray.length);
		boolean isMarker = false;
		// The colour starts as the first marker, and lastColor becomes each marker met.
		char lastColor = Palette.colorMarkers[0];
		int inColor = 0;
        for(int n = 0; n < charArray.length; ++n) {
            char c = charArray[n];
            for(int markerIndex = 0; markerIndex < Palette.colorMarkers.length; ++markerIndex) {
                if(c == Palette.colorMarkers[markerIndex]) {
                    isMarker = true;
                    // Each marker toggles colouring: one turns it on with that marker as the
                    // colour, and the next turns it off.
                    if(inColor == 0) {
						inColor = 1;
                    } else {
                        inColor = 0;
                    }
                    c = charArray[n];
                    lastColor = c;
        			// Moving markerIndex to the end stops the scan, so isMarker stays true for
        			// this character.
        			markerIndex = Palette.colorMarkers.length;
                } else {
                    isMarker = false;
                }
            }

            if(!isMarker) {
                wrapped.append(charArray[n]);
                // Line breaks stay in the text but get no colour entry.
                if(charArray[n] != '\n') {
					if(inColor != 0)
						colors.append(lastColor);
					else
						colors.append('0');
                }
            }
        }

        // Only the first wrapped line is kept.
        String firstLine = AppUtils.wrapText(wrapped.toString(), width, GameState.font)[0];
        int colorPos = 0;
        int lineLength = firstLine.length();
        this.lineColors[line] = new char[lineLength];

        // Colours are copied from the start of colors, one per character of that line. For
        // example, a marker, "ab", a marker and then "c" give the text "abc" with the colours m, m
        // and '0', where m is that marker.
        for(int pos = 0; pos < lineLength; ++pos) {
            this.lineColors[line][pos] = colors.charAt(colorPos++);
        }

        return firstLine;
    }
}
