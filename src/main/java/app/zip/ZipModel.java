/*
 * Tracks which zip operation is in progress and whether the model is ready or busy; the
 * constructor calls reset, which starts at NONE and READY.
 */
package app.zip;

public class ZipModel {
    private ZipState state;
    private ZipOperation operation;

    public ZipModel() {
        reset();
    }

    private void reset() {
        operation = ZipOperation.NONE;
        state = ZipState.READY;
    }

    public enum ZipOperation {
        NONE,
        ADD_ENTRY,
        REMOVE_ENTRY,
        CALCULATE_CRC,
        EXTRACT_ENTRY,
        MERGE_ZIP_FILES,
        SET_COMMENT
    }

    public enum ZipState {
        READY,
        BUSY
    }
}
