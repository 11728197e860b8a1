/*
 * Derives a hardware ID string from a USB dongle through the Matrix library. The constructor
 * initialises the library and close releases it, so getCustomHardwareId belongs between the two,
 * as in a try-with-resources block.
 */
package com.cyrilia.keygensh;

import de.matrixlock.Matrix;

import java.io.Closeable;

public class Dongle implements Closeable {

    private final int userCode;
    private final int[] seed;

    public Dongle(int userCode, int[] seed) throws DongleException {
        this.userCode = userCode;
        this.seed = seed;
        if (Matrix.Init_MatrixAPI() < 0) {
            throw new DongleException("Cannot initialize Matrix library");
        }
    }

    public String getCustomHardwareId() throws DongleException {
        short execute = 0x55;
        short nrOfDongles = Matrix.Dongle_Count(execute);
        short i, confirmation;
        if (nrOfDongles < 1) {
            throw new DongleException("USB Dongle not found");
        }
        for (i = 0; i < nrOfDongles; i++) {
            confirmation = Matrix.Dongle_ReadSerNr(userCode, i, execute);
            if (confirmation > 0) {
                // The seed is copied so the stored seed stays untouched, since the encrypted
                // result is read back from this array.
                int[] dongleTemp = new int[2];
                dongleTemp[0] = seed[0];
                dongleTemp[1] = seed[1];
                confirmation = Matrix.Dongle_EncryptData(userCode, dongleTemp, i, execute);
                if (confirmation < 0) {
                    throw new DongleException("USB Dongle not initialized");
                } else {
                    // Hex parts are not zero-padded, so words 0x1 and 0xff give "1ff".
                    return Integer.toHexString(dongleTemp[0]) + Integer.toHexString(dongleTemp[1]);
                }
            }
        }
        // Reached when no dongle gave a positive serial-number read under this user code.
        throw new DongleException("USB Dongle not compatible with this product");
    }

    @Override
    public void close() {
        Matrix.Release_MatrixAPI();
    }
}
