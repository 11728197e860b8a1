/*
 * For each route of each micro model, maps each train detection section the route touches to the
 * set of release groups covering it, then reports sections covered by more than one group.
 * Sections come from micro.getTrainDetectionSection for each edge of each release group, plus the
 * route's overlap edges, which are credited to the last release group.
 */
package com.cyrilia.trilogy.micro.model.validator;

import com.google.common.collect.Multimap;
import com.google.common.collect.MultimapBuilder;
import com.cyrilia.trilogy.ValidationResults;
import com.cyrilia.trilogy.macro.Macro;
import com.cyrilia.trilogy.micro.Micro;
import com.cyrilia.trilogy.micro.TrainDetectionSection;
import com.cyrilia.trilogy.micro.model.MicroRouteReleaseGroup;
import com.cyrilia.trilogy.regulations.model.Regulations;

import java.util.stream.Collectors;

/**
 * Checks for allocation of the train detection sections relative to release groups. A train detection section shall
 * not be allocated between different release groups of the same route.
 **/
public class CheckForTrainDetectionSectionsOnDifferentReleaseGroups implements MicroModelValidator {

    @Override
    public void validate(Micro micro, Macro macro, Regulations regulations, ValidationResults results) {
        for(var microModel : micro.getMicroModels()) {
            for(var microRoute : microModel.getRoutes()) {
                // Hash-set values drop repeated puts, so a group covering a section through
                // several edges counts once and the value size equals the number of distinct
                // groups.
                Multimap<TrainDetectionSection, MicroRouteReleaseGroup> detectionSectionsByReleaseGroups = MultimapBuilder.hashKeys().hashSetValues().build();
                for(var releaseGroup : microRoute.getReleaseGroups()) {
                    // Regular route edges
                    for(var edge : releaseGroup.getEdges()) {
                        detectionSectionsByReleaseGroups.put(micro.getTrainDetectionSection(edge), releaseGroup);
                    }
                    // Overlap edges
                    if(releaseGroup.isLastReleaseGroup()) {
                        for(var edge : microRoute.getOverlapEdges()) {
                            detectionSectionsByReleaseGroups.put(micro.getTrainDetectionSection(edge), releaseGroup);
                        }
                    }
                }
                for(var entry : detectionSectionsByReleaseGroups.asMap().entrySet()) {
                    var trainDetectionSection = entry.getKey();
                    var releaseGroups = entry.getValue();
                    if(releaseGroups.size() > 1) {
                        // Group names are sorted so the message text does not depend on hash
                        // order.
                        results.add("Train detection section '%s' is shared between different release groups of route '%s': %s",
                            trainDetectionSection,
                            microRoute,
                            releaseGroups.stream()
                                .map(MicroRouteReleaseGroup::getName)
                                .sorted()
                                .collect(Collectors.joining(", ")));
                    }
                }
            }
        }
    }
}
