/*
 * Contract for a location type: id, per-code descriptions, a character string, a font and a
 * settable DatiTipoDiLocalita.TipoDiLocalita kind. Each is-query (stazione, bivio, fermata, other)
 * has a matching setter with no parameters; for fermata the setter is setHalt. copia builds a
 * concrete DatiTipoDiLocalita from a DescrizioniEnforcer and an OrarioListener.
 */
package com.cymelia.strutture;

import com.cymelia.database.OrarioListener;
import com.cymelia.core.operators.Describable;
import com.cymelia.core.operators.DescrizioniEnforcer;

import java.awt.Font;

public interface IDatiTipoDiLocalita extends Describable, Comparable<IDatiTipoDiLocalita>{
	DatiTipoDiLocalita copia(final DescrizioniEnforcer descrizioniEnforcer,
			OrarioListener orarioListener);
	
	@Override
	int getID();
	
	@Override
	String getDescrizione(IDatiTipoCodice roleID);
    boolean setDescrizione(IDatiTipoCodice role, String newDescription);
	String getCarattere();
	void setCarattere(String newCarattere);

	Font getFont();

	void setFont(Font newFont);

	DatiTipoDiLocalita.TipoDiLocalita getTipo();

	void setTipo(DatiTipoDiLocalita.TipoDiLocalita newTipo);

	boolean isStazione();
	void setStazione();

	boolean isBivio();
	void setBivio();

	boolean isFermata();
	void setHalt();

	boolean isOther();
	void setOther();

	boolean isModificato();
}
