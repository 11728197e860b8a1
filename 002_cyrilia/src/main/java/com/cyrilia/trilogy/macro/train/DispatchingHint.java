/*
 * Holds only the MIME type string that labels dispatching hint data as XML.
 */
package com.cyrilia.trilogy.macro.train;

public interface DispatchingHint {
    public static final String MIME_TYPE = "text/dispatchinghints+xml";
}
