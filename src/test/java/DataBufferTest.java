import static org.junit.Assert.*;

import org.junit.Test;

public class DataBufferTest
{
    @Test
    public void numbersAndModifiedUtfStringsRoundTrip()
    {
        DataBuffer out = new DataBuffer();
        out.writeByte((byte)-3);
        out.writeShort((short)-12345);
        out.writeInt(0x80010005);
        out.writeUTF("天劫贰ONLINE\u0000");
        out.writeBytes(new byte[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15, 16, 17 });
        byte[] bytes = out.toByteArray();
        // u16 length: 3 CJK chars x 3 bytes + 6 ASCII + a NUL as 2 bytes = 17
        assertEquals(0, bytes[7]);
        assertEquals(17, bytes[8]);

        DataBuffer in = new DataBuffer(bytes);
        assertEquals(-3, in.readByte());
        assertEquals(-12345, in.readShort());
        assertEquals(0x80010005, in.readInt());
        assertEquals("天劫贰ONLINE\u0000", in.readUTF());
        assertEquals(17, in.readBytes(17)[16]);
    }

    @Test(timeout = 5000)
    public void aByteThatStartsNoCharacterIsSkipped()
    {
        assertEquals("ab", new DataBuffer(new byte[] { 0, 4, 'a', (byte)0x80, (byte)0xF0, 'b' }).readUTF());
    }
}
