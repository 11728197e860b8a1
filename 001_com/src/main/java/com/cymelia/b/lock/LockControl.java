/*
 * Declares locks for three kinds of object: trains, looked up by reference, and families and
 * localities, looked up by integer id. Each kind has an availability test, an owner lookup, a lock
 * and a release that can be forced.
 */
package com.cymelia.b.lock;

import com.cymelia.data.model.TrenoRiferimento;

public interface LockControl {
    boolean isTrainAvailable(TrenoRiferimento ref);
    String getTrainLockUser(TrenoRiferimento ref);
    void lockTrain(TrenoRiferimento ref);
    void releaseTrain(TrenoRiferimento ref, boolean forceReleaseOfOthers);

    boolean isFamilyAvailable(int familyId);
    String getFamilyLockUser(int familyId);
    void lockFamily(int familyId);
    void releaseFamily(int familyId, boolean forceReleaseOfOthers);

    boolean isLocalityAvailable(int localityId);
    String getLocalityLockUser(int localityId);
    void lockLocality(int localityId);
    void releaseLocality(int localityId, boolean forceReleaseOfOthers);
}
