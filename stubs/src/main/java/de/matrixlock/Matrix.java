// STAND-IN: this is not the dongle vendor's library. It stands in for de.matrixlock.Matrix so the
// build compiles without it, has only the members com.cyrilia.keygensh.Dongle calls, and finds no
// dongle. Replace it with the vendor's jar to use a real dongle.
package de.matrixlock;

public final class Matrix {

    private Matrix() {
    }

    /** @return 0: the API starts, but there is no driver behind it. */
    public static short Init_MatrixAPI() {
        return 0;
    }

    /** @return 0: no dongle is attached. */
    public static short Dongle_Count(short port) {
        // Fixed 0 with port ignored; the vendor's library counts attached dongles.
        return 0;
    }

    /** @return -1: no dongle answers. */
    public static short Dongle_ReadSerNr(int userCode, short dongleNr, short port) {
        return -1;
    }

    /** @return -1: no dongle can encrypt. */
    public static short Dongle_EncryptData(int userCode, int[] data, short dongleNr, short port) {
        return -1;
    }

    public static short Release_MatrixAPI() {
        return 0;
    }
}
