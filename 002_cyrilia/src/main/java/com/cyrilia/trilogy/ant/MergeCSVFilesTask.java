/*
 * Concatenates CSV resources into output files chosen by a nested mapper, grouping inputs that map
 * to the same file. execute first maps every resource name to a File under destDir and collects
 * the inputs in a multimap. It then copies the records of each group, in order, through one
 * CSVPrinter per output file. Only the first input of a group keeps its header row, because later
 * inputs are parsed with their first record taken as the header. Inputs go through
 * GZipUtil.gunzip, and when compress is set the outputs are gzipped and their names get ".gz".
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Charsets;
import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cyrilia.trilogy.GZipUtil;
import com.cyrilia.trilogy.common.csv.DefaultCSVFormat;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPOutputStream;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVParser;
import org.apache.commons.csv.CSVPrinter;
import org.apache.commons.csv.CSVRecord;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.util.FileNameMapper;

public class MergeCSVFilesTask extends Task {

    private final List<ResourceCollection> resourceCollections = new ArrayList<>();

    /**
     * Drives both the ".gz" name suffix in calculateOutputFile and the GZIPOutputStream wrapper in
     * the output helpers.
     */
    private boolean compress;
    /**
     * Set only through createMapper, so there is at most one mapper.
     */
    private Mapper mapper;
    private File destDir;

    public void add(final ResourceCollection resourceCollection) {
        this.resourceCollections.add(resourceCollection);
    }

    public void setCompress(final boolean compress) {
        this.compress = compress;
    }

    public void setDestDir(File destDir) {

        this.destDir = destDir;
    }

    /**
     * Ant calls this for a nested mapper element; a second mapper fails the build with the task's
     * location.
     */
    public Mapper createMapper() throws BuildException {
        if (this.mapper != null) {
            throw new BuildException("Cannot define more than one mapper", this.getLocation());
        } else {
            this.mapper = new Mapper(this.getProject());
            return this.mapper;
        }
    }

    /**
     * Both mapper and destDir are required, and only the first name the mapper returns is used.
     * Example: a merge mapper to "all.csv" sends run1.csv and run2.csv to destDir/all.csv, or to
     * destDir/all.csv.gz when compress is true.
     */
    private File calculateOutputFile(final String inputFileName) {

        if (this.mapper == null || this.destDir == null) {
            throw new BuildException("Please specify a mapper or a file");
        }

        final FileNameMapper fileNameMapper = this.mapper.getImplementation();

        String fileName = fileNameMapper.mapFileName(inputFileName)[0];

        if (compress) {
            fileName += ".gz";
        }

        return new File(destDir, fileName);

    }

    /**
     * Opens the mapped output file as UTF-8 text behind a buffer, with gzip between the writer and
     * the file when compress is set.
     */
    protected PrintWriter createPrintWriter(final String inputFileName) throws IOException {
        final File file = calculateOutputFile(inputFileName);
        if (this.compress) {
            return new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    new GZIPOutputStream(new FileOutputStream(file)),
                    Charsets.UTF_8)));
        } else {
            return new PrintWriter(new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file),
                    Charsets.UTF_8)));
        }
    }

    protected Writer createWriter(final String inputFileName) throws IOException {
        final File file = calculateOutputFile(inputFileName);
        if (this.compress) {
            return new BufferedWriter(new OutputStreamWriter(
                    new GZIPOutputStream(new FileOutputStream(file)),
                    Charsets.UTF_8));
        } else {
            return new BufferedWriter(new OutputStreamWriter(
                    new FileOutputStream(file),
                    Charsets.UTF_8));
        }
    }

    /**
     * Returns false at the first resource it finds, so no collections, or only empty ones, count
     * as empty without iterating everything.
     */
    private boolean isEmpty() {
        for (final ResourceCollection resourceCollection : this.resourceCollections) {
            for (final Resource resource : resourceCollection) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void execute() throws BuildException {

        if (this.isEmpty()) {
            this.log("Nothing to merge", Project.MSG_WARN);
            return;
        }

        // treeKeys orders output files by File's natural path order, and arrayListValues keeps
        // each file's inputs in encounter order, duplicates included.
        final Multimap<File, Resource> outputFiles = MultimapBuilder.treeKeys().arrayListValues().build();

        for (final ResourceCollection resourceCollection : this.resourceCollections) {
            for (final Resource resource : resourceCollection) {

                // Every name is mapped before any output is opened, so a missing mapper or destDir
                // fails the build before a file is created.
                outputFiles.put(this.calculateOutputFile(resource.getName()), resource);

            }
        }

        final CSVFormat csvFormat = DefaultCSVFormat.getDefaultCSVFormat();
        for (final Map.Entry<File, Collection<Resource>> entry : outputFiles.asMap().entrySet()) {

            final File outputFile = entry.getKey();

            // The header is kept only from the first file
            int fileIndex = 0;
            // Writes through getOutputFileWriter, so the output is UTF-8 and is gzipped when
            // compress is set; FileOutputStream overwrites an existing file.
            try (final CSVPrinter out = new CSVPrinter(this.getOutputFileWriter(outputFile), csvFormat)) {

                for (final Resource resource : entry.getValue()) {
                    // Inputs may be plain or gzipped; they are read as UTF-8, like the
                    // output.
                    try (final Reader reader = new InputStreamReader(getInputStream(resource), StandardCharsets.UTF_8)) {
                        // fileIndex++ runs once per input. Example, assuming the format does not
                        // itself skip a header: a.csv (header h, rows 1, 2) and b.csv (header h,
                        // row 3) give h, 1, 2, 3, because b's header row is consumed as its
                        // header.
                        try (final CSVParser csvParser = new CSVParser(reader, (fileIndex++ == 0 ? csvFormat : csvFormat.withFirstRecordAsHeader()))) {

                            for (final CSVRecord csvRecord : csvParser) {
                                // The values are printed by position; the header names of later
                                // inputs are not checked against the first input, so columns must
                                // already line up.
                                out.printRecord(csvRecord);
                            }

                        }
                    } catch (IOException ex) {
                        throw new BuildException(ex);
                    }
                }

            } catch (IOException ex) {
                throw new BuildException(ex);
            }

        }

    }

    protected PrintWriter getOutputFilePrintWriter(final File outputFile) throws IOException {
        return new PrintWriter(getOutputFileWriter(outputFile));
    }

    protected Writer getOutputFileWriter(final File outputFile) throws IOException, UnsupportedEncodingException {
        return new OutputStreamWriter(getOutputFileStream(outputFile), StandardCharsets.UTF_8);
    }

    /**
     * Closing the outer writer also closes the GZIPOutputStream, which writes the gzip trailer.
     */
    protected OutputStream getOutputFileStream(final File outputFile) throws IOException, UnsupportedEncodingException {
        OutputStream distOutputStream = new FileOutputStream(outputFile);
        if (this.compress) {
            distOutputStream = new GZIPOutputStream(distOutputStream);
        }
        return distOutputStream;
    }

    protected static Reader getReader(final InputStream inputStream) throws IOException {
        return new InputStreamReader(
                GZipUtil.gunzip(inputStream),
                StandardCharsets.UTF_8);
    }

    protected static InputStream getInputStream(final InputStream inputStream) throws IOException {
        return GZipUtil.gunzip(inputStream);
    }

    /**
     * Every input path goes through GZipUtil.gunzip, like getReader and the InputStream overload,
     * so plain and gzipped inputs are read the same way.
     */
    protected static InputStream getInputStream(final Resource resource) throws IOException {
        return GZipUtil.gunzip(resource.getInputStream());
    }

}
