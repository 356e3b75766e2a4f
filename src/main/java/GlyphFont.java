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
		int position = -1, s = 0, e = codePoints.length - 1, t = 0;
		if (c == codePoints[0]) {
			position = 0;
		} else if (c == codePoints[e]) {
			position = e;
		} else {
			boolean p = false;
			// 二分查找，区间较小时改为顺序查找
			while (e - s > 10) {
				t = (e + s) >> 1;
				if (c == codePoints[t]) {
					position = t;
					p = true;
					break;
				}
				if (c < codePoints[t]) {
					e = t;
				} else if (c > codePoints[t]) {
					s = t;
				}
			}
			if (!p) {
				for (int i = s; i < e; i++) {
					if (c == codePoints[i]) {
						position = i;
						break;
					}
				}
			}
		}
		// 没有此字,用"■"来代替
		if (position == -1) {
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
			ByteArrayInputStream btin = new ByteArrayInputStream(fontData);

			input = new DataInputStream(btin);

			int size = readUnsignedShort(input);
			GlyphFont.cellSize = size;
			GlyphFont.cellSize = 16; // 无法控制字体大小,此固定值为16
			size = readUnsignedShort(input); // 获取文字个数
			int[] charIndexs = new int[size]; // 记录字符编码

			// 每个字形占8字节，需要字行数
			int lineCount = cellSize / 8 + (cellSize % 8 == 0 ? 0 : 1);
			byte[][] result = new byte[size][];
			for (int i = 0; i < size; i++) {
				charIndexs[i] = GlyphFont.readInt(input);
				result[i] = new byte[(lineCount * lineCount) << 3];
				for (int u = 0; u < ((lineCount * lineCount) << 3); u++) {
					result[i][u] = (byte) readUnsignedByte(input);
				}
			}

			if (GlyphFont.codePoints == null) {
				GlyphFont.codePoints = charIndexs;
				GlyphFont.glyphs = result;
			} else {
				int[] tmpc = GlyphFont.codePoints;

				GlyphFont.codePoints = new int[tmpc.length + size];
				byte[][] tmp = GlyphFont.glyphs;
				GlyphFont.glyphs = new byte[GlyphFont.codePoints.length][];

				int n = 0, m = 0;
				// 有序插入所添加的字符
				for (int p = 0; p < GlyphFont.codePoints.length; p++) {
					if (n < size && (m >= tmpc.length || charIndexs[n] < tmpc[m])) {
						GlyphFont.codePoints[p] = charIndexs[n];
						GlyphFont.glyphs[p] = result[n];
						n++;
					} else {
						GlyphFont.codePoints[p] = tmpc[m];
						GlyphFont.glyphs[p] = tmp[m++];
					}
				}
			}
			input.close();
			btin.close();
		} catch (Exception igored) {
		}

	}

	public static int readInt(DataInputStream input) {
		return (readUnsignedShort(input) << 16) | (readUnsignedShort(input));
	}

	public static int readUnsignedShort(DataInputStream input) {
		return (readUnsignedByte(input) << 8) | readUnsignedByte(input);
	}

	public static int readUnsignedByte(DataInputStream input) {
		try {
			return input.readByte() & 0xFF;
		} catch (IOException igored) {

			igored.printStackTrace();
		}
		return 0;
	}
}
