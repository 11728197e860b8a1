package com.cymelia.main;

import java.io.IOException;

/**Buffer di output che, a ogni flush, scrive il testo accumulato
 * sia su System.out sia sul PrintStream indicato, ignorando le righe vuote.
 */
class ConsoleOutputStream extends java.io.ByteArrayOutputStream
{

	private String lineSeparator;
	private java.io.PrintStream printStream;

	public ConsoleOutputStream(java.io.PrintStream printStream)
	{
		this.printStream = printStream;
		lineSeparator = System.getProperty("line.separator");
	}

	/**
	 * Svuota il buffer e ne scrive il contenuto su System.out e sul PrintStream,
	 * a meno che sia vuoto o contenga solo un separatore di riga.
	 *
	 * @throws IOException se la flush della classe base fallisce
	 */
	@Override
	public void flush() throws IOException
	{

		synchronized (this)
		{

			// Reads and resets under the same lock as the writes, so text written during a flush
			// is neither lost nor printed twice.
			super.flush();

			String recordStr = this.toString();

			super.reset();

			// Skips the lone separator that println sends as its own write, which would otherwise
			// print an extra blank line.
			if (recordStr.length() == 0 || recordStr.equals(lineSeparator)) return; //blank

			//scrive su console e sul PrintStream
			java.lang.System.out.println(recordStr);
			printStream.println(recordStr);

		}
	}

	/**
	 * Chiude il buffer e il PrintStream associato.
	 */
	@Override
	public void close()
	{
		try
		{
			super.close();
		}
		catch (java.io.IOException e)
		{
		}
		// Also closes the wrapped stream, so this object owns it; later flushes still print to
		// System.out.
		printStream.close();
	}
}
