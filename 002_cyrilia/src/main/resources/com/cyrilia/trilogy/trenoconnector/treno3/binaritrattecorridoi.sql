-- Tracks used by each corridor of the scenario on its sections: the tracks (see binarilinea.sql)
-- of the arcs of the corridor in both directions.
-- Parameter: scenario id.
SELECT DISTINCT
    "tblDatiCorridoio"."IDCorridoio",
    "Tratta"."IDArco" AS "IDTratta",
    "tblArco"."IDLinea" * 10 + CASE WHEN "tblTipoArco"."Tipo" = 'FSB' OR "tblArco"."UsoArco" IN ('DN', 'IC') THEN 1 ELSE 2 END AS "IDBinarioLinea"
FROM "tblDatiCorridoio"
JOIN "tblCorridoio" ON ("tblDatiCorridoio"."IDCorridoio" = "tblCorridoio"."IDCorridoio")
JOIN "tblArco" ON ("tblArco"."IDArco" IN ("tblDatiCorridoio"."IDArco", "tblDatiCorridoio"."IDArcoInverso"))
JOIN "tblTipoArco" ON ("tblArco"."IDTipo" = "tblTipoArco"."IDTipoArco")
JOIN "tblArco" "Tratta" ON ("Tratta"."IDLinea" = "tblArco"."IDLinea" AND "Tratta"."Progressiva" = "tblArco"."Progressiva" AND "Tratta"."UsoArco" = 'DN')
WHERE "tblCorridoio"."IDScenario" = ?
