package com.cyrilia.trilogy.simulation.summary;

/**
 * Identifies the build of the program that produced a summary; every field may be null.
 */
public class TrilogyVersionData {

    private String id;
    private String hash;
    private String timestamp;
    private String branch;
    /**
     * This is a Boolean, not a boolean, so an absent flag reads as null rather than false.
     */
    private Boolean dirty;
    private String authorName;
    private String authorEmail;

    public String getId() {
        return id;
    }

    public String getHash() {
        return hash;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public String getBranch() {
        return branch;
    }

    public Boolean getDirty() {
        return dirty;
    }

    public String getAuthorName() {
        return authorName;
    }

    public String getAuthorEmail() {
        return authorEmail;
    }

}
