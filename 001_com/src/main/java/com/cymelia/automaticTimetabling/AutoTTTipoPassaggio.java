/*
 * Converts between the timetabling pass types and TipoPassaggio. The desired flag only matters for
 * TRANSITO, and converting back merges PASS and DESIRED_PASS into TRANSITO, so a round trip loses
 * that distinction.
 */
package com.cymelia.automaticTimetabling;

import com.cymelia.strutture.TipoPassaggio;

public enum AutoTTTipoPassaggio {
	DEPARTURE, ARRIVAL,STOP, PASS, DESIRED_PASS;
	
	public static AutoTTTipoPassaggio fromTipoPassaggio (TipoPassaggio tipo,boolean desired){
		switch (tipo){
		case PARTENZA:
			return DEPARTURE;
		case ARRIVO:
			return ARRIVAL;
		case TRANSITO:
			return desired?DESIRED_PASS:PASS;
		case FERMATA:
		// FERMATA and any other unlisted TipoPassaggio become STOP.
		default:
			return STOP;
		}
	}
	
	public TipoPassaggio toTipoPassaggio(){
		return toTipoPassaggio(null);
	}
	public TipoPassaggio toTipoPassaggio(TipoPassaggio defaultTipo){
		switch (this){
		case DEPARTURE:
			return TipoPassaggio.PARTENZA;
		case ARRIVAL:
			return TipoPassaggio.ARRIVO;
		case PASS:
		case DESIRED_PASS:
			return TipoPassaggio.TRANSITO;
		case STOP:
		default:
			// STOP maps to the caller's default; the no-argument overload passes null, so it
			// yields FERMATA.
			if (defaultTipo==null)
				return TipoPassaggio.FERMATA;
			else
				return defaultTipo;
		}
	}
}
