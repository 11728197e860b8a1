/*
 * Declares session operations on trains and families: reloading, two boolean-returning save calls,
 * listing the version ids of a family or train, loading one version of either, and closing.
 */
package com.cymelia.orario.salvataggio;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.family.model.SingleTrain;
import com.cymelia.family.model.TrainFamily;

import java.util.LinkedList;

public interface SessionControl {
    void reload();

    boolean saveScheduleFails();

    boolean saveCorridorsFails();

    LinkedList<Integer> getFamilyVersionIds(int familyId);

    LinkedList<Integer> getTrainVersionIds(TrenoRiferimento trainReference);

    SingleTrain loadTrainVersion(int trainId, int versionId);

    TrainFamily loadFamilyVersion(int familyId, int versionId);

    void close();
}
