/*
 * Vertical scroll bar widget that keeps a window of pageSize items starting at scrollPos within
 * total items, and turns it into a thumb position and length in pixels. setRange and scrollBy
 * change the window and recompute thumbY; updateThumb, setY and setTotal reset it to the top.
 * paint builds the thumb from three tiles of GameState.scrollTiles, and handleTouch turns taps
 * into the key events that canScroll checks.
 */
import javax.microedition.lcdui.Graphics;

public final class ScrollBar extends Widget {
   public short scrollPos = 0;
   private short scrollRange;
   public short pageSize;
   private short total;
   /**
    * Lowest top edge the thumb can take, used when the last item is selected.
    */
   private short thumbEndY;
   private short thumbY;
   static short minThumbSize = 8;

   /**
    * Depending on the widget's style, either the width or the height is forced to minThumbSize.
    */
   public ScrollBar(short x, short y, short width, short height, byte style, PanelScreen parent) {
      super(x, y, width, height, parent);
      this.scrollRange = this.pageSize = this.total = this.thumbEndY = this.thumbY = 0;
      this.setStyle((short)0);
      if(this.getStyle() == 0) {
         this.setWidth(minThumbSize);
         this.updateThumb();
      } else if(this.getStyle() == 1) {
         this.setHeight(minThumbSize);
         this.scrollPos = 0;
      }

   }

   public final void paint(Graphics g) {
      g.setColor(Palette.barColor);
      g.fillRect(super.x + 2, super.y + 2, super.width - 4, super.height - 4);
      if(this.getStyle() == 0) {
         GameState.scrollTiles.drawTile(g, super.x + 2, this.thumbY, 0);
         int length;
         // Long thumbs get middle tiles stacked from one tile below the top; the bottom cap is
         // drawn last at the thumb's end and covers any overlap. Thumbs of two tiles or less show
         // only the two caps.
         if((length = this.thumbLength()) > GameState.scrollTiles.tileHeight << 1) {
            int tile = 1;

            int tileOffset;
            do {
               tileOffset = tile * GameState.scrollTiles.tileHeight;
               GameState.scrollTiles.drawTile(g, super.x + 2, this.thumbY + tileOffset, 1);
               ++tile;
            } while(tileOffset <= length - (GameState.scrollTiles.tileHeight << 1));

            GameState.scrollTiles.drawTile(g, super.x + 2, this.thumbY + length - GameState.scrollTiles.tileHeight, 2);
         } else {
            GameState.scrollTiles.drawTile(g, super.x + 2, this.thumbY + GameState.scrollTiles.tileHeight, 2);
         }
      }

   }

   public final void updateThumb() {
      this.scrollPos = 0;
      this.thumbY = (short)(super.y + 2);
      this.thumbEndY = (short)(super.y + super.height - this.thumbLength() - 4);
   }

   public final void setX(short value) {
      super.setX(value);
      this.scrollPos = 0;
   }

   public final void setY(short value) {
      super.setY(value);
      this.updateThumb();
   }

   /**
    * With jump, target is an item index brought just into view: with pageSize 5, scrollPos 0 and
    * target 7, scrollPos becomes 3. Without jump the window moves one item, clamped to
    * 0..total-pageSize. Returns false when the target is already visible or the window is at its
    * limit.
    */
   public final boolean scrollBy(short target, boolean jump) {
      if(jump) {
         // 20480 and 40960 each combine two of the event bits canScroll tests: 4096|16384 and
         // 8192|32768.
         if(GameState.hasFlag(20480)) {
            if(target >= this.scrollPos) {
               return false;
            }

            this.scrollPos = target;
         } else if(GameState.hasFlag(40960)) {
            if(target < this.scrollPos + this.pageSize) {
               return false;
            }

            this.scrollPos = (short)(target - this.pageSize + 1);
         }
      } else if(GameState.hasFlag(20480)) {
         if(--this.scrollPos < 0) {
            this.scrollPos = 0;
            return false;
         }
      } else if(GameState.hasFlag(40960)) {
         if(++this.scrollPos > this.total - this.pageSize) {
            this.scrollPos = (short)(this.total - this.pageSize);
            return false;
         }
      }

      setRange(this.total, this.pageSize, this.scrollPos);
      return true;
   }

   /**
    * The track (height minus 4) is scaled by pageSize/total, with a floor of two tiles: height 84,
    * pageSize 5 and total 20 give 20.
    */
   private int thumbLength() {
      if(this.total == 0) {
         return GameState.scrollTiles.tileHeight << 1;
      } else {
         int length;
         if((length = (super.height - 4) * this.pageSize / this.total) < GameState.scrollTiles.tileHeight << 1) {
            length = GameState.scrollTiles.tileHeight << 1;
         }

         return length;
      }
   }

   public final short getScrollPos() {
      return this.scrollPos;
   }

   public final void setRange(short total, short pageSize, short scrollPos) {
      this.total = total;
      this.pageSize = pageSize;
      this.scrollPos = scrollPos;
      this.scrollRange = (short)(total - pageSize);
      if(this.scrollRange > 0) {
         // Selecting the last item pins the thumb to its end. Otherwise, for example, track 80,
         // thumb 20, range 15 and scrollPos 6 place it 6 * 60 / 15 = 24 pixels below y + 2.
         if(scrollPos == total - 1) {
            this.thumbY = this.thumbEndY;
         } else {
            this.thumbY = (short)(super.y + 2 + scrollPos * (super.height - 4 - this.thumbLength()) / this.scrollRange);
         }
      } else {
         this.thumbY = (short)(super.y + 2);
      }

   }

   public final boolean handleTouch() {
      // The tap areas are tileWidth wide and split at the thumb's middle; a hit sends a key press
      // rather than scrolling directly.
      int halfThumb = this.thumbLength() >> 1;
      // A touch above the thumb's middle pages up, below it pages down.
      if(GameState.isPointerIn(super.x, super.y, GameState.scrollTiles.tileWidth, this.thumbY - super.y + halfThumb)) {
         GameState.pressKey(4096);
         return true;
      } else if(GameState.isPointerIn(super.x, this.thumbY + halfThumb, GameState.scrollTiles.tileWidth, super.y + super.height - this.thumbY - halfThumb)) {
         GameState.pressKey(8192);
         return true;
      } else {
         return false;
      }
   }

   /**
    * Reports whether the event could move the window: back events need scrollPos above 0, forward
    * events need items left below the page.
    */
   public final boolean canScroll(int event) {
      if(event == 4096 || event == 16384) {
         if(this.scrollPos > 0) {
            return true;
         }
      } else if((event == 8192 || event == 32768) && this.scrollPos < this.total - this.pageSize) {
         return true;
      }

      return false;
   }

   public final short getTotal() {
      return this.total;
   }

   public final void setTotal(short total) {
      this.total = total;
      this.updateThumb();
   }
}
