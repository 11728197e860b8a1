/*
 * Sheet with four text fields, a list of Scope, an Address and a Rule; the copy constructor fills
 * the new sheet's own Address and Rule field by field.
 */
package com.cymelia.railml.model2;

import java.util.LinkedList;

public class Sheet2 {
	public String title = null;
	public String subtitle = null;
	public String header = null;
	public String footer = null;

	public LinkedList<Scope> scopes = new LinkedList<Scope>();

	public Address address = new Address();
	public Rule rule = new Rule();

	public Sheet2() { }

	public Sheet2(Sheet2 sheet) {
		title = sheet.title;
		subtitle = sheet.subtitle;
		header = sheet.header;
		footer = sheet.footer;

		// Each scope is copied through Scope(Scope), so the two lists share no Scope objects.
		for (Scope scope : sheet.scopes) {
			Scope s = new Scope(scope);
			scopes.add(s);
		}

		address.city = sheet.address.city;
		address.recipient.title = sheet.address.recipient.title;
		address.recipient.firstName = sheet.address.recipient.firstName;
		address.recipient.lastName = sheet.address.recipient.lastName;
		address.street = sheet.address.street;

		// Only the criteria coordinates are copied here; enabled and expression keep their
		// defaults, true and null.
		rule.criteria.altitude = sheet.rule.criteria.altitude;
		rule.criteria.latitude = sheet.rule.criteria.latitude;
		rule.criteria.longitude = sheet.rule.criteria.longitude;
	}
}
