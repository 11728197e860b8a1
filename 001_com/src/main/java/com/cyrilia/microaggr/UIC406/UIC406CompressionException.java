/*
 * A MicroAggrModelException subtype with an optional message, so handlers of the parent type also
 * catch it.
 */
package com.cyrilia.microaggr.UIC406;

import com.cyrilia.microaggr.model.MicroAggrModelException;

public class UIC406CompressionException extends MicroAggrModelException {

	public UIC406CompressionException() {
	}

	public UIC406CompressionException(String msg) {
		super(msg);
	}

}
