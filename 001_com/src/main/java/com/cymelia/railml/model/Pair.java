/*
 * Plain holder of a public key string and a value string.
 */
package com.cymelia.railml.model;

public class Pair {
	
	public String key;
	public String value;
	
}
