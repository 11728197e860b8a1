/*
 * Wraps a Commons CSV printer so that writes from several threads are serialized on the wrapper's
 * monitor. AbstractCsvOutput creates it and sends its records, flushes and close through it.
 */
package com.cyrilia.trilogy.common.csv;

import java.io.Closeable;
import java.io.Flushable;
import java.io.IOException;
import java.sql.ResultSet;
import java.sql.SQLException;

import org.apache.commons.csv.CSVFormat;
import org.apache.commons.csv.CSVPrinter;

/**
 * A <tt>java.io.Flushable</tt> and <tt>java.io.Closeable</tt> printer whose printing, flushing and closing methods are <tt>synchronized</tt>
 */
public class SynchronizedCSVPrinter implements Flushable, Closeable {
	/**
	 * Locking is on this wrapper, not on the inner printer, so code that uses the same CSVPrinter
	 * directly is not serialized with these calls.
	 */
	private final CSVPrinter inner;
	
	public SynchronizedCSVPrinter(CSVPrinter inner) {
		this.inner = inner;
	}	
	
	public SynchronizedCSVPrinter(final Appendable out, final CSVFormat format) throws IOException {
		inner = new CSVPrinter(out, format);
	}

	public synchronized void close() throws IOException {
		inner.close();
	}
	
	public synchronized void close(boolean flush) throws IOException {
		inner.close(flush);
	}

	public synchronized void flush() throws IOException {
		inner.flush();
	}	
	
	/**
	 * Not synchronized, so writing to the returned Appendable bypasses the lock.
	 */
	public Appendable getOut() {
		return inner.getOut();
	}	

	public synchronized void print(Object value) throws IOException {
		inner.print(value);
	}


	public synchronized void printComment(String comment) throws IOException {
		inner.printComment(comment);
	}


	/**
	 * print, println and printComment each lock separately, so another thread can split a row
	 * built from several print calls; printRecord writes a whole row under one lock.
	 */
	public synchronized void println() throws IOException {
		inner.println();
	}

	public synchronized void printRecord(Iterable<?> values) throws IOException {
		inner.printRecord(values);
	}

	public synchronized void printRecord(Object... values) throws IOException {
		inner.printRecord(values);
	}
	
	public synchronized void printRecords(Iterable<?> values) throws IOException {
		inner.printRecords(values);
	}


	public synchronized void printRecords(Object... values) throws IOException {
		inner.printRecords(values);
	}


	public synchronized void printRecords(ResultSet resultSet) throws SQLException, IOException {
		inner.printRecords(resultSet);
	}
}
