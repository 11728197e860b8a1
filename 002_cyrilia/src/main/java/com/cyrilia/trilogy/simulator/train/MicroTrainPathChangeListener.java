package com.cyrilia.trilogy.simulator.train;

import com.cyrilia.trilogy.micro.train.MicroTrainPath;

/**
 * Represents the listener for changes in the associated micro train path.
 */
public interface MicroTrainPathChangeListener {
    
    /**
     * Called when a micro train path is changed. It may be altered in the allocated edges and 
     * the new path replaces the internally used one.
     * @param newPath The new micro path to use.
     */
    public void onMicroTrainPathChanged(MicroTrainPath newPath);
    
}
