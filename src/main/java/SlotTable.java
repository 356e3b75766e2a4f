/**
 * Holds a fixed-capacity table of slots as fifteen parallel arrays, where index i in every array
 * describes the same slot. Each slot starts as, and is reset to, an empty marker: -1 for numbers,
 * null for strings and false for flags. The constructor allocates 8 slots. resize reallocates all
 * arrays and copies the surviving prefix, while clearAll and clearSlot restore the markers. Fields
 * are public, so callers index the arrays directly and must stay below capacity.
 */
public final class SlotTable {
    /**
     * Initial size used by the constructor. allocate keeps it equal to every array's length.
     */
    public short capacity = 8;
    public int[] ids = null;
    public short[] counts = null;
    public byte[] states = null;
    public String[] names = null;
    public byte[] kinds = null;
    public short[] ranks = null;
    public boolean[] enabled = null;
    public boolean[] visible = null;
    public byte[] groups = null;
    public int[] scores = null;
    public boolean[] locked = null;
    public byte[] tiers = null;
    public boolean[] dirty = null;
    public String[] labels = null;
    public int[] positions = null;

    public SlotTable() {
        allocate(capacity);
    }

    public final void resize(short newSize) {
        // Asking for the current size is a no-op that keeps all contents.
        if (newSize != capacity) {
            // Old references are saved first because allocate replaces every array field.
            int[] oldIds = ids;
            int[] oldPositions = positions;
            short[] oldCounts = counts;
            byte[] oldStates = states;
            String[] oldNames = names;
            byte[] oldKinds = kinds;
            short[] oldRanks = ranks;
            boolean[] oldEnabled = enabled;
            boolean[] oldVisible = visible;
            byte[] oldGroups = groups;
            int[] oldScores = scores;
            boolean[] oldLocked = locked;
            byte[] oldTiers = tiers;
            boolean[] oldDirty = dirty;
            String[] oldLabels = labels;
            // Copies the smaller of the two sizes. Shrinking 8 to 5 keeps slots 0 to 4; growing 8
            // to 12 copies 8, and slots 8 to 11 keep their cleared markers.
            short copyLen = newSize < capacity ? newSize : capacity;
            // allocate clears the new arrays, and the copies below then overwrite only the prefix.
            allocate(newSize);
            System.arraycopy(oldIds, 0, ids, 0, copyLen);
            System.arraycopy(oldCounts, 0, counts, 0, copyLen);
            System.arraycopy(oldStates, 0, states, 0, copyLen);
            System.arraycopy(oldNames, 0, names, 0, copyLen);
            System.arraycopy(oldKinds, 0, kinds, 0, copyLen);
            System.arraycopy(oldRanks, 0, ranks, 0, copyLen);
            System.arraycopy(oldEnabled, 0, enabled, 0, copyLen);
            System.arraycopy(oldVisible, 0, visible, 0, copyLen);
            System.arraycopy(oldGroups, 0, groups, 0, copyLen);
            System.arraycopy(oldScores, 0, scores, 0, copyLen);
            System.arraycopy(oldLocked, 0, locked, 0, copyLen);
            System.arraycopy(oldTiers, 0, tiers, 0, copyLen);
            System.arraycopy(oldDirty, 0, dirty, 0, copyLen);
            System.arraycopy(oldLabels, 0, labels, 0, copyLen);
            System.arraycopy(oldPositions, 0, positions, 0, copyLen);
        }
    }

    /**
     * Sets capacity before creating arrays, because clearAll loops up to capacity.
     */
    private void allocate(short size) {
        capacity = size;
        ids = new int[size];
        counts = new short[size];
        states = new byte[size];
        names = new String[size];
        kinds = new byte[size];
        ranks = new short[size];
        enabled = new boolean[size];
        visible = new boolean[size];
        groups = new byte[size];
        scores = new int[size];
        locked = new boolean[size];
        tiers = new byte[size];
        dirty = new boolean[size];
        labels = new String[size];
        positions = new int[size];
        clearAll();
    }

    /**
     * Stores one less than the given value, so value 1 stores 0 and value 0 stores -1, the empty
     * marker. An index outside 0 to capacity-1 throws.
     */
    public final void setKind(int index, byte value) {
        if (index < 0 || index > capacity - 1) {
            throw new IndexOutOfBoundsException("设定值超出范围！");
        } else {
            kinds[index] = (byte) (value - 1);
        }
    }

    public final void clearAll() {
        for (int i = 0; i < capacity; i++) {
            ids[i] = -1;
            counts[i] = -1;
            states[i] = -1;
            names[i] = null;
            kinds[i] = -1;
            ranks[i] = -1;
            enabled[i] = false;
            visible[i] = false;
            groups[i] = -1;
            scores[i] = -1;
            tiers[i] = -1;
            dirty[i] = false;
            locked[i] = false;
            labels[i] = null;
            positions[i] = -1;
        }
    }

    /**
     * Unlike setKind, an out-of-range index is silently ignored.
     */
    public final void clearSlot(int index) {
        if (index >= 0 && index < capacity) {
            ids[index] = -1;
            counts[index] = -1;
            states[index] = -1;
            names[index] = null;
            kinds[index] = -1;
            ranks[index] = -1;
            enabled[index] = false;
            visible[index] = false;
            groups[index] = -1;
            scores[index] = -1;
            tiers[index] = -1;
            dirty[index] = false;
            locked[index] = false;
            labels[index] = null;
            positions[index] = -1;
        }
    }
}
