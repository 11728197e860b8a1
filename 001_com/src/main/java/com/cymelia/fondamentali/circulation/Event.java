package com.cymelia.fondamentali.circulation;

import com.cymelia.data.model.TrenoRiferimento;

/**
 * Evento con sorgente, tempo iniziale, slot, priorità e peso. Gli eventi sono
 * ordinati per priorità.
 *
 */
public class Event implements Comparable
{
	/** Sorgente dell'evento. */
	private TrenoRiferimento source;
	/** Tempo iniziale. */
	private Integer startTime;
	/** Slot dell'evento. */
	private int slot;
	/** Priorita' usata per l'ordinamento degli eventi. */
	private Integer priority;
	/** Peso dell'evento. */
	private Integer weight;

	/**
	 * Costruttore dell'evento.
	 *
	 * @param source sorgente.
	 * @param startTime tempo di inizio.
	 * @param slot slot sorgente.
	 * @param priority priorità per l'ordinamento.
	 * @param weight peso del nodo.
	 */
	protected Event(TrenoRiferimento source, Integer startTime, int slot, Integer priority, Integer weight)
		{
		this.source = source;
		this.startTime = startTime;
		this.slot = slot;
		this.priority = priority;
		this.weight = weight;
		}

	/**
	 * Ritorna la sorgente.
	 *
	 * @return sorgente.
	 */
	public TrenoRiferimento getSource()
		{
		return source;
		}

	/**
	 * Ritorna il tempo di partenza.
	 *
	 * @return tempo di partenza.
	 */
	public Integer getStartTime()
		{
		return startTime;
		}

	/** Ritorna lo slot dell'evento. */
	public int getSlot()
		{
		return slot;
		}

	/** Ritorna la priorita' dell'evento. */
	public Integer getPriority()
		{
		return priority;
		}

	/** Ritorna il peso dell'evento. */
	public Integer getWeight()
		{
		return weight;
		}

	/**
	 * Compares events by priority.
	 * If the other event is null, 1 is returned; if this event has no
	 * priority, -1 is returned; if the other event has no priority, 1 is
	 * returned. Otherwise the two priorities are compared directly.
	 *
	 * @see Integer#compareTo
	 *
	 * @param arg Other event.
	 *
	 * @return the comparison result.
	 */
	public int compareByPriority(Event arg)
		{
		// A non-null event always sorts after null.
		if(arg == null)
			{
			return 1;
			}
		// Checked before arg.priority, so when both priorities are null the result is -1 either
		// way, and such events do not compare as equal.
		if(priority == null)
			{
			return -1;
			}
		if(arg.priority == null)
			{
			return 1;
			}
		// Lower priority values sort first, for example 2 comes before 5.
		return priority.compareTo(arg.priority);
		}

	@Override
	public int compareTo(Object arg)
		{
		// A non-Event argument throws ClassCastException. Only priority is compared, so events
		// with equal priority compare as 0.
		return compareByPriority((Event)arg);
		}
	}
