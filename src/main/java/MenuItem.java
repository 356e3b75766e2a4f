/*
 * Draws one bar of a panel screen in one of two styles. Style 0 is a title bar: a background, a
 * centred bold title, a countdown for some menus and dialogs, then a border. Style 1 is a list bar
 * with two text fields, one at the left and one right-aligned, plus an optional paged indicator of
 * arrows around count/total. The constructor fills any unset geometry from the owning screen or
 * the display. The overridden position and size setters keep the two fields aligned whenever the
 * bar moves or resizes.
 */
import javax.microedition.lcdui.Graphics;

public final class MenuItem extends Widget{

	/**
	 * Time in milliseconds taken at the end of construction; the countdowns in paint measure from
	 * it.
	 */
	public long timestamp;
	/**
	 * Page numbers shown by the paged indicator of a style-1 bar; both start at 1.
	 */
	public short total, count;
    boolean paged;
	private int textColor;
    String title;
    /**
     * Two fields for style 1, index 0 at the left and 1 at the right; null for every other style.
     */
    TextItem[] fields;

	public MenuItem(short x, short y, short width, short height, byte style, PanelScreen scene) {
        // The height argument is not passed on: super gets 0, and the height is set from
        // contentHeight further down.
        super(x, y, width, (short) 0, scene);
		this.timestamp = 0L;
        this.textColor = Palette.menuTextColor;
        this.paged = false;
        super.style = style;
        this.count = 1;
        this.total = 1;
		this.fields = null;
		// The fields are built before the geometry setters below run, so the overridden setX, setY
		// and setWidth can place them.
		switch(this.style)
		{
        case 0:
            this.setBackground((short)2);
            this.setBorder((short)1);
            break;

        case 1:
            this.fields = new TextItem[2];
            for(int index = 0; index < this.fields.length; ++index)
                this.fields[index] = new TextItem((short)40, (short)0, (byte)12, "", scene);
            break;
        }

        // unset geometry falls back to the owning screen, or to the display size without one
        if(this.x <= 0)
			this.setX(super.scene == null ? 0 : super.scene.x);
		// Style 0 sits at the top of the screen and style 1 at its bottom; other styles get 0. For
		// example, with no screen, a screen height of 320 and a list bar image 20 high, rowHeight
		// is 22 and y becomes 298.
		if(this.y <= 0)
			this.setY(this.style == 0 ? (super.scene == null ? 0 : super.scene.y) : (this.style == 1 ? (super.scene == null ? (short)(GameState.screenHeight - this.contentHeight()) : (short)(super.scene.y + super.scene.height - this.contentHeight())) : 0));
		// setX ran before the width was known, so setWidth here places the right field again.
		if(this.width <= 0)
			this.setWidth(super.scene == null ? GameState.screenWidth : super.scene.width);
		if(this.height <= 0)
			this.setHeight(this.contentHeight());

		this.timestamp = System.currentTimeMillis();
	}

    public MenuItem(byte style, PanelScreen scene){
        this((short) 0, (short) 0, (short) 0, (short) 0, style, scene);
	}

    public final void paint(Graphics g) {
		// The caller's clip is saved here and restored at the end, so drawing is cut to the bar
		// without changing later drawing.
		int oldClipX = g.getClipX();
		int oldClipY = g.getClipY();
		int oldClipWidth = g.getClipWidth();
		int oldClipHeight = g.getClipHeight();

		g.setClip(super.x, super.y, super.width, super.height);

        if(this.style == 0) {
            this.paintBackground(g);
            if(this.title != null && !this.title.equals("")) {
                // the label is drawn twice, one pixel apart, for a bold look
                if(super.smallFont) {
                    // Small-font text is centred for a 12-pixel line and raised one pixel; the
                    // game font uses fontHeight and is lowered one pixel.
                    AppUtils.drawSmallTextColor(g, this.title, super.x + (super.width - AppUtils.smallTextWidth(this.title) >> 1), super.y + (super.height - 12 >> 1) - 1, this.textColor);
                    AppUtils.drawSmallTextColor(g, this.title, super.x + (super.width - AppUtils.smallTextWidth(this.title) >> 1) + 1, super.y + (super.height - 12 >> 1) - 1, this.textColor);
                } else {
                    AppUtils.drawColoredText(g, this.title, super.x + (super.width - AppUtils.gameTextWidth(this.title) >> 1), super.y + (super.height - GameState.fontHeight >> 1) + 1, this.textColor);
                    AppUtils.drawColoredText(g, this.title, super.x + (super.width - AppUtils.gameTextWidth(this.title) >> 1) + 1, super.y + (super.height - GameState.fontHeight >> 1) + 1, this.textColor);
                }

                // Countdowns are drawn only when there is a title, because this block sits inside
                // the title check. Two menu ids use a fixed 60 seconds and one uses
                // countdownSeconds.
                if(GameState.currentScreen != null)
                    switch(GameState.currentScreen.getMenuId()) {
                    case 720931:
                    case 1310727:
                        AppUtils.drawCountdown(g, 60, this.timestamp, super.x + 15, super.y + 2);
                        break;
                    case 393264:
                        AppUtils.drawCountdown(g, this.countdownSeconds, this.timestamp, super.x + 15, super.y + 2);
                        break;
                    }

                // A dialog countdown is drawn only when this bar belongs to the dialog's own scene
                // and the dialog style is one of the listed values.
                if(GameState.dialog != null && super.scene == GameState.dialog.scene)
                    switch(GameState.dialog.getStyle()) {
                    case 4:
                    case 57:
                    case 65:
                    case 66:
                    case 67:
                    case 69:
                        AppUtils.drawCountdown(g, this.countdownSeconds, this.timestamp, super.x + 15, super.y + 2);
                    }
            }

			this.paintBorder(g);
		} else if(this.style == 1) {
			if(this.fields != null) {
				// Null or blank text skips that field.
				if(this.fields[0] != null && this.fields[0].getText() != null && !"".equals(this.fields[0].getText().trim()))
					this.fields[0].paint(g);

				if(this.fields[1] != null && this.fields[1].getText() != null && !"".equals(this.fields[1].getText().trim()))
					this.fields[1].paint(g);
			}

			if(this.paged) {
				// The indicator runs arrow, 5-pixel gap, numbers, 5-pixel gap, arrow, and the
				// whole run is centred. For example, arrows 8 wide and numbers 30 wide give 56
				// pixels, which starts 92 pixels in on a bar 240 wide.
				int borderX = super.x + (super.width - (((GameState.arrowSprite.tileWidth + 5) << 1) + AppUtils.twoNumbersSize(this.count, this.total)[0]) >> 1);
				// Vertical centring uses the list bar image height, not the bar's own height.
				int borderY = super.y + (GameState.listBarImage.getHeight() - GameState.arrowSprite.tileHeight >> 1);
				// the arrows step outward on part of the frames
				int animationOffset = 0;
                // Only remainder 3 passes, so one frame in four has the offset.
                if(GameState.frameCounter % 4 > 2)
					animationOffset = 2;

				GameState.arrowSprite.drawTile(g, borderX - animationOffset, borderY, 0);
				borderX += GameState.arrowSprite.tileWidth + 5;
				AppUtils.drawTwoNumbers(g, this.count, this.total, borderX, super.y + (GameState.listBarImage.getHeight() - AppUtils.twoNumbersSize(this.count, this.total)[1] >> 1));
				borderX += AppUtils.twoNumbersSize(this.count, this.total)[0] + 5;
				GameState.arrowSprite.drawTile(g, borderX + animationOffset, borderY, 1);
			}
		}

		g.setClip(oldClipX, oldClipY, oldClipWidth, oldClipHeight);
	}

	public final void setFields(String[] fieldValues) {
		// Nothing changes unless the lengths match exactly; this needs a style-1 bar, since other
		// styles have no fields array.
		if(fieldValues.length == this.fields.length)
			for(int index = 0; index < fieldValues.length; ++index)
				this.setField(fieldValues[index], index);
	}

	public final void setField(String value, int index) {
		// Null values and indexes outside 0 to 1 are ignored.
		if(value != null && index >= 0 && index < 2 && this.fields[index] != null)
			this.fields[index].setText(value);
	}

	private short contentHeight() {
        // Styles other than 0 and 1 give a height of 0.
        short height = 0;
        switch(this.style) {
        case 0:
            // Title bar image height plus two pixels per frame colour, minus one; for example 20 +
            // 2*3 - 1 = 25.
            height = (short)(GameState.titleBarImage.getHeight() + (Palette.frameColors.length << 1) - 1);
            break;

        case 1:
            height = (short)MenuItem.rowHeight();
            break;
        }

		return height;
	}

	public static int rowHeight() {
		return GameState.listBarImage.getHeight() + 2;
	}

	public final void setSmallFont(boolean smallFont) {
		super.setSmallFont(smallFont);
        if(this.style == 1 && this.fields != null)
            for(int index = 0; index < this.fields.length; ++index)
                if(this.fields[index] != null)
					this.fields[index].setSmallFont(smallFont);
	}

	public final void setX(short x) {
		super.setX(x);
        if(this.style == 1 && this.fields != null) {
            // The left field is inset 2 pixels, and the right one is placed, using its own width,
            // so that its right edge ends 2 pixels before the bar's.
            if(this.fields[0] != null)
                this.fields[0].setX((short)(super.x + 2));
            if(this.fields[1] != null)
                this.fields[1].setX((short)(super.x + super.width - this.fields[1].width - 2));
        }
	}

	public final void setY(short y) {
		super.setY(y);
        // Both fields share the bar's top y.
        if(this.style == 1 && this.fields != null)
            for(int index = 0; index < this.fields.length; ++index)
                if(this.fields[index] != null)
					this.fields[index].setY(y);
	}

	public final void setWidth(short width) {
		super.setWidth(width);
        if(this.style == 1 && this.fields != null && this.fields[1] != null)
            this.fields[1].setX((short)(super.x + super.width - this.fields[1].width - 2));
	}

	public final void setHeight(short height) {
		super.setHeight(height);
        // For style 0, the border is kept one pixel taller than the bar.
        if(this.style == 0 && super.border != null)
            super.border.setHeight((short)(super.height + 1));
	}

	public final void scale(boolean adaptToDevice) {
		// Nothing changes unless adaptation is asked for and a custom screen is in use. Style 0
		// then rescales y, while style 1 re-applies its stored relative y.
		if(adaptToDevice && Widget.isCustomScreen()) {
			this.scaleX();
			this.scaleWidth();
			switch(this.style) {
			case 0:
				this.scaleY();
				break;

			case 1:
				this.setRelY(super.relY);
			}
		}
	}
}
