import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Random;
import java.util.Vector;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * NetworkClient.
 * Singleton managing the TCP client connection to the game server.
 * Outgoing packets are framed and queued, incoming frames are collected
 * and handed to the packet handler.
 */
public final class NetworkClient {

    // ---- Encryption state ----
    private static boolean useEncryption = true;
    private Random random = new Random();

    // ---- Connection constants ----
    public static String serverUrl = "socket://203.0.113.10:30000";
    public static byte serverCode = 50;

    /**
     * connect() always opens this URL, which starts out equal to serverUrl.
     */
    public static String activeServerUrl = NetworkClient.serverUrl;
    public static SocketConnection socket = null;

    // ---- State ----
    private DataInputStream inputStream = null;
    private DataOutputStream outputStream = null;
    private Vector pendingOutgoing = new Vector();
    private GameLoopThread receiver = null;
    private Vector incomingPackets = new Vector();
    private byte sequence = 0;

    // ---- Singleton ----
    private static NetworkClient instance = null;

    public int[] pendingIds = new int[0];
    public Packet[] pendingMessages = new Packet[0];
    public boolean busy = false;
    public int currentId;
    short sessionKey = 0;
    byte[] cipherKey = null;

    public static NetworkClient getInstance() {
        if (instance == null) instance = new NetworkClient();
        return instance;
    }

    private NetworkClient() {
        random.setSeed(System.currentTimeMillis());
    }

    // ==== Connection ====

    /**
     * Connect to game server.
     * @return true if connected successfully
     */
    private synchronized boolean connect() {
        try {
            GameState.canvas.repaint();
            // Mode 3 is Connector.READ_WRITE, and the connection is opened without timeout
            // exceptions.
            NetworkClient.socket = (SocketConnection) Connector.open(NetworkClient.activeServerUrl, 3, false);
            // keepalive off, delay 10, linger 5
            NetworkClient.socket.setSocketOption((byte) 2, 0);
            NetworkClient.socket.setSocketOption((byte) 0, 10);
            NetworkClient.socket.setSocketOption((byte) 1, 5);
            this.inputStream = NetworkClient.socket.openDataInputStream();
            this.outputStream = NetworkClient.socket.openDataOutputStream();
            this.receiver = new GameLoopThread(this);
            GameState.connected = true;
            return true;
        } catch (Exception e) {
            // On failure, queued outgoing frames are dropped so they are not sent on a later
            // connection.
            close();
            if (this.pendingOutgoing != null) {
                this.pendingOutgoing = new Vector();
            }
            AppUtils.logDebug("first close KEmulator");
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Disconnect and cleanup.
     */
    public final void close() {
        try {
            GameState.connected = false;
            if (this.receiver != null) {
                this.receiver.thread = null;
                this.receiver = null;
            }
            if (this.inputStream != null) {
                this.inputStream.close();
                this.inputStream = null;
            }
            if (this.outputStream != null) {
                this.outputStream.close();
                this.outputStream = null;
            }
            if (socket != null) socket.close();
        } catch (Exception ignored) {
        } finally {
            socket = null;
            // With -1, the pre-increment in encodePacket makes the first frame after a reconnect
            // carry sequence 0.
            sequence = -1;
            sessionKey = 0;
            // With no key, encrypt returns the frame unchanged until a new key is set.
            cipherKey = null;
        }
    }

    // ==== Queue Entry ====

    /**
     * Set pending ID queue and advance.
     */
    public final void setPendingIds(int[] ids) {
        this.pendingIds = ids;
        GameState.refreshScreen();
        // busy is set only when something was sent. An empty array leaves busy as it was.
        if (this.pendingIds.length > 0) {
            advanceQueue();
            busy = true;
        }
    }

    /**
     * Advance pending queue.
     *
     * Sends the next pending ID or message from the queue.
     */
    public final void advanceQueue() {
        // IDs take priority over messages. Only one request is sent per call, and the next one
        // waits for the matching reply in replyReceived.
        if (this.pendingIds.length > 0) {
            this.enqueueId(this.pendingIds[0]);
            // Kept so that replyReceived can recognise the reply, which carries this id with the
            // top bit set.
            this.currentId = this.pendingIds[0];
            this.pendingIds = AppUtils.removeInt(this.pendingIds, 0);
        } else if (this.pendingMessages.length > 0) {
            this.pendingOutgoing.addElement(encodePacket(this.pendingMessages[0].data));
            this.currentId = this.pendingMessages[0].id;
            Object[] removed = AppUtils.removeObject(this.pendingMessages, 0);
            // removeObject yields Object[], so the elements are copied into a fresh Packet[].
            this.pendingMessages = new Packet[removed.length];
            for (int i = 0; i < removed.length; i++) {
                this.pendingMessages[i] = (Packet) removed[i];
            }
        }
    }

    /**
     * Enqueue packet ID.
     */
    public final void enqueueId(int id) {
        Packet pkt = new Packet(id);
        this.pendingOutgoing.addElement(encodePacket(pkt.data));
    }

    /**
     * Enqueue message packet.
     */
    public final void enqueueMessage(Packet packet) {
        this.pendingOutgoing.addElement(encodePacket(packet.data));
    }

    /**
     * Set pending message queue and advance.
     */
    public final void setPendingMessages(Packet[] messages) {
        this.pendingMessages = messages;
        GameState.refreshScreen();
        if (this.pendingMessages.length > 0) {
            advanceQueue();
            busy = true;
        }
    }

    /**
     * Enqueue raw bytes.
     */
    public final void enqueueBytes(Packet packet) {
        // The data is queued as is: no length, sequence, checksum or encryption is added, and the
        // sequence does not advance.
        this.pendingOutgoing.addElement(packet.data.toByteArray());
    }

    // ==== Encryption ====

    /**
     * Encode outgoing packet.
     *
     * Frame format:
     *   [totalLen:int][65:byte][sequence:byte][checksum:byte][payload]
     *
     * Checksum = sum of raw payload bytes (byte overflow).
     * With encryption on, checksum and payload are scrambled with the cipher key
     * and totalLen = payload length + 7; otherwise the checksum is left out and
     * totalLen = payload length + 6.
     */
    private byte[] encodePacket(DataBuffer payload) {
        byte[] rawPayload = null;
        short payloadLen = 0;
        byte[] raw = payload.toByteArray();
        if (raw != null) {
            rawPayload = raw;
            // The total length counts the 6 header bytes, including the 4-byte length itself. A
            // 10-byte payload gives 16, or 17 with the encrypted checksum byte.
            payloadLen = (short) (raw.length + 6);
        }

        DataBuffer frame = new DataBuffer();

        // Calculate checksum
        byte checksum = 0;
        // The checksum wraps as a byte: payload bytes 100 and 100 give -56.
        for (int i = 0; i < raw.length; i++) {
            checksum += raw[i];
        }
        frame.writeByte(checksum);

        if (rawPayload != null) {
            frame.writeBytes(rawPayload);
        }

        DataBuffer result = new DataBuffer();
        if (NetworkClient.useEncryption) {
            result.writeInt(payloadLen + 1);
            result.writeByte((byte) 65);
            // The sequence is a byte, so it wraps from 127 to -128. encrypt adds 256 to handle
            // negative values.
            this.sequence++;
            result.writeByte(this.sequence);
            byte[] framedPayload = frame.toByteArray();
            // The checksum byte is scrambled together with the payload. Without encryption no
            // checksum byte is written at all.
            result.writeBytes(encrypt(framedPayload, this.cipherKey, this.sequence));
        } else {
            result.writeInt(payloadLen);
            result.writeByte((byte) 65);
            this.sequence++;
            result.writeByte(this.sequence);
            result.writeBytes(rawPayload);
        }

        return result.toByteArray();
    }

    /**
     * Scrambles data with the key. The key is read as (operation, operand) byte
     * pairs: 38 subtracts, 75 adds, 80 inverts, anything else XORs. The starting
     * pair is chosen by the sequence number. Data is returned unchanged when
     * there is no key.
     */
    private static byte[] encrypt(byte[] data, byte[] key, byte seq) {
        if (data == null || key == null || key.length == 0) {
            return data;
        }
        byte[] out = new byte[data.length];
        // Picks the starting pair as (seq + 256) mod pairCount, then doubles it to a byte index.
        // With an 8-byte key (4 pairs) and seq -3, 253 % 4 = 1, so keyPos = 2. The key must hold
        // whole pairs, with an even length of at least 2.
        int keyPos = (seq + 256) % (key.length >> 1) << 1;
        for (int i = 0; i < data.length; i++, keyPos += 2) {
            // Each data byte uses the next pair, wrapping to the first pair after the last.
            if (keyPos >= key.length) {
                keyPos = 0;
            }
            switch (key[keyPos]) {
                case 38:
                    out[i] = (byte) (data[i] - key[keyPos + 1]);
                    break;
                case 75:
                    out[i] = (byte) (data[i] + key[keyPos + 1]);
                    break;
                case 80:
                    // Operation 80 ignores its operand byte.
                    out[i] = (byte) ~data[i];
                    break;
                default:
                    out[i] = (byte) (data[i] ^ key[keyPos + 1]);
                    break;
            }
        }
        return out;
    }


    // ==== Packet Dispatch ====

    /**
     * Process all incoming packets.
     */
    public final void dispatchIncoming() {
        if (this.incomingPackets.size() > 0) {
            while (this.incomingPackets.size() != 0) {
                DataBuffer buffer = new DataBuffer((byte[]) this.incomingPackets.elementAt(0));
                PacketHandler.getInstance().dispatch(buffer);
                // A new buffer is made so the reply check reads from the frame's first byte,
                // whatever dispatch consumed.
                replyReceived(new DataBuffer((byte[]) this.incomingPackets.elementAt(0)));
                this.incomingPackets.removeElementAt(0);
            }
        }
    }

    // ==== Helpers ====

    /**
     * A reply to the request in progress sends the next chained request,
     * or ends the wait when none is left.
     */
    private void replyReceived(DataBuffer frame) {
        // Skips the leading short. The int after it is compared with the request id with its top
        // bit set, so request 2228226 (0x220002) is matched by 0x80220002.
        frame.readShort();
        if (this.busy && frame.readInt() == (this.currentId | 0x80000000)) {
            if (this.pendingIds.length > 0 || this.pendingMessages.length > 0) {
                advanceQueue();
            } else {
                this.busy = false;
            }
        }
    }

    /**
     * Read all available packets from socket.
     * @return true if successful, false if error
     */
    private boolean readPackets() {
        try {
            int totalRead = 0;
            // The length counts its own 4 bytes, so the payload is frameLen - 4 bytes.
            int frameLen = this.inputStream.readInt();

            while (frameLen > 0) {
                totalRead = 0;
                byte[] payload = new byte[frameLen - 4];
                // read may return fewer bytes than asked, so reading repeats until the payload is
                // full.
                while (totalRead - payload.length != 0) {
                    totalRead += this.inputStream.read(payload, totalRead, payload.length - totalRead);
                }
                this.incomingPackets.addElement(payload);
                try {
                    // Frames keep being collected while more arrive. A failed read of the next
                    // length ends the batch without an error.
                    frameLen = this.inputStream.readInt();
                } catch (Exception noMoreData) {
                    break;
                }
            }
        } catch (Exception e) {
            // A failure on the first length or on any payload reports the lost connection and
            // returns false.
            AppUtils.logDebug("in receive info error!");
            GameState.closeScreen((byte) 1);
            e.printStackTrace();
            GameDialog.openDialog((byte) 0, "温馨提示", "您与服务器失去连接", "确定", "", -1, -2);
            return false;
        }
        return true;
    }

    /**
     * Flush all queued outgoing packets.
     * @return true if successful, false if error
     */
    public final boolean flushOutgoing() {
        if (this.pendingOutgoing == null) {
            return true;
        }
        byte[] data = null;

        try {
            if (this.pendingOutgoing.size() != 0) {
                synchronized (this) {
                    // The connection is opened lazily on the first flush that has something to
                    // send.
                    if (socket == null) {
                        try {
                            AppUtils.logDebug("socket_start");
                            if (!this.connect()) {
                                GameState.showError((byte) 3);
                                GameDialog.openDialog((byte) 0, "温馨提示", "服务器连接失败", "确定", "", -1, -2);
                                return false;
                            }
                        } catch (Exception ignored) {
                        }
                    }
                }

                while (this.pendingOutgoing.size() != 0) {
                    if ((data = (byte[]) this.pendingOutgoing.elementAt(0)) != null) {
                        this.outputStream.write(data);
                    }

                    // An entry is removed only after it is written. If a write throws, that entry
                    // and all later ones stay queued.
                    this.pendingOutgoing.removeElementAt(0);
                }

                this.outputStream.flush();
            }

            return true;
        } catch (Exception e) {
            GameState.closeScreen((byte) 1);
            e.printStackTrace();
            GameDialog.openDialog((byte) 0, "温馨提示", "服务器连接失败", "确定", "", -1, -2);
            return false;
        }
    }

    /**
     * Lets the receiver thread read pending packets from the socket.
     */
    static boolean pollIncoming(NetworkClient client) {
        // This is the entry point the receiver thread uses to read from the socket.
        return client.readPackets();
    }
}
