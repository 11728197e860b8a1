-- Places (stations, junctions, halts, other) of the scenario, with code and name from the code
-- and name registers, their type (STA, JUN, HAL, OTH) and their station load factor. The timetable
-- program keeps no station group, so StationGroup is empty.
SELECT
    "tblLocalita"."IDLocalita",
    "tblLocalita"."UUID",
    COALESCE("tblLocalitaCodiceCode"."CodiceLocalita", "tblLocalitaCodiceName"."CodiceLocalita", 'Unknown') AS "Code",
    COALESCE("tblLocalitaCodiceName"."CodiceLocalita", "tblLocalitaCodiceCode"."CodiceLocalita", 'Unknown') AS "Name",
    "tblLocalita"."Latitudine",
    "tblLocalita"."Longitudine",
    "tblTipoLocalita"."Tipo" AS "TipoLocalita",
    "tblStationLoadFactor"."Descrizione" AS "StationLoadFactor",
    CAST(NULL AS text) AS "StationGroup"
FROM "tblLocalita"
JOIN "tblTipoLocalita" ON ("tblLocalita"."IDTipoLocalita" = "tblTipoLocalita"."IDTipoLocalita")
LEFT JOIN "tblStationLoadFactor" ON ("tblLocalita"."IDStationLoadFactor" = "tblStationLoadFactor"."IDStationLoadFactor")
LEFT JOIN "tblLocalitaCodice" "tblLocalitaCodiceCode" ON ("tblLocalita"."IDLocalita" = "tblLocalitaCodiceCode"."IDLocalita" AND "tblLocalitaCodiceCode"."IDTipoCodice" = :codeTypeNameId)
LEFT JOIN "tblLocalitaCodice" "tblLocalitaCodiceName" ON ("tblLocalita"."IDLocalita" = "tblLocalitaCodiceName"."IDLocalita" AND "tblLocalitaCodiceName"."IDTipoCodice" = :nameTypeNameId)
WHERE "tblLocalita"."IDScenario" = :scenarioId
ORDER BY "tblLocalita"."IDLocalita"
