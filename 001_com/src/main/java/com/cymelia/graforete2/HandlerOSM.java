/*
 * SAX handler that picks one coordinate from place elements, ranked by their type attribute. A
 * station wins outright and stops all further processing; otherwise a city replaces anything found
 * before, a town is taken only if no city has been seen, and a village only if neither a city nor
 * a town has. getCoordinate returns the chosen point, or null if no place qualified.
 */
package com.cymelia.graforete2;

import java.awt.geom.Point2D;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class HandlerOSM extends DefaultHandler {


	boolean tipoStationTrovato=false;
	boolean tipoCityTrovato=false;
	boolean tipoTownTrovato=false;
	boolean tipoVillageTrovato=false;
	
	java.awt.geom.Point2D.Double p=null;
	

 	public void startElement(String uri, String localName,String qName, 
                Attributes attributes) {
		
		if (tipoStationTrovato) return;

		
		if ("place".equals(qName)) {
			
			if ("station".equals(attributes.getValue("type"))) tipoStationTrovato=true;
			
			if ("city".equals(attributes.getValue("type"))) tipoCityTrovato=true;
			
			if ("town".equals(attributes.getValue("type"))) {
				tipoTownTrovato=true;
				if (tipoCityTrovato) return;
			}
			
			if ("village".equals(attributes.getValue("type"))) {
				tipoVillageTrovato=true;
				if (tipoCityTrovato || tipoTownTrovato) return;
			}
			
			if ("station".equals(attributes.getValue("type")) || "city".equals(attributes.getValue("type")) || "town".equals(attributes.getValue("type")) || "village".equals(attributes.getValue("type"))) {
				
			try {
				// A missing or unparsable lat or lon attribute is swallowed, leaving p at whatever
				// earlier place set it.
				p=new java.awt.geom.Point2D.Double(Double.parseDouble(attributes.getValue("lat")), Double.parseDouble(attributes.getValue("lon")));
			} catch (Exception e) {
			}
			}
			
		}
	}
        
	protected java.awt.geom.Point2D.Double getCoordinate()
	{
		return p;
	}
}
