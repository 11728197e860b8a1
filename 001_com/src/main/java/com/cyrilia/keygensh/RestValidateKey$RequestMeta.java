package com.cyrilia.keygensh;

/**
 * Request meta built by chaining with setters.
 */
public class RestValidateKey$RequestMeta {
	private String key;
	/**
	 * Primitive int, so a request built without withNonce carries 0.
	 */
	private int nonce;
	private RestValidateKey$RequestScope scope;
	/**
	 * @return the key
	 */
	public String getKey() {
		return key;
	}
	/**
	 * @param key the key to set
	 */
	public RestValidateKey$RequestMeta withKey(String key) {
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
	public RestValidateKey$RequestMeta withNonce(int nonce) {
		this.nonce = nonce;
		return this;
	}
	/**
	 * @return the scope
	 */
	public RestValidateKey$RequestScope getScope() {
		// May return null when no scope was set; unlike the reply meta, no empty default is made.
		return scope;
	}
	/**
	 * @param scope the scope to set
	 */
	public RestValidateKey$RequestMeta withScope(RestValidateKey$RequestScope scope) {
		this.scope = scope;
		return this;
	}
}
