/*
 * Builds a micro distribution limited to the stations a timetable visits, and packs the selected
 * pieces into a jar archive alongside the dist file. Regulations, macro and timetable must all be
 * present as Ant references. Every micro model from the nested resource collections is loaded.
 * Only models with a top-level station whose macro station the timetable visits are validated,
 * added to the assembly, re-serialized into the jar and joined by their layout file. The jar also
 * receives the entity tags file and the micro index, and it is closed before the assembled micro
 * is written as XML to the output file.
 */
package com.cyrilia.trilogy.ant;

import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.macro.model.MacroStation;
import com.cyrilia.trilogy.micro.MicroImpl;
import com.cyrilia.trilogy.micro.model.EntityTagsModel;
import com.cyrilia.trilogy.micro.model.MicroIndexModel;
import com.cyrilia.trilogy.micro.model.MicroItem;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.regulations.model.Regulations;
import com.cyrilia.trilogy.timetable.Timetable;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Objects;
import java.util.Set;
import java.util.function.BiConsumer;
import java.util.jar.JarOutputStream;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.apache.tools.ant.types.resources.FileResource;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class MicroFilteringAssemblerTask extends JarArchiveTask {

    private File microIndexFile;
    private File entityTagsFile;
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    private String macroReference;
    private String regulationsReference;
    private String timetableReference;

    public void setMicroIndexFile(File microIndexFile) {
        this.microIndexFile = microIndexFile;
    }

    public void setEntityTagsFile(File entityTagsFile) {
        this.entityTagsFile = entityTagsFile;
    }

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }
    
    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    public void setTimetableReference(String timetableReference) {
        this.timetableReference = timetableReference;
    }

    //FIXME: duplicated code
    private EntityTagsModel getEntityTagsModel() {
        if (entityTagsFile != null && entityTagsFile.exists()) {
            try {
                XStream entityTagsModelSerialzier = XStreamConfigurationSupport.create(Lookup.EMPTY, this.getClass().getClassLoader(), new String[]{"text/micro-tags+xml"});
                return (EntityTagsModel) entityTagsModelSerialzier.fromXML(entityTagsFile);
            } catch (RuntimeException ex) { // might be better to throw exception
                log("Invalid entity tags file: " + entityTagsFile.getAbsolutePath(), ex, Project.MSG_ERR);
            }
        }
        return null;
    }

    @Override
    public void execute() {
        // Each reference is mandatory and has no file fallback; a reference that resolves to null
        // fails in requireNonNull before any file is read.
        Regulations regulations = Objects.requireNonNull((Regulations) getProject().getReference(regulationsReference));
        Macro macro = Objects.requireNonNull((Macro) getProject().getReference(macroReference));
        Timetable timetable = Objects.requireNonNull((Timetable) getProject().getReference(timetableReference));

        XStream microIndexModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), this.getClass().getClassLoader(), new String[]{"text/micro-index+xml"});
        MicroIndexModel microIndexModel = (MicroIndexModel) microIndexModelSerializer.fromXML(microIndexFile);

        // The set of visited macro stations drives the filter below; membership is tested with
        // contains, so it depends on MacroStation equality.
        Set<MacroStation> macroStations = timetable.getVisitedStations();
        EntityTagsModel entityTagsModel = getEntityTagsModel();

        MicroImpl micro = new MicroImpl(microIndexModel, entityTagsModel);

        try (final JarOutputStream jar = createJarFile()) {

            // The tags file is copied into the jar whenever it exists, whether or not
            // getEntityTagsModel managed to parse it.
            if (entityTagsFile != null && entityTagsFile.exists()) {
                addFileToJar(jar, entityTagsFile);
            }

            XStream microModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), this.getClass().getClassLoader(), new String[]{"text/micro+xml"});

            for (ResourceCollection resourceCollection : resourceCollections) {
                for (Resource resource : resourceCollection) {

                    MicroModel microModel = (MicroModel) XStreamLoader.loadFromResource(microModelSerializer, resource, getProject());
                    // Keep only models containing a station visited by the timetable
                    for (MicroItem topLevelItem : microModel.getTopLevelItems()) {
                        if (topLevelItem instanceof MicroStation) {
                            MicroStation microStation = (MicroStation) topLevelItem;
                            MacroStation macroStation = microStation.getMacroStation();

                            if (macroStations.contains(macroStation)) {
                                microModel.setRelativePath(resource.getName());

                                // Same titles as the plain assembler, except that for a MicroRoute
                                // the model name comes from its route container rather than from
                                // getMicroModel(). Model-level messages use the model's name, and
                                // every message is logged as a warning.
                                BiConsumer<MicroModelEntity, String> errorSink = (entity, message) -> {
                                    if (entity != null) {
                                        try {
                                            BeanInfo beanInfo = Utilities.getBeanInfo(entity.getClass());
                                            final String entityDisplayName = beanInfo.getBeanDescriptor().getDisplayName();

                                            final String modelName = entity instanceof MicroRoute
                                                    ? ((MicroRoute) entity).getMicroRouteContainer().getName()
                                                    : entity.getMicroModel().getName();

                                            final String title = String.format("%s %s (#%d %s)", entityDisplayName, entity.getName(), entity.getId(), modelName);
                                            log(String.format("%s: %s", title, message), Project.MSG_WARN);
                                        } catch (IntrospectionException ex1) {
                                            final String modelName = entity instanceof MicroRoute
                                                    ? ((MicroRoute) entity).getMicroRouteContainer().getName()
                                                    : entity.getMicroModel().getName();
                                            final String title = String.format("%s (#%d %s)", entity.getName(), entity.getId(), modelName);
                                            log(String.format("%s: %s", title, message), Project.MSG_WARN);
                                        }
                                    } else {
                                        final String title = microModel.getName();
                                        log(String.format("%s: %s", title, message), Project.MSG_WARN);
                                    }
                                };
                                microModel.validateAndFix(errorSink);
                                // The same sink is passed on, so problems raised while merging
                                // into the assembly are logged the same way as validation
                                // problems.
                                micro.addMicroModel(microModel, errorSink);
                                // The jar entry is serialized from the validated model under the
                                // resource's name, so it carries any repairs validateAndFix made
                                // rather than the input's bytes.
                                addToJar(jar, resource.getName(), (writer) -> microModelSerializer.toXML(microModel, writer));
                                // Only file-backed resources get a companion layout: the file path
                                // plus "-layout" is stored under the resource name plus "-layout";
                                // for example, stations/a.xml becomes stations/a.xml-layout.
                                if (resource instanceof FileResource) {
                                    FileResource microModelTrainResource = (FileResource) resource;
                                    File microModelFile = microModelTrainResource.getFile();
                                    File microLayoutFile = new File(microModelFile.getAbsolutePath().concat("-layout"));
                                    addFileToJar(jar, resource.getName() + "-layout", microLayoutFile);
                                }
                                break;
                            }
                        }
                    }
                }
            }

            // The index is written last, under the index file's own name, after all models have
            // been selected.
            addToJar(jar, microIndexFile.getName(), (writer) -> microIndexModelSerializer.toXML(microIndexModel, writer));
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            throw new BuildException(ex);
        }

        // Runs after the try block has closed the jar, so the archive is complete before the dist
        // file is written; this serializer knows all four micro MIME types.
        XStream microSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), this.getClass().getClassLoader(), new String[]{"text/micro-index+xml", "text/micro+xml", "text/micro-dist+xml", "text/micro-tags+xml"});

        try (Writer distWriter = getOutputFileWriter()) {
            microSerializer.toXML(micro, distWriter);
            log("Micro dist File saved");
        } catch (IOException ex) {
            log(ex, Project.MSG_ERR);
            throw new BuildException("Error writing " + super.getOutputFile(), ex);
        }
    }

}
