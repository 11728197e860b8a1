/*
 * Represents a train that runs over a stretch of a family's route, from family passage
 * daPassaggioFamiglia to aPassaggioFamiglia. The stretch is read forward, or backward when
 * progressivaTrenoFamigliaSimmetrico is set. Two mirror methods translate passage numbers between
 * train and family numbering. When the train has no composition changes of its own, the
 * composition lookup uses them to cut the family's changes down to the train's range. The train's
 * own changes form an ordered list of entries linked by successor, edited by both
 * setComposizioneTreno overloads and by setRotabiliTreno. Colour, calculation time and folder, TDP
 * data and the lengthening flag come from, or fall back to, the shared family object.
 */
package com.cymelia.strutture;

import java.awt.Color;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class DatiTrenoFamiglia extends DatiTreno {

    public int idFamiglia;
    public String numeroTreno;
    public Integer progressivaTrenoFamiglia;
    /**
     * A non-null value selects backward reading of the family route in every passage translation
     * and in getComposizioneTreno. Only its nullness is checked here, never its value.
     */
    public Integer progressivaTrenoFamigliaSimmetrico;
    /**
     * Inclusive family passage range of this train. Going forward, daPassaggioFamiglia maps to
     * train passage 1; going backward, aPassaggioFamiglia does.
     */
    public int daPassaggioFamiglia;
    public int aPassaggioFamiglia;
    private final IDatiFamigliaTreni datiFamigliaTreni;
    /**
     * getPercorsoTreno returns this list itself, and setPercorsoRigenerato refills it in place, so
     * a list obtained earlier shows the new route.
     */
    private final LinkedList<DatiPercorsoLocalita> datiPercorsoTreno = new LinkedList<>();

    public DatiTrenoFamiglia(IDatiFamigliaTreni datiFamigliaTreni) {
        this.datiFamigliaTreni = datiFamigliaTreni;
    }

    public DatiTrenoFamiglia(IDatiFamigliaTreni datiFamigliaTreni, List<DatiCambioComposizioneTreno> cambiComposizioneTreno) {
        this.datiFamigliaTreni = datiFamigliaTreni;
        if (cambiComposizioneTreno != null) {
            this.cambiComposizioneTreno.addAll(cambiComposizioneTreno);
        }
    }

    /**
     * The family object is shared, not copied. The composition and route lists are new lists that
     * hold the same entry objects. A null calculation time read from the family is passed on as 0.
     */
    public DatiTrenoFamiglia(DatiTrenoFamiglia daCopiare) {
        this.idTreno = daCopiare.idTreno;
        this.idVersione = daCopiare.idVersione;
        this.idCollezione = daCopiare.idCollezione;
        this.nome = daCopiare.nome;
        this.attivo = daCopiare.attivo;
        this.idFamiglia = daCopiare.idFamiglia;
        this.numeroTreno = daCopiare.numeroTreno;
        this.progressivaTrenoFamiglia = daCopiare.progressivaTrenoFamiglia;
        this.progressivaTrenoFamigliaSimmetrico = daCopiare.progressivaTrenoFamigliaSimmetrico;
        this.daPassaggioFamiglia = daCopiare.daPassaggioFamiglia;
        this.aPassaggioFamiglia = daCopiare.aPassaggioFamiglia;
        this.datiFamigliaTreni = daCopiare.datiFamigliaTreni;
        this.cambiComposizioneTreno.addAll(daCopiare.cambiComposizioneTreno);
        this.datiPercorsoTreno.addAll(daCopiare.datiPercorsoTreno);
        this.color = daCopiare.color;
        this.setDatiCalcoloTDP(daCopiare.getDatiCalcoloTDP());


        Long tempo = daCopiare.getRTCCalculationTime();
        this.setRTCCalculationTimeAndFolder(tempo != null ? tempo : 0, daCopiare.getRTCCalculationFolder());
    }

    @Override
    public int getIDTreno() {
        return this.idTreno;
    }

    @Override
    public IDatiFamigliaTreni getFamigliaTreni() {
        return this.datiFamigliaTreni;
    }

    @Override
    public Integer getProgressivaTrenoFamiglia() {
        return progressivaTrenoFamiglia;
    }

    @Override
    public Integer getProgressivaTrenoFamigliaSimmetrico() {
        return progressivaTrenoFamigliaSimmetrico;
    }

    @Override
    public Integer getDaPassaggioFamiglia() {
        return this.daPassaggioFamiglia;
    }

    @Override
    public Integer getAPassaggioFamiglia() {
        return this.aPassaggioFamiglia;
    }

    /**
     * Forward, train = family - daPassaggioFamiglia + 1, so with range 5..12 family 7 gives 3,
     * while family 13 and family 4 give -1. Backward, train = aPassaggioFamiglia - family + 1, so
     * family 10 gives 3, family 12 gives 1 and family 4 gives -1. -1 marks a family passage
     * outside the train.
     */
    @Override
    public int getPassaggioTrenoDaPassaggioFamiglia(int passaggioTrenoFamiglia) {
        if (this.progressivaTrenoFamigliaSimmetrico == null) {
            int passaggioTreno = passaggioTrenoFamiglia - this.daPassaggioFamiglia + 1;
            if (passaggioTreno > 0 && passaggioTrenoFamiglia <= this.aPassaggioFamiglia) {
                return passaggioTreno;
            }
        } else {
            // percorso della famiglia letto in senso inverso
            int passaggioTreno = this.aPassaggioFamiglia - passaggioTrenoFamiglia + 1;
            if (passaggioTreno > 0 && passaggioTrenoFamiglia >= this.daPassaggioFamiglia) {
                return passaggioTreno;
            }
        }
        return -1;
    }
    
    /**
     * The inverse translation, with no range check. With range 5..12, train passage 3 gives 7
     * forward and 10 backward, and a train passage outside the train gives a family passage
     * outside the range.
     */
    public int getPassaggioFamigliaDaPassaggioTreno(int passaggioTreno) {
        if (progressivaTrenoFamigliaSimmetrico == null) {
            return passaggioTreno + this.daPassaggioFamiglia - 1;            
        }
        return this.aPassaggioFamiglia - passaggioTreno + 1;
    }

    /**
     * Without croceSuDoc the caller gets a read-only view of the train's own changes, possibly
     * empty. With croceSuDoc the own changes come back in a new list, and when there are none the
     * family's changes are cut to the train's range instead.
     */
    @Override
    public List<IDatiCambioComposizioneTreno> getComposizioneTreno(boolean croceSuDoc) {
        if (croceSuDoc) {
            boolean calcolato = this.cambiComposizioneTreno.isEmpty();
            if (calcolato) {
                LinkedList<IDatiCambioComposizioneTreno> cambiComposizioneFamiglia = new LinkedList<>();
                for (IDatiCambioComposizioneFamiglia cccf : this.datiFamigliaTreni.getCambiComposizione()) {
                    // Keeps only family changes that overlap the train's range, using strict
                    // bounds. A change ending exactly at daPassaggioFamiglia, or starting exactly
                    // at aPassaggioFamiglia, is skipped.
                    if (cccf.getDaPassaggio() < this.aPassaggioFamiglia && cccf.getAPassaggio() > daPassaggioFamiglia) {
                        if (this.progressivaTrenoFamigliaSimmetrico == null) {
                            // Forward, the train change starts at the later of the family change's
                            // start and the train's start, and is appended after the previous one.
                            // Family changes 1-8 and 8-20 with range 5..12 give train changes at 1
                            // and 4, linked in that order. The result is in train order when the
                            // family list is in ascending order.
                            int daPassaggio = getPassaggioTrenoDaPassaggioFamiglia(Math.max(cccf.getDaPassaggio(), this.daPassaggioFamiglia));
                            DatiCambioComposizioneTreno cambioComposizioneTreno = new DatiCambioComposizioneTreno(daPassaggio, cccf);
                            if (!cambiComposizioneFamiglia.isEmpty()) {
                                ((DatiCambioComposizioneTreno) cambiComposizioneFamiglia.getLast()).setSuccessivo(cambioComposizioneTreno);
                            }
                            cambiComposizioneFamiglia.addLast(cambioComposizioneTreno);
                        } else {
                            // Backward, the later family bound becomes the earlier train passage,
                            // so each new change goes in front and points at the former first
                            // change. The same changes 1-8 and 8-20 give 8 -> 5 and then 12 -> 1,
                            // ending as [1, 5].
                            int daPassaggio = getPassaggioTrenoDaPassaggioFamiglia(Math.min(cccf.getAPassaggio(), this.aPassaggioFamiglia));
                            DatiCambioComposizioneTreno cambioComposizioneTreno = new DatiCambioComposizioneTreno(daPassaggio, cccf);
                            if (!cambiComposizioneFamiglia.isEmpty()) {
                                cambioComposizioneTreno.setSuccessivo((DatiCambioComposizioneTreno) cambiComposizioneFamiglia.getFirst());
                            }
                            cambiComposizioneFamiglia.addFirst(cambioComposizioneTreno);
                        }
                    }
                }
                return cambiComposizioneFamiglia;
            } else {
                List<IDatiCambioComposizioneTreno> cambiComposizione = new LinkedList<>();
                for (IDatiCambioComposizioneTreno cambio : this.cambiComposizioneTreno) {
                    cambiComposizione.add(cambio);
                }
                return cambiComposizione;
            }
        }
        return Collections.unmodifiableList(this.cambiComposizioneTreno);
    }

    @Override
    public void setComposizioneTreno(IDatiComposizione composizione) {
        this.cambiComposizioneTreno.clear();
        if (composizione != null && !this.datiFamigliaTreni.getCambiComposizione().get(0).getComposizione().equals(composizione)) {//non è la composizione standard
            DatiCambioComposizioneTreno ccp = new DatiCambioComposizioneTreno(1, null, composizione);
            this.cambiComposizioneTreno.add(ccp);
        }
    }

    @Override
    public void setComposizioneTreno(IDatiComposizione composizione, int daPassaggio) {
        DatiCambioComposizioneTreno ccpPresente = null;
        if (this.cambiComposizioneTreno.isEmpty() && daPassaggio == 1) {
            DatiCambioComposizioneTreno ccp = new DatiCambioComposizioneTreno(daPassaggio, null, composizione);
            this.cambiComposizioneTreno.add(ccp);
        } else {
            //Assegna la composizione al passaggio definito
            Iterator<DatiCambioComposizioneTreno> itCambiComposizione = this.cambiComposizioneTreno.iterator();
            while (itCambiComposizione.hasNext()) {
                DatiCambioComposizioneTreno ccp = itCambiComposizione.next();
                // The scan does not stop at the first match. Every entry starting at daPassaggio
                // is updated or, when the composition is null, removed.
                if (ccp.getDaPassaggio() == daPassaggio) {
                    ccpPresente = ccp;
                    if (composizione == null) {
                        itCambiComposizione.remove();
                    } else {
                        ccpPresente.setComposizione(composizione);
                    }
                } 
            }
            // After a removal, successors are rebuilt from list order so that no entry still
            // points at the removed one.
            if (ccpPresente != null && composizione == null) {
                for (int i = 0; i < this.cambiComposizioneTreno.size(); i++) {
                    this.cambiComposizioneTreno.get(i).setSuccessivo(i < this.cambiComposizioneTreno.size() - 1 ? this.cambiComposizioneTreno.get(i + 1) : null);
                }
            }
            // With no entry at that start, the new change goes right after the entry whose range
            // strictly contains daPassaggio and takes over that entry's old successor. Nothing is
            // added when no entry contains it.
            if (ccpPresente == null) {
                for (int i = 0; i < this.cambiComposizioneTreno.size(); i++) {
                    DatiCambioComposizioneTreno ccp = this.cambiComposizioneTreno.get(i);
                    if (ccp.getDaPassaggio() < daPassaggio && ccp.getAPassaggio() > daPassaggio) {
                        DatiCambioComposizioneTreno ccpSuccessivo = null;
                        if (i < this.cambiComposizioneTreno.size() - 1) {
                            ccpSuccessivo = this.cambiComposizioneTreno.get(i + 1);
                        }
                        DatiCambioComposizioneTreno nuovoCambioComposizione = new DatiCambioComposizioneTreno(daPassaggio, ccpSuccessivo, composizione);
                        ccp.setSuccessivo(nuovoCambioComposizione);
                        this.cambiComposizioneTreno.add(i + 1, nuovoCambioComposizione);
                        return;
                    }
                }
            }
            // Runs after updates, removals and a failed insertion, and moves the first entry to
            // start at 1. For example, removing the change at 1 from changes at 1, 4 and 9 leaves
            // changes starting at 1 and 9.
            if (!this.cambiComposizioneTreno.isEmpty() && this.cambiComposizioneTreno.getFirst().getDaPassaggio() != 1) {
                DatiCambioComposizioneTreno ccp = this.cambiComposizioneTreno.getFirst();
                ccp.setDaPassaggio(1);
            }
        }
    }

    @Override
    public boolean setRotabiliTreno(List<IDatiRotabiliTreno> rotabili, int daPassaggio) {
        for (DatiCambioComposizioneTreno cambioComposizioneTreno : this.cambiComposizioneTreno) {
            if (cambioComposizioneTreno.getDaPassaggio() == daPassaggio) {
                for (IDatiRotabiliTreno rotabile : rotabili) {
                    cambioComposizioneTreno.setRotabile(rotabile);
                }
                return true;
            }
        }

        //Assegna i rotabili al passaggio definito
        DatiCambioComposizioneTreno cambioComposizioneTreno = new DatiCambioComposizioneTreno(daPassaggio, null, null);
        for (IDatiRotabiliTreno rotabile : rotabili) {
            cambioComposizioneTreno.setRotabile(rotabile);
        }
        this.cambiComposizioneTreno.add(cambioComposizioneTreno);
        Collections.sort(this.cambiComposizioneTreno);

        return true;
    }

    @Override
    public void resetRotabili() {
        boolean composizionePresente = false;
        for (DatiCambioComposizioneTreno ccp : this.cambiComposizioneTreno) {
            if (ccp.getComposizione() == null) {
                composizionePresente = true;
            }
        }

        if (composizionePresente) {
            this.cambiComposizioneTreno.clear();
        } else {
            for (DatiCambioComposizioneTreno ccp : this.cambiComposizioneTreno) {
                ccp.resetRotabili();
            }
        }
    }

    @Override
    public LinkedList<DatiPercorsoLocalita> getPercorsoTreno() {
        return datiPercorsoTreno;
    }

    public void setPercorsoRigenerato(List<DatiPercorsoLocalita> percorso) {
        this.datiPercorsoTreno.clear();
        this.datiPercorsoTreno.addAll(percorso);
    }

    @Override
    public Color getColor(boolean considerareColoreFamiglia) {
        if (considerareColoreFamiglia && this.color == null) {
            return this.datiFamigliaTreni.getColor();
        }

        return this.color;
    }

    @Override
    public void setColor(Color color) {
        this.color = color;
    }

    public boolean isAllungamentiCalcolati() {
        return this.datiFamigliaTreni.isAllungamentiCalcolati();
    }

    public void setAllungamentiCalcolati(boolean allungamentiCalcolati) {

    }

    /**
     * Read from the family object, so every train holding the same family object reports the same
     * values.
     */
    @Override
    public Long getRTCCalculationTime() {
        return this.datiFamigliaTreni.getRTCCalculationTime();
    }

    @Override
    public String getRTCCalculationFolder() {
        return this.datiFamigliaTreni.getRTCCalculationFolder();
    }

    @Override
    public void setRTCCalculationTimeAndFolder(long tempo, String folder) {
        //non è possibile salvare informazioni sui treni
    }

    @Override
    public void resetRTCCalculationTimeAndFolder() {
        //non è possibile salvare informazioni sui treni
    }

    @Override
    public String getDatiCalcoloTDP() {
        return ((DatiFamigliaTreni) this.datiFamigliaTreni).datiCalcoloTDP;
    }

    @Override
    public void setDatiCalcoloTDP(String datiCalcoloTDP) {
    }
}
