/*
 * Strategy whose iterate call builds a ChunkIterator over the given splitter and input and passes
 * itself along.
 */
package ads.ipc;

import java.util.Iterator;

final class ChunkIteratorFactory implements SplitterStrategy {
    ChunkIteratorFactory(int chunkSize) {
    }

    @Override
    public final Iterator iterate(Splitter splitter, CharSequence input) {
        return new ChunkIterator(this, splitter, input, 4000);
    }
}
