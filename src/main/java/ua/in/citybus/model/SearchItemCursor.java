/*
 * Writes a SearchItem into the ObjectBox store in two collect313311 calls. The first, flagged
 * PUT_FLAG_FIRST, carries the address, the type and the latitude. The second, flagged
 * PUT_FLAG_COMPLETE, carries the longitude under the item's id, and the returned id replaces it.
 */
package ua.in.citybus.model;

import io.objectbox.BoxStore;
import io.objectbox.Cursor;
import io.objectbox.Transaction;
import io.objectbox.internal.CursorFactory;

public final class SearchItemCursor extends Cursor<SearchItem> {
    private final static SearchItemEntityInfo.SearchItemIdGetter idExtractor = SearchItemEntityInfo.idGetter;
    private final static int addressProperty = SearchItemEntityInfo.address.id;
    private final static int typeProperty = SearchItemEntityInfo.type.id;
    private final static int latProperty = SearchItemEntityInfo.lat.id;
    private final static int lngProperty = SearchItemEntityInfo.lng.id;

    public SearchItemCursor(Transaction tx, long cursor, BoxStore boxStore) {
        super(tx, cursor, SearchItemEntityInfo.instance, boxStore);
    }

    @Override
    public long getId(SearchItem entity) {
        return idExtractor.getId(entity);
    }

    @Override
    public long put(SearchItem searchItem) {
        String address = searchItem.getAddress();
        int propAddress = address != null ? addressProperty : 0;
        // The call has a single double slot, so latitude goes here and longitude in the second
        // call; a null address gets property id 0 and is skipped.
        collect313311(this.cursor, 0, PUT_FLAG_FIRST, propAddress, address, 0, null,
                0, null, 0, null, typeProperty, searchItem.getType(), 0, 0L,
                0, 0L, 0, 0, 0,
                0, 0, 0, 0, 0.0F, latProperty, searchItem.getLat());
        long partialId = collect313311(this.cursor, searchItem.getId(), PUT_FLAG_COMPLETE, 0, null, 0, null,
                0, null, 0, null, 0, 0L, 0, 0L,
                0, 0L, 0, 0, 0,
                0, 0, 0, 0, 0.0F, lngProperty, searchItem.getLng());
        searchItem.setId(partialId);
        return partialId;
    }

    /**
     * Lets the store build a SearchItemCursor for a given transaction and native cursor handle.
     */
    static final class SearchItemCursorFactory implements CursorFactory<SearchItem> {

        @Override
        public Cursor<SearchItem> createCursor(Transaction tx, long cursor, BoxStore boxStore) {
            return new SearchItemCursor(tx, cursor, boxStore);
        }
    }

}
