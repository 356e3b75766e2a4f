import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameUtil
  extends Widget
{
  public FrameUtil(short st, Widget parent)
  {
    super((short)parent.x, (short)parent.y, (short)parent.width, (short)parent.height, parent.scene);
    style = st;
  }
  
  public final void paint(Graphics g)
  {
    int fX = x;
    int fY = y;
    
    int fWidth = width - 1;
    int fHeight = height - 1;
    switch (style)
    {
    case 3: 
      drawFrame(g, Palette.selectedColors, fX, fY, fWidth, fHeight);
      
      return;
    case 4: 
      drawFrame(g, Palette.focusColors, fX, fY, fWidth, fHeight);
      
      return;
    case 1: 
      drawFrame(g, Palette.frameColors, fX, fY, fWidth, fHeight);
      drawFrame(g, GameState.frameImage, fX, fY, fWidth, fHeight);
      
      return;
    case 2: 
      g.setColor(10324848);
      g.drawLine(fX, fY, fX + fWidth, fY);
      g.drawLine(fX, fY, fX, fY + fHeight);
      g.setColor(6311480);
      g.drawLine(fX + fWidth, fY, fX + fWidth, fY + fHeight);
      g.drawLine(fX, fY + fHeight, fX + fWidth, fY + fHeight);
      break;
    case 80: 
      drawFrame(g, Palette.frameColors, fX, fY, fWidth, fHeight);
      drawFrame(g, GameState.frameImage, fX, fY, fWidth, fHeight);
      
      int lY = y + GameState.font.getHeight() + Palette.frameColors.length;
      g.setColor(Palette.lineColor);
      g.drawLine(x + 2, lY - 1, x + width - 4, lY - 1);
      g.drawLine(x + 2, lY + 1, x + width - 4, lY + 1);
      g.setColor(Palette.highlightColor);
      g.drawLine(x + 2, lY, x + width - 4, lY);
      g.drawImage(GameState.arrowImage, x, lY - (GameState.arrowImage.getHeight() >> 1), 20);
      
      AppUtils.drawTransformedImage(g, GameState.arrowImage, x + width - GameState.arrowImage.getWidth(), lY - (GameState.arrowImage.getHeight() >> 1), 2);
      
      return;
    case 81: 
      drawFrame(g, Palette.frameColors, fX, fY, fWidth, fHeight);
      drawFrame(g, GameState.frameImage, fX, fY, fWidth, fHeight);
      
      int lyy = y + GameState.font.getHeight() + Palette.frameColors.length;
      g.setColor(Palette.lineColor);
      g.drawLine(x + 2, lyy - 1, x + width - 4, lyy - 1);
      g.drawLine(x + 2, lyy + 1, x + width - 4, lyy + 1);
      g.setColor(Palette.highlightColor);
      g.drawLine(x + 2, lyy, x + width - 4, lyy);
      g.drawImage(GameState.arrowImage, x, lyy - (GameState.arrowImage.getHeight() >> 1), 20);
      
      AppUtils.drawTransformedImage(g, GameState.arrowImage, x + width - GameState.arrowImage.getWidth(), lyy - (GameState.arrowImage.getHeight() >> 1), 2);
      

      int xx = (GameState.screenWidth - 240 >> 1) + 100;
      g.setColor(Palette.lineColor);
      g.drawLine(x + xx, y + 2, x + xx, lyy - 1);
      g.drawLine(x + xx + 2, y + 2, x + xx + 2, lyy - 1);
      g.setColor(Palette.highlightColor);
      g.drawLine(x + xx + 1, y + 1, x + xx + 1, lyy);
      
      AppUtils.drawTransformedImage(g, GameState.arrowImage, x + xx - (GameState.arrowImage.getHeight() >> 1) + 1, y, 5);
      AppUtils.drawTransformedImage(g, GameState.arrowImage, x + xx - (GameState.arrowImage.getHeight() >> 1) + 1, lyy - GameState.arrowImage.getWidth() + 2, 6);
      
      return;
    }
  }
  
  public static void drawFrame(Graphics gc, int[] Palette, int x, int y, int w, int h)
  {
    for (int i = 0; i < Palette.length; i++)
    {
      gc.setColor(Palette[i]);
      gc.drawRect(x, y, w, h);
      x++;
      y++;
      w -= 2;
      h -= 2;
    }
  }
  
  public static void drawFrame(Graphics gc, Image img, int x, int y, int w, int h)
  {
    w++;h++;
    gc.drawImage(img, x, y, 20);
    
    AppUtils.drawTransformedImage(gc, img, x + w - img.getWidth(), y, 2);
    
    AppUtils.drawTransformedImage(gc, img, x, y + h - img.getHeight(), 1);
    
    AppUtils.drawTransformedImage(gc, img, x + w - img.getWidth(), y + h - img.getHeight(), 3);
  }
}
