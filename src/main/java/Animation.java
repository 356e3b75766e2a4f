/*
 * Loads a multi-part sprite animation from a binary resource and draws its sequences.
 * readAnimation parses the part table, the draw sequences and the timing groups. The load entry
 * points then decode one palettized image per part with readFrameImage and call assignFrameSize,
 * which fills each part's width and height from its image. Both steps must finish before
 * drawSequence reads widths and anchors from frameBounds. drawSequence walks one sequence's
 * four-short entries, resolving each frame id to a part through the inverted frameIndex table.
 */
import java.io.DataInputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class Animation {
   /**
    * One image per part, indexed by part number, the same index used for the part's frameBounds
    * record.
    */
   public Image[] frames;
   /**
    * Each sequence is a flat run of four-short entries: transform flags, frame id, x offset, y
    * offset.
    */
   public short[][] sequences;
   /**
    * Lowest values seen in sequence 1 while loading: minY from each entry's third value, minX from
    * its fourth. They start at zero, so only negative values lower them, and each is narrowed to a
    * byte.
    */
   private byte minX = 0;
   private byte minY = 0;
   private int partCount;
   /**
    * groupSteps and groupTicks are parallel: entry j of a group pairs a short value with an
    * unsigned byte count.
    */
   public short[][] groupSteps;
   public short[][] groupTicks;
   /**
    * After loading, maps a frame id to its part index; ids absent from the stream map to part 0.
    */
   public short[] frameIndex;
   /**
    * Seven shorts per part: three unsigned bytes from the stream, width, height (written by
    * assignFrameSize), anchor x, anchor y.
    */
   private short[] frameBounds;

   /**
    * Parses everything but the images. Any read error prints the stack trace and yields null,
    * which the callers then dereference inside their own catch blocks.
    */
   private static Animation readAnimation(DataInputStream in) {
      Animation anim = new Animation();
      try {
         short count = in.readShort();
         anim.partCount = count;
         anim.frameIndex = new short[count];
         anim.frameBounds = new short[count * 7];
         int offset = 0;

         for(int i = 0; i < count; ++i) {
            anim.frameIndex[i] = in.readShort();
            anim.frameBounds[offset] = (short)(in.readByte() & 255);
            anim.frameBounds[offset + 1] = (short)(in.readByte() & 255);
            anim.frameBounds[offset + 2] = (short)(in.readByte() & 255);
            // Slots 3 and 4 are left empty here; assignFrameSize later writes the image size into
            // them.
            anim.frameBounds[offset + 5] = in.readShort();
            anim.frameBounds[offset + 6] = in.readShort();
            offset += 7;
         }

         short sequenceCount = in.readShort();
         anim.sequences = new short[sequenceCount][];

         for(int seq = 0; seq < sequenceCount; ++seq) {
            short entries = (short)(in.readByte() & 255);
            // The entry count is an unsigned byte and each entry takes four shorts, so a count of
            // 3 gives a 12-slot array.
            int length = entries << 2;
            anim.sequences[seq] = new short[length];

            for(int j = 0; j < length; j += 4) {
               anim.sequences[seq][j] = (short)(in.readByte() & 255);
               anim.sequences[seq][j + 1] = in.readShort();
               anim.sequences[seq][j + 2] = in.readShort();
               anim.sequences[seq][j + 3] = in.readShort();
               if(seq == 1) {
                  if(anim.sequences[seq][j + 2] < anim.minY) {
                     anim.minY = (byte)anim.sequences[seq][j + 2];
                  }

                  if(anim.sequences[seq][j + 3] < anim.minX) {
                     anim.minX = (byte)anim.sequences[seq][j + 3];
                  }
               }
            }
         }

         // One byte before the group table is read and discarded so the following reads stay
         // aligned.
         in.readByte();
         short groupCount = (short)(in.readByte() & 255);
         anim.groupSteps = new short[groupCount][];
         anim.groupTicks = new short[groupCount][];

         for(int group = 0; group < groupCount; ++group) {
            short size = (short)(in.readByte() & 255);
            anim.groupSteps[group] = new short[size];
            anim.groupTicks[group] = new short[size];

            for(int j = 0; j < size; ++j) {
               anim.groupSteps[group][j] = in.readShort();
               anim.groupTicks[group][j] = (short)(in.readByte() & 255);
            }
         }

         short[] ids = anim.frameIndex;
         short maxId = 0;

         // Finds the largest id so the inverse table can be sized to hold it.
         for(int i = ids.length - 1; i >= 0; --i) {
            if(ids[i] > maxId) {
               maxId = ids[i];
            }
         }

         // Invert the list so that a frame id maps to its part index.
         short[] lookup = new short[maxId + 1];
         // With a duplicate id the last part index wins. Example: ids {5, 2} give a six-slot table
         // with lookup[5] = 0 and lookup[2] = 1.
         for(short i = 0; i < ids.length; ++i) {
            lookup[ids[i]] = i;
         }

         anim.frameIndex = lookup;
         return anim;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Draws every entry of sequence seq around (x, y). Each entry's anchor is moved to match its
    * transform so the anchor pixel lands on the same screen point. flipX and flipY mirror both the
    * offsets and each part's flags, and owner is only used for frame id 0.
    */
   public static final void drawSequence(Graphics g, Animation anim, int seq, int x, int y, boolean flipX, boolean flipY, Actor owner) {
      short[] seqData = anim.sequences[seq];
      int transform = 0;
      int i = 0;

      while(i < seqData.length) {
         short flags = seqData[i++];
         short frameId = seqData[i++];
         short part = anim.frameIndex[frameId];
         int offset = part * 7;
         // The three leading byte slots of the part record are skipped to reach the width.
         offset++;
         offset++;
         offset++;
         short width = anim.frameBounds[offset++];
         short height = anim.frameBounds[offset++];
         int anchorX = anim.frameBounds[offset++];
         int anchorY = anim.frameBounds[offset];
         // Flipping the whole sequence mirrors each part's own transform.
         int mirrored = flipX ? flags ^ 1 : flags;
         // In the anchor math bit 1 mirrors horizontally and bit 2 vertically; values 4 to 7 swap
         // the axes, so the anchor's x and y trade places and width and height exchange roles.
         // Example: width 20 and anchorX 5 under value 1 give anchorX 20 - 5 - 1 = 14.
         switch(flipY ? mirrored ^ 2 : mirrored) {
         case 0:
            transform = 0;
            break;
         case 1:
            anchorX = width - anchorX - 1;
            transform = 2;
            break;
         case 2:
            anchorY = height - anchorY - 1;
            transform = 1;
            break;
         case 3:
            anchorX = width - anchorX - 1;
            anchorY = height - anchorY - 1;
            transform = 3;
            break;
         case 4: {
            int previousX = anchorX;
            anchorX = height - anchorY - 1;
            anchorY = previousX;
            transform = 5;
            break;
         }
         case 5: {
            int previousX = anchorX;
            anchorX = anchorY;
            anchorY = previousX;
            transform = 4;
            break;
         }
         case 6: {
            int previousX = anchorX;
            anchorX = height - anchorY - 1;
            anchorY = width - previousX - 1;
            transform = 7;
            break;
         }
         case 7: {
            int previousX = anchorX;
            anchorX = anchorY;
            anchorY = width - previousX - 1;
            transform = 6;
            break;
         }
         default:
            break;
         }

         // Both offsets are consumed before the frame-id test, so the index reaches the next entry
         // even when this one draws no image. Example: x 100, offset 10 and anchorX 4 give 106
         // unflipped and 100 - 10 - 4 = 86 flipped.
         int drawX = flipX ? x - seqData[i++] - anchorX : x + seqData[i++] - anchorX;
         int drawY = flipY ? y - seqData[i++] - anchorY : y + seqData[i++] - anchorY;
         // Frame id 0 marks where the owner's own base is painted instead of a part image.
         if(frameId == 0) {
            if(owner != null) {
               owner.paintBase(g);
            }
            continue;
         }

         AppUtils.drawTransformedImage(g, anim.frames[part], drawX, drawY, transform);
      }

   }

   /**
    * Reads width, height, a format byte and a palette of ARGB ints, then expands packed palette
    * indexes into one int per pixel; createRGBImage is told to honour alpha. An unknown format
    * returns null, and any exception is rethrown unchanged through sneakyThrow.
    */
   private static final Image readFrameImage(DataInputStream in) {
      try {
         int width = in.readInt();
         int height = in.readInt();
         byte format = in.readByte();
         int pixelCount = width * height;
         int paletteSize;
         int[] palette = new int[paletteSize = in.readInt()];

         for(int i = 0; i < paletteSize; ++i) {
            palette[i] = in.readInt();
         }

         int[] pixels = new int[pixelCount];
         int pos = 0;
         int packed = 0;
         // The format byte gives the bits per palette index.
         switch(format) {
         // Format 0: two 4-bit indexes per byte, high nibble first; with an odd pixel count the
         // last low nibble is left unread.
         case 0:
            while(pos < pixelCount) {
               int value = in.readByte() & 255;
               pixels[pos++] = palette[value >> 4 & 15];
               if(pos >= pixelCount) {
                  break;
               }

               pixels[pos++] = palette[value & 15];
            }
            break;
         // Format 1: three bytes hold four 6-bit indexes, most significant first. step cycles 0 to
         // 3 and only step 0 reads input.
         case 1: {
            int step = 0;

            while(pos < pixelCount) {
               switch(step) {
               case 0:
                  packed = (in.readByte() & 255) << 16 | (in.readByte() & 255) << 8 | in.readByte() & 255;
                  pixels[pos++] = palette[packed >> 18 & 63];
                  step = 1;
                  continue;
               case 1:
                  pixels[pos++] = palette[packed >> 12 & 63];
                  step = 2;
                  continue;
               case 2:
                  pixels[pos++] = palette[packed >> 6 & 63];
                  step = 3;
                  continue;
               case 3:
                  pixels[pos++] = palette[packed & 63];
                  step = 0;
                  continue;
               default:
                  continue;
               }
            }
            break;
         }
         // Format 2: one unsigned byte per index.
         case 2:
            while(pos < pixelCount) {
               int value = in.readByte() & 255;
               pixels[pos++] = palette[value];
            }
            break;
         // Format 3: three bytes hold two 12-bit indexes, the high one first.
         case 3:
            while(pos < pixelCount) {
               int value = (in.readByte() & 255) << 16 | (in.readByte() & 255) << 8 | in.readByte() & 255;
               pixels[pos++] = palette[value >> 12 & 4095];
               if(pos >= pixelCount) {
                  break;
               }

               pixels[pos++] = palette[value & 4095];
            }
            break;
         // Format 4: one unsigned 16-bit index per pixel.
         case 4:
            while(pos < pixelCount) {
               int value = in.readShort() & 65535;
               pixels[pos++] = palette[value];
            }
            break;
         default:
            return null;
         }

         return Image.createRGBImage(pixels, width, height, true);
      } catch (Throwable thrown) {
         throw sneakyThrow(thrown);
      }
   }

   /**
    * Reads an animation and its images from a class-path resource and closes the stream. On any
    * exception, including the dereference of a null result from readAnimation, it closes the
    * stream, ignores close errors and returns null.
    */
   public static final Animation load(String path) {
      DataInputStream in = new DataInputStream(Animation.class.getResourceAsStream(path));

      try {
         Animation anim = readAnimation(in);
         anim.frames = new Image[in.readInt()];

         for(int i = 0; i < anim.frames.length; ++i) {
            anim.frames[i] = readFrameImage(in);
         }

         assignFrameSize(anim, anim.frames);
         in.close();
         System.gc();
         return anim;
      } catch (Exception e) {
         e.printStackTrace();
         try {
            in.close();
         } catch (Exception closeError) {
         }
         return null;
      }
   }

   /**
    * Same as load but for a stream the caller already holds, after skipping one leading byte. The
    * stream is closed on success but left open on failure.
    */
   public static final Animation readFromStream(DataInputStream in) {
      try {
         in.readByte();
         Animation anim = readAnimation(in);
         anim.frames = new Image[in.readInt()];

         for(int i = 0; i < anim.frames.length; ++i) {
            anim.frames[i] = readFrameImage(in);
         }

         assignFrameSize(anim, anim.frames);
         in.close();
         System.gc();
         return anim;
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Writes each part's image width and height into slots 3 and 4 of its record. frames must hold
    * at least partCount images, paired with parts by index.
    */
   private static final void assignFrameSize(Animation anim, Image[] frames) {
      int offset = 0;

      for(int i = 0; i < anim.partCount; ++i) {
         offset += 3;
         anim.frameBounds[offset++] = (short)frames[i].getWidth();
         anim.frameBounds[offset++] = (short)frames[i].getHeight();
         offset += 2;
      }

   }

   // Rethrows any throwable without declaring it.
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
   }
}
