/*
 * Supplies split positions for fixed 4000-character chunks: each start passes through unchanged
 * and each end lies 4000 characters after it.
 */
package ads.ipc;

// Splits the input into consecutive chunks of 4000 characters.
final class ChunkIterator extends ChunkSplitterBase {
    ChunkIterator(ChunkIteratorFactory factory, Splitter splitter, CharSequence input, int unused) {
        super(splitter, input);
    }

    @Override
    public final int getStartIndex(int index) {
        return index;
    }

    @Override
    public final int computeEnd(int start) {
        CharSequence input = this.sequence;
        // The end must fall strictly inside the input; for example, with length 9000 and start
        // 8000, 12000 is not below 9000, so the result is -1.
        if (start + 4000 < input.length()) {
            return start + 4000;
        } else {
            return -1;
        }
    }
}
