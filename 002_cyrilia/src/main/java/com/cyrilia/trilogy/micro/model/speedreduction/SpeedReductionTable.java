package com.cyrilia.trilogy.micro.model.speedreduction;

import com.cyrilia.trilogy.micro.model.items.EdgeDirection;
import com.cyrilia.trilogy.rollingstock.model.Trainset;

import java.util.Collection;
import java.util.Comparator;
import java.util.TreeSet;

import javax.annotation.Nonnull;

import org.openide.util.Lookup;

/**
 * Tables are ordered by priority and then by code, so a lower priority value comes first in sorted
 * sets.
 */
public interface SpeedReductionTable extends Comparable<SpeedReductionTable> {

	String getCode();

	String getDisplayName();
	
	default String getDescription() {
		return getDisplayName();
	}
	
	int getPriority();

	double getMaxSpeed(Trainset trainset, EdgeDirection edgeDirection);

	/**
	 * Return the default speed reduction table.
	 */
	static SpeedReductionTable getDefault() {
		return DefaultSpeedReductionTable.INSTANCE;
	}

	@Override
	default int compareTo(SpeedReductionTable o) {
		return COMPARATOR.compare(this, o);
	}

	static final Comparator<SpeedReductionTable> COMPARATOR = Comparator
			.comparing(SpeedReductionTable::getPriority)
			.thenComparing(SpeedReductionTable::getCode);
	
	/** Return the SpeedReductionTable with the given code, or throw IllegalArgumentException if no such table is found. */
	@Nonnull
	static SpeedReductionTable byCode(String speedReductionTableName) {
		// The first registered table whose code matches wins; a null name throws a
		// NullPointerException here.
		for(SpeedReductionTable speedReductionTable : Lookup.getDefault().lookupAll(SpeedReductionTable.class)) {
			if(speedReductionTableName.equals(speedReductionTable.getCode()))
				return speedReductionTable;
		}
		
		throw new IllegalArgumentException("Unknown SpeedReductionTable '" + speedReductionTableName + "'");
	}

	/** 
	 * Returns the SpeedReductionTable from an existing Lookup, 
	 * or the default table if none could be found. 
	 */
	static SpeedReductionTable fromLookup(Lookup lookup) {
		SpeedReductionTable res = lookup.lookup(SpeedReductionTable.class);
		if (res != null)
			return res;
		else
			return getDefault();
	}

	/**
	 * Returns all the speed reduction tables in the application.
	 */
	static Collection<? extends SpeedReductionTable> getAll() {
		// The collection is sorted by COMPARATOR and holds no duplicates under it.
		return new TreeSet<>(Lookup.getDefault().lookupAll(SpeedReductionTable.class));
	}

	/**
	 * Returns all the SpeedReductionTables from an existing Lookup.
	 */
	static Collection<? extends SpeedReductionTable> allFromLookup(Lookup lookup) {
		return lookup.lookupAll(SpeedReductionTable.class);
	}
	
}
