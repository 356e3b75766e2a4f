/*
 * Static helpers for a MIDP game client. They cover RMS persistence of primitive and string
 * arrays, reading resources and a simple packed archive, URL encoding, text wrapping and
 * splitting, copy-on-resize array insert and remove, and drawing helpers: clipped image regions
 * with Nokia DirectGraphics transforms, tiled images, digit-tile numbers and scrolling text. They
 * also build LCDUI Forms for text, coin and paired input. Persistence goes through accessRecord,
 * which keeps each store name to a single record with id 1. Many helpers read GameState: the
 * current screen's item list at fixed positions, the open dialog and the display. Static state is
 * shared between calls: the marquee fields between the two scrolling-text methods, and coinLimits,
 * which unpackCoinLimits or setCoinLimits must fill before showCoinsEditor or validateCoins reads
 * it.
 */
import com.nokia.mid.ui.DirectUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.lcdui.Alert;
import javax.microedition.lcdui.AlertType;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.TextField;
import javax.microedition.rms.RecordStore;

/**
 * Declared abstract and holds only static members, so callers use it without creating instances.
 */
public abstract class AppUtils {

    private static boolean initialized;
    private static Random random;
    /**
     * Lookup indexed by character code 0–255. A true entry marks a character that urlEncode copies
     * through unescaped; the space is the one such character that it rewrites, to '+'.
     */
    private static boolean[] safeUrlChars;

    // Nokia DirectGraphics manipulation values, indexed by transform number
    private static short[] manipulations;

    /**
     * Scroll state shared by drawClippedColoredText and drawScrollingText: marqueeOffset counts
     * 3-pixel scroll steps and marqueeDelay counts calls waited before scrolling starts. Every
     * overflowing line drawn by either method advances the same pair.
     */
    public static int marqueeOffset;
    public static int marqueeDelay;
    private static boolean ready;
    /**
     * Upper bounds for gold, silver and copper, filled by unpackCoinLimits. showCoinsEditor and
     * validateCoins read them without a null check, so unpackCoinLimits or setCoinLimits must run
     * first.
     */
    public static int[] coinLimits;

    static {
        initialized = false;
        random = new Random();

        // ASCII digits (48–57), upper-case letters (65–90) and lower-case letters (97–122) start
        // as safe; every other code starts as unsafe.
        safeUrlChars = new boolean[256];
        for(int i = 0; i < 256; i++)
            safeUrlChars[i] = i >= 48 && i <= 57 || i >= 65 && i <= 90 || i >= 97 && i <= 122;

        // Space, '-', '_', '.' and '*' are also passed through unescaped.
        safeUrlChars[32] = true;
        safeUrlChars[45] = true;
        safeUrlChars[95] = true;
        safeUrlChars[46] = true;
        safeUrlChars[42] = true;
        // drawImageTransformed never reads entry 0, because it handles transform 0 with a plain
        // drawImage instead of DirectGraphics.
        manipulations = (new short[] {
            0, 16384, 8192, 180, 16474, 270, 90, 8282
        });

        marqueeOffset = 0;
        marqueeDelay = 0;
        ready = true;
    }

    /**
     * Both logging methods have empty bodies, so their messages are discarded.
     */
    public static void logInfo(String message)
    {
    }

    public static void logDebug(String message)
    {
    }

    /**
     * Delegates to ByteCodec.decompress. Any exception is printed and null is returned, so callers
     * must be ready for a null result.
     */
    public static byte[] decompressBytes(byte data[])
    {
        byte result[] = null;
        try
        {
            result = ByteCodec.decompress(data);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return result;
    }


    public static int randomInt(int bound)
    {
        // Shifting left and then unsigned right by one clears the sign bit, so the value is
        // non-negative and the remainder falls in [0, bound) for a positive bound. For example,
        // nextInt() = -1 becomes 0x7FFFFFFF, and with bound 10 the result is 7. A bound of 0
        // throws ArithmeticException.
        return (random.nextInt() << 1 >>> 1) % bound;
    }

    /**
     * With read true, returns record 1 of the named store, or null if the store is empty or
     * anything fails. With read false, replaces the store's contents with data as record 1 and
     * returns null.
     */
    public static byte[] accessRecord(boolean read, byte data[], String name)
    {
        byte result[] = null;
        // A write with no data does nothing at all, so the stored record is left in place.
        if(data == null && !read)
            return null;
        if(!read)
            try
            {
                // Deleting the store first means the write below always meets a freshly created
                // empty store and takes the addRecord branch. When the store does not exist yet,
                // the delete throws and the exception is ignored.
                RecordStore.deleteRecordStore(name);
            }
            catch(Exception exception1) { }
        RecordStore store = null;
        try
        {
            // Opening with create set to true means a read of a store that was never written
            // creates an empty store and yields null, rather than an exception.
            if((store = RecordStore.openRecordStore(name, true)).getNumRecords() == 0)
            {
                if(!read)
                    store.addRecord(data, 0, data.length);
            }
            else
            if(read)
                result = store.getRecord(1);
            else
                store.setRecord(1, data, 0, data.length);
            // The store is closed on the success path so that its open count stays balanced.
            store.closeRecordStore();
        }
        catch(Exception exception)
        {
            try
            {
                // If openRecordStore itself failed, store is still null and this close throws a
                // NullPointerException, which the inner catch swallows. For a read, result then
                // stays null.
                store.closeRecordStore();
            }
            catch(Exception exception2) { }
        }
        return result;
    }

    /**
     * Serialises each byte through a DataBuffer and writes the bytes as the store's single record.
     * A null array writes nothing and keeps the previous record.
     */
    static void saveBytes(byte bytes[], String name)
    {
        if(bytes == null)
            return;
        DataBuffer out = null;
        out = new DataBuffer();
        for(int i = 0; i < bytes.length; i++)
            out.writeByte(bytes[i]);
        byte data[] = out.toByteArray();
        out.buffer = null;
        out = null;
        accessRecord(false, data, name);
    }

     /**
      * Same scheme with ints; loadIntArray reads them back in the same order. A null array leaves
      * the store unchanged.
      */
     static void saveInts(int values[], String name)
    {
        if(values == null)
            return;
        DataBuffer out = null;
        out = new DataBuffer();
        for(int i = 0; i < values.length; i++)
            out.writeInt(values[i]);

        byte data[] = out.toByteArray();
        out.buffer = null;
        out = null;
        accessRecord(false, data, name);
    }

    /**
     * Same scheme with shorts. Unlike saveBytes and saveInts, there is no null check, so values
     * must not be null.
     */
    static void saveShorts(short values[], String name)
    {
        DataBuffer out = null;
        out = new DataBuffer();
        for(int i = 0; i < values.length; i++)
            out.writeShort(values[i]);

        byte data[] = out.toByteArray();
        out.buffer = null;
        out = null;
        accessRecord(false, data, name);
    }

    /**
     * Writes each string with writeUTF, in array order, into a single record for loadStringArray.
     */
    static void saveStrings(String values[], String name)
    {
        DataBuffer out = null;
        out = new DataBuffer();
        for(int i = 0; i < values.length; i++)
        {
            // Null entries are replaced with "" inside the caller's own array before writing, so
            // the passed array is modified by this call.
            if(values[i] == null)
                values[i] = "";
            out.writeUTF(values[i]);
        }

        byte data[] = out.toByteArray();
        out.buffer = null;
        out = null;
        accessRecord(false, data, name);
    }

    /**
     * Returns the raw bytes of record 1, or null when the store is empty or cannot be read.
     */
    static final byte[] readRecord(String name)
    {
        return accessRecord(true, null, name);
    }

    /**
     * Decodes exactly count bytes from the stored record. The caller supplies count. A missing
     * record, or any exception while reading, yields null instead of a partial array.
     */
    static final byte[] loadByteArray(String name, int count)
    {
        try
        {
            byte values[] = new byte[count];
            byte data[] = null;
            if((data = accessRecord(true, null, name)) == null)
                return null;
            DataBuffer in = new DataBuffer(data);
            for(int j = 0; j < count; j++)
                values[j] = in.readByte();

            return values;
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Decodes up to count ints. A missing record, or a failure before reading starts, yields null.
     */
    static final int[] loadIntArray(String name, int count)
    {
        try
        {
            int values[] = new int[count];
            byte data[] = null;
            if((data = accessRecord(true, null, name)) == null)
                return null;
            DataBuffer in = new DataBuffer(data);
            int j = 0;
            try
            {
                for(; j < count; j++)
                    values[j] = in.readInt();

            }
            catch(Exception exception2)
            {
                // If a read throws part way through, the ints read so far are returned and the
                // remaining slots keep 0. The byte, short and string loaders return null in that
                // case instead.
                return values;
            }
            return values;
        }
        catch(Exception exception1)
        {
            return null;
        }
    }

    /**
     * Decodes count shorts. It returns null when the record is missing or any read fails.
     */
    static final short[] loadShortArray(String name, int count)
    {
        try
        {
            short values[] = new short[count];
            byte data[] = null;
            if((data = accessRecord(true, null, name)) == null)
                return null;
            DataBuffer in = new DataBuffer(data);
            for(int j = 0; j < count; j++)
                values[j] = in.readShort();

            return values;
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Decodes count UTF strings in the order saveStrings wrote them. It returns null when the
     * record is missing or any read fails.
     */
    static final String[] loadStringArray(String name, int count)
    {
        try
        {
            String values[] = new String[count];
            byte data[] = null;
            if((data = accessRecord(true, null, name)) == null)
                return null;
            DataBuffer in = new DataBuffer(data);
            for(int j = 0; j < count; j++)
                values[j] = in.readUTF();

            return values;
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    /**
     * Reads one entry from a packed resource. The layout is a UTF header "PKG0", an int entry
     * count, that many (UTF name, int size) pairs, and then the entries' bytes concatenated in
     * table order. It returns null when the header or the name does not match.
     */
    private static byte[] readPackedResource(String path, String entryName)
    {
        byte data[] = null;
        int offset = 0;
        int size = -1;
        InputStream stream = null;
        try
        {
            stream = AppUtils.class.getResourceAsStream(path);
            DataInputStream in;
            if(0 != (in = new DataInputStream(stream)).readUTF().compareTo("PKG0"))
                return null;
            int entryCount = in.readInt();
            // offset sums the sizes of the entries that come before the match. Once size is set,
            // later entries are no longer added. For example, with table a:10, b:20, c:5 and
            // entryName "c", offset = 30 and size = 5.
            for(int i = 0; i < entryCount; i++)
            {
                String entry = in.readUTF();
                int entrySize = in.readInt();
                // If the name appears more than once, offset stops at the first occurrence, while
                // size is overwritten by the last occurrence.
                if(entryName.compareTo(entry) == 0)
                    size = entrySize;
                if(size == -1)
                    offset += entrySize;
            }

            if(size == -1)
                return null;
            data = new byte[size];
            // The data area starts right after the table that was just consumed, so skipping
            // offset bytes positions the stream at the wanted entry.
            in.skip(offset);
            in.readFully(data);
            in.close();
            in = null;
        }
        catch(Exception exception)
        {
        }
        finally
        {
            try
            {
                // stream is null when the resource is missing. The NullPointerException from this
                // close is swallowed, and data stays null.
                stream.close();
            }
            catch(Exception exception1) { }
        }
        return data;
    }

    /**
     * Form-style URL encoding. Table-safe ASCII characters are copied as they are, a space becomes
     * '+', and every other char is written as %XX escapes of its bytes. Each unsafe char, or a
     * high/low surrogate pair, is encoded on its own. For example, "a b" becomes "a+b", and U+00E9
     * becomes "%C3%A9".
     */
    public static String urlEncode(String text)
    {
        StringBuffer pending = new StringBuffer();
        StringBuffer result = new StringBuffer(text.length());
        boolean afterSafe = false;
        for(int i = 0; i < text.length(); i++)
        {
            char c;
            // Chars at or above 256 skip the table lookup through short-circuit evaluation, so
            // they never index outside the 256-entry table and are always escaped.
            if((c = text.charAt(i)) < '\u0100' && safeUrlChars[c])
            {
                if(c == ' ')
                    c = '+';
                result.append(c);
                afterSafe = true;
            } else
            {
                try
                {
                    if(afterSafe)
                    {
                        // pending is also cleared after every escape below, so each unsafe
                        // character or surrogate pair is encoded by itself.
                        pending = new StringBuffer();
                        afterSafe = false;
                    }
                    pending.append(c);
                    // A high surrogate followed by a low surrogate is taken as one unit, and the
                    // loop index skips the low half. A high surrogate at the end of the text is
                    // encoded alone.
                    if(c >= '\uD800' && c <= '\uDBFF' && i + 1 < text.length())
                    {
                        char low;
                        if((low = text.charAt(i + 1)) >= '\uDC00' && low <= '\uDFFF')
                        {
                            pending.append(low);
                            i++;
                        }
                    }
                }
                catch(Exception exception)
                {
                    pending = new StringBuffer();
                    continue;
                }
                String pendingText = pending.toString();
                ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
                DataOutputStream dataOut = new DataOutputStream(bytesOut);
                try
                {
                    // writeUTF emits a two-byte length prefix followed by Java's modified UTF-8.
                    // Each char of a surrogate pair therefore becomes its own three-byte sequence,
                    // six bytes in all.
                    dataOut.writeUTF(pendingText);
                    dataOut.flush();
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                byte encoded[];
                // Drops the two length-prefix bytes so that only the character bytes get escaped.
                byte utf8[] = new byte[(encoded = bytesOut.toByteArray()).length - 2];
                for(int j = 0; j < utf8.length; j++)
                    utf8[j] = encoded[j + 2];

                for(int j = 0; j < utf8.length; j++)
                {
                    result.append('%');
                    // Bytes are signed, so the shift sign-extends, and masking with 0xf restores
                    // the nibble. For example, 0xC3 is stored as -61; -61 >> 4 is -4, and -4 & 0xf
                    // is 12, giving 'C'. The low nibble gives '3'.
                    result.append(hexDigit(utf8[j] >> 4 & 0xf, 16));
                    result.append(hexDigit(utf8[j] & 0xf, 16));
                }

                pending = new StringBuffer();
                try
                {
                    dataOut.close();
                    bytesOut.close();
                }
                catch(Exception exception2)
                {
                    exception2.printStackTrace();
                }
            }
        }

        return result.toString();
    }

    /**
     * Converts a nibble 0–15 to '0'–'9' or upper-case 'A'–'F'. Out-of-range values give '0'. The
     * radix argument is not read.
     */
    private static char hexDigit(int value, int radix)
    {
        if(value >= 16 || value < 0)
            return '0';
        if(value < 10)
            return (char)(value + 48);
        else
            return (char)(value + 65 - 10);
    }

    /**
     * Greedily breaks text into lines no wider than width pixels, measured one char at a time with
     * font. A '\n' always ends a line and is dropped. When a char would overflow the line, the
     * line ends before it and that char starts the next line.
     */
    public static String[] wrapText(String text, int width, Font font)
    {
        // A width of 0 returns the text unsplit as a single line, and also avoids dividing by zero
        // below.
        if(width == 0)
        {
            String single[] = new String[1];
            single[0] = text;
            return single;
        }
        text = new String(text);
        int lineWidth = 0;
        int breaks = 0;
        int pos = 0;
        int length = text.length();
        Vector lines = null;
        // The initial capacity is a rough estimate of the line count (total width divided by
        // width), growing 4 at a time.
        lines = new Vector(font.stringWidth(text) / width, 4);
        int lineStart = 0;
        for(; lineStart < length;)
        {
            char carried = '\0';
            // Stops with pos on the char that ended the line: either a '\n' or the first char that
            // does not fit. pos equals length when the text runs out.
            for(; pos < length; pos++)
            {
                char ch;
                if((ch = text.charAt(pos)) == '\n')
                {
                    if(++breaks == 2)
                    {
                        lines.size();
                    }
                    break;
                }
                int charWidth;
                if(lineWidth + (charWidth = font.charWidth(ch)) > width)
                    break;
                lineWidth += charWidth;
            }

            boolean carry = false;
            // carry marks a break caused by width, not by a newline. The overflowing char is kept
            // for the next line instead of being discarded.
            if(pos < length)
                switch(text.charAt(pos))
                {
                case 10: // '\n'
                    break;

                default:
                    carry = true;
                    carried = text.charAt(pos);
                    break;
                }
            lines.addElement(pos > lineStart ? text.substring(lineStart, pos) : "");
            // pos moves one past the break char. In the carry case, lineStart is stepped back onto
            // that char, and lineWidth is seeded with its width, so the next scan begins at pos +
            // 1 with that char already counted. For example, if "abcd" breaks at 'c', the line is
            // "ab", and the next line starts at 'c' with the scan at 'd'.
            lineStart = ++pos;
            if(carry)
            {
                lineStart--;
                lineWidth = font.charWidth(carried);
            } else
            {
                lineWidth = 0;
            }
        }

        String result[] = new String[lines.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = (String)lines.elementAt(i);

        return result;
    }

    /**
     * Accepts text only if its length is at most maxLength and every char is in an allowed range.
     * On rejection, when form is given, it shows an alert naming the offending char, then returns
     * to form.
     */
    public static boolean validateInput(String text, byte maxLength, Form form)
    {
        int length = text.length();
        char invalidChar = ' ';
        StringBuffer buffer;
        buffer = new StringBuffer(text);
        boolean valid = true;
        // When the text is too long, no char is inspected, and invalidChar stays ' ' in the alert
        // message.
        if(buffer.length() <= maxLength)
        {
            for(int j = 0; j < length; j++)
            {
                char c = buffer.charAt(j);
                // Allowed chars are U+4E00–U+9FA4, '_' through 'z' (which includes '`' and the
                // lower-case letters), '0'–'9' and 'A'–'Z'. The final comparisons against negative
                // numbers can never hold for a char value, so every other character is rejected.
                boolean allowed = ((c < '\u4E00' || c > '\u9FA4') && (c < '_' || c > 'z') && (c < '0' || c > '9') && (c < 'A' || c > 'Z') ? c > -24668 || c < -45568 ? false : true : true);
                if(!allowed)
                {
                    valid = false;
                    invalidChar = buffer.charAt(j);
                    break;
                }
            }

        } else
        {
            valid = false;
        }
        if(form != null && !valid)
        {
            Alert alert;
            (alert = new Alert("", (new StringBuffer()).append("\u60A8\u8F93\u5165\u7684\u5185\u5BB9\u4E2D\u6709\u975E\u6CD5\u5B57\u7B26'").append(invalidChar).append("'").append(",\u8BF7\u91CD\u65B0\u8F93\u5165").toString(), null, AlertType.ALARM)).setTimeout(Alert.FOREVER);
            GameState.midlet.display.setCurrent(alert, form);
        }
        return valid;
    }

    /**
     * Splits at separator or '\n'. Because the limit equals the text length, no part is cut for
     * length.
     */
    public static String[] splitWords(String text, char separator)
    {
        return splitText(text, text.length(), separator, true);
    }

    /**
     * Like splitWords, but a part is also cut after maxLength chars.
     */
    public static String[] splitWordsLimited(String text, int maxLength, char separator)
    {
        return splitText(text, maxLength, separator, true);
    }

    /**
     * Builds parts char by char. A part ends at the last char, at '\n', at separator, or after
     * maxLength chars. Each part then has its separators turned into spaces and is trimmed. For
     * example, "ab cd" with separator ' ' gives "ab " and "cd", which become "ab" and "cd". The
     * flag argument is not read.
     */
    private static String[] splitText(String text, int maxLength, char separator, boolean flag)
    {
        int length = text.length();
        Vector parts = null;
        parts = new Vector();
        for(int j = 0; j < length; j++)
        {
            String part = "";
            for(int count = 0; count < maxLength; count++)
            {
                char ch;
                part = (new StringBuffer()).append(part).append(ch = text.charAt(j)).toString();
                // At the final char, the part is closed even if it is a separator, so the text's
                // tail is never lost.
                if(j == length - 1)
                {
                    parts.addElement(part);
                    break;
                }
                // The terminator stays in the part; the replace and trim below remove it.
                // Consecutive separators give empty strings: "a  b" yields "a", "" and "b".
                if(ch == '\n' || ch == separator)
                {
                    parts.addElement(part);
                    break;
                }
                if(count == maxLength - 1)
                {
                    // A part cut for length gets a trailing '\n'. trim later removes it, because
                    // trim strips all chars at or below ' '.
                    parts.addElement((new StringBuffer()).append(part).append("\n").toString());
                    break;
                }
                // The index advances only while the part continues. After a break, the outer
                // loop's j++ steps past the terminating char.
                j++;
            }

        }

        String result[] = new String[parts.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = ((String)parts.elementAt(i)).replace(separator, ' ').trim();

        return result;
    }

    /**
     * Returns a new array with the inserted row blocks placed at index and the old blocks after
     * them shifted right. Only the outer arrays are copied; the inner arrays are shared. index
     * must lie between 0 and blocks.length.
     */
    public static final int[][][] insertBlocks(int blocks[][][], int index, int inserted[][][])
    {
        int count = inserted.length;
        int result[][][] = null;
        int length = blocks.length;
        result = new int[length + count][][];
        System.arraycopy(blocks, 0, result, 0, index);
        // count is an array length and so never negative. The else branch runs only for an empty
        // insert, where index - 0 copies the tail unchanged.
        if(count > 0)
            System.arraycopy(blocks, index, result, index + count, length - index);
        else
            System.arraycopy(blocks, index - count, result, index, (length + count) - index);
        System.arraycopy(inserted, 0, result, index, inserted.length);
        return result;
    }

    /**
     * Copy-on-resize helper. Keeps [0, index), then for delta > 0 shifts the tail right, leaving
     * delta null slots at index; for delta < 0 drops -delta entries at index. For example,
     * [A,B,C,D] with index 1 gives [A,null,B,C,D] for delta 1 and [A,C,D] for delta -1. Indices
     * outside the array make arraycopy throw.
     */
    private static int[][] resizeRows(int rows[][], int index, int delta)
    {
        int length = rows.length;
        int result[][] = null;
        result = new int[length + delta][];
        System.arraycopy(rows, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(rows, index, result, index + delta, length - index);
        else
            System.arraycopy(rows, index - delta, result, index, (length + delta) - index);
        return result;
    }

    public static final int[][] insertRow(int rows[][], int index, int row[])
    {
        int result[][];
        int delta = 1;
        (result = resizeRows(rows, index, delta))[index] = row;
        return result;
    }

    /**
     * Returns a copy without the row at index, which must be less than rows.length.
     */
    public static final int[][] removeRow(int rows[][], int index)
    {
        int delta = -1;
        int result[][] = null;
        result = resizeRows(rows, index, delta);
        return result;
    }

    /**
     * Same layout rules as resizeRows, for short rows.
     */
    private static short[][] resizeShortRows(short rows[][], int index, int delta)
    {
        int length = rows.length;
        short result[][] = null;
        result = new short[length + delta][];
        System.arraycopy(rows, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(rows, index, result, index + delta, length - index);
        else
            System.arraycopy(rows, index - delta, result, index, (length + delta) - index);
        return result;
    }

    public static final short[][] insertShortRow(short rows[][], int index, short row[])
    {
        short result[][];
        int delta = 1;
        (result = resizeShortRows(rows, index, delta))[index] = row;
        return result;
    }

    public static final short[][] removeShortRow(short rows[][], int index)
    {
        int delta = -1;
        short result[][] = null;
        result = resizeShortRows(rows, index, delta);
        return result;
    }

    /**
     * Same layout rules as resizeRows, for byte rows.
     */
    private static byte[][] resizeByteRows(byte rows[][], int index, int delta)
    {
        int length = rows.length;
        byte result[][] = null;
        result = new byte[length + delta][];
        System.arraycopy(rows, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(rows, index, result, index + delta, length - index);
        else
            System.arraycopy(rows, index - delta, result, index, (length + delta) - index);
        return result;
    }

    public static final byte[][] insertByteRow(byte rows[][], int index, byte row[])
    {
        byte result[][];
        int delta = 1;
        (result = resizeByteRows(rows, index, delta))[index] = row;
        return result;
    }

    public static final byte[][] removeByteRow(byte rows[][], int index)
    {
        int delta = -1;
        byte result[][] = null;
        result = resizeByteRows(rows, index, delta);
        return result;
    }

    /**
     * Same layout rules as resizeRows, for Object arrays. The element references are shared, not
     * cloned.
     */
    private static Object[] resizeObjects(Object values[], int index, int delta)
    {
        int length = values.length;
        Object result[] = null;
        result = new Object[length + delta];
        System.arraycopy(values, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(values, index, result, index + delta, length - index);
        else
            System.arraycopy(values, index - delta, result, index, (length + delta) - index);
        return result;
    }

    public static final Object[] insertObject(Object values[], int index, Object value)
    {
        Object result[];
        int delta = 1;
        (result = resizeObjects(values, index, delta))[index] = value;
        return result;
    }

    public static final Object[] removeObject(Object values[], int index)
    {
        int delta = -1;
        Object result[] = null;
        result = resizeObjects(values, index, delta);
        return result;
    }

    /**
     * Same layout rules as resizeRows, for String arrays.
     */
    private static String[] resizeStrings(String values[], int index, int delta)
    {
        int length = values.length;
        String result[] = null;
        result = new String[length + delta];
        System.arraycopy(values, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(values, index, result, index + delta, length - index);
        else
            System.arraycopy(values, index - delta, result, index, (length + delta) - index);
        return result;
    }

    public static final String[] insertString(String values[], int index, String value)
    {
        String result[];
        int delta = 1;
        (result = resizeStrings(values, index, delta))[index] = value;
        return result;
    }

    /**
     * Opens a gap of inserted.length slots at index and copies inserted into it. An empty inserted
     * array just returns a copy.
     */
    public static final String[] insertStrings(String values[], int index, String inserted[])
    {
        String result[] = resizeStrings(values, index, inserted.length);
        System.arraycopy(inserted, 0, result, index, inserted.length);
        return result;
    }

    public static final String[] removeString(String values[], int index)
    {
        int delta = -1;
        String result[] = null;
        result = resizeStrings(values, index, delta);
        return result;
    }

    /**
     * Same layout rules as resizeRows, for int arrays. Opened slots start at 0.
     */
    private static int[] resizeInts(int values[], int index, int delta)
    {
        int length = values.length;
        int result[] = null;
        result = new int[length + delta];
        System.arraycopy(values, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(values, index, result, index + delta, length - index);
        else
            System.arraycopy(values, index - delta, result, index, (length + delta) - index);
        return result;
    }

    /**
     * The index argument is ignored: the value is always placed at position 0, and every existing
     * element moves up by one.
     */
    public static final int[] prependInt(int values[], int index, int value)
    {
        int result[];
        int delta = 1;
        (result = resizeInts(values, 0, delta))[0] = value;
        return result;
    }

    /**
     * Opens inserted.length slots at index and fills them with inserted in order.
     */
    public static final int[] insertInts(int values[], int index, int inserted[])
    {
        int result[] = resizeInts(values, index, inserted.length);
        System.arraycopy(inserted, 0, result, index, inserted.length);
        return result;
    }

    public static final int[] removeInt(int values[], int index)
    {
        int delta = -1;
        int result[] = null;
        result = resizeInts(values, index, delta);
        return result;
    }

    /**
     * Same layout rules as resizeRows, for short arrays.
     */
    private static short[] resizeShorts(short values[], int index, int delta)
    {
        int length = values.length;
        short result[] = null;
        result = new short[length + delta];
        System.arraycopy(values, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(values, index, result, index + delta, length - index);
        else
            System.arraycopy(values, index - delta, result, index, (length + delta) - index);
        return result;
    }

    public static final short[] insertShort(short values[], int index, short value)
    {
        short result[];
        int delta = 1;
        (result = resizeShorts(values, index, delta))[index] = value;
        return result;
    }

    public static final short[] removeShort(short values[], int index)
    {
        int delta = -1;
        short result[] = null;
        result = resizeShorts(values, index, delta);
        return result;
    }

    /**
     * Same layout rules as resizeRows, for byte arrays.
     */
    private static byte[] resizeBytes(byte values[], int index, int delta)
    {
        int length = values.length;
        byte result[] = null;
        result = new byte[length + delta];
        System.arraycopy(values, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(values, index, result, index + delta, length - index);
        else
            System.arraycopy(values, index - delta, result, index, (length + delta) - index);
        return result;
    }

    public static final byte[] insertByte(byte values[], int index, byte value)
    {
        byte result[];
        int delta = 1;
        (result = resizeBytes(values, index, delta))[index] = value;
        return result;
    }

    public static final byte[] removeByte(byte values[], int index)
    {
        int delta = -1;
        byte result[] = null;
        result = resizeBytes(values, index, delta);
        return result;
    }

    /**
     * Removes count chars starting at index. For example, "hello" with index 1 and count 2 gives
     * "hlo". A negative count makes delta positive, which instead opens a gap of zero chars.
     */
    public static final char[] removeChars(char chars[], int index, int count)
    {
        int delta = -count;
        int length = chars.length;
        char result[] = null;
        result = new char[length + delta];
        System.arraycopy(chars, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(chars, index, result, index + delta, length - index);
        else
            System.arraycopy(chars, index - delta, result, index, (length + delta) - index);
        return result;
    }

    /**
     * Inserts vector at index; the later elements move up by one. index must lie between 0 and the
     * array length.
     */
    public static final Vector[] insertVector(Vector vectors[], int index, Vector vector)
    {
        int delta = 1;
        int length = vectors.length;
        Vector result[] = null;
        result = new Vector[length + delta];
        System.arraycopy(vectors, 0, result, 0, index);
        System.arraycopy(vectors, index, result, index + 1, length - index);
        result[index] = vector;
        return result;
    }

    public static final Actor[] appendActor(Actor actors[], Actor actor)
    {
        int delta = 1;
        Actor result[];
        (result = resizeActors(actors, actors.length, delta))[result.length - 1] = actor;
        return result;
    }

    public static final Actor[] removeActor(Actor actors[], int index)
    {
        int delta = -1;
        Actor result[] = null;
        result = resizeActors(actors, index, delta);
        return result;
    }

    /**
     * Same layout rules as resizeRows, for Actor arrays.
     */
    private static Actor[] resizeActors(Actor actors[], int index, int delta)
    {
        int length = actors.length;
        Actor result[] = null;
        result = new Actor[length + delta];
        System.arraycopy(actors, 0, result, 0, index);
        if(delta > 0)
            System.arraycopy(actors, index, result, index + delta, length - index);
        else
            System.arraycopy(actors, index - delta, result, index, (length + delta) - index);
        return result;
    }

    /**
     * Matches by getId() rather than by reference. It scans from the end, so with duplicate ids
     * the highest index is returned, and -1 when none match.
     */
    public static final int indexOfActor(Actor actors[], Actor actor)
    {
        for(int i = actors.length - 1; i >= 0; i--)
            if(actors[i].getId() == actor.getId())
                return i;

        return -1;
    }

    public static final void drawLineColor(Graphics g, int x1, int y1, int x2, int y2, int color)
    {
        g.setColor(color);
        // MIDP drawLine includes both endpoints. Shortening a vertical or horizontal line by one
        // pixel makes it cover exactly the span length, so (0,5)-(10,5) draws x 0..9. A single
        // point (x1 == x2, y1 == y2) takes the vertical branch.
        if(x1 == x2)
            y2--;
        else
        if(y1 == y2)
            x2--;
        g.drawLine(x1, y1, x2, y2);
    }

    public static final void fillRectColor(Graphics g, int x, int y, int width, int height, int color)
    {
        g.setColor(color);
        g.fillRect(x, y, width, height);
    }

    public static final void drawRectColor(Graphics g, int x, int y, int width, int height, int color)
    {
        g.setColor(color);
        // drawRect covers width + 1 by height + 1 pixels, so subtracting 1 makes the outline
        // exactly width by height.
        g.drawRect(x, y, width - 1, height - 1);
    }

    public static void drawText(Graphics g, String text, int x, int y, int topColor, int bottomColor)
    {
        FontRenderer.setColors(topColor, bottomColor);
        FontRenderer.drawText(g, 12, text, x, y, 20);
    }

    public static void drawSmallTextColor(Graphics g, String text, int x, int y, int color)
    {
        FontRenderer.setColor(color);
        FontRenderer.drawText(g, 12, text, x, y, 20);
    }

    /**
     * Turns FontRenderer bold on for this one call and back off afterwards, so later text is not
     * bold. The flag argument is not read.
     */
    public static void drawSmallTextBold(Graphics g, String text, int x, int y, int color, boolean 
            flag)
    {
        FontRenderer.setBold(true);
        FontRenderer.setColor(color);
        FontRenderer.drawText(g, 12, text, x, y, 20);
        FontRenderer.setBold(false);
    }

    public static int smallTextWidth(String text)
    {
        // A null text measures as 0 instead of reaching FontRenderer.
        if(text == null)
        {
            return 0;
        } else
        {
            return FontRenderer.measureText(text, 12);
        }
    }

    public static final void drawShadowText(Graphics g, String text, int x, int y, int topColor, 
            int bottomColor, int i1)
    {
        // The black copy offset by (+1, +1) is drawn first, so the coloured text drawn next covers
        // it and only the shadow's edge stays visible.
        drawText(g, text, x + 1, y + 1, 0, 0);
        drawText(g, text, x, y, topColor, bottomColor);
    }

    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int color, 
            int l)
    {
        g.setColor(0);
        // Anchor 0 is treated by MIDP as TOP|LEFT. The black copy at (+1, +1) goes under the
        // coloured pass.
        g.drawString(text, x + 1, y + 1, 0);
        g.setColor(color);
        g.drawString(text, x, y, 0);
    }

    public static final void drawGradientText(Graphics g, String text, int x, int y, int topColor, 
            int bottomColor)
    {
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        // Averages the two colours per channel. For example, 0xFF0000 and 0x0000FF give (255 + 0)
        // >> 1 = 127 for red and blue, that is 0x7F007F.
        int middleColor = ((topColor >> 16 & 0xff) + (bottomColor >> 16 & 0xff) >> 1 << 16) + ((topColor >> 8 & 0xff) + (bottomColor >> 8 & 0xff) >> 1 << 8) + ((topColor & 0xff) + (bottomColor & 0xff) >> 1);
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        // The text is drawn three times, each time clipped to one horizontal band: top colour for
        // the first half of lineHeight, middle colour for the next quarter, bottom colour from
        // three quarters down. With lineHeight 16 the bands start at y, y+8 and y+12. setClip
        // replaces rather than intersects the caller's clip, so the clip is restored at the end.
        g.setClip(x, y, GameState.screenWidth, GameState.lineHeight / 2);
        g.setColor(topColor);
        g.drawString(text, x, y, 0);
        g.setClip(x, y + GameState.lineHeight / 2, GameState.screenWidth, GameState.lineHeight / 4);
        g.setColor(middleColor);
        g.drawString(text, x, y, 0);
        g.setClip(x, y + (GameState.lineHeight / 4) * 3, GameState.screenWidth, GameState.lineHeight);
        g.setColor(bottomColor);
        g.drawString(text, x, y, 0);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawColoredText(Graphics g, String text, int x, int y, int color)
    {
        g.setColor(color);
        g.drawString(text, x, y, 20);
    }

    public static final void drawImageAt(Graphics g, Image image, int x, int y)
    {
        g.drawImage(image, x, y, 20);
    }

    public static final void drawTransformedImage(Graphics g, Image image, int x, int y, int transform)
    {
        drawTransformedImageAnchored(g, image, x, y, transform, 20);
    }

    /**
     * Draws the whole image through drawRegion with the given Sprite-style transform, at anchor
     * point (x, y).
     */
    public static final void drawTransformedImageAnchored(Graphics g, Image image, int x, int y, int transform, int anchor)
    {
        int width = 0;
        int height = 0;
        width = image.getWidth();
        height = image.getHeight();
        g.drawRegion(image, 0, 0, width, height, transform, x, y, anchor);
    }

    public static final void drawImageTiled(Graphics g, Image image, int x, int y, int width, int height, int i1)
    {
        int tileWidth = 0;
        int tileHeight = 0;
        int columns = 0;
        int rows = 0;
        tileWidth = image.getWidth();
        tileHeight = image.getHeight();
        // Ceiling division, so a partial tile at the right and bottom edges is still drawn. For
        // example, width 50 with 16-pixel tiles gives 4 columns, and the clip trims the last one.
        columns = (width + tileWidth - 1) / tileWidth;
        rows = (height + tileHeight - 1) / tileHeight;
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        // clipRect intersects with the caller's clip, so tiles never spill outside the given
        // rectangle, and the original clip is put back afterwards. The last argument is not read.
        g.clipRect(x, y, width, height);
        for(int row = 0; row < rows; row++)
        {
            int tileX = x;
            for(int column = 0; column < columns; column++)
            {
                drawTransformedImage(g, image, tileX, y, 0);
                tileX += tileWidth;
            }

            y += tileHeight;
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static final void drawImageRegion(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y)
    {
        drawImageTransformed(g, image, srcX, srcY, width, height, x, y, 0);
    }

    /**
     * Draws the width by height region at (srcX, srcY) of image to (x, y) without creating a
     * sub-image. It clips to the destination rectangle and positions the whole, possibly flipped
     * or rotated, image so that the wanted region falls inside the clip. An
     * IllegalArgumentException from drawing is swallowed.
     */
    public static final void drawImageTransformed(Graphics g, Image image, int srcX, int srcY, int width, int height, int x, int y, int transform)
    {
        try
        {
            int clipX = 0;
            int clipY = 0;
            int clipWidth = 0;
            int clipHeight = 0;
            clipX = g.getClipX();
            clipY = g.getClipY();
            clipWidth = g.getClipWidth();
            clipHeight = g.getClipHeight();
            switch(transform)
            {
            case 0: // '\0'
                g.clipRect(x, y, width, height);
                // For example, srcX 32, srcY 0, x 100 and width 16 draw the image at x = 68, so
                // the clip 100..115 shows source columns 32..47.
                g.drawImage(image, x - srcX, y - srcY, 20);
                break;

            case 1: // '\001'
                g.clipRect(x, y, width, height);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - srcX, y - image.getHeight() + height + srcY, 20, manipulations[transform]);
                break;

            case 2: // '\002'
                g.clipRect(x, y, width, height);
                // After a horizontal mirror, source column srcX lies imageWidth - srcX - width
                // pixels from the left. With image width 64, width 16 and srcX 0, the image goes
                // to x - 48, and the clip shows mirrored columns that come from source columns
                // 0..15.
                DirectUtils.getDirectGraphics(g).drawImage(image, x - image.getWidth() + width + srcX, y - srcY, 20, manipulations[transform]);
                break;

            case 3: // '\003'
                g.clipRect(x, y, width, height);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - image.getWidth() + width + srcX, y - image.getHeight() + height + srcY, 20, manipulations[transform]);
                break;

            case 4: // '\004'
                // Transforms 4–7 turn the region a quarter turn, so the destination clip swaps
                // width and height, and the source offsets swap axes.
                g.clipRect(x, y, height, width);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - srcY, y - srcX, 20, manipulations[transform]);
                break;

            case 5: // '\005'
                g.clipRect(x, y, height, width);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - image.getHeight() + height + srcY, y - srcX, 20, manipulations[transform]);
                break;

            case 6: // '\006'
                g.clipRect(x, y, height, width);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - srcY, y - image.getWidth() + width + srcX, 20, manipulations[transform]);
                break;

            case 7: // '\007'
                g.clipRect(x, y, height, width);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - image.getHeight() + height + srcY, y - image.getWidth() + width + srcX, 20, manipulations[transform]);
                break;
            }
            g.setClip(clipX, clipY, clipWidth, clipHeight);
        }
        catch(IllegalArgumentException illegalargumentexception)
        {
        }
    }

    /**
     * Decodes an encoded image from the whole array. Failure, including a null array, prints the
     * exception and returns null.
     */
    public static Image createImageFromBytes(byte data[])
    {
        Image image = null;
        try
        {
            image = Image.createImage(data, 0, data.length);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return image;
    }

    public static Image loadImage(String path)
    {
        return loadImageSafe(path);
    }

    /**
     * Only an IOException is caught and turned into a null return; other exceptions from
     * createImage reach the caller.
     */
    private static Image loadImageSafe(String path)
    {
        Image image = null;
        try
        {
            image = Image.createImage(path);
        }
        catch(IOException exception)
        {
            exception.printStackTrace();
        }
        return image;
    }

    /**
     * getResourceAsStream returns null for a missing resource, so callers must check the result.
     */
    public static InputStream openResource(String path)
    {
        InputStream inputstream = null;
        try
        {
            inputstream = AppUtils.class.getResourceAsStream(path);
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return inputstream;
    }

    /**
     * Reads the resource in two passes: first counting its bytes one read() at a time, then
     * reopening it and reading exactly that many with readFully. A missing resource makes the
     * first read throw, and null is returned.
     */
    public static final byte[] readResourceBytes(String path)
    {
        byte data[] = null;
        try
        {
            int size = 0;
            InputStream stream;
            for(stream = AppUtils.class.getResourceAsStream(path); stream.read() != -1; size++);
            stream.close();
            stream = null;
            data = new byte[size];
            stream = AppUtils.class.getResourceAsStream(path);
            DataInputStream in;
            (in = new DataInputStream(stream)).readFully(data);
            stream.close();
            stream = null;
            in = null;
        }
        catch(Exception exception)
        {
            exception.printStackTrace();
        }
        return data;
    }

    /**
     * Sums per-char widths from font. The result can differ from Font.stringWidth for the same
     * text.
     */
    public static int textWidth(String text, Font font)
    {
        int width = 0;
        for(int j = 0; j < text.length(); j++)
            width += font.charWidth(text.charAt(j));

        return width;
    }

    /**
     * Same per-char sum using the shared GameState.font, which drawCharsColored also uses to
     * advance its glyphs.
     */
    public static int gameTextWidth(String text)
    {
        int width = 0;
        for(int j = 0; j < text.length(); j++)
            width += GameState.font.charWidth(text.charAt(j));

        return width;
    }

    /**
     * Splits at each '\n', keeping the last piece even without a trailing newline, and trims every
     * line. Blank lines become "". The char argument is not read.
     */
    public static String[] splitLinesByNewline(String text, char c)
    {
        int length = text.length();
        Vector lines = null;
        lines = new Vector();
        for(int pos = 0; pos < length; pos++)
        {
            String line = "";
            for(int count = 0; count < length; count++)
            {
                char ch;
                line = (new StringBuffer()).append(line).append(ch = text.charAt(pos)).toString();
                if(pos == length - 1)
                {
                    lines.addElement(line);
                    break;
                }
                if(ch == '\n')
                {
                    lines.addElement(line);
                    break;
                }
                pos++;
            }

        }

        String result[] = new String[lines.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = ((String)lines.elementAt(i)).replace('\n', ' ').trim();

        return result;
    }

    /**
     * Replaces only the first occurrence: "a-b-c" with "-" replaced by "+" gives "a+b-c". If
     * target is absent or replacement is null, the original text is returned unchanged.
     */
    public static String replaceFirst(String text, String target, String replacement)
    {
        int start;
        if((start = text.indexOf(target)) != -1 && replacement != null)
        {
            int end = 0;
            StringBuffer result = null;
            end = text.indexOf(target) + target.length();
            result = new StringBuffer();
            result.append(text.substring(0, start)).append(replacement).append(text.substring(end, text.length()));
            return result.toString();
        } else
        {
            return text;
        }
    }

    /**
     * Decodes one packed entry as an image. A missing archive or entry makes data null, and the
     * resulting exception, like a decode failure, becomes a null return.
     */
    public static final Image loadPackedImage(String path, String entryName)
    {
        try
        {
            byte data[];
            Image image = Image.createImage(data = readPackedResource(path, entryName), 0, data.length);
            return image;
        }
        catch(Exception exception)
        {
            return null;
        }
    }

    public static void drawDoubleBorder(Graphics g, int x, int y, int width, int height)
    {
        // Draws an outline exactly width by height, then one more that is one pixel larger on
        // every side, both in Palette.colorBorder.
        g.setColor(Palette.colorBorder);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
    }

    /**
     * Draws per-char coloured text; a line wider than width scrolls as a marquee inside a clip of
     * width by lineHeight + 3. The offset lives in the shared static fields, so every call
     * advances the scroll by one step. byte0 and byte1 are not read.
     */
    public static void drawClippedColoredText(Graphics g, char colorMarks[][], String text, int x, int y, int width, byte byte0, 
            byte byte1, int color)
    {
        if(gameTextWidth(text) <= width)
        {
            drawCharsColored(g, colorMarks, text, x, y, (byte)0, color);
            return;
        }
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        g.setClip(x, y, width, GameState.lineHeight + 3);
        int textX = 0;
        // The text moves 3 pixels left per step; marqueeOffset 10 draws it at x - 30. Once its
        // right end has passed x, the offset resets to 0 and the text starts over at x.
        if((textX = x - 3 * marqueeOffset) + gameTextWidth(text) < x)
        {
            marqueeOffset = 0;
            textX = x;
        } else
        if(marqueeDelay < 3)
        {
            marqueeDelay++;
        } else
        {
            marqueeOffset++;
        }
        drawCharsColored(g, colorMarks, text, textX, y, (byte)0, color);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public static void drawScrollingText(Graphics g, String text, int x, int y, int width, byte byte0, 
            byte byte1, int color)
    {
        // Text that fits is drawn once at x, without clipping or advancing the marquee.
        if(smallTextWidth(text) <= width)
        {
            drawSmallTextColor(g, text, x, y, color);
            return;
        }
        int clipX = 0;
        int clipY = 0;
        int clipWidth = 0;
        int clipHeight = 0;
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
        g.setClip(x, y, width, GameState.lineHeight + 3);
        int textX = 0;
        if((textX = x - 3 * marqueeOffset) + smallTextWidth(text) < x)
        {
            marqueeOffset = 0;
            textX = x;
        } else
        if(marqueeDelay < 3)
        {
            marqueeDelay++;
        } else
        {
            marqueeOffset++;
        }
        drawSmallTextColor(g, text, textX, y, color);
        // A second copy follows right after the first, so as the first scrolls off, the text
        // appears to wrap around continuously.
        drawSmallTextColor(g, text, textX + smallTextWidth(text), y, color);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Draws first, a separator tile 10, then second, using digit tiles with 1-pixel gaps, and
     * returns the total width. For example, with tile width 5, 12 and 345: the digits go at x and
     * x+6, the separator at x+13, and the second number's digits at x+20, x+26 and x+32. The
     * return value is 38.
     */
    public static int drawTwoNumbers(Graphics g, long first, long second, int x, int y)
    {
        short digitWidth = GameState.digitTiles.tileWidth;
        String firstText = String.valueOf(first);
        String secondText = String.valueOf(second);
        int firstLength = String.valueOf(first).length();
        int number;
        int pos;
        for(pos = 0; pos < firstLength; pos++)
        {
            // Each decimal char is parsed back to its digit value, which is used as the tile
            // index.
            number = Byte.parseByte(String.valueOf(firstText.charAt(pos)));
            GameState.digitTiles.drawTile(g, x + (digitWidth + 1) * pos, y, number);
        }

        // The separator sits 1 pixel after the first number's last cell, and the second number
        // starts a further tileWidth + 2 pixels on.
        pos = (digitWidth + 1) * String.valueOf(first).length() + 1;
        GameState.digitTiles.drawTile(g, x + pos, y, 10);
        number = String.valueOf(second).length();
        for(int k = 0; k < number; k++)
        {
            int digit = Byte.parseByte(String.valueOf(secondText.charAt(k)));
            GameState.digitTiles.drawTile(g, x + pos + digitWidth + 2 + (digitWidth + 1) * k, y, digit);
        }

        return pos + digitWidth + 2 + (digitWidth + 1) * String.valueOf(second).length();
    }

    /**
     * Returns {width, height} computed with the same formula drawTwoNumbers returns, so a caller
     * can lay out before drawing.
     */
    public static int[] twoNumbersSize(long first, long second)
    {
        int size[] = new int[2];
        int width = (GameState.digitTiles.tileWidth + 1) * String.valueOf(first).length() + 1 + GameState.digitTiles.tileWidth + 2 + (GameState.digitTiles.tileWidth + 1) * String.valueOf(second).length();
        short height = GameState.digitTiles.tileHeight;
        size[0] = width;
        size[1] = height;
        return size;
    }

    /**
     * Draws value with digit tiles spaced tileWidth + 1 apart. A negative value first draws the
     * last tile in the set as its sign, and shifts the digits right by one cell.
     */
    public static void drawNumber(Graphics g, long value, int x, int y)
    {
        TileSet digits = GameState.digitTiles;
        short digitWidth = digits.tileWidth;
        long absValue = value;
        String text = String.valueOf(value);
        int signWidth;
        if(text.charAt(0) == '-')
        {
            signWidth = digitWidth + 1;
            // The digits are taken from the absolute value, so the '-' char is never parsed as a
            // digit.
            text = String.valueOf(absValue = Math.abs(value));
            digits.drawTile(g, x, y, digits.tileCount - 1);
        } else
        {
            signWidth = 0;
        }
        int len = String.valueOf(absValue).length();
        for(int k = 0; k < len; k++)
            digits.drawTile(g, x + signWidth + (digitWidth + 1) * k, y, Byte.parseByte(String.valueOf(text.charAt(k))));

    }

    public static int[] numberSize(long value)
    {
        int size[] = new int[2];
        // The decimal string length includes '-', so a negative value gets one extra cell, which
        // matches the sign cell in drawNumber. For example, -42 with tile width 5 measures 18
        // pixels.
        size[0] = (GameState.digitTiles.tileWidth + 1) * String.valueOf(value).length();
        size[1] = GameState.digitTiles.tileHeight;
        return size;
    }

    /**
     * Replaces the screen with a Form for free text of up to 25 chars, prefilled from toolTip.
     * NoteEditListener receives the OK and Cancel commands. The int argument is not read.
     */
    public static void showTextInput(String label, Tooltip toolTip, int i)
    {
        Object title = null;
        // The form title comes from the open dialog's title bar. Failing that, it is the title of
        // the current screen's first item, which must be a MenuItem. Otherwise a fixed prompt is
        // used.
        if(GameState.dialog != null)
        {
            title = GameState.dialog.titleBar.title;
        } else
        if(GameState.currentScreen != null)
        {
            title = ((MenuItem)GameState.currentScreen.getItems().elementAt(0)).title;
        } else
        {
            title = "\u8BF7\u8F93\u5165";
        }
        Form form = new Form(((String) (title)));
        int maxLength = 25;
        TextField textfield = new TextField(label, toolTip.getText(), maxLength, TextField.ANY);
        form.append(textfield);
        form.append((new StringBuffer()).append("\u6700\u591A\u8F93\u5165").append(maxLength).append("\u5B57\u7B26").toString());
        Command okCommand = null;
        okCommand = new Command(Palette.texts[2], Command.OK, 0);
        Command backCommand = null;
        backCommand = new Command(Palette.texts[1], Command.CANCEL, 1);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        form.setCommandListener(new NoteEditListener(okCommand, textfield, form, toolTip, backCommand));
        GameState.midlet.display.setCurrent(form);
    }

    /**
     * Returns the first char of text that is one of Palette.colorMarkers, or ' ' when there is
     * none.
     */
    public static char findSpecialChar(String text)
    {
        for(int i = 0; i < text.length(); i++)
        {
            for(byte m = 0; m < Palette.colorMarkers.length; m++)
                if(text.charAt(i) == Palette.colorMarkers[m])
                    return text.charAt(i);

        }

        return ' ';
    }

    /**
     * Opens a native Form to edit an InputField. The field's mode selects the TextField
     * constraints, and its buffer, maximum length and maximum value carry over. The edited value
     * is handed to FieldSaveListener.
     */
    public static void showFieldEditor(InputField field)
    {
        if(field == null) {
            return;
        }
        Object title = null;
        if(GameState.dialog != null)
        {
            title = GameState.dialog.titleBar.title;
        } else
        if(GameState.currentScreen != null)
        {
            title = ((MenuItem)GameState.currentScreen.getItems().elementAt(0)).title;
        } else
        {
            title = "\u8BF7\u8F93\u5165";
        }
        Form form = new Form(((String) (title)));
        Command okCommand = null;
        okCommand = new Command(Palette.texts[2], Command.OK, 0);
        Command backCommand = null;
        backCommand = new Command(Palette.texts[1], Command.CANCEL, 1);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        byte mode = field.getMode();
        short maxLength = field.getMaxLength();
        String label = field.getDefaultText();
        String text = field.getBuffer().toString();
        int constraints = TextField.ANY;
        String hint = (new StringBuffer()).append("\u6700\u591A\u8F93\u5165").append(maxLength).append("\u4E2A\u5B57\u7B26").toString();
        int maxValue = (int)field.getMaxValue();
        // Mode 1 is numeric and shows the maximum value as its hint. Mode 2 masks input. Modes 0,
        // 3 and any other value allow any text.
        switch(mode)
        {
        case 0: // '\0'
            constraints = TextField.ANY;
            break;

        case 2: // '\002'
            constraints = TextField.PASSWORD;
            break;

        case 1: // '\001'
            constraints = TextField.NUMERIC;
            hint = (new StringBuffer()).append("\u8F93\u5165\u6700\u5927\u503C").append(maxValue).toString();
            break;

        case 3: // '\003'
            constraints = TextField.ANY;
            break;
        }
        // Without a default label, the label comes from the open dialog's message label, if it has
        // one. With no dialog, it comes from the TextItem placed directly before this field on the
        // current screen. If neither exists, it stays empty or null.
        if(label == null || "".equals(label.trim()))
            if(GameState.dialog != null)
            {
                if(GameState.dialog.messageLabel != null)
                    label = GameState.dialog.messageLabel.getText();
            } else
            if(GameState.currentScreen != null)
            {
                for(int i = 0; i < GameState.currentScreen.getItems().size(); i++)
                    if(field == GameState.currentScreen.getItems().elementAt(i))
                    {
                        if(i > 0 && GameState.currentScreen.getItems().elementAt(i - 1) instanceof TextItem)
                            label = ((TextItem)GameState.currentScreen.getItems().elementAt(i - 1)).getText();
                        break;
                    }

            }
        int size = maxLength;
        // A maximum length of 1 is widened to a TextField size of 2. maxLength itself still goes
        // to the listener.
        if(maxLength == 1)
            size = 2;
        TextField textfield = new TextField(label, text, size, constraints);
        form.append(textfield);
        form.append(hint);
        form.setCommandListener(new FieldSaveListener(okCommand, textfield, form, mode, maxValue, maxLength, field, backCommand));
        GameState.midlet.display.setCurrent(form);
    }

    /**
     * Returns bits 16–23 of id. For example, 0x00050002 gives 5.
     */
    public static byte moduleOf(int id)
    {
        id >>= 16;
        byte module = (byte)id;
        return module;
    }

    /**
     * Handles paging on the current screen's page bar, the third item. Under flag 16384 it moves
     * to the previous page, wrapping from 1 to the last page. Under flag 32768 it moves to the
     * next page, wrapping from the last page to 1. It then sends command with any menu-specific
     * ints followed by the page as a short, and marks the game busy. For example, page 1 of 5
     * going back requests page 5.
     */
    public static void processChoice(int command)
    {
        if(GameState.hasFlag(49152))
        {
            MenuItem pageBar;
            int page = (pageBar = (MenuItem)GameState.currentScreen.getItems().elementAt(2)).count;
            short pages = pageBar.total;
            // 16384 is tested first, so it wins when both flags are set. When the page would wrap
            // and there is only one page, nothing is sent.
            if(GameState.hasFlag(16384))
            {
                page--;
                if(page < 1)
                    if(pages > 1)
                        page = pages;
                    else
                        return;
            } else
            if(GameState.hasFlag(32768))
            {
                page++;
                if(page > pages)
                    if(pages > 1)
                        page = 1;
                    else
                        return;
            }
            Packet packet = new Packet(command);
            // Some menus need context ints before the page, read from the listed singletons. Other
            // menus send only the page.
            switch(GameState.currentScreen.getMenuId())
            {
            case 196616:
                packet.writeInt(WorldMap.getInstance().targetWaypoint);
                break;

            case 1900547:
                packet.writeInt(Flags.getInstance().category);
                break;

            case 1900555:
                // Search mode 1 sends the value count, the category, and then exactly searchCount
                // values.
                if(Flags.getInstance().searchMode == 1)
                {
                    packet.writeInt(Flags.getInstance().searchCount);
                    packet.writeInt(Flags.getInstance().category);
                    for(int i = 0; i < Flags.getInstance().searchCount; i++)
                        packet.writeInt(Flags.getInstance().searchValues[i]);

                }
                break;

            case 2162802:
                packet.writeInt(ConfigScene.getInstance().serverId);
                packet.writeInt(ConfigScene.getInstance().worldId);
                packet.writeInt(ConfigScene.getInstance().channelId);
                break;

            case 2162832:
                packet.writeInt(ConfigScene.getInstance().serverId);
                break;

            case 3473410:
                packet.writeInt(ItemActionHandler.playerId);
                packet.writeInt(ItemActionHandler.kindId);
                break;
            }
            packet.writeShort((short)page);
            NetworkClient.getInstance().enqueueMessage(packet);
            GameState.setBusy(true);
        }
    }

    public static void updateMenuBar(int i)
    {
        // Refreshes the current screen's third item, which must be a Widget, only when the flag is
        // set.
        if(GameState.hasFlag(196608))
        {
            ((Widget)GameState.currentScreen.getItems().elementAt(2)).update();
        }
    }

    /**
     * Builds a popup menu from a subset of entries: each byte in options indexes into labels,
     * commandIds and styles. For example, options {2, 0} picks entries 2 and 0 in that order. Null
     * or empty options set widget.popup to null.
     */
    public static void setupList(Widget widget, byte options[], String labels[], int commandIds[], int styles[])
    {
        MenuBuilder builder = null;
        if(options == null || options.length <= 0)
        {
            builder = null;
            widget.popup = builder;
            return;
        }
        String optionLabels[] = new String[options.length];
        int optionIds[] = new int[options.length];
        int optionStyles[] = new int[options.length];
        for(int i = 0; i < options.length; i++)
        {
            optionLabels[i] = labels[options[i]];
            optionIds[i] = commandIds[options[i]];
            optionStyles[i] = styles[options[i]];
        }

        byte kind = 0;
        builder = new MenuBuilder(kind, widget);
        builder.setEntries(optionLabels, optionIds, optionStyles);
    }

    public static int packCoins(int gold, byte silver, byte copper)
    {
        // Packs a coin amount as gold * 10000 + silver * 100 + copper. For example, 3, 45, 6 gives
        // 34506. gold must stay below about 214748 for the int not to overflow.
        int goldValue = gold * 10000;
        int silverValue = silver * 100;
        int total = goldValue + silverValue + copper;
        return total;
    }

    public static int packCoinArray(int coins[])
    {
        // Same packing as packCoins, read from a three-element {gold, silver, copper} array.
        return coins[0] * 10000 + coins[1] * 100 + coins[2];
    }

    /**
     * Reverses the packing into a new coinLimits array. The two lowest decimal pairs become copper
     * and silver, and everything above goes to gold. For example, 34506 gives {3, 45, 6}.
     */
    public static void unpackCoinLimits(int total)
    {
        coinLimits = new int[3];
        for(int j = coinLimits.length - 1; j >= 0; j--)
            if(j == 0)
            {
                coinLimits[j] = total;
                return;
            } else
            {
                coinLimits[j] = total % 100;
                total /= 100;
            }

    }

    /**
     * Shows a numeric Form for gold, silver and copper, prefilled from the three fields, with a
     * line stating the current coinLimits. CoinsSaveListener takes the result. coinLimits must
     * already be set.
     */
    public static void showCoinsEditor(InputField gold, InputField silver, InputField copper, String title)
    {
        String goldText = gold.getBuffer().toString();
        String silverText = silver.getBuffer().toString();
        String copperText = copper.getBuffer().toString();
        short maxLen;
        // Gold's TextField size follows the field's maximum length, widened to 2 when it is 1.
        // Silver and copper are always limited to two digits, since each is below 100.
        if((maxLen = gold.getMaxLength()) == 1)
            maxLen = 2;
        Form form = new Form(title);
        TextField goldField = new TextField("\u8BF7\u8F93\u5165\u91D1:", goldText, maxLen, TextField.NUMERIC);
        TextField silverField = new TextField("\u8BF7\u8F93\u5165\u94F6:", silverText, 2, TextField.NUMERIC);
        TextField copperField = new TextField("\u8BF7\u8F93\u5165\u94DC:", copperText, 2, TextField.NUMERIC);
        form.append(goldField);
        form.append(silverField);
        form.append(copperField);
        form.append((new StringBuffer()).append("\u60A8\u73B0\u5728\u6700\u5927\u53EF\u8F93\u5165").append(coinLimits[0]).append("\u91D1").append(coinLimits[1]).append("\u94F6").append(coinLimits[2]).append("\u94DC").toString());

        // Non-blank buffers are written back trimmed, so padding from the buffer does not reach
        // the TextField.
        if(gold.getBuffer() != null && !gold.getBuffer().toString().trim().equals(""))
            goldField.setString(gold.getBuffer().toString().trim());
        if(silver.getBuffer() != null && !silver.getBuffer().toString().trim().equals(""))
            silverField.setString(silver.getBuffer().toString().trim());
        if(copper.getBuffer() != null && !copper.getBuffer().toString().trim().equals(""))
            copperField.setString(copper.getBuffer().toString().trim());
        Command saveCommand = new Command(Palette.texts[2], Command.OK, 0);
        Command cancelCommand = new Command(Palette.texts[1], Command.CANCEL, 1);
        form.addCommand(saveCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(new CoinsSaveListener(saveCommand, goldField, silverField, copperField, form, gold, silver, copper, cancelCommand));
        GameState.midlet.display.setCurrent(form);
    }

    public static void writePage(Packet packet)
    {
        // Writes the page bar's current page, the third item, as an int.
        packet.writeInt(((MenuItem)GameState.currentScreen.getItems().elementAt(2)).count);
    }

    public static void writeSelectedCode(Packet packet, int i)
    {
        // Writes the selected code of the ItemListPanel found at item 5 of the current screen.
        int code = ((ItemListPanel)GameState.currentScreen.getItems().elementAt(5)).getSelectedCode();
        packet.writeInt(code);
    }

    public static int colorForKind(byte kind)
    {
        int color = 0;
        // A negative kind falls back to the default colour. Otherwise it picks column 1 of that
        // kind's row in Palette.slotColors.
        if(kind < 0)
            color = Palette.defaultColor;
        else
            color = Palette.slotColors[kind][1];
        return color;
    }

    public static Image createSwatch(int i, int j, int color)
    {
        // Builds a 14 by 14 (196-pixel) square of one colour. processAlpha is true, so the top
        // byte is the alpha: 0xFF00FF00 is opaque green, while 0x00FF00 is fully transparent. The
        // first two arguments are not read.
        int pixels[] = new int[196];
        for(int l = 0; l < pixels.length; l++)
            pixels[l] += color;

        return Image.createRGBImage(pixels, 14, 14, true);
    }

    public static int[] getInventoryCoinValues(int i)
    {
        // Reads the coin triple from the inventory scene, starting at item 9. The int argument is
        // not read.
        return readCoinValues(InventoryController.currentScene, 9);
    }

    public static int[] getScreenCoinValues(int offset)
    {
        return readCoinValues(GameState.currentScreen, offset);
    }

    /**
     * Reads three values at items offset, offset + 2 and offset + 4. A TextItem is parsed as an
     * int when non-blank, an InputField supplies its value, and anything else counts as 0.
     */
    public static int[] readCoinValues(PanelScreen panel, int offset)
    {
        int values[] = new int[3];
        for(int k = 0; k < values.length; k++)
        {
            Object item = panel.getItems().elementAt(offset + (k << 1));
            int value = 0;
            if(item instanceof TextItem)
            {
                TextItem textItem;
                if(!"".equals((textItem = (TextItem)item).getText().trim())) {
                    value = Integer.parseInt(textItem.getText());
                }
            }
            else if(item instanceof InputField)
            {
                InputField field = (InputField)item;
                value = field.getValue();
            }
            values[k] = value;
        }
        return values;
    }

    /**
     * Draws the absolute value of value digit by digit, filling positions from the rightmost back
     * to the left. For example, 507 with spacing 8 draws 7 at x+16, 0 at x+8 and 5 at x. A value
     * of 0 draws one '0' tile.
     */
    public static void drawDigits(Graphics g, TileSet digits, int value, int x, int y, int spacing)
    {
        if(value < 0)
            value = -value;
        byte digitCount;
        byte values[] = new byte[digitCount = (byte)new String((new StringBuffer()).append(value).append("").toString()).length()];
        for(byte pos = (byte)(digitCount - 1); pos >= 0; pos--)
        {
            values[pos] = (byte)(value % 10);
            value /= 10;
            digits.drawTile(g, x + pos * spacing, y, values[pos]);
        }

    }

    public static long now()
    {
        return System.currentTimeMillis();
    }

    /**
     * Draws text glyph by glyph in GameState.font. Each char takes the colour mapped from its mark
     * in colorMarks[line], or color when there is no mark or the mark is unknown. Blank or null
     * text draws nothing.
     */
    public static void drawCharsColored(Graphics g, char colorMarks[][], String text, int x, int y, byte line, 
            int color)
    {
        if(text == null || "".equals(text.trim()))
            return;
        char chars[] = text.toCharArray();
        int offset = 0;
        for(int index = 0; index < chars.length; index++)
        {
            // Marks are looked up by char position, so colorMarks[line] must line up with text.
            // Chars beyond the marks use the default colour.
            if(colorMarks != null && colorMarks[line] != null && index < colorMarks[line].length)
            {
                char mark = colorMarks[line][index];
                int charColor = color;
                for(int m = 0; m < Palette.colorMarkers.length; m++)
                    if(mark == Palette.colorMarkers[m])
                    {
                        charColor = Palette.markerColors[m];
                        break;
                    }

                g.setColor(charColor);
            } else
            {
                g.setColor(color);
            }
            // This marker character is drawn as the "minutes:seconds" timer
            if(chars[index] == '\u03B5')
            {
                StringBuffer timer;
                (timer = new StringBuffer()).append(TextItem.minutes).append(":").append(TextItem.seconds);
                // The timer appends the numbers without zero padding, so 1 minute 5 seconds reads
                // "1:5". It turns red at 0:00. Returning here skips every char after the marker.
                if(TextItem.minutes == 0 && TextItem.seconds == 0)
                    g.setColor(0xff0000);
                else
                    g.setColor(Palette.highlightColor);
                g.drawString(timer.toString(), x + offset, y, 20);
                return;
            }
            g.drawChar(chars[index], x + offset, y, 20);
            // The advance comes from GameState.font, so x positions match gameTextWidth.
            offset += GameState.font.charWidth(chars[index]);
        }

    }

    public static void updateFieldText(String text, byte index)
    {
        MenuItem item;
        // Only calls setField when the text actually changes, avoiding needless updates to field
        // index of the third screen item.
        if(!text.equals((item = (MenuItem)GameState.currentScreen.getItems().elementAt(2)).fields[index].getText()))
            item.setField(text, index);
    }

    /**
     * Draws the remaining whole seconds, seconds minus the elapsed time truncated to seconds. For
     * example, 10 seconds with 3500 ms elapsed shows 7. After the count goes below zero, it acts
     * on the open dialog according to its style.
     */
    public static void drawCountdown(Graphics g, int seconds, long startTime, int x, int y)
    {
        // Integer division keeps 0 showing for a full second, so the expiry branch first runs once
        // elapsed reaches (seconds + 1) * 1000 ms.
        if((long)seconds - (System.currentTimeMillis() - startTime) / 1000L >= 0L)
        {
            drawDigits(g, GameState.combatTextTiles[3], (int)((long)seconds - (System.currentTimeMillis() - startTime) / 1000L), x, y, GameState.combatTextTiles[3].tileWidth);
            return;
        }
        if(GameState.dialog != null)
        {
            // Styles 65, 66 and 67 send their own packet, clear the dialog and return. Styles 4,
            // 69 and 57 break out of the switch and so also run the primary-action send after it.
            // Any other style does nothing.
            switch(GameState.dialog.getStyle())
            {
            case 4:
            case 69: // 'E'
                GameState.closeScreen();
                GameDialog.clearDialog();
                NetworkClient.getInstance().enqueueId(262157);
                break;

            case 57: // '9'
                break;

            case 65: // 'A'
            {
                Packet packet;
                (packet = new Packet(GameState.dialog.getPrimaryAction())).writeByte((byte)0);
                NetworkClient.getInstance().enqueueMessage(packet);
                GameDialog.clearDialog();
                return;
            }

            case 66: // 'B'
            {
                Packet packet;
                (packet = new Packet(GameState.dialog.getSecondaryAction())).writeInt(ItemDetailHandler.inviterId);
                NetworkClient.getInstance().enqueueMessage(packet);
                GameDialog.clearDialog();
                return;
            }

            case 67: // 'C'
                NetworkClient.getInstance().enqueueId(GameState.dialog.getSecondaryAction());
                GameDialog.clearDialog();
                return;

            default:
                return;
            }
            Packet packet = new Packet(GameState.dialog.getPrimaryAction());
            NetworkClient.getInstance().enqueueMessage(packet);
            GameDialog.clearDialog();
        }
    }

    public static void showWarning(String text)
    {
        // The current screen is recorded as the panel to return to, unless a style-68 dialog is
        // already showing; in that case the earlier saved panel is kept.
        if(GameState.dialog == null || GameState.dialog.getStyle() != 68)
            GameState.lastPanel = GameState.currentScreen;
        GameDialog.openDialog((byte)68, "\u6E29\u99A8\u63D0\u793A", text, "", "", -2, -2);
    }

    /**
     * Stores the total as coinLimits and sets the per-field maximums. A lower coin is capped at 99
     * when any larger coin is available. For example, gold 0, silver 5, copper 30 gives gold max
     * 0, silver max 5 and copper max 99. validateCoins then checks combined values against
     * coinLimits.
     */
    public static void setCoinLimits(InputField goldField, InputField silverField, InputField copperField, int gold, byte silver, byte copper)
    {
        int goldValue = gold * 10000;
        int silverValue = silver * 100;
        int total = goldValue + silverValue + copper;
        unpackCoinLimits(total);
        goldField.setMaxValue(gold);
        if(gold > 0)
        {
            silver = 99;
            copper = 99;
        } else
        if(silver > 0)
        {
            copper = 99;
        }
        silverField.setMaxValue(silver);
        copperField.setMaxValue(copper);
    }

    /**
     * Shows two text fields built from items 3 to 6 of the current screen: labels from the
     * TextItems at 3 and 5, size and value from the InputFields at 4 and 6. TwoFieldSaveListener
     * writes them back. The int arguments are not read.
     */
    public static final void showPairEditor(int i, int j)
    {
        MenuItem titleItem;
        titleItem = (MenuItem)GameState.currentScreen.getItems().elementAt(0);
        Form form = new Form(titleItem.title);
        Command okCommand = null;
        okCommand = new Command(Palette.texts[2], Command.OK, 0);
        Command backCommand = null;
        backCommand = new Command(Palette.texts[1], Command.CANCEL, 1);
        form.addCommand(okCommand);
        form.addCommand(backCommand);
        TextItem firstLabel;
        TextItem secondLabel;
        InputField firstField;
        InputField secondField;
        TextField firstText = new TextField((firstLabel = (TextItem)GameState.currentScreen.getItems().elementAt(3)).getText(), "", (firstField = (InputField)GameState.currentScreen.getItems().elementAt(4)).getMaxLength(), TextField.ANY);
        TextField secondText = new TextField((secondLabel = (TextItem)GameState.currentScreen.getItems().elementAt(5)).getText(), "", (secondField = (InputField)GameState.currentScreen.getItems().elementAt(6)).getMaxLength(), TextField.ANY);
        form.append(firstText);
        form.append(secondText);
        if(firstField != null)
            firstText.setString(firstField.getBuffer().toString().trim());
        if(secondField != null)
            secondText.setString(secondField.getBuffer().toString().trim());
        form.setCommandListener(new TwoFieldSaveListener(okCommand, firstText, secondText, form, firstField, secondField, backCommand));
        GameState.midlet.display.setCurrent(form);
    }

    /**
     * While no tab request is pending (requestedTab == -1), it reads the OptionBar at item 3. If
     * its selection differs from selected, it sends that tab's command id, records the request and
     * marks the game busy. Field 0 of the page bar is then cleared while the OptionBar has focus,
     * and set to text otherwise.
     */
    public static void handleSelection(byte selected, byte byte1, int commandIds[], String text)
    {
        if(GameState.requestedTab == -1)
        {
            byte index;
            OptionBar bar;
            if(selected != (index = (bar = (OptionBar)GameState.currentScreen.getItems().elementAt(3)).getSelectedIndex()))
            {
                NetworkClient.getInstance().enqueueId(commandIds[index]);
                GameState.requestedTab = index;
                GameState.setBusy(true);
            }
        }
        if(GameState.currentScreen.focusWidget instanceof OptionBar)
            updateFieldText("", (byte)0);
        else
            updateFieldText(text, (byte)0);
    }

    /**
     * Stores the music setting as a one-byte record in the "musicsetup" store and mirrors it in
     * GameState.musicOn.
     */
    public static void setMusic(boolean on)
    {
        if(on)
        {
            saveBytes(new byte[]{1}, "musicsetup");
            if(!GameState.musicOn)
                GameState.musicOn = true;
        } else
        {
            saveBytes(new byte[]{0}, "musicsetup");
            if(GameState.musicOn)
                GameState.musicOn = false;
            MusicPlayer.getInstance();
        }
    }

    /**
     * Maps the first set flag, in the fixed order 2, 4, 8, …, 512, then 1, 1024, 2048, to options
     * 0 through 11, and returns -1 when none is set.
     */
    public static byte pickOption(byte count)
    {
        byte option = -1;
        if(GameState.hasFlag(2))
            option = 0;
        else
        if(GameState.hasFlag(4))
            option = 1;
        else
        if(GameState.hasFlag(8))
            option = 2;
        else
        if(GameState.hasFlag(16))
            option = 3;
        else
        if(GameState.hasFlag(32))
            option = 4;
        else
        if(GameState.hasFlag(64))
            option = 5;
        else
        if(GameState.hasFlag(128))
            option = 6;
        else
        if(GameState.hasFlag(256))
            option = 7;
        else
        if(GameState.hasFlag(512))
            option = 8;
        else
        if(GameState.hasFlag(1))
            option = 9;
        else
        if(GameState.hasFlag(1024))
            option = 10;
        else
        if(GameState.hasFlag(2048))
            option = 11;
        // An option not below count is rejected. For example, flag 8 gives option 2, which becomes
        // -1 when count is 2.
        if(option >= count)
            option = -1;
        return option;
    }

    /**
     * Rejects any non-digit char: it shows an error alert, resets the field to "0" and returns
     * false. An empty string passes.
     */
    static boolean validateDigits(Form form, TextField textfield)
    {
        String title = null;
        for(int i = 0; i < textfield.getString().length(); i++)
        {
            char c;
            if((c = textfield.getString().charAt(i)) >= '0' && c <= '9')
                continue;
            Alert alert = null;
            title = Palette.texts[9];
            alert = new Alert(title, "\u60A8\u53EA\u80FD\u8F93\u5165\u6570\u5B57\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
            textfield.setString("0");
            GameState.midlet.display.setCurrent(alert, form);
            return false;
        }

        return true;
    }

    /**
     * Compares the trimmed field value with max. Above max, it alerts and resets the field to "0".
     * The text must parse as an int, for example after validateDigits.
     */
    static boolean validateMax(Form form, TextField textfield, int max)
    {
        String title = null;
        if(max < Integer.parseInt(textfield.getString().trim()))
        {
            Alert alert = null;
            title = Palette.texts[9];
            alert = new Alert(title, "\u60A8\u8F93\u5165\u7684\u6570\u5B57\u8D85\u8FC7\u6700\u5927\u503C\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
            textfield.setString("0");
            GameState.midlet.display.setCurrent(alert, form);
            return false;
        } else
        {
            return true;
        }
    }

    /**
     * Checks gold, silver and copper in that order against coinLimits, each lower coin only when
     * the higher ones equal their limit. The first value over its limit is clamped to the limit,
     * an alert is shown and false is returned. For example, with limits {3, 45, 6}: 3/45/7 clamps
     * copper to 6, 3/50/0 clamps silver to 45, and 2/99/99 passes.
     */
    static boolean validateCoins(Form form, TextField goldField, TextField silverField, TextField copperField)
    {
        String title = null;
        title = null;
        if(Integer.parseInt(goldField.getString().trim()) > coinLimits[0])
        {
            goldField.setString(Integer.toString(coinLimits[0]));
            Alert alert = null;
            title = Palette.texts[9];
            alert = new Alert(title, "\u60A8\u8F93\u5165\u7684\u91D1\u5E01\u8D85\u8FC7\u6700\u5927\u503C\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
            GameState.midlet.display.setCurrent(alert, form);
            return false;
        } else
        if(Integer.parseInt(goldField.getString().trim()) == coinLimits[0])
        {
            if(Integer.parseInt(silverField.getString().trim()) > coinLimits[1])
            {
                silverField.setString(Integer.toString(coinLimits[1]));
                Alert alert = null;
                title = Palette.texts[9];
                alert = new Alert(title, "\u60A8\u8F93\u5165\u7684\u94F6\u5E01\u8D85\u8FC7\u6700\u5927\u503C\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
                GameState.midlet.display.setCurrent(alert, form);
                return false;
            }
            if(Integer.parseInt(silverField.getString().trim()) == coinLimits[1] && Integer.parseInt(copperField.getString().trim()) > coinLimits[2])
            {
                Alert alert = null;
                title = Palette.texts[9];
                alert = new Alert(title, "\u60A8\u8F93\u5165\u7684\u94DC\u5E01\u8D85\u8FC7\u6700\u5927\u503C\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
                copperField.setString(Integer.toString(coinLimits[2]));
                GameState.midlet.display.setCurrent(alert, form);
                return false;
            } else
            {
                return true;
            }
        } else
        {
            return true;
        }
    }
}
