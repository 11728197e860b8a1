package com.cyrilia.keygensh;

/**
 * Process counterpart of KeygenMachine, with no setId, so the id is set only by a constructor or
 * cleared by reset.
 */
public class KeygenProcess {
    private String id, nextHeartBeat;
    private RestResponse creationResponse;

    public KeygenProcess(String id, String nextHeartBeat, RestResponse creationResponse) {
        this.id = id;
        this.nextHeartBeat = nextHeartBeat;
        this.creationResponse = creationResponse;
    }

    /**
     * Requires a response whose data and attributes are present.
     */
    public KeygenProcess(RestResponse creationResponse) {
        this.creationResponse = creationResponse;
        this.nextHeartBeat = creationResponse.getData().getAttributes().getNextHeartbeat();
        this.id = creationResponse.getData().getId();
    }

    public KeygenProcess() {

    }

    /**
     * Pings the process heartbeat when expired, then checks again, so the result depends on the
     * ping having updated nextHeartBeat.
     */
    public boolean isHeartBeatValid(ProductLicense lic) {
        // If the license is in offline mode, heartbeat is always valid
        if (lic.isOfflineMode()) {
            return true;
        }

        // Check if there's time left in the next heartbeat attribute
        boolean dateSet = (Utils.getSecondsTill(this.getNextHeartBeat()) > 0);
        if (!dateSet) {
            lic.pingProcessHeartBeat();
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

    /**
     * Clears id and heartbeat but keeps creationResponse.
     */
    public void reset() {
        this.id = null;
        this.nextHeartBeat = null;
    }

}
