-- Tracks of the lines of the scenario. The timetable program keeps directed arcs, not tracks:
-- an arc of a single track type (FSB) runs on the only track of the line (track 1); otherwise
-- arcs used as DN (direct) and IC (inverse, wrong line) run on track 1, arcs used as IN (inverse)
-- and DC (direct, wrong line) on track 2. IDBinarioLinea is IDLinea * 10 + track number, Code is
-- the track number and Name the name of the line followed by it.
-- Parameters, in order: code register id, name register id, scenario id.
SELECT
    "tblLinea"."IDLinea" * 10 + "Binari"."Numero" AS "IDBinarioLinea",
    "tblLinea"."IDLinea",
    CAST("Binari"."Numero" AS text) AS "Code",
    COALESCE("tblLineaCodiceName"."Descrizione", "tblLineaCodiceCode"."Descrizione", 'Unknown') || ' ' || "Binari"."Numero" AS "Name"
FROM "tblLinea"
JOIN (
    SELECT DISTINCT
        "tblArco"."IDLinea",
        CASE WHEN "tblTipoArco"."Tipo" = 'FSB' OR "tblArco"."UsoArco" IN ('DN', 'IC') THEN 1 ELSE 2 END AS "Numero"
    FROM "tblArco"
    JOIN "tblTipoArco" ON ("tblArco"."IDTipo" = "tblTipoArco"."IDTipoArco")
    WHERE "tblArco"."IDLinea" IS NOT NULL
) "Binari" ON ("Binari"."IDLinea" = "tblLinea"."IDLinea")
LEFT JOIN "tblLineaCodice" "tblLineaCodiceCode" ON ("tblLinea"."IDLinea" = "tblLineaCodiceCode"."IDLinea" AND "tblLineaCodiceCode"."IDTipoCodice" = ?)
LEFT JOIN "tblLineaCodice" "tblLineaCodiceName" ON ("tblLinea"."IDLinea" = "tblLineaCodiceName"."IDLinea" AND "tblLineaCodiceName"."IDTipoCodice" = ?)
WHERE "tblLinea"."IDScenario" = ?
ORDER BY "tblLinea"."IDLinea", "Binari"."Numero"
