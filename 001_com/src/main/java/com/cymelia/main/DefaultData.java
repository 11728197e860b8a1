package com.cymelia.main;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * Impostazioni scritte in saves.dat da {@link DefaultDataC}.
 */
class DefaultData implements Serializable
{
	/**
	 * Kept fixed so existing saves.dat files still deserialize. Changing it makes them unreadable.
	 */
	private static final long serialVersionUID = 1L;

	/** Impostazioni per sezione (modulo o finestra). */
	Map<String, Map<String, Object>> salvataggi = new HashMap<>();
	/** Look and Feel: 7, il tema scuro, e' il predefinito. */
	int lookAndFeel = 7;
	String lingua;
	String nazione;
	String dbName;
	String dbHost;
	String username;
	String nickname;
	char[] password;
	boolean connessioneAutomatica;
}
