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

public abstract class AppUtils {

    private static boolean initialized;
    private static Random random;
    private static boolean[] safeUrlChars;

    // Nokia DirectGraphics manipulation values, indexed by transform number
    private static short[] manipulations;

    public static int marqueeOffset;
    public static int marqueeDelay;
    private static boolean ready;
    public static int[] coinLimits;

    static {
        initialized = false;
        random = new Random();

        safeUrlChars = new boolean[256];
        for(int i = 0; i < 256; i++)
            safeUrlChars[i] = i >= 48 && i <= 57 || i >= 65 && i <= 90 || i >= 97 && i <= 122;

        safeUrlChars[32] = true;
        safeUrlChars[45] = true;
        safeUrlChars[95] = true;
        safeUrlChars[46] = true;
        safeUrlChars[42] = true;
        manipulations = (new short[] {
            0, 16384, 8192, 180, 16474, 270, 90, 8282
        });

        int ai[] = {
            16711680, 16711424, 65409, 31999, 8585471, 6045209
        };
        marqueeOffset = 0;
        marqueeDelay = 0;
        ready = true;
    }

    public static void logInfo(String message)
    {
    }

    public static void logDebug(String message)
    {
    }

    public static byte[] decompressBytes(byte data[])
    {
        byte result[] = null;
        try
        {
            result = ByteCodec.encode(data);
        }
        catch (Exception exception)
        {
            exception.printStackTrace();
        }
        return result;
    }


    public static int randomInt(int bound)
    {
        int j;
        return (j = random.nextInt() << 1 >>> 1) % bound;
    }

    public static byte[] accessRecord(boolean read, byte data[], String name)
    {
        byte result[] = null;
        if(data == null && !read)
            return null;
        if(!read)
            try
            {
                RecordStore.deleteRecordStore(name);
            }
            catch(Exception exception1) { }
        RecordStore store = null;
        try
        {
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
            store.closeRecordStore();
        }
        catch(Exception exception)
        {
            try
            {
                store.closeRecordStore();
            }
            catch(Exception exception2) { }
        }
        return result;
    }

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

    static void saveStrings(String values[], String name)
    {
        DataBuffer out = null;
        out = new DataBuffer();
        for(int i = 0; i < values.length; i++)
        {
            if(values[i] == null)
                values[i] = "";
            out.writeUTF(values[i]);
        }

        byte data[] = out.toByteArray();
        out.buffer = null;
        out = null;
        accessRecord(false, data, name);
    }

    static final byte[] readRecord(String name)
    {
        return accessRecord(true, null, name);
    }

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
                return values;
            }
            return values;
        }
        catch(Exception exception1)
        {
            return null;
        }
    }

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

    private static byte[] readPackedResource(String path, String entryName)
    {
        byte data[] = null;
        int offset = 0;
        int k = 0;
        int size = -1;
        Object obj = null;
        InputStream stream = null;
        try
        {
            stream = AppUtils.class.getResourceAsStream(path);
            DataInputStream in;
            if(0 != (in = new DataInputStream(stream)).readUTF().compareTo("PKG0"))
                return null;
            int entryCount = in.readInt();
            for(int i = 0; i < entryCount; i++)
            {
                String entry = in.readUTF();
                int entrySize = in.readInt();
                if(entryName.compareTo(entry) == 0)
                    size = entrySize;
                if(size == -1)
                    offset += entrySize;
            }

            if(size == -1)
                return null;
            data = new byte[size];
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
                stream.close();
            }
            catch(Exception exception1) { }
        }
        return data;
    }

    public static String urlEncode(String text)
    {
        StringBuffer pending = new StringBuffer();
        StringBuffer result = new StringBuffer(text.length());
        boolean afterSafe = false;
        for(int i = 0; i < text.length(); i++)
        {
            char c;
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
                        pending = new StringBuffer();
                        afterSafe = false;
                    }
                    pending.append(c);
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
                    dataOut.writeUTF(pendingText);
                    dataOut.flush();
                }
                catch(Exception exception1)
                {
                    exception1.printStackTrace();
                }
                byte encoded[];
                byte utf8[] = new byte[(encoded = bytesOut.toByteArray()).length - 2];
                for(int j = 0; j < utf8.length; j++)
                    utf8[j] = encoded[j + 2];

                for(int j = 0; j < utf8.length; j++)
                {
                    result.append('%');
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

    private static char hexDigit(int value, int radix)
    {
        if(value >= 16 || value < 0)
            return '0';
        if(value < 10)
            return (char)(value + 48);
        else
            return (char)(value + 65 - 10);
    }

    public static String[] wrapText(String text, int width, Font font)
    {
        if(width == 0)
        {
            String single[] = new String[1];
            single[0] = text;
            return single;
        }
        Object obj = null;
        text = new String(text);
        int lineWidth = 0;
        int breaks = 0;
        int pos = 0;
        int length = text.length();
        Vector lines = null;
        lines = new Vector(font.stringWidth(text) / width, 4);
        int i2 = 0;
        int lineStart = 0;
        for(; lineStart < length;)
        {
            char carried = '\0';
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
                boolean flag = false;
                int charWidth;
                if(lineWidth + (charWidth = font.charWidth(ch)) > width)
                    break;
                lineWidth += charWidth;
            }

            boolean carry = false;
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

    public static boolean validateInput(String text, byte maxLength, Form form)
    {
        int length = text.length();
        char invalidChar = ' ';
        StringBuffer buffer;
        buffer = new StringBuffer(text);
        boolean valid = true;
        if(buffer.length() <= maxLength)
        {
            for(int j = 0; j < length; j++)
            {
                char c = buffer.charAt(j);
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
            (alert = new Alert("", (new StringBuffer()).append("\u60A8\u8F93\u5165\u7684\u5185\u5BB9\u4E2D\u6709\u975E\u6CD5\u5B57\u7B26'").append(invalidChar).append("'").append(",\u8BF7\u91CD\u65B0\u8F93\u5165").toString(), null, AlertType.ALARM)).setTimeout(-2);
            GameState.midlet.display.setCurrent(alert, form);
        }
        return valid;
    }

    public static String[] splitWords(String text, char separator)
    {
        return splitText(text, text.length(), separator, true);
    }

    public static String[] splitWordsLimited(String text, int maxLength, char separator)
    {
        return splitText(text, maxLength, separator, true);
    }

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
                if(j == length - 1)
                {
                    parts.addElement(part);
                    break;
                }
                if(ch == '\n' || ch == separator)
                {
                    parts.addElement(part);
                    break;
                }
                if(count == maxLength - 1)
                {
                    parts.addElement((new StringBuffer()).append(part).append("\n").toString());
                    break;
                }
                j++;
            }

        }

        String result[] = new String[parts.size()];
        for(int i = 0; i < result.length; i++)
            result[i] = ((String)parts.elementAt(i)).replace(separator, ' ').trim();

        return result;
    }

    public static final int[][][] insertBlocks(int blocks[][][], int index, int inserted[][][])
    {
        int count = inserted.length;
        int result[][][] = null;
        int length = blocks.length;
        result = new int[length + count][][];
        System.arraycopy(blocks, 0, result, 0, index);
        if(count > 0)
            System.arraycopy(blocks, index, result, index + count, length - index);
        else
            System.arraycopy(blocks, index - count, result, index, (length + count) - index);
        System.arraycopy(inserted, 0, result, index, inserted.length);
        return result;
    }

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

    public static final int[][] removeRow(int rows[][], int index)
    {
        int delta = -1;
        int result[][] = null;
        result = resizeRows(rows, index, delta);
        return result;
    }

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

    public static final int[] prependInt(int values[], int index, int value)
    {
        int result[];
        int delta = 1;
        (result = resizeInts(values, 0, delta))[0] = value;
        return result;
    }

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
        drawText(g, text, x + 1, y + 1, 0, 0);
        drawText(g, text, x, y, topColor, bottomColor);
    }

    public static final void drawOutlinedText(Graphics g, String text, int x, int y, int color, 
            int l)
    {
        g.setColor(0);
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
        int middleColor = ((topColor >> 16 & 0xff) + (bottomColor >> 16 & 0xff) >> 1 << 16) + ((topColor >> 8 & 0xff) + (bottomColor >> 8 & 0xff) >> 1 << 8) + ((topColor & 0xff) + (bottomColor & 0xff) >> 1);
        clipX = g.getClipX();
        clipY = g.getClipY();
        clipWidth = g.getClipWidth();
        clipHeight = g.getClipHeight();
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
                g.drawImage(image, x - srcX, y - srcY, 20);
                break;

            case 1: // '\001'
                g.clipRect(x, y, width, height);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - srcX, y - image.getHeight() + height + srcY, 20, manipulations[transform]);
                break;

            case 2: // '\002'
                g.clipRect(x, y, width, height);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - image.getWidth() + width + srcX, y - srcY, 20, manipulations[transform]);
                break;

            case 3: // '\003'
                g.clipRect(x, y, width, height);
                DirectUtils.getDirectGraphics(g).drawImage(image, x - image.getWidth() + width + srcX, y - image.getHeight() + height + srcY, 20, manipulations[transform]);
                break;

            case 4: // '\004'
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

    public static int textWidth(String text, Font font)
    {
        int width = 0;
        for(int j = 0; j < text.length(); j++)
            width += font.charWidth(text.charAt(j));

        return width;
    }

    public static int gameTextWidth(String text)
    {
        int width = 0;
        for(int j = 0; j < text.length(); j++)
            width += GameState.font.charWidth(text.charAt(j));

        return width;
    }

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
        g.setColor(Palette.colorBorder);
        g.drawRect(x, y, width - 1, height - 1);
        g.drawRect(x - 1, y - 1, width + 1, height + 1);
    }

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
        drawSmallTextColor(g, text, textX + smallTextWidth(text), y, color);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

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
            number = Byte.parseByte(String.valueOf(firstText.charAt(pos)));
            GameState.digitTiles.drawTile(g, x + (digitWidth + 1) * pos, y, number);
        }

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

    public static int[] twoNumbersSize(long first, long second)
    {
        int size[] = new int[2];
        int width = (GameState.digitTiles.tileWidth + 1) * String.valueOf(first).length() + 1 + GameState.digitTiles.tileWidth + 2 + (GameState.digitTiles.tileWidth + 1) * String.valueOf(second).length();
        short height = GameState.digitTiles.tileHeight;
        size[0] = width;
        size[1] = height;
        return size;
    }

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
        size[0] = (GameState.digitTiles.tileWidth + 1) * String.valueOf(value).length();
        size[1] = GameState.digitTiles.tileHeight;
        return size;
    }

    public static void showTextInput(String s, Tooltip toolTip, int i)
    {
        Object obj = null;
        if(GameState.dialog != null)
        {
            MenuItem lbj;
            obj = (lbj = GameState.dialog.titleBar).title;
        } else
        if(GameState.currentScreen != null)
        {
            MenuItem lbj1;
            obj = (lbj1 = (MenuItem)GameState.currentScreen.getItems().elementAt(0)).title;
        } else
        {
            obj = "\u8BF7\u8F93\u5165";
        }
        Form form = new Form(((String) (obj)));
        int i1 = 25;
        TextField textfield = new TextField(s, toolTip.getText(), i1, 0);
        form.append(textfield);
        form.append((new StringBuffer()).append("\u6700\u591A\u8F93\u5165").append(i1).append("\u5B57\u7B26").toString());
        Command command = null;
        command = new Command(Palette.texts[2], 4, 0);
        Command command1 = null;
        command1 = new Command(Palette.texts[1], 3, 1);
        form.addCommand(command);
        form.addCommand(command1);
        form.setCommandListener(new NoteEditListener(command, textfield, form, toolTip, command1));
        GameState.midlet.display.setCurrent(form);
    }

    public static char findSpecialChar(String s)
    {
        for(int i = 0; i < s.length(); i++)
        {
            for(byte byte0 = 0; byte0 < Palette.colorMarkers.length; byte0++)
                if(s.charAt(i) == Palette.colorMarkers[byte0])
                    return s.charAt(i);

        }

        return ' ';
    }

    public static void showFieldEditor(InputField InputField)
    {
        if(InputField == null) {
            return;
        }
        Object obj = null;
        if(GameState.dialog != null)
        {
            MenuItem lbj;
            obj = (lbj = GameState.dialog.titleBar).title;
        } else
        if(GameState.currentScreen != null)
        {
            MenuItem lbj1;
            obj = (lbj1 = (MenuItem)GameState.currentScreen.getItems().elementAt(0)).title;
        } else
        {
            obj = "\u8BF7\u8F93\u5165";
        }
        Form form = new Form(((String) (obj)));
        Command command = null;
        command = new Command(Palette.texts[2], 4, 0);
        Command command1 = null;
        command1 = new Command(Palette.texts[1], 3, 1);
        form.addCommand(command);
        form.addCommand(command1);
        byte byte0 = InputField.getMode();
        short word1 = InputField.getMaxLength();
        String s = InputField.getDefaultText();
        String s1 = InputField.getBuffer().toString();
        int j = 0;
        String s2 = (new StringBuffer()).append("\u6700\u591A\u8F93\u5165").append(word1).append("\u4E2A\u5B57\u7B26").toString();
        int k = (int)InputField.getMaxValue();
        switch(byte0)
        {
        case 0: // '\0'
            j = 0;
            break;

        case 2: // '\002'
            j = 0x10000;
            break;

        case 1: // '\001'
            j = 2;
            s2 = (new StringBuffer()).append("\u8F93\u5165\u6700\u5927\u503C").append(k).toString();
            break;

        case 3: // '\003'
            j = 0;
            break;
        }
        if(s == null || "".equals(s.trim()))
            if(GameState.dialog != null)
            {
                if(GameState.dialog.messageLabel != null)
                    s = GameState.dialog.messageLabel.getText();
            } else
            if(GameState.currentScreen != null)
            {
                for(int l1 = 0; l1 < GameState.currentScreen.getItems().size(); l1++)
                    if(InputField == GameState.currentScreen.getItems().elementAt(l1))
                    {
                        if(l1 > 0 && GameState.currentScreen.getItems().elementAt(l1 - 1) instanceof TextItem)
                            s = ((TextItem)GameState.currentScreen.getItems().elementAt(l1 - 1)).getText();
                        break;
                    }

            }
        int l = word1;
        if(word1 == 1)
            l = 2;
        TextField textfield = new TextField(s, s1, l, j);
        form.append(textfield);
        form.append(s2);
        form.setCommandListener(new FieldSaveListener(command, textfield, form, byte0, k, word1, InputField, command1));
        GameState.midlet.display.setCurrent(form);
    }

    public static byte highByte(int i)
    {
        i >>= 16;
        byte byte1 = (byte)i;
        return byte1;
    }

    public static void processChoice(int i)
    {
        if(GameState.hasFlag(49152))
        {
            MenuItem lbj;
            int j = (lbj = (MenuItem)GameState.currentScreen.getItems().elementAt(2)).count;
            short word1 = lbj.total;
            if(GameState.hasFlag(16384))
            {
                j--;
                if(j < 1)
                    if(word1 > 1)
                        j = word1;
                    else
                        return;
            } else
            if(GameState.hasFlag(32768))
            {
                j++;
                if(j > word1)
                    if(word1 > 1)
                        j = 1;
                    else
                        return;
            }
            Packet packet = new Packet(i);
            switch(GameState.currentScreen.getMenuId())
            {
            case 196616:
                packet.writeInt(WorldMap.getInstance().targetWaypoint);
                break;

            case 1900547:
                packet.writeInt(Flags.getInstance().category);
                break;

            case 1900555:
                if(Flags.getInstance().searchMode == 1)
                {
                    packet.writeInt(Flags.getInstance().searchCount);
                    packet.writeInt(Flags.getInstance().category);
                    for(int k = 0; k < Flags.getInstance().searchCount; k++)
                        packet.writeInt(Flags.getInstance().searchValues[k]);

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
            packet.writeShort((short)j);
            NetworkClient.getInstance().enqueueMessage(packet);
            GameState.setBusy(true);
        }
    }

    public static void useItem(int i)
    {
        if(GameState.hasFlag(196608))
        {
            Widget lax;
            (lax = (Widget)GameState.currentScreen.getItems().elementAt(2)).update();
        }
    }

    public static void setupList(Widget lax, byte abyte0[], String as[], int ai[], int ai1[])
    {
        MenuBuilder lbk = null;
        if(abyte0 == null || abyte0.length <= 0)
        {
            lbk = null;
            lax.popup = lbk;
            return;
        }
        String as1[] = new String[abyte0.length];
        int ai2[] = new int[abyte0.length];
        int ai3[] = new int[abyte0.length];
        for(int i = 0; i < abyte0.length; i++)
        {
            as1[i] = as[abyte0[i]];
            ai2[i] = ai[abyte0[i]];
            ai3[i] = ai1[abyte0[i]];
        }

        byte byte0 = 0;
        lbk = new MenuBuilder(byte0, lax);
        lbk.setEntries(as1, ai2, ai3);
    }

    public static int packVersion(int i, byte byte0, byte byte1)
    {
        int j = i * 10000;
        int k = byte0 * 100;
        int l = j + k + byte1;
        return l;
    }

    public static int packVersionArray(int ai[])
    {
        return ai[0] * 10000 + ai[1] * 100 + ai[2];
    }

    public static void setVersion(int i)
    {
        coinLimits = new int[3];
        for(int j = coinLimits.length - 1; j >= 0; j--)
            if(j == 0)
            {
                coinLimits[j] = i;
                return;
            } else
            {
                coinLimits[j] = i % 100;
                i /= 100;
            }

    }

    public static void showCoinsEditor(InputField gold, InputField silver, InputField copper, String title)
    {
        String s1 = gold.getBuffer().toString();
        String s2 = silver.getBuffer().toString();
        String s3 = copper.getBuffer().toString();
        short maxLen;
        if((maxLen = gold.getMaxLength()) == 1)
            maxLen = 2;
        Form form = new Form(title);
        TextField goldField = new TextField("\u8BF7\u8F93\u5165\u91D1:", s1, maxLen, 2);
        TextField silverField = new TextField("\u8BF7\u8F93\u5165\u94F6:", s2, 2, 2);
        TextField copperField = new TextField("\u8BF7\u8F93\u5165\u94DC:", s3, 2, 2);
        form.append(goldField);
        form.append(silverField);
        form.append(copperField);
        form.append((new StringBuffer()).append("\u60A8\u73B0\u5728\u6700\u5927\u53EF\u8F93\u5165").append(coinLimits[0]).append("\u91D1").append(coinLimits[1]).append("\u94F6").append(coinLimits[2]).append("\u94DC").toString());

        if(gold.getBuffer() != null && !gold.getBuffer().toString().trim().equals(""))
            goldField.setString(gold.getBuffer().toString().trim());
        if(silver.getBuffer() != null && !silver.getBuffer().toString().trim().equals(""))
            silverField.setString(silver.getBuffer().toString().trim());
        if(copper.getBuffer() != null && !copper.getBuffer().toString().trim().equals(""))
            copperField.setString(copper.getBuffer().toString().trim());
        Command saveCommand = new Command(Palette.texts[2], 4, 0);
        Command cancelCommand = new Command(Palette.texts[1], 3, 1);
        form.addCommand(saveCommand);
        form.addCommand(cancelCommand);
        form.setCommandListener(new CoinsSaveListener(saveCommand, goldField, silverField, copperField, form, gold, silver, copper, cancelCommand));
        GameState.midlet.display.setCurrent(form);
    }

    public static void sendLevel(Packet packet)
    {
        MenuItem menuItem;
        packet.writeInt((menuItem = (MenuItem)GameState.currentScreen.getItems().elementAt(2)).count);
    }

    public static void sendItem(Packet packet, int i)
    {
        ItemListPanel lda;
        int j = (lda = (ItemListPanel)GameState.currentScreen.getItems().elementAt(5)).getSelectedCode();
        packet.writeInt(j);
    }

    public static int fontForIndex(byte byte0)
    {
        int i = 0;
        if(byte0 < 0)
            i = Palette.defaultColor;
        else
            i = Palette.slotColors[byte0][1];
        return i;
    }

    public static Image createSwatch(int i, int j, int k)
    {
        int ai[] = new int[196];
        for(int l = 0; l < ai.length; l++)
            ai[l] += k;

        return Image.createRGBImage(ai, 14, 14, true);
    }

    public static int[] getInventoryCoinValues(int i)
    {
        return readCoinValues(InventoryController.currentScene, 9);
    }

    public static int[] getAreaArray(int i)
    {
        return readCoinValues(GameState.currentScreen, i);
    }

    public static int[] readCoinValues(PanelScreen panel, int offset)
    {
        int values[] = new int[3];
        for(int k = 0; k < values.length; k++)
        {
            Object item = panel.getItems().elementAt(offset + (k << 1));
            int index = k;
            Object item2 = item;
            int value = 0;
            if(item instanceof TextItem)
            {
                TextItem textItem;
                if(!"".equals((textItem = (TextItem)item2).getText().trim())) {
                    value = Integer.parseInt(textItem.getText());
                }
            }
            else if(item2 instanceof InputField)
            {
                InputField InputField = (InputField)item2;
                value = InputField.getValue();
            }
            values[index] = value;
        }
        return values;
    }

    public static void drawDigits(Graphics g, TileSet lbp, int i, int j, int k, int l)
    {
        if(i < 0)
            i = -i;
        byte digitCount;
        byte abyte0[] = new byte[digitCount = (byte)new String((new StringBuffer()).append(i).append("").toString()).length()];
        for(byte k1 = (byte)(digitCount - 1); k1 >= 0; k1--)
        {
            abyte0[k1] = (byte)(i % 10);
            i /= 10;
            lbp.drawTile(g, j + k1 * l, k, abyte0[k1]);
        }

    }

    public static long now()
    {
        return System.currentTimeMillis();
    }

    public static void drawCharsColored(Graphics g, char ac[][], String s, int i, int j, byte byte0, 
            int k)
    {
        if(s == null || "".equals(s.trim()))
            return;
        char ac1[] = s.toCharArray();
        int offset = 0;
        for(int k4 = 0; k4 < ac1.length; k4++)
        {
            if(ac != null && ac[byte0] != null && k4 < ac[byte0].length)
            {
                char c2 = ac[byte0][k4];
                int l5 = k;
                for(int j5 = 0; j5 < Palette.colorMarkers.length; j5++)
                    if(c2 == Palette.colorMarkers[j5])
                    {
                        l5 = Palette.markerColors[j5];
                        break;
                    }

                g.setColor(l5);
            } else
            {
                g.setColor(k);
            }
            // This marker character is drawn as the "minutes:seconds" timer
            if(ac1[k4] == '\u03B5')
            {
                StringBuffer stringbuffer;
                (stringbuffer = new StringBuffer()).append(TextItem.minutes).append(":").append(TextItem.seconds);
                if(TextItem.minutes == 0 && TextItem.seconds == 0)
                    g.setColor(0xff0000);
                else
                    g.setColor(Palette.highlightColor);
                g.drawString(stringbuffer.toString(), i + offset, j, 20);
                return;
            }
            g.drawChar(ac1[k4], i + offset, j, 20);
            offset += GameState.font.charWidth(ac1[k4]);
        }

    }

    public static void updateFieldText(String s, byte byte0)
    {
        MenuItem lbj;
        if(!s.equals((lbj = (MenuItem)GameState.currentScreen.getItems().elementAt(2)).fields[byte0].getText()))
            lbj.setField(s, byte0);
    }

    public static void drawCountdown(Graphics g, int i, long l, int j, int k)
    {
        if((long)i - (System.currentTimeMillis() - l) / 1000L >= 0L)
        {
            drawDigits(g, GameState.combatTextTiles[3], (int)((long)i - (System.currentTimeMillis() - l) / 1000L), j, k, GameState.combatTextTiles[3].tileWidth);
            return;
        }
        if(GameState.dialog != null)
        {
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
                Packet lbm;
                (lbm = new Packet(GameState.dialog.getPrimaryAction())).writeByte((byte)0);
                NetworkClient.getInstance().enqueueMessage(lbm);
                GameDialog.clearDialog();
                return;
            }

            case 66: // 'B'
            {
                Packet lbm1;
                (lbm1 = new Packet(GameState.dialog.getSecondaryAction())).writeInt(ItemDetailHandler.inviterId);
                NetworkClient.getInstance().enqueueMessage(lbm1);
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
            Packet lbm2 = new Packet(GameState.dialog.getPrimaryAction());
            NetworkClient.getInstance().enqueueMessage(lbm2);
            GameDialog.clearDialog();
        }
    }

    public static void showWarning(String s)
    {
        if(GameState.dialog == null || GameState.dialog.getStyle() != 68)
            GameState.lastPanel = GameState.currentScreen;
        GameDialog.openDialog((byte)68, "\u6E29\u99A8\u63D0\u793A", s, "", "", -2, -2);
    }

    public static void setCoinLimits(InputField inputfield, InputField inputfield1, InputField inputfield2, int i, byte byte0, byte byte1)
    {
        int j = i * 10000;
        int k = byte0 * 100;
        int l = j + k + byte1;
        setVersion(l);
        inputfield.setMaxValue(i);
        if(i > 0)
        {
            byte0 = 99;
            byte1 = 99;
        } else
        if(byte0 > 0)
        {
            byte1 = 99;
        }
        inputfield1.setMaxValue(byte0);
        inputfield2.setMaxValue(byte1);
    }

    public static final void showPairEditor(int i, int j)
    {
        MenuItem lbj;
        lbj = (MenuItem)GameState.currentScreen.getItems().elementAt(0);
        Form form = new Form(lbj.title);
        Command command = null;
        command = new Command(Palette.texts[2], 4, 0);
        Command command1 = null;
        command1 = new Command(Palette.texts[1], 3, 1);
        form.addCommand(command);
        form.addCommand(command1);
        TextItem lbk;
        TextItem lbk1;
        InputField gcd;
        InputField gcd1;
        TextField textfield = new TextField((lbk = (TextItem)GameState.currentScreen.getItems().elementAt(3)).getText(), "", (gcd = (InputField)GameState.currentScreen.getItems().elementAt(4)).getMaxLength(), 0);
        TextField textfield1 = new TextField((lbk1 = (TextItem)GameState.currentScreen.getItems().elementAt(5)).getText(), "", (gcd1 = (InputField)GameState.currentScreen.getItems().elementAt(6)).getMaxLength(), 0);
        form.append(textfield);
        form.append(textfield1);
        if(gcd != null)
            textfield.setString(gcd.getBuffer().toString().trim());
        if(gcd1 != null)
            textfield1.setString(gcd1.getBuffer().toString().trim());
        form.setCommandListener(new TwoFieldSaveListener(command, textfield, textfield1, form, gcd, gcd1, command1));
        GameState.midlet.display.setCurrent(form);
    }

    public static void handleSelection(byte byte0, byte byte1, int ai[], String s)
    {
        if(GameState.requestedTab == -1)
        {
            byte i;
            OptionBar lj;
            if(byte0 != (i = (lj = (OptionBar)GameState.currentScreen.getItems().elementAt(3)).getSelectedIndex()))
            {
                NetworkClient.getInstance().enqueueId(ai[i]);
                GameState.requestedTab = i;
                GameState.setBusy(true);
            }
        }
        if(GameState.currentScreen.focusWidget instanceof OptionBar)
            updateFieldText("", (byte)0);
        else
            updateFieldText(s, (byte)0);
    }

    public static void setMusic(boolean flag)
    {
        if(flag)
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

    public static byte pickOption(byte byte0)
    {
        byte byte1 = -1;
        if(GameState.hasFlag(2))
            byte1 = 0;
        else
        if(GameState.hasFlag(4))
            byte1 = 1;
        else
        if(GameState.hasFlag(8))
            byte1 = 2;
        else
        if(GameState.hasFlag(16))
            byte1 = 3;
        else
        if(GameState.hasFlag(32))
            byte1 = 4;
        else
        if(GameState.hasFlag(64))
            byte1 = 5;
        else
        if(GameState.hasFlag(128))
            byte1 = 6;
        else
        if(GameState.hasFlag(256))
            byte1 = 7;
        else
        if(GameState.hasFlag(512))
            byte1 = 8;
        else
        if(GameState.hasFlag(1))
            byte1 = 9;
        else
        if(GameState.hasFlag(1024))
            byte1 = 10;
        else
        if(GameState.hasFlag(2048))
            byte1 = 11;
        if(byte1 >= byte0)
            byte1 = -1;
        return byte1;
    }

    static boolean validateDigits(Form form, TextField textfield)
    {
        String s = null;
        for(int i = 0; i < textfield.getString().length(); i++)
        {
            char c;
            if((c = textfield.getString().charAt(i)) >= '0' && c <= '9')
                continue;
            Alert lbl = null;
            s = Palette.texts[9];
            lbl = new Alert(s, "\u60A8\u53EA\u80FD\u8F93\u5165\u6570\u5B57\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
            textfield.setString("0");
            GameState.midlet.display.setCurrent(lbl, form);
            return false;
        }

        return true;
    }

    static boolean validateMax(Form form, TextField textfield, int i)
    {
        String s = null;
        if(i < Integer.parseInt(textfield.getString().trim()))
        {
            Alert lbl = null;
            s = Palette.texts[9];
            lbl = new Alert(s, "\u60A8\u8F93\u5165\u7684\u6570\u5B57\u8D85\u8FC7\u6700\u5927\u503C\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
            textfield.setString("0");
            GameState.midlet.display.setCurrent(lbl, form);
            return false;
        } else
        {
            return true;
        }
    }

    static boolean validateCoins(Form form, TextField textfield, TextField textfield1, TextField textfield2)
    {
        String s = null;
        s = null;
        if(Integer.parseInt(textfield.getString().trim()) > coinLimits[0])
        {
            textfield.setString(Integer.toString(coinLimits[0]));
            Alert lbl = null;
            s = Palette.texts[9];
            lbl = new Alert(s, "\u60A8\u8F93\u5165\u7684\u91D1\u5E01\u8D85\u8FC7\u6700\u5927\u503C\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
            GameState.midlet.display.setCurrent(lbl, form);
            return false;
        } else
        if(Integer.parseInt(textfield.getString().trim()) == coinLimits[0])
        {
            if(Integer.parseInt(textfield1.getString().trim()) > coinLimits[1])
            {
                textfield1.setString(Integer.toString(coinLimits[1]));
                Alert lbl = null;
                s = Palette.texts[9];
                lbl = new Alert(s, "\u60A8\u8F93\u5165\u7684\u94F6\u5E01\u8D85\u8FC7\u6700\u5927\u503C\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
                GameState.midlet.display.setCurrent(lbl, form);
                return false;
            }
            if(Integer.parseInt(textfield1.getString().trim()) == coinLimits[1] && Integer.parseInt(textfield2.getString().trim()) > coinLimits[2])
            {
                Alert lbl = null;
                s = Palette.texts[9];
                lbl = new Alert(s, "\u60A8\u8F93\u5165\u7684\u94DC\u5E01\u8D85\u8FC7\u6700\u5927\u503C\uFF0C\u8BF7\u60A8\u6B63\u786E\u8F93\u5165\uFF01", null, AlertType.ERROR);
                textfield2.setString(Integer.toString(coinLimits[2]));
                GameState.midlet.display.setCurrent(lbl, form);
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
