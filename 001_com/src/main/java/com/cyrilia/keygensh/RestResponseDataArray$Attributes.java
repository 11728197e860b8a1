package com.cyrilia.keygensh;

import java.util.HashMap;
import java.util.Map;

/**
 * Attribute bag of one list item. Most getters may return null; only metadata and the OrDefault
 * variants stand in for a missing value.
 */
public class RestResponseDataArray$Attributes {
	private String fingerprint;
	private String platform;
	private String name;
	private String id;
	private String code;
	private String created;
	private String updated;
	private String expiry;
	private String status;
	/**
	 * Primitive fields read false when absent rather than null.
	 */
	private boolean requireHeartbeat;
	private String heartbeatStatus;
	/**
	 * Reads 0 when absent, the same as an explicit zero.
	 */
	private int heartbeatDuration;
	private String certificate;
	private String lastHeartbeat;
	private String nextHeartbeat;
	private Map<String, String> metadata;
	
	/**
	 * @return the status
	 */
	public String getStatus() {
		return status;
	}
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	/**
	 * @return the created
	 */
	public String getCreated() {
		return created;
	}
	/**
	 * @return the updated
	 */
	public String getUpdated() {
		return updated;
	}
	/**
	 * @return the expiry
	 */
	public String getExpiry() {
		return expiry;
	}
	
	/**
	 * Returns the default only for null; an empty string is returned as is.
	 */
	public String getExpiryOrDefault(String defaultExpiry) {
		if(expiry == null) {
			return defaultExpiry;
		}
		return expiry;
	}
	/**
	 * @return the requireHeartbeat
	 */
	public boolean isRequireHeartbeat() {
		return requireHeartbeat;
	}
	/**
	 * @return the heartbeatStatus
	 */
	public String getHeartbeatStatus() {
		return heartbeatStatus;
	}
	/**
	 * @return the heartbeatDuration
	 */
	public int getHeartbeatDuration() {
		return heartbeatDuration;
	}
	/**
	 * @return the certificate
	 */
	public String getCertificate() {
		return certificate;
	}
	/**
	 * @return the lastHeartbeat
	 */
	public String getLastHeartbeat() {
		return lastHeartbeat;
	}
	/**
	 * @return the nextHeartbeat
	 */
	public String getNextHeartbeat() {
		return nextHeartbeat;
	}
	/**
	 * @return the fingerprint
	 */
	public String getFingerprint() {
		return fingerprint;
	}
	/**
	 * @return the platform
	 */
	public String getPlatform() {
		return platform;
	}
	/**
	 * @return the name
	 */
	public String getName() {
		return name;
	}
	
	/**
	 * Same rule as getExpiryOrDefault: only null is replaced.
	 */
	public String getNameOrDefault(String defaultName) {
		if(name == null) {
			return defaultName;
		}
		return name;
	}
	/**
	 * @param fingerprint the fingerprint to set
	 */
	public RestResponseDataArray$Attributes withFingerprint(String fingerprint) {
		this.fingerprint = fingerprint;
		return this;
	}
	/**
	 * @param platform the platform to set
	 */
	public RestResponseDataArray$Attributes withPlatform(String platform) {
		this.platform = platform;
		return this;
	}
	/**
	 * @param name the name to set
	 */
	public RestResponseDataArray$Attributes withName(String name) {
		this.name = name;
		return this;
	}
	/**
	 * @return the metadata
	 */
	public Map<String, String> getMetadata() {
		// A new empty map per call; entries put into it are not kept.
		if(metadata == null) {
			return new HashMap<>();
		}
		return metadata;
	}
	
	/**
	 * May return null if both the field and the default are null.
	 */
	public Map<String, String> getMetadataOrDefault(Map<String, String> defaultMetadata) {
		if(metadata == null) {
			return defaultMetadata;
		}
		return metadata;
	}
}
