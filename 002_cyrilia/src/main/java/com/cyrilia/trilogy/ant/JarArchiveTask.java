/*
 * Base task holding an optional archive file and helpers for subclasses that write jar archives.
 * createJarFile opens a stream with a manifest declaring version 1.0, each add method writes one
 * complete entry into it, and the caller owns the returned stream and closes it. Without an
 * archive file the stream writes to a NullOutputStream, so the same writing code runs and its
 * output is discarded.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.io.ByteStreams;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.function.Consumer;
import java.util.jar.Attributes;
import java.util.jar.JarEntry;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.types.Resource;
import org.openide.util.io.NullOutputStream;

public class JarArchiveTask extends AbstractStoreTask {

  private File archiveFile;

  public void setArchiveFile(File archiveFile) {
    this.archiveFile = archiveFile;
  }

  protected File getArchiveFile() {
    return this.archiveFile;
  }

  protected boolean isArchiveEnabled() {
    return (this.archiveFile != null);
  }

  protected void addResourceToJar(JarOutputStream jar, Resource resource) {
    try (InputStream in = resource.getInputStream()) {
      // Entry names use '/' whatever the platform separator, as jar entries require; a resource
      // name may carry subdirectories, which become entry paths.
      jar.putNextEntry(new JarEntry(resource.getName().replace(File.separatorChar, '/')));
      ByteStreams.copy(in, jar);
      jar.closeEntry();
    } catch (IOException ex) {
      throw new BuildException(ex);
    }
  }

  protected void addFileToJar(JarOutputStream jar, File file) {
    try (InputStream in = new FileInputStream(file)) {
      // Only the file's own name is used, so files from different directories land at the jar
      // root, and equal names make putNextEntry throw ZipException, rethrown as BuildException.
      jar.putNextEntry(new JarEntry(file.getName().replace(File.separatorChar, '/')));
      ByteStreams.copy(in, jar);
      jar.closeEntry();
    } catch (IOException ex) {
      throw new BuildException(ex);
    }
  }

  protected void addFileToJar(JarOutputStream jar, String entityName, File file) {
    try (InputStream in = new FileInputStream(file)) {
      jar.putNextEntry(new JarEntry(entityName.replace(File.separatorChar, '/')));
      ByteStreams.copy(in, jar);
      jar.closeEntry();
    } catch (IOException ex) {
      throw new BuildException(ex);
    }
  }


  /**
   * The writer wrapping the jar stream is left open, since closing it would close the whole
   * archive; the consumer has to flush it before returning so its text lands in this entry.
   */
  protected void addToJar(JarOutputStream jar, String entry, Consumer<Writer> content) {
    try {
      jar.putNextEntry(new JarEntry(entry.replace(File.separatorChar, '/')));
      content.accept(new OutputStreamWriter(jar, "UTF-8"));
      jar.closeEntry();
    } catch (IOException ex) {
      throw new BuildException(ex);
    }
  }

  protected JarOutputStream createJarFile() {
    try {
      Manifest manifest = new Manifest();
      manifest.getMainAttributes().put(Attributes.Name.MANIFEST_VERSION, "1.0");
      return new JarOutputStream(
          this.archiveFile == null ? new NullOutputStream() : new FileOutputStream(this.archiveFile), manifest);
    } catch (IOException ex) {
      throw new BuildException(ex);
    }
  }

}
