-- Corridors of the scenario.
-- Parameter: scenario id.
SELECT
    "tblCorridoio"."IDCorridoio",
    "tblCorridoio"."UUID",
    "tblCorridoio"."NomeCorridoio"
FROM "tblCorridoio"
WHERE "tblCorridoio"."IDScenario" = ?
ORDER BY "tblCorridoio"."IDCorridoio"
