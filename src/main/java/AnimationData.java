import java.io.DataInputStream;
import java.io.IOException;

/**
 * The action tables of the player characters: for each action the global frame numbers it plays
 * (actionFrames), and for each frame the x, y of each of its parts (framePartOffsets, the parts
 * themselves are Character's npc0001.dat lists).
 * File (big-endian): s16 A; A x { u8 n; n x s16 frame }; s16 F; F x { u8 n; n x { s16 x; s16 y } }.
 */
public final class AnimationData {
   public short[][] actionFrames;
   public short[][] framePartOffsets;

   public static AnimationData load(String path) {
      AnimationData data = new AnimationData();
      try {
         DataInputStream in = new DataInputStream(AppUtils.openResource(path));
         data.actionFrames = new short[in.readShort()][];
         for(int i = 0; i < data.actionFrames.length; ++i) {
            data.actionFrames[i] = new short[in.readByte() & 255];
            for(int j = 0; j < data.actionFrames[i].length; ++j) {
               data.actionFrames[i][j] = in.readShort();
            }
         }

         data.framePartOffsets = new short[in.readShort()][];
         for(int i = 0; i < data.framePartOffsets.length; ++i) {
            data.framePartOffsets[i] = new short[(in.readByte() & 255) << 1];
            for(int j = 0; j < data.framePartOffsets[i].length; ++j) {
               data.framePartOffsets[i][j] = in.readShort();
            }
         }

         in.close();
      } catch (IOException ex) {
         ex.printStackTrace();
      }

      return data;
   }
}
