/*
 * An immutable pair of coordinates; toString prints both, for example Point{x=1.0, y=2.0}.
 */
package app.geometry;

import androidx.annotation.NonNull;

public class Point {
    public final double x;
    public final double y;

    public Point(double x, double y) {
        this.x = x;
        this.y = y;
    }

    @Override
    @NonNull
    public String toString() {
        return "Point{" +
                "x=" + x +
                ", y=" + y +
                '}';
    }
}
