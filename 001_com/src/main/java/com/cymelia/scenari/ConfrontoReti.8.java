package com.cymelia.scenari;
import com.cymelia.data.model.AscoltatoreDati;
import com.cymelia.fondamentali.BinarioDefault;
import com.cymelia.fondamentali.PlatformLookup;
import com.cymelia.fondamentali.DocumentHandle;
import com.cymelia.fondamentali.dialogs.BaseFrame;
import com.cymelia.strutture.DatiArco;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiMarciapiede;
import com.cymelia.strutture.DatiTipoDiArco;
import com.cymelia.strutture.IDatiArco;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

public class ConfrontoReti extends BaseFrame implements AscoltatoreDati, DocumentHandle {

    public ResourceBundle testi = null;

    /**
     * Maps scenario ids to their names. The message formats use it to name the first and second
     * scenario.
     */
    TreeMap<Integer, String> mapScenari = null;

    boolean confrontoAvviato = false;

    ThreadConfronto tc = null;

    Integer idScenario1 = null, idScenario2 = null;

    /**
     * Each correspondence map is keyed by an id from the second scenario and holds the matching id
     * from the first scenario. Lookups always pass the second scenario's id.
     */
    Map<Integer, Integer> mapCorrispondenzeArchi = new HashMap<>(),
            mapCorrispondenzeLinee = new HashMap<>(),
            mapCorrispondenzeBinari = new HashMap<>(),
            mapCorrispondenzeMarciapiedi = new HashMap<>();

    /**
     * Maps each scenario id to that scenario's arcs, keyed by arc id. The entries for idScenario1
     * and idScenario2 must both be present before a comparison, because they are dereferenced
     * without null checks.
     */
    Map<Integer, Map<Integer, DatiArco>> mapIdScenarioDatiArco = new HashMap<>();

    Map<Integer, Map<Integer, DatiMarciapiede>> mapIdLocalitaDatiMarciapiede = new HashMap<>();

    Map<Integer, PlatformLookup> mapIdLocalitaMatriciStazione = new HashMap<>();

    static int LOW_IMPACT_PRIORITY = 4, VERY_LOW_IMPACT_PRIORITY = 5;

    /**
     * Compares the platforms of two equivalent localities, localita1 from the first scenario and
     * localita2 from the second. It returns one localized message per difference found, and an
     * empty list when nothing differs. Every difference also colours the locality and attaches a
     * short on-map comment. Both localities must already have an entry in
     * mapIdLocalitaDatiMarciapiede, because the size check dereferences both lookups directly.
     */
    List<String> confrontaMarciapiedi(DatiLocalita localita1,
            DatiLocalita localita2) {

        List<String> messages = new ArrayList<>();

        // stazioni con un numero di marciapiedi diverso
        if (mapIdLocalitaDatiMarciapiede.get(localita1.idLocalita).size()
                != mapIdLocalitaDatiMarciapiede.get(localita2.idLocalita).size()) {
            System.out.println("il numero di marciapiedi tra due stazioni equivalenti non corrisponde");
            String message = MessageFormat.format(
                    testi.getString("ConfrontaScenari.errori.localita."
                            + "marciapiedi.numeroNonCoincidente"),
                    localita1.mappaDescrizioni.values().toString(),
                    mapScenari.get(idScenario1),
                    localita2.mappaDescrizioni.values().toString(),
                    mapScenari.get(idScenario2));

            String messaggioGrafico = testi.getString("ConfrontaScenariGrafico."
                    + "errori.localita."
                    + "marciapiedi.numeroNonCoincidente");

            setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);
            setColoreLocalita(localita2.idLocalita, VERY_LOW_IMPACT_PRIORITY);

            aggiungiCommentoLocalita(localita1, messaggioGrafico);
            aggiungiCommentoLocalita(localita2, messaggioGrafico);

            messages.add(message);
            return messages;
        }

        // The loop runs over the second scenario's platforms. Each key is translated through
        // mapCorrispondenzeMarciapiedi to find the matching platform of the first scenario. A
        // platform with no recorded correspondence yields a null key, is reported as missing, and
        // the loop continues with the next platform.
        for (Map.Entry<Integer, DatiMarciapiede> ex
                : mapIdLocalitaDatiMarciapiede.get(localita2.idLocalita).entrySet()) {

            DatiMarciapiede marciapiede1 = mapIdLocalitaDatiMarciapiede.get(localita1.idLocalita)
                    .get(mapCorrispondenzeMarciapiedi.get(ex.getKey()));

            DatiMarciapiede marciapiede2 = ex.getValue();

            if (marciapiede1 == null) {
                System.out.println("marciapiede non presente");
                String message = MessageFormat.format(
                        testi.getString("ConfrontaScenari.errori.marciapiedi.nonPresente"),
                        localita1.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario1),
                        ex.getValue().posizione);

                String messaggioGrafico = MessageFormat.format(
                        testi.getString("ConfrontaScenariGrafico.errori.marciapiedi.nonPresente"),
                        ex.getValue().posizione);

                setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);

                aggiungiCommentoLocalita(localita1, messaggioGrafico);

                messages.add(message);
                continue;
            }

            // When both axis positions are null the platforms are treated as matching and no
            // message is produced. Only a value on one side, or two different values, counts as a
            // mismatch.
            if (marciapiede1.posizioneAsseStazione != null
                    && marciapiede2.posizioneAsseStazione != null) {
                if (!marciapiede1.posizioneAsseStazione
                        .equals(marciapiede2.posizioneAsseStazione)) {
                    System.out.println("la posizione asse stazione di un marciapiede non"
                            + " corrisponde (1)");
                    String message = MessageFormat.format(
                            testi.getString("ConfrontaScenari.errori.marciapiedi"
                                    + ".posizioneAsseStazione.nonCoincidente"),
                            localita1.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario1),
                            localita2.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario2),
                            marciapiede1.posizione);

                    String messaggioGrafico = MessageFormat.format(
                            testi.getString("ConfrontaScenariGrafico.errori.marciapiedi"
                                    + ".posizioneAsseStazione.nonCoincidente"),
                            marciapiede1.posizione);

                    setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);
                    setColoreLocalita(localita2.idLocalita, VERY_LOW_IMPACT_PRIORITY);

                    aggiungiCommentoLocalita(localita1, messaggioGrafico);
                    aggiungiCommentoLocalita(localita2, messaggioGrafico);

                    messages.add(message);
                }
            } else if ((marciapiede1.posizioneAsseStazione == null
                    && marciapiede2.posizioneAsseStazione != null)
                    || (marciapiede1.posizioneAsseStazione != null
                    && marciapiede2.posizioneAsseStazione == null)) {
                System.out.println("la posizione asse stazione di un marciapiede non"
                        + " corrisponde (2)");
                String message = MessageFormat.format(
                        testi.getString("ConfrontaScenari.errori.marciapiedi"
                                + ".posizioneAsseStazione.nonCoincidente"),
                        localita1.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario1),
                        localita2.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario2),
                        marciapiede1.posizione);

                String messaggioGrafico = MessageFormat.format(
                        testi.getString("ConfrontaScenariGrafico.errori.marciapiedi"
                                + ".posizioneAsseStazione.nonCoincidente"),
                        marciapiede1.posizione);

                setColoreLocalita(localita1.idLocalita, VERY_LOW_IMPACT_PRIORITY);
                setColoreLocalita(localita2.idLocalita, VERY_LOW_IMPACT_PRIORITY);

                aggiungiCommentoLocalita(localita1, messaggioGrafico);
                aggiungiCommentoLocalita(localita2, messaggioGrafico);

                messages.add(message);
            }
        }

        return messages;
    }

    /**
     * Returns true only when the arc's type is FSB.
     */
    boolean isBinarioSemplice(DatiArco arco) {
        return arco.getTipo().getTipo() == DatiTipoDiArco.TipoDiArco.FSB;
    }

    /**
     * Decides whether an arc of the first scenario (idArco1) corresponds to an arc of the second
     * scenario (idArco2) at the given pair of stations. A recorded arc correspondence is enough on
     * its own. Otherwise the two arcs must have the same use, both point into or both point away
     * from their own station, and lie on corresponding lines.
     */
    boolean archiInStazioneCorrispondenti(DatiLocalita localita1,
            DatiLocalita localita2,
            int idArco1,
            int idArco2) {

        //se gli archi sono gia' noti come corrispondenti non serve altro
        if (mapCorrispondenzeArchi.containsKey(idArco2) && (idArco1 == mapCorrispondenzeArchi.get(idArco2))) {
            return true;
        }

        //Dati arco del secondo scenario
        DatiArco arco2 = null;
        IDatiArco.UsoArco usoArco2 = null;
        Boolean destinazioneArco2 = null;
        Integer idLineaArco2 = null;

        // An arc absent from its scenario map, or with no line, leaves all its fields null. Such a
        // pair is then never judged corresponding here, unless it was already known from the map
        // above.
        if (mapIdScenarioDatiArco.get(idScenario2).containsKey(idArco2)) {

            arco2 = mapIdScenarioDatiArco.get(idScenario2).get(idArco2);

            if (arco2.idLinea != null) {

                usoArco2 = arco2.usoArco;

                // destinazioneArco2 is true when the arc ends at localita2. For example, an arc
                // running from another locality into the station gives true, and the reverse arc
                // gives false. Two arcs only correspond when this direction agrees on both sides.
                destinazioneArco2 = mapIdScenarioDatiArco.get(idScenario2)
                        .get(arco2.idArco).idLocalitaDestinazione == localita2.idLocalita;

                idLineaArco2 = arco2.idLinea;
            }
        }

        //Dati arco del primo scenario
        DatiArco arco1 = null;
        IDatiArco.UsoArco usoArco1 = null;
        Boolean destinazioneArco1 = null;
        Integer idLineaArco1 = null;

        if (mapIdScenarioDatiArco.get(idScenario1).containsKey(idArco1)) {

            arco1 = mapIdScenarioDatiArco.get(idScenario1).get(idArco1);

            if (arco1.idLinea != null) {

                usoArco1 = arco1.usoArco;

                destinazioneArco1 = mapIdScenarioDatiArco.get(idScenario1)
                        .get(arco1.idArco).idLocalitaDestinazione == localita1.idLocalita;

                idLineaArco1 = arco1.idLinea;
            }
        }

        //se gli archi hanno linea, uso eccetera corrispondenti sono corrispondenti
        if (arco1 != null && arco2 != null && idLineaArco1 != null
                && usoArco1.equals(usoArco2)
                && destinazioneArco1.equals(destinazioneArco2)
                && idLineaArco1.equals(mapCorrispondenzeLinee.get(idLineaArco2))) {

            return true;
        }

        return false;
    }

    /**
     * Compares the default track lists of two stations. It returns an empty list when the locality
     * types differ, when either locality is not a station, or when neither has a station matrix.
     * Problems found here are marked with LOW_IMPACT_PRIORITY, while platform problems use
     * VERY_LOW_IMPACT_PRIORITY.
     */
    List<String> confrontaMatriciStazione(DatiLocalita localita1,
            DatiLocalita localita2) {
        List<String> messages = new ArrayList<>();

        if (!localita1.getTipo().getTipo().equals(localita2.getTipo().getTipo())) {
            return messages;
        }

        //il confronto riguarda solo le localita di tipo stazione
        if (!isSTA(localita1) || !isSTA(localita2)) {
            return messages;
        }

        PlatformLookup ml1 = mapIdLocalitaMatriciStazione.get(localita1.idLocalita);
        PlatformLookup ml2 = mapIdLocalitaMatriciStazione.get(localita2.idLocalita);

        /*
        se ho ml1 != null e ml2 == null 
        o se ho ml1 == null e ml2 != null
        o un numero di binari di default diverso
         */
        if ((ml1 == null && ml2 != null) || (ml1 != null && ml2 == null) || (ml1 != null && ml2 != null && ml1.getNumeroBinariDefault() != ml2.getNumeroBinariDefault())) {
            System.out.println("la lista dei binari di default è diversa tra uno scenario e l'altro");

            String message = MessageFormat.format(
                    testi.getString("ConfrontaScenari.errori.binariDefault.numeroNonCoincidente"),
                    localita1.mappaDescrizioni.values().toString(),
                    mapScenari.get(idScenario1),
                    localita2.mappaDescrizioni.values().toString(),
                    mapScenari.get(idScenario2));

            String messaggioGrafico = testi.getString("ConfrontaScenariGrafico.errori.binariDefault.numeroNonCoincidente");

            setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
            setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

            aggiungiCommentoLocalita(localita1, messaggioGrafico);
            aggiungiCommentoLocalita(localita2, messaggioGrafico);

            messages.add(message);
            return messages;
        } else if (ml1 == null || ml2 == null) {//la matrice di default non è presente in nessuno dei due scenari
            return messages;
        }

        // Default tracks are paired by position i. Track i of the first matrix is compared with
        // track i of the second, so the order of the two lists matters. The label lets a mismatch
        // found among the platforms skip the remaining checks for the same track.
        confrontoBinari:
        for (int i = 0; i < ml1.getNumeroBinariDefault(); i++) {

            BinarioDefault binario1 = ml1.getBinarioDefault(i);

            BinarioDefault binario2 = ml2.getBinarioDefault(i);

            // The first arc is preferred for the comparison. The second arc is used only when the
            // first is null. When neither is set, only the passage type is compared.
            if (binario1.getIdPrimoArco() != null) {

                if (!archiInStazioneCorrispondenti(localita1, localita2, binario1.getIdPrimoArco(), binario2.getIdPrimoArco())) {
                    System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                    DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                    // "-" stands in the message when the arc id is null or not in the scenario
                    // map, so the formatted text never shows "null".
                    String commentoArco1 = "-";
                    if (datiArco1 != null) {
                        commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                    }

                    DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                    String commentoArco2 = "-";
                    if (datiArco2 != null) {
                        commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                    }

                    String message = MessageFormat.format(
                            testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                            localita1.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario1),
                            localita2.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario2),
                            commentoArco1,
                            commentoArco2);

                    String messaggioGrafico = MessageFormat.format(
                            testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                            commentoArco1,
                            commentoArco2);

                    setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                    setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                    aggiungiCommentoLocalita(localita1, messaggioGrafico);
                    aggiungiCommentoLocalita(localita2, messaggioGrafico);

                    messages.add(message);
                } else { //solo binari con corrispondenza nel secondo scenario

                    //cerco le piattaforme corrispondenti in ogni stazione
                    List<Integer> piattaformePerArco1 = ml1.getPiattaforme(binario1.getIdPrimoArco(),
                            binario1.getIdSecondoArco(), binario1.getTipoPassaggio(), true);
                    List<Integer> piattaformePerArco2 = ml2.getPiattaforme(binario2.getIdPrimoArco(),
                            binario2.getIdSecondoArco(), binario2.getTipoPassaggio(), true);

                    // A different number of platforms is reported once for this track. Checking
                    // membership afterwards would only add more messages for the same difference.
                    if (piattaformePerArco1.size() != piattaformePerArco2.size()) {
                        System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                        DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                        String commentoArco1 = "-";
                        if (datiArco1 != null) {
                            commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                        }

                        DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                        String commentoArco2 = "-";
                        if (datiArco2 != null) {
                            commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                        }

                        String message = MessageFormat.format(
                                testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                                localita1.mappaDescrizioni.values().toString(),
                                mapScenari.get(idScenario1),
                                localita2.mappaDescrizioni.values().toString(),
                                mapScenari.get(idScenario2),
                                commentoArco1,
                                commentoArco2);

                        String messaggioGrafico = MessageFormat.format(
                                testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                                commentoArco1,
                                commentoArco2);

                        setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                        setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                        aggiungiCommentoLocalita(localita1, messaggioGrafico);
                        aggiungiCommentoLocalita(localita2, messaggioGrafico);

                        messages.add(message);
                        continue confrontoBinari;
                    }

                    // Each platform of the second scenario is translated through
                    // mapCorrispondenzeBinari into the first scenario's id. It must then appear
                    // among the first track's platforms. A platform with no recorded
                    // correspondence translates to null and is reported as a mismatch. Only the
                    // first missing platform of a track is reported.
                    for (Integer piattaforma : piattaformePerArco2) {

                        if (!piattaformePerArco1.contains(mapCorrispondenzeBinari.get(piattaforma))) {
                            System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                            DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                            String commentoArco1 = "-";
                            if (datiArco1 != null) {
                                commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                            }

                            DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                            String commentoArco2 = "-";
                            if (datiArco2 != null) {
                                commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                            }

                            String message = MessageFormat.format(
                                    testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                                    localita1.mappaDescrizioni.values().toString(),
                                    mapScenari.get(idScenario1),
                                    localita2.mappaDescrizioni.values().toString(),
                                    mapScenari.get(idScenario2),
                                    commentoArco1,
                                    commentoArco2);

                            String messaggioGrafico = MessageFormat.format(
                                    testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                                    commentoArco1,
                                    commentoArco2);

                            setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                            setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                            aggiungiCommentoLocalita(localita1, messaggioGrafico);
                            aggiungiCommentoLocalita(localita2, messaggioGrafico);

                            messages.add(message);
                            continue confrontoBinari;
                        }

                    }

                }

            } else if (binario1.getIdSecondoArco() != null) {
                // This branch mirrors the first-arc branch but keys on the second arc, for tracks
                // that start without a first arc. The platform checks below follow the same rules.
                if (!archiInStazioneCorrispondenti(localita1, localita2, binario1.getIdSecondoArco(), binario2.getIdSecondoArco())) {

                    System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (2)");
                    DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                    String commentoArco1 = "-";
                    if (datiArco1 != null) {
                        commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                    }

                    DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                    String commentoArco2 = "-";
                    if (datiArco2 != null) {
                        commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                    }

                    String message = MessageFormat.format(
                            testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                            localita1.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario1),
                            localita2.mappaDescrizioni.values().toString(),
                            mapScenari.get(idScenario2),
                            commentoArco1,
                            commentoArco2);

                    String messaggioGrafico = MessageFormat.format(
                            testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                            commentoArco1,
                            commentoArco2);

                    setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                    setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                    aggiungiCommentoLocalita(localita1, messaggioGrafico);
                    aggiungiCommentoLocalita(localita2, messaggioGrafico);

                    messages.add(message);
                } else { //solo binari con corrispondenza nel secondo scenario

                    //cerco le piattaforme corrispondenti in ogni stazione
                    List<Integer> piattaformePerArco1 = ml1.getPiattaforme(binario1.getIdPrimoArco(),
                            binario1.getIdSecondoArco(), binario1.getTipoPassaggio(), true);
                    List<Integer> piattaformePerArco2 = ml2.getPiattaforme(binario2.getIdPrimoArco(),
                            binario2.getIdSecondoArco(), binario2.getTipoPassaggio(), true);

                    if (piattaformePerArco1.size() != piattaformePerArco2.size()) {
                        System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                        DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                        String commentoArco1 = "-";
                        if (datiArco1 != null) {
                            commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                        }

                        DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                        String commentoArco2 = "-";
                        if (datiArco2 != null) {
                            commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                        }

                        String message = MessageFormat.format(
                                testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                                localita1.mappaDescrizioni.values().toString(),
                                mapScenari.get(idScenario1),
                                localita2.mappaDescrizioni.values().toString(),
                                mapScenari.get(idScenario2),
                                commentoArco1,
                                commentoArco2);

                        String messaggioGrafico = MessageFormat.format(
                                testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                                commentoArco1,
                                commentoArco2);

                        setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                        setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                        aggiungiCommentoLocalita(localita1, messaggioGrafico);
                        aggiungiCommentoLocalita(localita2, messaggioGrafico);

                        messages.add(message);
                        continue confrontoBinari;
                    }

                    for (Integer piattaforma : piattaformePerArco2) {

                        if (!piattaformePerArco1.contains(mapCorrispondenzeBinari.get(piattaforma))) {
                            System.out.println("non c'è corrispondenza tra i binari di default di una località tra i due scenari (1)");

                            DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                            String commentoArco11 = "-";
                            if (datiArco1 != null) {
                                commentoArco11 = datiArco1.mappaDescrizioni.values().toString();
                            }

                            DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                            String commentoArco2 = "-";
                            if (datiArco2 != null) {
                                commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                            }

                            String message = MessageFormat.format(
                                    testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                                    localita1.mappaDescrizioni.values().toString(),
                                    mapScenari.get(idScenario1),
                                    localita2.mappaDescrizioni.values().toString(),
                                    mapScenari.get(idScenario2),
                                    commentoArco11,
                                    commentoArco2);

                            String messaggioGrafico = MessageFormat.format(
                                    testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                                    commentoArco11,
                                    commentoArco2);

                            setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                            setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                            aggiungiCommentoLocalita(localita1, messaggioGrafico);
                            aggiungiCommentoLocalita(localita2, messaggioGrafico);

                            messages.add(message);
                            continue confrontoBinari;
                        }

                    }
                }
            } else if (!binario1.getTipoPassaggio().equals(binario2.getTipoPassaggio())) {
                System.out.println("il tipo di passaggio tra due binari di default tra uno scenario e l'altro è diverso");

                DatiArco datiArco1 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdPrimoArco());
                String commentoArco1 = "-";
                if (datiArco1 != null) {
                    commentoArco1 = datiArco1.mappaDescrizioni.values().toString();
                }

                DatiArco datiArco2 = mapIdScenarioDatiArco.get(idScenario1).get(binario1.getIdSecondoArco());
                String commentoArco2 = "-";
                if (datiArco2 != null) {
                    commentoArco2 = datiArco2.mappaDescrizioni.values().toString();
                }

                String message = MessageFormat.format(
                        testi.getString("ConfrontaScenari.errori.binariDefault.nonCoincidente"),
                        localita1.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario1),
                        localita2.mappaDescrizioni.values().toString(),
                        mapScenari.get(idScenario2),
                        commentoArco1,
                        commentoArco2);

                String messaggioGrafico = MessageFormat.format(
                        testi.getString("ConfrontaScenariGrafico.errori.binariDefault.nonCoincidente"),
                        commentoArco1,
                        commentoArco2);

                setColoreLocalita(localita1.idLocalita, LOW_IMPACT_PRIORITY);
                setColoreLocalita(localita2.idLocalita, LOW_IMPACT_PRIORITY);

                aggiungiCommentoLocalita(localita1, messaggioGrafico);
                aggiungiCommentoLocalita(localita2, messaggioGrafico);

                messages.add(message);
            }

        }

        return messages;
    }

    /**
     * Stops a running comparison. It does nothing when no comparison was started. The flag is
     * reset even when no thread exists or the interrupt throws.
     */
    void annullaConfronto() {
        if (!confrontoAvviato) {
            return;
        }
        try {
            if (tc != null) {
                // interrupt only asks the thread to stop, so the comparison thread has to notice
                // the request for it to end. A SecurityException is thrown when the caller is not
                // allowed to modify that thread.
                tc.interrupt();
                System.out.println("tc " + tc + " interrotto");
            }
        } catch (SecurityException e) {
            System.out.println("SecurityException");
        }
        confrontoAvviato = false;
    }

}
