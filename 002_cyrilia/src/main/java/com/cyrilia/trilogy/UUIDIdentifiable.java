/*
 * Exposes a string identifier and a display name; the marshalling strategy uses getUUID as the
 * XStream reference id.
 */
package com.cyrilia.trilogy;

public interface UUIDIdentifiable {

    public String getUUID();

    public String getName();

}
