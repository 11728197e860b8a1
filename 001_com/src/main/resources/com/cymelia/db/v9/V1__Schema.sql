-- Schema of the timetable database before the Java migrations (V8 onwards).

CREATE SEQUENCE "tblArco_IDArco_seq";
CREATE SEQUENCE "tblAreaSimulazione_IDAreaSimulazione_seq";
CREATE SEQUENCE "tblBinariStazione_IDBinarioStazione_seq";
CREATE SEQUENCE "tblCategoriaTreno_idCategoriaTreno_seq";
CREATE SEQUENCE "tblCircolatoTreno_IDTrenoCircolato_seq";
CREATE SEQUENCE "tblCollezioni_IDCollezione_seq";
CREATE SEQUENCE "tblComposizione_IDComposizione_seq";
CREATE SEQUENCE "tblCorridoio_IDCorridoio_seq";
CREATE SEQUENCE "tblCorrispondenze_IDCorrispondenza_seq";
CREATE SEQUENCE "tblFamigliaTreni_IDFamiglia_seq";
CREATE SEQUENCE "tblFileSimulazione_IDFileSimulazione_seq";
CREATE SEQUENCE "tblGestore_IDGestore_seq";
CREATE SEQUENCE "tblGruppoCollezioni_IDGruppoCollezioni_seq";
CREATE SEQUENCE "tblLinea_IDLinea_seq";
CREATE SEQUENCE "tblLocalita_IDLocalita_seq";
CREATE SEQUENCE "tblMarciapiede_IDMarciapiede_seq";
CREATE SEQUENCE "tblParteComposizione_IDParteComposizione_seq";
CREATE SEQUENCE "tblPath_IDPath_seq";
CREATE SEQUENCE "tblPeriodicitaServizio_IDServizio_seq";
CREATE SEQUENCE "tblRango_IDRango_seq";
CREATE SEQUENCE "tblRotabili_IDRotabile_seq";
CREATE SEQUENCE "tblScenario_IDScenario_seq";
CREATE SEQUENCE "tblSistemaTrazione_IDSistemaTrazione_seq";
CREATE SEQUENCE "tblTipoAllungamento_IDTipoAllungamento_seq";
CREATE SEQUENCE "tblTipoCarico_IDTipoCarico_seq";
CREATE SEQUENCE "tblTipoCodice_IDTipoCodice_seq";
CREATE SEQUENCE "tblTipoLocalita_IDTipoLocalita_seq";
CREATE SEQUENCE "tblTipoRamo_IDTipoRamo_seq";
CREATE SEQUENCE "tblTreno_IDTreno_seq";
CREATE SEQUENCE "tblVersioniOrario_IDVersioneOrario_seq";

CREATE TABLE "tblArco" (
    "IDArco" integer DEFAULT nextval('"tblArco_IDArco_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "IDGestore" integer,
    "IDProvenienza" integer,
    "IDDestinazione" integer,
    "IDTipo" integer,
    "Lunghezza" integer,
    "TrattaDiStazione" boolean,
    "IDLinea" integer,
    "Progressiva" integer,
    "UsoArco" text,
    "UUID" text,
    CONSTRAINT "tblArco_pkey" PRIMARY KEY ("IDArco"),
    CONSTRAINT "tblArco_IDLinea_Progressiva_UsoArco_key" UNIQUE ("IDLinea", "Progressiva", "UsoArco") DEFERRABLE
);

CREATE TABLE "tblArcoCodice" (
    "IDArco" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "CodiceArco" text,
    CONSTRAINT "tblArcoCodice_pkey" PRIMARY KEY ("IDArco", "IDTipoCodice")
);

CREATE TABLE "tblArcoLocalita" (
    "IDArco" integer,
    "IDLocalita" integer,
    "Lato" text,
    "Posizione" integer
);

CREATE TABLE "tblAreaSimulazione" (
    "IDAreaSimulazione" integer DEFAULT nextval('"tblAreaSimulazione_IDAreaSimulazione_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "Descrizione" text,
    "UUID" text,
    CONSTRAINT "tblAreaSimulazione_pkey" PRIMARY KEY ("IDAreaSimulazione")
);

CREATE TABLE "tblBinarioStazione" (
    "IDBinarioStazione" integer DEFAULT nextval('"tblBinariStazione_IDBinarioStazione_seq"'::regclass) NOT NULL,
    "IDLocalita" integer,
    "Lunghezza" integer,
    "Posizione" integer,
    "PosizioneAsseStazione" integer,
    "IngressoSuOccupato" boolean,
    "IDMarciapiede" integer,
    "UUID" text,
    "Virtuale" boolean,
    CONSTRAINT "tblBinarioStazione_pkey" PRIMARY KEY ("IDBinarioStazione")
);

CREATE TABLE "tblBinarioStazioneCodice" (
    "IDBinarioStazione" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "Nome" text,
    "Lato" text NOT NULL,
    CONSTRAINT "tblBinarioStazioneCodice_pkey" PRIMARY KEY ("IDBinarioStazione", "IDTipoCodice", "Lato")
);

CREATE TABLE "tblCambioNumero" (
    "IDTreno" integer,
    "Passaggio" integer,
    "NumeroTreno" text
);

CREATE TABLE "tblCambioNumero_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "Passaggio" integer,
    "NumeroTreno" text
);

CREATE TABLE "tblCategoriaTreno" (
    "IDCategoriaTreno" integer DEFAULT nextval('"tblCategoriaTreno_idCategoriaTreno_seq"'::regclass) NOT NULL,
    "Colore" text,
    "Merci" boolean,
    "Vuoto" boolean,
    CONSTRAINT "tblCategoriaTreno_pkey" PRIMARY KEY ("IDCategoriaTreno")
);

CREATE TABLE "tblCategoriaTrenoCodice" (
    "IDCategoriaTreno" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "Descrizione" text,
    CONSTRAINT "tblCategoriaTrenoCodice_pkey" PRIMARY KEY ("IDCategoriaTreno", "IDTipoCodice")
);

CREATE TABLE "tblCircolato" (
    "IDTreno" integer NOT NULL,
    "Passaggio" integer NOT NULL,
    "Giornata" integer NOT NULL,
    "OraPartenza" integer,
    "DifferenzaPartenza" integer,
    "IDBinarioStazione" integer,
    "IDScenario" integer,
    "TipoPassaggio" text,
    "DifferenzaArrivo" integer,
    "OraArrivo" integer,
    CONSTRAINT "tblCircolato_pkey" PRIMARY KEY ("IDTreno", "Passaggio", "Giornata")
);

CREATE TABLE "tblCircolatoFine" (
    "IDTreno" integer,
    "Passaggio" integer,
    "Giornata" integer,
    "DifferenzaArrivo" integer,
    "DifferenzaPartenza" integer,
    "OraArrivo" integer,
    "OraPartenza" integer,
    "IDBinarioStazione" integer,
    "IDScenario" integer,
    "Interpolato" boolean,
    "TipoPassaggio" text
);

CREATE TABLE "tblCircolatoLinea" (
    "IDTreno" integer,
    "Giornata" integer,
    "IDArco" integer,
    "Progressiva" integer,
    "Ora" integer
);

CREATE TABLE "tblCircolatoLinea2" (
    "IDTrenoModello" integer,
    "NumeroTreno" text,
    "Giornata" integer,
    "IDArco" integer,
    "Progressiva" integer,
    "Ora" integer
);

CREATE TABLE "tblCircolatoTreno" (
    "IDTrenoCircolato" integer DEFAULT nextval('"tblCircolatoTreno_IDTrenoCircolato_seq"'::regclass) NOT NULL,
    "Nome" text,
    "GiornataInizio" integer,
    "IDScenario" integer,
    "IDCategoriaTreno" integer,
    CONSTRAINT "tblCircolatoTreno_pkey" PRIMARY KEY ("IDTrenoCircolato")
);

CREATE TABLE "tblCircolatoTrenoLocalita" (
    "IDCircolatoTreno" integer,
    "Progressivo" integer,
    "IDLocalita" integer,
    "OraArrivo" integer,
    "OraPartenza" integer
);

CREATE TABLE "tblClassificaBinari" (
    "Colore" text,
    "IDScenario" integer,
    "LunghezzaBinarioA" integer,
    "LunghezzaBinarioDa" integer
);

CREATE TABLE "tblCollezioni" (
    "IDCollezione" integer DEFAULT nextval('"tblCollezioni_IDCollezione_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "Descrizione" text,
    "Attivo" boolean,
    "Tratto" text,
    CONSTRAINT "tblCollezioni_pkey" PRIMARY KEY ("IDCollezione")
);

CREATE TABLE "tblCollezioniGruppoCollezioni" (
    "IDGruppoCollezioni" integer,
    "IDScenario" integer,
    "IDCollezione" integer
);

CREATE TABLE "tblCollezioniGruppoCollezioni_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDGruppoCollezioni" integer,
    "IDScenario" integer,
    "IDCollezione" integer
);

CREATE TABLE "tblCollezioni_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDCollezione" integer,
    "IDScenario" integer,
    "Descrizione" text,
    "Attivo" boolean,
    "Tratto" text
);

CREATE TABLE "tblCommentiLinea" (
    "IDArco" integer,
    "ProgressivaMetrica" integer,
    "Commento" text
);

CREATE TABLE "tblComposizione" (
    "IDComposizione" integer DEFAULT nextval('"tblComposizione_IDComposizione_seq"'::regclass) NOT NULL,
    "IDGestore" integer,
    "TempoMinimoDiInversione" integer,
    "UUID" text,
    "IDRango" integer,
    "Lunghezza" integer,
    "PostiASedere" integer,
    "PostiInPiedi" integer,
    "VelocitaMassima" integer,
    "BWP" integer,
    "Tara" integer,
    "PesoLordo" integer,
    "PesoRimorchiato" integer,
    CONSTRAINT "tblComposizione_pkey" PRIMARY KEY ("IDComposizione")
);

CREATE TABLE "tblComposizioneCodice" (
    "IDComposizione" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "Descrizione" text,
    CONSTRAINT "tblComposizioneCodice_pkey" PRIMARY KEY ("IDComposizione", "IDTipoCodice")
);

CREATE TABLE "tblComposizioneFamiglia" (
    "IDFamiglia" integer,
    "DaPassaggio" integer,
    "IDComposizione" integer,
    "IDRango" integer,
    "PesoTrailer" double precision,
    "LunghezzaTrailer" double precision,
    "PesoTotale" double precision,
    "LunghezzaTotale" double precision,
    "VelocitaMassima" double precision
);

CREATE TABLE "tblComposizioneFamiglia_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDFamiglia" integer,
    "DaPassaggio" integer,
    "IDComposizione" integer,
    "IDRango" integer,
    "PesoTrailer" double precision,
    "LunghezzaTrailer" double precision,
    "PesoTotale" double precision,
    "LunghezzaTotale" double precision,
    "VelocitaMassima" double precision
);

CREATE TABLE "tblComposizioneParte" (
    "IDComposizione" integer,
    "Progressivo" integer,
    "IDParteComposizione" integer
);

CREATE TABLE "tblComposizioneTreno" (
    "IDTreno" integer,
    "DaPassaggio" integer,
    "IDComposizione" integer,
    "IDRango" integer,
    "PesoTrailer" double precision,
    "LunghezzaTrailer" double precision,
    "PesoTotale" double precision,
    "LunghezzaTotale" double precision,
    "VelocitaMassima" double precision
);

CREATE TABLE "tblComposizioneTreno_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "DaPassaggio" integer,
    "IDComposizione" integer
);

CREATE TABLE "tblCorrezioniCircolatoBinario" (
    "IDBinario" integer,
    "DeltaArrivoSx" integer,
    "DeltaArrivoDx" integer,
    "DeltaPartenzaSx" integer,
    "DeltaPartenzaDx" integer
);

CREATE TABLE "tblCorrezioniCircolatoLocalita" (
    "IDLocalita" integer,
    "DeltaArrivoSx" integer,
    "DeltaArrivoDx" integer,
    "DeltaPartenzaSx" integer,
    "DeltaPartenzaDx" integer
);

CREATE TABLE "tblCorridoio" (
    "IDCorridoio" integer DEFAULT nextval('"tblCorridoio_IDCorridoio_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "NomeCorridoio" text,
    "UUID" text,
    CONSTRAINT "tblCorridoio_pkey" PRIMARY KEY ("IDCorridoio")
);

CREATE TABLE "tblCorrispondenze" (
    "IDCorrispondenza" integer DEFAULT nextval('"tblCorrispondenze_IDCorrispondenza_seq"'::regclass) NOT NULL,
    "IDLocalita" integer,
    "TempoMinimoInversione" integer,
    "TempoMinimoProseguimento" integer,
    CONSTRAINT "tblCorrispondenze_pkey" PRIMARY KEY ("IDCorrispondenza")
);

CREATE TABLE "tblCorrispondenze_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDCorrispondenza" integer,
    "IDLocalita" integer,
    "TempoMinimoInversione" integer,
    "TempoMinimoProseguimento" integer
);

CREATE TABLE "tblDatiCorridoio" (
    "IDCorridoio" integer,
    "Progressivo" integer,
    "IDArco" integer,
    "IDArcoInverso" integer
);

CREATE TABLE "tblDepositoCapacita" (
    "IDDeposito" integer,
    "IDComposizione" integer,
    "CapacitaMassima" integer,
    "NumeroTreniIniziali" integer
);

CREATE TABLE "tblFamigliaPercorsoArco" (
    "IDFamiglia" integer,
    "Passaggio" integer,
    "IDArco" integer,
    "IDArcoInverso" integer,
    "TempoPercorrenzaMinimo" integer,
    "TempoPercorrenzaAggiunto" integer,
    "TempoPercorrenzaSupplementare" integer,
    "TempoPercorrenzaUlteriore" integer,
    "VelocitaImpostazione" integer,
    "VelocitaImpostazioneInversa" integer,
    "VelocitaMassima" integer,
    "VelocitaMassimaInversa" integer,
    "ServiceCode" text,
    "ServiceCodeInverso" text
);

CREATE TABLE "tblFamigliaPercorsoArcoAllungamento" (
    "IDFamiglia" integer
);

CREATE TABLE "tblFamigliaPercorsoArcoAllungamento_Storico" (
    "IDFamiglia" integer,
    "IDVersioneOrarioA" integer,
    "IDVersioneOrarioDa" integer
);

CREATE TABLE "tblFamigliaPercorsoArco_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDFamiglia" integer,
    "Passaggio" integer,
    "IDArco" integer,
    "IDArcoInverso" integer,
    "TempoPercorrenzaMinimo" integer,
    "TempoPercorrenzaAggiunto" integer,
    "TempoPercorrenzaSupplementare" integer,
    "TempoPercorrenzaUlteriore" integer,
    "VelocitaImpostazione" integer,
    "VelocitaImpostazioneInversa" integer,
    "VelocitaMassima" integer,
    "VelocitaMassimaInversa" integer,
    "ServiceCode" text,
    "ServiceCodeInverso" text
);

CREATE TABLE "tblFamigliaPercorsoLocalita" (
    "IDFamiglia" integer,
    "Passaggio" integer,
    "TipoPassaggio" text,
    "IDLocalita" integer,
    "Arrivo" integer,
    "Partenza" integer,
    "TempoDiSostaMinimo" integer,
    "TempoDiSostaAddizionale" integer,
    "TempoDiSostaSupplementare" integer,
    "AssimmetriaPartenza" integer,
    "AssimmetriaArrivo" integer,
    "TipologiaPiazzamento1" text,
    "IDBinario1" integer,
    "TipologiaPiazzamento2" text,
    "IDBinario2" integer,
    "TempoDiSostaMassimo" integer,
    "ArrivoPubblicato" integer,
    "PartenzaPubblicata" integer,
    "OrarioInterpolato" boolean
);

CREATE TABLE "tblFamigliaPercorsoLocalitaAllungamento" (
    "IDFamiglia" integer
);

CREATE TABLE "tblFamigliaPercorsoLocalitaAllungamento_Storico" (
    "IDFamiglia" integer,
    "IDVersioneOrarioA" integer,
    "IDVersioneOrarioDa" integer
);

CREATE TABLE "tblFamigliaPercorsoLocalita_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDFamiglia" integer,
    "Passaggio" integer,
    "TipoPassaggio" text,
    "IDLocalita" integer,
    "Arrivo" integer,
    "Partenza" integer,
    "TempoDiSostaMinimo" integer,
    "TempoDiSostaAddizionale" integer,
    "TempoDiSostaSupplementare" integer,
    "AssimmetriaPartenza" integer,
    "AssimmetriaArrivo" integer,
    "TipologiaPiazzamento1" text,
    "IDBinario1" integer,
    "TipologiaPiazzamento2" text,
    "IDBinario2" integer,
    "TempoDiSostaMassimo" integer,
    "ArrivoPubblicato" integer,
    "PartenzaPubblicata" integer,
    "OrarioInterpolato" boolean
);

CREATE TABLE "tblFamigliaPerditempiStazione" (
    "IDFamiglia" integer,
    "Passaggio" integer,
    "Fermata" boolean,
    "PerditempoArrivo" integer,
    "PerditempoPartenza" integer,
    "IDBinarioStazione" integer
);

CREATE TABLE "tblFamigliaPerditempiStazione_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDFamiglia" integer,
    "Passaggio" integer,
    "Fermata" boolean,
    "PerditempoArrivo" integer,
    "PerditempoPartenza" integer,
    "IDBinarioStazione" integer
);

CREATE TABLE "tblFamigliaTreni" (
    "IDFamiglia" integer DEFAULT nextval('"tblFamigliaTreni_IDFamiglia_seq"'::regclass) NOT NULL,
    "IDVersione" integer,
    "IDScenario" integer,
    "Cadenza" integer,
    "IDCategoriaTreno" integer,
    "IDGestore" integer,
    "DescrizioneFamiglia" text,
    "DatiCalcoloTDP" text,
    "PartenzaPrimoTreno" integer,
    "NumeroCorse" integer,
    "PartenzaPrimoTrenoSimmetrico" integer,
    "NumeroCorseSimmetrico" integer,
    "BufferPrima" integer,
    "IDCollezione" integer,
    "ProgressiveSimmetria" integer[],
    "NumeroPrimoTreno" integer,
    "ShiftSimmetrico" integer,
    "StepSomma" integer,
    "AllungamentiObbligatori" boolean,
    "AllungamentiCalcolati" boolean,
    "AllungamentiPercentualiAdd" boolean,
    "AllungamentiPercentualiSupp" boolean,
    "UtenteBlocco" text,
    "Commento" bytea,
    "Colore" text,
    "RTCTime" bigint,
    "RTCFolder" text,
    CONSTRAINT "tblFamigliaTreni_pkey" PRIMARY KEY ("IDFamiglia")
);

CREATE TABLE "tblFamigliaTreni_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDFamiglia" integer,
    "IDScenario" integer,
    "Cadenza" integer,
    "IDCategoriaTreno" integer,
    "IDGestore" integer,
    "DescrizioneFamiglia" text,
    "DatiCalcoloTDP" text,
    "PartenzaPrimoTreno" integer,
    "NumeroCorse" integer,
    "PartenzaPrimoTrenoSimmetrico" integer,
    "NumeroCorseSimmetrico" integer,
    "BufferPrima" integer,
    "IDCollezione" integer,
    "ProgressiveSimmetria" integer[],
    "NumeroPrimoTreno" integer,
    "ShiftSimmetrico" integer,
    "StepSomma" integer,
    "AllungamentiObbligatori" boolean,
    "AllungamentiCalcolati" boolean,
    "AllungamentiPercentualiAdd" boolean,
    "AllungamentiPercentualiSupp" boolean,
    "UtenteBlocco" text,
    "Commento" bytea,
    "Colore" text,
    "RTCTime" bigint,
    "RTCFolder" text
);

CREATE TABLE "tblFamigliaTrenoPiazzamento" (
    "IDTreno" integer,
    "Passaggio" integer,
    "IDBinario" integer
);

CREATE TABLE "tblFamigliaTrenoPiazzamento_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "Passaggio" integer,
    "IDBinario" integer
);

CREATE TABLE "tblFestivitaNazionali" (
    "Nome" text,
    "Data" integer,
    "IDScenario" integer
);

CREATE TABLE "tblFestivitaNazionali_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "Nome" text,
    "Data" integer,
    "IDScenario" integer
);

CREATE TABLE "tblFileSimulazione" (
    "IDFileSimulazione" integer DEFAULT nextval('"tblFileSimulazione_IDFileSimulazione_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "Descrizione" text,
    CONSTRAINT "tblFileSimulazione_pkey" PRIMARY KEY ("IDFileSimulazione")
);

CREATE TABLE "tblGestore" (
    "IDGestore" integer DEFAULT nextval('"tblGestore_IDGestore_seq"'::regclass) NOT NULL,
    "GestoreInfrastruttura" boolean,
    "OperatoreFerroviario" boolean,
    "Colore" text,
    CONSTRAINT "tblGestore_pkey" PRIMARY KEY ("IDGestore")
);

CREATE TABLE "tblGestoreCodice" (
    "IDGestore" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "DescrizioneGestore" text,
    CONSTRAINT "tblGestoreCodice_pkey" PRIMARY KEY ("IDGestore", "IDTipoCodice")
);

CREATE TABLE "tblGruppoCollezioni" (
    "IDGruppoCollezioni" integer DEFAULT nextval('"tblGruppoCollezioni_IDGruppoCollezioni_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "Descrizione" text,
    "IncludeDefault" boolean,
    CONSTRAINT "tblGruppoCollezioni_pkey" PRIMARY KEY ("IDGruppoCollezioni")
);

CREATE TABLE "tblGruppoCollezioni_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDGruppoCollezioni" integer,
    "IDScenario" integer,
    "Descrizione" text,
    "IncludeDefault" boolean
);

CREATE TABLE "tblHeadway" (
    "IDArco" integer,
    "IDComposizione1" integer,
    "IDComposizione2" integer,
    "DaTipoPassaggio1" text,
    "DaTipoPassaggio2" text,
    "ATipoPassaggio1" text,
    "ATipoPassaggio2" text,
    "IDBinarioProvenienza1" integer,
    "IDBinarioProvenienza2" integer,
    "IDBinarioDestinazione1" integer,
    "IDBinarioDestinazione2" integer,
    "Distanziamento" integer
);

CREATE TABLE "tblItinerariBivio" (
    "IDArcoIn" integer,
    "IDArcoOut" integer
);

CREATE TABLE "tblItinerariStazione" (
    "IDArco" integer,
    "IDBinarioStazione" integer
);

CREATE TABLE "tblLinea" (
    "IDLinea" integer DEFAULT nextval('"tblLinea_IDLinea_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "UUID" text,
    CONSTRAINT "tblLinea_pkey" PRIMARY KEY ("IDLinea")
);

CREATE TABLE "tblLineaCodice" (
    "IDLinea" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "Descrizione" text,
    CONSTRAINT "tblLineaCodice_pkey" PRIMARY KEY ("IDLinea", "IDTipoCodice")
);

CREATE TABLE "tblLineaProgressive" (
    "IDLinea" integer NOT NULL,
    "ProgressivaArco" integer NOT NULL,
    "PuntoCambioProgressiva" integer NOT NULL,
    "NuovaProgressiva" integer NOT NULL,
    "Direzione" character(1) NOT NULL,
    CONSTRAINT "tblLineaProgressive_pkey" PRIMARY KEY ("IDLinea", "ProgressivaArco", "PuntoCambioProgressiva")
);

CREATE TABLE "tblLocalita" (
    "IDLocalita" integer DEFAULT nextval('"tblLocalita_IDLocalita_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "IDGestore" integer,
    "IDTipoLocalita" integer,
    "Latitudine" double precision,
    "Longitudine" double precision,
    "DistanzaPuntaScambiSx" integer,
    "DistanzaPuntaScambiDx" integer,
    "CoincidenzaStessoMarciapiede" integer,
    "CoincidenzaAltroMarciapiede" integer,
    "StazioneDiConfine" boolean,
    "GradoImportanza" integer,
    "UUID" text,
    "Commento" bytea,
    "DataUltimaModifica" timestamp DEFAULT now(),
    "UtenteBlocco" text,
    CONSTRAINT "tblLocalita_pkey" PRIMARY KEY ("IDLocalita")
);

CREATE TABLE "tblLocalitaAreaSimulazione" (
    "IDAreaSimulazione" integer,
    "IDLocalita" integer
);

CREATE TABLE "tblLocalitaCodice" (
    "IDLocalita" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "CodiceLocalita" text,
    CONSTRAINT "tblLocalitaCodice_pkey" PRIMARY KEY ("IDLocalita", "IDTipoCodice")
);

CREATE TABLE "tblLocalitaDeposito" (
    "IDLocalita" integer,
    "IDDeposito" integer
);

CREATE TABLE "tblLocalitaFileSimulazione" (
    "IDFileSimulazione" integer,
    "IDLocalita" integer
);

CREATE TABLE "tblManovra" (
    "IDCorrispondenza" integer,
    "IDDepositoRef" integer,
    "OraInizioManovra" integer,
    "DaDeposito" boolean,
    "DeltaInizioRispettoTreno" integer,
    "TDSMinimo" integer,
    "DurataManovra" integer,
    "IDComposizione" integer,
    "IDRotabili" integer[],
    "IDTreno" integer,
    "Passaggio" integer,
    "Arrivo" boolean
);

CREATE TABLE "tblManovra_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDCorrispondenza" integer,
    "IDDepositoRef" integer,
    "OraInizioManovra" integer,
    "DaDeposito" boolean,
    "DeltaInizioRispettoTreno" integer,
    "TDSMinimo" integer,
    "DurataManovra" integer,
    "IDComposizione" integer,
    "IDRotabili" integer[],
    "IDTreno" integer,
    "Passaggio" integer,
    "Arrivo" boolean
);

CREATE TABLE "tblMarciapiede" (
    "IDMarciapiede" integer DEFAULT nextval('"tblMarciapiede_IDMarciapiede_seq"'::regclass) NOT NULL,
    "IDLocalita" integer,
    "Lunghezza" integer,
    "Posizione" integer,
    "PosizioneAsseStazione" integer,
    CONSTRAINT "tblMarciapiede_pkey" PRIMARY KEY ("IDMarciapiede")
);

CREATE TABLE "tblMatriceStazione" (
    "IDLocalita" integer,
    "IDArcoIngresso" integer,
    "IDBinarioStazione" integer,
    "IDArcoUscita" integer,
    "TipoPassaggio" text,
    "Priorita" integer
);

CREATE TABLE "tblModelloManovra" (
    "IDLocalitaPartenza" integer,
    "IDLocalitaArrivo" integer,
    "TempoMinimo" integer,
    "TempoMassimo" integer,
    "Costo" integer,
    "IDFamigliaModello" integer
);

CREATE TABLE "tblOreDiPunta" (
    "IDCategoriaTreno" integer,
    "IDArco" integer,
    "DaOra" integer,
    "AOra" integer
);

CREATE TABLE "tblParteComposizione" (
    "IDParteComposizione" integer DEFAULT nextval('"tblParteComposizione_IDParteComposizione_seq"'::regclass) NOT NULL,
    "Descrizione" text,
    CONSTRAINT "tblParteComposizione_pkey" PRIMARY KEY ("IDParteComposizione")
);

CREATE TABLE "tblPath" (
    "IDPath" integer DEFAULT nextval('"tblPath_IDPath_seq"'::regclass) NOT NULL,
    "Name" text,
    "IDOT" text,
    "IDFileSimulazione" integer,
    "IDBinarioStart" integer,
    "IDBinarioStop" integer,
    "IDArco" integer,
    "Priorita" integer,
    CONSTRAINT "tblPath_pkey" PRIMARY KEY ("IDPath")
);

CREATE TABLE "tblPathManovra" (
    "IDLocalita" integer,
    "IDLocalitaDeposito" integer,
    "IDBinario" integer,
    "Priorita" integer,
    "DaDeposito" boolean,
    "Name" text,
    "IDOT" text,
    "IDFileSimulazione" integer
);

CREATE TABLE "tblPenalizzazioneBinarioAlternativo" (
    "IDLocalita" integer,
    "IDCategoriaTreno" integer,
    "Penalizzazione" integer
);

CREATE TABLE "tblPercorsoArco" (
    "IDTreno" integer,
    "Passaggio" integer,
    "IDArco" integer,
    "TempoPercorrenzaMinimo" integer,
    "TempoPercorrenzaAggiunto" integer,
    "TempoPercorrenzaSupplementare" integer,
    "TempoPercorrenzaUlteriore" integer,
    "VelocitaImpostazione" integer,
    "VelocitaMassima" integer,
    "ServiceCode" text
);

CREATE TABLE "tblPercorsoArcoAllungamento" (
    "IDTreno" integer
);

CREATE TABLE "tblPercorsoArcoAllungamento_Storico" (
    "IDTreno" integer,
    "IDVersioneOrarioA" integer,
    "IDVersioneOrarioDa" integer
);

CREATE TABLE "tblPercorsoArco_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "Passaggio" integer,
    "IDArco" integer,
    "TempoPercorrenzaMinimo" integer,
    "TempoPercorrenzaAggiunto" integer,
    "TempoPercorrenzaSupplementare" integer,
    "TempoPercorrenzaUlteriore" integer,
    "VelocitaImpostazione" integer,
    "VelocitaMassima" integer,
    "ServiceCode" text
);

CREATE TABLE "tblPercorsoLocalita" (
    "IDTreno" integer,
    "Passaggio" integer,
    "TipoPassaggio" text,
    "IDLocalita" integer,
    "IDBinario" integer,
    "Arrivo" integer,
    "Partenza" integer,
    "ArrivoPubblicato" integer,
    "PartenzaPubblicata" integer,
    "TempoDiSostaMinimo" integer,
    "TempoDiSostaAddizionale" integer,
    "TempoDiSostaSupplementare" integer,
    "OrarioInterpolato" boolean
);

CREATE TABLE "tblPercorsoLocalitaAllungamento" (
    "IDTreno" integer
);

CREATE TABLE "tblPercorsoLocalitaAllungamento_Storico" (
    "IDTreno" integer,
    "IDVersioneOrarioA" integer,
    "IDVersioneOrarioDa" integer
);

CREATE TABLE "tblPercorsoLocalita_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "Passaggio" integer,
    "TipoPassaggio" text,
    "IDLocalita" integer,
    "IDBinario" integer,
    "Arrivo" integer,
    "Partenza" integer,
    "ArrivoPubblicato" integer,
    "PartenzaPubblicata" integer,
    "TempoDiSostaMinimo" integer,
    "TempoDiSostaAddizionale" integer,
    "TempoDiSostaSupplementare" integer,
    "OrarioInterpolato" boolean
);

CREATE TABLE "tblPeriodicitaCodici" (
    "IDServizio" integer,
    "Codice" boolean[],
    "Progressivo" integer,
    "OffsetPeriodicita" integer
);

CREATE TABLE "tblPeriodicitaCodici_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDServizio" integer,
    "Codice" boolean[],
    "Progressivo" integer,
    "OffsetPeriodicita" integer
);

CREATE TABLE "tblPeriodicitaFamiglia" (
    "IDFamiglia" integer,
    "DaPassaggio" integer,
    "IDServizio" integer
);

CREATE TABLE "tblPeriodicitaFamiglia_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDFamiglia" integer,
    "DaPassaggio" integer,
    "IDServizio" integer
);

CREATE TABLE "tblPeriodicitaServizio" (
    "IDServizio" integer DEFAULT nextval('"tblPeriodicitaServizio_IDServizio_seq"'::regclass) NOT NULL,
    "Descrizione" text,
    "IDScenario" integer,
    "NomeBreve" text,
    "DaGiorno" integer,
    "AGiorno" integer,
    CONSTRAINT "tblPeriodicitaServizio_pkey" PRIMARY KEY ("IDServizio")
);

CREATE TABLE "tblPeriodicitaServizio_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDServizio" integer,
    "Descrizione" text,
    "IDScenario" integer,
    "NomeBreve" text,
    "DaGiorno" integer,
    "AGiorno" integer
);

CREATE TABLE "tblPeriodicitaSpeciale" (
    "IDServizio" integer,
    "Sequenza" integer,
    "Includi" boolean,
    "DaGiorno" integer,
    "AGiorno" integer
);

CREATE TABLE "tblPeriodicitaSpeciale_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDServizio" integer,
    "Sequenza" integer,
    "Includi" boolean,
    "DaGiorno" integer,
    "AGiorno" integer
);

CREATE TABLE "tblPeriodicitaTreno" (
    "IDTreno" integer,
    "DaPassaggio" integer,
    "Bitmask" boolean[],
    "IDServizio" integer
);

CREATE TABLE "tblPeriodicitaTreno_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "DaPassaggio" integer,
    "Bitmask" boolean[],
    "IDServizio" integer
);

CREATE TABLE "tblPoligonoAreaSimulazione" (
    "IDAreaSimulazione" integer,
    "Progressivo" integer,
    "Latitudine" double precision,
    "Longitudine" double precision
);

CREATE TABLE "tblPoligonoFileSimulazione" (
    "IDFileSimulazione" integer,
    "Progressivo" integer,
    "Latitudine" double precision,
    "Longitudine" double precision
);

CREATE TABLE "tblPrecedenze" (
    "IDTreno" integer
);

CREATE TABLE "tblRango" (
    "IDRango" integer DEFAULT nextval('"tblRango_IDRango_seq"'::regclass) NOT NULL,
    "UUID" text,
    CONSTRAINT "tblRango_pkey" PRIMARY KEY ("IDRango")
);

CREATE TABLE "tblRangoCodice" (
    "IDRango" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "Descrizione" text,
    CONSTRAINT "tblRangoCodice_pkey" PRIMARY KEY ("IDRango", "IDTipoCodice")
);

CREATE TABLE "tblRitardiSecondari" (
    "IDTreno" integer,
    "Passaggio" integer,
    "Giornata" integer,
    "PosizioneRitardoSecondario" integer,
    "RitardoSecondario" integer,
    "TipoMovimento" text,
    "IDTrenoCausaRitardo" integer,
    "GiornataTrenoCausaRitardo" integer,
    "TipoCausaRitardo" text
);

CREATE TABLE "tblRotabileTreno" (
    "IDTreno" integer,
    "DaPassaggio" integer,
    "Progressivo" integer,
    "IDRotabile" integer
);

CREATE TABLE "tblRotabileTreno_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "DaPassaggio" integer,
    "Progressivo" integer,
    "IDRotabile" integer
);

CREATE TABLE "tblRotabili" (
    "IDRotabile" integer DEFAULT nextval('"tblRotabili_IDRotabile_seq"'::regclass) NOT NULL,
    "IDScenario" integer,
    "Descrizione" text,
    "IDParteComposizione" integer,
    CONSTRAINT "tblRotabili_pkey" PRIMARY KEY ("IDRotabile")
);

CREATE TABLE "tblScenario" (
    "IDScenario" integer DEFAULT nextval('"tblScenario_IDScenario_seq"'::regclass) NOT NULL,
    "Descrizione" text,
    "DataInizio" date,
    "DataFine" date,
    "HashCodeScenario" text,
    "VersioniAttivate" boolean DEFAULT false,
    "BloccoEditing" boolean DEFAULT false,
    "Commento" text,
    "Creazione" timestamp DEFAULT now() NOT NULL,
    "Durata" integer,
    "UltimoEditingInfrastruttura" timestamp DEFAULT now() NOT NULL,
    "UltimoEditingInfrastrutturaBase" timestamp DEFAULT now() NOT NULL,
    CONSTRAINT "tblScenario_pkey" PRIMARY KEY ("IDScenario")
);

CREATE TABLE "tblSistemaTrazione" (
    "IDSistemaTrazione" integer DEFAULT nextval('"tblSistemaTrazione_IDSistemaTrazione_seq"'::regclass) NOT NULL,
    "Colore" text,
    "UUID" text,
    CONSTRAINT "tblSistemaTrazione_pkey" PRIMARY KEY ("IDSistemaTrazione")
);

CREATE TABLE "tblSistemaTrazioneCodice" (
    "IDSistemaTrazione" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "Descrizione" text,
    CONSTRAINT "tblSistemaTrazioneCodice_pkey" PRIMARY KEY ("IDSistemaTrazione", "IDTipoCodice")
);

CREATE TABLE "tblTDPMinimo" (
    "IDArco" integer,
    "IDComposizione" integer,
    "DaTipoPassaggio" text,
    "ATipoPassaggio" text,
    "IDBinarioProvenienza" integer,
    "IDBinarioDestinazione" integer,
    "TDPMinimo" integer
);

CREATE TABLE "tblTDSMinimo" (
    "IDCategoriaTreno" integer,
    "TDSMinimoPunta" integer,
    "TDSMinimoMorbida" integer,
    "TDSPianificato" integer,
    "DeltaTDSGiro" integer,
    "IDScenario" integer,
    "IDTipoLocalita" integer
);

CREATE TABLE "tblTDSMinimo_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDCategoriaTreno" integer,
    "TDSMinimoPunta" integer,
    "TDSMinimoMorbida" integer,
    "TDSPianificato" integer,
    "DeltaTDSGiro" integer,
    "IDScenario" integer,
    "IDTipoLocalita" integer
);

CREATE TABLE "tblTimetable" (
    "Binario" integer,
    "Costo" integer,
    "IDFamiglia" integer,
    "IDPassaggio" integer,
    "IDTreno" integer,
    "OrarioArrivo" integer,
    "OrarioPartenza" integer
);

CREATE TABLE "tblTipoAllungamento" (
    "IDTipoAllungamento" integer DEFAULT nextval('"tblTipoAllungamento_IDTipoAllungamento_seq"'::regclass) NOT NULL,
    "Descrizione" text,
    "AllungamentoSosta" boolean,
    "AllungamentoPercorrenza" boolean,
    CONSTRAINT "tblTipoAllungamento_pkey" PRIMARY KEY ("IDTipoAllungamento")
);

CREATE TABLE "tblTipoArco" (
    "IDTipoArco" integer DEFAULT nextval('"tblTipoRamo_IDTipoRamo_seq"'::regclass) NOT NULL,
    "ColoreRGB" text,
    "Tipo" text,
    CONSTRAINT "tblTipoArco_pkey" PRIMARY KEY ("IDTipoArco")
);

CREATE TABLE "tblTipoArcoCodice" (
    "IDTipoArco" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "Descrizione" text,
    CONSTRAINT "tblTipoArcoCodice_pkey" PRIMARY KEY ("IDTipoArco", "IDTipoCodice")
);

CREATE TABLE "tblTipoCarico" (
    "IDTipoCarico" integer DEFAULT nextval('"tblTipoCarico_IDTipoCarico_seq"'::regclass) NOT NULL,
    "Descrizione" text,
    "UnitaDiMisura" text,
    "Tipo" integer,
    CONSTRAINT "tblTipoCarico_pkey" PRIMARY KEY ("IDTipoCarico")
);

CREATE TABLE "tblTipoCodice" (
    "IDTipoCodice" integer DEFAULT nextval('"tblTipoCodice_IDTipoCodice_seq"'::regclass) NOT NULL,
    "Descrizione" text,
    "Obbligatorio" boolean,
    "Register" text,
    CONSTRAINT "tblTipoCodice_pkey" PRIMARY KEY ("IDTipoCodice")
);

CREATE TABLE "tblTipoLocalita" (
    "IDTipoLocalita" integer DEFAULT nextval('"tblTipoLocalita_IDTipoLocalita_seq"'::regclass) NOT NULL,
    "Carattere" text,
    "Tipo" text,
    CONSTRAINT "tblTipoLocalita_pkey" PRIMARY KEY ("IDTipoLocalita")
);

CREATE TABLE "tblTipoLocalitaCodice" (
    "IDTipoLocalita" integer NOT NULL,
    "IDTipoCodice" integer NOT NULL,
    "Descrizione" text,
    CONSTRAINT "tblTipoLocalitaCodice_pkey" PRIMARY KEY ("IDTipoLocalita", "IDTipoCodice")
);

CREATE TABLE "tblTreno" (
    "IDTreno" integer DEFAULT nextval('"tblTreno_IDTreno_seq"'::regclass) NOT NULL,
    "IDVersione" integer,
    "IDScenario" integer,
    "Tipo" text NOT NULL,
    "IDCollezione" integer,
    "Nome" text,
    "Attivo" boolean,
    "Colore" text,
    CONSTRAINT "tblTreno_pkey" PRIMARY KEY ("IDTreno")
);

CREATE TABLE "tblTrenoCorrispondente" (
    "IDCorrispondenza" integer,
    "IDTreno" integer,
    "Passaggio" integer,
    "InArrivo" boolean,
    "CorrispondenzaPasseggeri" boolean
);

CREATE TABLE "tblTrenoCorrispondente_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDCorrispondenza" integer,
    "IDTreno" integer,
    "Passaggio" integer,
    "InArrivo" boolean,
    "CorrispondenzaPasseggeri" boolean
);

CREATE TABLE "tblTrenoFamiglia" (
    "IDTreno" integer,
    "IDFamiglia" integer,
    "ProgressivaTrenoFamiglia" integer,
    "ProgressivaTrenoFamigliaSimmetrico" integer,
    "DaPassaggioFamiglia" integer,
    "APassaggioFamiglia" integer,
    "Numero" text,
    "Tipo" text DEFAULT 'G' NOT NULL
);

CREATE TABLE "tblTrenoFamiglia_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "IDFamiglia" integer,
    "ProgressivaTrenoFamiglia" integer,
    "ProgressivaTrenoFamigliaSimmetrico" integer,
    "DaPassaggioFamiglia" integer,
    "APassaggioFamiglia" integer,
    "Numero" text,
    "Tipo" text DEFAULT 'G' NOT NULL
);

CREATE TABLE "tblTrenoSingolo" (
    "IDTreno" integer NOT NULL,
    "IDCategoriaTreno" integer,
    "IDGestore" integer,
    "BufferPrima" integer,
    "UtenteBlocco" text,
    "RTCTime" bigint,
    "RTCFolder" text,
    "DatiCalcoloTDP" text,
    "AllungamentiCalcolati" boolean,
    "Tipo" text DEFAULT 'S' NOT NULL,
    CONSTRAINT "tblTrenoSingolo_pkey" PRIMARY KEY ("IDTreno")
);

CREATE TABLE "tblTrenoSingolo_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "IDCategoriaTreno" integer,
    "IDGestore" integer,
    "BufferPrima" integer,
    "UtenteBlocco" text,
    "RTCTime" bigint,
    "RTCFolder" text,
    "DatiCalcoloTDP" text,
    "AllungamentiCalcolati" boolean,
    "Tipo" text DEFAULT 'S' NOT NULL
);

CREATE TABLE "tblTreno_Storico" (
    "IDVersioneOrarioDa" integer,
    "IDVersioneOrarioA" integer,
    "IDTreno" integer,
    "IDScenario" integer,
    "Tipo" text NOT NULL,
    "IDCollezione" integer,
    "Nome" text,
    "Attivo" boolean,
    "Colore" text
);

CREATE TABLE "tblVersioni" (
    "IDProgramma" integer NOT NULL,
    "IDVersione" text,
    "UltimoEditingDatiComuni" timestamp DEFAULT now() NOT NULL,
    CONSTRAINT "tblVersioni_pkey" PRIMARY KEY ("IDProgramma")
);

CREATE TABLE "tblVersioniOrario" (
    "IDVersioneOrario" integer DEFAULT nextval('"tblVersioniOrario_IDVersioneOrario_seq"'::regclass) NOT NULL,
    "Utente" text,
    "Timestamp" timestamp DEFAULT now(),
    "IDScenario" integer,
    CONSTRAINT "tblVersioniOrario_pkey" PRIMARY KEY ("IDVersioneOrario")
);

ALTER SEQUENCE "tblArco_IDArco_seq" OWNED BY "tblArco"."IDArco";
ALTER SEQUENCE "tblAreaSimulazione_IDAreaSimulazione_seq" OWNED BY "tblAreaSimulazione"."IDAreaSimulazione";
ALTER SEQUENCE "tblBinariStazione_IDBinarioStazione_seq" OWNED BY "tblBinarioStazione"."IDBinarioStazione";
ALTER SEQUENCE "tblCategoriaTreno_idCategoriaTreno_seq" OWNED BY "tblCategoriaTreno"."IDCategoriaTreno";
ALTER SEQUENCE "tblCircolatoTreno_IDTrenoCircolato_seq" OWNED BY "tblCircolatoTreno"."IDTrenoCircolato";
ALTER SEQUENCE "tblCollezioni_IDCollezione_seq" OWNED BY "tblCollezioni"."IDCollezione";
ALTER SEQUENCE "tblComposizione_IDComposizione_seq" OWNED BY "tblComposizione"."IDComposizione";
ALTER SEQUENCE "tblCorridoio_IDCorridoio_seq" OWNED BY "tblCorridoio"."IDCorridoio";
ALTER SEQUENCE "tblCorrispondenze_IDCorrispondenza_seq" OWNED BY "tblCorrispondenze"."IDCorrispondenza";
ALTER SEQUENCE "tblFamigliaTreni_IDFamiglia_seq" OWNED BY "tblFamigliaTreni"."IDFamiglia";
ALTER SEQUENCE "tblFileSimulazione_IDFileSimulazione_seq" OWNED BY "tblFileSimulazione"."IDFileSimulazione";
ALTER SEQUENCE "tblGestore_IDGestore_seq" OWNED BY "tblGestore"."IDGestore";
ALTER SEQUENCE "tblGruppoCollezioni_IDGruppoCollezioni_seq" OWNED BY "tblGruppoCollezioni"."IDGruppoCollezioni";
ALTER SEQUENCE "tblLinea_IDLinea_seq" OWNED BY "tblLinea"."IDLinea";
ALTER SEQUENCE "tblLocalita_IDLocalita_seq" OWNED BY "tblLocalita"."IDLocalita";
ALTER SEQUENCE "tblMarciapiede_IDMarciapiede_seq" OWNED BY "tblMarciapiede"."IDMarciapiede";
ALTER SEQUENCE "tblParteComposizione_IDParteComposizione_seq" OWNED BY "tblParteComposizione"."IDParteComposizione";
ALTER SEQUENCE "tblPath_IDPath_seq" OWNED BY "tblPath"."IDPath";
ALTER SEQUENCE "tblPeriodicitaServizio_IDServizio_seq" OWNED BY "tblPeriodicitaServizio"."IDServizio";
ALTER SEQUENCE "tblRango_IDRango_seq" OWNED BY "tblRango"."IDRango";
ALTER SEQUENCE "tblRotabili_IDRotabile_seq" OWNED BY "tblRotabili"."IDRotabile";
ALTER SEQUENCE "tblScenario_IDScenario_seq" OWNED BY "tblScenario"."IDScenario";
ALTER SEQUENCE "tblSistemaTrazione_IDSistemaTrazione_seq" OWNED BY "tblSistemaTrazione"."IDSistemaTrazione";
ALTER SEQUENCE "tblTipoAllungamento_IDTipoAllungamento_seq" OWNED BY "tblTipoAllungamento"."IDTipoAllungamento";
ALTER SEQUENCE "tblTipoCarico_IDTipoCarico_seq" OWNED BY "tblTipoCarico"."IDTipoCarico";
ALTER SEQUENCE "tblTipoCodice_IDTipoCodice_seq" OWNED BY "tblTipoCodice"."IDTipoCodice";
ALTER SEQUENCE "tblTipoLocalita_IDTipoLocalita_seq" OWNED BY "tblTipoLocalita"."IDTipoLocalita";
ALTER SEQUENCE "tblTipoRamo_IDTipoRamo_seq" OWNED BY "tblTipoArco"."IDTipoArco";
ALTER SEQUENCE "tblTreno_IDTreno_seq" OWNED BY "tblTreno"."IDTreno";
ALTER SEQUENCE "tblVersioniOrario_IDVersioneOrario_seq" OWNED BY "tblVersioniOrario"."IDVersioneOrario";

ALTER TABLE "tblLineaProgressive" ADD CONSTRAINT "tblLineaProgressive_IDLinea_fkey" FOREIGN KEY ("IDLinea") REFERENCES "tblLinea" ("IDLinea");
ALTER TABLE "tblTDSMinimo" ADD CONSTRAINT "tblTDSMinimo_IDTipoLocalita_fkey" FOREIGN KEY ("IDTipoLocalita") REFERENCES "tblTipoLocalita" ("IDTipoLocalita");

INSERT INTO "tblVersioni" ("IDProgramma", "IDVersione") VALUES (9, '3.3');
