/*
 * Merges incident models from every added resource collection into one IncidentsModelList and
 * writes it to the output provided by AbstractStoreTask. Each resource is deserialized with an
 * XStream set up for the incidents MIME types, with the Regulations found under
 * regulationsReference as context. Enabled instances of each model are validated before the model
 * is added, so the first invalid one stops the build and nothing is written.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.ValidationException;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.simulation.incidents.IncidentInstance;
import com.cyrilia.trilogy.simulation.incidents.IncidentsModel;
import com.cyrilia.trilogy.simulation.incidents.IncidentsModelList;

import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;

public class IncidentsAssemblerTask extends AbstractStoreTask {

  /**
   * One entry per nested resource collection; with none, an empty IncidentsModelList is still
   * written.
   */
  private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
  private String regulationsReference;

  public void add(ResourceCollection resourceCollection) {
    this.resourceCollections.add(resourceCollection);
  }

  public void setRegulationsReference(String regulationsReference) {
    this.regulationsReference = regulationsReference;
  }

  @Override
  public void execute() {
    // Expected to have been stored by an earlier task under this reference; any other type there
    // fails the cast.
    Regulations regulations = (Regulations) getProject().getReference(regulationsReference);

    XStream xStream =
        XStreamConfigurationSupport.builder().withCaller(this).withMimeTypes(IncidentsModelList.MIME_TYPES)
            .withContext(regulations).build();

    IncidentsModelList incidents = new IncidentsModelList();

    for (ResourceCollection resourceCollection : resourceCollections) {
      for (Resource resource : resourceCollection) {
        IncidentsModel incidentsModel =
            (IncidentsModel) XStreamLoader.loadFromResource(xStream, resource, getProject());

        for (IncidentInstance instance : incidentsModel.getEnabledInstances()) {
          try {
            instance.assertValid();
          } catch (ValidationException ex) {
            throw new BuildException("Incident " + instance.getTitle() + " is not valid: "
                + ex.getLocalizedMessage() + ".");
          }
        }

        incidents.addIncidentsModel(incidentsModel);
      }
    }

    // The XStream that read the models also writes the merged list, so both share the regulations
    // context.
    try (Writer distWriter = getOutputFileWriter()) {
      xStream.toXML(incidents, distWriter);
      log("Incidents dist File saved");
    } catch (IOException ex) {
      // I/O errors are logged first, then rethrown with the output file named in the message.
      log(ex, Project.MSG_ERR);
      throw new BuildException("Error writing " + super.getOutputFile(), ex);
    }
  }

}
