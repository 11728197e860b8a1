/*
 * Accepts a route only when the trainset's supplied capabilities, read once from the segment at
 * construction, satisfy the route's required capabilities. When they do not, the missing
 * capabilities are listed by display name.
 */
package com.cyrilia.trilogy.micro.train;

import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.model.Route;
import com.cyrilia.trilogy.micro.model.items.signals.RoutePredicate;
import com.cyrilia.trilogy.regulations.capabilities.Capability;
import com.cyrilia.trilogy.regulations.capabilities.SuppliedCapabilities;

import java.util.StringJoiner;

public class TrainsetCapabilitiesRoutePredicate implements RoutePredicate {
    public final MacroTrainPathSegment segment;
    private final SuppliedCapabilities trainsetCapabilities;

    public TrainsetCapabilitiesRoutePredicate(MacroTrainPathSegment segment) {
        this.segment = segment;
        this.trainsetCapabilities = segment.getTrainset().getCapabilities();
    }

    @Override
    public boolean accept(Route route) {
        return route.getRequiredTrainsetCapabilities().areSatisiedBy(this.trainsetCapabilities);
    }

    @Override
    public String getUnsatisfiedPredicateDescription(Route route) {
        // Example: missing X and Y gives "Missing capabilities: X, Y"; with nothing missing,
        // StringJoiner returns just the prefix.
        StringJoiner sj = new StringJoiner(", ", "Missing capabilities: ", "");
        for (Capability missingCapability : route.getRequiredTrainsetCapabilities().getMissingCapabilities(trainsetCapabilities)) {
            sj.add(missingCapability.getDisplayName());
        }
        return sj.toString();
    }
}
