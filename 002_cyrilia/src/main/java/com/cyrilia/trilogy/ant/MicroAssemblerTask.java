/*
 * Assembles one micro infrastructure distribution from a micro index file, optional entity tags
 * and every micro model in the nested resource collections, then writes it as XML to the task's
 * output file. Macro and regulations data come from Ant references or, through deprecated
 * attributes, from XML files. They are passed as lookup context to the serializers that read the
 * index and models and write the result. Each model is validated and repaired before it is added,
 * with problems logged as warnings. The assembled object can also be published as a project
 * reference.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.base.Strings;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.MicroImpl;
import com.cyrilia.trilogy.micro.model.EntityTagsModel;
import com.cyrilia.trilogy.micro.model.MicroIndexModel;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.beans.BeanInfo;
import java.beans.IntrospectionException;
import java.io.File;
import java.io.IOException;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;
import org.openide.util.Utilities;
import org.openide.util.lookup.Lookups;

public class MicroAssemblerTask extends AbstractStoreTask {

    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    private String macroReference;
    private String regulationsReference;
    private File macroFile;
    private File regulationsFile;
    private File microIndexFile;
    private File entityTagsFile;
    private String outputReference;

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    /**
     * Alias of setOutputReference: both set outputReference, so whichever attribute Ant applies
     * last wins.
     */
    public void setMicroReference(String microReference) {
        this.outputReference = microReference;
    }

    public void setOutputReference(String microReference) {
        this.outputReference = microReference;
    }

    /**
     * @deprecated Use macroReference instead
     */
    @Deprecated
    public void setMacroFile(File macroFile) {
        this.macroFile = macroFile;
    }

    /**
     * @deprecated Use regulationsReference instead
     */
    @Deprecated
    public void setRegulationsFile(File regulationsFile) {
        this.regulationsFile = regulationsFile;
    }

    public void setMicroIndexFile(File microIndexFile) {
        this.microIndexFile = microIndexFile;
    }

    public void setEntityTagsFile(File entityTagsFile) {
        this.entityTagsFile = entityTagsFile;
    }

    public void add(ResourceCollection resourceCollection) {
        resourceCollections.add(resourceCollection);
    }

    /**
     * A reference wins over the file when both are set. The file is parsed on every call with a
     * serializer that has no lookup context. With neither set, the build fails.
     */
    private Regulations getRegulations() {
        if (regulationsReference != null) {
            return (Regulations) getProject().getReference(regulationsReference);
        } else if (regulationsFile != null) {
            XStream regulationsSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY, this.getClass().getClassLoader(), Regulations.getMimeTypes());
            return (Regulations) regulationsSerializer.fromXML(regulationsFile);
        } else {
            throw new BuildException("Required attributes 'regulationsReference' or 'regulationsFile' are missing in " + getTaskName() + " task");
        }
    }

    private Macro getMacro() {
        if (macroReference != null) {
            return (Macro) getProject().getReference(macroReference);
        } else if (macroFile != null) {
            XStream macroSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY, this.getClass().getClassLoader(), Macro.getMimeTypes());
            return (Macro) macroSerializer.fromXML(macroFile);
        } else {
            throw new BuildException("Required attributes 'macroReference' or 'macroFile' are missing in " + getTaskName() + " task");
        }
    }

    /**
     * Tags are optional. Returns null when no file is set, the file does not exist, or parsing
     * throws a RuntimeException, which is logged as an error rather than failing the build;
     * MicroImpl then receives null.
     */
    private EntityTagsModel getEntityTagsModel() {
        if (entityTagsFile != null && entityTagsFile.exists()) {
            try {
                XStream entityTagsModelSerialzier = XStreamConfigurationSupport.create(Lookup.EMPTY, this.getClass().getClassLoader(), new String[] {"text/micro-tags+xml"});
                return (EntityTagsModel) entityTagsModelSerialzier.fromXML(entityTagsFile);
            } catch (RuntimeException ex) { // might be better to throw exception
                log("Invalid entity tags file: " + entityTagsFile.getAbsolutePath(), ex, Project.MSG_ERR);

            }
        }
        return null;
    }

    @Override
    public void execute() {
        // Macro is resolved before regulations, so a task missing both reports the macro
        // attributes first. Both must exist before any serializer is created, because together
        // they form each serializer's lookup context.
        final Macro macro = getMacro();
        final Regulations regulations = getRegulations();

        XStream microIndexModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), this.getClass().getClassLoader(), new String[] {"text/micro-index+xml"});
        final MicroIndexModel microIndexModel = (MicroIndexModel) microIndexModelSerializer.fromXML(microIndexFile);

        EntityTagsModel entityTagsModel = getEntityTagsModel();

        final MicroImpl micro = new MicroImpl(microIndexModel, entityTagsModel);

        XStream microModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), this.getClass().getClassLoader(), new String[] {"text/micro+xml"});

        for (ResourceCollection resourceCollection : resourceCollections) {
            for (Resource resource : resourceCollection) {
                final MicroModel microModel = (MicroModel) XStreamLoader.loadFromResource(microModelSerializer, resource, getProject());
                // The resource's name is stored as the model's relative path before validation and
                // assembly.
                microModel.setRelativePath(resource.getName());

                // validateAndFix reports problems through this callback. Entity messages are
                // titled "<bean display name> <name> (#<id> <model name>)", or the same without
                // the display name if bean introspection fails. Model-level messages (null entity)
                // are titled with the model's name. The callback only logs warnings.
                microModel.validateAndFix((entity, message) -> {
                    if (entity != null) {
                        try {
                            BeanInfo beanInfo = Utilities.getBeanInfo(entity.getClass());
                            final String entityDisplayName = beanInfo.getBeanDescriptor().getDisplayName();
                            final String title = String.format("%s %s (#%d %s)", entityDisplayName, entity.getName(), entity.getId(), entity.getMicroModel().getName());
                            log(String.format("%s: %s", title, message), Project.MSG_WARN);
                        } catch (IntrospectionException ex1) {
                            final String title = String.format("%s (#%d %s)", entity.getName(), entity.getId(), entity.getMicroModel().getName());
                            log(String.format("%s: %s", title, message), Project.MSG_WARN);
                        }
                    } else {
                        final String title = microModel.getName();
                        log(String.format("%s: %s", title, message), Project.MSG_WARN);
                    }
                });

                micro.addMicroModel(microModel);
            }
        }

        // The reference is registered before the file is written, so it stays set even if writing
        // the dist file fails. A null or empty name registers nothing.
        if (!Strings.isNullOrEmpty(outputReference)) {
            getProject().addReference(outputReference, micro);
        }

        // The output serializer is configured with all four micro MIME types, unlike the
        // single-type reader serializers above.
        XStream microSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), this.getClass().getClassLoader(), new String[] {"text/micro-index+xml", "text/micro+xml", "text/micro-dist+xml", "text/micro-tags+xml"});

        try (Writer distWriter = getOutputFileWriter()) {
            microSerializer.toXML(micro, distWriter);
            log("Micro dist File saved");
        } catch (IOException ex) {
            // Write errors are logged and rethrown as a BuildException naming the output file.
            log(ex, Project.MSG_ERR);
            throw new BuildException("Error writing " + super.getOutputFile(), ex);
        }
    }

}
