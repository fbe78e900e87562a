/**
 * The table that every class's check fields are compared with. Entry N holds the value of the
 * check field of index N; the three names are one array.
 */
public final class Checksum {

    public static final int[] table = {
        16825, 12275, 16664, 428, 24332, 41266, 18985, 16664,
        11671, 18985, 11730, 36353, 24332, 57502,
        63142, 13684, 24332, 27747,
        60010, 16192
    };
    public static final int[] values = table;
    public static final int[] expected = table;
}
