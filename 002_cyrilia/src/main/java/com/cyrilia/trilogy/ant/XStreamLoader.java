package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.GZipUtil;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;

/**
 * Reads one object from an Ant resource with the given XStream; the resource may be gzipped and is
 * decoded as UTF-8.
 */
final class XStreamLoader {

    private XStreamLoader() {
    }

    /**
     * A read or parse failure becomes a BuildException naming the resource.
     */
    @SuppressWarnings("unchecked")
    static <T> T loadFromResource(XStream xStream, Resource resource, Project project) {
        project.log("Loading " + resource.getName(), Project.MSG_VERBOSE);
        // Every resource goes through GZipUtil.gunzip, plain or gzipped; the reader closes the
        // stream even when parsing fails.
        try (Reader reader = new InputStreamReader(GZipUtil.gunzip(resource.getInputStream()), StandardCharsets.UTF_8)) {
            return (T) xStream.fromXML(reader);
        } catch (IOException ex) {
            throw new BuildException("Cannot read " + resource.getName() + ": " + ex.getMessage(), ex);
        } catch (RuntimeException ex) {
            throw new BuildException("Error loading " + resource.getName() + ": " + ex.getLocalizedMessage(), ex);
        }
    }

}
