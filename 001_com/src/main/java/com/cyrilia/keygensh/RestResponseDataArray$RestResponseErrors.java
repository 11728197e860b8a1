package com.cyrilia.keygensh;

/**
 * One error entry of a list reply. Title and detail may be replaced by
 * RestResponseDataArray.pretifyErrors based on the code.
 */
public class RestResponseDataArray$RestResponseErrors {
	private String title;
	private String detail;
	private String code;
	private RestResponseDataArray$Source source;
	/**
	 * @return the source
	 */
	public RestResponseDataArray$Source getSource() {
		// May return null; no empty default is supplied here.
		return source;
	}
	/**
	 * @return the title
	 */
	public String getTitle() {
		return title;
	}
	/**
	 * @param title the title to set
	 */
	public RestResponseDataArray$RestResponseErrors withTitle(String title) {
		this.title = title;
		return this;
	}
	/**
	 * @return the detail
	 */
	public String getDetail() {
		return detail;
	}
	/**
	 * @param detail the detail to set
	 */
	public RestResponseDataArray$RestResponseErrors withDetail(String detail) {
		this.detail = detail;
		return this;
	}
	/**
	 * @param code the code to set
	 */
	public RestResponseDataArray$RestResponseErrors withCode(String code) {
		this.code = code;
		return this;
	}
	/**
	 * @return the code
	 */
	public String getCode() {
		return code;
	}
	
	@Override
	public String toString() {
		// Null fields are printed as the text "null".
		return "Detail: "+detail+", Code: "+code+", Title: "+title;
	}
}
