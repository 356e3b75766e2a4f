/**
 * Map data codec: the .map files (and the maps sent inline in 3/1) are zlib streams
 * (2-byte header, deflate blocks, adler-32 trailer); decompress() returns the inflated bytes.
 */
final class ByteCodec {

    /**
     * Base match length for length symbols 257..285, indexed by symbol minus 257. LENGTH_EXTRA
     * gives how many extra bits are added, so symbol 266 (index 9) yields 13 plus one bit: 13 or
     * 14.
     */
    private static final short[] LENGTH_BASE = { 3, 4, 5, 6, 7, 8, 9, 10, 11, 13, 15, 17, 19, 23, 27, 31,
            35, 43, 51, 59, 67, 83, 99, 115, 131, 163, 195, 227, 258 };
    private static final byte[] LENGTH_EXTRA = { 0, 0, 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 2, 2, 2, 2,
            3, 3, 3, 3, 4, 4, 4, 4, 5, 5, 5, 5, 0 };
    /**
     * Base back-reference distance and extra-bit count for each of the 30 distance symbols. Symbol
     * 4 yields 5 plus one bit: a distance of 5 or 6.
     */
    private static final short[] DIST_BASE = { 1, 2, 3, 4, 5, 7, 9, 13, 17, 25, 33, 49, 65, 97, 129, 193,
            257, 385, 513, 769, 1025, 1537, 2049, 3073, 4097, 6145, 8193, 12289, 16385, 24577 };
    private static final byte[] DIST_EXTRA = { 0, 0, 0, 0, 1, 1, 2, 2, 3, 3, 4, 4, 5, 5, 6, 6,
            7, 7, 8, 8, 9, 9, 10, 10, 11, 11, 12, 12, 13, 13 };
    /**
     * The order in which a dynamic block lists the code lengths of the 19 code-length symbols.
     */
    private static final byte[] CODE_ORDER = { 16, 17, 18, 0, 8, 7, 9, 6, 10, 5, 11, 4, 12, 3, 13, 2, 14, 1, 15 };

    private byte[] input;
    private int position;
    /**
     * Bits already fetched but not yet used, the next one in the lowest position; bitCount says
     * how many are valid.
     */
    private int bitBuffer;
    private int bitCount;
    private byte[] output;
    private int outputLength;

    private ByteCodec(byte[] data) {
        this.input = data;
        // Reading starts past the two-byte zlib header.
        this.position = 2;
        // First guess at four times the input size; put doubles the buffer whenever it fills.
        this.output = new byte[data.length << 2];
    }

    public static byte[] decompress(byte[] data) {
        ByteCodec codec = new ByteCodec(data);
        codec.inflate();
        // Only the bytes actually written are returned, leaving out the growth slack.
        byte[] result = new byte[codec.outputLength];
        System.arraycopy(codec.output, 0, result, 0, codec.outputLength);
        return result;
    }

    private void inflate() {
        int last;
        do {
            // Each block opens with a last-block bit and a two-bit type; type 3 is rejected, and
            // the loop stops after the block flagged last.
            last = bits(1);
            switch (bits(2)) {
            case 0:
                stored();
                break;
            case 1:
                fixed();
                break;
            case 2:
                dynamic();
                break;
            default:
                throw new IllegalArgumentException("bad block");
            }
        } while (last == 0);
    }

    /**
     * Bits are taken lowest first. Asking for 3 bits with an empty buffer loads byte 0xB5, returns
     * 0xB5 & 7 = 5, and keeps 0xB5 >> 3 = 22 with 5 bits left.
     */
    private int bits(int need) {
        int value = this.bitBuffer;
        while (this.bitCount < need) {
            value |= (this.input[this.position++] & 0xFF) << this.bitCount;
            this.bitCount += 8;
        }
        this.bitBuffer = value >> need;
        this.bitCount -= need;
        return value & ((1 << need) - 1);
    }

    private void put(byte b) {
        if (this.outputLength == this.output.length) {
            byte[] grown = new byte[this.output.length << 1];
            System.arraycopy(this.output, 0, grown, 0, this.outputLength);
            this.output = grown;
        }
        this.output[this.outputLength++] = b;
    }

    private void stored() {
        // Stored data starts on a byte boundary, so leftover bits are dropped. The little-endian
        // length is read, then 4 bytes are skipped, covering the length and its complement.
        this.bitBuffer = 0;
        this.bitCount = 0;
        int length = (this.input[this.position] & 0xFF) | ((this.input[this.position + 1] & 0xFF) << 8);
        this.position += 4;
        while (length-- > 0) {
            put(this.input[this.position++]);
        }
    }

    // counts[len] = number of codes of that length, symbols = symbols ordered by code
    private static void build(short[] counts, short[] symbols, byte[] lengths, int offset, int n) {
        for (int len = 0; len < 16; len++) {
            counts[len] = 0;
        }
        for (int i = 0; i < n; i++) {
            counts[lengths[offset + i]]++;
        }
        short[] offs = new short[16];
        // offs[len] becomes the index in symbols where codes of that length start, in symbol
        // order; symbols of length 0 get no slot.
        for (int len = 1; len < 15; len++) {
            offs[len + 1] = (short) (offs[len] + counts[len]);
        }
        for (int i = 0; i < n; i++) {
            if (lengths[offset + i] != 0) {
                symbols[offs[lengths[offset + i]]++] = (short) i;
            }
        }
    }

    /**
     * Canonical decoding one bit at a time. For lengths {2,1,3,3} on symbols 0..3, symbols is
     * [1,0,2,3] and bits 1,1,0 reach length 3 with code 6 and first 6, returning symbols[2+0] = 2.
     */
    private int decode(short[] counts, short[] symbols) {
        int code = 0;
        int first = 0;
        int index = 0;
        for (int len = 1; len < 16; len++) {
            code |= bits(1);
            int count = counts[len];
            if (code - count < first) {
                return symbols[index + (code - first)];
            }
            index += count;
            first += count;
            first <<= 1;
            code <<= 1;
        }
        throw new IllegalArgumentException("bad code");
    }

    private void codes(short[] lengthCounts, short[] lengthSymbols, short[] distCounts, short[] distSymbols) {
        int symbol;
        // Symbol 256 ends the block, symbols below 256 are literal bytes, and higher symbols start
        // a length/distance pair.
        while ((symbol = decode(lengthCounts, lengthSymbols)) != 256) {
            if (symbol < 256) {
                put((byte) symbol);
            } else {
                symbol -= 257;
                int length = LENGTH_BASE[symbol] + bits(LENGTH_EXTRA[symbol]);
                symbol = decode(distCounts, distSymbols);
                int from = this.outputLength - (DIST_BASE[symbol] + bits(DIST_EXTRA[symbol]));
                // Copying byte by byte lets a match overlap its own output: distance 1 with length
                // 5 repeats the last byte five times.
                while (length-- > 0) {
                    put(this.output[from++]);
                }
            }
        }
    }

    private void fixed() {
        // Fixed code lengths: literals 0..143 use 8 bits, 144..255 use 9, 256..279 use 7 and
        // 280..287 use 8. The 30 distance codes at 288..317 use 5 bits each.
        byte[] lengths = new byte[318];
        for (int i = 0; i < 288; i++) {
            lengths[i] = (byte) (i < 144 ? 8 : (i < 256 ? 9 : (i < 280 ? 7 : 8)));
        }
        for (int i = 288; i < 318; i++) {
            lengths[i] = 5;
        }
        short[] lengthCounts = new short[16];
        short[] lengthSymbols = new short[288];
        short[] distCounts = new short[16];
        short[] distSymbols = new short[30];
        build(lengthCounts, lengthSymbols, lengths, 0, 288);
        build(distCounts, distSymbols, lengths, 288, 30);
        codes(lengthCounts, lengthSymbols, distCounts, distSymbols);
    }

    private void dynamic() {
        int lengthCount = bits(5) + 257;
        int distCount = bits(5) + 1;
        int codeCount = bits(4) + 4;
        byte[] lengths = new byte[320];
        for (int i = 0; i < codeCount; i++) {
            lengths[CODE_ORDER[i]] = (byte) bits(3);
        }
        short[] counts = new short[16];
        short[] symbols = new short[320];
        build(counts, symbols, lengths, 0, 19);
        // The same array then receives the literal/length and distance lengths as one run from
        // index 0, so its first 19 entries must be cleared, and a repeat may cross from one table
        // into the other.
        for (int i = 0; i < 19; i++) {
            lengths[i] = 0;
        }
        int index = 0;
        while (index < lengthCount + distCount) {
            int symbol = decode(counts, symbols);
            if (symbol < 16) {
                lengths[index++] = (byte) symbol;
            } else {
                // Symbol 16 repeats the previous length 3 to 6 times, 17 writes 3 to 10 zeros and
                // 18 writes 11 to 138 zeros; repeat stays 0 for the last two.
                byte repeat = 0;
                int times;
                if (symbol == 16) {
                    repeat = lengths[index - 1];
                    times = 3 + bits(2);
                } else if (symbol == 17) {
                    times = 3 + bits(3);
                } else {
                    times = 11 + bits(7);
                }
                while (times-- > 0) {
                    lengths[index++] = repeat;
                }
            }
        }
        short[] lengthCounts = new short[16];
        short[] lengthSymbols = new short[288];
        short[] distCounts = new short[16];
        short[] distSymbols = new short[30];
        // The distance lengths start right after the lengthCount literal/length entries.
        build(lengthCounts, lengthSymbols, lengths, 0, lengthCount);
        build(distCounts, distSymbols, lengths, lengthCount, distCount);
        codes(lengthCounts, lengthSymbols, distCounts, distSymbols);
    }
}
