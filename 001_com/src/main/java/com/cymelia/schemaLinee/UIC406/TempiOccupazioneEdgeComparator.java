package com.cymelia.schemaLinee.UIC406;

import com.cymelia.micro.TempiOccupazioneEdge;

import java.util.Comparator;

/**
 * Compara due oggetti TempiOccupazioneEdge in base al tempo di lock
 */
public class TempiOccupazioneEdgeComparator implements Comparator<TempiOccupazioneEdge>
{
    public TempiOccupazioneEdgeComparator()
    {
    }

    @Override
    public int compare(TempiOccupazioneEdge o1, TempiOccupazioneEdge o2)
    {
        // Orders by lock time ascending, with Double.compare rules for NaN and signed zero.
        return Double.compare(o1.getTempoLock(), o2.getTempoLock());
    }    
}
