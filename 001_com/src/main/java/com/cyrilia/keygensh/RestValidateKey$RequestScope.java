package com.cyrilia.keygensh;

import java.util.ArrayList;
import java.util.List;

/**
 * Fingerprint list and product for a request or reply scope. The list starts empty, so
 * addFingerprint works without first setting one.
 */
public class RestValidateKey$RequestScope {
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
	public RestValidateKey$RequestScope addFingerprints(List<String> fingerprints) {
		// Replaces the list rather than appending, and keeps the caller's list itself, so later
		// changes to either are shared. Passing null makes addFingerprint throw.
		this.fingerprints = fingerprints;
		return this;
	}
	/**
	 * Puts fingerprint into list
	 */
	public RestValidateKey$RequestScope addFingerprint(String fingerprint) {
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
	public RestValidateKey$RequestScope withProduct(String product) {
		this.product = product;
		return this;
	}
}
