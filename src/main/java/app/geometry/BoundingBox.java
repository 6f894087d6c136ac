/*
 * An immutable rectangle whose y axis grows from top to bottom: contains needs top <= y <= bottom.
 * The center is computed once, in the constructor.
 */
package app.geometry;

/**
 * Axis-aligned rectangle with a precomputed center.
 */
public class BoundingBox {

    public final double left;
    public final double top;
    public final double right;
    public final double bottom;
    public final double centerX;
    public final double centerY;

    /**
     * The arguments come left, right, top, bottom, which is not the order of the fields. For
     * example, (0, 10, 0, 4) gives a center of (5, 2).
     */
    public BoundingBox(final double left, final double right, final double top, final double bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
        centerX = (left + right) / 2;
        centerY = (top + bottom) / 2;
    }

    /**
     * The edges are inclusive, so (10, 4) lies in box (0, 10, 0, 4).
     */
    public boolean contains(final double x, final double y) {
        return left <= x && x <= right && top <= y && y <= bottom;
    }

    public boolean containsBox(final BoundingBox box) {
        return box.left >= left && box.right <= right &&
                box.top >= top && box.bottom <= bottom;
    }

    public boolean containsPoint(Point p) {
        return contains(p.x, p.y);
    }

    /**
     * The comparisons are strict, so boxes that only share an edge do not intersect: (0,10,0,4)
     * and (10,20,0,4) fail, because 10 < 10 is false.
     */
    public boolean intersectsCoords(final double left, final double right, final double top, final double bottom) {
        return left < this.right && this.left < right &&
                top < this.bottom && this.top < bottom;
    }

    public boolean intersects(final BoundingBox box) {
        return intersectsCoords(box.left, box.right, box.top, box.bottom);
    }
}
