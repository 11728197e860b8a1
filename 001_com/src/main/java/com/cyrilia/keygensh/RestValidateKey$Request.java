package com.cyrilia.keygensh;

/**
 * Request body built by chaining withMeta and withData. Getters return whatever was set, possibly
 * null.
 */
public class RestValidateKey$Request {
	/**
	 * Static, so it is shared by all instances, and it is not read anywhere in this class.
	 */
	private static Double nonce = null;
	private RestValidateKey$RequestMeta meta;
	private RestValidateKey$RequestData data;
	/**
	 * @return the meta
	 */
	public RestValidateKey$RequestMeta getMeta() {
		return meta;
	}
	/**
	 * @return the data
	 */
	public RestValidateKey$RequestData getData() {
		return data;
	}
	/**
	 * @param meta the meta to set
	 */
	public RestValidateKey$Request withMeta(RestValidateKey$RequestMeta meta) {
		this.meta = meta;
		return this;
	}
	/**
	 * @param data the data to set
	 */
	public RestValidateKey$Request withData(RestValidateKey$RequestData data) {
		this.data = data;
		return this;
	}
}
