package com.cymelia.fondamentali.circulation;

import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.PassageRecord;

import java.util.LinkedList;
import java.util.List;

/**
 * Tabella di traduzione dei valori IntegerTriple da PlatformLookup in forma indicizzabile.
 *
 */
class LookupTable {
	/** Valori della tabella. */
	private List<IntegerTriple> entries = new LinkedList<IntegerTriple>();

	/**
	 * Costruttore della LookupTable. Traduce i PassageRecord in triplette.
	 *
	 * @param platformLookup source.
	 */
	protected LookupTable(PlatformLookup platformLookup)
		{
		// Keeps the order of getPassageRecords, and lookup depends on that order.
		for(PassageRecord record : platformLookup.toEntries())
			{
			IntegerTriple entry = new IntegerTriple();
			entry.firstValue = record.origin;
			entry.secondValue = record.destination;
			entry.thirdValue = record.time;
			// Duplicate origin and destination pairs are all kept.
			entries.add(entry);
			}
		}

	/**
	 * Aggiunge una riga alla LookupTable.
	 *
	 * @param entry riga da aggiungere.
	 */
	protected void addEntry(IntegerTriple entry)
		{
		entries.add(entry);
		}

	/**
	 * Ritorna i valori della LookupTable.
	 *
	 * @return valori.
	 */
	protected List<IntegerTriple> getEntries()
		{
		// Returns the live list, so changes made through it alter later lookups.
		return entries;
		}

	/**
	 * Cerca nella tabella la prima riga con i valori dati e ritorna il valore terziario.
	 *
	 * @param origin primo valore da controllare.
	 * @param destination secondo valore da controllare.
	 *
	 * @return valore terziario trovato o null.
	 */
	protected Integer lookup(Integer origin, Integer destination)
		{
		for(IntegerTriple entry : entries)
			{
			// Two nulls match each other, so lookup(null, null) can find an entry whose origin and
			// destination are both null.
			boolean first = entry.firstValue == null ? origin == null : entry.firstValue.equals(origin);
			boolean second = entry.secondValue == null ? destination == null : entry.secondValue.equals(destination);
			if(first && second)
				{
				// Only the first match is returned. With duplicate pairs, later entries are never
				// reached.
				return entry.thirdValue;
				}
			}
		// A null return means no entry matched. It cannot be told apart from a matching entry
		// whose time is null.
		return null;
		}

	/**
	 * Ritorna la collezione dei valori terziari relativi al valore primario dato.
	 *
	 * @param origin primo valore da controllare.
	 *
	 * @return lista dei valori terziari trovati.
	 */
	protected List<Integer> findByFirst(Integer origin)
		{
		List<Integer> result = new LinkedList<Integer>();
		// Unlike lookup, a null origin never matches, so an empty list comes back.
		if(origin == null)
			{
			return result;
			}
		for(IntegerTriple entry : entries)
			{
			if(entry.firstValue != null)
				{
				if(entry.firstValue.equals(origin))
					{
					// Gives one value for each matching entry, in table order, duplicates
					// included.
					result.add(entry.thirdValue);
					}
				}
			}
		return result;
		}

	/**
	 * Ritorna la collezione dei valori terziari relativi al valore secondario dato.
	 *
	 * @param destination secondo valore da controllare.
	 *
	 * @return lista dei valori terziari trovati.
	 */
	protected List<Integer> findBySecond(Integer destination)
		{
		List<Integer> result = new LinkedList<Integer>();
		// A null destination matches nothing, the same rule findByFirst uses.
		if(destination == null)
			{
			return result;
			}
		for(IntegerTriple entry : entries)
			{
			if(entry.secondValue != null)
				{
				if(entry.secondValue.equals(destination))
					{
					// Values are added in table order and may include nulls and repeats.
					result.add(entry.thirdValue);
					}
				}
			}
		return result;
		}
	}
