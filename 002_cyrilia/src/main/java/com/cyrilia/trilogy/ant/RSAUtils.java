/*
 * Static helpers that create and check SHA256withRSA signatures through java.security.Signature,
 * in byte-array and stream forms.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.io.ByteStreams;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.Signature;

public class RSAUtils {

    /**
     * Reads the whole input into memory, signs it and writes the raw signature bytes; neither
     * stream is closed here.
     */
    public static void sign(InputStream dataIn,
            OutputStream signatureOut, PrivateKey privateKey)
            throws GeneralSecurityException, IOException {
        signatureOut.write(sign(ByteStreams.toByteArray(dataIn), privateKey));
    }
    
    public static byte[] sign(byte data[], PrivateKey privateKey)
            throws GeneralSecurityException {
        // A new Signature per call, since a Signature object holds per-operation state.
        Signature signer = Signature.getInstance("SHA256withRSA");
        signer.initSign(privateKey);
        signer.update(data);
        return signer.sign();
    }
    
    /**
     * Both streams are read fully into memory before checking, and neither is closed.
     */
    public static boolean verify(InputStream dataIn,
            InputStream signatureIn, PublicKey publicKey)
            throws GeneralSecurityException, IOException {
        return verify(ByteStreams.toByteArray(dataIn),
                ByteStreams.toByteArray(signatureIn), publicKey);
    }
    
    public static boolean verify(byte dataIn[],
            byte signatureIn[], PublicKey publicKey)
            throws GeneralSecurityException, IOException {
        Signature verifier = Signature.getInstance("SHA256withRSA");
        verifier.initVerify(publicKey);
        verifier.update(dataIn);
        // Returns false on a mismatch; a signature that cannot be decoded raises
        // SignatureException instead.
        return verifier.verify(signatureIn);
    }
}
