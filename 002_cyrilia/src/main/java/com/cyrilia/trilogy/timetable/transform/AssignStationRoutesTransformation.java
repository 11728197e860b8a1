/*
 * Assigns one fixed list of micro routes, under one route type, to selected path entries at a
 * single station. The train check decides whether a train is looked at. The entry check narrows
 * this to entries whose station code equals stationCode and that pass the entry matchers.
 * doTransform then hands the routes to each such entry. All five fields are set once in the
 * private constructor and are only read afterwards.
 */
package com.cyrilia.trilogy.timetable.transform;

import com.cyrilia.trilogy.macro.train.MacroTrain;
import com.cyrilia.trilogy.macro.train.MacroTrainMatcher;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathEntryMatcher;
import com.cyrilia.trilogy.macro.train.MicroRouteSpecification;
import com.cyrilia.trilogy.macro.train.StationRouteType;
import com.cyrilia.trilogy.timetable.Timetable;

import java.util.List;
import java.util.Objects;

/**
 * Sets the entry or exit routes (routeType) of the matching path entries at a station.
 */
public class AssignStationRoutesTransformation extends AbstractTimetableTransformation {

    private final List<MacroTrainMatcher> trainMatchers;
    private final List<MacroTrainPathEntryMatcher> pathEntryMatchers;
    private final String stationCode;
    private final StationRouteType routeType;
    private final List<MicroRouteSpecification> routes;

    private AssignStationRoutesTransformation(List<MacroTrainMatcher> trainMatchers, List<MacroTrainPathEntryMatcher> pathEntryMatchers,
            String stationCode, StationRouteType routeType, List<MicroRouteSpecification> routes) {
        this.trainMatchers = trainMatchers;
        this.pathEntryMatchers = pathEntryMatchers;
        this.stationCode = stationCode;
        this.routeType = routeType;
        this.routes = routes;
    }

    @Override
    protected boolean matches(MacroTrain train, Timetable originalTimetable) {
        // A null or empty train matcher list accepts every train, because
        // TimetableTransformationsUtil.anyMatch returns true in that case.
        return TimetableTransformationsUtil.anyMatch(trainMatchers, train);
    }

    @Override
    protected boolean matches(MacroTrainPathEntry entry, Timetable originalTimetable) {
        // The station code is compared with Objects.equals, so a null stationCode matches only
        // entries whose station code is also null. The entry matchers follow the same
        // empty-means-all rule as the train matchers.
        return Objects.equals(entry.getStationCode(), stationCode) && TimetableTransformationsUtil.anyMatch(pathEntryMatchers, entry);
    }

    @Override
    protected MacroTrainPathEntry doTransform(MacroTrainPathEntry entry, MacroTrain originalTrain, Timetable originalTimetable) {
        // Only the routes for routeType are handed to the entry's builder, and every matching
        // entry receives the same routes list instance.
        return entry.withMutations(b -> b.withRoutes(routeType, routes));
    }

    @Override
    public String toString() {
        return "AssignStationRoutes: " + stationCode + " " + routeType + " " + routes;
    }

    @Override
    public int hashCode() {
        return Objects.hash(trainMatchers, pathEntryMatchers, stationCode, routeType, routes);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final AssignStationRoutesTransformation other = (AssignStationRoutesTransformation) obj;
        // Compares the same five fields that hashCode hashes, so equal transformations hash alike;
        // routeType is compared by identity.
        return Objects.equals(stationCode, other.stationCode)
                && routeType == other.routeType
                && Objects.equals(routes, other.routes)
                && Objects.equals(trainMatchers, other.trainMatchers)
                && Objects.equals(pathEntryMatchers, other.pathEntryMatchers);
    }
}
