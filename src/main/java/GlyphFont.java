/*
 * Loads a bitmap font from a byte buffer and looks up the glyph bitmap for a character code.
 * `load` parses a header and fixed-size glyph records, then either installs them or merges them
 * into the existing tables, keeping `codePoints` sorted ascending and `glyphs` index-aligned with
 * it. `getGlyph` relies on that order to search `codePoints` and return the bitmap at the matching
 * index, falling back to the "■" glyph. The `read*` helpers decode big-endian values one byte at a
 * time.
 */
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

/**
 * 字体，位图字体
 * 
 */
public final class GlyphFont {

	/**
	 * 字体大小
	 */
	public static int cellSize;

	/**
	 * 每个字装换成的字节数组
	 */
	public static byte[][] glyphs;

	// no glyphs until the server sends the font (0x80010008); the login tells it how many the client has
	static {
		glyphs = new byte[0][];
	}

	/**
	 * 此字体所拥有的字的编码
	 */
	static int[] codePoints;

	/**
	 * 得到大小为<code>cellSize</code>的字
	 * 
	 * @param c
	 *            字符编码
	 * @return 位图信息,0为空白，1为有点
	 */
	public static final byte[] getGlyph(int c) {
		// Tests both ends first, then halves the range until at most ten entries remain, then
		// scans them linearly; `load` must have run at least once, or `codePoints` is null.
		int position = -1, low = 0, high = codePoints.length - 1, mid = 0;
		if (c == codePoints[0]) {
			position = 0;
		} else if (c == codePoints[high]) {
			position = high;
		} else {
			boolean found = false;
			// 二分查找，区间较小时改为顺序查找
			while (high - low > 10) {
				mid = (high + low) >> 1;
				if (c == codePoints[mid]) {
					position = mid;
					found = true;
					break;
				}
				if (c < codePoints[mid]) {
					high = mid;
				} else if (c > codePoints[mid]) {
					low = mid;
				}
			}
			if (!found) {
				for (int i = low; i < high; i++) {
					if (c == codePoints[i]) {
						position = i;
						break;
					}
				}
			}
		}
		// 没有此字,用"■"来代替
		if (position == -1) {
			// Linear scan of the whole table for the placeholder character, since it may sit
			// anywhere in the sorted codes.
			for (int i = 0; i < codePoints.length; i++) {
				if (codePoints[i] == 9632) {
					position = i;
					break;
				}
			}
		}
		return glyphs[position];
	}

	/**
	 * 加载
	 * 
	 * @param fontData
	 *            字体数据
	 */
	public static final void load(byte[] fontData) {
		DataInputStream input;
		try {
			ByteArrayInputStream bytesIn = new ByteArrayInputStream(fontData);

			input = new DataInputStream(bytesIn);

			// Header layout is an unsigned short size, then an unsigned short glyph count,
			// followed by that many records.
			int size = readUnsignedShort(input);
			GlyphFont.cellSize = size;
			// The header's size is read only to advance the stream, so every glyph is decoded as
			// 16 pixels.
			GlyphFont.cellSize = 16; // 无法控制字体大小,此固定值为16
			size = readUnsignedShort(input); // 获取文字个数
			int[] newCodes = new int[size]; // 记录字符编码

			// 每个字形占8字节，需要字行数
			int lineCount = cellSize / 8 + (cellSize % 8 == 0 ? 0 : 1);
			byte[][] newGlyphs = new byte[size][];
			for (int i = 0; i < size; i++) {
				newCodes[i] = GlyphFont.readInt(input);
				// With `cellSize` 16, `lineCount` is 2 and each bitmap is (2*2)<<3 = 32 bytes, so
				// a record is a 4-byte code plus 32 bytes.
				newGlyphs[i] = new byte[(lineCount * lineCount) << 3];
				for (int u = 0; u < ((lineCount * lineCount) << 3); u++) {
					newGlyphs[i][u] = (byte) readUnsignedByte(input);
				}
			}

			// On the first load the parsed arrays are taken as they are, so the font data itself
			// must list codes in ascending order.
			if (GlyphFont.codePoints == null) {
				GlyphFont.codePoints = newCodes;
				GlyphFont.glyphs = newGlyphs;
			} else {
				int[] oldCodes = GlyphFont.codePoints;

				GlyphFont.codePoints = new int[oldCodes.length + size];
				byte[][] oldGlyphs = GlyphFont.glyphs;
				GlyphFont.glyphs = new byte[GlyphFont.codePoints.length][];

				int newIndex = 0, oldIndex = 0;
				// 有序插入所添加的字符
				for (int i = 0; i < GlyphFont.codePoints.length; i++) {
					// Sorted merge that takes the new entry only when strictly smaller, so an
					// equal code keeps the old entry first and both copies stay in the table.
					if (newIndex < size && (oldIndex >= oldCodes.length || newCodes[newIndex] < oldCodes[oldIndex])) {
						GlyphFont.codePoints[i] = newCodes[newIndex];
						GlyphFont.glyphs[i] = newGlyphs[newIndex];
						newIndex++;
					} else {
						GlyphFont.codePoints[i] = oldCodes[oldIndex];
						GlyphFont.glyphs[i] = oldGlyphs[oldIndex++];
					}
				}
			}
			input.close();
			bytesIn.close();
		} catch (Exception ignored) {
		}

	}

	public static int readInt(DataInputStream input) {
		// Big-endian: code 0x0041 is read as bytes 00 00 00 41, giving (0<<16)|0x41.
		return (readUnsignedShort(input) << 16) | (readUnsignedShort(input));
	}

	public static int readUnsignedShort(DataInputStream input) {
		return (readUnsignedByte(input) << 8) | readUnsignedByte(input);
	}

	/**
	 * End of data raises an IOException that is caught here, so a truncated buffer yields zero
	 * bytes rather than stopping `load`.
	 */
	public static int readUnsignedByte(DataInputStream input) {
		try {
			return input.readByte() & 0xFF;
		} catch (IOException e) {

			e.printStackTrace();
		}
		return 0;
	}
}
