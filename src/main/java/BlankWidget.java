/*
 * A widget with zero position and size that draws nothing; its coordinate arguments are ignored.
 */
import javax.microedition.lcdui.Graphics;

public final class BlankWidget
  extends Widget
{
  public BlankWidget(short x, short y, short w, short h, PanelScreen scene)
  {
    super((short)0, (short)0, (short)0, (short)0, scene);
  }
  
  public final void paint(Graphics g) {}
}
