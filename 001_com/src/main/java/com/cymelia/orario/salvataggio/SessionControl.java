package com.cymelia.orario.salvataggio;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.family.model.SingleTrain;
import com.cymelia.family.model.TrainFamily;

import java.util.LinkedList;

/**
 * Session over the timetable: reload, lock and edit state, and lookups of routes, segments and
 * blocks.
 */
public interface SessionControl {
    void reload();

    boolean isLocked();

    boolean isEditable();

    LinkedList<Integer> getRoutesAt(int locationId);

    LinkedList<Integer> getRoutesFor(TrenoRiferimento trainReference);

    SingleTrain getSegment(int routeId, int segmentId);

    TrainFamily getBlock(int routeId, int blockId);

    void close();
}
