/*
 * Keeps the output file and compression flag set through Ant setters, and opens UTF-8 buffered
 * character streams on that file for subclasses. When compression is on, data goes through a GZIP
 * stream and the file name gets a ".gz" suffix.
 */
package com.cyrilia.trilogy.ant.output.async;

import com.google.common.base.Charsets;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.ant.BuildException;

public class FileBasedAsyncSimulationOutputType {

    private File file;
    private boolean compress;

    public void setFile(File file) {
        this.file = file;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /**
     * Example: file "out/delay.csv" with compress true gives its absolute path plus ".gz", such as
     * "/work/out/delay.csv.gz". With compress false the file is returned as set, possibly
     * relative. With no file set, this throws an Ant BuildException.
     */
    private File calculateOutputFile() {
        if (file != null) {
            if (compress) {
                return new File(file.getAbsolutePath() + ".gz");
            } else {
                return file;
            }
        } else {
            throw new BuildException("Please specify a file");
        }
    }

    /**
     * Builds the same stream chain as createWriter with a PrintWriter on top. Callers must close
     * it so that buffered text and the GZIP trailer reach the file.
     */
    protected PrintWriter createPrintWriter() throws IOException {
        File outputFile = calculateOutputFile();
        if (compress) {
            return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(outputFile)), Charsets.UTF_8)));
        } else {
            return new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), Charsets.UTF_8)));
        }
    }

    protected Writer createWriter() throws IOException {
        File outputFile = calculateOutputFile();
        if (compress) {
            return new BufferedWriter(new OutputStreamWriter(new GZIPOutputStream(new FileOutputStream(outputFile)), Charsets.UTF_8));
        } else {
            return new BufferedWriter(new OutputStreamWriter(new FileOutputStream(outputFile), Charsets.UTF_8));
        }
    }

}
