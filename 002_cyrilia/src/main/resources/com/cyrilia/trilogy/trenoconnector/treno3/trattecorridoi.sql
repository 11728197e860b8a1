-- Sections of each corridor of the scenario, in the order of the corridor: the section of each arc
-- of the corridor (see tratte.sql), run backward when the arc goes against the direct direction.
-- Parameter: scenario id.
SELECT
    "tblDatiCorridoio"."IDCorridoio",
    "Tratta"."IDArco" AS "IDTratta",
    ("tblArco"."IDProvenienza" <> "Tratta"."IDProvenienza") AS "DirezioneInversa"
FROM "tblDatiCorridoio"
JOIN "tblCorridoio" ON ("tblDatiCorridoio"."IDCorridoio" = "tblCorridoio"."IDCorridoio")
JOIN "tblArco" ON ("tblDatiCorridoio"."IDArco" = "tblArco"."IDArco")
JOIN "tblArco" "Tratta" ON ("Tratta"."IDLinea" = "tblArco"."IDLinea" AND "Tratta"."Progressiva" = "tblArco"."Progressiva" AND "Tratta"."UsoArco" = 'DN')
WHERE "tblCorridoio"."IDScenario" = ?
ORDER BY "tblDatiCorridoio"."IDCorridoio", "tblDatiCorridoio"."Progressivo"
