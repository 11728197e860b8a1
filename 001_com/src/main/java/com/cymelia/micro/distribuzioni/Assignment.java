/*
 * Holds one assignment: a column descriptor, the id of the train bundle it applies to and a peak
 * flag, all boxed public fields that may be null.
 */
package com.cymelia.micro.distribuzioni;

public class Assignment {
    public ColumnDescriptor columnDescriptor;
    public Integer trainBundleId;
    public Boolean peak;
    
    
    public Assignment(ColumnDescriptor columnDescriptor, Integer trainBundleId, Boolean peak) {
        this.columnDescriptor = columnDescriptor;
        this.trainBundleId = trainBundleId;
        this.peak = peak;
    }

}
