/*
 * Shared base for Ant tasks that write output files and read compressed inputs. The output side
 * opens the configured outputFile, optionally gzip-compressed, and layers a UTF-8 Writer and then
 * a PrintWriter over it; overloads do the same for a file passed in. The input helpers pass
 * streams through GZipUtil.gunzip and decode text as UTF-8.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.io.ByteStreams;
import com.cyrilia.trilogy.GZipUtil;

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
import java.util.zip.GZIPOutputStream;

import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;

public class AbstractStoreTask extends Task {
	private File outputFile;
	/**
	 * Applies to both the configured and explicitly passed output files; false by default, which
	 * writes plain bytes.
	 */
	private boolean compress;

	public final void setOutputFile(final File outputFile) {
		this.outputFile = outputFile;
	}
	
	/**
	 * Older attribute name that sets the same field as setOutputFile.
	 */
	@Deprecated
	public final void setDistFile(final File outputFile) {
		this.outputFile = outputFile;
	}

	protected File getOutputFile() {
		return outputFile;
	}

	protected boolean isOutputEnabled() {
		return outputFile != null;
	}

	public final void setCompress(final boolean compress) {
		this.compress = compress;
	}

	protected static Reader getReader(InputStream inputStream) throws IOException {
		return new InputStreamReader(GZipUtil.gunzip(inputStream), StandardCharsets.UTF_8);
	}

	protected static InputStream getInputStream(InputStream inputStream) throws IOException {
		return GZipUtil.gunzip(inputStream);
	}
	
	protected static InputStream getInputStream(Resource resource) throws IOException {
		return GZipUtil.gunzip(resource.getInputStream());
	}
	
	/**
	 * Without an output file, writes go to a stream that discards them, so callers need no null
	 * check; isOutputEnabled lets them skip the work instead.
	 */
	protected OutputStream getOutputFileStream() throws IOException, UnsupportedEncodingException {
		if (outputFile == null)
			return ByteStreams.nullOutputStream();
			
		OutputStream distOutputStream = new FileOutputStream(outputFile);
		// The gzip trailer is only written when the returned stream is closed, so callers must
		// close it or the compressed file is incomplete.
		if (compress) 
			distOutputStream = new GZIPOutputStream(distOutputStream);
		
		return distOutputStream;
	}
	
	protected Writer getOutputFileWriter() throws IOException, UnsupportedEncodingException {
		return new OutputStreamWriter(getOutputFileStream(), StandardCharsets.UTF_8);
	}
	
	protected PrintWriter getOutputFilePrintWriter() throws IOException {
		return new PrintWriter(getOutputFileWriter());
	}

	/**
	 * Unlike the no-argument form, a null file is not swapped for a discarding stream; it reaches
	 * FileOutputStream, which throws.
	 */
	protected OutputStream getOutputFileStream(File outputFile) throws IOException, UnsupportedEncodingException {
		OutputStream distOutputStream = new FileOutputStream(outputFile);
		if (compress) 
			distOutputStream = new GZIPOutputStream(distOutputStream);
		
		return distOutputStream;
	}
	
	protected Writer getOutputFileWriter(File outputFile) throws IOException, UnsupportedEncodingException {
		return new OutputStreamWriter(getOutputFileStream(outputFile), StandardCharsets.UTF_8);
	}
	
	protected PrintWriter getOutputFilePrintWriter(File outputFile) throws IOException {
		return new PrintWriter(getOutputFileWriter(outputFile));
	}
}
