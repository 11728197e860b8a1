/*
 * Holds the group, product and processes relationships of a list item. Each getter returns a new
 * empty relationship for a null field, so getProcesses().getData().getId() yields an empty string
 * rather than throwing; the substitute is not stored.
 */
package com.cyrilia.keygensh;

public class RestResponseDataArray$Relationships {
	private RestResponseDataArray$Relationship group;
	private RestResponseDataArray$Relationship product;
	private RestResponseDataArray$Relationship processes;
	/**
	 * @return the group
	 */
	public RestResponseDataArray$Relationship getGroup() {
		if(group == null) {
			return new RestResponseDataArray$Relationship();
		}
		return group;
	}
	/**
	 * @return the product
	 */
	public RestResponseDataArray$Relationship getProduct() {
		if(product == null) {
			return new RestResponseDataArray$Relationship();
		}
		return product;
	}
	/**
	 * @return the processes
	 */
	public RestResponseDataArray$Relationship getProcesses() {
		if(processes == null) {
			return new RestResponseDataArray$Relationship();
		}
		return processes;
	}
}
