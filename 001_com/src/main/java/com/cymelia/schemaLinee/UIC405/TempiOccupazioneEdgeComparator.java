/*
 * Orders TempiOccupazioneEdge objects by ascending lock time, using Double.compare so NaN and
 * signed zeros get a fixed order.
 */
package com.cymelia.schemaLinee.UIC405;

import com.cymelia.micro.TempiOccupazioneEdge;

import java.util.Comparator;

public class TempiOccupazioneEdgeComparator implements Comparator<TempiOccupazioneEdge> {

    @Override
    public int compare(TempiOccupazioneEdge primo, TempiOccupazioneEdge secondo) {
        return Double.compare(primo.getTempoLock(), secondo.getTempoLock());
    }

}
