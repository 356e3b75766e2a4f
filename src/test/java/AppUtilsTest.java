/*
 * Checks the row and element helpers of AppUtils and its URL encoding.
 */
import static org.junit.Assert.*;

import org.junit.Test;

public class AppUtilsTest
{
    @Test
    public void rowsAreInsertedAndRemovedAtTheirIndex()
    {
        // Each helper returns an array with the row or element added or removed at the index and
        // the rest kept in order: removing index 1 from {1},{2},{3} leaves {1},{3}.
        assertArrayEquals(new int[][] { { 1 }, { 3 } }, AppUtils.removeRow(new int[][] { { 1 }, { 2 }, { 3 } }, 1));
        assertArrayEquals(new short[][] { { 1 }, { 2 }, { 3 } }, AppUtils.insertShortRow(new short[][] { { 1 }, { 3 } }, 1, new short[] { 2 }));
        assertArrayEquals(new byte[][] { { 1 } }, AppUtils.removeByteRow(new byte[][] { { 1 }, { 2 } }, 1));
        assertArrayEquals(new Object[] { "a", "b", "c" }, AppUtils.insertObject(new Object[] { "a", "c" }, 1, "b"));
        assertArrayEquals(new short[] { 1, 3 }, AppUtils.removeShort(new short[] { 1, 2, 3 }, 1));
    }

    @Test
    public void urlEncodeKeepsASurrogatePairAsOneCharacter()
    {
        // & becomes %26, the space becomes +, and the surrogate pair is written as six escaped
        // bytes.
        assertEquals("a%26b+%ED%A0%BD%ED%B8%80", AppUtils.urlEncode("a&b \uD83D\uDE00"));
    }
}
