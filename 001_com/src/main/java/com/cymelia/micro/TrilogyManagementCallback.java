package com.cymelia.micro;

/**
 * Told by TrilogyManagementFrame, when it closes, whether Trilogy was started.
 */
public interface TrilogyManagementCallback {

    /**
     * Called when Trilogy was started; abortUsingTrilogy otherwise.
     */
    void useTrilogy();

    void abortUsingTrilogy();
}
