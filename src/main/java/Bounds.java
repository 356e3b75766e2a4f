/**
 * A rectangle on the screen: the area a preview sprite is centred in.
 */
public final class Bounds {
   public short x;
   public short y;
   public short width;
   public short height;
}
