package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.macro.train.MacroTrainActualPathEntry;
import com.cyrilia.trilogy.macro.train.MacroTrainPathSegment;
import com.cyrilia.trilogy.micro.model.MicroRoute;
import com.cyrilia.trilogy.micro.train.ExactHaltPosition;
import com.cyrilia.trilogy.micro.train.MicroTrainPath;
import com.cyrilia.trilogy.simulator.interlocking.signals.SimStopSignal;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Iterator;

import org.openide.util.Lookup;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Train path filling its allocated routes and halt positions once from the micro train path.
 */
public class RTCSimTrainPath extends AbstractSimTrainPath {
    
    private final Logger logger = LoggerFactory.getLogger(RTCSimTrainPath.class);
    
    private boolean alreadyFilled = false;
    
    public RTCSimTrainPath(SimTrain train, MacroTrainPathSegment segment, MicroTrainPath microTrainPath, 
            MicroTrainPathAllocationListener microTrainPathAllocationListener, Lookup context) {
        super(train, segment, microTrainPath, microTrainPathAllocationListener, context);
    }

    @Override
    protected void fillAllocatedRoutes(double time, SimStopSignal currentTargetSignal) {
        // The path is filled only once; later calls keep the routes and halts from the first fill.
        if (alreadyFilled) {
            return;
        }
        
        Iterator<MicroRoute> routesIterator;
        
        routesIterator = microTrainPath.getRoutes().iterator();
        
        // Fills the collection
        allocatedRoutes.clear();
        // The allocated routes are replaced with every route of the micro path in order, not only
        // those ahead of the current signal.
        while (routesIterator.hasNext()) {
            MicroRoute allocatedRoute = routesIterator.next();
            allocatedRoutes.add(allocatedRoute);
        }

        
        
        // Collects the stop entries not yet arrived, to match them with the halts of the micro path
        Deque<MacroTrainActualPathEntry> stopEntries = new ArrayDeque<>();
        // Only stops not yet arrived are kept, so halts are matched just for stops still ahead.
        for (MacroTrainActualPathEntry currentSegmentEntry : journal.getCurrentSegmentEntries()) {
            if (currentSegmentEntry.isArrived()) {
                // We assume an already arrived actual path entry is not to be defined in terms of halt positions
            }
            else if (currentSegmentEntry.isStop()) {
                stopEntries.add(currentSegmentEntry);
            }
            // Ignores pass, there is no more information about halt positions in such case
        }
        haltPositions.clear();
        if (!stopEntries.isEmpty()) {
            // Halts and stop entries are matched in order: a halt whose station differs from the
            // next stop is skipped without consuming that stop.
            for (ExactHaltPosition halt : microTrainPath.getHalts()) {
                MacroTrainActualPathEntry nextEntry = stopEntries.getFirst();

                if (halt.getTrainPathEntry().matchesStation(nextEntry.getStation())) {
                    if (!nextEntry.isArrived()) {
                        haltPositions.add(new ExactHaltPositionAdapter(halt, factory));
                    }
                    // The stop entry has not more occurrences to be found after finding the halt
                    stopEntries.removeFirst();
                    // Matching ends when no stop entries remain, so surplus halts are ignored.
                    if (stopEntries.isEmpty()) {
                        break;
                    }
                }
            }
        }
        
        alreadyFilled = true;
    }
    
}
