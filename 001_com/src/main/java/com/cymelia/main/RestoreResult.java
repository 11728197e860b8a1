/*
 * Immutable pair of a restore status and optional detail strings, such as the versions involved.
 */
package com.cymelia.main;

import java.util.Arrays;
import java.util.List;

class RestoreResult {
    
    private final RestoreStatus resultCode;
    private final List<String> details;
    
    public RestoreResult(RestoreStatus resultCode) {
        this.resultCode = resultCode;
        // With no detail arguments this constructor is chosen, so details is null, not empty.
        this.details = null;
    }
    
    public RestoreResult(RestoreStatus resultCode, List<String> details) {
        this.resultCode = resultCode;
        this.details = details;
    }
    
    public RestoreResult(RestoreStatus resultCode, String... details) {
        this.resultCode = resultCode;
        // Varargs details become a fixed-size list backed by the array.
        this.details = Arrays.asList(details);
    }

    public RestoreStatus getResultCode() {
        return resultCode;
    }

    public List<String> getDetails() {
        return details;
    }
    
}
