/*
 * Scans a RailML file with SAX to guess which of the timetable's code types its station names,
 * station codes, train categories and track names use. The constructor indexes, per code type, the
 * descriptions InterfacciaOrario already holds for stations, tracks and categories, and zeroes one
 * match counter per type for each element kind. startElement then counts the file's values and the
 * per-type hits. getInformazioniScan turns the best counter of each kind into a percentage. scan
 * builds the scanner, parses the whole file and then reads the results, returning null if anything
 * throws.
 */
package com.cymelia.funzioniInterne.railmlFR;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.railml.model2.Report;
import com.cymelia.strutture.DatiBinario;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiTipoCodice;

import java.io.File;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

class RailMLScanner22FR extends DefaultHandler {
   /**
    * Counts of file elements seen per kind, used as the denominators of the percentages: numeroOCP
    * counts ocp elements with a name, numeroCodes those with a code or abbrevation,
    * numeroBinariStazione ocpTT elements with a track value, and numeroCategorie every category
    * element.
    */
   private int numeroOCP = 0;
   private int numeroCodes = 0;
   private int numeroCategorie = 0;
   private int numeroBinariStazione = 0;
   private InterfacciaOrario interfacciaOrario;
   /**
    * Per code type, how many file values matched a known description of that type; one element can
    * add one to several types if its value appears under each.
    */
   private Map<IDatiTipoCodice, Integer> mapNumeroCorrispondenzeTipiCodiceOCP;
   private Map<IDatiTipoCodice, Integer> mapNumeroCorrispondenzeTipiCodiceCodess;
   private Map<IDatiTipoCodice, Integer> mapNumeroCorrispondenzeTipiCodiceCategorie;
   private Map<IDatiTipoCodice, Integer> mapNumeroCorrispondenzeTipiCodiceBinari;
   /**
    * Per code type, the descriptions the timetable already knows; the keys are the same code types
    * as in the counter maps, which startElement relies on when it increments with map.get(key) +
    * 1.
    */
   private Map<IDatiTipoCodice, Set<String>> mapDescrizioneCategorie;
   private Map<IDatiTipoCodice, Set<String>> mapDescrizioneLocalita;
   private Map<IDatiTipoCodice, Set<String>> mapDescrizioneBinari;
   /**
    * When false, timetablePeriod elements are ignored and the returned period map stays empty.
    */
   private boolean importaPeriodicita;
   /**
    * Period data keyed by trimmed id, reusing Report fields: name holds the id, category the
    * startDate and status the endDate.
    */
   private Map<String, Report> timetablePeriods;

   private RailMLScanner22FR(InterfacciaOrario interfacciaOrario, boolean importaPeriodicita) {
      this.interfacciaOrario = interfacciaOrario;
      this.importaPeriodicita = importaPeriodicita;
      this.mapNumeroCorrispondenzeTipiCodiceOCP = new HashMap();
      this.mapNumeroCorrispondenzeTipiCodiceCodess = new HashMap();
      this.mapNumeroCorrispondenzeTipiCodiceCategorie = new HashMap();
      this.mapNumeroCorrispondenzeTipiCodiceBinari = new HashMap();
      this.mapDescrizioneLocalita = new HashMap();
      this.mapDescrizioneCategorie = new HashMap();
      this.mapDescrizioneBinari = new HashMap();
      this.timetablePeriods = new HashMap();
      // for every code type, collect the known descriptions of stations, tracks and train categories
      Iterator itTipi = this.interfacciaOrario.getDatiAnagrafici().getTipiCodice().iterator();

      while(itTipi.hasNext()) {
         IDatiTipoCodice t = (IDatiTipoCodice)itTipi.next();
         // Every counter starts at zero, so the later increments never unbox a missing value.
         this.mapNumeroCorrispondenzeTipiCodiceOCP.put(t, 0);
         this.mapNumeroCorrispondenzeTipiCodiceCodess.put(t, 0);
         this.mapNumeroCorrispondenzeTipiCodiceCategorie.put(t, 0);
         this.mapNumeroCorrispondenzeTipiCodiceBinari.put(t, 0);
         this.mapDescrizioneBinari.put(t, new HashSet());
         this.mapDescrizioneLocalita.put(t, new HashSet());
         // Station and track sets are rebuilt from all stations for every code type, so the work
         // grows as types times stations.
         Iterator itLocalita = this.interfacciaOrario.getDatiInfrastruttura().getMapLocalita().values().iterator();

         while(itLocalita.hasNext()) {
            DatiLocalita l = (DatiLocalita)itLocalita.next();
            if (l.getDescrizione(t) != null) {
               this.mapDescrizioneLocalita.get(t).add(l.getDescrizione(t));
            }

            // Stations without tracks give null here and are skipped; track descriptions are added
            // without a null check, unlike station and category descriptions.
            Map<Integer, DatiBinario> mbs = this.interfacciaOrario.getDatiInfrastruttura().getBinari(l.idLocalita);
            if (mbs != null) {
               Iterator itBinari = mbs.values().iterator();

               while(itBinari.hasNext()) {
                  DatiBinario b = (DatiBinario)itBinari.next();
                  this.mapDescrizioneBinari.get(t).add(b.getDescrizione(t));
               }
            }
         }

         this.mapDescrizioneCategorie.put(t, new HashSet());
         Iterator itCategorie = this.interfacciaOrario.getDatiAnagrafici().getCategorieTreno().getElencoCategorie().iterator();

         while(itCategorie.hasNext()) {
            IDatiCategoriaTreno c = (IDatiCategoriaTreno)itCategorie.next();
            if (c.getDescrizione(t) != null) {
               this.mapDescrizioneCategorie.get(t).add(c.getDescrizione(t));
            }
         }
      }

   }

   /**
    * Counts are complete only after parse returns. A parse failure discards the partial counts and
    * returns null without printing, while a failure creating the scanner or parser prints the
    * trace and returns null.
    */
   public static RailMLImportFR.InformazioniScan22 scan(InterfacciaOrario interfacciaOrario, File file, boolean importaPeriodicita) {
      try {
         RailMLScanner22FR mr = new RailMLScanner22FR(interfacciaOrario, importaPeriodicita);
         SAXParserFactory factory = SAXParserFactory.newInstance();
         // external entities and DTDs are not needed to read the file
         factory.setFeature("http://xml.org/sax/features/external-general-entities", false);
         factory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
         factory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
         SAXParser saxParser = factory.newSAXParser();

         try {
            saxParser.parse(file, mr);
         } catch (Exception e) {
            return null;
         }

         return mr.getInformazioniScan();
      } catch (Exception e) {
         e.printStackTrace();
         return null;
      }
   }

   /**
    * Matches on qName, the raw element name, so only unprefixed timetablePeriod, ocp, category and
    * ocpTT elements are counted; all other elements are ignored.
    */
   public void startElement(String uri, String localName, String qName, Attributes attributes) {
      String attName;
      switch(qName) {
      case "timetablePeriod":
         if (this.importaPeriodicita) {
            Report report = new Report();
            report.name = attributes.getValue("id");
            report.description = attributes.getValue("description");
            report.category = attributes.getValue("startDate");
            report.status = attributes.getValue("endDate");
            this.timetablePeriods.put(report.name.trim(), report);
         }
         break;
      case "ocp":
    	  attName = attributes.getValue("name");
          String id;
          // The code attribute wins and abbrevation is used only when code is absent; both name
          // and code are looked up in the station descriptions, but under separate counters.
          if (attributes.getValue("code") == null) {
             id = attributes.getValue("abbrevation");
          } else {
             id = attributes.getValue("code");
          }

          if (attName != null) {
             ++this.numeroOCP;
             Iterator it = this.mapDescrizioneLocalita.entrySet().iterator();

             while(it.hasNext()) {
                Entry<IDatiTipoCodice, Set<String>> entry = (Entry)it.next();
                if (((Set)entry.getValue()).contains(attName)) {
                   Map<IDatiTipoCodice, Integer> map = this.mapNumeroCorrispondenzeTipiCodiceOCP;
                   map.put(entry.getKey(), map.get(entry.getKey()) + 1);
                }
             }
          }

          if (id != null) {
             ++this.numeroCodes;
             Iterator it = this.mapDescrizioneLocalita.entrySet().iterator();

             while(it.hasNext()) {
                Entry<IDatiTipoCodice, Set<String>> entry = (Entry)it.next();
                if (((Set)entry.getValue()).contains(id)) {
                   Map<IDatiTipoCodice, Integer> map = this.mapNumeroCorrispondenzeTipiCodiceCodess;
                   map.put(entry.getKey(), map.get(entry.getKey()) + 1);
                }
             }
          }
          break;
      case "category":
    	  // Counted even when the element has neither name nor description, which lowers the
    	  // category percentage.
    	  ++this.numeroCategorie;
          attName = attributes.getValue("name");
          if (attName != null) {
             Iterator it = this.mapDescrizioneCategorie.entrySet().iterator();

             while(it.hasNext()) {
                Entry<IDatiTipoCodice, Set<String>> entry = (Entry)it.next();
                if (((Set)entry.getValue()).contains(attName)) {
                   Map<IDatiTipoCodice, Integer> map = this.mapNumeroCorrispondenzeTipiCodiceCategorie;
                   map.put(entry.getKey(), map.get(entry.getKey()) + 1);
                }
             }
          } else {
             // Without a name the description is matched instead; a null description matches
             // nothing, since the category sets never hold null.
             String description = attributes.getValue("description");
             Iterator it = this.mapDescrizioneCategorie.entrySet().iterator();

             while(it.hasNext()) {
                Entry<IDatiTipoCodice, Set<String>> entry = (Entry)it.next();
                if (((Set)entry.getValue()).contains(description)) {
                   Map<IDatiTipoCodice, Integer> map = this.mapNumeroCorrispondenzeTipiCodiceCategorie;
                   map.put(entry.getKey(), map.get(entry.getKey()) + 1);
                }
             }
          }
          break;
      case "ocpTT":
          String att = attributes.getValue("trackInfo");
          // tps:trackPublicName, when present, replaces trackInfo as the value to match.
          if (attributes.getValue("tps:trackPublicName") != null) {
             att = attributes.getValue("tps:trackPublicName");
          }

          if (att != null) {
             ++this.numeroBinariStazione;
             Iterator it = this.mapDescrizioneBinari.entrySet().iterator();

             while(it.hasNext()) {
                Entry<IDatiTipoCodice, Set<String>> entry = (Entry)it.next();
                if (((Set)entry.getValue()).contains(att)) {
                   Map<IDatiTipoCodice, Integer> map = this.mapNumeroCorrispondenzeTipiCodiceBinari;
                   map.put(entry.getKey(), map.get(entry.getKey()) + 1);
                }
             }
          }
      }

   }

   // picks, for each kind of element, the code type with the most matches and its match percentage
   private RailMLImportFR.InformazioniScan22 getInformazioniScan() {
      // Fields for a kind with no elements or no matches are left unset.
      RailMLImportFR.InformazioniScan22 info = new RailMLImportFR.InformazioniScan22();
      if (this.numeroOCP > 0) {
         IDatiTipoCodice t = null;
         int num = 0;

         for (Entry<IDatiTipoCodice, Integer> entry : this.mapNumeroCorrispondenzeTipiCodiceOCP.entrySet()) {
            // Keeps the running maximum and the key that last reached it, so on a tie the entry
            // met later in HashMap order wins. When every count is zero, t ends on the last key,
            // but the num > 0 check keeps it out of the result.
            num = Math.max(num, entry.getValue());
            if (num == entry.getValue()) {
               t = entry.getKey();
            }
         }

         if (num > 0) {
            info.tipoCodiceOCP22 = t;
            // Example: 40 named ocp elements, 30 of them matching the best type, give 30 / 40 *
            // 100 = 75.0.
            info.numeroMatchOCP22 = (float)num / (float)this.numeroOCP * 100.0F;
         }
      }

      if (this.numeroCodes > 0) {
         IDatiTipoCodice t = null;
         int num = 0;

         for (Entry<IDatiTipoCodice, Integer> entry : this.mapNumeroCorrispondenzeTipiCodiceCodess.entrySet()) {
            num = Math.max(num, entry.getValue());
            if (num == entry.getValue()) {
               t = entry.getKey();
            }
         }

         if (num > 0) {
            info.tipoCodiceCode22 = t;
            info.numeroMatchCode22 = (float)num / (float)this.numeroCodes * 100.0F;
         }
      }

      if (this.numeroCategorie > 0) {
         IDatiTipoCodice t = null;
         int num = 0;

         for (Entry<IDatiTipoCodice, Integer> entry : this.mapNumeroCorrispondenzeTipiCodiceCategorie.entrySet()) {
            num = Math.max(num, entry.getValue());
            if (num == entry.getValue()) {
               t = entry.getKey();
            }
         }

         if (num > 0) {
            info.tipoCodiceCategorie22 = t;
            info.numeroMatchCategorie22 = (float)num / (float)this.numeroCategorie * 100.0F;
         }
      }

      if (this.numeroBinariStazione > 0) {
         IDatiTipoCodice t = null;
         int num = 0;

         for (Entry<IDatiTipoCodice, Integer> entry : this.mapNumeroCorrispondenzeTipiCodiceBinari.entrySet()) {
            num = Math.max(num, entry.getValue());
            if (num == entry.getValue()) {
               t = entry.getKey();
            }
         }

         if (num > 0) {
            info.tipoCodiceBinari22 = t;
            if (this.numeroBinariStazione > 0) {
               info.numeroMatchBinari22 = (float)num / (float)this.numeroBinariStazione * 100.0F;
            } else {
               info.numeroMatchBinari22 = 0.0F;
            }
         }
      }

      // The map is handed over by reference, not copied.
      info.timetablePeriods = this.timetablePeriods;
      return info;
   }
}
