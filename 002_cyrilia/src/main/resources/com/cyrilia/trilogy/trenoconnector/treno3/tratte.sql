-- Sections (tratte) of the lines of the scenario: one for each position of a line, taken from the
-- arc used as DN (direct, normal), in the direct direction; IDTratta is that arc. In order along
-- each line.
-- Parameter: scenario id.
SELECT
    "tblArco"."IDArco" AS "IDTratta",
    "tblArco"."IDProvenienza",
    "tblArco"."IDDestinazione",
    "tblArco"."IDLinea",
    "tblArco"."Lunghezza"
FROM "tblArco"
WHERE "tblArco"."UsoArco" = 'DN' AND "tblArco"."IDLinea" IS NOT NULL AND "tblArco"."IDScenario" = ?
ORDER BY "tblArco"."IDLinea", "tblArco"."Progressiva"
