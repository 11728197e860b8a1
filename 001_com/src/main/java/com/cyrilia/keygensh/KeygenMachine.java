package com.cyrilia.keygensh;

/**
 * Holds the machine id and next heartbeat time; nextHeartBeat is replaced after pings through
 * setNextHeartBeat.
 */
public class KeygenMachine {
    private String id, nextHeartBeat;
    private RestResponse creationResponse;

    public KeygenMachine(String id, String nextHeartBeat, RestResponse creationResponse) {
        this.id = id;
        this.nextHeartBeat = nextHeartBeat;
        this.creationResponse = creationResponse;
    }

    /**
     * Requires a response whose data and attributes are present; the id and heartbeat are read
     * from it.
     */
    public KeygenMachine(RestResponse creationResponse) {
        this.creationResponse = creationResponse;
        this.nextHeartBeat = creationResponse.getData().getAttributes().getNextHeartbeat();
        this.id = creationResponse.getData().getId();
    }

    /**
     * Leaves id and nextHeartBeat null until they are set.
     */
    public KeygenMachine() {

    }

    /**
     * May ping as a side effect; the second check relies on the ping updating this object's
     * nextHeartBeat.
     */
    public boolean isHeartBeatValid(ProductLicense lic) {
        // If the license is in offline mode, heartbeat is always valid
        if (lic.isOfflineMode()) {
            return true;
        }

        // Check if there's time left in the next heartbeat attribute
        boolean dateSet = (Utils.getSecondsTill(this.getNextHeartBeat()) > 0);
        if (!dateSet) {
            lic.pingMachineHeartBeat();
        }

        // After a ping attempt, check the date once more
        return (Utils.getSecondsTill(this.getNextHeartBeat()) > 0);
    }

    public String getId() {
        return this.id;
    }

    public String getNextHeartBeat() {
        return this.nextHeartBeat;
    }

    public void setNextHeartBeat(String nextHeartBeat) {
        this.nextHeartBeat = nextHeartBeat;
    }

    public void setId(String cid) {
        this.id = cid;
    }

    /**
     * Clears only id and heartbeat; creationResponse is kept.
     */
    public void reset() {
        this.id = null;
        this.nextHeartBeat = null;
    }
}
