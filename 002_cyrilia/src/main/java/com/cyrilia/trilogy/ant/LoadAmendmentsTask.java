/*
 * Builds an amendments list and registers it as an Ant project reference for later tasks. With
 * file set, resource collections are ignored and the file is run through GZipUtil, decoded as
 * UTF-8 and deserialized directly as an AmendmentsModelList. Otherwise every resource is loaded as
 * an AmendmentsModel, its enabled instances are validated, and the models are merged. In both
 * paths the XStream gets the Regulations from regulationsReference as context, and a set
 * minimumTime wraps the list with a MinimumTimeAmendmentEventListener before it is stored.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.GZipUtil;
import com.cyrilia.trilogy.ValidationException;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.simulation.amendments.AmendmentInstance;
import com.cyrilia.trilogy.simulation.amendments.Amendments;
import com.cyrilia.trilogy.simulation.amendments.AmendmentsModel;
import com.cyrilia.trilogy.simulation.amendments.AmendmentsModelList;
import com.cyrilia.trilogy.simulation.amendments.MinimumTimeAmendmentEventListener;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.lookup.Lookups;

/**
 * Loads an amendments list.
 * 
 * <p>
 * Either a <code>file</code> or at least one resource collection (<code>&lt;amendments&gt;</code>,
 * <code>&lt;fileset&gt;</code>, etc.) must be set.
 * </p>
 */
public class LoadAmendmentsTask extends Task {

  /**
   * When non-null it takes priority, and resourceCollections are not read at all.
   */
  private File file;
  private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
  private String regulationsReference;
  /**
   * Written by both setAmendmentsReference and setOutputReference, so whichever setter runs last
   * decides the reference name.
   */
  private String outputReference;
  /**
   * Null means no listener is added; the boxed Integer keeps unset apart from zero.
   */
  private Integer minimumTime;

  public void add(ResourceCollection resourceCollection) {
    this.resourceCollections.add(resourceCollection);
  }

  /**
   * Sets an external file to load.
   * 
   * @param file file to load
   */
  public void setFile(File file) {
    this.file = file;
  }

  /**
   * Sets the reference identifying the Regulations instance.
   * 
   * @param regulationsReference regulations reference
   */
  public void setRegulationsReference(String regulationsReference) {
    this.regulationsReference = regulationsReference;
  }

  /**
   * Sets the reference identifying the Amendments instance. 
   * 
   * @param amendmentsReference amendments reference
   * 
   * @see #setOutputReference(String) 
   */
  public void setAmendmentsReference(String amendmentsReference) {
    this.outputReference = amendmentsReference;
  }

  /**
   *  Sets the reference identifying the Amendments instance.
   * 
   * @param outputReference reference identifying the output Amendments instance
   */
  public void setOutputReference(String outputReference) {
    this.outputReference = outputReference;
  }

  /**
   * Sets the minimum time passed to the amendment event listener.
   * 
   * @param minimumTime the minimum time
   */
  public void setMinimumTime(int minimumTime) {
    this.minimumTime = minimumTime;
  }

  @Override
  public void execute() throws BuildException {
    Regulations regulations = (Regulations) getProject().getReference(regulationsReference);
    XStream xStream =
        XStreamConfigurationSupport.builder().withCaller(this).withMimeTypes(Amendments.MIME_TYPES)
            .withContext(regulations).build();

    if (file == null) {

      // With no collections added, an empty list is still stored under outputReference.
      AmendmentsModelList amendments = new AmendmentsModelList();
      for (ResourceCollection resourceCollection : resourceCollections) {
        for (Resource resource : resourceCollection) {
          AmendmentsModel amendmentsModel =
              (AmendmentsModel) XStreamLoader.loadFromResource(xStream, resource, getProject());

          // Only enabled instances are checked, one model at a time, so the first invalid instance
          // stops the build before any reference is stored.
          for (AmendmentInstance instance : amendmentsModel.getEnabledInstances()) {
            try {
              instance.assertValid();
            } catch (ValidationException ex) {
              throw new BuildException("Amendment " + instance.getTitle()
                  + " is not valid: " + ex.getLocalizedMessage() + ".");
            }
          }

          amendments.addAmendmentsModel(amendmentsModel);
        }
      }

      if (minimumTime != null) {
        // The list returned by forContext is what gets stored, so the listener only applies
        // through that returned list.
        amendments = amendments.forContext(Lookups.fixed(new MinimumTimeAmendmentEventListener(minimumTime)));
      }

      getProject().addReference(outputReference, amendments);
    } else {
      try (Reader reader = getFileReader(file)) {
        // A root object of another type fails this cast with ClassCastException, which the
        // RuntimeException catch turns into a logged BuildException.
        AmendmentsModelList amendments = (AmendmentsModelList) xStream.fromXML(reader);
        if (minimumTime != null) {
          amendments = amendments.forContext(Lookups.fixed(new MinimumTimeAmendmentEventListener(minimumTime)));
        }
        getProject().addReference(outputReference, amendments);
      } catch (RuntimeException | IOException ex) {
        log("Error reading " + file.getAbsolutePath(), ex, Project.MSG_ERR);
        throw new BuildException("Error reading " + file.getAbsolutePath(), ex);
      }
    }
  }

  /**
   * Wraps the file stream in GZipUtil.gunzip and decodes the result as UTF-8; the caller closes
   * the reader.
   */
  protected static Reader getFileReader(File inputFile) throws IOException {
    return new InputStreamReader(GZipUtil.gunzip(new FileInputStream(inputFile)), StandardCharsets.UTF_8);
  }
}
