/*
 * Draws the border of a parent widget in one of several numbered styles, covering the parent's own
 * rectangle. paint picks the style and builds the frame from the two static drawFrame helpers: a
 * stack of inset coloured rectangles, then four corner images. Styles 80 and 81 also draw a title
 * separator, and 81 adds a vertical divider. Colours and images come from the shared Palette and
 * GameState statics, so those must be loaded before the first paint.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class FrameUtil
  extends Widget
{
  /**
   * Copies the parent's bounds and scene, so the frame sits exactly over the parent. It keeps
   * those values even if the parent later moves.
   */
  public FrameUtil(short frameStyle, Widget parent)
  {
    super(parent.x, parent.y, parent.width, parent.height, parent.scene);
    style = frameStyle;
  }
  
  public final void paint(Graphics g)
  {
    int fX = x;
    int fY = y;
    
    // drawRect covers w+1 by h+1 pixels, so subtracting one makes the outer rectangle end on the
    // widget's last column and row.
    int fWidth = width - 1;
    int fHeight = height - 1;
    // A style with no case here draws nothing.
    switch (style)
    {
    case 3: 
      // Styles 3 and 4 draw only coloured rings. Style 1 also places the corner images on top of
      // the rings.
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
      // Style 2 is a two-tone bevel: the top and left edges use the first colour, the bottom and
      // right edges the second.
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
      
      // The separator sits one font height below the top, moved down by one pixel for each frame
      // ring. It is drawn as three lines (lineY-1, lineY, lineY+1), with the middle one in the
      // highlight colour.
      int lineY = y + GameState.font.getHeight() + Palette.frameColors.length;
      g.setColor(Palette.lineColor);
      g.drawLine(x + 2, lineY - 1, x + width - 4, lineY - 1);
      g.drawLine(x + 2, lineY + 1, x + width - 4, lineY + 1);
      g.setColor(Palette.highlightColor);
      g.drawLine(x + 2, lineY, x + width - 4, lineY);
      // Arrow images are centred on the separator by subtracting half their height. Anchor 20 is
      // TOP|LEFT; the right-hand copy goes through drawTransformedImage.
      g.drawImage(GameState.arrowImage, x, lineY - (GameState.arrowImage.getHeight() >> 1), 20);
      
      AppUtils.drawTransformedImage(g, GameState.arrowImage, x + width - GameState.arrowImage.getWidth(), lineY - (GameState.arrowImage.getHeight() >> 1), 2);
      
      return;
    case 81: 
      drawFrame(g, Palette.frameColors, fX, fY, fWidth, fHeight);
      drawFrame(g, GameState.frameImage, fX, fY, fWidth, fHeight);
      
      int splitLineY = y + GameState.font.getHeight() + Palette.frameColors.length;
      g.setColor(Palette.lineColor);
      g.drawLine(x + 2, splitLineY - 1, x + width - 4, splitLineY - 1);
      g.drawLine(x + 2, splitLineY + 1, x + width - 4, splitLineY + 1);
      g.setColor(Palette.highlightColor);
      g.drawLine(x + 2, splitLineY, x + width - 4, splitLineY);
      g.drawImage(GameState.arrowImage, x, splitLineY - (GameState.arrowImage.getHeight() >> 1), 20);
      
      AppUtils.drawTransformedImage(g, GameState.arrowImage, x + width - GameState.arrowImage.getWidth(), splitLineY - (GameState.arrowImage.getHeight() >> 1), 2);
      

      // The divider lies 100 pixels to the right of a 240-pixel-wide area centred on the screen.
      // For example, a 320-pixel screen gives (80>>1)+100 = 140.
      int dividerX = (GameState.screenWidth - 240 >> 1) + 100;
      g.setColor(Palette.lineColor);
      g.drawLine(x + dividerX, y + 2, x + dividerX, splitLineY - 1);
      g.drawLine(x + dividerX + 2, y + 2, x + dividerX + 2, splitLineY - 1);
      g.setColor(Palette.highlightColor);
      g.drawLine(x + dividerX + 1, y + 1, x + dividerX + 1, splitLineY);
      
      AppUtils.drawTransformedImage(g, GameState.arrowImage, x + dividerX - (GameState.arrowImage.getHeight() >> 1) + 1, y, 5);
      AppUtils.drawTransformedImage(g, GameState.arrowImage, x + dividerX - (GameState.arrowImage.getHeight() >> 1) + 1, splitLineY - GameState.arrowImage.getWidth() + 2, 6);
      
      return;
    }
  }
  
  /**
   * Each pass draws one rectangle and then moves inward by one pixel on every side. With three
   * colours and w=99, the widths drawn are 99, 97 and 95, so the rings touch without gaps.
   */
  public static void drawFrame(Graphics gc, int[] colors, int x, int y, int w, int h)
  {
    for (int i = 0; i < colors.length; i++)
    {
      gc.setColor(colors[i]);
      gc.drawRect(x, y, w, h);
      x++;
      y++;
      w -= 2;
      h -= 2;
    }
  }
  
  public static void drawFrame(Graphics gc, Image img, int x, int y, int w, int h)
  {
    // Undoes the minus one that paint applied, so the right and bottom images end flush with the
    // widget's real edge.
    w++;h++;
    gc.drawImage(img, x, y, 20);
    
    AppUtils.drawTransformedImage(gc, img, x + w - img.getWidth(), y, 2);
    
    AppUtils.drawTransformedImage(gc, img, x, y + h - img.getHeight(), 1);
    
    AppUtils.drawTransformedImage(gc, img, x + w - img.getWidth(), y + h - img.getHeight(), 3);
  }
}
