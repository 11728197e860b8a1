/*
 * Base class for per-train outputs that decide, for each simulated train, which file to write and
 * open it as UTF-8 text, optionally gzip-compressed. The target is either a file name mapped from
 * the train key into destDir, or one fixed file for every train. Subclasses call createWriter or
 * createPrintWriter with the train, and both resolve the path through calculateOutputFile.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.base.Charsets;
import com.cyrilia.trilogy.Train;
import com.cyrilia.trilogy.ant.TrainOutputType;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.io.Writer;
import java.util.zip.GZIPOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Mapper;
import org.apache.tools.ant.util.FileNameMapper;

public abstract class FileBasedTrainOutputType extends TrainOutputType {

    private File file;
    private Mapper mapper;
    private File destDir;
    private boolean compress;

    public void setFile(File file) {
        this.file = file;
    }

    public void setDestDir(File destDir) {
        this.destDir = destDir;
    }

    public void setCompress(boolean compress) {
        this.compress = compress;
    }

    /**
     * Ant calls this for a nested mapper element, and only one mapper is allowed per output.
     */
    public Mapper createMapper() throws BuildException {
        if (mapper != null) {
            throw new BuildException("Cannot define more than one mapper", getLocation());
        }
        mapper = new Mapper(getProject());
        return mapper;
    }

    /**
     * The mapper only takes effect together with destDir. With a mapper but no destDir, the fixed
     * file branch is used instead. The mapper input is the train key plus ".train", and only the
     * first mapped name is used. For example, key "IC12" with a glob mapper from "*.train" to
     * "*.csv" gives "IC12.csv", or "IC12.csv.gz" when compressing, inside destDir.
     */
    private File calculateOutputFile(Train simulationTrain) {
        if (mapper != null && destDir != null) {
            FileNameMapper fileNameMapper = mapper.getImplementation();
            String fileName = fileNameMapper.mapFileName(simulationTrain.getKey() + ".train")[0];
            if (compress) {
                fileName += ".gz";
            }
            return new File(destDir, fileName);
        } else if (file != null) {
            if (compress) {
                return new File(file.getAbsolutePath() + ".gz");
            }
            return file;
        } else {
            throw new BuildException("Please specify a mapper or a file");
        }
    }

    /**
     * The caller owns the returned writer and must close it to flush the buffer and, when
     * compressing, to finish the gzip stream.
     */
    protected PrintWriter createPrintWriter(Train simulationTrain) throws IOException {
        File file = calculateOutputFile(simulationTrain);
        if (compress) {
            return new PrintWriter(new BufferedWriter(
                    new OutputStreamWriter(
                            new GZIPOutputStream(new FileOutputStream(file)),
                            Charsets.UTF_8)));
        }
        return new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(
                        new FileOutputStream(file),
                        Charsets.UTF_8)));
    }

    protected Writer createWriter(Train simulationTrain) throws IOException {
        File file = calculateOutputFile(simulationTrain);
        if (compress) {
            return new BufferedWriter(
                    new OutputStreamWriter(
                            new GZIPOutputStream(new FileOutputStream(file)),
                            Charsets.UTF_8));
        }
        return new BufferedWriter(
                new OutputStreamWriter(
                        new FileOutputStream(file),
                        Charsets.UTF_8));
    }
}
