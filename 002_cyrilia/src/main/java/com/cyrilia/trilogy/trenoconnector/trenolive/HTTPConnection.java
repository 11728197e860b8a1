/*
 * Performs authenticated HTTP exchanges against a base URL. Every method opens a fresh connection
 * to the base URL plus a path, sends Basic credentials, and treats any status other than 200 as a
 * failure. GET results come back as a raw stream, a UTF-8 reader, a whole string, or an object
 * decoded from XML by XStream; PUT uploads a body written by a callback. No state is kept between
 * calls, so the methods can be called in any order, and checked IOExceptions are rethrown as
 * RuntimeException with the original as cause.
 */
package com.cyrilia.trilogy.trenoconnector.trenolive;

import com.thoughtworks.xstream.XStream;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.function.Consumer;

public class HTTPConnection
{
	protected final String url;
	protected final String username;
	protected final String password;

	public HTTPConnection(String url, String username, String password)
	{
		this.url = url;
		this.username = username;
		this.password = password;
	}

	/**
	 * Parses the GET response body as XML with the caller's XStream; the cast throws
	 * ClassCastException if the decoded object is not a dstClass.
	 */
	public <T> T fetch(String path, Class<T> dstClass, XStream xStream)
	{
		return dstClass.cast(xStream.fromXML(reader(path)));
	}

	public BufferedReader reader(String path)
	{
		try
		{
			// The path is appended to the base URL as a plain string, so any separating slash must
			// come from one side or the other.
			HttpURLConnection urlConnection = (HttpURLConnection)new URL(url + path).openConnection();
			// Basic authentication: "user:secret" is UTF-8 encoded and Base64-encoded into the
			// Authorization header on every request.
			String encoded = Base64.getEncoder().encodeToString((username+":"+password).getBytes(StandardCharsets.UTF_8));
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Authorization", "Basic "+ encoded);
			urlConnection.setRequestProperty("Accept", "*/*");

			int responseCode = urlConnection.getResponseCode();
			// Only 200 counts as success; any other code, including 201 or 204, raises a
			// RuntimeException carrying the code and message.
			if(responseCode != 200)
				throw new RuntimeException("Received response code " + responseCode + " (" + urlConnection.getResponseMessage() + ")");

			// The returned reader wraps the open response stream, and the caller must close it.
			return new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8"));
		}
		catch(IOException ex)
		{
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public InputStream inputStream(String path)
	{
		try
		{
			HttpURLConnection urlConnection = (HttpURLConnection)new URL(url + path).openConnection();
			String encoded = Base64.getEncoder().encodeToString((username+":"+password).getBytes(StandardCharsets.UTF_8));
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Authorization", "Basic "+ encoded);
			urlConnection.setRequestProperty("Accept", "*/*");

			int responseCode = urlConnection.getResponseCode();
			if(responseCode != 200)
				throw new RuntimeException("Received response code " + responseCode + " (" + urlConnection.getResponseMessage() + ")");

			// Returns the raw, undecoded response bytes; closing the stream is left to the caller.
			return urlConnection.getInputStream();
		}
		catch(IOException ex)
		{
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	/**
	 * The writer fills the request body; because Consumer cannot throw IOException, the writer
	 * must handle or wrap its own write errors.
	 */
	public void outputStream(String path, Consumer<OutputStream> writer)
	{
		try
		{
			HttpURLConnection urlConnection = (HttpURLConnection)new URL(url + path).openConnection();
			String encoded = Base64.getEncoder().encodeToString((username+":"+password).getBytes(StandardCharsets.UTF_8));
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("PUT");
			urlConnection.setRequestProperty("Authorization", "Basic "+ encoded);
			urlConnection.setRequestProperty("Accept", "*/*");
			urlConnection.setRequestProperty("Content-Type", "application/octet-stream");

			// Try-with-resources closes the body before getResponseCode, so the request is fully
			// sent before the status is read.
			try(OutputStream outputStream = urlConnection.getOutputStream())
			{
				writer.accept(outputStream);
			}

			int responseCode = urlConnection.getResponseCode();
			if(responseCode != 200)
				throw new RuntimeException("Received response code " + responseCode + " (" + urlConnection.getResponseMessage() + ")");
		}
		catch(IOException ex)
		{
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
	}

	public String fetch(String path)
	{
		try
		{
			HttpURLConnection urlConnection = (HttpURLConnection)new URL(url + path).openConnection();
			String encoded = Base64.getEncoder().encodeToString((username+":"+password).getBytes(StandardCharsets.UTF_8));
			urlConnection.setRequestMethod("GET");
			urlConnection.setRequestProperty("Authorization", "Basic "+ encoded);

			int responseCode = urlConnection.getResponseCode();
			if(responseCode != 200)
				throw new RuntimeException("Received response code " + responseCode + " (" + urlConnection.getResponseMessage() + ")");

			try(BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(urlConnection.getInputStream(), "UTF-8")))
			{
				String line = null;
				StringBuilder sb = new StringBuilder();

				// readLine strips line terminators and nothing is appended back, so a body "a\nb"
				// is returned as "ab".
				while((line = bufferedReader.readLine()) != null)
				{
					sb.append(line);
				}

				return sb.toString();
			}
		}
		catch(IOException ex)
		{
			throw new RuntimeException(ex.getLocalizedMessage(), ex);
		}
	}
}
