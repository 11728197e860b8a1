/*
 * Key for one reported stop, made of a train, its 1-based position in the full route and the day
 * offset under which it was found. Equality and hashing use only the train and the position, so
 * the panel's duplicate set treats the same stop on different days as one result. The day still
 * sets the time prefix shown in the table.
 */
package com.cymelia.timetableChecker;

import com.cymelia.data.model.TrenoRiferimento;

import java.util.Objects;

class MissingPlatformResult
{
	private final TrenoRiferimento idTreno;
	private final int passaggio;
	private final int day;

	public MissingPlatformResult(TrenoRiferimento idTreno, int passaggio, int day)
	{
		super();
		this.idTreno = idTreno;
		this.passaggio = passaggio;
		this.day = day;
	}

	public TrenoRiferimento getIdTreno()
	{
		return idTreno;
	}

	public int getPassaggio()
	{
		return passaggio;
	}

	/**
	 * Day 2 gives "2d:"; a day of zero or less gives an empty prefix, so same-day times show
	 * without one.
	 */
	public String getDayPrefix()
	{
		if (day > 0)
			return day + "d:";
		else
			return "";
	}

	@Override
	public int hashCode()
	{
		// Combines only the train and the position, matching equals: 41 * (41 * 7 + train hash) +
		// passaggio.
		int hash = 7;
		hash = 41 * hash + Objects.hashCode(this.idTreno);
		hash = 41 * hash + this.passaggio;
		return hash;
	}

	@Override
	public boolean equals(Object obj)
	{
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		final MissingPlatformResult other = (MissingPlatformResult) obj;
		if (this.passaggio != other.passaggio)
			return false;
		return Objects.equals(this.idTreno, other.idTreno);
	}

	@Override
	public String toString()
	{
		return "MissingPlatformResult(idTreno=" + getIdTreno() + ", passaggio=" + getPassaggio() + ")";
	}
}
