package com.cyrilia.keygensh;

/**
 * Request data carrying only an id.
 */
public class RestValidateKey$RequestData {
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
	public RestValidateKey$RequestData withId(String id) {
		this.id = id;
		return this;
	}
}
