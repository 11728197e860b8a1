package com.cyrilia.trilogy;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class GZipUtil {

    private GZipUtil() {
    }

    /**
     * Decompresses a gzipped stream; a stream that is not gzipped is returned as it is.
     */
    public static InputStream gunzip(InputStream inputStream) throws IOException {
        BufferedInputStream in = new BufferedInputStream(inputStream);
        // mark and reset let the returned stream read the two peeked bytes again.
        in.mark(2);
        int first = in.read();
        int second = in.read();
        in.reset();
        // GZIP_MAGIC is little-endian, so the stream must start with 0x1F then 0x8B. An empty or
        // one-byte stream reads -1 and is returned as it is.
        if (first == (GZIPInputStream.GZIP_MAGIC & 0xff) && second == (GZIPInputStream.GZIP_MAGIC >> 8)) {
            return new GZIPInputStream(in);
        }
        return in;
    }
}
