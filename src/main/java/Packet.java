/**
 * Packet.
 * An outgoing message: the command id followed by big-endian fields,
 * strings as u16 length + modified UTF-8. NetworkClient frames its data.
 */
public final class Packet {

    public DataBuffer data = new DataBuffer();
    public int id;

    /** A packet with no id: raw bytes such as the connect handshake. */
    public Packet() {
    }

    public Packet(int id) {
        this.id = id;
        data.writeInt(id);
    }

    public final void writeByte(byte b) {
        data.writeByte(b);
    }

    public final void writeShort(short s) {
        data.writeShort(s);
    }

    public final void writeInt(int i) {
        data.writeInt(i);
    }

    public final void writeLong(long l) {
        data.writeInt((int) (l >> 32));
        data.writeInt((int) l);
    }

    public final void writeUTF(String s) {
        data.writeUTF(s);
    }

    public final void write(byte b) {
        data.writeByte(b);
    }

    public final void write(short s) {
        data.writeShort(s);
    }

    public final void write(int i) {
        data.writeInt(i);
    }

    public final void write(long l) {
        writeLong(l);
    }

    public final void write(String s) {
        data.writeUTF(s);
    }

    /** Appends the bytes of another buffer as they are. */
    public final void write(DataBuffer buffer) {
        data.writeBytes(buffer.toByteArray());
    }
}
