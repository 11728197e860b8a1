/*
 * Holds one kind of location (station, junction, halt or other) with its display font and its
 * per-code descriptions, and tracks the edit state around it. Instances come from the public
 * constructor when loaded, from creaNuovo when created, or from copia; creaNuovo and copia return
 * null when the enforcer judges the candidate not unique. Every setter ends in modificato(), which
 * raises the modificato flag and notifies the shared-data listener. Fonts are converted to and
 * from "name, STYLE, size" text by daFontAStringa and daStringaAFont. Turning a type into halt or
 * other first scans the network's lines and refuses if any line starts or ends at a location of
 * this type.
 */
package com.cymelia.strutture;

import com.cymelia.core.operators.AbstractDescrizioni;
import com.cymelia.core.operators.DescrizioniEnforcer;
import com.cymelia.database.OrarioListener;
import com.cymelia.database.InterfacciaOrario;

import java.util.List;
import java.util.Map;
import java.util.Objects;

public class DatiTipoDiLocalita extends AbstractDescrizioni implements IDatiTipoDiLocalita
    {

        /**
         * Identity of the type: equals and hashCode use only this value, and so does compareTo
         * between instances of this class.
         */
        public int idTipo;
        private java.awt.Font carattere;
        private TipoDiLocalita tipo;
        /**
         * Public flag that modificato() also sets and isModificato() reads; creaNuovo raises it
         * without notifying the listener, and copies start with it false.
         */
        public boolean modificato = false;
        /**
         * True for a type that is not yet stored; creaNuovo passes true, the copy constructor
         * carries the value over, and only setNonNuovo clears it.
         */
        private boolean nuovo;

        /**
         * Gives access to the network that testConversioneVersoHaltOth scans; copia passes this
         * same instance to the copy.
         */
        private final InterfacciaOrario interfacciaOrario;
        /**
         * May be null, in which case modificato() only raises the flag.
         */
        private final OrarioListener segnalazioneModifiche;

        /**
         * Starting state for creaNuovo: kind OTH, bold Tahoma 11, and one description stored
         * twice, once under the code key and once under its integer ID. idTipo stays 0 until
         * creaNuovo assigns it.
         */
        private DatiTipoDiLocalita(IDatiTipoCodice tipo, String descrizione, InterfacciaOrario interf, OrarioListener osso, boolean isNew)
        {
            interfacciaOrario = interf;
            segnalazioneModifiche = osso;

            this.tipo = TipoDiLocalita.OTH;
            carattere = new java.awt.Font("Tahoma", java.awt.Font.BOLD, 11);
            mappaDescrizioniPriv.put(tipo, descrizione);
            mappaDescrizioniPrivOld.put(tipo.getID(), descrizione);
            nuovo = isNew;
        }

        /**
         * The Font reference is shared, which is harmless because AWT fonts are immutable. The
         * description maps are copied entry by entry, but their keys and strings are shared.
         * modificato is not copied, so the copy starts unmodified.
         */
        private DatiTipoDiLocalita(DatiTipoDiLocalita locpartente, InterfacciaOrario interf, OrarioListener osso)
        {
            // copy constructor
            idTipo = locpartente.idTipo;
            carattere = locpartente.carattere;
            mappaDescrizioniPriv.putAll(locpartente.mappaDescrizioniPriv); // non passo le chiavi ma
            // generico map
            mappaDescrizioniPrivOld.putAll(locpartente.mappaDescrizioniPrivOld);
            tipo = locpartente.tipo;
            interfacciaOrario = interf;
            segnalazioneModifiche = osso;
            nuovo = locpartente.nuovo;
        }

        /**
         * Builds a type read from storage. The font is parsed from its "name, STYLE, size" text
         * and stored without a check, so an unparseable string leaves the font null. Each
         * description goes into the key-based map and, under the key's getID(), into the ID-based
         * map.
         */
        public DatiTipoDiLocalita(int id, String caratterestring, TipoDiLocalita loctype,
                Map<IDatiTipoCodice, String> descrizioni, InterfacciaOrario interf,
                OrarioListener osso, boolean isNew)
        {
            idTipo = id;
            carattere = DatiTipoDiLocalita.daStringaAFont(caratterestring);

            tipo = loctype;

            for (java.util.Map.Entry<IDatiTipoCodice, String> entry : descrizioni.entrySet())
                {
                    mappaDescrizioniPriv.put(entry.getKey(), entry.getValue());
                    mappaDescrizioniPrivOld.put(entry.getKey().getID(), entry.getValue());
                }

            interfacciaOrario = interf;
            segnalazioneModifiche = osso;
            nuovo = isNew;
        }

        public static final DatiTipoDiLocalita creaNuovo(IDatiTipoCodice tipo,
                String description, int id, DescrizioniEnforcer enforcer,
                InterfacciaOrario interf, OrarioListener osso)
        {
            // Null and empty descriptions are rejected with different messages before any object
            // is built.
            if (description == null)
                throw new IllegalArgumentException("Descrizione non può essere null");
            if (description.isEmpty())
                throw new IllegalArgumentException("Descrizione non può essere vuoto");
            // The uniqueness check runs before the id is assigned, so the enforcer sees the
            // candidate with idTipo 0, its description and the defaults.
            DatiTipoDiLocalita dtdl = new DatiTipoDiLocalita(tipo, description, interf, osso, true);

            if (enforcer != null)
                {
                    if (!enforcer.isUnique(dtdl))
                        {
                            return null;
                        }
                }
            // Only an accepted candidate gets its id and the modified flag; a rejected one is
            // dropped and null is returned.
            dtdl.idTipo = id;
            dtdl.modificato = true;
            dtdl.setEnforcer(enforcer);
            return dtdl;
        }

        @Override
        public final DatiTipoDiLocalita copia(DescrizioniEnforcer enforcer, OrarioListener osso)
        { // restituisce null se l'enforcer rifiuta la copia
            // The copy keeps this object's schedule interface but reports changes to the listener
            // passed in, which may differ from the original's.
            DatiTipoDiLocalita nuovotipo = new DatiTipoDiLocalita(this, this.interfacciaOrario, osso);
            if (enforcer != null)
                {
                    if (!enforcer.isUnique(nuovotipo))
                        {
                            return null;
                        }
                }
            nuovotipo.setEnforcer(enforcer);
            return nuovotipo;

        }

        @Override
        public int getID()
        {
            return idTipo;
        }

        public void setID(int id)
        {
            idTipo = id;
        }

        @Override
        public TipoDiLocalita getTipo()
        {
            return tipo;
        }

        @Override
        public void setTipo(TipoDiLocalita loctype)
        {
            if (loctype == null)
                throw new IllegalArgumentException("Tipo non può essere null");
            tipo = loctype;
            modificato();
        }

        @Override
        public String getCarattere()
        {
            return DatiTipoDiLocalita.daFontAStringa(carattere);
        }

        @Override
        public void setCarattere(String ncarattere)
        {
            // If the text cannot be parsed, daStringaAFont returns null and setFont then throws
            // IllegalArgumentException, leaving the old font in place.
            setFont(DatiTipoDiLocalita.daStringaAFont(ncarattere));
        }

        @Override
        public java.awt.Font getFont()
        {
            return carattere;
        }

        @Override
        public void setFont(java.awt.Font ncarattere)
        {
            if (ncarattere == null)
                throw new IllegalArgumentException("Font cannot be null");
            carattere = ncarattere;
            modificato();
        }

        @Override
        public boolean isStazione()
        {
            return tipo == TipoDiLocalita.STA;
        }

        @Override
        public void setStazione()
        {

            // Station and junction conversions skip the arc-end check that halt and other go
            // through.
            tipo = TipoDiLocalita.STA;
            modificato();
        }

        @Override
        public boolean isBivio()
        {
            return tipo == TipoDiLocalita.JUN;
        }

        @Override
        public void setBivio()
        {

            tipo = TipoDiLocalita.JUN;
            modificato();
        }

        @Override
        public boolean isFermata()
        {
            return tipo == TipoDiLocalita.HAL;
        }

        @Override
        public void setHalt()
        {
            // The check runs before the assignment, so a refused conversion throws and leaves the
            // kind unchanged.
            testConversioneVersoHaltOth();
            tipo = TipoDiLocalita.HAL;
            modificato();
        }

        @Override
        public boolean isOther()
        {
            return tipo == TipoDiLocalita.OTH;
        }

        @Override
        public void setOther()
        {
            testConversioneVersoHaltOth();
            tipo = TipoDiLocalita.OTH;
            modificato();
        }

        // impedisce la conversione se questo tipo è usato da una località di inizio o fine arco
        private void testConversioneVersoHaltOth()
        {
            // Walks every line of the network. For each line, it looks up the origin of the first
            // arc and the destination of the last arc in the location map and compares their type
            // with this one. The comparison goes through equals, so a match means the same idTipo.
            // Each arc list must be non-empty and every referenced location must be present, or
            // the lookups fail before any comparison.
            Map<Integer, List<DatiArco>> arFusiONodeLNo
                    = interfacciaOrario.getNetwork().getArchiPerLinea();
            for (Integer codlnodo : arFusiONodeLNo.keySet())
                {
                    List<DatiArco> lista = arFusiONodeLNo
                            .get(codlnodo);
                    // primo arco
                    IDatiTipoDiLocalita datitipolocprima = interfacciaOrario.getNetwork().getLocalita()
                            .get(lista.get(0).idLocalitaProvenienza)
                            .getTipo();
                    if (Objects.equals(this, datitipolocprima))
                        {
                            throw new ConversioneTipoDiLocalitaException("No");
                        }
                    IDatiTipoDiLocalita datitipolocdopo = interfacciaOrario.getNetwork().getLocalita()
                            .get(lista.get(lista.size() - 1).idLocalitaDestinazione)
                            .getTipo();
                    if (Objects.equals(this, datitipolocdopo))
                        {
                            throw new ConversioneTipoDiLocalitaException("No");
                        }
                }
        }

        public static String daFontAStringa(java.awt.Font font)
        {
            // Keeps the part of the font name before the first dot, trimmed. Example: a font whose
            // getFontName() is "Tahoma", with style BOLD and size 11, gives "Tahoma, BOLD, 11".
            String[] nomefont = font.getFontName().split("\\.");
            String ritval = nomefont[0].trim() + ", ";
            switch (font.getStyle())
                {
                case java.awt.Font.PLAIN:
                    ritval = ritval + "PLAIN";
                    break;
                case java.awt.Font.ITALIC:
                    ritval = ritval + "ITALIC";
                    break;
                case java.awt.Font.BOLD:
                    ritval = ritval + "BOLD";
                    break;
                // Combined styles such as BOLD|ITALIC (value 3) land here and are written as
                // PLAIN, so they do not survive a round trip through daStringaAFont.
                default:
                    ritval = ritval + "PLAIN";
                }
            ritval = ritval + ", " + font.getSize();
            return ritval;
        }

        public static java.awt.Font daStringaAFont(String stringa)
        {
            // il formato di stringa dovrebbe essere del tipo: Tahoma, PLAIN, 11
            if (stringa == null)
                throw new NullPointerException("stringa non può essere null");
            try
                {
                    // Splits on commas and trims each piece, so "Tahoma, ITALIC, 12" yields the
                    // name "Tahoma", style ITALIC and size 12. A style word other than PLAIN,
                    // ITALIC or BOLD leaves PLAIN.
                    String[] fontenpezzi = stringa.split(",");
                    int type = java.awt.Font.PLAIN;
                    if (fontenpezzi[1].trim().equals("PLAIN"))
                        {
                            type = java.awt.Font.PLAIN;
                        }
                    if (fontenpezzi[1].trim().equals("ITALIC"))
                        {
                            type = java.awt.Font.ITALIC;
                        }
                    if (fontenpezzi[1].trim().equals("BOLD"))
                        {
                            type = java.awt.Font.BOLD;
                        }
                    return new java.awt.Font(fontenpezzi[0].trim(), type, Integer
                            .parseInt(fontenpezzi[2].trim()));
                }
            catch (Exception ex)
                {
                }
            // Fewer than three pieces or a non-numeric size raise an exception inside the try; it
            // is swallowed, so the method returns null.
            return null;
        }

        @Override
        protected void modificato()
        {
            // The listener is called with false on every change, including repeated changes while
            // the flag is already set.
            modificato = true;
            if (segnalazioneModifiche != null)
                segnalazioneModifiche.notifySharedDataChanged(false);
        }

        @Override
        public boolean isModificato()
        {
            return modificato;
        }

        @Override
        public int compareTo(IDatiTipoDiLocalita o)
        {
            // confronta
            if (o instanceof DatiTipoDiLocalita)
                {
                    // Instances of this class are ordered by ascending idTipo, with equal ids
                    // comparing as 0.
                    if (idTipo < ((DatiTipoDiLocalita) o).idTipo)
                        {
                            return -1;
                        }
                    else if (idTipo > ((DatiTipoDiLocalita) o).idTipo)
                        {
                            return 1;
                        }
                    else
                        {
                            return 0;
                        }
                }
            // Against any other implementation, this object always sorts first, whatever the ids.
            return -1;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (obj == null)
                {
                    return false;
                }
            // Exact class match, so a subclass instance never equals a DatiTipoDiLocalita, even
            // with the same idTipo.
            if (getClass() != obj.getClass())
                {
                    return false;
                }
            final DatiTipoDiLocalita other = (DatiTipoDiLocalita) obj;
            return idTipo == other.idTipo;
        }

        @Override
        public int hashCode()
        {
            int hash = 7;
            // Depends only on idTipo, consistent with equals: idTipo 5 gives 59 * 7 + 5 = 418.
            hash = 59 * hash + this.idTipo;
            return hash;
        }

        public void applicaConversioneTipiCodice()
        {
            // Rebuilds the ID-based map from the key-based one, so each description is filed under
            // its key's present getID(). For example, a key whose getID() now returns 4 puts its
            // description under 4.
            mappaDescrizioniPrivOld.clear();
            for (java.util.Map.Entry<IDatiTipoCodice, String> entry : mappaDescrizioniPriv
                    .entrySet())
                {
                    mappaDescrizioniPrivOld.put(entry.getKey().getID(), entry.getValue());
                }
        }

        public boolean isNuovo()
        {
            return nuovo;
        }

        public void setNonNuovo()
        {
            nuovo = false;
        }

        public enum TipoDiLocalita
            {
                STA, JUN, HAL, OTH;

                /**
                 * English label for each kind; the four constants each have a case, so the default
                 * branch is not reached by them.
                 */
                public String getDescrizioneExport()
                {
                    switch (this)
                        {
                        case STA:
                            return "Station";
                        case JUN:
                            return "Junction";
                        case HAL:
                            return "Halt";
                        case OTH:
                            return "Other";
                        default:
                            return "Unknown";
                        }
                }
            }
    }
