package com.cyrilia.keygensh;

import java.util.Objects;

/**
 * The last decrypted offline license, kept with the key, machine and text it came from.
 */
class OfflineLicenseCache {

    private final String licenseKey;
    private final String machineId;
    private final String licenseText;
    private final RestOfflineLicense.Payload payload;

    /**
     * There is one entry per object, and its fields are final, so caching another license needs a
     * new cache.
     */
    OfflineLicenseCache(String licenseKey, String machineId, String licenseText, RestOfflineLicense.Payload payload) {
        this.licenseKey = licenseKey;
        this.machineId = machineId;
        this.licenseText = licenseText;
        this.payload = payload;
    }

    /**
     * @return the cached payload if key, machine and text are the same, else null
     */
    RestOfflineLicense.Payload getOfflineCachedLicense(String licenseKey, String machineId, String licenseText) {
        // Objects.equals lets a null key, machine or text match a stored null. A null payload
        // always misses.
        if (payload != null && Objects.equals(this.licenseKey, licenseKey) && Objects.equals(this.machineId, machineId)
                && Objects.equals(this.licenseText, licenseText)) {
            return payload;
        }
        return null;
    }
}
