/*
 * Static helpers that each call one b_2 method on dst with a fixed numeric first argument, the
 * value and a trailing 0, 0L or false; readValue returns dst.p() and writeMarker18 passes 18 to
 * dst.I.
 */
package app.wire;

import e4.b_2;
import e4.h_2;

public final class FieldWriters extends h_2 {

    public static void writeField12(b_2 dst, long value) {
        // The int cast keeps only the low 32 bits, so 4294967297L is passed as 1; writeField3 and
        // writeField4 cast the same way.
        dst.f(12, (int) value, 0);
    }

    public static void writeField0(b_2 dst, int value) {
        dst.j(0, value, 0);
    }

    public static void writeField3(b_2 dst, long value) {
        dst.f(3, (int) value, 0);
    }

    public static void writeLongField14(b_2 dst, long value) {
        dst.g(14, value, 0L);
    }

    public static void writeLongField2(b_2 dst, long value) {
        dst.g(2, value, 0L);
    }

    public static void writeField4(b_2 dst, long value) {
        dst.f(4, (int) value, 0);
    }

    public static void writeBooleanField13(b_2 dst, boolean value) {
        dst.b(13, value, false);
    }

    public static void writeBooleanField11(b_2 dst, boolean value) {
        dst.b(11, value, false);
    }

    public static void writeBooleanField8(b_2 dst, boolean value) {
        dst.b(8, value, false);
    }

    public static void writeBooleanField9(b_2 dst, boolean value) {
        dst.b(9, value, false);
    }

    public static void writeShortField15(b_2 dst, int value) {
        // The short cast keeps the low 16 bits: 65537 becomes 1 and 40000 becomes -25536, as in
        // writeShortField5.
        dst.k(15, (short) value, 0);
    }

    public static void writeLongField6(b_2 dst, long value) {
        dst.g(6, value, 0L);
    }

    public static void writeShortField5(b_2 dst, int value) {
        dst.k(5, (short) value, 0);
    }

    public static int readValue(b_2 dst) {
        return dst.p();
    }

    public static void writeMarker18(b_2 dst) {
        dst.I(18);
    }
}
