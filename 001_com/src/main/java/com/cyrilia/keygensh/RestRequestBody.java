/*
 * Builds request bodies with fluent setters: each with method stores its value and returns the
 * same object, so a body is assembled in one chained expression, for example a machine activation
 * made of a type, attributes and relationships to a license. Fields have no getters, so nothing
 * here reads them back; since they are written by name, renaming a field changes the document
 * sent. Fields never set stay null, or zero for the increment.
 */
package com.cyrilia.keygensh;

import java.util.HashMap;
import java.util.Map;

/**
 * Request bodies sent to the licensing API (JSON:API documents, written by field name).
 */
public class RestRequestBody {

    /** Whether a machine activation was asked by the user or made automatically. */
    public enum Origin {
        USER,
        AUTOMATIC
    }

    /** Body with one resource: a machine or a process to create. */
    public static class ActivateMachineRequest {
        /**
         * A body carries one resource; calling withData again replaces it.
         */
        private ActivateMachineRequestData data;

        public ActivateMachineRequest withData(ActivateMachineRequestData data) {
            this.data = data;
            return this;
        }
    }

    public static class ActivateMachineRequestData {
        /**
         * The resource type is free text chosen by the caller and is not checked here.
         */
        private String type;
        private RequestAttributes attributes;
        private Relationships relationships;

        public ActivateMachineRequestData withType(String type) {
            this.type = type;
            return this;
        }

        public ActivateMachineRequestData withAttributes(RequestAttributes attributes) {
            this.attributes = attributes;
            return this;
        }

        public ActivateMachineRequestData withRelationships(Relationships relationships) {
            this.relationships = relationships;
            return this;
        }
    }

    /**
     * Every attribute is optional and stays null until its with method is called; pid is kept as a
     * string.
     */
    public static class RequestAttributes {
        private String fingerprint;
        private String platform;
        private String hostname;
        private String ip;
        private String name;
        private String pid;
        private Map<String, String> metadata;

        public RequestAttributes withFingerprint(String fingerprint) {
            this.fingerprint = fingerprint;
            return this;
        }

        public RequestAttributes withPlatform(String platform) {
            this.platform = platform;
            return this;
        }

        public RequestAttributes withHostName(String hostname) {
            this.hostname = hostname;
            return this;
        }

        public RequestAttributes withIpAddress(String ip) {
            this.ip = ip;
            return this;
        }

        public RequestAttributes withName(String name) {
            this.name = name;
            return this;
        }

        public RequestAttributes withPid(String pid) {
            this.pid = pid;
            return this;
        }

        /**
         * The map is created on first use, so a body without metadata keeps it null rather than
         * empty. A repeated key overwrites: withMetadata("a", "1") then withMetadata("a", "2")
         * leaves a mapped to "2".
         */
        public RequestAttributes withMetadata(String key, String value) {
            if (metadata == null) {
                metadata = new HashMap<>();
            }
            metadata.put(key, value);
            return this;
        }
    }

    /**
     * The license and machine links are set independently; each is a RelationShip wrapping a type
     * and id pair as its data.
     */
    public static class Relationships {
        private RelationShip license;
        private RelationShip machine;

        public Relationships withLicense(RelationShip license) {
            this.license = license;
            return this;
        }

        public Relationships withMachine(RelationShip machine) {
            this.machine = machine;
            return this;
        }
    }

    public static class RelationShip {
        private RelationShipData data;

        public RelationShip withData(RelationShipData data) {
            this.data = data;
            return this;
        }
    }

    public static class RelationShipData {
        private String type;
        private String id;

        public RelationShipData withType(String type) {
            this.type = type;
            return this;
        }

        public RelationShipData withId(String id) {
            this.id = id;
            return this;
        }
    }

    /** Body of the increment-usage action. */
    public static class IncrementLicenseUsage {
        private IncrementLicenseUsageMeta meta;

        public IncrementLicenseUsage withMeta(IncrementLicenseUsageMeta meta) {
            this.meta = meta;
            return this;
        }
    }

    /**
     * The increment is a primitive int, so a meta built without withIncrement holds zero.
     */
    public static class IncrementLicenseUsageMeta {
        private int increment;

        public IncrementLicenseUsageMeta withIncrement(int increment) {
            this.increment = increment;
            return this;
        }
    }
}
