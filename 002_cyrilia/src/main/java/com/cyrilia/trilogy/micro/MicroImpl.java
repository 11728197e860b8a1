/*
 * Stores micro models in the order they are added, linking each one into the shared index model
 * against the models already present. Train detection sections and safety elements are computed on
 * first request and then cached. Add all models before the first lookup, because these caches are
 * not rebuilt. The Java serialization hooks make sure the section list is computed before writing.
 * After reading, they restore missing fields and relink every model to the index, in the same
 * order as they were added.
 */
package com.cyrilia.trilogy.micro;

import com.google.common.base.Preconditions;
import com.google.common.collect.Iterables;
import com.cyrilia.trilogy.ErrorSink;
import com.cyrilia.trilogy.Features;
import com.cyrilia.trilogy.micro.model.EntityTag;
import com.cyrilia.trilogy.micro.model.EntityTagsModel;
import com.cyrilia.trilogy.micro.model.MicroIndexModel;
import com.cyrilia.trilogy.micro.model.MicroModel;
import com.cyrilia.trilogy.micro.model.MicroModelEntity;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.model.items.Edge;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.BiConsumer;

import org.openide.util.Lookup;

public class MicroImpl implements Micro {
    /**
     * Order matters here: each model is linked only against the models added before it.
     */
    private List<MicroModel> microModels = new ArrayList<>();

    private MicroIndexModel microIndexModel;
    private EntityTagsModel entityTagsModel;

    /**
     * This field is serialized, unlike the edge map, so it survives a round trip and the map can
     * be rebuilt from it.
     */
    private List<TrainDetectionSection> trainDetectionSections;
    private transient Map<Edge, TrainDetectionSection> trainDetectionSectionsByEdge;

    private transient Map<Edge, Set<Edge>> safetyElementsByEdge;

    /**
     * Without a tags model, getEntityTags returns an empty list for every class.
     */
    public MicroImpl(MicroIndexModel microIndexModel) {
        this.microIndexModel = microIndexModel;
    }

    public MicroImpl(MicroIndexModel microIndexModel, EntityTagsModel entityTagsModel) {
        this.microIndexModel = microIndexModel;
        this.entityTagsModel = entityTagsModel;
    }

    @Override
    public MicroIndexModel getMicroIndexModel() {
        return microIndexModel;
    }

    @Override
    public Collection<MicroModel> getMicroModels() {
        return microModels;
    }

    @Override
    public Iterable<EntityTag> getEntityTags(Class<?> cls) {
        return entityTagsModel == null ? Collections.emptyList() : entityTagsModel.getTags(cls);
    }

    public void addMicroModel(MicroModel microModel) {
        // The default sink formats each problem as "entity - message" and passes it to ErrorSink.
        addMicroModel(microModel, (entity, message) -> ErrorSink.sendError(entity + " - " + message));
    }

    public void addMicroModel(MicroModel microModel, BiConsumer<MicroModelEntity, String> errorSink) {
        addMicroModel(microModel, errorSink, Lookup.EMPTY);
    }

    public void addMicroModel(MicroModel microModel, BiConsumer<MicroModelEntity, String> errorSink,
            Lookup lookup) {
        // Linking happens before the add, so linkModel sees only the earlier models and not the
        // new one.
        microIndexModel.linkModel(microModel, microModels, errorSink, lookup);
        microModels.add(microModel);
    }

    @Override
    public synchronized TrainDetectionSection getTrainDetectionSection(Edge edge) {
        if (trainDetectionSections == null) {
            trainDetectionSections = new ArrayList<>(TrainDetectionSectionFactory.getTrainDetectionSections(this));
        }
        // This is checked separately from the list because after deserialization the list exists
        // but the transient map is null.
        if (trainDetectionSectionsByEdge == null) {
            trainDetectionSectionsByEdge = new HashMap<>();
            for (TrainDetectionSection trainDetectionSection : trainDetectionSections) {
                for (Edge trainDetectionSectionEdge : trainDetectionSection.getEdges()) {
                    trainDetectionSectionsByEdge.put(trainDetectionSectionEdge, trainDetectionSection);
                }
            }
        }
        TrainDetectionSection trainDetectionSection = trainDetectionSectionsByEdge.get(edge);
        Preconditions.checkArgument(trainDetectionSection != null, "Edge not known");
        return trainDetectionSection;
    }

    @Override
    public Map<Edge, Set<Edge>> getSafetyElements() {
        if (safetyElementsByEdge == null) {
            Map<Edge, Set<Edge>> safetyElements = new HashMap<>();
            for (MicroModel microModel : microModels) {
                safetyElements.putAll(microModel.calculateSafetyElements());
            }
            safetyElementsByEdge = safetyElements;
        }
        return safetyElementsByEdge;
    }

    @Override
    public Iterable<MicroRoute> getRoutes() {
        // This is a live Guava view over the model list, so it reflects models added later without
        // copying any routes.
        return Iterables.concat(Iterables.transform(microModels, MicroModel::getAllRoutes));
    }

    public Object writeReplace() {
        // Computing the sections here means the non-transient list is written, and the reader does
        // not need the factory.
        if (trainDetectionSections == null) {
            trainDetectionSections = new ArrayList<>(TrainDetectionSectionFactory.getTrainDetectionSections(this));
        }
        return this;
    }

    public Object readResolve() {
        // Fields absent from the stream are replaced with an empty list and a new index model.
        if (microModels == null) {
            microModels = new ArrayList<>();
        }
        if (microIndexModel == null) {
            microIndexModel = new MicroIndexModel();
        }

        List<MicroModel> resolvedModels = new ArrayList<>();
        for (MicroModel microModel : microModels) {
            // Models are repaired with a sink that drops every message, so fixes happen silently.
            if (Features.FIX_MICRO_MODELS_BEFORE_SIMULATION) {
                microModel.validateAndFix((entity, message) -> {
                });
            }
            // Each model is linked against resolvedModels, which holds only the models before it,
            // as in addMicroModel. This call uses the overload without a lookup.
            microIndexModel.linkModel(microModel, resolvedModels,
                    (entity, message) -> ErrorSink.sendError(entity + " - " + message));
            resolvedModels.add(microModel);
        }
        return this;
    }
}
