package com.cymelia.importazioni.NetworkRail.CIF;

import com.cymelia.strutture.IDatiTipoCodice;

import java.util.Set;

/**
 * Un oggetto di questa classe contiene tutti i parametri che possono essere
 * modificati dall'utente per cambiare il comportamento dell'importazione CIF.
 */
public class ImportaCIFParametri {

    /**
     * Whether train compositions are imported as well.
     */
    private boolean importaComposizioni;
    /**
     * Giornata da importare, oppure <code>null</code> per importare
     * tutte le giornate.
     */
    private Integer giornataSelezionata;
    /**
     * Indica se la funzione "importaPiazzamenti" sia attiva
     */
    private boolean importaPiazzamenti;
    /**
     * Se <code>true</code>, vengono unificati i treni simili.
     */
    private boolean unisciTreniSimili;
    /**
     * Indica se vogliamo scrivere i codici STANOX.
     */
    private boolean scriviStanox;
    /**
     * Indica se vogliamo scrivere i codici CRS.
     */
    private boolean scriviCRS;
    /**
     * Indica se vogliamo scrivere i codici NLCDESC.
     */
    private boolean scriviDesc;
    /**
     * Indica se vogliamo importare le connessioni tra locazioni.
     */
    private boolean importaConnections;
    /**
     * Indica se vogliamo importare solo le passenger connections tra locazioni.
     */
    private boolean importaSoloPassengerConnections;
    /**
     * Id of the collection used for runs-as-required trains.
     */
    private int runsAsRequiredCollectionId;
    /**
     * Id delle località interessanti ai fini dell'importazione. Se il valore
     * corrisponde a <code>null</code>, tutte le località sono interessanti.
     */
    private Set<Integer> idLocalitaInteressanti;
    /**
     * Indica se vogliamo un log dettagliato
     */
    private boolean verboseLog;
    /**
     * Indica se vogliamo uno strict parsing del file CIF.
     */
    private boolean modoRigoroso;
    /**
     * TOC da importare; nel caso di valore <code>null</code>, tutti i TOC
     * saranno importati.
     */
    private String tocSelezionato;
    /**
     * Indica se vogliamo importare solo treni con periodo di validità
     * permanente.
     */
    private boolean importaSoloPermanent;
    /**
     * Tipo codice utilizzato per identificare le locazioni.
     */
    private IDatiTipoCodice tipoCodiceLocalita;
    /**
     * Tipo codice utilizzato per identificare le categorie del treno.
     */
    private IDatiTipoCodice tipoCodiceCategoria;
    /**
     * Tipo codice utilizzato per i codici STANOX delle locazioni.
     */
    private IDatiTipoCodice tipoCodiceStanox;
    /**
     * Tipo codice utilizzato per i codici CRS delle locazioni.
     */
    private IDatiTipoCodice tipoCodiceCRS;
    /**
     * Tipo codice utilizzato per le descrizioni NLCDESC delle locazioni.
     */
    private IDatiTipoCodice tipoCodiceDesc;
    /**
     * Tipo codice utilizzato per identificare la piattaforma usata per il
     * fermo.
     */
    private IDatiTipoCodice tipoCodicePlatform;
    /**
     * Tipo codice utilizzato per identificare la linea usata per il transito.
     */
    private IDatiTipoCodice tipoCodiceLinea;
    /**
     * Nome del tipo codice corrispondente allo standard STANOX
     */
    private String nomeTipoCodiceStanox = "STANOX";
    /**
     * Nome del tipo codice corrispondente allo standard CRS
     */
    private String nomeTipoCodiceCrs = "CRS";
    /**
     * Nome del tipo codice corrispondente allo standard NLCDESC
     */
    private String nomeTipoCodiceDesc = "NLCDESC";
    /**
     * Quale tipo di descrizione usiamo per localita'?
     */
    private String tipoDescrizioneLoc;

    /**
     * Location descriptions default to the TIPLOC code; every other flag starts false and every
     * code type starts null until set.
     */
    public ImportaCIFParametri() {
        tipoDescrizioneLoc = "TIPLOC code";
    }

    public IDatiTipoCodice getTipoCodiceLocalita() {
        return tipoCodiceLocalita;
    }

    /**
     * Requires tipoCodiceLocalita to be set first; a null value throws NullPointerException here.
     * The same holds for every getIdTipoCodice method below.
     */
    public int getIdTipoCodiceLocalita() {
        return tipoCodiceLocalita.getID();
    }

    public void setTipoCodiceLocalita(IDatiTipoCodice tipoCodiceLocalita) {
        this.tipoCodiceLocalita = tipoCodiceLocalita;
    }

    public IDatiTipoCodice getTipoCodiceCategoria() {
        return tipoCodiceCategoria;
    }

    /**
     * Requires tipoCodiceCategoria to be set first.
     */
    public int getIdTipoCodiceCategoria() {
        return tipoCodiceCategoria.getID();
    }

    public void setTipoCodiceCategoria(IDatiTipoCodice tipoCodiceCategoria) {
        this.tipoCodiceCategoria = tipoCodiceCategoria;
    }

    public IDatiTipoCodice getTipoCodiceStanox() {
        return tipoCodiceStanox;
    }

    /**
     * Requires tipoCodiceStanox to be set first.
     */
    public int getIdTipoCodiceStanox() {
        return tipoCodiceStanox.getID();
    }

    public void setTipoCodiceStanox(IDatiTipoCodice tipoCodiceStanox) {
        this.tipoCodiceStanox = tipoCodiceStanox;
    }

    public IDatiTipoCodice getTipoCodiceCRS() {
        return tipoCodiceCRS;
    }

    /**
     * Requires tipoCodiceCRS to be set first.
     */
    public int getIdTipoCodiceCRS() {
        return tipoCodiceCRS.getID();
    }

    public void setTipoCodiceCRS(IDatiTipoCodice tipoCodiceCRS) {
        this.tipoCodiceCRS = tipoCodiceCRS;
    }

    public IDatiTipoCodice getTipoCodiceDesc() {
        return tipoCodiceDesc;
    }

    /**
     * Requires tipoCodiceDesc to be set first.
     */
    public int getIdTipoCodiceDesc() {
        return tipoCodiceDesc.getID();
    }

    public void setTipoCodiceDesc(IDatiTipoCodice tipoCodiceDesc) {
        this.tipoCodiceDesc = tipoCodiceDesc;
    }

    public IDatiTipoCodice getTipoCodicePlatform() {
        return tipoCodicePlatform;
    }

    /**
     * Requires tipoCodicePlatform to be set first.
     */
    public int getIdTipoCodicePlatform() {
        return tipoCodicePlatform.getID();
    }

    public void setTipoCodicePlatform(IDatiTipoCodice tipoCodicePlatform) {
        this.tipoCodicePlatform = tipoCodicePlatform;
    }

    public IDatiTipoCodice getTipoCodiceLinea() {
        return tipoCodiceLinea;
    }

    /**
     * Requires tipoCodiceLinea to be set first.
     */
    public int getIdTipoCodiceLinea() {
        return tipoCodiceLinea.getID();
    }

    public void setTipoCodiceLinea(IDatiTipoCodice tipoCodiceLinea) {
        this.tipoCodiceLinea = tipoCodiceLinea;
    }

    /**
     * Defaults to "STANOX" unless overridden by the setter.
     */
    public String getNomeTipoCodiceStanox() {
        return nomeTipoCodiceStanox;
    }

    public void setNomeTipoCodiceStanox(String nomeTipoCodiceStanox) {
        this.nomeTipoCodiceStanox = nomeTipoCodiceStanox;
    }

    /**
     * Defaults to "CRS" unless overridden by the setter.
     */
    public String getNomeTipoCodiceCrs() {
        return nomeTipoCodiceCrs;
    }

    public void setNomeTipoCodiceCrs(String nomeTipoCodiceCrs) {
        this.nomeTipoCodiceCrs = nomeTipoCodiceCrs;
    }

    /**
     * Defaults to "NLCDESC" unless overridden by the setter.
     */
    public String getNomeTipoCodiceDesc() {
        return nomeTipoCodiceDesc;
    }

    public void setNomeTipoCodiceDesc(String nomeTipoCodiceDesc) {
        this.nomeTipoCodiceDesc = nomeTipoCodiceDesc;
    }

    public boolean isImportaComposizioni() {
        return importaComposizioni;
    }

    public void setImportaComposizioni(boolean importaComposizioni) {
        this.importaComposizioni = importaComposizioni;
    }

    public Integer getGiornataSelezionata() {
        return giornataSelezionata;
    }

    /**
     * Pass null to import every day rather than a single one.
     */
    public void setGiornataSelezionata(Integer giornataSelezionata) {
        this.giornataSelezionata = giornataSelezionata;
    }

    public String getTipoDescrizioneLoc() {
        return tipoDescrizioneLoc;
    }

    public void setTipoDescrizioneLoc(String tipoDescrizioneLoc) {
        this.tipoDescrizioneLoc = tipoDescrizioneLoc;
    }

    public boolean isImportaPiazzamenti() {
        return importaPiazzamenti;
    }

    public void setImportaPiazzamenti(boolean importaPiazzamenti) {
        this.importaPiazzamenti = importaPiazzamenti;
    }

    public boolean isUnisciTreniSimili() {
        return unisciTreniSimili;
    }

    public void setUnisciTreniSimili(boolean unisciTreniSimili) {
        this.unisciTreniSimili = unisciTreniSimili;
    }

    public boolean isScriviStanox() {
        return scriviStanox;
    }

    public void setScriviStanox(boolean scriviStanox) {
        this.scriviStanox = scriviStanox;
    }

    public boolean isScriviCRS() {
        return scriviCRS;
    }

    public void setScriviCRS(boolean scriviCRS) {
        this.scriviCRS = scriviCRS;
    }

    public boolean isScriviDesc() {
        return scriviDesc;
    }

    public void setScriviDesc(boolean scriviDesc) {
        this.scriviDesc = scriviDesc;
    }

    public boolean isImportaConnections() {
        return importaConnections;
    }

    public void setImportaConnections(boolean importaConnections) {
        this.importaConnections = importaConnections;
    }

    public boolean isImportaSoloPassengerConnections() {
        return importaSoloPassengerConnections;
    }

    public void setImportaSoloPassengerConnections(boolean importaSoloPassengerConnections) {
        this.importaSoloPassengerConnections = importaSoloPassengerConnections;
    }

    public int getRunsAsRequiredCollectionId() {
        return runsAsRequiredCollectionId;
    }

    public void setRunsAsRequiredCollectionId(int runsAsRequiredCollectionId) {
        this.runsAsRequiredCollectionId = runsAsRequiredCollectionId;
    }

    /**
     * A null set accepts every location, while an empty set accepts none. For example, with the
     * set {5, 9}, id 5 passes and id 7 does not.
     */
    public boolean isLocalitaInteressante(int id) {
        return idLocalitaInteressanti == null || idLocalitaInteressanti.contains(id);
    }

    public Set<Integer> getIdLocalitaInteressanti() {
        return idLocalitaInteressanti;
    }

    /**
     * The set is stored as given, not copied, so later changes to it affect the filter.
     */
    public void setIdLocalitaInteressanti(Set<Integer> idLocalitaInteressanti) {
        this.idLocalitaInteressanti = idLocalitaInteressanti;
    }

    public boolean isVerboseLog() {
        return verboseLog;
    }

    public void setVerboseLog(boolean verboseLog) {
        this.verboseLog = verboseLog;
    }

    public boolean isModoRigoroso() {
        return modoRigoroso;
    }

    public void setModoRigoroso(boolean modoRigoroso) {
        this.modoRigoroso = modoRigoroso;
    }

    public String getTocSelezionato() {
        return tocSelezionato;
    }

    /**
     * Pass null to import trains of every TOC.
     */
    public void setTocSelezionato(String tocSelezionato) {
        this.tocSelezionato = tocSelezionato;
    }

    /**
     * With no TOC selected every value passes, including null. Otherwise the match is exact and
     * case-sensitive, and a null toc is rejected.
     */
    public boolean isTocInteressante(String toc) {
        return tocSelezionato == null || tocSelezionato.equals(toc);
    }

    public boolean isImportaSoloPermanent() {
        return importaSoloPermanent;
    }

    public void setImportaSoloPermanent(boolean importaSoloPermanent) {
        this.importaSoloPermanent = importaSoloPermanent;
    }
}
