-- Places of each simulation area of the scenario.
-- Parameter: scenario id.
SELECT
    "tblLocalitaAreaSimulazione"."IDAreaSimulazione",
    "tblLocalitaAreaSimulazione"."IDLocalita"
FROM "tblLocalitaAreaSimulazione"
JOIN "tblAreaSimulazione" ON ("tblLocalitaAreaSimulazione"."IDAreaSimulazione" = "tblAreaSimulazione"."IDAreaSimulazione")
WHERE "tblAreaSimulazione"."IDScenario" = ?
