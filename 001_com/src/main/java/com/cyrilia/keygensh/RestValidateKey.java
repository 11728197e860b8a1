package com.cyrilia.keygensh;

import java.util.ArrayList;
import java.util.List;

/**
 * Request body of the validate-key call: {@link Request} with its meta, scope and data.
 */
public class RestValidateKey {

	/**
	 * Request body built by chaining withMeta and withData. Getters return whatever was set, possibly
	 * null.
	 */
	public static class Request {
		/**
		 * Static, so it is shared by all instances, and it is not read anywhere in this class.
		 */
		private static Double nonce = null;
		private RequestMeta meta;
		private RequestData data;
		/**
		 * @return the meta
		 */
		public RequestMeta getMeta() {
			return meta;
		}
		/**
		 * @return the data
		 */
		public RequestData getData() {
			return data;
		}
		/**
		 * @param meta the meta to set
		 */
		public Request withMeta(RequestMeta meta) {
			this.meta = meta;
			return this;
		}
		/**
		 * @param data the data to set
		 */
		public Request withData(RequestData data) {
			this.data = data;
			return this;
		}
	}

	/**
	 * Request data carrying only an id.
	 */
	public static class RequestData {
		private String id;

		/**
		 * @return the id
		 */
		public String getId() {
			return id;
		}

		/**
		 * @param id the id to set
		 */
		public RequestData withId(String id) {
			this.id = id;
			return this;
		}
	}

	/**
	 * Request meta built by chaining with setters.
	 */
	public static class RequestMeta {
		private String key;
		/**
		 * Primitive int, so a request built without withNonce carries 0.
		 */
		private int nonce;
		private RequestScope scope;
		/**
		 * @return the key
		 */
		public String getKey() {
			return key;
		}
		/**
		 * @param key the key to set
		 */
		public RequestMeta withKey(String key) {
			this.key = key;
			return this;
		}
		/**
		 * @return the nonce
		 */
		public int getNonce() {
			return nonce;
		}
		/**
		 * @param nonce the nonce to set
		 */
		public RequestMeta withNonce(int nonce) {
			this.nonce = nonce;
			return this;
		}
		/**
		 * @return the scope
		 */
		public RequestScope getScope() {
			// May return null when no scope was set; unlike the reply meta, no empty default is made.
			return scope;
		}
		/**
		 * @param scope the scope to set
		 */
		public RequestMeta withScope(RequestScope scope) {
			this.scope = scope;
			return this;
		}
	}

	/**
	 * Fingerprint list and product for a request or reply scope. The list starts empty, so
	 * addFingerprint works without first setting one.
	 */
	public static class RequestScope {
		private List<String> fingerprints = new ArrayList<String>();
		private String product;
		/**
		 * @return the fingerprints
		 */
		public List<String> getFingerprints() {
			return fingerprints;
		}
		/**
		 * @param fingerprints the fingerprints to set
		 */
		public RequestScope addFingerprints(List<String> fingerprints) {
			// Replaces the list rather than appending, and keeps the caller's list itself, so later
			// changes to either are shared. Passing null makes addFingerprint throw.
			this.fingerprints = fingerprints;
			return this;
		}
		/**
		 * Puts fingerprint into list
		 */
		public RequestScope addFingerprint(String fingerprint) {
			// Duplicates are not checked and are added again.
			this.fingerprints.add(fingerprint);
			return this;
		}
		/**
		 * @return the product
		 */
		public String getProduct() {
			return product;
		}
		/**
		 * @param product the product to set
		 */
		public RequestScope withProduct(String product) {
			this.product = product;
			return this;
		}
	}
}
