package com.cymelia.database;

import com.cymelia.core.operators.CodeTypeRegistry;
import com.cymelia.core.operators.DescrizioneColorata;
import com.cymelia.core.operators.PlatformHandler;
import com.cymelia.strutture.DatiComposizione;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRango;
import com.cymelia.strutture.IDatiStationLoadFactor;
import com.cymelia.strutture.IDatiTipoCodice;
import com.cymelia.strutture.IDatiTipoDiLocalita;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;
import java.sql.Types;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

/**
 * Carica e salva su DB i dati di uno scenario.
 * I metodi che accedono al DB richiedono che una transazione sia gia' iniziata.
 */
public class ScenarioStore {
   private Statement statement;
   private Connection connection;

   /** Semaforo della transazione: se non ci sono permessi disponibili, una transazione e' in corso. */
   private Semaphore transactionLock = new Semaphore(1);

   /** ID autoincrementale dello scenario. */
   private int scenarioId;

   private OrarioListener calendarContext;

   private IdGenerator auxFactory;

   private static final long MAX_ID = 2147483646L;

   /** Se devo fare una insert, in questa lista ho i valori reservati per tblComposizione.IDComposizione. */
   private final LinkedList<Integer> composizioneIds = new LinkedList<Integer>();

   private final LinkedList<Integer> reservedIds = new LinkedList<>();
   private final LinkedList<Integer> queuedIds = new LinkedList<>();
   private final LinkedList<Integer> bufferedIds = new LinkedList<>();

   /**
    * Carica dal DB tutte le composizioni dello scenario.
    */
   public PlatformHandler loadCompositions(CodeTypeRegistry codeTypeRegistry,
                                           TimetableInterface timetable) throws SQLException {
      // The lock works inverted: a transaction is open only while no permit is left, so a free
      // permit means this call came before the transaction began.
      if (transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }

      // Carica le descrizioni delle composizioni.
      HashMap<Integer, HashMap<IDatiTipoCodice, String>> allDescriptions = new HashMap<>();

      ResultSet rsDescr = statement.executeQuery(
         "SELECT \"IDComposizione\", \"IDTipoCodice\", \"Descrizione\" FROM \"tblComposizioneCodice\";");
      while (rsDescr.next()) {
         int idComp = rsDescr.getInt("IDComposizione");
         HashMap<IDatiTipoCodice, String> descr = allDescriptions.get(idComp);
         if (descr == null) {
            descr = new HashMap<>();
            allDescriptions.put(idComp, descr);
         }
         descr.put(codeTypeRegistry.getTipoCodice(rsDescr.getInt("IDTipoCodice")),
                   rsDescr.getString("Descrizione"));
      }
      rsDescr.close();

      // Carica le parti delle composizioni.
      HashMap<Integer, LinkedList<IDatiParteComposizione>> partiComposizione = new HashMap<>();

      // Carica le parti di composizione.
      HashMap<Integer, IDatiParteComposizione> parteById = new HashMap<>();
      for (IDatiParteComposizione parte : timetable.getAnagrafica().getPartiComposizione().getElementi()) {
         parteById.put(parte.getID(), parte);
      }

      // Carica i ranghi.
      HashMap<Integer, IDatiRango> rangoById = new HashMap<>();
      for (IDatiRango rango : timetable.getAnagrafica().getRanghi().getElementi()) {
         rangoById.put(rango.getID(), rango);
      }

      // Carica i gestori delle infrastrutture.
      HashMap<Integer,DescrizioneColorata> infrastrutturaById = new HashMap<>();
      for (DescrizioneColorata gestore : timetable.getAnagrafica().getGestori().getElementi()) {
         infrastrutturaById.put(gestore.getID(), gestore);
      }

      ResultSet rsParti = statement.executeQuery(
         "SELECT \"IDComposizione\", \"Progressivo\", \"IDParteComposizione\" FROM \"tblComposizioneParte\" ORDER BY " +
         "\"IDComposizione\", \"Progressivo\"");
      while (rsParti.next()) {
         int idComp = rsParti.getInt(1);
         LinkedList<IDatiParteComposizione> parti = partiComposizione.get(idComp);
         if (parti == null) {
            parti = new LinkedList<>();
            partiComposizione.put(idComp, parti);
         }
         // The ORDER BY on Progressivo makes addLast rebuild each part list in stored order. A
         // part ID that the anagrafica does not know adds a null element.
         parti.addLast(parteById.get(rsParti.getInt(3)));
      }
	   rsParti.close();

      HashSet<DatiComposizione> datiComp = new HashSet<>();

      // Carica i dati di base delle composizioni.
      ResultSet rsCompd = statement.executeQuery(
    	         "SELECT * FROM \"tblComposizione\" ORDER BY \"IDComposizione\";");
      while (rsCompd.next()) {
         int id = rsCompd.getInt("IDComposizione");
         String uuid = rsCompd.getString("UUID");
         // An IDGestore or IDRango that is missing from the anagrafica maps to null.
         DescrizioneColorata gestore = infrastrutturaById.get(rsCompd.getInt("IDGestore"));
         // getInt returns 0 for SQL NULL, so wasNull must be checked right after each read to tell
         // NULL apart from a stored 0; the same applies to every nullable column below.
         Integer tempoMinimoDiInversione = rsCompd.getInt("TempoMinimoDiInversione");
         if (rsCompd.wasNull()) { tempoMinimoDiInversione = null; }
         IDatiRango rango = rangoById.get(rsCompd.getInt("IDRango"));
         Integer lunghezza = rsCompd.getInt("Lunghezza");
         if (rsCompd.wasNull()) { lunghezza = null; }
         Integer postiASedere = rsCompd.getInt("PostiASedere");
         if (rsCompd.wasNull()) { postiASedere = null; }
         Integer postiInPiedi = rsCompd.getInt("PostiInPiedi");
         if (rsCompd.wasNull()) { postiInPiedi = null; }
         Integer velocitaMassima = rsCompd.getInt("VelocitaMassima");
         if (rsCompd.wasNull()) { velocitaMassima = null; }

         Integer bwp = rsCompd.getInt("BWP");
         if (rsCompd.wasNull()) { bwp = null; }
         Integer tara = rsCompd.getInt("Tara");
         if (rsCompd.wasNull()) { tara = null; }
         Integer pesoLordo = rsCompd.getInt("PesoLordo");
         if (rsCompd.wasNull()) { pesoLordo = null; }
         Integer pesoRimorchiato = rsCompd.getInt("PesoRimorchiato");
         if (rsCompd.wasNull()) { pesoRimorchiato = null; }

         // A composizione with no part rows gets an empty list, never null.
         List<IDatiParteComposizione> parti = partiComposizione.getOrDefault(id, new LinkedList<>());

         // Si caricano solo le composizioni che hanno descrizioni.
         DatiComposizione compData;
         // A composizione with no rows in tblComposizioneCodice is skipped on load.
         // insertComposizioni likewise stores only composizioni with a non-empty description map.
         if (allDescriptions.containsKey(id)) {
        	 compData = new DatiComposizione(id, uuid, tempoMinimoDiInversione, rango, gestore,
        	         lunghezza, postiASedere, postiInPiedi, velocitaMassima, tara, pesoLordo, pesoRimorchiato,
        	         bwp, parti, allDescriptions.get(id), calendarContext, false);
        	 datiComp.add(compData);
         }
      }

	   rsCompd.close();
      return new PlatformHandler(datiComp, codeTypeRegistry, calendarContext, timetable, auxFactory);
   }

   /** Riserva count valori di IDComposizione dalla sequenza. */
   public void reserveComposizioneIds(final int count) throws SQLException {
      // The reserved values are appended, so IDs still unused from an earlier reservation come out
      // before these.
      composizioneIds.addAll(nextSequenceValues("tblComposizione_IDComposizione_seq", count));
   }

   /** Ritorna un IDComposizione gia' riservato o, se non ce ne sono, il prossimo valore della sequenza. */
   public int nextComposizioneId() throws SQLException {
      // Reserved IDs are used first in FIFO order. Only when the list is empty is one nextval
      // fetched per call.
      if (composizioneIds.size() > 0) { return composizioneIds.removeFirst(); }
      ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblComposizione_IDComposizione_seq\"')");
      rs.next();
      int id = rs.getInt(1);
      rs.close();
      return id;
   }

   /** Inserisce nuove composizioni. */
   public void insertComposizioni(Iterable<DatiComposizione> composizioni) throws SQLException {
      if(transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }

      PreparedStatement insertCompd = connection.prepareStatement(
    	  "INSERT INTO \"tblComposizione\"(\"IDComposizione\", \"IDGestore\", " +
          "\"TempoMinimoDiInversione\", \"UUID\", \"IDRango\", \"Lunghezza\", \"PostiASedere\", \"PostiInPiedi\", " +
          "\"VelocitaMassima\", \"BWP\", \"Tara\", \"PesoLordo\", \"PesoRimorchiato\") " +
    	  "VALUES (?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?, ?);");
      PreparedStatement insertDescr = connection.prepareStatement("INSERT INTO \"tblComposizioneCodice\""+
         "(\"IDComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
      PreparedStatement insertParti = connection.prepareStatement("INSERT INTO \"tblComposizioneParte\""+
         "(\"IDComposizione\", \"Progressivo\", \"IDParteComposizione\") VALUES (?, ?, ?)");

      for(DatiComposizione comp : composizioni) {
    	// salvo solo le composizioni che hanno descrizioni
  		if(!comp.getMappaDescrizioni().isEmpty()) {
  			// Main statement.
  			insertCompd.setInt(1, comp.getID());
  			if (comp.getGestore() == null) {
  				insertCompd.setNull(2, Types.INTEGER);
  			} else {
  				insertCompd.setInt(2, comp.getGestore().getID());
  			}
  			if (comp.getTempoMinimoDiInversione() == null) {
  				insertCompd.setNull(3, Types.INTEGER);
  			} else {
  				insertCompd.setInt(3, comp.getTempoMinimoDiInversione());
  			}
  			insertCompd.setString(4, comp.getUUID());
  			// getRango() is dereferenced without a null check, so every composizione saved here
  			// needs a rango.
  			insertCompd.setInt(5, comp.getRango().getID());
  			if (comp.getLunghezza() == null) {
  				insertCompd.setNull(6, Types.INTEGER);
  			} else {
  	    		insertCompd.setInt(6, comp.getLunghezza());
  			}
  			if (comp.getPostiASedere() == null) {
  				insertCompd.setNull(7, Types.INTEGER);
  			} else {
  				insertCompd.setInt(7, comp.getPostiASedere());
  			}
  			if (comp.getPostiInPiedi() == null) {
  				insertCompd.setNull(8, Types.INTEGER);
  			} else {
  	    		insertCompd.setInt(8, comp.getPostiInPiedi());
  			}
  			if (comp.getVelocitaMassima() == null) {
  				insertCompd.setNull(9, Types.INTEGER);
  			} else {
  				insertCompd.setInt(9, comp.getVelocitaMassima());
  			}
  			// The BWP column is filled from getPesoFrenatoPercentuale; on load the same column
  			// goes into the constructor argument that follows tara and the two weights.
  			if (comp.getPesoFrenatoPercentuale() == null) {
  				insertCompd.setNull(10, Types.INTEGER);
  			} else {
  		    	insertCompd.setInt(10, comp.getPesoFrenatoPercentuale());
  			}
  	        if (comp.getTara() == null) {
  	        	insertCompd.setNull(11, Types.INTEGER);
  	        } else {
  	        	insertCompd.setInt(11, comp.getTara());
  	        }
  	        if (comp.getPesoLordo() == null) {
  	    	   insertCompd.setNull(12, Types.INTEGER);
  	        } else {
  	    	   insertCompd.setInt(12, comp.getPesoLordo());
  	        }
  	        if (comp.getPesoRimorchiato() == null) {
  	    	   insertCompd.setNull(13, Types.INTEGER);
  	        } else {
  	    	   insertCompd.setInt(13, comp.getPesoRimorchiato());
  	        }
  			insertCompd.addBatch();

  			// Descriptions.
  			insertDescr.setInt(1, comp.getID());
  			for (Map.Entry<IDatiTipoCodice, String> entry : comp.getMappaDescrizioni().entrySet()) {
  				insertDescr.setInt(2, entry.getKey().getID());
  				insertDescr.setString(3, entry.getValue());
  				// The parameters are set in any case, but a blank or whitespace-only description
  				// adds no batch row, so it is not stored; on the next load it is simply absent.
  				if (!entry.getValue().trim().isEmpty()) {
  					insertDescr.addBatch();
  				}
  			}

  			// Parti composizione.
  			insertParti.setInt(1, comp.getID());
  			// Progressivo starts at 1 and follows the list's iteration order. loadCompositions
  			// sorts on it, so the order survives the round trip.
  			int pos = 1;
  			for (IDatiParteComposizione pt : comp.getPartiComposizione()) {
  				insertParti.setInt(2, pos);
  				insertParti.setInt(3, pt.getID());
  				pos = pos + 1;
  				insertParti.addBatch();
  			}
  		}
  		// This runs for every composizione passed in, including those skipped for having no
  		// descriptions, so these too stop being treated as new even though no row was written.
  		comp.setNonNuovo();
      }

      // The main row batch runs first so that the code and part rows it refers to are inserted
      // after their composizione row exists.
      insertCompd.executeBatch();
      insertCompd.close();
      insertDescr.executeBatch();
      insertDescr.close();
      insertParti.executeBatch();
      insertParti.close();
   }

   /** Aggiorna le composizioni esistenti. */
   public void updateComposizioni(Iterable<DatiComposizione> composizioni) throws SQLException {
      if(transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }
      PreparedStatement updateCompd = connection.prepareStatement("UPDATE \"tblComposizione\" SET \"IDGestore\"=?, "+
         "\"TempoMinimoDiInversione\"=?, \"IDRango\"=?, \"Lunghezza\"=?, \"PostiASedere\"=?, \"PostiInPiedi\"=?, " +
         "\"VelocitaMassima\"=?, \"BWP\"=?, \"Tara\"=?, \"PesoLordo\"=?, \"PesoRimorchiato\"=? WHERE \"IDComposizione\"=?;");
      PreparedStatement deleteDescr = connection.prepareStatement(
         "DELETE FROM \"tblComposizioneCodice\" WHERE \"IDComposizione\"=?;");
      PreparedStatement deleteParti = connection.prepareStatement(
         "DELETE FROM \"tblComposizioneParte\" WHERE \"IDComposizione\"=?");
      PreparedStatement insertDescr = connection.prepareStatement("INSERT INTO \"tblComposizioneCodice\""+
         "(\"IDComposizione\", \"IDTipoCodice\", \"Descrizione\") VALUES (?, ?, ?);");
      PreparedStatement insertParti = connection.prepareStatement("INSERT INTO \"tblComposizioneParte\""+
         "(\"IDComposizione\", \"Progressivo\", \"IDParteComposizione\") VALUES (?, ?, ?)");

      // An update replaces the child rows wholesale: it deletes every code and part row for the
      // ID, then inserts the current ones.
      for(DatiComposizione comp : composizioni) {
         // Main statement.
         if (comp.getGestore() == null) {
        	 updateCompd.setNull(1, Types.INTEGER);
         } else {
        	 updateCompd.setInt(1, comp.getGestore().getID());
         }
         if (comp.getTempoMinimoDiInversione() == null) {
        	 updateCompd.setNull(2, Types.INTEGER);
         } else {
        	 updateCompd.setInt(2, comp.getTempoMinimoDiInversione());
         }
         // As in the insert, a null rango throws here.
         updateCompd.setInt(3, comp.getRango().getID());
         if (comp.getLunghezza() == null) {
        	 updateCompd.setNull(4, Types.INTEGER);
         } else {
        	 updateCompd.setInt(4, comp.getLunghezza());
         }
         if (comp.getPostiASedere() == null) {
        	 updateCompd.setNull(5, Types.INTEGER);
         } else {
        	 updateCompd.setInt(5, comp.getPostiASedere());
         }
         if (comp.getPostiInPiedi() == null) {
        	 updateCompd.setNull(6, Types.INTEGER);
         } else {
        	 updateCompd.setInt(6, comp.getPostiInPiedi());
         }
         if (comp.getVelocitaMassima() == null) {
        	 updateCompd.setNull(7, Types.INTEGER);
         } else {
        	 updateCompd.setInt(7, comp.getVelocitaMassima());
         }
         if (comp.getPesoFrenatoPercentuale() == null) {
        	 updateCompd.setNull(8, Types.INTEGER);
         } else {
        	 updateCompd.setInt(8, comp.getPesoFrenatoPercentuale());
         }
	        if (comp.getTara() == null) {
	            updateCompd.setNull(9, Types.INTEGER);
	        } else {
	            updateCompd.setInt(9, comp.getTara());
	        }
	        if (comp.getPesoLordo() == null) {
	            updateCompd.setNull(10, Types.INTEGER);
	        } else {
	            updateCompd.setInt(10, comp.getPesoLordo());
	        }
	        if (comp.getPesoRimorchiato() == null) {
	            updateCompd.setNull(11, Types.INTEGER);
	        } else {
	            updateCompd.setInt(11, comp.getPesoRimorchiato());
	        }
        updateCompd.setInt(12, comp.getID());
        updateCompd.addBatch();

         // Statements to delete from subordinate 1-to-N relations.
         deleteDescr.setInt(1, comp.getID());
         deleteDescr.addBatch();
         deleteParti.setInt(1, comp.getID());
         deleteParti.addBatch();

         // Descriptions.
         insertDescr.setInt(1, comp.getID());
         for (Map.Entry<IDatiTipoCodice, String> entry : comp.getMappaDescrizioni().entrySet()) {
            insertDescr.setInt(2, entry.getKey().getID());
            insertDescr.setString(3, entry.getValue());
            if (!entry.getValue().trim().isEmpty()) {
               insertDescr.addBatch();
            }
         }

         // Parti composizione.
         insertParti.setInt(1, comp.getID());
         int pos = 1;
         for (IDatiParteComposizione part : comp.getPartiComposizione()) {
            insertParti.setInt(2, pos);
            insertParti.setInt(3, part.getID());
            pos = pos + 1;
            insertParti.addBatch();
         }
      }

      updateCompd.executeBatch();
      updateCompd.close();
      // The order of execution matters: the delete batches must run before the insert batches, or
      // the fresh child rows would be deleted or would collide with the old ones.
      deleteDescr.executeBatch();
      deleteDescr.close();
      deleteParti.executeBatch();
      deleteParti.close();
      insertDescr.executeBatch();
      insertDescr.close();
      insertParti.executeBatch();
      insertParti.close();
   }

   /** Cancella una composizione; ritorna true, senza cancellare, se la composizione e' ancora referenziata. */
   public boolean deleteComposizione(int id) throws SQLException {
      // Each query checks one table that refers to the composizione; finding any row returns true
      // and deletes nothing.
      if(transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }
      // First check.
      ResultSet rs = statement.executeQuery("SELECT * FROM \"tblComposizioneTreno\" WHERE \"IDComposizione\"=" + id);
      if(rs.next()) {
         rs.close();
         return true;
      }
      rs.close();

      rs = statement.executeQuery("SELECT * FROM \"tblComposizioneFamiglia\" WHERE \"IDComposizione\"=" + id);
      if(rs.next()) {
         rs.close();
         return true;
      }
      rs.close();

      rs = statement.executeQuery("SELECT * FROM \"tblDepositoCapacita\" WHERE \"IDComposizione\"=" + id);
      if(rs.next()) {
         rs.close();
         return true;
      }
      rs.close();

      rs = statement.executeQuery("SELECT * FROM \"tblManovra\" WHERE \"IDComposizione\"=" + id);
      if(rs.next()) {
         rs.close();
         return true;
      }

      rs.close();

      // The children go first, then the tblComposizione row, so no child row is left pointing to a
      // missing composizione.
      statement.executeUpdate("DELETE FROM \"tblComposizioneParte\" WHERE \"IDComposizione\"=" + id + ";");
      statement.executeUpdate("DELETE FROM \"tblComposizioneCodice\" WHERE \"IDComposizione\"=" + id + ";");
      statement.executeUpdate("DELETE FROM \"tblComposizione\" WHERE \"IDComposizione\"=" + id + ";");
      return false;
   }

   /** Aggiorna la data di ultimo editing dell'infrastruttura dello scenario. */
   public void markInfrastructureEdited() throws SQLException {
      if (transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }
      // NOW() takes its time from the database session, not from the JVM clock.
      statement.executeUpdate("UPDATE \"tblScenario\" SET \"UltimoEditingInfrastruttura\"=NOW() WHERE "+
         "\"IDScenario\"=" + scenarioId);
   }


   public static final boolean EMPTY_BOOLEANS[] = new boolean[0];

   /** Carica tutte le localita' dello scenario. */
   public Map<Integer, DatiLocalita> loadLocalita(
	   CodeTypeRegistry code_reg, List<IDatiTipoDiLocalita> loc_types,
	   List<IDatiStationLoadFactor> factors) throws SQLException {
      if (transactionLock.availablePermits() > 0) { throw new RuntimeException("Devo prima iniziare una transazione!"); }

      Map<Integer, IDatiTipoDiLocalita> ltById = new HashMap<>();
      for (IDatiTipoDiLocalita lt : loc_types) { ltById.put(lt.getID(), lt); }
      Map<Integer, IDatiStationLoadFactor> slfById = new HashMap<>();
      for (IDatiStationLoadFactor slf : factors) { slfById.put(slf.getID(), slf); }

      Map<Integer, DatiLocalita> priller = new HashMap<>();

      // The scenario ID is bound as a parameter; the IDLocalita ordering is needed for the
      // grouping loop below.
      PreparedStatement ps = connection.prepareStatement("SELECT * FROM \"tblLocalita\" JOIN "+
         "\"tblLocalitaCodice\" ON (\"tblLocalita\".\"IDLocalita\" = \"tblLocalitaCodice\".\"IDLocalita\") "+
         "WHERE \"IDScenario\"=? ORDER BY \"tblLocalita\".\"IDLocalita\";");
      ps.setInt(1, scenarioId);
      ResultSet rs = ps.executeQuery();

      HashMap<Integer, String> mappa = null;
      DatiLocalita data = new DatiLocalita(false);

      // Rows arrive ordered by IDLocalita, one row per code type, so a change of ID closes the
      // previous localita'; the JOIN drops any localita' that has no code rows.
      while (rs.next()) {
         int myID = rs.getInt("IDLocalita");
         // Siamo su una nuova localita'!
         if(data.idLocalita != myID) {
            // Chiudo la localita' precedente, se c'era.
            if (data.idLocalita > 0) {
               data.mappaDescrizioni = code_reg.buildMappaDescrizioni(data.idLocalita, mappa);
               priller.put(data.idLocalita, data);
            }

            data = new DatiLocalita(false);
            mappa = new HashMap<>();
         }
         
         // The scalar fields are rewritten on every row of the same localita'; only the code map
         // accumulates, so the last row's values are the ones kept.
         data.idLocalita = myID;
         data.uuid = rs.getString("UUID");
         data.idGestore = rs.getInt("IDGestore");
         data.setTipo(ltById.get(rs.getInt("IDTipoLocalita")));
         data.setStationLoadFactor(slfById.get(rs.getInt("IDStationLoadFactor")));
         data.latitudine = rs.getDouble("Latitudine");
         if (rs.wasNull()) {data.latitudine = null; }
         data.longitudine = rs.getDouble("Longitudine");
         if (rs.wasNull()) {data.longitudine = null; }
         data.distanzaPSSx = rs.getInt("DistanzaPuntaScambiSx");
         if (rs.wasNull()) {data.distanzaPSSx = null; }
         data.distanzaPSDx = rs.getInt("DistanzaPuntaScambiDx");
         if (rs.wasNull()) {data.distanzaPSDx = null; }
         data.coincidenzaStessoMarciapiede = rs.getInt("CoincidenzaStessoMarciapiede");
         if (rs.wasNull()) {data.coincidenzaStessoMarciapiede = null; }
         data.coincidenzaAltroMarciapiede = rs.getInt("CoincidenzaAltroMarciapiede");
         if (rs.wasNull()) {data.coincidenzaAltroMarciapiede = null; }
         data.coincidenzaStessoMarciapiede = rs.getInt("CoincidenzaStessoMarciapiede");
         if (rs.wasNull()) {data.coincidenzaStessoMarciapiede = null; }
         data.coincidenzaAltroMarciapiede = rs.getInt("CoincidenzaAltroMarciapiede");
         if (rs.wasNull()) {data.coincidenzaAltroMarciapiede = null; }
         data.setCommento(rs.getBytes("Commento"));
         if (rs.wasNull()) {data.setCommento(null); }
         // Adds one code per joined row. For example, rows (5, type 1, "A") and (5, type 2, "B")
         // give the map {1="A", 2="B"} for localita' 5.
         mappa.put(rs.getInt("IDTipoCodice"), rs.getString("CodiceLocalita"));
         data.stazioneDiConfine = rs.getBoolean("StazioneDiConfine");
         data.setGradoImportanza(rs.getInt("GradoImportanza"));
         // A NULL DataUltimaModifica makes getTimestamp return null, and the call on it throws.
         data.dataUltimaModifica = new Date(rs.getTimestamp("DataUltimaModifica").getTime());
      }
      // The last group has no following row with a different ID to close it, so it is closed here;
      // with an empty result the placeholder is left out.
      if(data.idLocalita > 0) {
         // Chiudo l'ultima localita' letta.
         data.mappaDescrizioni = code_reg.buildMappaDescrizioni(data.idLocalita, mappa);
         priller.put(data.idLocalita, data);
      }
      rs.close();
      ps.close();
      return priller;
   }

   /** --------------------------------------------------- LOCALITA'. ---------------------------------------------- */
   private final LinkedList<Integer> cachedTdsIds = new LinkedList<>();

   /** Riserva maxNew valori di IDLocalita dalla sequenza. */
   public void reserveLocalitaIds(int maxNew) throws SQLException {
      // The reserved values are appended to cachedTdsIds, which nextLocalitaId consumes before
      // going to the sequence.
      cachedTdsIds.addAll(nextSequenceValues("tblLocalita_IDLocalita_seq", maxNew));
   }

   /** Ritorna un IDLocalita gia' riservato o, se non ce ne sono, il prossimo valore della sequenza. */
   public int nextLocalitaId() throws SQLException {
      if(cachedTdsIds.size() > 0) { return cachedTdsIds.removeFirst(); }
      ResultSet rs = statement.executeQuery("SELECT nextval('public.\"tblLocalita_IDLocalita_seq\"')");
      rs.next();
      int id = rs.getInt(1);
      rs.close();
      return id;
   }

}
