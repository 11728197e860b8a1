-- Tracks of the sections of the scenario: the arc used as DN runs on track 1 and, unless the
-- section is single track (FSB), the arc used as IN on track 2 (see binarilinea.sql). The sides
-- are those of the stations at the start and at the end of the section where the arc is
-- connected (D right, S left, X none).
-- Parameter: scenario id.
SELECT
    "tblArco"."UUID",
    "tblArco"."IDLinea" * 10 + CASE WHEN "tblTipoArco"."Tipo" = 'FSB' OR "tblArco"."UsoArco" IN ('DN', 'IC') THEN 1 ELSE 2 END AS "IDBinarioLinea",
    "Tratta"."IDArco" AS "IDTratta",
    "LatoProvenienza"."Lato" AS "LatoProvenienza",
    "LatoDestinazione"."Lato" AS "LatoDestinazione"
FROM "tblArco"
JOIN "tblTipoArco" ON ("tblArco"."IDTipo" = "tblTipoArco"."IDTipoArco")
JOIN "tblArco" "Tratta" ON ("Tratta"."IDLinea" = "tblArco"."IDLinea" AND "Tratta"."Progressiva" = "tblArco"."Progressiva" AND "Tratta"."UsoArco" = 'DN')
LEFT JOIN "tblArcoLocalita" "LatoProvenienza" ON ("LatoProvenienza"."IDArco" = "tblArco"."IDArco" AND "LatoProvenienza"."IDLocalita" = "Tratta"."IDProvenienza")
LEFT JOIN "tblArcoLocalita" "LatoDestinazione" ON ("LatoDestinazione"."IDArco" = "tblArco"."IDArco" AND "LatoDestinazione"."IDLocalita" = "Tratta"."IDDestinazione")
WHERE ("tblArco"."UsoArco" = 'DN' OR ("tblArco"."UsoArco" = 'IN' AND "tblTipoArco"."Tipo" <> 'FSB'))
    AND "tblArco"."IDScenario" = ?
ORDER BY "Tratta"."IDLinea", "Tratta"."Progressiva", "IDBinarioLinea"
