package com.cyrilia.keygensh;

import java.util.ArrayList;
import java.util.List;

/**
 * Decrypted content of an offline (checked-out) machine file.
 */
public class RestOfflineLicense {

    /** The machine file payload: the machine, the included resources and the file's meta. */
    public static class Payload {
        /**
         * The getters return new empty objects for absent parts, never null; changes made to such
         * a default are not kept.
         */
        private RestResponse$ResponseData data;
        private List<Included> included;
        private Meta meta;

        public RestResponse$ResponseData getData() {
            return data == null ? new RestResponse$ResponseData() : data;
        }

        public List<Included> getIncluded() {
            return included == null ? new ArrayList<>() : included;
        }

        public Meta getMeta() {
            return meta == null ? new Meta() : meta;
        }
    }

    /** A resource included in the file: license, group, entitlements. */
    public static class Included extends RestResponse$ResponseData {
    }

    /** Issue and expiry times of the file. */
    public static class Meta {
        private String issued;
        private String expiry;

        /**
         * Issued and expiry are returned as read and may be null; getExpiryOrDefault avoids a null
         * expiry.
         */
        public String getIssued() {
            return issued;
        }

        public String getExpiry() {
            return expiry;
        }

        public String getExpiryOrDefault(String defaultExpiry) {
            return expiry == null ? defaultExpiry : expiry;
        }
    }
}
