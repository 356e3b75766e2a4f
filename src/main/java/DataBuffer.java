/**
 * Dynamic growing byte buffer with read/write methods.
 */
public final class DataBuffer
{
    /**
     * Single cursor shared by reads and writes, so data just written is read back through a new
     * DataBuffer over toByteArray(), not through the same instance.
     */
    int position = 0;

    byte[] buffer;

    public DataBuffer()
    {
        this(16);
    }

    private DataBuffer(int capacity)
    {
        buffer = new byte[16];
        position = 0;
    }

    /**
     * Wraps the given array itself, not a copy, so writes overwrite it from index 0.
     */
    public DataBuffer(byte[] buffer)
    {
        this.buffer = buffer;
        position = 0;
    }

    public final void writeByte(byte b)
    {
        ensureCapacity(1);
        buffer[position++] = b;
    }

    /**
     * Big-endian: 0x1234 is stored as 0x12, 0x34, the order readShort expects.
     */
    public final void writeShort(short s)
    {
        ensureCapacity(2);
        buffer[position + 1] = (byte)s;
        buffer[position] = (byte)(s >>> 8);
        position += 2;
    }

    public final void writeInt(int value)
    {
        ensureCapacity(4);
        buffer[position + 3] = (byte)value;
        buffer[position + 2] = (byte)(value >>> 8);
        buffer[position + 1] = (byte)(value >>> 16);
        buffer[position] = (byte)(value >> 24);
        position += 4;
    }

    public final void writeBytes(byte[] bytes)
    {
        if(bytes == null)
            return;
        ensureCapacity(bytes.length);
        System.arraycopy(bytes, 0, buffer, position, bytes.length);
        position += bytes.length;
    }

    /**
     * Writes a two-byte big-endian byte count, then the text in the modified UTF-8 form readUTF
     * decodes, where U+0000 takes two bytes.
     */
    public final void writeUTF(String text)
    {
        int length = text.length();
        int size = 0;
        int pos = 0;
        // Sizing pass: one byte for U+0001..U+007F, three above U+07FF, two otherwise, so "aé€"
        // gives 1 + 2 + 3 = 6 and the prefix 00 06.
        for(int k = 0; k < length; k++)
        {
            char ch;
            if((ch = text.charAt(k)) >= '\001' && ch <= '\177')
                size++;
            else
            if(ch > '\u07FF')
                size += 3;
            else
                size += 2;
        }

        byte out[] = new byte[size + 2];
        out[pos++] = (byte)(size >>> 8);
        out[pos++] = (byte)size;
        int j = 0;
        char ch;
        // Fast path for the leading one-byte characters; the loop below resumes at j.
        for(; j < length; j++)
        {
            if((ch = text.charAt(j)) < '\001' || ch > '\177')
                break;
            out[pos++] = (byte)ch;
        }

        while(j < length) 
        {
            char ch2;
            if((ch2 = text.charAt(j)) >= '\001' && ch2 <= '\177')
                out[pos++] = (byte)ch2;
            else
            if(ch2 > '\u07FF')
            {
                // 1110xxxx 10xxxxxx 10xxxxxx, e.g. U+20AC becomes E2 82 AC.
                out[pos++] = (byte)(0xe0 | ch2 >> 12 & 0xf);
                out[pos++] = (byte)(0x80 | ch2 >> 6 & 0x3f);
                out[pos++] = (byte)(0x80 | ch2 & 0x3f);
            } else
            {
                // 110xxxxx 10xxxxxx, e.g. U+00E9 becomes C3 A9.
                out[pos++] = (byte)(0xc0 | ch2 >> 6 & 0x1f);
                out[pos++] = (byte)(0x80 | ch2 & 0x3f);
            }
            j++;
        }
        writeBytes(out);
    }

    public final boolean readBoolean()
    {
        if(buffer[position++] != 0)
            return true;
        else
            return false;
    }

    public final byte readByte()
    {
        return buffer[position++];
    }

    public final short readShort()
    {
        // The short cast restores the sign, so FF FE reads as -2.
        short value = (short)((buffer[position + 1] & 0xff) + ((buffer[position] & 0xff) << 8));
        position += 2;
        return value;
    }

    public final int readInt()
    {
        int value = (buffer[position + 3] & 0xff) + ((buffer[position + 2] & 0xff) << 8) + ((buffer[position + 1] & 0xff) << 16) + ((buffer[position] & 0xff) << 24);
        position += 4;
        return value;
    }

    public final long readLong()
    {
        // The 0xffL masks widen each byte to long unsigned before shifting, so no byte is
        // sign-extended into the ones above it.
        long value = (buffer[position + 7] & 0xffL) + ((buffer[position + 6] & 0xffL) << 8) + ((buffer[position + 5] & 0xffL) << 16) + ((buffer[position + 4] & 0xffL) << 24) + ((buffer[position + 3] & 0xffL) << 32) + ((buffer[position + 2] & 0xffL) << 40) + ((buffer[position + 1] & 0xffL) << 48) + ((buffer[position + 0] & 0xffL) << 56);
        position += 8;
        return value;
    }

    public final byte[] readBytes(int count)
    {
        int length = count;
        // -1 or a count past the end reads everything that is left
        if(length == -1 || position + length > buffer.length)
            length = buffer.length - position;
        // The result is a copy, and the cursor moves only by the bytes actually returned.
        byte[] bytes = new byte[length];
        System.arraycopy(buffer, position, bytes, 0, bytes.length);
        position += length;
        return bytes;
    }

    public final String readUTF()
    {
        int high = readUnsignedByte();
        int low = readUnsignedByte();
        int length = (high | low) < 0 ? -1 : (high << 8) + low;
        if(length == -1)
        {
            System.err.println("Error!! ByteArray: readUTF()");
            return "ERROR";
        }
        byte bytes[] = readBytes(length);
        // If fewer bytes remained than the count, they have all been consumed and null is
        // returned.
        if(length > bytes.length)
            return null;
        char[] chars = new char[length];
        int index = 0;
        int count = 0;
        int value;
        for(; index < length && (value = bytes[index] & 0xff) <= 127; chars[count++] = (char)value)
            index++;

        int b;
        while(index < length)
        {
            // The high nibble picks the form: 0-7 one byte, 12-13 two, 14 three; any other lead
            // byte is skipped alone. E.g. C3 A9 gives (0x03 << 6) | 0x29 = U+00E9.
            switch((b = bytes[index] & 0xff) >> 4)
            {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
            case 6:
            case 7:
                index++;
                chars[count++] = (char)b;
                break;

            case 12:
            case 13:
            {
                // index advances first, so bytes[index - 1] is the continuation byte; a sequence
                // cut off at the end runs past the array and throws.
                index += 2;
                byte second = bytes[index - 1];
                chars[count++] = (char)((b & 0x1f) << 6 | second & 0x3f);
                break;
            }

            case 14:
            {
                index += 3;
                byte second = bytes[index - 2];
                byte third = bytes[index - 1];
                chars[count++] = (char)((b & 0xf) << 12 | (second & 0x3f) << 6 | third & 0x3f);
                break;
            }

            default:
                index++;
                break;
            }
        }

        return new String(chars, 0, count);
    }

    /**
     * Grows whenever the write would reach the array end, to the old length plus twice the
     * request: 16 bytes at position 15 given writeInt (15 + 4 >= 16) become 24.
     */
    void ensureCapacity(int extra)
    {
        if(position + extra >= buffer.length)
        {
            byte[] newBuf = new byte[buffer.length + extra * 2];
            System.arraycopy(buffer, 0, newBuf, 0, buffer.length);
            buffer = newBuf;
        }
    }

    private int readUnsignedByte()
    {
        return buffer[position++] & 0xff;
    }

    /**
     * Returns a trimmed copy when 0 < position < array length; otherwise it returns the backing
     * array itself, which later writes can still change.
     */
    public final byte[] toByteArray()
    {
        if(position < buffer.length && position > 0)
        {
            int length = position;
            int offset = 0;
            if(length == -1 || offset + length > buffer.length)
                length = buffer.length - offset;
            byte[] bytes = new byte[length];
            System.arraycopy(buffer, offset, bytes, 0, bytes.length);
            return bytes;
        } else
        {
            return buffer;
        }
    }
}
