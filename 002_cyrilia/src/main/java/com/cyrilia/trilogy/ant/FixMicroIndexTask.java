/*
 * Rewrites an existing micro index XML file so it matches a set of micro model resources. execute
 * reads the index with a serializer whose lookup holds the macro and regulations, then loads every
 * resource as a MicroModel. For each model it adds a reference to the model and references to its
 * stations that have a macro station. It then prunes index entries that point at models or
 * stations not loaded in this run, and drops routes whose vertices or edges cannot be resolved
 * against the loaded models. The result is written back over the same file in UTF-8.
 */
package com.cyrilia.trilogy.ant;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.thoughtworks.xstream.XStream;
import com.cyrilia.trilogy.ModelEntity;
import com.cyrilia.trilogy.XStreamConfigurationSupport;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.MicroImpl;
import com.cyrilia.trilogy.micro.model.EdgeReference;
import com.cyrilia.trilogy.micro.model.MicroIndexModel;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelReference;
import com.cyrilia.trilogy.micro.model.MicroStationReference;
import com.cyrilia.trilogy.micro.model.ReferenceResolver;
import com.cyrilia.trilogy.micro.model.VertexReference;
import com.cyrilia.trilogy.micro.model.items.MicroStation;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Project;
import org.apache.tools.ant.Task;
import org.apache.tools.ant.types.Resource;
import org.apache.tools.ant.types.ResourceCollection;
import org.openide.util.Lookup;
import org.openide.util.lookup.Lookups;

public class FixMicroIndexTask extends Task {

    /**
     * Filled by nested resource collections through add; every resource in them must deserialize
     * to a MicroModel.
     */
    private final Collection<ResourceCollection> resourceCollections = new ArrayList<>();
    private File microIndexFile;

    /**
     * Each reference attribute names a project reference and wins over its deprecated file
     * counterpart; if neither of a pair is set, execute fails with a BuildException.
     */
    private String macroReference;
    private String regulationsReference;
    private File macroFile;
    private File regulationsFile;

    public void setMacroReference(String macroReference) {
        this.macroReference = macroReference;
    }

    public void setRegulationsReference(String regulationsReference) {
        this.regulationsReference = regulationsReference;
    }

    @Deprecated
    public void setMacroFile(File macroFile) {
        this.macroFile = macroFile;
    }

    @Deprecated
    public void setRegulationsFile(File regulationsFile) {
        this.regulationsFile = regulationsFile;
    }

    public void setMicroIndexFile(File microIndexFile) {
        this.microIndexFile = microIndexFile;
    }

    public void add(ResourceCollection resourceCollection) {
        this.resourceCollections.add(resourceCollection);
    }

    /**
     * Checks the project reference first, then falls back to deserializing the file with an empty
     * lookup and the regulations MIME types.
     */
    private Regulations getRegulations() {
        if (this.regulationsReference != null) {
            return (Regulations) getProject().getReference(this.regulationsReference);
        } else if (this.regulationsFile != null) {
            XStream regulationsSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), Regulations.getMimeTypes());
            return (Regulations) regulationsSerializer.fromXML(this.regulationsFile);
        }

        throw new BuildException("Required attributes 'regulationsReference' or 'regulationsFile' are missing in " + getTaskName() + " task");
    }

    /**
     * Same precedence as getRegulations, using the macro MIME types.
     */
    private Macro getMacro() {
        if (this.macroReference != null) {
            return (Macro) getProject().getReference(this.macroReference);
        } else if (this.macroFile != null) {
            XStream macroSerializer = XStreamConfigurationSupport.create(Lookup.EMPTY, getClass().getClassLoader(), Macro.getMimeTypes());
            return (Macro) macroSerializer.fromXML(this.macroFile);
        }

        throw new BuildException("Required attributes 'macroReference' or 'macroFile' are missing in " + getTaskName() + " task");
    }

    @Override
    public void execute() {
        // microIndexFile must be set; an unreadable or absent index makes the task do nothing,
        // without failing the build.
        if (!microIndexFile.canRead()) {
            return;
        }

        // Both objects go into the lookup of the two serializers below, so they are available
        // while the index and the models are deserialized.
        Macro macro = getMacro();
        Regulations regulations = getRegulations();

        XStream microIndexModelSerializer = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), getClass().getClassLoader(), new String[]{"text/micro-index+xml"});

        final MicroIndexModel microIndexModel = (MicroIndexModel) microIndexModelSerializer.fromXML(microIndexFile);
        // The instance is not kept; any effect comes from its constructor.
        new MicroImpl(microIndexModel);

        // Collects the UUID of every model loaded in this run; entries whose model UUID is not in
        // this set are pruned below.
        Set<String> uuids = new HashSet<>();
        Set<MicroModel> activeModels = new HashSet<>();

        // Holds model UUID to station id pairs for macro-linked stations, each pair stored once.
        // For example, model A with stations 3 and 7 gives A→3 and A→7, so an index station
        // reference A/5 is removed later.
        final Multimap<String, Long> microStationUUIDs = MultimapBuilder.hashKeys().hashSetValues().build();

        XStream xStream = XStreamConfigurationSupport.create(Lookups.fixed(macro, regulations), getClass().getClassLoader(), new String[]{"text/micro+xml"});
        for (ResourceCollection resourceCollection : resourceCollections) {
            for (Resource resource : resourceCollection) {
                MicroModel microModel = (MicroModel) XStreamLoader.loadFromResource(xStream, resource, getProject());
                for (MicroStation microStation : microModel.getItems(MicroStation.class)) {
                    // Stations without a macro station are neither added nor kept in the index.
                    if (microStation.getMacroStation() != null) {
                        microIndexModel.addStation(new MicroStationReference(microStation));
                        microStationUUIDs.put(microModel.getUUID(), microStation.getId());
                    }
                }
                // Set before the MicroModelReference is built, so the model already carries its
                // resource name when the reference is created from it.
                microModel.setRelativePath(resource.getName());
                activeModels.add(microModel);
                uuids.add(microModel.getUUID());
                microIndexModel.addModel(new MicroModelReference(microModel));
            }
        }

        // Resolves only against models loaded in this run.
        ReadOnlyReferenceResolver resolver = new ReadOnlyReferenceResolver(activeModels);

        // Keeps a station reference only if its exact model and id pair was seen among the
        // macro-linked stations while loading.
        microIndexModel.getStations().removeIf(ref -> !microStationUUIDs.containsEntry(ref.getModelUUID(), ref.getEntityId()));
        microIndexModel.getStations().removeIf(ref -> !uuids.contains(ref.getModelUUID()));
        // An external connection survives only if the models at both of its ends were loaded.
        microIndexModel.getExternalConnections().removeIf(ref -> !uuids.contains(ref.getFirst().getModelUUID()) || !uuids.contains(ref.getSecond().getModelUUID()));
        microIndexModel.getRoutes().removeIf(ref -> !uuids.contains(ref.getModelUUID()));
        microIndexModel.getModels().removeIf(ref -> !uuids.contains(ref.getModelUUID()));

        // Runs after the UUID pruning, so it only checks routes whose own model was loaded. Any
        // RuntimeException while resolving a vertex, overlap edge or overlap end vertex marks the
        // route invalid. That includes a NullPointerException from the resolver when a reference
        // names a model that was not loaded.
        microIndexModel.getRoutes().removeIf(ref -> {

            try {
                for (VertexReference vertexReference : ref.getVertices()) {
                    resolver.resolveReference(vertexReference);
                }
                for (EdgeReference edgeReference : ref.getOverlapEdges()) {
                    resolver.resolveReference(edgeReference);
                }
                for (VertexReference vertexReference : ref.getOverlapEndVertices()) {
                    resolver.resolveReference(vertexReference);
                }
            } catch (RuntimeException ex) {
                // Returning true makes removeIf drop the route after logging its name as a
                // warning.
                log("Invalid route reference: " + ref.getName(), Project.MSG_WARN);
                return true;
            }
            return false;
        });

        // Opening the stream truncates the index file, so it is rewritten from scratch; both
        // streams are closed by try-with-resources.
        try (OutputStream outputStream = new FileOutputStream(microIndexFile);
             Writer writer = new OutputStreamWriter(outputStream, "UTF-8")) {
            microIndexModelSerializer.toXML(microIndexModel, writer);
            log("Micro index File saved");
        } catch (IOException ex) {
            // A write failure is logged at error level and then fails the build.
            log(ex, Project.MSG_ERR);
            throw new BuildException("Error writing " + microIndexFile, ex);
        }
    }

    /**
     * Looks up the model by UUID in a map built from the given models, where a later model with
     * the same UUID replaces an earlier one. It then searches that model for an entity with the id
     * and class. It never creates entities. It throws IllegalArgumentException when no match
     * exists, and a NullPointerException when the UUID is unknown.
     */
    public static class ReadOnlyReferenceResolver implements ReferenceResolver {

        final Map<String, MicroModel> activeModels = new HashMap<>();

        public ReadOnlyReferenceResolver(Collection<MicroModel> activeModels) {
            for (MicroModel microModel : activeModels) {
                this.activeModels.put(microModel.getUUID(), microModel);
            }
        }

        @Override
        public <T extends ModelEntity> T resolveReference(String modelUUID, Class<T> entityClass, long entityId) {
            T maybeEntity = (T) activeModels.get(modelUUID).findObject(entityId, entity -> entityClass.isInstance(entity));
            if (maybeEntity != null) {
                return maybeEntity;
            }
            throw new IllegalArgumentException("cannot resolve ModelEntityReference: " + modelUUID + "/" + entityId);
        }
    }
}
