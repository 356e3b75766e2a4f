/*
 * Icon label of kind 11 whose painting and label drawing defer unchanged to IconLabel.
 */
import javax.microedition.lcdui.Graphics;

public final class PlainSprite extends IconLabel {
	
	public PlainSprite(byte index) {
		super(index);
		this.kind = 11;
	}

	public final void paint(Graphics g, int x, int y) {
		super.paint(g, x, y);
	}

	public final void drawLabel(Graphics g) {
		super.drawLabel(g);
	}
}
