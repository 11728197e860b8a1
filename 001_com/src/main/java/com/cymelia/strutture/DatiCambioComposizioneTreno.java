/*
 * Holds one node of a chain of composition changes for a single train: the starting passage, the
 * composizione and its optional rango, weights, lengths and speed, plus a sorted set of rotabili.
 * It has the same linked-range logic as the family node, where a node's range ends at its
 * successor's daPassaggio or at Integer.MAX_VALUE for the last node. A package-private constructor
 * seeds a detached node from family data. Rotabili are added one at a time, cleared with
 * resetRotabili, and read back as a sorted copy.
 */
package com.cymelia.strutture;

import java.util.LinkedList;
import java.util.List;
import java.util.TreeSet;

public class DatiCambioComposizioneTreno implements IDatiCambioComposizioneTreno
    {
        private int daPassaggio;
        private IDatiComposizione composizione;
        /**
         * A TreeSet without a comparator, so elements must be Comparable to one another; it keeps
         * them sorted and drops any element that compares equal to one already held.
         */
        private final TreeSet<IDatiRotabiliTreno> rotabili;

        private IDatiRango rango;
        private Double pesoTrailer;
        private Double lunghezzaTrailer;
        private Double pesoTotale;
        private Double lunghezzaTotale;
        private Double velocitaMassima;

        /**
         * Next node; null means this node's range is open-ended.
         */
        private DatiCambioComposizioneTreno dccSuccessivo;

        public DatiCambioComposizioneTreno(int daPassaggio, DatiCambioComposizioneTreno dccSuccessivo, IDatiComposizione composizione)
        {
            this.daPassaggio = daPassaggio;
            this.dccSuccessivo = dccSuccessivo;
            this.composizione = composizione;
            // Each constructor gives the node its own empty set, so nodes never share a rotabili
            // collection.
            this.rotabili = new TreeSet<>();
        }

        public DatiCambioComposizioneTreno(int daPassaggio, DatiCambioComposizioneTreno dccSuccessivo,
                                           IDatiComposizione composizione, IDatiRango rango, Double pesoTrailer,
                                           Double lunghezzaTrailer, Double pesoTotale, Double lunghezzaTotale,
                                           Double velocitaMassima)
        {
            this.daPassaggio = daPassaggio;
            this.dccSuccessivo = dccSuccessivo;
            this.composizione = composizione;
            this.rotabili = new TreeSet<>();
            this.rango = rango;
            this.pesoTrailer = pesoTrailer;
            this.lunghezzaTrailer = lunghezzaTrailer;
            this.pesoTotale = pesoTotale;
            this.lunghezzaTotale = lunghezzaTotale;
            this.velocitaMassima = velocitaMassima;
        }

        /**
         * The rotabili set is rebuilt into a new TreeSet, so adding to or clearing the copy leaves
         * the source untouched; the elements themselves, the successor and composizione are
         * shared.
         */
        public DatiCambioComposizioneTreno(DatiCambioComposizioneTreno treno)
        {
            this.daPassaggio = treno.daPassaggio;
            this.dccSuccessivo = treno.dccSuccessivo;
            this.composizione = treno.composizione;
            this.rotabili = new TreeSet<>(treno.rotabili);
            this.rango = treno.rango;
            this.pesoTrailer = treno.pesoTrailer;
            this.lunghezzaTrailer = treno.lunghezzaTrailer;
            this.pesoTotale = treno.pesoTotale;
            this.lunghezzaTotale = treno.lunghezzaTotale;
            this.velocitaMassima = treno.velocitaMassima;
        }

        /**
         * Builds a detached node with no successor and no rotabili, taking composizione and all
         * optional values from the family; the caller must link it with setSuccessivo to give it a
         * finite range.
         */
        DatiCambioComposizioneTreno(int daPassaggio, IDatiCambioComposizioneFamiglia famiglia)
        {
            this.daPassaggio = daPassaggio;
            dccSuccessivo = null;
            this.composizione = famiglia.getComposizione();
            this.rotabili = new TreeSet<>();
            this.rango = famiglia.getRango();
            this.pesoTrailer = famiglia.getPesoTrailer();
            this.lunghezzaTrailer = famiglia.getLunghezzaTrailer();
            this.pesoTotale = famiglia.getPesoTotale();
            this.lunghezzaTotale = famiglia.getLunghezzaTotale();
            this.velocitaMassima = famiglia.getVelocitaMassima();
        }

        @Override
        public int compareTo(IDatiCambioComposizioneTreno treno)
        {
            // Orders by starting passage via the sign of the difference, e.g. 5 against 2 gives 3.
            return daPassaggio - treno.getDaPassaggio();
        }

        @Override
        public int getDaPassaggio()
        {
            return daPassaggio;
        }

        @Override
        public int getAPassaggio()
        {
            // A node at 2 whose successor starts at 9 returns 9; the successor's field is read
            // directly, so changing its daPassaggio moves this end.
            if (dccSuccessivo == null)
            {
                return Integer.MAX_VALUE;
            }
            else
            {
                return dccSuccessivo.daPassaggio;
            }
        }

        @Override
        @Deprecated
        public int getIdComposizione()
        {
            // Delegates to the composizione, so a node built with a null composizione throws
            // NullPointerException here.
            return getComposizione().getID();
        }

        @Override
        public IDatiComposizione getComposizione()
        {
            return composizione;
        }

        public void setComposizione(IDatiComposizione composizione)
        {
            this.composizione = composizione;
        }

        @Override
        public IDatiRango getRango()
        {
            return rango;
        }

        public void setRango(IDatiRango rango)
        {
            this.rango = rango;
        }

        @Override
        public Double getPesoTrailer()
        {
            return pesoTrailer;
        }

        public void setPesoTrailer(Double pesoTrailer)
        {
            this.pesoTrailer = pesoTrailer;
        }

        @Override
        public Double getPesoTotale()
        {
            return pesoTotale;
        }

        public void setPesoTotale(Double pesoTotale)
        {
            this.pesoTotale = pesoTotale;
        }

        @Override
        public Double getLunghezzaTrailer()
        {
            return lunghezzaTrailer;
        }

        public void setLunghezzaTrailer(Double lunghezzaTrailer)
        {
            this.lunghezzaTrailer = lunghezzaTrailer;
        }

        @Override
        public Double getLunghezzaTotale()
        {
            return lunghezzaTotale;
        }

        public void setLunghezzaTotale(Double lunghezzaTotale)
        {
            this.lunghezzaTotale = lunghezzaTotale;
        }

        @Override
        public Double getVelocitaMassima()
        {
            return velocitaMassima;
        }

        public void setVelocitaMassima(Double velocitaMassima)
        {
            this.velocitaMassima = velocitaMassima;
        }

        @Override
        public DatiCambioComposizioneTreno copia()
        {
            return new DatiCambioComposizioneTreno(this);
        }

        public void resetRotabili()
        {
            // Empties the set in place; lists already returned by getRotabili keep their elements.
            rotabili.clear();
        }

        @Override
        public List<IDatiRotabiliTreno> getRotabili()
        {
            // Returns a fresh list in the set's sorted order; changes to the list do not reach the
            // node.
            return new LinkedList<>(rotabili);
        }

        public void setRotabile(IDatiRotabiliTreno treno)
        {
            // Ignored when an element comparing equal is already present.
            rotabili.add(treno);
        }

        @Override
        public DatiPercorsoLocalita getPercorsoLocalitaInizio()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public DatiPercorsoLocalita getPercorsoLocalitaFine()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public ISezionePercorsoTreno getSezionePrecedente()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public ISezionePercorsoTreno getSezioneSuccessiva()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        public void setDaPassaggio(int daPassaggio) {
            // Also moves getAPassaggio on the node that has this one as successor.
            this.daPassaggio = daPassaggio;
        }

        public void setSuccessivo(DatiCambioComposizioneTreno dccSuccessivo)
        {
            this.dccSuccessivo = dccSuccessivo;
        }
    }
