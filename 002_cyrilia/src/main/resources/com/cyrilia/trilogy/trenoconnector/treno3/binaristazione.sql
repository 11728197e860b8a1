-- Tracks of the stations of the scenario, named in the code register. A track has a name for
-- each side of the station, usually the same, so the first side in order is taken.
-- Parameters, in order: code register id, scenario id.
SELECT DISTINCT ON ("tblBinarioStazione"."IDBinarioStazione")
    "tblBinarioStazione"."IDLocalita",
    "tblBinarioStazioneCodice"."Nome",
    "tblBinarioStazione"."UUID",
    "tblBinarioStazione"."Lunghezza"
FROM "tblBinarioStazione"
JOIN "tblLocalita" ON ("tblBinarioStazione"."IDLocalita" = "tblLocalita"."IDLocalita")
JOIN "tblBinarioStazioneCodice" ON ("tblBinarioStazione"."IDBinarioStazione" = "tblBinarioStazioneCodice"."IDBinarioStazione" AND "tblBinarioStazioneCodice"."IDTipoCodice" = ?)
WHERE "tblLocalita"."IDScenario" = ?
ORDER BY "tblBinarioStazione"."IDBinarioStazione", "tblBinarioStazioneCodice"."Lato"
