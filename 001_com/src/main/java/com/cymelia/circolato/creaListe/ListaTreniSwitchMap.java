/*
 * Builds four lookup tables, one per enum, each turning a constant's ordinal into a fixed case
 * number starting at 1, so a switch keyed on these tables does not depend on the enums'
 * declaration order. The static initializer fills every table once, before any field is first
 * read. Each table is sized from values().length, so every ordinal of the enum as loaded is a
 * valid index.
 */
package com.cymelia.circolato.creaListe;

// Maps enum ordinals to the case indices used by the switches in ListaTreni.
class ListaTreniSwitchMap {
    /**
     * Gets 18 constants numbered 1 to 18; any ordinal not stored below reads 0.
     */
    static final int[] SWITCH_MAP_TIPO_DATO_CREA_LISTE;
    /**
     * Six constants map to 1 through 6, for example END always yields 6 wherever END sits in the
     * enum; unlisted ordinals keep the array default 0, which matches no listed number.
     */
    static final int[] SWITCH_MAP_TIPO_REQUISITO_FERMATE;
    /**
     * ORIGIN, DESTINATION, REF_ORIGIN and REF_DESTINATION map to 1 through 4.
     */
    static final int[] SWITCH_MAP_TIPO_ORDINAMENTO;
    /**
     * Allocated in its declaration, which runs before the static block, so the array exists when
     * the block stores DEST as 1, ALLOCP as 2 and ALLSTOPS as 3.
     */
    static final int[] SWITCH_MAP_TIPO_PUNTI = new int[TipoPunti.values().length];

    static {
        // Each store has its own try: if the loaded enum lacks a constant, resolving it throws
        // NoSuchFieldError, only that entry stays 0, and the later stores still run.
        try {
            SWITCH_MAP_TIPO_PUNTI[TipoPunti.DEST.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_PUNTI[TipoPunti.ALLOCP.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_PUNTI[TipoPunti.ALLSTOPS.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        // Allocated just before its stores, so each ordinal index is in range when written.
        SWITCH_MAP_TIPO_ORDINAMENTO = new int[TipoOrdinamento.values().length];
        try {
            SWITCH_MAP_TIPO_ORDINAMENTO[TipoOrdinamento.ORIGIN.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_ORDINAMENTO[TipoOrdinamento.DESTINATION.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_ORDINAMENTO[TipoOrdinamento.REF_ORIGIN.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_ORDINAMENTO[TipoOrdinamento.REF_DESTINATION.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        SWITCH_MAP_TIPO_REQUISITO_FERMATE = new int[TipoRequisitoFermate.values().length];
        try {
            SWITCH_MAP_TIPO_REQUISITO_FERMATE[TipoRequisitoFermate.PASS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_REQUISITO_FERMATE[TipoRequisitoFermate.NONE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_REQUISITO_FERMATE[TipoRequisitoFermate.BOTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_REQUISITO_FERMATE[TipoRequisitoFermate.DIRECT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_REQUISITO_FERMATE[TipoRequisitoFermate.START.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_REQUISITO_FERMATE[TipoRequisitoFermate.END.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        // The case numbers are set by the stores below, not by the enum's ordinals, so a constant
        // added to the enum reads 0 here until a store with a new number is added.
        SWITCH_MAP_TIPO_DATO_CREA_LISTE = new int[TipoDatoCreaListe.values().length];
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.SELEZIONE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.CARTELLA.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.BUNDLE.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.CATEGORIE.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.SERVICECODE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.LINEE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.GESTORI.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.DATA.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.DESTINAZIONI.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.ORDINE.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.ORIGINI.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.RIF_DESTINAZIONE.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.RIF_FINE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.RIF_INIZIO.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.RIF_ORIGINE.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.TIPO_PUNTI.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.REQ_FERMATE.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
        try {
            // 18 is the highest number and equals the count of stores for this enum.
            SWITCH_MAP_TIPO_DATO_CREA_LISTE[TipoDatoCreaListe.VIA_STAZIONE.ordinal()] = 18;
        } catch (NoSuchFieldError e) {}
    }
}
