package com.cymelia.ot.rules;

import java.util.LinkedList;

/**
 * Path letto da un file trafIT: nome, documento, identificativo, route che lo compongono e
 * binari di partenza e arrivo ricavati dal nome.
 */
public class Path {
	public String name;
	public String documentName;
	public String id;
	public LinkedList<Route> routes = new LinkedList<>();
	/**
	 * Both default to 0 until they are set.
	 */
	public int idBinarioStart;
	public int idBinarioStop;
}
