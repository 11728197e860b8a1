-- The timetable program's database for the import jobs: applied after the v9 schema
-- (com/cymelia/db/v9/V1__Schema.sql). First the station load factors the timetable program adds on
-- opening a database (com.cymelia.db.CreateStationLoadFactor), then one scenario with two stations
-- on one single-track line.
CREATE SEQUENCE "tblStationLoadFactor_IDStationLoadFactor_seq";
CREATE TABLE "tblStationLoadFactor" ("IDStationLoadFactor" integer DEFAULT nextval('"tblStationLoadFactor_IDStationLoadFactor_seq"'::regclass) NOT NULL, "Descrizione" text NOT NULL, CONSTRAINT "tblStationLoadFactor_pkey" PRIMARY KEY ("IDStationLoadFactor"));
ALTER TABLE "tblLocalita" ADD COLUMN "IDStationLoadFactor" integer REFERENCES "tblStationLoadFactor" ("IDStationLoadFactor");

INSERT INTO "tblScenario" ("IDScenario", "Descrizione", "DataInizio", "DataFine") VALUES (1, 'S1', '2024-01-01', '2024-12-31');
INSERT INTO "tblTipoCodice" ("IDTipoCodice", "Descrizione", "Obbligatorio") VALUES (1, 'Code', true), (2, 'Name', false);
INSERT INTO "tblTipoLocalita" ("IDTipoLocalita", "Carattere", "Tipo") VALUES (1, 'S', 'STA');
INSERT INTO "tblStationLoadFactor" ("IDStationLoadFactor", "Descrizione") VALUES (1, 'Normal');
INSERT INTO "tblLocalita" ("IDLocalita", "IDScenario", "IDTipoLocalita", "IDStationLoadFactor", "Latitudine", "Longitudine", "UUID")
    VALUES (1, 1, 1, 1, 45.0, 9.0, 'st-a'), (2, 1, 1, 1, 45.1, 9.1, 'st-b');
INSERT INTO "tblLocalitaCodice" ("IDLocalita", "IDTipoCodice", "CodiceLocalita") VALUES (1, 1, 'AAA'), (1, 2, 'Alpha'), (2, 1, 'BBB'), (2, 2, 'Beta');
INSERT INTO "tblBinarioStazione" ("IDBinarioStazione", "IDLocalita", "Lunghezza", "UUID") VALUES (1, 1, 500, 'st-a-1'), (2, 2, 500, 'st-b-1');
INSERT INTO "tblBinarioStazioneCodice" ("IDBinarioStazione", "IDTipoCodice", "Nome", "Lato") VALUES (1, 1, '1', 'D'), (2, 1, '1', 'D');
INSERT INTO "tblLinea" ("IDLinea", "IDScenario", "UUID") VALUES (1, 1, 'ln-1');
INSERT INTO "tblLineaCodice" ("IDLinea", "IDTipoCodice", "Descrizione") VALUES (1, 1, 'L1'), (1, 2, 'Line 1');
INSERT INTO "tblTipoArco" ("IDTipoArco", "Tipo") VALUES (1, 'FSB');
INSERT INTO "tblArco" ("IDArco", "IDScenario", "IDProvenienza", "IDDestinazione", "IDTipo", "Lunghezza", "IDLinea", "Progressiva", "UsoArco", "UUID")
    VALUES (1, 1, 1, 2, 1, 2000, 1, 1, 'DN', 'et-1');
INSERT INTO "tblArcoLocalita" ("IDArco", "IDLocalita", "Lato") VALUES (1, 1, 'D'), (1, 2, 'S');
INSERT INTO "tblAreaSimulazione" ("IDAreaSimulazione", "IDScenario", "Descrizione", "UUID") VALUES (1, 1, 'Whole line', 'sa-1');
INSERT INTO "tblLocalitaAreaSimulazione" ("IDAreaSimulazione", "IDLocalita") VALUES (1, 1), (1, 2);
INSERT INTO "tblRango" ("IDRango", "UUID") VALUES (1, 'st-root'), (2, 'st-fast');
INSERT INTO "tblRangoCodice" ("IDRango", "IDTipoCodice", "Descrizione") VALUES (1, 1, 'ALL'), (2, 1, 'FAST');
INSERT INTO "tblSistemaTrazione" ("IDSistemaTrazione", "UUID") VALUES (1, 'ps-3kv');
INSERT INTO "tblSistemaTrazioneCodice" ("IDSistemaTrazione", "IDTipoCodice", "Descrizione") VALUES (1, 1, '3kV');
INSERT INTO "tblComposizione" ("IDComposizione", "UUID", "IDRango") VALUES (1, 'ts-9', 1);
INSERT INTO "tblComposizioneCodice" ("IDComposizione", "IDTipoCodice", "Descrizione") VALUES (1, 1, 'TS9');
