/*
 * Ant task that builds a Commons CSV format and stores it as the process-wide default in
 * DefaultCSVFormat, where code that reads the default afterwards picks it up. It starts from a
 * predefined format chosen by name, or from the current default when no name is given. It then
 * overrides only the attributes that were set in the build script.
 */
package com.cyrilia.trilogy.ant.output;

import com.google.common.base.Preconditions;
import com.cyrilia.trilogy.common.csv.DefaultCSVFormat;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.QuoteMode;
import org.apache.tools.ant.BuildException;
import org.apache.tools.ant.Task;

public class GlobalCsvOutputConfiguationTask extends Task {

	/**
	 * The boxed fields stay null until their setter runs, and null means the base format's value
	 * is kept.
	 */
	private String formatName;
	private Character delimiter;
	private Character escapeCharacter;
	private String nullString;
	private Character quoteCharacter;
	private QuoteMode quoteMode;
	private String recordSeparator;
	private Boolean trailingDelimiter;
	private Boolean autoFlush;

	public void setFormatName(String formatName) {
		this.formatName = formatName;
	}

	public void setDelimiter(char delimiter) {
		this.delimiter = delimiter;
	}

	/**
	 * The String overload lets a build script pass the delimiter as text, but it must be exactly
	 * one character: ";" is accepted, while "" or ";;" fails the precondition.
	 */
	public void setDelimiter(String delimiter) {
		Preconditions.checkArgument(delimiter != null && delimiter.length() == 1, "Delimiter should be a single character");
		this.delimiter = delimiter.charAt(0);
	}

	/**
	 * setQuote and setQuoteCharacter write the same field, as do setEscape and setEscapeCharacter,
	 * so whichever setter runs last wins.
	 */
	public void setQuote(char quoteCharacter) {
		this.quoteCharacter = quoteCharacter;
	}

	public void setEscape(char escapeCharacter) {
		this.escapeCharacter = escapeCharacter;
	}

	public void setRecordSeparator(String recordSeparator) {
		this.recordSeparator = recordSeparator;
	}

	public void setNullString(String nullString) {
		this.nullString = nullString;
	}

	public void setTrailingDelimiter(boolean trailingDelimiter) {
		this.trailingDelimiter = trailingDelimiter;
	}

	public void setDelimiter(Character delimiter) {
		this.delimiter = delimiter;
	}

	public void setEscapeCharacter(Character escapeCharacter) {
		this.escapeCharacter = escapeCharacter;
	}

	public void setQuoteCharacter(Character quoteCharacter) {
		this.quoteCharacter = quoteCharacter;
	}

	public void setQuoteMode(QuoteMode quoteMode) {
		this.quoteMode = quoteMode;
	}

	public void setTrailingDelimiter(Boolean trailingDelimiter) {
		this.trailingDelimiter = trailingDelimiter;
	}

	public void setAutoFlush(Boolean autoFlush) {
		this.autoFlush = autoFlush;
	}

	@Override
	public void execute() throws BuildException {
		// A name is looked up among the predefined Commons CSV formats, for example "RFC4180".
		// Without a name, overrides pile up on the earlier default: if one run sets the delimiter
		// to ';' and a later run sets only the quote, the result still uses ';'.
		CSVFormat csvFormat = formatName == null ? DefaultCSVFormat.getDefaultCSVFormat() : CSVFormat.valueOf(formatName);
		if (delimiter != null) {
			csvFormat = csvFormat.withDelimiter(delimiter);
		}
		if (escapeCharacter != null) {
			csvFormat = csvFormat.withEscape(escapeCharacter);
		}
		if (nullString != null) {
			csvFormat = csvFormat.withNullString(nullString);
		}
		if (quoteCharacter != null) {
			csvFormat = csvFormat.withQuote(quoteCharacter);
		}
		if (quoteMode != null) {
			csvFormat = csvFormat.withQuoteMode(quoteMode);
		}
		if (recordSeparator != null) {
			csvFormat = csvFormat.withRecordSeparator(recordSeparator);
		}
		if (trailingDelimiter != null) {
			csvFormat = csvFormat.withTrailingDelimiter(trailingDelimiter);
		}
		if (autoFlush != null) {
			csvFormat = csvFormat.withAutoFlush(autoFlush);
		}
		// Each run replaces the shared default for the rest of the process.
		DefaultCSVFormat.setDefaultCSVFormat(csvFormat);
	}
}
