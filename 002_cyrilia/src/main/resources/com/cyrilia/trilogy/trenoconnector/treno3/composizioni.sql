-- Trainsets (composizioni), with code and name from the code and name registers and the UUID of their speed type
-- (rango).
SELECT
    "tblComposizione"."UUID",
    COALESCE("tblComposizioneCodiceCode"."Descrizione", "tblComposizioneCodiceName"."Descrizione", 'Unknown') AS "Code",
    COALESCE("tblComposizioneCodiceName"."Descrizione", "tblComposizioneCodiceCode"."Descrizione", 'Unknown') AS "Name",
    "tblRango"."UUID" AS "SpeedTypeUUID"
FROM "tblComposizione"
LEFT JOIN "tblRango" ON ("tblComposizione"."IDRango" = "tblRango"."IDRango")
LEFT JOIN "tblComposizioneCodice" "tblComposizioneCodiceCode" ON ("tblComposizione"."IDComposizione" = "tblComposizioneCodiceCode"."IDComposizione" AND "tblComposizioneCodiceCode"."IDTipoCodice" = :codeTypeNameId)
LEFT JOIN "tblComposizioneCodice" "tblComposizioneCodiceName" ON ("tblComposizione"."IDComposizione" = "tblComposizioneCodiceName"."IDComposizione" AND "tblComposizioneCodiceName"."IDTipoCodice" = :nameTypeNameId)
ORDER BY "tblComposizione"."IDComposizione"
