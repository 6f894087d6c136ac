/*
 * Abstract matcher whose toString always returns the fixed text CharMatcher.none().
 */
package ads.ipc;

abstract class NoneMatcherBase extends FastMatcher {

    private final String description;

    NoneMatcherBase(String str) {
        this.description = "CharMatcher.none()";
    }

    @Override
    public final String toString() {
        return this.description;
    }
}
