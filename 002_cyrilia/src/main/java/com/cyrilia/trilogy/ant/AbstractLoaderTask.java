package com.cyrilia.trilogy.ant;

import com.google.common.base.Preconditions;
import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.GZipUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

/**
 * Parent task for tasks that read a single object from an XML file and store it
 * as a reference in the project.
 * 
 * @param <T> the type of the object that will be read.
 */
public abstract class AbstractLoaderTask<T> extends Task {
	private File inputFile;
	private String outputReference;

	public final void setInputFile(final File inputFile) {
		this.inputFile = inputFile;
	}

	protected File getInputFile() {
		return inputFile;
	}
	
	public void setOutputReference(final String outputReference) {
		this.outputReference = outputReference;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public final void execute() throws BuildException {
		// Both attributes are required; checkArgument throws IllegalArgumentException rather than
		// BuildException.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(outputReference), 
				                    getTaskName() + ": outputReference not set");
		Preconditions.checkArgument(inputFile != null, getTaskName() + ": inputFile not set");
		
		// A missing file is not an error when a subclass supplies a non-null default; that default
		// is stored as the reference instead.
		if (!inputFile.exists()) {
			final Object defaultValue = getDefaultValue();
			if (defaultValue != null)
				getProject().addReference(outputReference, defaultValue);
			else
				throw new BuildException(getTaskName() + ": Input file " + inputFile.getAbsolutePath() 
						                 + " does not exist, and task does not define a default value");
		} else {
			final XStream xStream = createXStream();

			// The input passes through GZipUtil.gunzip and is decoded as UTF-8. The
			// try-with-resources closes the reader, and with it the file stream.
			try (Reader reader = getDistFileReader(inputFile)) {
				final T results = (T) xStream.fromXML(reader);

				getProject().addReference(outputReference, transform(results));				
			} catch (IOException ex) {
				throw new BuildException("Cannot read dist file: " + getInputFile().getPath());
			} catch (Exception ex) {
				throw new BuildException("Error on " + getClass().getSimpleName() + ": "
						+ ex.getLocalizedMessage(), ex);
			} 
		} 
	}
	
	/**
	 * Subclasses override this to tolerate a missing input file; null means the file is required.
	 */
	protected Object getDefaultValue() {
		return null;
	}
	
	/**
	 * Performs an optional transformation after the object is read. Default 
	 * implementation returns the object itself.
	 * @param in the instance; must not be null.
	 * @return a non-null instance; can be same as parameter.
	 */
	protected Object transform(final T in) {
		return in;		
	}

	protected static Reader getDistFileReader(File inputFile) throws IOException {
		return new InputStreamReader(GZipUtil.gunzip(new FileInputStream(inputFile)), StandardCharsets.UTF_8);
	}

	protected static Reader getDistFileReader(InputStream inputStream) throws IOException {
		return new InputStreamReader(GZipUtil.gunzip(inputStream), StandardCharsets.UTF_8);
	}

	protected abstract XStream createXStream();
}
