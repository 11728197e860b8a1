/*
 * Common train data: identifiers, name, active flag, an optional colour, free-form attributes, and
 * the ordered list of composition changes. Each change takes effect from a given passage and is
 * linked to the next change through setSuccessivo. Subclasses decide how compositions are added.
 * The methods here edit values of an existing change, remove one change, or merge consecutive
 * identical changes, and removal and compaction both keep the successor chain in step with the
 * list order. Neither removal nor compaction ever selects the entry at index 0.
 */
package com.cymelia.strutture;

import java.awt.Color;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

public abstract class DatiTreno implements IDatiTreno
    {

        public int idTreno;

        public int idVersione;

        public int idCollezione;

        public String nome = "";

        public boolean attivo;
        /**
         * Null until set; no default colour is assigned here.
         */
        Color color = null;

        /**
         * Changes in list order; each entry's successor must be the next element, or null for the
         * last one.
         */
        final LinkedList<DatiCambioComposizioneTreno> cambiComposizioneTreno = new LinkedList<>();

        /**
         * Attributes the train carries with no field of their own, by name; those of one passage
         * are named with the passage number after a colon (e.g. "binarioArrivo:3").
         */
        private final Map<String, Object> attributi = new HashMap<>();

        /**
         * Returns the live map, so callers add and remove attributes directly on the train.
         */
        public Map<String, Object> getAttributi()
        {
            return attributi;
        }

        @Override
        public boolean isAttivo()
        {
            return attivo;
        }

        public abstract void setComposizioneTreno(IDatiComposizione compo);

        public abstract void setComposizioneTreno(IDatiComposizione compo, int DaPassaggio);

        /**
         * Updates every change whose starting passage equals DaPassaggio; if none matches, nothing
         * changes. The other per-passage setters below follow the same pattern for their own
         * value.
         */
        public void setRangoTreno(IDatiRango rango, int DaPassaggio)
        {
            for (DatiCambioComposizioneTreno change : cambiComposizioneTreno)
                {
                    if (change.getDaPassaggio() == DaPassaggio)
                        {
                            change.setRango(rango);
                        }
                }
        }

        public void setLunghezzaTrailerTreno(Double lunghezza, int DaPassaggio)
        {
            for (DatiCambioComposizioneTreno change : cambiComposizioneTreno)
                {
                    if (change.getDaPassaggio() == DaPassaggio)
                        {
                            change.setLunghezzaTrailer(lunghezza);
                        }
                }
        }

        public void setPesoTrailerTreno(Double peso, int DaPassaggio)
        {
            for (DatiCambioComposizioneTreno change : cambiComposizioneTreno)
                {
                    if (change.getDaPassaggio() == DaPassaggio)
                        {
                            change.setPesoTrailer(peso);
                        }
                }
        }

        public void setLunghezzaTotaleTreno(Double lunghezza, int DaPassaggio)
        {
            for (DatiCambioComposizioneTreno change : cambiComposizioneTreno)
                {
                    if (change.getDaPassaggio() == DaPassaggio)
                        {
                            change.setLunghezzaTotale(lunghezza);
                        }
                }
        }

        public void setPesoTotaleTreno(Double peso, int DaPassaggio)
        {
            for (DatiCambioComposizioneTreno change : cambiComposizioneTreno)
                {
                    if (change.getDaPassaggio() == DaPassaggio)
                        {
                            change.setPesoTotale(peso);
                        }
                }
        }

        public void setVelocitaMassimaTreno(Double velocita, int DaPassaggio)
        {
            for (DatiCambioComposizioneTreno change : cambiComposizioneTreno)
                {
                    if (change.getDaPassaggio() == DaPassaggio)
                        {
                            change.setVelocitaMassima(velocita);
                        }
                }
        }

        public void rimuoviComposizioneTreno(int DaPassaggio)
        {
            // Passage 1 holds the first composition and is never removed.
            if (DaPassaggio == 1)
                {
                    return;
                }
            // Starts at index 1 so a predecessor always exists, and removes only the first match.
            // Example: with changes from passages 1, 5 and 9, removing 5 links 1 to 9 before
            // dropping 5; removing 9 instead sets the successor of 5 to null.
            for (int i = 1; i < cambiComposizioneTreno.size(); ++i)
                {
                    if (this.cambiComposizioneTreno.get(i).getDaPassaggio() == DaPassaggio)
                        {
                            if (i == cambiComposizioneTreno.size() - 1)
                                {
                                    cambiComposizioneTreno.get(i - 1).setSuccessivo(null);
                                }
                            else
                                {
                                    cambiComposizioneTreno.get(i - 1).setSuccessivo(
                                            cambiComposizioneTreno.get(i + 1));
                                }
                            cambiComposizioneTreno.remove(i);
                            return;
                        }
                }
        }

        public void compattaComposizioneTreno()
        {
            Set<DatiCambioComposizioneTreno> daeliminare = new HashSet<>();
            for (int i = 1; i < cambiComposizioneTreno.size(); ++i)
                {
                    DatiCambioComposizioneTreno changecorrispondente = cambiComposizioneTreno.get(
                            i);
                    DatiCambioComposizioneTreno precchange = cambiComposizioneTreno.get(i - 1);
                    // Each entry is compared with the one just before it in the unmodified list,
                    // so in a run of identical entries every entry except the first is marked.
                    // Example: passages 1, 4 and 7 that are all alike mark 4 and 7, leaving only
                    // 1.
                    if (changecorrispondente.getComposizione().equals(precchange.getComposizione())
                            && Objects.equals(changecorrispondente.getRango(), precchange
                                    .getRango())
                            && Objects.equals(changecorrispondente.getLunghezzaTotale(), precchange
                                    .getLunghezzaTotale())
                            && Objects.equals(changecorrispondente.getLunghezzaTrailer(),
                                    precchange.getLunghezzaTrailer())
                            && Objects.equals(changecorrispondente.getPesoTotale(), precchange
                                    .getPesoTotale())
                            && Objects.equals(changecorrispondente.getPesoTrailer(), precchange
                                    .getPesoTrailer())
                            && Objects.equals(changecorrispondente.getVelocitaMassima(),
                                    precchange.getVelocitaMassima()))
                        {
                            daeliminare.add(cambiComposizioneTreno.get(i));
                        }
                }
            // The successor links of the remaining entries are rewired below. removeAll relies
            // on the equals of the change class, so equal entries elsewhere in the list would also
            // be removed.
            cambiComposizioneTreno.removeAll(daeliminare); // rimuove tutti gli elementi che sono in
            // daeliminare
            for (int i = 0; i < cambiComposizioneTreno.size(); ++i)
                {
                    // Rebuilds every link from scratch after removal: element i points to element
                    // i + 1, and the last element points to null.
                    cambiComposizioneTreno.get(i).setSuccessivo(
                            i + 1 < cambiComposizioneTreno.size() ? cambiComposizioneTreno.get(
                                    i + 1) : null);
                }
        }
    }
