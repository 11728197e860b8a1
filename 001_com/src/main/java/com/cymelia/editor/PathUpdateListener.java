/*
 * Callback that receives a list of PathLocation values through updatePath.
 */
package com.cymelia.editor;

import com.cymelia.strutture.PathLocation;

import java.util.List;

public interface PathUpdateListener {

    void updatePath(List<PathLocation> locations);

}
