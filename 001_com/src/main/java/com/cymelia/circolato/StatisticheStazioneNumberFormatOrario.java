/*
 * Formats a count of seconds as hours:minutes, so 5400 gives "1:30" and 90000 gives "25:00"; a
 * value that is not a whole number of minutes formats as an empty string. Parsing reads the text
 * as a plain integer.
 */
package com.cymelia.circolato;

import java.text.FieldPosition;
import java.text.NumberFormat;
import java.text.ParsePosition;

public class StatisticheStazioneNumberFormatOrario extends NumberFormat{

	@Override
	public StringBuffer format(double d, StringBuffer sb, FieldPosition fp) {
		if(d%60 == 0){
			return new StringBuffer(""+(int)(d/3600)+":"+String.format("%02d", (int)(d/60%60)));
		}else{
			return new StringBuffer("");
		}
	}

	@Override
	public StringBuffer format(long l, StringBuffer sb, FieldPosition fp) {
		if(l%60 == 0){
			return new StringBuffer(""+(int)(l/3600)+":"+String.format("%02d", (int)(l/60%60)));
		}else{
			return new StringBuffer("");
		}
	}

	@Override
	public Number parse(String string, ParsePosition pp) {
		return Integer.parseInt(string);
	}
	
}
