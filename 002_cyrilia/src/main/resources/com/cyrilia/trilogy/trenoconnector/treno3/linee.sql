-- Lines of the scenario, with code and name from the code and name registers.
-- Parameters, in order: code register id, name register id, scenario id.
SELECT
    "tblLinea"."IDLinea",
    "tblLinea"."UUID",
    COALESCE("tblLineaCodiceCode"."Descrizione", "tblLineaCodiceName"."Descrizione", 'Unknown') AS "Code",
    COALESCE("tblLineaCodiceName"."Descrizione", "tblLineaCodiceCode"."Descrizione", 'Unknown') AS "Name"
FROM "tblLinea"
LEFT JOIN "tblLineaCodice" "tblLineaCodiceCode" ON ("tblLinea"."IDLinea" = "tblLineaCodiceCode"."IDLinea" AND "tblLineaCodiceCode"."IDTipoCodice" = ?)
LEFT JOIN "tblLineaCodice" "tblLineaCodiceName" ON ("tblLinea"."IDLinea" = "tblLineaCodiceName"."IDLinea" AND "tblLineaCodiceName"."IDTipoCodice" = ?)
WHERE "tblLinea"."IDScenario" = ?
ORDER BY "tblLinea"."IDLinea"
