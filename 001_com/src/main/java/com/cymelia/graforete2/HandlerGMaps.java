/*
 * SAX handler that extracts one latitude/longitude pair from an XML response. startElement raises
 * isLat or isLon for lat and lng elements met inside a location element, and characters parses
 * text into lat or lon while a flag is raised. endElement lowers the flags, and endDocument
 * combines both values into p, so getCoordinate is meaningful only once parsing has finished.
 */
package com.cymelia.graforete2;

import java.awt.geom.Point2D;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class HandlerGMaps extends DefaultHandler {


	boolean isLocation=false;
	
	boolean isLat=false;
	boolean isLon=false;
	
	Double lat=null;
	Double lon=null;
	
	java.awt.geom.Point2D.Double p=null;
	

 	public void startElement(String uri, String localName,String qName, 
                Attributes attributes) {
		
		if ("location".equals(qName)) { isLocation=true;}
		
		if (isLocation) {

			
			if ("lat".equals(qName)) { isLat=true;}
			if ("lng".equals(qName)) { isLon=true;}
			
		}
	}
 	public void characters(char buf[], int offset, int len) {
 		if (!isLat && !isLon) return;
		
 		char l[]=new char[len];
 		for(int i=0;i<len;i++) l[i]=buf[offset+i];
 		
 		try {
 		if (isLat) lat=Double.parseDouble(new StringBuilder().append(l).toString());
 		if (isLon) lon=Double.parseDouble(new StringBuilder().append(l).toString());
		} catch (Exception e) {
			e.printStackTrace();
		}
 		
 		


	}	

	
	
    public void endElement(String uri, String localName,
        String qName) {
    	
    	
    	if ("location".equals(qName)) isLocation=false;
		
		if (isLocation)  {
			
			if ("lat".equals(qName)) isLat=false;
			if ("lng".equals(qName)) isLon=false;
			
		}
    	
    	
    	

    }

	@Override
	public void endDocument() throws SAXException {
		
		try {
			// x is the latitude and y the longitude; if either value was never parsed, unboxing
			// the null throws and the empty catch leaves p null.
			p=new java.awt.geom.Point2D.Double(lat, lon);
		} catch (Exception e) {
		}
		super.endDocument();
	}
	protected java.awt.geom.Point2D.Double getCoordinate()
	{
		return p;
	}
}
