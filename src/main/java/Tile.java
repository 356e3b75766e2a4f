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
    int[] numbers;
	byte state;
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
	int color;
	byte styleIndex;
	int index;
    byte align;
	TileSet clip;
	short typeId;
	byte imageKind;
	byte colorIndex;
    byte layoutIndex;
    int widthLimit;
    short posCode;
	long key;
	ProgressBarItem badge;
	MenuBuilder bgSprite;
	ProgressBarItem overlayIcon;
	char[][] lineColors;
	static int iconOffset;
	Image image;

	public Tile(long first, byte second, byte third, byte fourth, String fifth, String sixth, short seventh) {
		this(fifth, sixth, (short)26);
        this.setStyle((byte)3);
        this.align = (byte)3;
        this.key = first;
        this.colorIndex = second;
        this.layoutIndex = third;
    }

	public Tile(String first, String second, short third)
	{
		this(first, third);
		this.setSecondary(second);
        this.align = (byte)3;
    }

	public Tile(String first, byte second, short third)
	{
		this(first, third);
		this.setStyle(second);
    }

	public Tile(String first, byte second, String third, byte fourth, short fifth)
	{
		this(first, second, fifth);
		this.setSecondary(third);
		this.align = fourth;
    }

	private Tile(String first, byte second, String third, byte fourth, String fifth, short sixth
    ){
		this(first, second, third, fourth, sixth);
		this.setTertiary(fifth);
    }

	public Tile(String first, byte second, String third, byte fourth, String fifth, byte sixth, short seventh
    ){
		this(first, second, third, fourth, fifth, (short)3);
		this.tertiaryStyle = sixth;
    }

	public Tile(String first, byte second, String third, String fourth, String fifth, short sixth
    ){
		this(first, second, (short)46);
		if(this.badge != null) this.badge.setIndexOneBased(second);
		this.color = Palette.slotColors[second - 1][1];
		this.setTertiary(fifth);
		this.setSecondary(third);
		this.setAux(fourth);
		this.overlayIcon = new ProgressBarItem((byte)2, null);
    }

	public Tile(String first, String second, String third, String fourth, short fifth, byte sixth){
	    this(first, sixth, (short)72);
		this.setTertiary(fourth);
		this.setSecondary(second);
		this.setAux(third);
    }

	public Tile(String first, String second, String third, short fourth)
	{
		this(first, second, fourth);
		this.setTertiary(third);
    }

	public Tile(String first, String second, String third, short fourth, byte fifth){
		this(first, second, third, (short)58);
		this.overlayIcon = new ProgressBarItem((byte)2, null);
		this.setIconKind(fifth);
    }

	public Tile(String first, short second)
	{
		this.lineColors = new char[4][];
		this.widthLimit = -1;
		this.note = "";
		this.score = -1;
		this.levelA = -1;
		this.levelB = -1;
		this.countA = -1;
		this.typeA = -1;
		this.typeB = -1;
        this.typeId = second;
        this.setPrimary(first);
        this.setStyle((byte)0);

        switch (second) {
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

	public Tile(String first, byte second, int third, int fourth, short fifth)
	{
        this(first, (byte)second, (short) fifth);
        this.numbers = new int[]{third, fourth};
    }

	public Tile(String first, byte second, String third, byte fourth, byte fifth, short seventh
    ){
		this(first, second, (short)51);
		this.setSecondary(third);
		this.align = fourth;
		this.badge = new ProgressBarItem((byte)1, null);
        if(fifth > 0){
            this.image = GameState.iconSprite.image;
            this.clip = new TileSet(this.image, 16, 13);
		}
	}

	public Tile(String first, byte second, int third, String fourth, short sixth
    ){
		this(first, second, (short)77);
		this.numbers = new int[1];
        this.numbers[0] = third;
        this.setTertiary(fourth);
        this.overlayIcon = new ProgressBarItem((byte)2, null);
        this.setIconKind((byte)2);
	}

	public Tile(String first, byte second, String third, short fifth
    ){
		this(first, second, fifth);
		// "a/b/..." is shown as numbers; anything unparsable falls back to plain text
        String[] words = AppUtils.splitWords(third, '/');
		if(words != null && words.length > 0) {
            this.numbers = new int[words.length];
            int index = 0;
			try
			{
                for(; index < words.length; ++index)
                    this.numbers[index] = Integer.parseInt(words[index]);
			} catch(Exception e) {
				this.setSecondary(third);
			} finally {
                this.secondaryText = third;
            }

            this.align = (byte)3;
		} else {
			this.setSecondary(third);
			this.align = (byte)3;
        }
	}

	public Tile(String first, int second, byte third, short fourth)
	{
        this(first, (short)52);
        this.setStyle((byte)3);
        this.mark = third;
        this.setIndex(second);
	}

	public Tile(String first, short second, int third, short fourth, String fifth, int sixth, byte seventh, byte eighth, int ninth, byte tenth, byte eleventh, byte twelfth, long thirteenth, byte fourteenth, byte fifteenth){
        this.typeId = 29;
        this.lineColors = new char[4][];
        this.widthLimit = -1;
        this.note = "";
        this.score = -1;
        this.levelA = -1;
        this.levelB = -1;
        this.countA = -1;
        this.typeA = -1;
        this.typeB = -1;
        this.setPrimary(first);
        this.widthLimit = third;
        this.posCode = fourth;
        this.note = fifth;
		this.score = sixth;
		this.levelA = seventh;
        this.levelB = eighth;
        this.countA = ninth;
        this.typeA = tenth;
        this.typeB = eleventh;
        this.typeC = twelfth;
        this.bigValue = thirteenth;
        this.typeD = fourteenth;
        this.typeE = fifteenth;
        this.color = AppUtils.fontForIndex((byte)(fifteenth - 1));
    }

	void drawText(Graphics g, int x, int width, boolean interactive, boolean smallFont, boolean centered, int y)
	{
		int i;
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

    void drawLabel(Graphics g, String line, int labelX, int width, boolean smallFont, boolean centered, int y, int offsetX) {
        if(line == null || "".equals(line.trim()))
            return;
        int newX = offsetX;
        int textColor = this.color;
        int lineIndex = 0;
        String wrapped = this.primaryWrapped;
        // identity checks tell which of this tile's texts is being drawn
        if(line == this.auxText) {
            centered = false;
            lineIndex = 3;
            wrapped = this.auxWrapped;
            textColor = colorFor(this.align);
        } else if(line == this.tertiaryText) {
            centered = false;
            textColor = colorFor(this.tertiaryStyle);
            lineIndex = 2;
            wrapped = this.tertiaryWrapped;
            if(offsetX == 0) {
                newX = smallFont ? width - AppUtils.smallTextWidth(line) >> 1 : width - AppUtils.gameTextWidth(wrapped) >> 1;
            } else if(offsetX == -1) {
                newX = 0;
            }
        } else if(line == this.secondaryText) {
            centered = false;
            textColor = colorFor(this.align);
            lineIndex = 1;
            wrapped = this.secondaryWrapped;
            if(offsetX == 0) {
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
        this.primaryWrapped = this.wrap(text, AppUtils.gameTextWidth(text), 0);
	}

	private void setSecondary(String secondary) {
        this.secondaryText = secondary;
        this.secondaryWrapped = this.wrap(secondary, AppUtils.gameTextWidth(secondary), 1);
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
		this.state = iconKind;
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
	// in lineColors[t] and returns the first wrapped line
	private String wrap(String m, int w, int t) {
		char[] charArray = m.toCharArray();
		StringBuffer wrapped = new StringBuffer(charArray.length);
		StringBuffer colors = new StringBuffer(charArray.length);
		boolean alreadyUsed = false;
		char lastColor = Palette.colorMarkers[0];
		int k = 0;
        for(int n = 0; n < charArray.length; ++n) {
            char c = charArray[n];
            for(int markerIndex = 0; markerIndex < Palette.colorMarkers.length; ++markerIndex) {
                if(c == Palette.colorMarkers[markerIndex]) {
                    alreadyUsed = true;
                    if(k == 0) {
						k = 1;
                    } else {
                        k = 0;
                    }
                    c = charArray[n];
                    lastColor = c;
        			markerIndex = Palette.colorMarkers.length;
                } else {
                    alreadyUsed = false;
                }
            }

            if(!alreadyUsed) {
                wrapped.append(charArray[n]);
                if(charArray[n] != '\n') {
					if(k != 0)
						colors.append(lastColor);
					else
						colors.append('0');
                }
            }
        }

        String firstLine = AppUtils.wrapText(wrapped.toString(), w, GameState.font)[0];
        int colorPos = 0;
        int lineLength = firstLine.length();
        this.lineColors[t] = new char[lineLength];

        for(int pos = 0; pos < lineLength; ++pos) {
            this.lineColors[t][pos] = colors.charAt(colorPos++);
        }

        return firstLine;
    }
}
