/*
 * View of a splitter applied to a character sequence: each iterator call starts a fresh split
 * through Splitter.iterate, and toString joins the pieces with JoinerHelper, using ", ", inside
 * square brackets.
 */
package ads.ipc;

import java.util.Iterator;

final class SplitIterable implements Iterable {
    final CharSequence sequence;
    final Splitter splitter;

    SplitIterable(Splitter splitter, CharSequence sequence) {
        this.sequence = sequence;
        this.splitter = splitter;
    }

    @Override
    public final Iterator iterator() {
        return Splitter.iterate(splitter, sequence);
    }

    @Override
    public final String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('[');
        JoinerHelper.appendTo(sb, this, ", ");
        sb.append(']');
        return sb.toString();
    }
}
