/*
 * Row value pairing a train, a range of stop positions and a vehicle, sortable for table display.
 */
package com.cymelia.rostering;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.strutture.IDatiRotabile;

public class RigaTrenoRotabile implements Comparable<RigaTrenoRotabile> {

    private TrenoRiferimento idTreno;
    /**
     * passaggioDa and passaggioA are 1-based stop positions; RosteringCoursesTableModel reads the
     * route at each value minus 1.
     */
    private int passaggioDa;
    private int passaggioA;
    private IDatiRotabile rotabile;

    public RigaTrenoRotabile(TrenoRiferimento idTreno, int passaggioDa, int passaggioA, IDatiRotabile rotabile) {
        this.idTreno = idTreno;
        this.passaggioDa = passaggioDa;
        this.passaggioA = passaggioA;
        this.rotabile = rotabile;
    }

    public TrenoRiferimento getIdTreno() {
        return idTreno;
    }

    public int getPassaggioDa() {
        return passaggioDa;
    }

    public int getPassaggioA() {
        return passaggioA;
    }

    public IDatiRotabile getRotabile() {
        return rotabile;
    }

	/**
	 * Rows sort by train, then start stop, then vehicle description, and a null row sorts last.
	 * The train test uses reference identity, so only rows holding the very same TrenoRiferimento
	 * instance go on to the stop comparison.
	 */
	@Override
	public int compareTo(RigaTrenoRotabile riga) {
		if (riga == null)
			return -1;
		if (idTreno != riga.idTreno)
			return idTreno.compareTo(riga.idTreno);
		if (passaggioDa != riga.passaggioDa)
			return passaggioDa - riga.passaggioDa;
		return rotabile.getDescrizione().compareTo(riga.rotabile.getDescrizione());
	}
}
