-- Simulation areas of the scenario.
-- Parameter: scenario id.
SELECT
    "tblAreaSimulazione"."IDAreaSimulazione",
    "tblAreaSimulazione"."Descrizione",
    "tblAreaSimulazione"."UUID"
FROM "tblAreaSimulazione"
WHERE "tblAreaSimulazione"."IDScenario" = ?
ORDER BY "tblAreaSimulazione"."IDAreaSimulazione"
