/*
 * Base Ant task that deserializes one object per resource from its resource collections and
 * publishes the resulting list under a single project reference. Subclasses supply the XStream
 * instance and may transform the list before it is stored. Objects appear in the order the
 * collections were added and, within each, in that collection's iteration order.
 */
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
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileResource;

/**
 * Parent task for tasks that read multiple object from an XML files and store them
 * in a list, under a single reference in the project. 
 * 
 * @param <T> the type of the object that will be read.
 */
public abstract class AbstractMultiLoaderTask<T> extends Task {
	private String outputReference;
	private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
	
	public void add(final ResourceCollection resourceCollection) {
		resourceCollections.add(resourceCollection);
	}
	
	/**
	 * The inputFile attribute just adds one more single-file collection, so it combines with
	 * nested collections rather than replacing them.
	 */
	public final void setInputFile(final File inputFile) {
		resourceCollections.add(new FileResource(inputFile));
	}
	
	public void setOutputReference(final String outputReference) {
		this.outputReference = outputReference;
	}
	
	@Override
	public final void execute() throws BuildException {
		// Only the output reference is checked; with no resources at all, an empty list is still
		// transformed and published.
		Preconditions.checkArgument(!Strings.isNullOrEmpty(outputReference), 
				                    getTaskName() + ": outputReference not set");

		// One XStream instance is created per run and reused for every resource.
		final XStream xStream = createXStream();
		
		final List<T> results = new ArrayList<>();

		for (final ResourceCollection resourceCollection : resourceCollections) {
			for (final Resource resource : resourceCollection) {
				final T value = XStreamLoader.loadFromResource(xStream, resource, getProject());
				results.add(value);
			}
		}
		
		getProject().addReference(outputReference, transform(results));				

	}
	
	protected Object transform(final List<T> in) {
		return in;		
	}

	/**
	 * Wraps the stream decoded by GZipUtil.gunzip as UTF-8 text; the caller owns the returned
	 * reader and must close it.
	 */
	protected static Reader getFileReader(File inputFile) throws IOException {
		return new InputStreamReader(GZipUtil.gunzip(new FileInputStream(inputFile)), StandardCharsets.UTF_8);
	}

	protected static Reader getFileReader(InputStream inputStream) throws IOException {
		return new InputStreamReader(GZipUtil.gunzip(inputStream), StandardCharsets.UTF_8);
	}

	protected abstract XStream createXStream();
}
