/*
 * Holds a list response: id, type, error list, meta and a list of data items. The putError
 * overloads append to one shared error list, and getErrors rewrites the title and detail of errors
 * with one of three known codes before returning that same list. Missing meta or data come back as
 * fresh empty objects.
 */
package com.cyrilia.keygensh;

import java.util.ArrayList;
import java.util.List;

public class RestResponseDataArray {
	private String id;
	private String type;
	private List<RestResponseDataArray$RestResponseErrors> errors = new ArrayList<RestResponseDataArray$RestResponseErrors>();
	private RestResponseDataArray$ResponseMeta meta;
	private List<RestResponseDataArray$ResponseData> data;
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
	public List<RestResponseDataArray$RestResponseErrors> getErrors() {
		if(errors == null) {
			return new ArrayList<RestResponseDataArray$RestResponseErrors>();
		}
		pretifyErrors();
		return errors;
	}
	
	private void pretifyErrors() {
		errors.stream()
		.filter(c -> {
			return c.getCode() != null;
		})
		.forEach(error -> {
			// Each match overwrites both detail and title in place; unknown codes are left as they
			// are, and repeated calls set the same text again.
			switch(error.getCode()) {
			case "CHECKOUT_TTL_INVALID":
				error.withDetail("The check-out time must be atleast 1 hour and at most 1 year."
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
	public RestResponseDataArray putError(RestResponseDataArray$RestResponseErrors error) {
		this.errors.add(error);
		return this;
	}
	public RestResponseDataArray putError(String title, String detail, String code) {
		RestResponseDataArray$RestResponseErrors error = new RestResponseDataArray$RestResponseErrors().withDetail(detail).withTitle(title).withCode(code);
		this.errors.add(error);
		return this;
	}
	public RestResponseDataArray putError(String title, String detail) {
		putError(title, detail, null);
		return this;
	}
	/**
	 * @return the meta
	 */
	public RestResponseDataArray$ResponseMeta getMeta() {
		if(meta == null) {
			return new RestResponseDataArray$ResponseMeta();
		}
		return meta;
	}
	/**
	 * @return the data
	 */
	public List<RestResponseDataArray$ResponseData> getData() {
		// An empty list is returned but not stored, so adding to it does not change the response.
		if(data == null) {
			return new ArrayList<>();
		}
		return data;
	}
}
