/*
 * Holds integer attribute ids grouped into arrays, plus zero-based positions for picking single
 * entries out of those arrays. Nothing here runs logic: each member is a public static field set
 * by an initializer when the class first initializes, and callers read the fields directly. No
 * field is final, so none is a compile-time constant. Each read happens at run time and sees any
 * reassignment made elsewhere. A position means something only against the array whose layout it
 * was counted for, and reordering an array silently changes what every such position selects.
 */
package app.res;

/**
 * Declared final, so it cannot be subclassed. No constructor is declared, so Java supplies a
 * public no-argument one, but an instance carries no state because every field is static.
 */
public final class ResourceIds {

    // Attribute indices and attribute id arrays used when reading styled attributes

    public static int attrIndexA0 = 7;
    /**
     * A position is valid only against an array with more entries than its value. Here 32 needs at
     * least 33 ids, so a read with it from the 29-entry attrIdsA would throw
     * ArrayIndexOutOfBoundsException instead of returning a default.
     */
    public static int attrIndexA1 = 32;
    public static int attrIndexA2 = 4;
    public static int attrIndexA4 = 6;
    public static int attrIndexA5 = 5;
    public static int attrIndexA6 = 8;
    public static int attrIndexA7 = 15;
    public static int attrIndexA8 = 24;
    /**
     * Equal values in different fields, such as attrIndexA6 and this one at 8, are normal. Each
     * counts from zero within its own array, so equal numbers never mean the two fields select the
     * same attribute id.
     */
    public static int attrIndexB0 = 8;
    public static int attrIndexB1 = 33;
    public static int attrIndexB2 = 5;
    /**
     * Zero selects the first entry. For a one-entry array such as themeAttrIdsB or flagAttrIdsC, 0
     * is the only position that does not throw.
     */
    public static int attrIndexB3 = 0;
    public static int attrIndexB4 = 7;
    public static int attrIndexB5 = 6;
    public static int attrIndexB6 = 9;
    public static int attrIndexB7 = 16;
    public static int attrIndexB8 = 25;
    public static int attrIndexC0 = 9;
    public static int attrIndexC1 = 34;
    public static int attrIndexC2 = 6;
    public static int attrIndexC3 = 1;
    public static int attrIndexC4 = 11;
    public static int attrIndexC5 = 7;
    public static int attrIndexC7 = 17;
    public static int attrIndexC8 = 26;
    public static int attrIndexD0 = 10;
    public static int attrIndexD1 = 35;
    public static int attrIndexD2 = 7;
    public static int attrIndexD3 = 2;
    public static int attrIndexD4 = 12;
    public static int attrIndexD5 = 8;
    public static int attrIndexD6 = 0;
    public static int attrIndexD7 = 18;
    public static int attrIndexD8 = 27;
    public static int attrIndexE0 = 11;
    public static int attrIndexE1 = 36;
    public static int attrIndexE2 = 8;
    public static int attrIndexE3 = 3;
    public static int attrIndexE5 = 9;
    public static int attrIndexE6 = 1;
    public static int attrIndexE7 = 19;
    public static int attrIndexE8 = 28;
    /**
     * attrIndexF through attrIndexQ count 0 to 11 without a gap. attrIndexS then restarts at 1 and
     * climbs to 8 at attrIndexZ, so the unsuffixed fields do not form one continuous run over a
     * single array.
     */
    public static int attrIndexF = 0;
    public static int attrIndexF0 = 12;
    public static int attrIndexF1 = 37;
    public static int attrIndexF2 = 9;
    public static int attrIndexF3 = 4;
    public static int attrIndexF4 = 0;
    public static int attrIndexF5 = 10;
    public static int attrIndexF6 = 2;
    public static int attrIndexF7 = 20;
    public static int attrIndexF8 = 29;
    public static int attrIndexG = 1;
    public static int attrIndexG0 = 13;
    /**
     * In the 1-suffixed run the values climb from 32 at attrIndexA1 to 41 at attrIndexI1, but they
     * step from 37 straight to 39 here. No field in this class holds 38, yet that slot stays a
     * valid position in any array long enough to contain it.
     */
    public static int attrIndexG1 = 39;
    public static int attrIndexG2 = 10;
    public static int attrIndexG3 = 5;
    public static int attrIndexG4 = 1;
    public static int attrIndexG5 = 11;
    public static int attrIndexG6 = 3;
    public static int attrIndexG7 = 21;
    public static int attrIndexG8 = 30;
    public static int attrIndexH = 2;
    public static int attrIndexH0 = 14;
    public static int attrIndexH1 = 40;
    public static int attrIndexH2 = 11;
    public static int attrIndexH3 = 6;
    public static int attrIndexH4 = 2;
    public static int attrIndexH5 = 12;
    public static int attrIndexH6 = 4;
    public static int attrIndexH7 = 22;
    public static int attrIndexH8 = 31;
    public static int attrIndexI = 3;
    public static int attrIndexI0 = 15;
    public static int attrIndexI1 = 41;
    public static int attrIndexI2 = 12;
    public static int attrIndexI3 = 7;
    public static int attrIndexI4 = 3;
    public static int attrIndexI5 = 13;
    public static int attrIndexI6 = 5;
    public static int attrIndexI7 = 23;
    public static int attrIndexI8 = 32;
    public static int attrIndexJ = 4;
    public static int attrIndexJ0 = 16;
    public static int attrIndexJ2 = 15;
    public static int attrIndexJ3 = 8;
    public static int attrIndexJ4 = 4;
    public static int attrIndexJ5 = 14;
    public static int attrIndexJ6 = 6;
    public static int attrIndexJ7 = 24;
    public static int attrIndexJ8 = 33;
    public static int attrIndexK = 5;
    public static int attrIndexK0 = 17;
    /**
     * The 1-suffixed values fall back to 0 here after reaching 41. A field later in alphabetical
     * order can therefore hold a smaller position, so the order of the names tells nothing about
     * the values.
     */
    public static int attrIndexK1 = 0;
    public static int attrIndexK2 = 16;
    public static int attrIndexK3 = 9;
    public static int attrIndexK4 = 6;
    public static int attrIndexK5 = 15;
    public static int attrIndexK6 = 9;
    public static int attrIndexK7 = 25;
    public static int attrIndexK8 = 34;
    public static int attrIndexL = 6;
    public static int attrIndexL0 = 18;
    public static int attrIndexL1 = 1;
    public static int attrIndexL3 = 10;
    public static int attrIndexL4 = 7;
    public static int attrIndexL5 = 16;
    public static int attrIndexL6 = 10;
    public static int attrIndexL8 = 35;
    public static int attrIndexM = 7;
    public static int attrIndexM0 = 19;
    public static int attrIndexM1 = 2;
    public static int attrIndexM2 = 0;
    public static int attrIndexM3 = 11;
    public static int attrIndexM4 = 8;
    public static int attrIndexM5 = 17;
    /**
     * The 7-suffixed run rises from 15 at attrIndexA7 to 25 at attrIndexK7, then starts again at 0
     * here. Like the other restarts, this shows the suffix groups are not one index space.
     */
    public static int attrIndexM7 = 0;
    public static int attrIndexM8 = 36;
    public static int attrIndexN = 8;
    public static int attrIndexN0 = 20;
    public static int attrIndexN1 = 3;
    public static int attrIndexN3 = 12;
    public static int attrIndexN4 = 9;
    public static int attrIndexN5 = 18;
    public static int attrIndexN7 = 1;
    public static int attrIndexN8 = 37;
    public static int attrIndexO = 9;
    public static int attrIndexO1 = 4;
    public static int attrIndexO2 = 0;
    public static int attrIndexO3 = 13;
    public static int attrIndexO4 = 10;
    public static int attrIndexO5 = 19;
    public static int attrIndexO7 = 2;
    public static int attrIndexO8 = 38;
    public static int attrIndexP = 10;
    public static int attrIndexP1 = 5;
    public static int attrIndexP2 = 1;
    public static int attrIndexP3 = 14;
    public static int attrIndexP5 = 20;
    /**
     * Another restart at 0 within the 6-suffixed group. Earlier fields in the same group reach 10
     * at attrIndexL6, so any array read with both needs at least 11 entries for the larger one to
     * stay in range.
     */
    public static int attrIndexP6 = 0;
    public static int attrIndexP7 = 3;
    public static int attrIndexP8 = 39;
    public static int attrIndexQ = 11;
    public static int attrIndexQ1 = 6;
    public static int attrIndexQ3 = 15;
    public static int attrIndexQ5 = 21;
    public static int attrIndexQ6 = 1;
    public static int attrIndexQ7 = 4;
    public static int attrIndexQ8 = 40;
    public static int attrIndexR0 = 3;
    public static int attrIndexR3 = 16;
    public static int attrIndexR5 = 22;
    public static int attrIndexR6 = 2;
    public static int attrIndexR7 = 5;
    public static int attrIndexR8 = 41;
    public static int attrIndexS = 1;
    public static int attrIndexS3 = 19;
    public static int attrIndexS4 = 0;
    public static int attrIndexS5 = 23;
    public static int attrIndexS6 = 3;
    public static int attrIndexS7 = 6;
    public static int attrIndexS8 = 42;
    public static int attrIndexT = 2;
    public static int attrIndexT1 = 0;
    public static int attrIndexT2 = 0;
    public static int attrIndexT3 = 20;
    public static int attrIndexT4 = 1;
    public static int attrIndexT5 = 24;
    public static int attrIndexT6 = 4;
    public static int attrIndexT7 = 7;
    public static int attrIndexT8 = 43;
    public static int attrIndexU = 3;
    public static int attrIndexU0 = 0;
    public static int attrIndexU1 = 1;
    public static int attrIndexU2 = 1;
    public static int attrIndexU3 = 21;
    public static int attrIndexU5 = 25;
    public static int attrIndexU6 = 5;
    public static int attrIndexU7 = 8;
    public static int attrIndexU8 = 44;
    public static int attrIndexV = 4;
    public static int attrIndexV0 = 1;
    public static int attrIndexV2 = 2;
    /**
     * attrIndexV4 and attrIndexZ4 both hold 0 within the 4-suffixed group. Read against the same
     * array they would return the same entry, so changing one does not move the other.
     */
    public static int attrIndexV4 = 0;
    public static int attrIndexV5 = 26;
    public static int attrIndexV6 = 6;
    public static int attrIndexV7 = 9;
    public static int attrIndexV8 = 45;
    public static int attrIndexW = 5;
    public static int attrIndexW0 = 2;
    public static int attrIndexW1 = 0;
    public static int attrIndexW3 = 0;
    public static int attrIndexW4 = 1;
    public static int attrIndexW5 = 27;
    public static int attrIndexW6 = 7;
    public static int attrIndexW7 = 10;
    public static int attrIndexW8 = 46;
    public static int attrIndexX = 6;
    public static int attrIndexX0 = 3;
    public static int attrIndexX1 = 1;
    public static int attrIndexX3 = 1;
    public static int attrIndexX5 = 30;
    public static int attrIndexX6 = 8;
    public static int attrIndexX7 = 12;
    public static int attrIndexX8 = 47;
    public static int attrIndexY = 7;
    public static int attrIndexY0 = 4;
    public static int attrIndexY1 = 2;
    public static int attrIndexY3 = 2;
    public static int attrIndexY5 = 31;
    public static int attrIndexY6 = 9;
    public static int attrIndexY7 = 14;
    public static int attrIndexY8 = 48;
    public static int attrIndexZ = 8;
    public static int attrIndexZ0 = 5;
    public static int attrIndexZ4 = 0;
    public static int attrIndexZ5 = 32;
    /**
     * The 8-suffixed run ends at 49 here. The 9-suffixed run begins at 50 with attrIndexa9,
     * continuing the count rather than restarting it.
     */
    public static int attrIndexZ8 = 49;
    public static int attrIndexa1 = 6;
    public static int attrIndexa4 = 1;
    public static int attrIndexa5 = 1;
    public static int attrIndexa6 = 33;
    public static int attrIndexa8 = 0;
    public static int attrIndexa9 = 50;
    public static int attrIndexb0 = 0;
    public static int attrIndexb1 = 7;
    public static int attrIndexb4 = 2;
    public static int attrIndexb5 = 2;
    public static int attrIndexb6 = 34;
    public static int attrIndexb9 = 51;
    public static int attrIndexc0 = 1;
    public static int attrIndexc1 = 8;
    public static int attrIndexc3 = 3;
    public static int attrIndexc4 = 3;
    public static int attrIndexc8 = 0;
    public static int attrIndexc9 = 52;
    public static int attrIndexd0 = 2;
    public static int attrIndexd1 = 9;
    public static int attrIndexd3 = 4;
    public static int attrIndexd4 = 4;
    public static int attrIndexd5 = 0;
    public static int attrIndexd8 = 1;
    public static int attrIndexd9 = 53;
    public static int attrIndexe0 = 3;
    public static int attrIndexe1 = 10;
    public static int attrIndexe3 = 5;
    public static int attrIndexe4 = 6;
    public static int attrIndexe5 = 1;
    public static int attrIndexe8 = 2;
    public static int attrIndexe9 = 54;
    public static int attrIndexf0 = 4;
    public static int attrIndexf1 = 11;
    public static int attrIndexf4 = 7;
    public static int attrIndexf5 = 2;
    public static int attrIndexf8 = 3;
    public static int attrIndexf9 = 55;
    public static int attrIndexg0 = 5;
    public static int attrIndexg1 = 12;
    public static int attrIndexg4 = 8;
    public static int attrIndexg8 = 4;
    public static int attrIndexg9 = 56;
    public static int attrIndexh0 = 6;
    public static int attrIndexh1 = 13;
    public static int attrIndexh4 = 9;
    public static int attrIndexh7 = 0;
    public static int attrIndexh8 = 5;
    /**
     * The 9-suffixed values go 50 to 56 from attrIndexa9 to attrIndexg9, then jump to 59 here, so
     * no field holds 57 or 58. They continue one at a time up to 66 at attrIndexo9.
     */
    public static int attrIndexh9 = 59;
    public static int attrIndexi0 = 7;
    public static int attrIndexi1 = 14;
    public static int attrIndexi6 = 0;
    public static int attrIndexi7 = 1;
    public static int attrIndexi8 = 6;
    public static int attrIndexi9 = 60;
    public static int attrIndexj0 = 8;
    public static int attrIndexj1 = 15;
    public static int attrIndexj4 = 0;
    public static int attrIndexj7 = 2;
    public static int attrIndexj8 = 7;
    public static int attrIndexj9 = 61;
    public static int attrIndexk0 = 9;
    public static int attrIndexk1 = 16;
    public static int attrIndexk4 = 1;
    public static int attrIndexk8 = 8;
    public static int attrIndexk9 = 62;
    public static int attrIndexl = 0;
    public static int attrIndexl0 = 10;
    public static int attrIndexl1 = 17;
    public static int attrIndexl4 = 2;
    public static int attrIndexl7 = 0;
    public static int attrIndexl8 = 9;
    public static int attrIndexl9 = 63;
    public static int attrIndexm = 1;
    public static int attrIndexm0 = 11;
    public static int attrIndexm1 = 18;
    public static int attrIndexm4 = 3;
    public static int attrIndexm7 = 1;
    public static int attrIndexm8 = 10;
    public static int attrIndexm9 = 64;
    public static int attrIndexn = 2;
    public static int attrIndexn0 = 12;
    public static int attrIndexn1 = 19;
    public static int attrIndexn2 = 0;
    public static int attrIndexn4 = 4;
    public static int attrIndexn6 = 0;
    public static int attrIndexn7 = 2;
    public static int attrIndexn8 = 11;
    /**
     * Together, attrIndexn2, attrIndexn6 and this field at 65 show how far apart one letter's
     * values can be: 0, 0 and 65. Each has to be checked against its own array's length.
     */
    public static int attrIndexn9 = 65;
    public static int attrIndexo = 3;
    public static int attrIndexo0 = 13;
    public static int attrIndexo1 = 20;
    public static int attrIndexo2 = 2;
    public static int attrIndexo3 = 0;
    public static int attrIndexo4 = 5;
    public static int attrIndexo7 = 3;
    public static int attrIndexo8 = 12;
    /**
     * At 66 this is the largest position in the class. It stays in range only against an array of
     * at least 67 ids. attrIdsB8 has exactly 67, so 66 is its last valid slot.
     */
    public static int attrIndexo9 = 66;
    public static int attrIndexp = 4;
    public static int attrIndexp0 = 14;
    public static int attrIndexp1 = 21;
    public static int attrIndexp2 = 3;
    public static int attrIndexp3 = 1;
    public static int attrIndexp4 = 6;
    public static int attrIndexp6 = 0;
    public static int attrIndexp7 = 4;
    public static int attrIndexp8 = 13;
    public static int attrIndexq = 5;
    public static int attrIndexq0 = 15;
    public static int attrIndexq1 = 22;
    public static int attrIndexq2 = 4;
    public static int attrIndexq4 = 7;
    public static int attrIndexq7 = 5;
    public static int attrIndexq8 = 14;
    /**
     * After 66 the 9-suffixed values restart at 0 here and run to 2 at attrIndexs9. Small arrays
     * of three or more entries can serve these, but the earlier 9-suffixed values would overflow
     * them.
     */
    public static int attrIndexq9 = 0;
    public static int attrIndexr = 6;
    public static int attrIndexr1 = 23;
    public static int attrIndexr2 = 5;
    public static int attrIndexr4 = 8;
    public static int attrIndexr7 = 6;
    public static int attrIndexr8 = 15;
    public static int attrIndexr9 = 1;
    public static int attrIndexs = 7;
    public static int attrIndexs1 = 24;
    public static int attrIndexs4 = 9;
    public static int attrIndexs6 = 0;
    public static int attrIndexs7 = 7;
    public static int attrIndexs8 = 16;
    public static int attrIndexs9 = 2;
    public static int attrIndext0 = 0;
    public static int attrIndext1 = 25;
    public static int attrIndext2 = 0;
    public static int attrIndext6 = 1;
    public static int attrIndext7 = 8;
    public static int attrIndext8 = 17;
    public static int attrIndexu0 = 1;
    public static int attrIndexu1 = 26;
    public static int attrIndexu2 = 1;
    public static int attrIndexu3 = 0;
    /**
     * attrIndexu3, attrIndexu4 and attrIndexv5 all hold 0, and u1, u2 and u0 all hold 1. Shared
     * values like these are harmless because each field is read independently.
     */
    public static int attrIndexu4 = 0;
    public static int attrIndexu6 = 2;
    public static int attrIndexu7 = 9;
    public static int attrIndexu8 = 18;
    public static int attrIndexv = 0;
    public static int attrIndexv0 = 2;
    public static int attrIndexv1 = 27;
    public static int attrIndexv3 = 1;
    public static int attrIndexv4 = 1;
    public static int attrIndexv5 = 0;
    public static int attrIndexv6 = 3;
    public static int attrIndexv7 = 10;
    public static int attrIndexv8 = 19;
    public static int attrIndexw = 1;
    public static int attrIndexw0 = 3;
    public static int attrIndexw1 = 28;
    public static int attrIndexw2 = 0;
    public static int attrIndexw3 = 2;
    public static int attrIndexw4 = 2;
    public static int attrIndexw5 = 1;
    public static int attrIndexw6 = 4;
    public static int attrIndexw7 = 11;
    public static int attrIndexw8 = 20;
    public static int attrIndexx = 2;
    public static int attrIndexx0 = 4;
    public static int attrIndexx1 = 29;
    public static int attrIndexx2 = 1;
    public static int attrIndexx3 = 3;
    public static int attrIndexx4 = 3;
    public static int attrIndexx5 = 2;
    public static int attrIndexx6 = 5;
    public static int attrIndexx7 = 12;
    public static int attrIndexx8 = 21;
    public static int attrIndexy0 = 5;
    public static int attrIndexy1 = 30;
    public static int attrIndexy2 = 2;
    public static int attrIndexy3 = 4;
    public static int attrIndexy4 = 4;
    public static int attrIndexy5 = 3;
    public static int attrIndexy6 = 6;
    public static int attrIndexy7 = 13;
    public static int attrIndexy8 = 22;
    public static int attrIndexz0 = 6;
    public static int attrIndexz1 = 31;
    public static int attrIndexz2 = 3;
    public static int attrIndexz3 = 5;
    public static int attrIndexz4 = 5;
    public static int attrIndexz5 = 4;
    public static int attrIndexz6 = 7;
    public static int attrIndexz7 = 14;
    /**
     * The last index field. Like the others it is public, static and not final, so any code can
     * assign it, and every later read through ResourceIds sees the new value because nothing
     * copies it here.
     */
    public static int attrIndexz8 = 23;

    /**
     * Holds 29 ids, so valid positions are 0 to 28. The entries ascend left to right. Inserting or
     * removing one shifts every later position by one, so any position counted against this array
     * must change with it.
     */
    public static int[] attrIdsA = {
            2130968644, 2130968651, 2130968652, 2130968850, 2130968851, 2130968852,
            2130968853, 2130968854, 2130968855, 2130968893, 2130968917, 2130968918,
            2130968951, 2130969070, 2130969077, 2130969083, 2130969084, 2130969088,
            2130969102, 2130969126, 2130969247, 2130969371, 2130969421, 2130969443,
            2130969444, 2130969554, 2130969558, 2130969680, 2130969694 };

    /**
     * One entry, so its only valid position is 0. An array is used even for a single id, so
     * callers can treat every group the same way.
     */
    public static int[] themeAttrIdsB = {
            16842931 };

    /**
     * One entry. The value 16843071 also appears in attrIdsQ0, attrIdsD2, attrIdsE2, attrIdsG2,
     * attrIdsB8 and attrIdsU9. Each of those is a separate array object, so writing into one
     * leaves the others unchanged.
     */
    public static int[] flagAttrIdsC = {
            16843071 };

    /**
     * Length zero: a loop over it runs no times, and any indexed read, even at 0, throws
     * ArrayIndexOutOfBoundsException.
     */
    public static int[] emptyIdsD = {
        };

    /**
     * Six ids, positions 0 to 5. Its first two, 2130968644 and 2130968651, also open attrIdsA, but
     * position 2 already differs: 2130968788 here against 2130968652 there. A shared prefix does
     * not make positions interchangeable.
     */
    public static int[] attrIdsE = {
            2130968644, 2130968651, 2130968788, 2130969070, 2130969558,
            2130969694 };

    public static int[] attrIdsF = {
            2130968979, 2130969108 };

    /**
     * Eight ids. The single smaller value sits at position 0 and the rest ascend, so a position of
     * 1 here selects 2130968704.
     */
    public static int[] attrIdsG = {
            16842994, 2130968704, 2130968707, 2130969235,
            2130969236, 2130969366, 2130969505, 2130969511 };

    /**
     * The same six values, in the same order, as attrIdsB7. Each initializer creates its own
     * array, so the two are distinct objects: a write into one is not seen through the other, and
     * a value change must be made in both.
     */
    public static int[] attrIdsH = {
            16843036, 16843156, 16843157, 16843158, 16843532, 16843533 };

    /**
     * Two ids. The second, 16843161, also opens attrIdsJ and is the only entry of attrIdsC7. It
     * sits at position 1 here but at 0 in those two arrays.
     */
    public static int[] attrIdsI = {
            16842960, 16843161 };

    public static int[] attrIdsJ = {
            16843161, 16843849, 16843850, 16843851 };

    /**
     * Eight ids, positions 0 to 7. The three smaller values come first, so the larger ids start at
     * position 3.
     */
    public static int[] attrIdsK = {
            16842964, 16843919, 16844096,
            2130968951, 2130968980, 2130969225, 2130969226, 2130969543 };

    public static int[] attrIdsT = {
            2130969534, 2130969535, 2130969539, 2130969540 };

    public static int[] attrIdsU = {
            2130969222, 2130969223, 2130969224 };

    /**
     * A second zero-length array. Because it is a separate object from emptyIdsD, comparing the
     * two with == yields false even though both are empty.
     */
    public static int[] emptyIdsY = {
        };

    public static int[] attrIdsZ = {
            16843033, 2130969525, 2130969678, 2130969679 };

    public static int[] attrIdsAUpper = {
            16843074, 2130969674, 2130969675, 2130969676 };

    /**
     * Seven ids, positions 0 to 6. It opens with 16842804, which also leads attrIdsCUpper,
     * attrIdsT0, attrIdsC5, attrIdsP9 and attrIdsU9.
     */
    public static int[] attrIdsBUpper = {
            16842804, 16843117, 16843118, 16843119, 16843120, 16843666, 16843667 };

    /**
     * Twenty-two ids, positions 0 to 21. Its last four ids share positions 18 to 21 with nothing
     * in attrIdsLUpper7, where 2130969047, 2130969056, 2130969607 and 2130969656 sit at positions
     * 12, 13, 14 and 15.
     */
    public static int[] attrIdsCUpper = {
            16842804, 2130968638, 2130968639, 2130968640,
            2130968641, 2130968642, 2130968930, 2130968931, 2130968932, 2130968933,
            2130968935, 2130968936, 2130968937, 2130968938, 2130968955, 2130969011,
            2130969047, 2130969056, 2130969153, 2130969228, 2130969607, 2130969656 };

    /**
     * Holds 127 ids, positions 0 to 126. That is well past 66, the largest value any position
     * field in this class holds, so every one of those fields is in range here, though the array
     * is not necessarily the one each was counted for.
     */
    public static int[] attrIdsDUpper = {
            16842839, 16842926,
            2130968576, 2130968577, 2130968578, 2130968579, 2130968580, 2130968581,
            2130968582, 2130968583, 2130968584, 2130968585, 2130968586, 2130968587,
            2130968588, 2130968590, 2130968591, 2130968592, 2130968593, 2130968594,
            2130968595, 2130968596, 2130968597, 2130968598, 2130968599, 2130968600,
            2130968601, 2130968602, 2130968603, 2130968604, 2130968605, 2130968606,
            2130968607, 2130968608, 2130968612, 2130968617, 2130968618, 2130968619,
            2130968620, 2130968637, 2130968677, 2130968696, 2130968697, 2130968698,
            2130968699, 2130968700, 2130968709, 2130968710, 2130968741, 2130968752,
            2130968801, 2130968802, 2130968803, 2130968805, 2130968806, 2130968807,
            2130968808, 2130968826, 2130968828, 2130968839, 2130968865, 2130968908,
            2130968913, 2130968914, 2130968920, 2130968925, 2130968942, 2130968943,
            2130968947, 2130968948, 2130968950, 2130969083, 2130969100, 2130969231,
            2130969232, 2130969233, 2130969234, 2130969237, 2130969238, 2130969239,
            2130969240, 2130969241, 2130969242, 2130969243, 2130969244, 2130969245,
            2130969398, 2130969399, 2130969400, 2130969420, 2130969422, 2130969448,
            2130969450, 2130969451, 2130969452, 2130969473, 2130969476, 2130969478,
            2130969479, 2130969522, 2130969523, 2130969571, 2130969630, 2130969632,
            2130969633, 2130969634, 2130969636, 2130969637, 2130969638, 2130969639,
            2130969645, 2130969646, 2130969697, 2130969698, 2130969700, 2130969701,
            2130969748, 2130969758, 2130969759, 2130969760, 2130969761, 2130969762,
            2130969763, 2130969764, 2130969765, 2130969766, 2130969767 };

    /**
     * Twelve ids, positions 0 to 11. The entries ascend, with the last two at 2130969746 and
     * 2130969747.
     */
    public static int[] attrIdsEUpper = {
            2130968645, 2130968655, 2130968656, 2130968658, 2130968659, 2130968660,
            2130969085, 2130969086, 2130969304, 2130969378, 2130969746, 2130969747 };

    /**
     * Nine ids. The one smaller value leads, so larger ids start at position 1.
     */
    public static int[] attrIdsRUpper = {
            16843065, 2130969075, 2130969103, 2130969317,
            2130969495, 2130969497, 2130969709, 2130969712, 2130969717 };

    /**
     * Sixteen ids, positions 0 to 15. 2130968951 sits at position 1 here, while it sits at
     * position 12 in attrIdsA.
     */
    public static int[] attrIdsA0 = {
            2130968653, 2130968951, 2130968997, 2130968998, 2130968999, 2130969000,
            2130969001, 2130969002, 2130969003, 2130969078, 2130969313, 2130969370,
            2130969391, 2130969393, 2130969394, 2130969458 };

    public static int[] attrIdsR0 = {
            16843072, 2130969120 };

    /**
     * Twenty-two ids. Positions 13 to 19 hold, in the same order, the seven ids of attrIdsB3. For
     * example, attrIdsB3 position 0 (2130969255) matches position 13 here, so a position counted
     * for attrIdsB3 is off by 13 here.
     */
    public static int[] attrIdsS0 = {
            16843039, 16843040, 16843840,
            2130968653, 2130968667, 2130968668, 2130968669, 2130968670,
            2130968671, 2130968673, 2130968674, 2130968675, 2130969064,
            2130969255, 2130969256, 2130969257, 2130969391, 2130969393,
            2130969394, 2130969397, 2130969482, 2130969490 };

    public static int[] attrIdsO0 = {
            2130968624 };

    public static int[] attrIdsP0 = {
            2130969447, 2130969493 };

    /**
     * Thirteen ids, positions 0 to 12. It begins with 16843071 and 16843072, the pair that also
     * appears, adjacent, inside attrIdsD2, attrIdsE2 and attrIdsG2.
     */
    public static int[] attrIdsQ0 = {
            16843071, 16843072, 2130968727,
            2130968728, 2130968729, 2130968731, 2130968732, 2130968733,
            2130968856, 2130968857, 2130968859, 2130968860, 2130968862 };

    public static int[] attrIdsS0Upper = {
            16843016, 2130968738, 2130968739, 2130968740 };

    /**
     * Forty-two ids, positions 0 to 41. Seven smaller values come first, so its first larger id,
     * 2130968744, is at position 7.
     */
    public static int[] attrIdsT0 = {
            16842804, 16842901, 16842904,
            16842923, 16843039,
            16843087, 16843237,
            2130968744, 2130968745, 2130968749, 2130968750, 2130968753,
            2130968754, 2130968755, 2130968757, 2130968758, 2130968759,
            2130968760, 2130968761, 2130968762, 2130968763, 2130968768,
            2130968769, 2130968770, 2130968772, 2130968781, 2130968782,
            2130968783, 2130968784, 2130968785, 2130968786, 2130968787,
            2130968967, 2130969076, 2130969089, 2130969094, 2130969460,
            2130969482, 2130969490, 2130969500, 2130969647, 2130969657 };

    /**
     * Seven ids. 2130969480 sits at position 4 and 2130969514 at position 6, while attrIdsV3 holds
     * the same two at positions 1 and 2.
     */
    public static int[] attrIdsJ1 = {
            2130968743, 2130968764, 2130968765, 2130968766, 2130969480, 2130969512,
            2130969514 };

    public static int[] attrIdsR1 = {
            2130969104, 2130969106, 2130969107 };

    public static int[] attrIdsS1 = {
            2130968777, 2130968780 };

    public static int[] attrIdsV1 = {
            2130968778, 2130969286, 2130969481 };

    /**
     * Twenty-four ids, positions 0 to 23. All are of the larger magnitude, so position 0 already
     * selects 2130968792.
     */
    public static int[] attrIdsZ1 = {
            2130968792, 2130968793, 2130968794, 2130968863, 2130968982,
            2130968983, 2130968984, 2130968985, 2130968986, 2130968987,
            2130968988, 2130968989, 2130968996, 2130969058, 2130969307,
            2130969468, 2130969470, 2130969544, 2130969680, 2130969682,
            2130969683, 2130969690, 2130969693, 2130969696 };

    public static int[] attrIdsA2 = {
            2130969166, 2130969167 };

    /**
     * Five ids. 16843173 at position 0 also opens attrIdsZ2 and appears at position 2 of
     * attrIdsR5.
     */
    public static int[] attrIdsB2 = {
            16843173, 16843551, 16844359,
            2130968625, 2130969149 };

    public static int[] attrIdsC2 = {
            16843015, 2130968701, 2130968711, 2130968712 };

    /**
     * Holds 109 ids, positions 0 to 108. Thirteen smaller values open it, ending with 16843072 at
     * position 12, before 16843551 at position 13.
     */
    public static int[] attrIdsD2 = {
            16842948, 16842960, 16842972,
            16842996, 16842997, 16842999,
            16843000, 16843001, 16843002,
            16843039, 16843040, 16843071,
            16843072, 16843551,
            16843552, 16843553,
            16843554, 16843555, 16843556,
            16843557, 16843558, 16843559,
            16843560, 16843701,
            16843702, 16843770, 16843840, 2130968629, 2130968662,
            2130968663, 2130968664, 2130968736, 2130968846, 2130968929,
            2130969027, 2130969028, 2130969029, 2130969030, 2130969031,
            2130969032, 2130969033, 2130969034, 2130969035, 2130969036,
            2130969037, 2130969038, 2130969039, 2130969041, 2130969042,
            2130969043, 2130969044, 2130969045, 2130969168, 2130969169,
            2130969170, 2130969171, 2130969172, 2130969173, 2130969174,
            2130969175, 2130969176, 2130969177, 2130969178, 2130969179,
            2130969180, 2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188, 2130969189,
            2130969190, 2130969191, 2130969192, 2130969193, 2130969194,
            2130969195, 2130969196, 2130969197, 2130969198, 2130969199,
            2130969200, 2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208, 2130969209,
            2130969211, 2130969212, 2130969213, 2130969214, 2130969215,
            2130969216, 2130969217, 2130969218, 2130969360, 2130969361,
            2130969406, 2130969414, 2130969721, 2130969723, 2130969749 };

    /**
     * Shares its first id, 16842948, with attrIdsD2 but differs at position 1 (16842965 against
     * 16842960). A position beyond 0 computed for one of the two selects a different id in the
     * other.
     */
    public static int[] attrIdsE2 = {
            16842948, 16842965, 16842966,
            16842967, 16842968, 16842969,
            16842972, 16843039, 16843040,
            16843071, 16843072, 16843699,
            16843700, 16843840,
            2130968662, 2130968663,
            2130968664, 2130968736, 2130968843, 2130968846,
            2130969027, 2130969028, 2130969029, 2130969030,
            2130969031, 2130969032, 2130969033, 2130969034,
            2130969035, 2130969036, 2130969037, 2130969038,
            2130969039, 2130969041, 2130969042, 2130969043,
            2130969044, 2130969045, 2130969160, 2130969168,
            2130969169, 2130969170, 2130969171, 2130969172,
            2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969192,
            2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217,
            2130969218, 2130969221 };

    public static int[] attrIdsF2 = {
            2130968848, 2130969418 };

    /**
     * Opens with the same thirteen ids as attrIdsD2, then places 16843189 and 16843190 after
     * 16843072. From there on, ids sit two places later: 16843551 is at 13 in attrIdsD2 but at 15
     * here.
     */
    public static int[] attrIdsG2 = {
            16842948, 16842960, 16842972,
            16842996, 16842997, 16842999,
            16843000, 16843001, 16843002,
            16843039, 16843040, 16843071,
            16843072, 16843189, 16843190,
            16843551, 16843552, 16843553,
            16843554, 16843555, 16843556,
            16843557, 16843558, 16843559,
            16843560, 16843701, 16843702,
            16843770, 16843840,
            2130968629, 2130968662, 2130968663,
            2130968664, 2130968736, 2130968846, 2130968907,
            2130968929, 2130969027, 2130969028, 2130969029,
            2130969030, 2130969031, 2130969032, 2130969033,
            2130969034, 2130969035, 2130969036, 2130969037,
            2130969038, 2130969039, 2130969041, 2130969042,
            2130969043, 2130969044, 2130969045, 2130969168,
            2130969169, 2130969170, 2130969171, 2130969172,
            2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969192,
            2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969199, 2130969200,
            2130969201, 2130969202, 2130969203, 2130969204,
            2130969205, 2130969206, 2130969207, 2130969208,
            2130969209, 2130969211, 2130969212, 2130969213,
            2130969214, 2130969215, 2130969216, 2130969217,
            2130969218, 2130969360, 2130969361, 2130969406,
            2130969414, 2130969721, 2130969723 };

    public static int[] attrIdsH2 = {
            2130969148, 2130969542 };

    /**
     * Seven ids, positions 0 to 6. 16842931 at position 0 is also the only entry of themeAttrIdsB.
     */
    public static int[] attrIdsI2 = {
            16842931, 2130969163, 2130969164, 2130969165,
            2130969210, 2130969219, 2130969220 };

    public static int[] attrIdsJ2 = {
            2130968636, 2130968887, 2130968888, 2130968889, 2130968890, 2130968891,
            2130968892, 2130968894, 2130968895 };

    public static int[] attrIdsK2 = {
            2130968634, 2130968635, 2130968661, 2130968800, 2130968934, 2130969063,
            2130969521, 2130969659 };

    /**
     * A single id, 2130968951. The same value appears at various positions in attrIdsA, attrIdsK,
     * attrIdsA0, attrIdsM2, attrIdsV2 and several other arrays, so only this array's own position
     * 0 is guaranteed to select it.
     */
    public static int[] attrIdsL2 = {
            2130968951 };

    public static int[] attrIdsM2 = {
            2130968791, 2130968951, 2130968990, 2130969076, 2130969500, 2130969506 };

    public static int[] attrIdsS2 = {
            2130968665, 2130968666 };

    /**
     * Seventeen ids, positions 0 to 16. 16842766 at position 0 also opens attrIdsI5,
     * attrIdsM6Upper and attrIdsB8.
     */
    public static int[] attrIdsV2 = {
            16842766, 2130968653, 2130968654, 2130968676,
            2130968951, 2130968967, 2130969004, 2130969005,
            2130969076, 2130969087, 2130969306, 2130969438,
            2130969460, 2130969482, 2130969490, 2130969500,
            2130969739 };

    /**
     * One entry equal to attrIdsS2 position 0. The two arrays are still separate objects, so
     * writing into one leaves the other as it was.
     */
    public static int[] attrIdsL2Upper = {
            2130968665 };

    public static int[] attrIdsN2 = {
            2130969137, 2130969229 };

    public static int[] attrIdsQ2 = {
            2130969048, 2130969049, 2130969050, 2130969051, 2130969052,
            2130969053, 2130969054 };

    public static int[] attrIdsR2 = {
            16844082, 16844083, 16844095,
            16844143, 16844144, 2130969046,
            2130969055, 2130969056, 2130969057, 2130969728 };

    public static int[] attrIdsS2Upper = {
            16843017, 16843264, 2130969059 };

    /**
     * Three ids. attrIdsX2 holds the same first and last values without the middle one, so
     * 16842961 is at position 2 here but at 1 there.
     */
    public static int[] attrIdsW2 = {
            16842755, 16842960,
            16842961 };

    public static int[] attrIdsX2 = {
            16842755, 16842961 };

    /**
     * Twelve ids, positions 0 to 11, all of the smaller magnitude. They ascend in adjacent pairs.
     */
    public static int[] attrIdsY2 = {
            16843165, 16843166,
            16843169, 16843170,
            16843171, 16843172,
            16843265, 16843275,
            16844048, 16844049,
            16844050, 16844051 };

    public static int[] attrIdsZ2 = {
            16843173, 16844052 };

    public static int[] attrIdsA3 = {
            2130968627, 2130968695, 2130968864, 2130968884, 2130969389,
            2130969461, 2130969462, 2130969463, 2130969751 };

    /**
     * Seven ids, positions 0 to 6. The same sequence forms positions 13 to 19 of attrIdsS0, so an
     * id at position k here is at k plus 13 there.
     */
    public static int[] attrIdsB3 = {
            2130969255, 2130969256, 2130969257, 2130969391, 2130969393,
            2130969394, 2130969397 };

    public static int[] attrIdsF3 = {
            16843551, 16843552,
            16843553, 16843554,
            16843555, 16843556,
            16843557, 16843558,
            16843559, 16843560,
            16843770, 16843840,
            2130968886, 2130969062, 2130969360, 2130969362,
            2130969721, 2130969723 };

    /**
     * The first sixteen ids match attrIdsI3 exactly, but the last four differ by one step. At
     * position 16 this array holds 2130969753 while attrIdsI3 holds 2130969752, so the two must
     * not share positions past 15.
     */
    public static int[] attrIdsG3 = {
            16843551, 16843554, 16843555,
            16843556, 16843557, 16843558,
            16843559, 16843560, 16843770,
            16843840, 2130968886, 2130969062,
            2130969360, 2130969362, 2130969721, 2130969723,
            2130969753, 2130969754, 2130969755, 2130969756 };

    public static int[] attrIdsH3 = {
            2130968886, 2130968929, 2130969062, 2130969146,
            2130969362, 2130969406, 2130969408, 2130969409,
            2130969410, 2130969411, 2130969515, 2130969721 };

    /**
     * Twenty ids, positions 0 to 19. It ends at 2130969755, whereas attrIdsG3 ends at 2130969756,
     * because this array starts its tail one id lower.
     */
    public static int[] attrIdsI3 = {
            16843551, 16843554, 16843555,
            16843556, 16843557, 16843558,
            16843559, 16843560, 16843770,
            16843840, 2130968886, 2130969062,
            2130969360, 2130969362, 2130969721, 2130969723,
            2130969752, 2130969753, 2130969754, 2130969755 };

    public static int[] attrIdsJ3 = {
            2130969062, 2130969362, 2130969363, 2130969364, 2130969380,
            2130969382, 2130969383, 2130969725, 2130969726, 2130969727 };

    public static int[] attrIdsK3 = {
            16842948, 16842996, 16842997,
            16842999, 16843000,
            16843001, 16843002,
            16843701, 16843702,
            2130968662, 2130968663,
            2130968664, 2130968736, 2130968846, 2130969168,
            2130969169, 2130969170, 2130969171, 2130969172,
            2130969173, 2130969174, 2130969175, 2130969176,
            2130969177, 2130969178, 2130969179, 2130969180,
            2130969181, 2130969182, 2130969183, 2130969184,
            2130969185, 2130969186, 2130969187, 2130969188,
            2130969189, 2130969190, 2130969191, 2130969192,
            2130969193, 2130969194, 2130969195, 2130969196,
            2130969197, 2130969198, 2130969200, 2130969201,
            2130969202, 2130969203, 2130969204, 2130969205,
            2130969206, 2130969207, 2130969208, 2130969209,
            2130969211, 2130969212, 2130969213, 2130969214,
            2130969215, 2130969216, 2130969217, 2130969218,
            2130969305, 2130969310, 2130969316, 2130969321 };

    /**
     * Nine ids, positions 0 to 8. Five smaller values come first, so 2130968918 is at position 5.
     */
    public static int[] attrIdsL3 = {
            16842927, 16842948,
            16843046, 16843047, 16843048,
            2130968918, 2130968923, 2130969311,
            2130969498 };

    public static int[] attrIdsM3 = {
            16842931, 16842996,
            16842997, 16843137 };

    public static int[] attrIdsN3 = {
            2130969101, 2130969105 };

    public static int[] attrIdsQ3 = {
            16843436, 16843437 };

    public static int[] attrIdsR3 = {
            2130968646, 2130968647, 2130968648, 2130968649 };

    public static int[] attrIdsS3 = {
            2130969258, 2130969259, 2130969260, 2130969261, 2130969262, 2130969263 };

    public static int[] attrIdsT3 = {
            16843296, 16843916,
            2130969507, 2130969508, 2130969509, 2130969510 };

    /**
     * Twenty-two ids, positions 0 to 21. Six smaller values lead, so position 6 is the first to
     * select a larger id, 2130968653.
     */
    public static int[] attrIdsA3Upper = {
            16842964, 16843191, 16843192,
            16843193, 16843194, 16843237,
            2130968653, 2130968654, 2130968872, 2130968951,
            2130969088, 2130969090, 2130969091, 2130969092,
            2130969095, 2130969096, 2130969460, 2130969482,
            2130969490, 2130969546, 2130969547, 2130969695 };

    public static int[] attrIdsV3 = {
            2130968742, 2130969480, 2130969514 };

    public static int[] attrIdsZ3 = {
            16843277, 2130968896, 2130968897,
            2130968898, 2130968899, 2130969377,
            2130969449, 2130969768, 2130969769,
            2130969770 };

    public static int[] attrIdsI4 = {
            16843191, 16843192, 16843193,
            16843194, 2130969118, 2130969130,
            2130969131, 2130969138, 2130969139, 2130969143 };

    /**
     * Thirteen ids, positions 0 to 12. 16843237 at position 0 also appears at position 6 of
     * attrIdsT0 and at position 5 of attrIdsA3Upper.
     */
    public static int[] attrIdsT4 = {
            16843237, 2130968730, 2130968744,
            2130968746, 2130968747, 2130968748, 2130968749,
            2130969460, 2130969482, 2130969490, 2130969536,
            2130969546, 2130969547 };

    /**
     * Eleven ids. attrIdsR4 holds two of them, 2130968711 and 2130969740, which sit at positions 5
     * and 10 here but 0 and 1 there.
     */
    public static int[] attrIdsE4 = {
            16843015, 2130968701, 2130968703,
            2130968705, 2130968706, 2130968711, 2130968735,
            2130968751, 2130968970, 2130968976, 2130969740 };

    public static int[] attrIdsP4 = {
            2130969537, 2130969538 };

    public static int[] attrIdsQ4 = {
            2130968919, 2130968921, 2130968922, 2130968924,
            2130969154 };

    public static int[] attrIdsR4 = {
            2130968711, 2130969740 };

    public static int[] attrIdsU4 = {
            2130969482, 2130969490 };

    public static int[] attrIdsX4 = {
            2130969662, 2130969663, 2130969664, 2130969713, 2130969714, 2130969715 };

    /**
     * Three ids. It differs from attrIdsC5 only at position 0 (16843958 against 16842804), so
     * positions 1 and 2 select the same ids in both.
     */
    public static int[] attrIdsY4 = {
            16843958, 16844159, 2130969228 };

    public static int[] attrIdsC5 = {
            16842804, 16844159, 2130969228 };

    public static int[] attrIdsG5 = {
            2130968779, 2130969147 };

    public static int[] attrIdsH5 = {
            2130969248, 2130969250, 2130969370, 2130969555, 2130969681 };

    public static int[] attrIdsI5 = {
            16842766, 16842960,
            16843156, 16843230,
            16843231, 16843232
    };

    /**
     * Twenty-three ids, positions 0 to 22. Thirteen smaller values lead, so 2130968589 is at
     * position 13.
     */
    public static int[] attrIdsJ5 = {
            16842754, 16842766, 16842960,
            16843014, 16843156,
            16843230,
            16843231, 16843233, 16843234,
            16843235, 16843236, 16843237,
            16843375, 2130968589, 2130968609,
            2130968611, 2130968626, 2130968849,
            2130969095, 2130969096, 2130969379,
            2130969496, 2130969703 };

    public static int[] attrIdsK5 = {
            16842926, 16843052,
            16843053, 16843054,
            16843055, 16843056,
            16843057, 2130969437, 2130969548 };

    public static int[] attrIdsL5 = {
            2130969322, 2130969323, 2130969324, 2130969325,
            2130969326, 2130969327 };

    public static int[] attrIdsM5 = {
            2130968629, 2130968929, 2130969359, 2130969361,
            2130969406, 2130969721 };

    public static int[] attrIdsN5 = {
            2130969381, 2130969384 };

    public static int[] attrIdsO5 = {
            2130968632, 2130968885, 2130969160, 2130969328,
            2130969360, 2130969501 };

    public static int[] attrIdsP5 = {
            2130968900, 2130969161 };

    public static int[] attrIdsQ5 = {
            2130969604, 2130969605, 2130969606 };

    public static int[] attrIdsR5 = {
            16843093, 16843097, 16843173,
            2130969254, 2130969482 };

    public static int[] attrIdsS5 = {
            2130968653, 2130968951, 2130969116,
            2130969117, 2130969122, 2130969123,
            2130969127, 2130969128, 2130969129,
            2130969141, 2130969142, 2130969143,
            2130969152, 2130969312 };

    public static int[] attrIdsT5 = {
            2130969069, 2130969125, 2130969314,
            2130969391, 2130969397 };

    /**
     * Thirty-five ids, positions 0 to 34. The last one, 2130969704, sits alone after eight rows,
     * so a position of 34 is the highest that stays in range.
     */
    public static int[] attrIdsU5 = {
            16842931, 16842964, 16842973,
            16843039, 2130968679, 2130968921,
            2130968922, 2130968940, 2130968951, 2130969069,
            2130969117, 2130969119, 2130969121, 2130969122,
            2130969123, 2130969124, 2130969129, 2130969130,
            2130969131, 2130969132, 2130969133, 2130969134,
            2130969135, 2130969136, 2130969140, 2130969143,
            2130969144, 2130969312, 2130969482, 2130969490,
            2130969549, 2130969550, 2130969551, 2130969552,
            2130969704 };

    public static int[] attrIdsC6 = {
            2130968776, 2130969603 };

    public static int[] attrIdsD6 = {
            2130968926, 2130968927, 2130968928, 2130969227,
            2130969301, 2130969309, 2130969365, 2130969375,
            2130969385, 2130969705, 2130969706, 2130969707 };

    public static int[] attrIdsE6 = {
            16843126, 16843465,
            2130969388 };

    public static int[] attrIdsF6 = {
            2130969533 };

    public static int[] attrIdsG6 = {
            16842972, 16843551, 2130969199,
            2130969360, 2130969749 };

    /**
     * A single id equal to attrIdsV1 position 1. Reading it here needs position 0.
     */
    public static int[] attrIdsH6 = {
            2130969286 };

    public static int[] attrIdsJ6 = {
            2130969318, 2130969745 };

    public static int[] attrIdsK6 = {
            2130969390, 2130969396 };

    public static int[] attrIdsL6 = {
            16842948, 16842987, 16842993,
            2130969006, 2130969007, 2130969008,
            2130969009, 2130969010, 2130969162,
            2130969459, 2130969520, 2130969526 };

    public static int[] attrIdsM6 = {
            2130969110 };

    public static int[] attrIdsO6 = {
            2130968672 };

    public static int[] attrIdsQ6 = {
            16842970, 16843039, 16843296,
            16843364, 2130968781, 2130968842,
            2130968901, 2130969065, 2130969097,
            2130969159, 2130969445, 2130969446,
            2130969471, 2130969472, 2130969553,
            2130969562, 2130969750 };

    /**
     * Ten ids, positions 0 to 9. The run skips 2130968872, so 2130968873 follows 2130968871
     * directly at position 5.
     */
    public static int[] attrIdsR6 = {
            2130968867, 2130968868, 2130968869, 2130968870,
            2130968871, 2130968873, 2130968874, 2130968875,
            2130968876, 2130968877 };

    public static int[] attrIdsC6Upper = {
            2130968856, 2130968857, 2130968858, 2130968859, 2130968860,
            2130968861, 2130968862, 2130969482, 2130969490,
            2130969546, 2130969547 };

    /**
     * Twenty-two ids, positions 0 to 21. Five smaller values come first, so 2130969066 is at
     * position 5.
     */
    public static int[] attrIdsM6Upper = {
            16842766, 16842788,
            16843078, 16843486,
            16843487, 2130969066, 2130969067,
            2130969150, 2130969151, 2130969660, 2130969661,
            2130969665, 2130969666, 2130969667, 2130969671,
            2130969672, 2130969673, 2130969677, 2130969709,
            2130969710, 2130969711, 2130969716 };

    public static int[] attrIdsN6 = {
            2130969517, 2130969518, 2130969519 };

    public static int[] attrIdsOUpper6 = {
            16843039, 2130968610, 2130968630,
            2130968650, 2130968653, 2130968654, 2130968951, 2130969302,
            2130969482, 2130969490 };

    public static int[] attrIdsZ6 = {
            16842930, 16843126,
            16843131, 16843362, 2130969421
            };

    /**
     * Two ids. 2130968847 at position 1 is at position 0 of attrIdsX9, so the same id needs
     * different positions in the two arrays.
     */
    public static int[] attrIdsA7 = {
            16842960, 2130968847 };

    public static int[] attrIdsB7 = {
            16843036, 16843156,
            16843157, 16843158,
            16843532, 16843533
    };

    public static int[] attrIdsC7 = {
            16843161 };

    public static int[] attrIdsD7 = {
            2130968902 };

    public static int[] attrIdsE7 = {
            16843044, 16843045,
            16843074, 2130969504,
            2130969524, 2130969567, 2130969568,
            2130969572, 2130969668, 2130969669,
            2130969670, 2130969708, 2130969718,
            2130969719 };

    /**
     * A single id, 2130969740, which also closes attrIdsE4 and attrIdsR4. Its only valid position
     * here is 0.
     */
    public static int[] attrIdsF7 = {
            2130969740 };

    public static int[] attrIdsG7 = {
            16842754, 16842994, 16843087 };

    /**
     * Twenty-six ids, positions 0 to 25. The run skips 2130969597 and 2130969599, so from
     * 2130969598 onward positions no longer equal the id minus 2130969575.
     */
    public static int[] attrIdsK7 = {
            2130969575, 2130969576, 2130969577,
            2130969578, 2130969579, 2130969580,
            2130969581, 2130969582, 2130969583,
            2130969584, 2130969585, 2130969586,
            2130969587, 2130969588, 2130969589,
            2130969590, 2130969591, 2130969592,
            2130969593, 2130969594, 2130969595,
            2130969596, 2130969598, 2130969600,
            2130969601, 2130969602 };

    /**
     * Sixteen ids, positions 0 to 15. Twelve smaller values lead, so 2130969047 is at position 12.
     */
    public static int[] attrIdsLUpper7 = {
            16842901, 16842902,
            16842903, 16842904,
            16842906, 16842907,
            16843105, 16843106,
            16843107, 16843108,
            16843692, 16844165, 2130969047,
            2130969056, 2130969607, 2130969656 };

    public static int[] attrIdsZ7 = {
            2130969651 };

    /**
     * Sixty-seven ids, positions 0 to 66. Seven smaller values come first, so 2130968684 is at
     * position 7 and the last id, 2130969561, is at 66.
     */
    public static int[] attrIdsB8 = {
            16842766, 16842906,
            16843039, 16843071, 16843088,
            16843095, 16843098, 2130968684,
            2130968685, 2130968686, 2130968687, 2130968688,
            2130968689, 2130968690, 2130968691, 2130968692,
            2130968693, 2130968694, 2130968878, 2130968879,
            2130968880, 2130968881, 2130968882, 2130968883,
            2130968959, 2130968960, 2130968961, 2130968962,
            2130968963, 2130968964, 2130968971, 2130968972,
            2130968973, 2130968974, 2130968975, 2130968977,
            2130968978, 2130968981, 2130969071, 2130969072,
            2130969073, 2130969074, 2130969079, 2130969080,
            2130969081, 2130969082, 2130969401, 2130969402,
            2130969403, 2130969404, 2130969405, 2130969415,
            2130969416, 2130969417, 2130969434, 2130969435,
            2130969436, 2130969482, 2130969490, 2130969528,
            2130969529, 2130969530, 2130969531, 2130969532,
            2130969559, 2130969560, 2130969561 };

    public static int[] attrIdsP9 = {
            16842804, 2130968965, 2130968966
            };

    /**
     * Thirty ids, positions 0 to 29. Its ids 2130968850 through 2130968855 sit at positions 5 to
     * 10, while attrIdsA holds them at positions 3 to 8.
     */
    public static int[] attrIdsT9 = {
            16842927, 16843072,
            2130968702, 2130968789, 2130968790, 2130968850, 2130968851, 2130968852, 2130968853,
            2130968854, 2130968855, 2130969247, 2130969249,
            2130969303, 2130969312, 2130969368,
            2130969369, 2130969421, 2130969554, 2130969556,
            2130969557, 2130969680, 2130969684, 2130969685,
            2130969686, 2130969687, 2130969688, 2130969689,
            2130969691, 2130969692 };

    /**
     * Eight ids. Seven smaller values lead, and the only larger one, 2130968653, is at position 7.
     */
    public static int[] attrIdsU9 = {
            16842804, 16842904,
            16842965, 16842998, 16843071,
            16843072, 16843087, 2130968653 };

    public static int[] attrIdsV9 = {
            16843552, 16843553, 16843554,
            16843555, 16843556, 16843557,
            16843558, 16843559, 16843560,
            16843770, 16843840
            };

    /**
     * Eleven ids, positions 0 to 10. 16842960 at position 0 also appears in attrIdsI, attrIdsA7,
     * attrIdsI5 and attrIdsB9.
     */
    public static int[] attrIdsW9 = {
            16842960, 2130968643, 2130968844,
            2130968845, 2130968945, 2130969161,
            2130969357, 2130969406, 2130969527,
            2130969720, 2130969722 };

    public static int[] attrIdsX9 = {
            2130968847, 2130969454, 2130969455, 2130969456, 2130969457 };

    public static int[] attrIdsY9 = {
            16842752, 16842970,
            2130969392, 2130969395, 2130969658 };

    public static int[] attrIdsZ9 = {
            16842964, 2130968653, 2130968654 };

    public static int[] attrIdsA9 = {
            16842948 };

    /**
     * The last array: three ids of the smaller magnitude, positions 0 to 2. Like every field here
     * it is created once when the class initializes and stays the same object unless the field is
     * reassigned.
     */
    public static int[] attrIdsB9 = {
            16842960, 16842994, 16842995 };

}
