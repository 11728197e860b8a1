/*
 * Four kinds of aspect a signal can show on route entry.
 */
package com.cyrilia.trilogy.regulations.signalling;

public enum RouteEntryAspectType
{
    STOP,
    PROCEED,
    DELAYED,
    ENTRY_IN_OCCUPIED_BLOCK
}
