package com.cymelia.main;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Gestisce le impostazioni salvate nel file saves.dat.
 */
public class DefaultDataC
{
	/**
	 * The whole object is written to saves.dat as one serialized graph.
	 */
	private DefaultData data;
	
	/*Mappe di impostazioni salvate, indicizzate per sezione.*/
	@Deprecated
	public final Map<String, Map<String, Object>> savedData;
	private final Map<String, Object> versionData;

	/**
	 * Carica le impostazioni da saves.dat, o ne crea di nuove se il caricamento fallisce.
	 */
	protected DefaultDataC()
	{
		// A missing or unreadable saves.dat, including a class mismatch, only prints the exception
		// and starts from defaults.
		try
		{
			FileInputStream fis = new FileInputStream(TrenoMain.baseDir + "saves.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			data = (DefaultData) ois.readObject();
			ois.close();
			fis.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		if (data == null)
		{
			data = new DefaultData();
		}
		savedData = data.salvataggi;
		// Each program version has its own section, named "DefaultDataC" plus the version, so
		// database settings are kept apart per version.
		String versionName = "DefaultDataC" + TrenoMain.versioneProgramma;
		if (savedData.get(versionName) == null)
		{
			savedData.put(versionName, new HashMap<>());
		}
		versionData = savedData.get(versionName);
	}

	/**
	 * Rimuove i valori non serializzabili e scrive le impostazioni in saves.dat.
	 */
	public void save()
	{
		// Non-serializable entries are removed from the live maps before writing, because a single
		// one would make writeObject fail and nothing would be saved.
		removeNonSerializable("", data.salvataggi);
		try
		{
			FileOutputStream fos = new FileOutputStream(TrenoMain.baseDir + "saves.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(data);
			oos.close();
			fos.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
	}

	/**
	 * @param obj oggetto da controllare
	 * @return true se l'oggetto e' null o serializzabile
	 */
	private boolean isSerializable(Object obj)
	{
		// getClass() never returns a primitive class, so in practice this test is null or
		// Serializable.
		return obj == null || obj.getClass().isPrimitive() || obj instanceof Serializable;
	}

	/**
	 * @param location percorso dell'oggetto, usato nei messaggi
	 * @param obj mappa o collezione da ripulire
	 */
	private void removeNonSerializable(String location, Object obj)
	{
		if (obj instanceof Map)
		{
			// Keys are collected first and removed afterwards, because removing during iteration
			// would throw ConcurrentModificationException.
			Set toRemove = new HashSet();
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = (Map) obj;
			for (Object key : map.keySet())
			{
				// Nested maps and collections are cleaned recursively, and the path grows as
				// "/key" for the log message.
				if (isSerializable(key) && isSerializable(map.get(key)))
				{
					removeNonSerializable(location + "/" + key, map.get(key));
				}
				else
				{
					toRemove.add(key);
				}
			}
			for (Object key : toRemove)
			{
				// The value is not checked for null, so a null value paired with a
				// non-serializable key makes this line throw.
				System.err.println("Removing non-serializable type " + map.get(key).getClass().getName() + " for " + location);
				map.remove(key);
			}
		}
		else if (obj instanceof Collection)
		{
			Set toRemove = new HashSet();
			@SuppressWarnings("unchecked")
			Collection<Object> col = (Collection) obj;
			for (Object value : col)
			{
				if (!isSerializable(value))
				{
					toRemove.add(value);
				}
			}
			for (Object value : toRemove)
			{
				System.err.println("Removing non-serializable type " + value.getClass().getName() + " for " + location);
				col.remove(value);
			}
		}
	}

	public int getLookAndFeel()
	{
		return data.lookAndFeel;
	}

	public void setLookAndFeel(int lookAndFeel)
	{
		data.lookAndFeel = lookAndFeel;
	}

	protected String getLingua()
	{
		return data.lingua;
	}

	protected void setLingua(String nuovaLingua)
	{
		data.lingua = nuovaLingua;
	}

	protected String getNazione()
	{
		return data.nazione;
	}

	protected void setNazione(String nuovaNazione)
	{
		data.nazione = nuovaNazione;
	}

	public String getDbName()
	{
		// The per-version value wins; the old top-level field is the fallback for files saved
		// before per-version settings.
		if (versionData.get("dbName") != null)
		{
			return versionData.get("dbName").toString();
		}
		else
		{
			return data.dbName;
		}
	} 

	protected void setDbName(String dbName)
	{
		//Legacy support
		if (data.dbName == null)
		{
			data.dbName = dbName;
		}
		versionData.put("dbName", dbName);
	}

	public String getDbHost()
	{
		if (versionData.get("dbHost") != null)
		{
			return versionData.get("dbHost").toString();
		}
		else
		{
			if (data.dbHost == null)
			{
				// Defaults to localhost when no host has ever been saved.
				return "localhost";
			}
			else
			{
				return data.dbHost;
			}
		}
	}

	protected void setDbHost(String dbHost)
	{
		//Legacy support
		if (data.dbHost == null)
		{
			data.dbHost = dbHost;
		}
		versionData.put("dbHost", dbHost);
	}

	public String getUsername()
	{
		// Defaults to "postgres" when no username has been saved.
		if (data.username == null) return "postgres";
		return data.username;
	}

	protected void setUsername(String username)
	{
		data.username = username;
	}

	public String getNickname()
	{
		if (data.nickname == null) return "";
		return data.nickname;
	}

	public void setNickname(String nickname)
	{
		data.nickname = nickname;
	}

	protected char[] getPassword()
	{
		return data.password;
	}

	protected void setPassword(char[] nuovaPwd)
	{
		data.password = nuovaPwd;
	}

	protected boolean isConnessioneAutomatica()
	{
		return data.connessioneAutomatica;
	}

	protected void setConnessioneAutomatica(boolean nuovaConnessioneAutomatica)
	{
		data.connessioneAutomatica = nuovaConnessioneAutomatica;
	}

	public boolean isMenuBarAlwaysOnTop()
	{
		// Creates the "TrenoBase" section and stores false on first read, so the default is
		// written on the next save.
		return (boolean) data.salvataggi.computeIfAbsent("TrenoBase", (k) -> new HashMap<>()).computeIfAbsent("MenuBarAlwaysOnTop", (k) -> false);
	}

	public void setMenuBarAlwaysOnTop(boolean val)
	{
		data.salvataggi.computeIfAbsent("TrenoBase", (k) -> new HashMap<>()).put("MenuBarAlwaysOnTop", val);
	}

}
