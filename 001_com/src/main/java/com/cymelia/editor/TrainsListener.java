/*
 * Receives a refreshed train list, passed as one string.
 */
package com.cymelia.editor;

public interface TrainsListener {
    void updateTrainsList(String listaTreni);
}
