/*
 * Parses an XML timetable with SAX into a Timetable. getTimetable is the only entry point, and it
 * turns off external DTD and entity loading before parsing. During parsing, startElement opens a
 * new course or stop entry and marks which text element is current. characters then writes the
 * text it builds up into the latest course or entry, and endElement stops the capture. A course
 * tag must come before any courseID or timetableEntry, and a timetableEntry before any station or
 * time, otherwise getLast throws.
 */
package com.cymelia.importazioni.otxml;

import java.io.IOException;
import java.util.Arrays;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.DefaultHandler;

public class OTXMLHandler extends DefaultHandler{
	private final Timetable timetable = new Timetable();
	/**
	 * Which element's text is being captured; nessuno means character data is ignored.
	 */
	OTXMLHandler.Elemento elemento = Elemento.nessuno;
	/**
	 * Text of the current element so far. The parser may split one text node into several
	 * characters calls, so the whole string is rebuilt and written again on each call.
	 */
	private final StringBuilder testo = new StringBuilder();
	/**
	 * Decided on the first chunk of each courseID. Example: courseID "A" then "B" in one course
	 * gives "A", since at the first chunk of "B" the id is already set.
	 */
	private boolean scriviCourseID;

	enum Elemento{
	    nessuno, courseID, stationID, arrivalTime, departureTime
	}
	
	protected static Timetable getTimetable(String uri){
		try {
	         SAXParser parser = SAXParserFactory.newInstance().newSAXParser();
	         OTXMLHandler handler = new OTXMLHandler();
	         XMLReader xmlr = parser.getXMLReader();
			 xmlr.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			 xmlr.setFeature("http://xml.org/sax/features/external-general-entities", false);
			 xmlr.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
	         parser.parse(uri, handler);
	         return handler.timetable;
	      } catch (ParserConfigurationException | SAXException | IOException e) {
				// Any parser setup, parse or read error gives null instead of a partial timetable.
				return null;
			}
	}
	
	private OTXMLHandler(){
		
	}
	
	@Override
	public void startElement(String uri, String localName, String qName, Attributes attributes) {
		// Cleared at every start tag, so text from one element never leaks into the next.
		testo.setLength(0);
	    switch (qName) {
	    	case "course":	timetable.courses.addLast(timetable.new Course());	break;
	    	case "courseID": elemento = Elemento.courseID; break;
	    	case "timetableEntry":	timetable.courses.getLast().entries.addLast(timetable.new TimetableEntry());
	    							// Only the exact value "yes" sets the flag; a missing
	    							// attribute gives false.
	    							timetable.courses.getLast().entries.getLast().stopInformation = "yes".equals(attributes.getValue("stopInformation"));
									break;
	    	case "stationID": elemento = Elemento.stationID; break;
	    	case "arrivalTime": elemento = Elemento.arrivalTime; break;
	    	case "departureTime": elemento = Elemento.departureTime; break;
	    	default: elemento = Elemento.nessuno; break;
	    }
	}
	
	@Override
	public void endElement(String uri, String localName, String qName) {
		// Reset on every end tag, so whitespace between tags and text after a nested child are not
		// added to a field.
		elemento = Elemento.nessuno;
	}
	
	@Override
	public void characters(char ch[], int start, int length){
		switch(elemento){
			case courseID:
			case stationID:
			case arrivalTime:
			case departureTime:
				char array[] = Arrays.copyOfRange(ch, start, start+length);
				// An empty buffer means this is the first chunk of the element's text.
				boolean primo = testo.length() == 0;
				testo.append(array);
				String s = testo.toString();
				switch(elemento){
					case courseID:
						if(primo)	scriviCourseID = timetable.courses.getLast().id == null;
						if(scriviCourseID)	timetable.courses.getLast().id = s;
						break;
					case stationID:
						timetable.courses.getLast().entries.getLast().stationID = s;
						break;
					case arrivalTime:
						timetable.courses.getLast().entries.getLast().arrivalTime = s;
						break;
					case departureTime:
						timetable.courses.getLast().entries.getLast().departureTime = s;
						break;
					default:
						break;
				}
				break;
			default:
				break;
		}
	}
}
