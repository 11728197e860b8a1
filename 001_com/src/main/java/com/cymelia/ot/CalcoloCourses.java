/*
 * Runs as a separate thread and exports a simulation set to XML: a courses document, a timetable
 * file and, when manual distributions are enabled, a distributions document. run() first turns
 * every train's reduced route into OT pass records, with rounded times, day rollover and minimum
 * dwell times. It then writes each train's course, its delay-distribution references and its
 * connections to other trains and to shunting moves, and after that writes each shunting move as a
 * two-stop course. The collaborators come from the constructor, but the caller must set the
 * protected configuration fields before the thread starts. The names of distributions already
 * written are kept in a shared set, so each name is written once.
 */
package com.cymelia.ot;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.database.InterfacciaOrario;
import com.cymelia.editor.MainWindowController;
import com.cymelia.fondamentali.ParamsCodec;
import com.cymelia.fondamentali.ParserLogFrame2;
import com.cymelia.ot.distribuzioni.DatiDistribuzione;
import com.cymelia.ot.distribuzioni.DatiGruppo;
import com.cymelia.ot.distribuzioni.DatiRitardoSosta;
import com.cymelia.ot.oreDiPunta.OreDiPunta;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiManovra;
import com.cymelia.strutture.DatiPercorsoLocalita;
import com.cymelia.strutture.DatiTDSMinimo;
import com.cymelia.strutture.DatiTrenoCorrispondente;
import com.cymelia.strutture.IDatiCategoriaTreno;
import com.cymelia.strutture.IDatiComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.TipoPassaggio;
import com.cymelia.strutture.TrenoPassaggioCorrispondenza;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import org.w3c.dom.Document;

/**
 * Extends Thread so the export runs off the caller's thread; progress and problems are reported
 * through log, and log.finish() is called only at the end of a run that passes the initial checks.
 */
public class CalcoloCourses extends Thread {
   private MainWindowController trenoBase;
   private InterfacciaOrario interfacciaOrario;
   private DBConnector con;
   private ResourceBundle testi;
   /**
    * Passed unchanged to OrarioFile.aggiungiOrarioTreno for every train and every shunting move.
    */
   private Map<Integer,DatiLocalitaFileSimulazione> mapDatiLocalitaZonaSimulazione;
   private ParserLogFrame2 log;
   private String formatoOutput;
   /**
    * When true, each train's connections are built from the correspondence records in
    * interfacciaOrario.
    */
   protected boolean calcolaConnections;
   /**
    * When true, a missing distribution is created with the single entry 0→1000 and is written even
    * though it has only one entry.
    */
   protected boolean distribuzioniFake;
   /**
    * Rounding mode applied by arrotonda; a null mode leaves times unchanged.
    */
   protected CreaCourses.TipoArrotondamento tipoArrotondamento;
   /**
    * Step used by arrotonda, in the same unit as the times, which are handled as seconds of day (a
    * day is added as 86400 and the start hour is multiplied by 3600).
    */
   protected int tempoArrotondamento;
   /**
    * Shunting moves; each value is written as its own course after the trains and is matched
    * against each train's correspondences by idCorrispondenza.
    */
   protected HashMap<DatiManovra,DatiCostruzioneManovra> mapManovre;
   protected String file;
   /**
    * Source routes per train; its keys decide which trains are exported and which partner trains
    * count when connections are built.
    */
   protected Map<TrenoRiferimento,LinkedList<DatiPercorsoLocalita>> mapPercorsiRidotti;
   /**
    * OT routes derived from mapPercorsiRidotti, rebuilt at the start of each run and looked up
    * when connections are checked against a partner's passes.
    */
   private Map<TrenoRiferimento,LinkedList<DatiPercorsoLocalitaOT>> mapPercorsiRidottiOT;
   /**
    * Maps a train number to the itinerary name written after "I:"; when the map is null the train
    * number itself is used.
    */
   protected HashMap<String,String> mapCorrispondenzeTreniItinerari;
   /**
    * Hour at which the simulation starts; when set, route times are shifted by whole days so that
    * they never decrease along a route.
    */
   protected Integer orarioInizioSimulazione;
   protected IDatiTipoCodice tipoRailML;
   /**
    * Extra itineraries per train, appended after the main "I:" itinerary; replaced by an empty map
    * in run() when null.
    */
   protected Map<TrenoRiferimento,LinkedHashSet<String>> itinerariSecondari;
   /**
    * Minimum dwell table matched by train category and station load factor; read only when
    * calcoloTDSMin is above 2.
    */
   protected List<DatiTDSMinimo> tdsMinimi;
   /**
    * Turns on the distributions document and the per-pass distribution references.
    */
   protected boolean distribuzioniManuali;
   /**
    * When true, the category description is prepended to the composition description, separated by
    * a space.
    */
   protected boolean composizioneConClassifica;
   /**
    * Dwell calculation level: above 1 the route's own minimum dwell replaces the scheduled one,
    * above 2 the tdsMinimi table is also applied.
    */
   protected int calcoloTDSMin;
   /**
    * Group data by group ID; its name is the first part of every distribution name.
    */
   protected Map<Integer,DatiGruppo> mapGruppi;
   /**
    * Distributions keyed first by location type ID, then by group ID; type 0 stands for a train's
    * first pass.
    */
   protected Map<Integer,Map<Integer,DatiDistribuzione>> mapDistribuzioniOnPeak;
   protected Map<Integer,Map<Integer,DatiDistribuzione>> mapDistribuzioniOffPeak;
   /**
    * Passed to DistribuzioniFile.aggiungiDistribuzione with every distribution written.
    */
   protected int arrotondamento;
   /**
    * Group of each train, created empty by the constructor; trains without a group get no
    * distributions and no dwell overrides.
    */
   protected Map<TrenoRiferimento,Integer> mapTrenoGruppo;
   /**
    * Per group, the dwell data by location that overrides the minimum dwell and the average dwell
    * delay of matching passes.
    */
   protected HashMap<Integer,LinkedList<DatiRitardoSosta>> mapDatiRitardiSoste;
   /**
    * Names already written to the distributions document; created only when distribuzioniManuali
    * is true.
    */
   private HashSet<String> distribuzioniInserite;
   private OreDiPunta oreDiPunta;
   private AreaSimulazione setSimulazione;
   /**
    * When true, a train's comment is used as its kind and shunting moves get an empty category
    * description.
    */
   protected boolean esportaCommentComeKind;

   /**
    * Stores the collaborators and starts mapTrenoGruppo empty; every other configuration field
    * keeps its default until the caller sets it.
    */
   public CalcoloCourses(MainWindowController trenoBase,InterfacciaOrario interfacciaOrario, DBConnector con,
                         ParserLogFrame2 log, ResourceBundle testi,
                         Map<Integer,DatiLocalitaFileSimulazione> mapDatiLocalitaZonaSimulazione,
                         String formatoOutput, AreaSimulazione setSimulazione)
   {
      this.trenoBase=trenoBase;
      
      this.interfacciaOrario=interfacciaOrario;
      this.con=con;
      this.log=log;

      this.testi=testi;


      
      mapTrenoGruppo=new HashMap<TrenoRiferimento,Integer>();
      this.mapDatiLocalitaZonaSimulazione=mapDatiLocalitaZonaSimulazione;

      this.formatoOutput=formatoOutput;
      
      this.setSimulazione=setSimulazione;
      
      esportaCommentComeKind=esportaCommentComeKind;
   }


   /**
    * The order matters: all OT routes are built before any train is written, because connection
    * checks read the partner train's OT route, and the distributions no train referenced are added
    * after all trains.
    */
   @Override
   public void run()   {
      // A missing type code or base file name ends the thread with no output and without calling
      // log.finish().
      if(tipoRailML==null)return;
      if(file==null)return;
      if(file.equals(""))return;
      if(itinerariSecondari==null)
      {
         // With an empty map each train's lookup yields null, which scriviCorsaOrarioTreno
         // replaces with an empty set.
         itinerariSecondari=new HashMap<TrenoRiferimento, LinkedHashSet<String>>();
      }

      // Reset so each run creates its own peak-hours helper lazily.
      oreDiPunta=null;
      
      // The output names come from the base name in the field this.file, e.g. "out" gives
      // out-courses.xml, out-timetable.xml and out-distributions.xml; the local variable file is
      // the timetable writer.
      Document xmlCorsa=CorseFile.creaFileCorse();
      OrarioFile file=new OrarioFile(log,testi);
      file.creaFileOrario(this.file+"-timetable.xml",formatoOutput);
      Document xmlDistribuzioni=null;
      // When manual distributions are off, xmlDistribuzioni stays null, and every later
      // distribution step checks for that.
      if(distribuzioniManuali)
      {
         xmlDistribuzioni=DistribuzioniFile.creaFileDistribuzioni();
         distribuzioniInserite=new HashSet<String>();
      }
      mapPercorsiRidottiOT=new HashMap<TrenoRiferimento,LinkedList<DatiPercorsoLocalitaOT>>();
      for(TrenoRiferimento idTreno:mapPercorsiRidotti.keySet())
      {
         mapPercorsiRidottiOT.put(idTreno,generaPercorsoRidottoOT(idTreno));
      }

      // mapPercorsiRidottiOT is a HashMap, so trains are written in hash order rather than in the
      // order of mapPercorsiRidotti.
      for(TrenoRiferimento idTreno:mapPercorsiRidottiOT.keySet())
      {
         scriviCorsaOrarioTreno(idTreno,xmlCorsa,file,xmlDistribuzioni,itinerariSecondari.get(idTreno));
      }
      if(xmlDistribuzioni!=null)
      {
         scriviDistribuzioniMancanti(xmlDistribuzioni);
      }

      // Shunting moves are written after all trains, into the same courses document and timetable
      // file.
      if(mapManovre!=null)
      {
         for(DatiCostruzioneManovra manovra:mapManovre.values())
         {
            scriviCorsaManovra(xmlCorsa,file,manovra);
         }
      }


      // The courses document is saved before the timetable file is closed, and the distributions
      // document is saved last.
      CorseFile.salva(this.file+"-courses.xml", xmlCorsa,formatoOutput);
      file.chiudi();
      if(xmlDistribuzioni!=null)
      {
         DistribuzioniFile.salva(this.file+"-distributions.xml", xmlDistribuzioni,formatoOutput);
      }
      log.logMessage(" ");
      log.finish();
   }


   /**
    * Adds every on-peak and off-peak distribution whose name is not yet in distribuzioniInserite,
    * including groups and location types no exported train referenced; the -P and -OP suffixes
    * keep the names of the two maps apart. distribuzioniInserite is non-null whenever
    * xmlDistribuzioni is, because run() creates both together.
    */
   private void scriviDistribuzioniMancanti(Document xmlDistribuzioni)
   {
      if(xmlDistribuzioni==null)return;
      if(mapDistribuzioniOnPeak!=null)
      {
         for(Integer idTipoLocalita:mapDistribuzioniOnPeak.keySet())
         {
            for(Integer idGruppo:mapDistribuzioniOnPeak.get(idTipoLocalita).keySet())
            {
               // A null name, from an unknown group or a missing name, is skipped.
               String nomeDistribuzione=generaNomeDistribuzione(idGruppo,idTipoLocalita,true);
               if(nomeDistribuzione!=null&&!distribuzioniInserite.contains(nomeDistribuzione))
               {
                  DistribuzioniFile.aggiungiDistribuzione(xmlDistribuzioni,nomeDistribuzione,mapDistribuzioniOnPeak.get(idTipoLocalita).get(idGruppo).percentualiDistribuzione,arrotondamento);
                  distribuzioniInserite.add(nomeDistribuzione);
               }
            }
         }
      }
      if(mapDistribuzioniOffPeak!=null)
      {
         for(Integer idTipoLocalita:mapDistribuzioniOffPeak.keySet())
         {
            for(Integer idGruppo:mapDistribuzioniOffPeak.get(idTipoLocalita).keySet())
            {
               String nomeDistribuzione=generaNomeDistribuzione(idGruppo,idTipoLocalita,false);
               if(nomeDistribuzione!=null&&!distribuzioniInserite.contains(nomeDistribuzione))
               {
                  DistribuzioniFile.aggiungiDistribuzione(xmlDistribuzioni,nomeDistribuzione,mapDistribuzioniOffPeak.get(idTipoLocalita).get(idGruppo).percentualiDistribuzione,arrotondamento);
                  distribuzioniInserite.add(nomeDistribuzione);
               }
            }
         }
      }
   }


   /**
    * Writes one train: it resolves the kind, composition and rank, attaches distribution names to
    * passes, adds the course entry, builds the connections to trains and shunting moves, and
    * finally adds the timetable entry. The train is dropped with a log message when no composition
    * is found.
    */
   private void scriviCorsaOrarioTreno(TrenoRiferimento idTreno,Document xmlCorsa,OrarioFile file,Document xmlDistribuzioni,
                                       LinkedHashSet<String> itinerari)
   {

      // A train with no secondary itineraries gets an empty set, so addAll below always has a set
      // to read.
      if(itinerari==null)
      {
         itinerari=new LinkedHashSet<String>();
      }

      // The category object from the train's category ID supplies the default kind, the
      // composition prefix and the turnaround lookups.
      IDatiCategoriaTreno tipoCategoria=interfacciaOrario.getTipologie().getCategorieTreno().getCategoria(interfacciaOrario.getTreni().getCategoriaTreno(idTreno));
      String descrizioneCategoria=tipoCategoria.getDescrizione(tipoRailML);
      String kindTreno;
      if(esportaCommentComeKind)
      {
         String commento=interfacciaOrario.getTreni().getCommento(idTreno);
         kindTreno=commento==null?"":commento;
      }
      else
      {
         kindTreno=descrizioneCategoria;
      }

      IDatiComposizione composizione=null;
      IDatiRango rango=null;
      Integer otOnTime=null;
      Integer otDelayed=null;
      // The composition is read from the first pass of the full route that lies inside the
      // simulation area; if that pass has none the train is skipped, and if no pass is inside the
      // area composizione stays null and the check further down skips the train.
      Iterator<DatiPercorsoLocalita> it=interfacciaOrario.getTreni().getPercorso(idTreno).iterator();
      while(it.hasNext())
      {
         DatiPercorsoLocalita datiPCL=it.next();
         if(!setSimulazione.localitaComprese.contains(datiPCL.idLocalita))continue;
         if(interfacciaOrario.getTreni().getComposizioneTreno(idTreno, datiPCL.passaggio)==null)
         {
            log.logMessage(MessageFormat.format(testi.getString("Corse.composizioneIgnota"), new Object[]{interfacciaOrario.getTreni().getNumeroTreno(idTreno)}));
            return;
         }
         composizione=interfacciaOrario.getTreni().getComposizioneTreno(idTreno, datiPCL.passaggio).getComposizione();
         break;
      }
      // Exceptions from the rank lookup are swallowed, including the one from a null composition,
      // so rango may stay null.
      try
      {
         rango=composizione.getRango();
      }
      catch(Exception e)
      {
      }
      // For family trains, OTonTime and OTdelayed are read from the family parameters; a missing
      // or non-numeric value stops parsing, e.g. only OTonTime=5 gives otOnTime 5 and otDelayed
      // null.
      if(!idTreno.isTrenoSingolo()&&interfacciaOrario.getFamiglie().getParametri(idTreno.getIDFamiglia())!=null)
      {
         Map qsMap=ParamsCodec.parseQueryString(interfacciaOrario.getFamiglie().getParametri(idTreno.getIDFamiglia()));
         try
         {
            otOnTime=Integer.parseInt((String)qsMap.get("OTonTime"));
            otDelayed=Integer.parseInt((String)qsMap.get("OTdelayed"));
         }
         catch(Exception e)
         {
         }
      }

      String descrizioneComposizione;
      String descrizioneRango;

      // A missing rank is only logged: the train is still exported with an empty rank description.
      if((composizione==null)||(rango==null))
      {
         if(composizione==null)
         {
            log.logMessage(MessageFormat.format(testi.getString("Corse.composizioneIgnota"), new Object[]{interfacciaOrario.getTreni().getNumeroTreno(idTreno)}));
            return;
         }
         else
         {
            log.logMessage(MessageFormat.format(testi.getString("Corse.rangoIgnoto"), new Object[]{interfacciaOrario.getTreni().getNumeroTreno(idTreno)}));
            descrizioneComposizione=composizione.getDescrizione(tipoRailML);
            if(composizioneConClassifica)descrizioneComposizione=descrizioneCategoria+" "+descrizioneComposizione;
            descrizioneRango="";
         }
      }
      else
      {
         descrizioneComposizione=composizione.getDescrizione(tipoRailML);
         descrizioneRango=rango.getDescrizione(tipoRailML);
         if(composizioneConClassifica)descrizioneComposizione=descrizioneCategoria+" "+descrizioneComposizione;
      }

      LinkedList<DatiPercorsoLocalitaOT> percorso=mapPercorsiRidottiOT.get(idTreno);
      // An empty reduced route means nothing is written for this train: no course, connections or
      // timetable.
      if(percorso.size()>0)
      {
         // The main itinerary comes first, followed by the secondary ones in their insertion
         // order.
         LinkedList<String> itinerariCorsa=new LinkedList<String>();
         if(mapCorrispondenzeTreniItinerari==null)
         {
            itinerariCorsa.add("I:"+interfacciaOrario.getTreni().getNumeroTreno(idTreno));
         }
         else
         {
            itinerariCorsa.add("I:"+mapCorrispondenzeTreniItinerari.get(interfacciaOrario.getTreni().getNumeroTreno(idTreno)));
         }
         itinerariCorsa.addAll(itinerari);
         // The course is marked as transit from the type of the first reduced pass only.
         boolean trenoTransito=percorso.get(0).tipoPassaggio.isTransito();
         if(distribuzioniManuali)
         {
            if(oreDiPunta==null)oreDiPunta=new OreDiPunta(trenoBase);
            Integer idGruppo=mapTrenoGruppo.get(idTreno);
            if(idGruppo!=null)
            {
               // Only the first pass and real stops get a distribution; passes without an arc are
               // skipped because the peak check needs the arc. primoPassaggio also turns false
               // when the first pass is skipped, so the next pass is treated as a later one.
               boolean primoPassaggio=true;
               for(DatiPercorsoLocalitaOT datiPassaggio:percorso)
               {
                  if(datiPassaggio.datiPercorsoArco==null
                     ||((datiPassaggio.tipoPassaggio.isTransito()||datiPassaggio.tipoPassaggio.isFermataServizio())
                        &&(!primoPassaggio)))
                  {
                     primoPassaggio=false;
                     continue;
                  }
                  // Peak membership is tested on this pass's arc and the train category, at the
                  // departure time or, when there is none, the arrival time.
                  boolean isOnPeak=interfacciaOrario.getTempi().isInTimeInterval(interfacciaOrario.getTreni().getCategoriaTreno(idTreno),
                                                                  datiPassaggio.datiPercorsoArco.idArco, datiPassaggio.oraPartenza==null?datiPassaggio.oraArrivo:datiPassaggio.oraPartenza);
                  // The first pass uses location type 0, which generaNomeDistribuzione names
                  // "<BEGIN>".
                  int idTipoLocalita=0;
                  if(!primoPassaggio)
                  {
                     idTipoLocalita=interfacciaOrario.getRete().getTipoDiLocalita(datiPassaggio.idLocalita).getID();
                  }
                  String nomeDistribuzione=generaNomeDistribuzione(idGruppo,idTipoLocalita,isOnPeak);
                  if(nomeDistribuzione!=null)
                  {
                     // A name already written is only referenced; the minimum dwell is cleared so
                     // that the distribution takes its place in the timetable.
                     if(distribuzioniInserite.contains(nomeDistribuzione))
                     {
                        datiPassaggio.distribuzionePartenza=nomeDistribuzione;
                        datiPassaggio.tempoDiSostaMinimo=null;
                     }
                     else
                     {
                        Map<Integer,Map<Integer,DatiDistribuzione>> distribuzioni=(isOnPeak?mapDistribuzioniOnPeak:mapDistribuzioniOffPeak);
                        Map<Integer,DatiDistribuzione> mapDistribuzione=distribuzioni.get(idTipoLocalita);
                        // In fake mode a missing location-type map is created and stored, so later
                        // passes with the same type find it.
                        if(mapDistribuzione==null&&distribuzioniFake)
                        {
                           mapDistribuzione=new HashMap<Integer, DatiDistribuzione>();
                           if(isOnPeak)mapDistribuzioniOnPeak.put(idTipoLocalita,mapDistribuzione);
                              else mapDistribuzioniOffPeak.put(idTipoLocalita,mapDistribuzione);

                        }
                        if(mapDistribuzione!=null)
                        {
                           DatiDistribuzione datiDistribuzione=mapDistribuzione.get(idGruppo);
                           if(datiDistribuzione==null&&distribuzioniFake)
                           {
                              datiDistribuzione=new DatiDistribuzione();
                              datiDistribuzione.idGruppo=idGruppo;
                              datiDistribuzione.idTipoLocalita=idTipoLocalita;
                              // A fake distribution has the single entry 0→1000; outside fake mode
                              // a distribution must have more than one entry to be written and
                              // referenced.
                              datiDistribuzione.percentualiDistribuzione.put(0,1000);
                              mapDistribuzione.put(idGruppo,datiDistribuzione);
                           }
                           // A distribution that is not written leaves the pass with its minimum
                           // dwell and no distribution name.
                           if(datiDistribuzione!=null&&(datiDistribuzione.percentualiDistribuzione.size()>1||distribuzioniFake))
                           {
                              DistribuzioniFile.aggiungiDistribuzione(xmlDistribuzioni,nomeDistribuzione,datiDistribuzione.percentualiDistribuzione,arrotondamento);
                              distribuzioniInserite.add(nomeDistribuzione);
                              datiPassaggio.distribuzionePartenza=nomeDistribuzione;
                              datiPassaggio.tempoDiSostaMinimo=null;
                           }
                        }
                     }
                  }                  
                  primoPassaggio=false;
               }
            }
         }


         if(descrizioneComposizione!=null)
         {
            String nomeLocalitaOrigine="";
            int collezioneTreno=interfacciaOrario.getTreni().getCollezioneTreno(idTreno);
            // The collection description is written into the course entry.
            DatiCollezione datiCollezione=interfacciaOrario.getCollezioni().getMappaCollezioni().get(collezioneTreno);
            String nomeCollezioneTreno=datiCollezione.descrizione;
            CorseFile.aggiungiCorsa(xmlCorsa,interfacciaOrario.getTreni().getNumeroTreno(idTreno),kindTreno,nomeCollezioneTreno,descrizioneComposizione,descrizioneRango,trenoTransito,itinerariCorsa,otOnTime,otDelayed);
         }
         LinkedList<DatiConnection> connections=null;
         if(calcolaConnections)
         {
            if(connections==null)connections=new LinkedList<DatiConnection>();
            // Each correspondence record of this train may produce one connection, naming the
            // partner trains and a connection type for each.
            List<DatiTrenoCorrispondente> lstTreniCorrispondenti=interfacciaOrario.getCorrispondenze().getCorrispondenzeDi(idTreno);
            for(DatiTrenoCorrispondente dtc:lstTreniCorrispondenti)
            {
               int passaggioArrivo=-1,passaggioPartenza=-1;
               int idArcoArrivo=0,idArcoPartenza=0;
               // The arrival arc is the outgoing arc of the pass before the arrival pass, index
               // passaggio-2 since pass numbers are taken as 1-based, e.g. arrival at pass 3 reads
               // element 1; failed lookups are ignored and the last successful one wins.
               for(TrenoPassaggioCorrispondenza tpc:dtc.idTreniInArrivo)
               {
                  try
                  {
                     idArcoArrivo=interfacciaOrario.getTreni().getPercorso(tpc.getIDTreno()).get(tpc.getPassaggio()-2).datiPercorsoArco.idArco;
                  }
                  catch(Exception ex)
                  {
                  }
                  if(tpc.getIDTreno().equals(idTreno))
                  {
                     passaggioArrivo=tpc.getPassaggio();
                  }
               }
               // The departure arc is the outgoing arc of the departure pass itself, index
               // passaggio-1.
               for(TrenoPassaggioCorrispondenza tpc:dtc.idTreniInPartenza)
               {
                  try
                  {
                     idArcoPartenza=interfacciaOrario.getTreni().getPercorso(tpc.getIDTreno()).get(tpc.getPassaggio()-1).datiPercorsoArco.idArco;
                  }
                  catch(Exception ex)
                  {
                  }
                  if(tpc.getIDTreno().equals(idTreno))
                  {
                     passaggioPartenza=tpc.getPassaggio();
                  }
               }
               boolean erroreInAggiunta=false;
               DatiConnection dataConnection=new DatiConnection();
               dataConnection.idTreno=idTreno;
               dataConnection.numeroTreno=interfacciaOrario.getTreni().getNumeroTreno(idTreno);
               // The connection is placed at this train's arrival pass if it arrives, otherwise at
               // its departure pass.
               dataConnection.passaggio=passaggioArrivo>0?passaggioArrivo:passaggioPartenza;
               boolean arcoAmmesso=true;
               // The reversal check runs only when both arcs were found; an unknown answer is
               // logged and reversal is then assumed allowed.
               if(idArcoArrivo!=0&&idArcoPartenza!=0)
               {
                  Boolean ammesso=interfacciaOrario.getLocalita().isInversioneMarcia(idArcoArrivo,idArcoPartenza,dtc.idLocalita);
                  if(ammesso==null)
                  {
                     log.logMessage(MessageFormat.format(testi.getString("Corse.mancanzaInformazioniDatiArcoLocalita"),
                                                       new Object[]{interfacciaOrario.getLocalita().getNomeLocalita(dtc.idLocalita,tipoRailML.getID())}));
                  }
                  else
                  {
                     arcoAmmesso=ammesso;
                  }
               }

               // The minimum connection time is the planned turnaround for this composition,
               // location, category and reversal flag.
               dataConnection.minConnTime=interfacciaOrario.getTempi().getPlannedTurnaround(composizione, dtc.idLocalita, tipoCategoria, arcoAmmesso, true,true);
               // When this train arrives, each other departing train in the export is linked. Its
               // ID and number are added before validation, and any error drops the whole
               // connection through erroreInAggiunta.
               if(passaggioArrivo>0)
               {
                  for(TrenoPassaggioCorrispondenza tpc:dtc.idTreniInPartenza)
                  {
                     if(!mapPercorsiRidotti.containsKey(tpc.getIDTreno()))continue;
                  
                     if(tpc.getIDTreno().equals(idTreno))continue;
                     dataConnection.idTrenoInteressato.addLast(tpc.getIDTreno());
                     dataConnection.primoNumeroTrenoInteressato.addLast(interfacciaOrario.getTreni().getNumeroTreno(tpc.getIDTreno()));
                     LinkedList<DatiPercorsoLocalitaOT> percorso2=mapPercorsiRidottiOT.get(tpc.getIDTreno());
                     if(percorso2==null)
                     {
                        log.logMessage(MessageFormat.format(testi.getString("Corse.erroreConnections"),new Object[]{
                                                          interfacciaOrario.getTreni().getNumeroTreno(idTreno),dataConnection.primoNumeroTrenoInteressato,dataConnection.primoNumeroTrenoInteressato}));
                        erroreInAggiunta=true;
                     }
                     else
                     {
                        DatiPercorsoLocalitaOT datiArrivo=passaggioDaPercorso(percorso,passaggioArrivo);
                        DatiPercorsoLocalitaOT datiPartenza=passaggioDaPercorso(percorso2,tpc.getPassaggio());
                        if((datiArrivo==null)||(datiPartenza==null))
                        {
                           log.logMessage(MessageFormat.format(testi.getString("Corse.erroreConnections"),new Object[]{
                                                             interfacciaOrario.getTreni().getNumeroTreno(idTreno),dataConnection.primoNumeroTrenoInteressato,dataConnection.primoNumeroTrenoInteressato}));
                           erroreInAggiunta=true;
                        }
                        else if((datiPartenza.idLocalita==datiArrivo.idLocalita)
                           &&(datiArrivo.oraArrivo!=null)&&(datiPartenza.oraPartenza!=null)
                             &&(datiArrivo.oraArrivo<datiPartenza.oraPartenza))
                        {
                           if(datiPartenza.tipoPassaggio.isFermata())
                           {
                              dataConnection.connectionType.addLast("join");
                           }
                           else
                           {
                              dataConnection.connectionType.addLast("split");
                           }
                        }
                        else
                        {
                           log.logMessage(MessageFormat.format(testi.getString("Corse.erroreOrari"),new Object[]{
                                                             interfacciaOrario.getTreni().getNumeroTreno(idTreno),dataConnection.primoNumeroTrenoInteressato,dataConnection.primoNumeroTrenoInteressato}));
                           erroreInAggiunta=true;
                        }
                     }
                  }
               }
               // When this train departs, each other arriving train in the export is added as a
               // join. This train's own arrival entry is also validated, though not added.
               if(passaggioPartenza>0)
               {
                  for(TrenoPassaggioCorrispondenza tpc:dtc.idTreniInArrivo)
                  {
                     if(mapPercorsiRidotti.containsKey(tpc.getIDTreno()))
                     {
                        if(!tpc.getIDTreno().equals(idTreno))
                        {
                           dataConnection.connectionType.addLast("join");
                           dataConnection.idTrenoInteressato.addLast(tpc.getIDTreno());
                           dataConnection.primoNumeroTrenoInteressato.addLast(interfacciaOrario.getTreni().getNumeroTreno(tpc.getIDTreno()));
                        }
                        LinkedList<DatiPercorsoLocalitaOT> percorso2=mapPercorsiRidottiOT.get(tpc.getIDTreno());
                        if(percorso2==null)
                        {
                           log.logMessage(MessageFormat.format(testi.getString("Corse.erroreConnections"),new Object[]{
                                                             interfacciaOrario.getTreni().getNumeroTreno(idTreno),dataConnection.primoNumeroTrenoInteressato,dataConnection.primoNumeroTrenoInteressato}));
                           erroreInAggiunta=true;
                        }
                        else
                        {
                           DatiPercorsoLocalitaOT datiPartenza=passaggioDaPercorso(percorso,passaggioPartenza);
                           DatiPercorsoLocalitaOT datiArrivo=passaggioDaPercorso(percorso2,tpc.getPassaggio());
                           if((datiPartenza==null)||(datiArrivo==null))
                           {
                              log.logMessage(MessageFormat.format(testi.getString("Corse.erroreConnections"),new Object[]{
                                                                interfacciaOrario.getTreni().getNumeroTreno(idTreno),dataConnection.primoNumeroTrenoInteressato,dataConnection.primoNumeroTrenoInteressato}));
                              erroreInAggiunta=true;
                           }
                           else
                           {
                              // An arrival without a time is logged as a cordon location but does
                              // not count as an error.
                              if(datiArrivo.oraArrivo==null)
                              {
                                 log.logMessage(MessageFormat.format(testi.getString("Corse.connectionInLocalitaCordone"),new Object[]{
                                                                   interfacciaOrario.getTreni().getNumeroTreno(idTreno)}));
                              }
                              else if((datiArrivo.idLocalita==datiPartenza.idLocalita)
                                 &&(datiArrivo.oraArrivo<datiPartenza.oraPartenza))
                              {
                                 // connessione valida: stessa località e arrivo prima della partenza
                              }
                              else
                              {
                                 log.logMessage(MessageFormat.format(testi.getString("Corse.erroreOrari"),new Object[]{
                                                                   interfacciaOrario.getTreni().getNumeroTreno(idTreno),dataConnection.primoNumeroTrenoInteressato,dataConnection.primoNumeroTrenoInteressato}));
                                 erroreInAggiunta=true;
                              }
                           }
                        }
                     }
                  }
               }
               // Only connections with no error, where this train actually arrives or departs, are
               // kept.
               if(!erroreInAggiunta)
               {
                  if(passaggioArrivo>0||passaggioPartenza>0)
                  {
                     connections.add(dataConnection);
                  }
               }
            }
         }
         // Each shunting move is matched by correspondence ID; entries of any train with that ID
         // are counted, while only the records that name this train are collected.
         if(mapManovre!=null)
         {
            List<DatiTrenoCorrispondente> lstTreniCorrispondenti=interfacciaOrario.getCorrispondenze().getCorrispondenzeDi(idTreno);
            Iterator<DatiCostruzioneManovra> it3=mapManovre.values().iterator();
            while(it3.hasNext())
            {
               DatiCostruzioneManovra datiManovra=it3.next();
               Set<DatiTrenoCorrispondente> treniCorrispondentiConIdCorrispondenza=new HashSet<DatiTrenoCorrispondente>();
               int idTreniCorr=0;
               int passaggio=-1;
               for(DatiTrenoCorrispondente dtc:lstTreniCorrispondenti)
               {
                  for(TrenoPassaggioCorrispondenza tpc:dtc.idTreniInArrivo)
                  {
                     if(dtc.getIDCorrispondenza()==datiManovra.idCorrispondenza)
                     {
                        idTreniCorr++;
                        if(tpc.getIDTreno().equals(idTreno))
                        {
                           treniCorrispondentiConIdCorrispondenza.add(dtc);
                           passaggio=tpc.getPassaggio();
                        }
                     }
                  }
                  for(TrenoPassaggioCorrispondenza tpc:dtc.idTreniInPartenza)
                  {
                     if(dtc.getIDCorrispondenza()==datiManovra.idCorrispondenza)
                     {
                        idTreniCorr++;
                        if(tpc.getIDTreno().equals(idTreno))
                        {
                           treniCorrispondentiConIdCorrispondenza.add(dtc);
                           passaggio=tpc.getPassaggio();
                        }
                     }
                  }
               }
               // Exactly one matching record links the train to the move; several, or none when
               // other trains match, only log a message.
               if(treniCorrispondentiConIdCorrispondenza.size()==1)
               {
                  if(connections==null)connections=new LinkedList<DatiConnection>();
                  DatiTrenoCorrispondente dtc=treniCorrispondentiConIdCorrispondenza.iterator().next();
                  DatiConnection dataConnection=new DatiConnection();
                  dataConnection.idTreno=idTreno;
                  dataConnection.passaggio=passaggio;
                  // The move turnaround is computed with reversal always allowed.
                  dataConnection.minConnTime=interfacciaOrario.getTempi().getPlannedTurnaround(composizione, dtc.idLocalita, tipoCategoria, true,true,true);;
                  // Arriving trains get join when the move comes from the depot, otherwise split;
                  // departing trains get normal from the depot, otherwise split.
                  if(dtc.isInArrivo(idTreno))
                  {
                     dataConnection.connectionType.addLast(datiManovra.arrivoDaDeposito?"join":"split");
                  }
                  else
                  {
                     dataConnection.connectionType.addLast(datiManovra.arrivoDaDeposito?"normal":"split");
                  }

                  dataConnection.primoNumeroTrenoInteressato.addLast(datiManovra.numeroManovra);
                  connections.add(dataConnection);

               }
               else
               {
                  if(idTreniCorr>0)
                  {
                     log.logMessage("TODO: corrispondenza ignota");
                  }
               }
            }
         }
         // connections stays null when connections are off and no shunting move matched.
         file.aggiungiOrarioTreno(idTreno,interfacciaOrario,interfacciaOrario.getTreni().getNumeroTreno(idTreno),percorso,mapDatiLocalitaZonaSimulazione,connections);
      }
   }


   /**
    * Writes a shunting move as a two-pass course: depot to location when arrivoDaDeposito is true,
    * otherwise location to depot. The move departs at oraInizioManovra and arrives at
    * oraInizioManovra plus durataManovra when a duration is given, e.g. 30000+600 gives 30600.
    */
   private void scriviCorsaManovra(Document xmlCorsa,OrarioFile file,DatiCostruzioneManovra manovra)
   {
      String descrizioneCategoria;
      if(esportaCommentComeKind)
      {
         descrizioneCategoria="";
      }
      else
      {
         IDatiCategoriaTreno categoria=manovra.categoria;
         if(categoria!=null)
         {
            descrizioneCategoria=categoria.getDescrizione(tipoRailML);
         }
         else
         {
            // A move without a category takes the description of the first category in the list.
            descrizioneCategoria=(interfacciaOrario.getTipologie().getCategorieTreno().getElenco().iterator().next()
                                  .getDescrizione(tipoRailML));
         }
      }


      String descrizioneComposizione;
      String descrizioneRango;
      IDatiRango rango=null;
      String numeroUIC=null,numeroUICTipo=null;
      try
      {
         rango=manovra.composizione.getRango();
      }
      catch(Exception e)
      {
      }



      // Unlike a train, a move with a missing composition or rank is still written, with
      // composition "Default", an empty rank and no category prefix.
      if((manovra.composizione==null)||(rango==null))
      {
         log.logMessage(MessageFormat.format(testi.getString("Corse.composizioneIgnota"), new Object[]{
                                                       manovra.numeroManovra}));
            descrizioneComposizione="Default";
            descrizioneRango="";
      }
      else
      {
         descrizioneComposizione=manovra.composizione.getDescrizione(tipoRailML);
         descrizioneRango=rango.getDescrizione(tipoRailML);
         if(composizioneConClassifica)
         {
            descrizioneComposizione=descrizioneCategoria+" "+descrizioneComposizione;
         }
      }

      List<DatiPercorsoLocalitaOT> percorso=new LinkedList<DatiPercorsoLocalitaOT>();
      if(manovra.arrivoDaDeposito)
      {
         DatiPercorsoLocalitaOT datiPrimo=new DatiPercorsoLocalitaOT();
         datiPrimo.idLocalita=manovra.deposito.getID();
         datiPrimo.passaggio=1;
         datiPrimo.tipoPassaggio=TipoPassaggio.PARTENZA;
         datiPrimo.oraPartenza=manovra.oraInizioManovra;
         percorso.add(datiPrimo);

         DatiPercorsoLocalitaOT datiUltimo=new DatiPercorsoLocalitaOT();
         datiUltimo.idLocalita=manovra.localita.getID();
         datiUltimo.passaggio=2;
         datiUltimo.tipoPassaggio=TipoPassaggio.ARRIVO;
         if(manovra.durataManovra!=null)
         {
            datiUltimo.oraArrivo=manovra.oraInizioManovra+manovra.durataManovra;
         }
         percorso.add(datiUltimo);

      }
      else
      {
         DatiPercorsoLocalitaOT datiPrimo=new DatiPercorsoLocalitaOT();
         datiPrimo.idLocalita=manovra.localita.getID();
         datiPrimo.passaggio=1;
         datiPrimo.tipoPassaggio=TipoPassaggio.PARTENZA;
         datiPrimo.oraPartenza=manovra.oraInizioManovra;
         percorso.add(datiPrimo);

         DatiPercorsoLocalitaOT datiUltimo=new DatiPercorsoLocalitaOT();
         datiUltimo.idLocalita=manovra.deposito.getID();
         datiUltimo.passaggio=2;
         datiUltimo.tipoPassaggio=TipoPassaggio.ARRIVO;
         if(manovra.durataManovra!=null)
         {
            datiUltimo.oraArrivo=manovra.oraInizioManovra+manovra.durataManovra;
         }
         percorso.add(datiUltimo);
      }
      LinkedList<String> itinerariManovra;
      {
         itinerariManovra=manovra.itinerariManovra;
      }
      boolean trenoTransito=false;

      if(descrizioneComposizione!=null)
      {
         // A move has no collection and no OT values, and is never a transit course.
         CorseFile.aggiungiCorsa(xmlCorsa,manovra.numeroManovra,descrizioneCategoria,"",descrizioneComposizione,descrizioneRango,trenoTransito,itinerariManovra,null,null);
      }

      List<DatiConnection> connections=new LinkedList<DatiConnection>();



      
      // From the depot, entering trains join and leaving trains split at pass 2, the location;
      // otherwise entering trains get normal and leaving trains split at pass 1; every connection
      // uses the move's tdsMinimo.
      if(manovra.arrivoDaDeposito)
      {
         Iterator<String> it4=manovra.numeriTrenoIngresso.iterator();
         while(it4.hasNext())
         {
            DatiConnection dataConnection=new DatiConnection();
            dataConnection.connectionType.addLast("join");
            dataConnection.primoNumeroTrenoInteressato.addLast(it4.next());
            dataConnection.numeroTreno=manovra.numeroManovra;
            dataConnection.minConnTime=manovra.tdsMinimo;
            dataConnection.passaggio=2;
            connections.add(dataConnection);

         }
         it4=manovra.numeriTrenoUscita.iterator();
         while(it4.hasNext())
         {
            DatiConnection dataConnection=new DatiConnection();
            dataConnection.connectionType.addLast("split");
            dataConnection.primoNumeroTrenoInteressato.addLast(it4.next());
            dataConnection.numeroTreno=manovra.numeroManovra;
            dataConnection.minConnTime=manovra.tdsMinimo;
            dataConnection.passaggio=2;
            connections.add(dataConnection);

         }
      }
      else
      {
         Iterator<String> it4=manovra.numeriTrenoIngresso.iterator();
         while(it4.hasNext())
         {
            DatiConnection dataConnection=new DatiConnection();
            dataConnection.connectionType.addLast("normal");
            dataConnection.primoNumeroTrenoInteressato.addLast(it4.next());
            dataConnection.numeroTreno=manovra.numeroManovra;
            dataConnection.minConnTime=manovra.tdsMinimo;
            dataConnection.passaggio=1;
            connections.add(dataConnection);

         }
         it4=manovra.numeriTrenoUscita.iterator();
         while(it4.hasNext())
         {
            DatiConnection dataConnection=new DatiConnection();
            dataConnection.connectionType.addLast("split");
            dataConnection.primoNumeroTrenoInteressato.addLast(it4.next());
            dataConnection.numeroTreno=manovra.numeroManovra;
            dataConnection.minConnTime=manovra.tdsMinimo;
            dataConnection.passaggio=1;
            connections.add(dataConnection);

         }
      }


      // The train ID is null because a move is not a timetable train; it is identified by
      // numeroManovra.
      file.aggiungiOrarioTreno(null,interfacciaOrario,manovra.numeroManovra,percorso,mapDatiLocalitaZonaSimulazione,connections);
   }

   /**
    * Converts a train's reduced route into OT passes: it copies the location, arc and track,
    * computes the minimum dwell at stops, rounds the times, shifts them by whole days when a start
    * hour is set, and applies per-group dwell overrides. Requires the train to be present in
    * mapPercorsiRidotti.
    */
   private LinkedList<DatiPercorsoLocalitaOT> generaPercorsoRidottoOT(TrenoRiferimento idTreno)
   {
      LinkedList<DatiPercorsoLocalitaOT> percorso=new LinkedList<DatiPercorsoLocalitaOT>();
      LinkedList<DatiPercorsoLocalita> percorsoRidotto=mapPercorsiRidotti.get(idTreno);
      // oraRef is the earliest rounded time of the first pass, plus a day when the first departure
      // is before the start hour; e.g. start hour 4 (14400) and departure 3600 give oraRef 90000.
      // This needs a non-empty route whose first pass has a departure time.
      int oraRef=-1;
      if(orarioInizioSimulazione!=null)
      {
         int oraPartenzaPrimo=percorsoRidotto.getFirst().oraPartenza;
         // The reference is the earliest rounded time of the first pass.
         int oraPrimaArrotondata=arrotonda(oraPartenzaPrimo);
         Integer oraArrivoPrimo=arrotonda(percorsoRidotto.getFirst().oraArrivo);
         if(oraArrivoPrimo!=null&&oraArrivoPrimo<oraPrimaArrotondata)oraPrimaArrotondata=oraArrivoPrimo;
         oraRef=oraPrimaArrotondata+(oraPartenzaPrimo<(3600*orarioInizioSimulazione)?86400:0);
      }
      if(oreDiPunta==null&&calcoloTDSMin>2)
      {
         oreDiPunta=new OreDiPunta(trenoBase);
      }
      int categoriaTreno=interfacciaOrario.getTreni().getCategoriaTreno(idTreno);
      // Arc of the previous pass, 0 for the first; it drives the reversal and peak checks and
      // whether an arrival time is kept.
      int idArcoPre=0;
      Iterator<DatiPercorsoLocalita> it6=percorsoRidotto.iterator();
      while(it6.hasNext())
      {
         DatiPercorsoLocalitaOT datiPassaggio=new DatiPercorsoLocalitaOT();
         DatiPercorsoLocalita datiPCL=it6.next();
         datiPassaggio.datiPercorsoArco=datiPCL.datiPercorsoArco;
         datiPassaggio.idTreno=datiPCL.idTreno;
         datiPassaggio.idLocalita=datiPCL.idLocalita;
         datiPassaggio.idBinarioPiazzamento=datiPCL.idBinarioPiazzamento;
         // Only stops with both times get a dwell: service stops get 0, other stops the scheduled
         // difference (arrival 100, departure 160 gives 60), then the route's own minimum at level
         // 2 and the table at level 3.
         if(datiPCL.oraPartenza!=null&&datiPCL.oraArrivo!=null&&datiPCL.tipoPassaggio.isFermata())
         {
            if(datiPCL.tipoPassaggio.isFermataServizio())
            {
               datiPassaggio.tempoDiSostaMinimo=0;
               datiPassaggio.ritardoMedioDiSosta=null;
            }
            else
            {
               datiPassaggio.tempoDiSostaMinimo=datiPCL.oraPartenza-datiPCL.oraArrivo;
               if(datiPCL.tempoDiSostaMinimo!=null&&calcoloTDSMin>1)datiPassaggio.tempoDiSostaMinimo=datiPCL.tempoDiSostaMinimo;
               if(calcoloTDSMin>2)
               {
                  int idArcoSuc=datiPCL.datiPercorsoArco==null?0:datiPCL.datiPercorsoArco.idArco;
                  // A null answer from the reversal check is treated like no reversal.
                  Boolean arcoAmmesso=interfacciaOrario.getLocalita().isInversioneMarcia(idArcoPre,idArcoSuc,datiPCL.idLocalita);
                  // Every matching row overwrites the value, so the last match wins: reversal
                  // gives deltaTDSGiro, otherwise the peak value applies when there is no off-peak
                  // value or the arrival on the incoming arc falls in the peak interval.
                  Iterator<DatiTDSMinimo> it10=tdsMinimi.iterator();
                  while(it10.hasNext())
                  {
                     DatiTDSMinimo tds=it10.next();
                     if(tds.getCategoriaTreno().getID()==categoriaTreno
                        &&tds.getStationLoadFactor().getID()==interfacciaOrario.getLocalita().getMappaLocalita().get(datiPCL.idLocalita).getStationLoadFactor().getID())
                     {
                        if(arcoAmmesso!=null&&arcoAmmesso)
                        {
                              datiPassaggio.tempoDiSostaMinimo=tds.deltaTDSGiro;
                        }
                        else
                        {
                           if(tds.tdsMinimoMorbida==null)
                           {
                              datiPassaggio.tempoDiSostaMinimo=tds.tdsMinimoPunta;
                           }
                           else
                           {
                              if(
                                 interfacciaOrario.getTempi().isInTimeInterval(categoriaTreno, idArcoPre, datiPCL.oraArrivo)
                                 )
                              {
                                 datiPassaggio.tempoDiSostaMinimo=tds.tdsMinimoPunta;
                              }
                              else
                              {
                                 datiPassaggio.tempoDiSostaMinimo=tds.tdsMinimoMorbida;
                              }
                           }
                        }
                     }
                  }
               }
            }
         }
         // The && binds tighter than ||, so the arrival is kept after a previous arc, or on a stop
         // at a border station; otherwise the pass, usually the first, has no arrival time.
         if((idArcoPre>0)||interfacciaOrario.getLocalita().getMappaLocalita().get(datiPCL.idLocalita).stazioneDiConfine
            &&datiPCL.tipoPassaggio.isFermata())
         {
            datiPassaggio.oraArrivo=arrotonda(datiPCL.oraArrivo);
         }
         else
         {
            datiPassaggio.oraArrivo=null;
         }
         datiPassaggio.oraPartenza=arrotonda(datiPCL.oraPartenza);
         datiPassaggio.passaggio=datiPCL.passaggio;
         datiPassaggio.tipoPassaggio=datiPCL.tipoPassaggio;
         // Each time is raised by whole days until it is not before the previous one, e.g.
         // departure 86000 followed by arrival 200 becomes 86600.
         if(orarioInizioSimulazione!=null)
         {

            if(datiPassaggio.oraArrivo!=null)
            {
               while(datiPassaggio.oraArrivo<oraRef)
               {
                  datiPassaggio.oraArrivo+=86400;
               }
               oraRef=datiPassaggio.oraArrivo;
            }
            if(datiPassaggio.oraPartenza!=null)
            {
               while(datiPassaggio.oraPartenza<oraRef)
               {
                  datiPassaggio.oraPartenza+=86400;
               }
               oraRef=datiPassaggio.oraPartenza;
            }

         }
         // Group dwell data overrides the minimum dwell and sets the average dwell delay at
         // matching locations for non-service passes, rounded to the nearest integer (42.6 gives
         // 43); the last matching entry wins.
         Integer idGruppo=mapTrenoGruppo.get(idTreno);
         if(idGruppo!=null&&mapDatiRitardiSoste!=null&&!datiPCL.tipoPassaggio.isFermataServizio())
         {
            LinkedList<DatiRitardoSosta> lstRitardiSoste=mapDatiRitardiSoste.get(idGruppo);
            if(lstRitardiSoste!=null)
            {
               Iterator<DatiRitardoSosta> it7=lstRitardiSoste.iterator();
               while(it7.hasNext())
               {
                  DatiRitardoSosta rs=it7.next();
                  if((rs.idLocalita==datiPassaggio.idLocalita)&&rs.tdsMedio!=null&&rs.tdsMinimo!=null)
                  {
                     datiPassaggio.ritardoMedioDiSosta=(int)Math.round(rs.tdsMedio);
                     datiPassaggio.tempoDiSostaMinimo=(int)Math.round(rs.tdsMinimo);
                  }
               }
            }
         }
         percorso.add(datiPassaggio);
         idArcoPre=datiPCL.datiPercorsoArco==null?0:datiPCL.datiPercorsoArco.idArco;
      }
      return percorso;
   }
   

   /**
    * Rounds a time to a multiple of tempoArrotondamento: with step 60 and value 150, arrotonda
    * gives 180 (2.5 rounds up), tronca gives 120 and eccesso gives 180. Null passes through, and
    * an unknown mode throws.
    */
   private Integer arrotonda(Integer valore)
   {
      if(valore==null)return null;
      if(tipoArrotondamento==null)return valore;
      if(CreaCourses.TipoArrotondamento.nessuno==tipoArrotondamento)return valore;
      Float valoreF=valore.floatValue();
      if(CreaCourses.TipoArrotondamento.arrotonda==tipoArrotondamento)
      {
         return Math.round((valoreF/tempoArrotondamento))*tempoArrotondamento;
      }
      else if(CreaCourses.TipoArrotondamento.tronca==tipoArrotondamento)
      {
         return (int)Math.floor((valoreF/tempoArrotondamento))*tempoArrotondamento;
      }
      else if(CreaCourses.TipoArrotondamento.eccesso==tipoArrotondamento)
      {
         return (int)Math.ceil((valoreF/tempoArrotondamento))*tempoArrotondamento;
      }
      throw new RuntimeException("Error in rounding");
   }



   /**
    * Builds "M-<group>-<location type>-P" or "-OP", e.g. group G1, type Station, off-peak gives
    * "M-G1-Station-OP"; type IDs of 0 or below use "<BEGIN>". Returns null when the group is
    * unknown or either name is null, and callers skip null names.
    */
   private String generaNomeDistribuzione(int idGruppo,int idTipoLocalita,boolean onPeak)
   {
      DatiGruppo gruppo=mapGruppi.get(idGruppo);
      if(gruppo==null)return null;
      String nomeGruppo=gruppo.nome;
      String descrizioneTipoLocalita="<BEGIN>";
      if(idTipoLocalita>0)descrizioneTipoLocalita=interfacciaOrario.getTipologie().getTipiDiLocalita().get(idTipoLocalita).getDescrizione(tipoRailML);
      if(nomeGruppo==null||descrizioneTipoLocalita==null)return null;
      String nomeDistribuzione="M-"+nomeGruppo+"-"+descrizioneTipoLocalita;
      if(onPeak)
      {
         nomeDistribuzione+="-P";
      }
      else
      {
         nomeDistribuzione+="-OP";
      }
      return nomeDistribuzione;
   }



   /**
    * Linear search for the first pass with the given pass number; returns null when there is none,
    * which callers log as a connection error.
    */
   private DatiPercorsoLocalitaOT passaggioDaPercorso(LinkedList<DatiPercorsoLocalitaOT> percorso, int passaggio)
   {
      Iterator<DatiPercorsoLocalitaOT> it=percorso.iterator();
      while(it.hasNext())
      {
         DatiPercorsoLocalitaOT dpl=it.next();
         if(dpl.passaggio==passaggio)return dpl;
      }
      return null;
   }
}
