package com.cyrilia.keygensh;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply of the license entitlements request: a list of resources.
 */
public class RestEntitlementsResponse {

    private List<RestResponse$ResponseData> data;

    /**
     * @return the entitlement resources, empty when the request failed
     */
    public List<RestResponse$ResponseData> getEntitlements() {
        // This is a fresh list when data is absent, so additions to it are not kept.
        return data == null ? new ArrayList<>() : data;
    }
}
