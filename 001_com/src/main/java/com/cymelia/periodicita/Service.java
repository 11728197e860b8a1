/*
 * Declares what a service exposes: an id, its names and description, a DaGiorno and AGiorno pair
 * held as nullable Integers, its periodicity codes and special periodicities, a boolean bitmask
 * and a new flag. Each setter and adder returns a boolean result.
 */
package com.cymelia.periodicita;

import java.util.List;

public interface Service {
	int getId();

	String getNomeCompleto();

	String getDescrizione();

	boolean setDescrizione(String descrizione);

	String getNomeBreve();

	boolean setNomeBreve(String nomeBreve);

	Integer getDaGiorno();

	boolean setDaGiorno(Integer daGiorno);

	Integer getAGiorno();

	boolean setAGiorno(Integer aGiorno);

	List<PeriodicityCode> getPeriodicitaCodici();

	List<SpecialPeriodicity> getPeriodicitaSpeciale();

	boolean addPeriodicitaCodici(PeriodicityCode periodicitaCodice);

	boolean setPeriodicitaCodici(List<PeriodicityCode> periodicitaCodici);

	boolean addPeriodicitaSpeciale(SpecialPeriodicity periodicitaSpeciale);

	boolean setPeriodicitaSpeciale(List<SpecialPeriodicity> periodicitaSpeciali);

	boolean[] getBitmask();

	boolean isNuovo();
}
