package com.cymelia.fondamentali.tasks;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * A {@code FilterInputStream} that records the total number of bytes read from
 * the {@code inputStream}.
 *
 */
public class CountingInputStream extends FilterInputStream {

    private volatile long bytesRead;

    public CountingInputStream(InputStream in) {
        super(in);
    }

    public long getBytesRead() {
        return bytesRead;
    }

    /**
     * Read directly from the stream and progress with the no. of bytes read.
     *
     * @return the byte read
     * @throws IOException from the super call
     */
    @Override
    public int read() throws IOException {
        int b = super.read();
        // End of stream returns -1 and adds nothing to the count.
        countBytes(b == -1 ? 0L : 1L);
        return b;
    }

    @Override
    public int read(byte[] bytes) throws IOException {
        // countBytes returns its argument, so the cast gives back exactly what the stream
        // returned.
        return (int) countBytes(super.read(bytes));
    }

    @Override
    public int read(byte[] bytes, int off, int len) throws IOException {
        return (int) countBytes(super.read(bytes, off, len));
    }

    @Override
    public long skip(long l) throws IOException {
        // skipped bytes are counted as read, so the total reflects the position in the stream.
        return countBytes(super.skip(l));
    }

    @Override
    public void mark(int readlimit) {
        // Mark and reset are refused because re-reading would count the same bytes twice.
        throw new UnsupportedOperationException();
    }

    @Override
    public void reset() {
        throw new UnsupportedOperationException();
    }

    @Override
    public boolean markSupported() {
        return false;
    }

    private long countBytes(long read) {
        if (read > 0L) {
            // -1 (EOF) is not counted
            bytesRead += read;
        }
        return read;
    }

}
