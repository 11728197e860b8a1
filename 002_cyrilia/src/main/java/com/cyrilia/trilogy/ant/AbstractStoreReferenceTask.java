/*
 * Base Ant task that serializes a project reference to the output file set up by
 * AbstractStoreTask, using an XStream supplied by the subclass. The referenced object passes
 * through transform; when the reference is missing or null, getDefaultObject is written instead,
 * and a null from it skips writing entirely.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;

import java.io.IOException;
import java.io.Writer;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;

public abstract class AbstractStoreReferenceTask<T> extends AbstractStoreTask {
	private String inputReference;
	
	public void setInputReference(final String inputReference) {
		this.inputReference = inputReference;
	}
	
	@Override
	public void execute() throws BuildException {
		final Object object = getObject();
		if (object == null)
			return;
				
		final XStream xStream = createXStream();
		
		try (@SuppressWarnings("resource")
		     Writer writer = getOutputFileWriter()) {
			xStream.toXML(object, writer);
			// With no output file the XML goes to a discarding stream, and the log then names the
			// file as null.
			log("File " + (getOutputFile() != null ? getOutputFile().getName() : null) + " saved");
		} catch (IOException ex) {
			log(ex, Project.MSG_ERR);
			throw new BuildException(ex);
		}
	}
	
	protected Object transform(final T in) {
		return in;
	}

	protected abstract XStream createXStream();

	@SuppressWarnings("unchecked")
	private Object getObject() {
		if (getProject().hasReference(inputReference)) {
			// The cast is unchecked, so a reference of another type is only detected where
			// transform or serialization uses it.
			final T src = (T) getProject().getReference(inputReference);
			if (src != null)
				return transform(src);
		}

		return getDefaultObject();
	}

	protected Object getDefaultObject() {
		return null;
	}
}
