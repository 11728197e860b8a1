/*
 * Looks up a message by key in one fixed resource bundle and fills its placeholders from the
 * arguments with MessageFormat. A null locale falls back to the JVM default locale before the
 * bundle is loaded. With no arguments, the stored text is returned as it is.
 */
package com.cymelia.railml;

import java.text.MessageFormat;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Provides localized messages from a resource bundle.
 */
public class LocalizedMessages {
	private static final String bundleName="org.apache.xerces.impl.msg.DatatypeMessages";
	
	public static String formatMessage( Locale locale, String key, Object[] arguments )
	{
		//
		// Format the message and return it to the caller.
		//
		if(locale==null)
			locale=Locale.getDefault();
		ResourceBundle resourceBundle = ResourceBundle.getBundle(bundleName, locale);

		String msg = null;
		try
		{
			msg = resourceBundle.getString( key );
			if ( arguments != null )
			{
				try
				{
					msg = MessageFormat.format( msg, arguments );
				}
				catch ( Exception e )
				{
					// If the pattern cannot be formatted, the bundle's FormatFailed text followed
					// by the raw pattern is returned.
					msg = resourceBundle.getString( "FormatFailed" );
					msg += " " + resourceBundle.getString( key );
				}
			}
		}
		// error with message reference
		catch ( MissingResourceException e )
		{
			// A missing key is rethrown with the key as the resource name; if BadMessageKey is
			// also absent, that lookup throws first.
			msg = resourceBundle.getString( "BadMessageKey" );
			throw new MissingResourceException( key, msg, key );
		}
		if (msg == null)
		{
			msg = key;
			if (arguments.length > 0)
			{
				StringBuffer str = new StringBuffer(msg);
				str.append('?');
				for (int i = 0; i < arguments.length; i++)
				{
					if (i > 0)
					{
						str.append('&');
					}
					str.append(String.valueOf(arguments[i]));
				}
			}
		}
		return msg;
	}
}
