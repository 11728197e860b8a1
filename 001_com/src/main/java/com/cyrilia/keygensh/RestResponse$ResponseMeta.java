package com.cyrilia.keygensh;

/**
 * Meta block of a reply. Getters return raw values except code and scope.
 */
public class RestResponse$ResponseMeta {
	private String id;
	private String ts;
	/**
	 * Reads false when absent, the same as an explicit invalid result.
	 */
	private boolean valid;
	private String detail;
	private String code;
	private int nonce;
	private RestValidateKey.RequestScope scope;
	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the ts
	 */
	public String getTs() {
		return ts;
	}
	/**
	 * @return the valid
	 */
	public boolean isValid() {
		return valid;
	}
	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		// Null code becomes an empty string so string comparisons on it do not throw.
		if(code == null) {
			return "";
		}
		return code;
	}
	/**
	 * @return the nonce
	 */
	public int getNonce() {
		return nonce;
	}
	/**
	 * @return the scope
	 */
	public RestValidateKey.RequestScope getScope() {
		// A new empty scope is returned when none was sent; it is not stored.
		if(scope == null) {
			return new RestValidateKey.RequestScope();
		}
		return scope;
	}
	
}
