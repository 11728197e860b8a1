package com.cymelia.importazioni.IVT2;

import java.util.ArrayList;
import java.util.List;

/**
 * Riga del file IVT di una linea: posizione, progressive (in metri), localita', ranghi di
 * velocita' nei due sensi, segnali, pendenza, raggio di curva e galleria.
 */
public class RigaIVT {

	/**
	 * Boxed fields stay null until set. posizione defaults to 0.
	 */
	public int posizione;
	public Integer progressiva;
	public Integer nuovaProgressiva;
	public String descrLocalita;
	public List<Integer> ranghiDir = new ArrayList<>();
	public List<Integer> ranghiInv = new ArrayList<>();
	public Integer idModelloSegnaleDIR;
	public Integer idModelloSegnaleINV;
	public Integer pendenza;
	public Integer raggioCurva;
	public Double tunnel;
}
