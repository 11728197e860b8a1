/*
 * Holds a single-item response: id, type, error list, meta and one data item. Errors are added
 * through the putError overloads, which all append to the same list, and are read through
 * getErrors, which first rewrites the title and detail of errors whose code is one of three known
 * values. The meta and data getters substitute fresh empty objects for missing values.
 */
package com.cyrilia.keygensh;

import java.util.ArrayList;
import java.util.List;

public class RestResponse {	
	private String id;
	private String type;
	private List<RestResponse$RestResponseErrors> errors = new ArrayList<RestResponse$RestResponseErrors>();
	private RestResponse$ResponseMeta meta;
	private RestResponse$ResponseData data;

	/**
	 * @return the id
	 */
	public String getId() {
		return id;
	}
	/**
	 * @return the type
	 */
	public String getType() {
		return type;
	}
	/**
	 * @return the errors
	 */
	public List<RestResponse$RestResponseErrors> getErrors() {
		if(errors == null) {
			return new ArrayList<RestResponse$RestResponseErrors>();
		}
		pretifyErrors();
		return errors;
	}

	/**
	 * Replaces the messages of known error codes with readable ones
	 */
	private void pretifyErrors() {
		// The filter is required because a switch on a null String throws NullPointerException;
		// codes matching no case keep their text, and rerunning this on each getErrors call
		// changes nothing further.
		errors.stream().filter(c -> c.getCode() != null).forEach(error -> {
			switch(error.getCode()) {
			case "CHECKOUT_TTL_INVALID":
				error.withDetail("The check-out time must be at least 1 hour and at most 1 year."
						).withTitle("Invalid check-out time");
				break;
			case "MACHINE_LIMIT_EXCEEDED":
				error.withDetail("Machine limit exceded").withTitle("Machine limit exceded");
				break;
			case "MACHINE_HEARTBEAT_DEAD":
				error.withDetail("The heartbeat of this machine is dead.").withTitle("Heartbeat dead");
				break;
			}
		});
	}
	/**
	 * @param error the error to add
	 */
	public RestResponse putError(RestResponse$RestResponseErrors error) {
		this.errors.add(error);
		return this;
	}
	public RestResponse putError(String title, String detail, String code) {
		RestResponse$RestResponseErrors error = new RestResponse$RestResponseErrors().withDetail(detail).withTitle(title).withCode(code);
		this.errors.add(error);
		return this;
	}
	/**
	 * Passes a null code, so pretifyErrors never rewrites errors added this way.
	 */
	public RestResponse putError(String title, String detail) {
		putError(title, detail, null);
		return this;
	}
	/**
	 * @return the meta
	 */
	public RestResponse$ResponseMeta getMeta() {
		if(meta == null) {
			return new RestResponse$ResponseMeta();
		}
		return meta;
	}
	/**
	 * @return the data
	 */
	public RestResponse$ResponseData getData() {
		if(data == null) {
			return new RestResponse$ResponseData();
		}
		return data;
	}
}
