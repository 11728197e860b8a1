/*
 * Holds the group, product and policy relationships; each getter returns a new empty relationship
 * when its field is null, so chained calls like getGroup().getData().getId() reach an empty string
 * instead of failing.
 */
package com.cyrilia.keygensh;

public class RestResponse$Relationships {
	private RestResponse$Relationship group;
	private RestResponse$Relationship product;
	private RestResponse$Relationship policy;
	/**
	 * @return the group
	 */
	public RestResponse$Relationship getGroup() {
		if(group == null) {
			return new RestResponse$Relationship();
		}
		return group;
	}
	/**
	 * @return the product
	 */
	public RestResponse$Relationship getProduct() {
		if(product == null) {
			return new RestResponse$Relationship();
		}
		return product;
	}
	/**
	 * @return the policy
	 */
	public RestResponse$Relationship getPolicy() {
		if(policy == null) {
			return new RestResponse$Relationship();
		}
		return policy;
	}
}
