package app.functional;

/**
 * A {@link Named} element that also carries a label.
 */
public interface Labeled<T> extends Named {

    /**
     * Label carried alongside the name inherited from Named.
     */
    String getLabel();
}
