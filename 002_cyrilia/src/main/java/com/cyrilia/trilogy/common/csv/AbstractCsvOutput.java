/*
 * Base for CSV writers: subclasses emit rows through the protected out methods, which write to a
 * SynchronizedCSVPrinter. That printer is built from the calling thread's default CSV format plus
 * the header comments from FileHeaderProvider. Both constructors fix the format at creation, so a
 * later change to the thread's default does not affect an existing output. Rows are flushed after
 * each write when the format's auto-flush is on, and close flushes before closing.
 */
package com.cyrilia.trilogy.common.csv;

import com.cyrilia.trilogy.FileHeaderProvider;

import java.io.Closeable;
import java.io.IOException;
import java.io.Writer;

import org.apache.commons.csv.CSVFormat;

public abstract class AbstractCsvOutput implements Closeable {
    private final SynchronizedCSVPrinter out;
    private final boolean autoFlush;

    protected AbstractCsvOutput(Writer out) {
        try {
            final CSVFormat csvFormat = DefaultCSVFormat.getDefaultCSVFormat().builder()
                    .setHeaderComments(FileHeaderProvider.getDefault().getHeader())
                    .build();

            this.out = new SynchronizedCSVPrinter(out, csvFormat);
            // Cached once because a CSVFormat cannot change after it is built; it decides whether
            // out flushes after each record.
            autoFlush = csvFormat.getAutoFlush();
        }catch(IOException ex) {
            throw new RuntimeException("I/O Error",ex);
        }
    }

    protected AbstractCsvOutput(Writer out, String...header) {
        try {
            final CSVFormat csvFormat = DefaultCSVFormat.getDefaultCSVFormat().builder()
                    .setHeader(header)
                    .setHeaderComments(FileHeaderProvider.getDefault().getHeader())
                    .build();

            this.out = new SynchronizedCSVPrinter(out, csvFormat);
            autoFlush = csvFormat.getAutoFlush();
        }catch(IOException ex) {
            throw new RuntimeException("I/O Error",ex);
        }
    }

    @Override
    public void close() {
        try {
            // Flushes pending rows before closing; an I/O failure here is dropped, unlike in out,
            // so close does not report write errors.
            out.close(true);
        } catch (IOException e) {
            // ignore
        }
    }

    /**
     * Writes one record; I/O errors are rethrown unchecked, so a broken writer is reported to the
     * caller.
     */
    protected final void out(Object...args) {
        try {
            out.printRecord(args);
            if (autoFlush) {
                out.flush();
            }
        } catch (IOException e) {
            throw new RuntimeException("I/O Error", e);
        }
    }
    /**
     * Each element of the iterable becomes one field of a single record, not a separate row.
     */
    protected final void out(Iterable args) {
        try {
            out.printRecord(args);
            if (autoFlush) {
                out.flush();
            }
        } catch (IOException e) {
            throw new RuntimeException("I/O Error", e);
        }
    }
}
