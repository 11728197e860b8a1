package com.cymelia.b.lock;

import com.cymelia.data.model.TrenoRiferimento;

/**
 * Locks on trains, localities and slots, each owned by a user name; a null owner means the item is
 * free.
 */
public interface LockControl {
    boolean isTrainAvailable(TrenoRiferimento ref);
    String getTrainLockUser(TrenoRiferimento ref);
    void lockTrain(TrenoRiferimento ref);
    void releaseTrain(TrenoRiferimento ref, boolean forceReleaseOfOthers);

    boolean isLocalityAvailable(int locId);
    String getLocalityLockUser(int locId);
    void lockLocality(int locId);
    void releaseLocality(int locId, boolean forceReleaseOfOthers);

    boolean isSlotAvailable(int slotId);
    String getSlotLockUser(int slotId);
    void lockSlot(int slotId);
    void releaseSlot(int slotId, boolean forceReleaseOfOthers);
}
