import javax.microedition.lcdui.Graphics;

public final class PlainSprite extends IconLabel {
	
	public PlainSprite(byte index) {
		super(index);
		this.renderLayer = 11;
	}

	public final void drawIcon(Graphics g, int x, int y) {
		super.drawIcon(g, x, y);
	}

	public final void drawLabel(Graphics g) {
		super.drawLabel(g);
	}
}
