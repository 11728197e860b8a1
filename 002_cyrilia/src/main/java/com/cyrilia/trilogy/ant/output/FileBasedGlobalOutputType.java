/*
 * Base class for simulation-wide outputs that write to a single file configured from the build
 * script. A subclass calls createWriter or createPrintWriter to open the file as UTF-8 text,
 * optionally gzip-compressed. Both resolve the path through calculateOutputFile, which fails the
 * build when no file was set.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.base.Charsets;
import com.cyrilia.trilogy.ant.GlobalOutputType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.ant.BuildException;

public abstract class FileBasedGlobalOutputType extends GlobalOutputType {

    private File file;
    private boolean compress;

    public void setFile(File file) {
        this.file = file;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /**
     * With compress on, ".gz" is appended to the absolute path: file "out/summary.txt" becomes
     * "<absolute dir>/out/summary.txt.gz". With no file set, a BuildException stops the build.
     */
    private File calculateOutputFile() {
        if (file != null) {
            if (compress) {
                return new File(file.getAbsolutePath() + ".gz");
            }
            return file;
        }
        throw new BuildException("Please specify a file");
    }

    /**
     * The caller owns the returned writer and must close it, because only closing flushes the
     * buffer and, when compressing, writes the gzip trailer that makes the archive readable.
     */
    protected PrintWriter createPrintWriter() throws IOException {
        File outputFile = calculateOutputFile();
        if (compress) {
            return new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(
                            new GZIPOutputStream(new FileOutputStream(outputFile)),
                            Charsets.UTF_8)));
        }
        return new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(
                        new FileOutputStream(outputFile),
                        Charsets.UTF_8)));
    }

    protected Writer createWriter() throws IOException {
        File outputFile = calculateOutputFile();
        if (compress) {
            return new BufferedWriter(
                    new OutputStreamWriter(
                            new GZIPOutputStream(new FileOutputStream(outputFile)),
                            Charsets.UTF_8));
        }
        return new BufferedWriter(
                new OutputStreamWriter(
                        new FileOutputStream(outputFile),
                        Charsets.UTF_8));
    }
}
