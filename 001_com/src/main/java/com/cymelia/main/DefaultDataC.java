/*
 * Loads one serialized DefaultData object from saves.dat under TrenoMain.baseDir at construction
 * and exposes its fields through getters and setters. Changes stay in memory until save() writes
 * the whole object back. Nested section maps hold free-form values, and one section per program
 * version holds the database host and name, which override the top-level fields. Before writing,
 * save() drops entries that are not Serializable, since ObjectOutputStream would otherwise throw.
 */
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
	 * Never null after the constructor, because a failed load is replaced by new defaults.
	 */
	private DefaultData dati;
	
	/*Mappe di impostazioni salvate, indicizzate per sezione.*/
	@Deprecated
	public final Map<String, Map<String, Object>> savedData;
	/** The same map as savedData, under the names callers read it by. */
	public final Map<String, Map<String, Object>> sections, datiModuli, data, windowStates, settings, windowSettings, impostazioniFinestre, impostazioni, values, mappaModuli, valoriFinestre, entries, mapFinestre, a, moduli, valori, parametriFinestre, mappeModuli, mappeForm, impostazioniModuli, datiFinestre, modules, windowData, sezioni, savedValues, mappe;
	/**
	 * This is the section of savedData for the running program version, so writing to it changes
	 * what save() persists.
	 */
	private final Map<String, Object> versionData;

	/**
	 * Carica le impostazioni da saves.dat, o ne crea di nuove se il caricamento fallisce.
	 */
	protected DefaultDataC()
	{
		// Any failure, including a missing file or an object of another class, is only printed,
		// which leaves dati null so that defaults are built below.
		try
		{
			FileInputStream fis = new FileInputStream(TrenoMain.baseDir + "saves.dat");
			ObjectInputStream ois = new ObjectInputStream(fis);
			dati = (DefaultData) ois.readObject();
			ois.close();
			fis.close();
		}
		catch (Exception e)
		{
			System.out.println(e);
		}
		if (dati == null)
		{
			dati = new DefaultData();
		}
		savedData = dati.salvataggi;
		// Every alias points at the one map, so a change made through any of them is seen through
		// all of them and is saved.
		sections = datiModuli = data = windowStates = settings = windowSettings = impostazioniFinestre = impostazioni = values = mappaModuli = valoriFinestre = entries = mapFinestre = a = moduli = valori = parametriFinestre = mappeModuli = mappeForm = impostazioniModuli = datiFinestre = modules = windowData = sezioni = savedValues = mappe = savedData;
		// The key joins the class name and TrenoMain.versioneProgramma, so each program version
		// gets its own section. A new version starts empty and falls back to the top-level fields.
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
		// This runs on the live map, so removed entries are also gone from memory, not only from
		// the file.
		removeNonSerializable("", dati.salvataggi);
		try
		{
			FileOutputStream fos = new FileOutputStream(TrenoMain.baseDir + "saves.dat");
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(dati);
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
			// Keys are gathered first and removed after the loop, because removing while iterating
			// keySet would throw ConcurrentModificationException.
			Set toRemove = new HashSet();
			@SuppressWarnings("unchecked")
			Map<Object, Object> map = (Map) obj;
			for (Object key : map.keySet())
			{
				// An entry is kept only if both its key and its value pass. Kept values are
				// cleaned recursively, giving paths such as "/TrenoBase" for a top-level key.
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
				System.err.println("Removing non-serializable type " + map.get(key).getClass().getName() + " for " + location);
				map.remove(key);
			}
		}
		else if (obj instanceof Collection)
		{
			Set toRemove = new HashSet();
			@SuppressWarnings("unchecked")
			Collection<Object> col = (Collection) obj;
			// Collection elements are checked but not descended into.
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
		return dati.lookAndFeel;
	}

	public void setLookAndFeel(int lookAndFeel)
	{
		dati.lookAndFeel = lookAndFeel;
	}

	protected String getLingua()
	{
		return dati.lingua;
	}

	protected void setLingua(String nuovaLingua)
	{
		dati.lingua = nuovaLingua;
	}

	protected String getNazione()
	{
		return dati.nazione;
	}

	protected void setNazione(String nuovaNazione)
	{
		dati.nazione = nuovaNazione;
	}

	public String getDbName()
	{
		// The per-version value wins; otherwise the top-level field is returned, which may be
		// null.
		if (versionData.get("dbName") != null)
		{
			return versionData.get("dbName").toString();
		}
		else
		{
			return dati.dbName;
		}
	} 

	protected void setDbName(String dbName)
	{
		//Legacy support
		if (dati.dbName == null)
		{
			// The top-level field is set only while it is empty, so later calls change just the
			// per-version section.
			dati.dbName = dbName;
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
			if (dati.dbHost == null)
			{
				// This is the default when neither the version section nor the top-level field
				// holds a host.
				return "localhost";
			}
			else
			{
				return dati.dbHost;
			}
		}
	}

	protected void setDbHost(String dbHost)
	{
		//Legacy support
		if (dati.dbHost == null)
		{
			dati.dbHost = dbHost;
		}
		versionData.put("dbHost", dbHost);
	}

	public String getUsername()
	{
		if (dati.username == null) return "postgres";
		return dati.username;
	}

	protected void setUsername(String username)
	{
		dati.username = username;
	}

	public String getNickname()
	{
		if (dati.nickname == null) return "";
		return dati.nickname;
	}

	public void setNickname(String nickname)
	{
		dati.nickname = nickname;
	}

	protected char[] getPassword()
	{
		return dati.password;
	}

	protected void setPassword(char[] nuovaPwd)
	{
		dati.password = nuovaPwd;
	}

	protected boolean isConnessioneAutomatica()
	{
		return dati.connessioneAutomatica;
	}

	protected void setConnessioneAutomatica(boolean nuovaConnessioneAutomatica)
	{
		dati.connessioneAutomatica = nuovaConnessioneAutomatica;
	}

	public boolean isMenuBarAlwaysOnTop()
	{
		// Reading also creates the TrenoBase section and stores false when the entry is absent, so
		// a first read adds this entry to what save() writes.
		return (boolean) dati.salvataggi.computeIfAbsent("TrenoBase", (k) -> new HashMap<>()).computeIfAbsent("MenuBarAlwaysOnTop", (k) -> false);
	}

	public void setMenuBarAlwaysOnTop(boolean val)
	{
		dati.salvataggi.computeIfAbsent("TrenoBase", (k) -> new HashMap<>()).put("MenuBarAlwaysOnTop", val);
	}

	public String getName()
	{
		return getDbName();
	}

	public String getDatabaseName()
	{
		return getDbName();
	}

	/**
	 * @return impronta del database in uso (host e nome)
	 */
	public String getHash()
	{
		// Returns the hex of String.hashCode for "host/name". For example, the default host and a
		// name db give "localhost/db". Equal pairs always match, but different pairs can collide.
		return Integer.toHexString((getDbHost() + "/" + getDbName()).hashCode());
	}

}
