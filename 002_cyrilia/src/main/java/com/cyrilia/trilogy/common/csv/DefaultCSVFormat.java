/*
 * Keeps a per-thread CSV format, starting as CSVFormat.DEFAULT, and builds printers and parsers
 * from whatever format the calling thread holds at call time. Because the holder is inheritable,
 * threads started after setDefaultCSVFormat copy the setter's format, while threads that already
 * exist keep their own. The file-based printers open the file in append mode, so repeated runs add
 * rows to the same file.
 */
package com.cyrilia.trilogy.common.csv;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Reader;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;

public class DefaultCSVFormat {
    private static final ThreadLocal<CSVFormat> CSV_FORMAT = new InheritableThreadLocal<CSVFormat>() {
        @Override
        protected CSVFormat initialValue() {
            return CSVFormat.DEFAULT;
        }
    };

    public static void setDefaultCSVFormat( CSVFormat csvFormat) {
        CSV_FORMAT.set(csvFormat);
    }

    public static CSVFormat getDefaultCSVFormat() {
        return CSV_FORMAT.get();
    }

    public static CSVPrinter createDefaultCSVPrinter(Appendable out) throws IOException {
        return new CSVPrinter(out, CSV_FORMAT.get());
    }

    public static CSVPrinter createDefaultCSVPrinter(File out) throws IOException {
        return new CSVPrinter(
                new FileWriter(out, true),
                CSV_FORMAT.get());
    }

    public static CSVPrinter createDefaultCSVPrinter(Appendable out, String...header) throws IOException {
        return new CSVPrinter(out,
                CSV_FORMAT.get().builder()
                        .setHeader(header)
                        .build()
        );
    }

    public static CSVPrinter createDefaultCSVPrinter(File out, String...header) throws IOException {
        // Checked before the FileWriter is opened, because opening creates the file; as a result,
        // a header row is written only when the file is new.
        final boolean skipHeaderRecord = out.exists();
        return new CSVPrinter(
                new FileWriter(out, true),
                CSV_FORMAT.get().builder()
                        .setHeader(header)
                        .setSkipHeaderRecord(skipHeaderRecord)
                        .build()
        );
    }


    public static CSVParser createDefaultCSVParser(Reader in) throws IOException {
        // An empty setHeader() makes the first record supply the column names, so records can be
        // read by name, and that row is not returned as data.
        return new CSVParser(in, CSV_FORMAT.get().builder().setHeader().setSkipHeaderRecord(true).build());
    }

    public static CSVParser createDefaultCSVParser(File in) throws IOException {
        return new CSVParser(new FileReader(in), CSV_FORMAT.get().builder().setHeader().setSkipHeaderRecord(true).build());
    }
}
