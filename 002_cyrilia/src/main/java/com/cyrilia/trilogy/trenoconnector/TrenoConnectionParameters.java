package com.cyrilia.trilogy.trenoconnector;

/**
 * Where and as whom to connect to the timetable program: the URL (for its database, host and port)
 * and the credentials. Set as attributes of an Ant nested element.
 */
public class TrenoConnectionParameters {

    /**
     * Fields stay null until their setters run; nothing here checks the URL or requires
     * credentials.
     */
    protected String url;
    protected String username;
    protected String password;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /**
     * The password is kept and returned as a plain String.
     */
    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
