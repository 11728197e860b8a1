/*
 * Converts performance data between DatiPrestazioneMicro objects and a URL-encoded string of
 * key=value pairs joined by '&'. Normal and max values share one string under different keys, with
 * the max keys ending in Max. stringDaPrestazioniNormaliEMax merges both maps and encodes them,
 * while prestazioniDaString and prestazioniMaxDaString decode the string and read back only their
 * own keys. A missing key gives an empty DatiPrestazioneMicro rather than an exception.
 */
package com.cymelia.micro;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ParserPrestazioniMicro {
    
    /**
     * Same result as prestazioniDaString.
     */
    public static DatiPrestazioneMicro prestazioniDaStringa(String s){
        return prestazioniDaMap(stringToMap(s));
    }
    
    public static DatiPrestazioneMicro prestazioniDaMap(Map<String, String> map){
        //se c'è Accelerazione usa quella, altrimenti usa AccelerazioneSalita;
        //se manca uno dei valori ritorna dati prestazione vuoti, se la mappa è NULL ritorna NULL
        if (map == null) return null;
        DatiPrestazioneMicro dpm = new DatiPrestazioneMicro();
        // Only NullPointerException is caught, so a value that is present but not numeric makes
        // Double.parseDouble throw NumberFormatException to the caller.
        try {
            if (map.containsKey("Accelerazione")) {
                dpm.setAccelerazione(Double.parseDouble(map.get("Accelerazione")));
            } else {
                dpm.setAccelerazione(Double.parseDouble(map.get("AccelerazioneSalita")));
            }
        dpm.setRegime(Double.parseDouble(map.get("Regime")));
        dpm.setFrenatura(Double.parseDouble(map.get("Frenatura")));
        dpm.setAderenza(Double.parseDouble(map.get("Aderenza")));
        dpm.setVMaxConvoglio(Double.parseDouble(map.get("VMaxConvoglio")));
        } catch (NullPointerException e) {
            dpm = new DatiPrestazioneMicro();
        }
        
        return dpm;
    }
    
    /**
     * Reads the keys ending in Max. There is no null test here: a null map makes map.get throw,
     * that exception is caught, and the result is an empty DatiPrestazioneMicro. A value that is
     * not numeric throws NumberFormatException.
     */
    public static DatiPrestazioneMicro prestazioniMaxDaMap(Map<String, String> map){
        DatiPrestazioneMicro dpm = new DatiPrestazioneMicro();
        try{
        dpm.setAccelerazione(Double.parseDouble(map.get("AccelerazioneMax")));
        dpm.setRegime(Double.parseDouble(map.get("RegimeMax")));
        dpm.setFrenatura(Double.parseDouble(map.get("FrenaturaMax")));
        dpm.setAderenza(Double.parseDouble(map.get("AderenzaMax")));
        dpm.setVMaxConvoglio(Double.parseDouble(map.get("VMaxConvoglioMax")));
        } catch(NullPointerException e){
            dpm = new DatiPrestazioneMicro();
        }
        
        return dpm;
    }
    
    public static Map<String, String> mapDaPrestazioni(DatiPrestazioneMicro dpm){
        //scrive l'accelerazione anche come AccelerazioneSalita e AccelerazioneDiscesa
        Map<String, String> map = new HashMap<>();
        
        // A null dpm throws on the first getter, which yields an empty map.
        try {
        map.put("Accelerazione", Double.toString(dpm.getAccelerazione()));
        map.put("AccelerazioneSalita", Double.toString(dpm.getAccelerazione()));
        map.put("AccelerazioneDiscesa", Double.toString(dpm.getAccelerazione()));
        map.put("Regime", Double.toString(dpm.getRegime()));
        map.put("Frenatura", Double.toString(dpm.getFrenatura()));
        map.put("Aderenza", Double.toString(dpm.getAderenza()));
        map.put("VMaxConvoglio", Double.toString(dpm.getVMaxConvoglio()));
        } catch (NullPointerException e) {
            //nothing
        }
        
        return map;
    }
    
    /**
     * Writes the max keys. A null dpm yields an empty map.
     */
    public static Map<String, String> mapDaPrestazioniMax(DatiPrestazioneMicro dpm){
        Map<String, String> map = new HashMap<>();
        
        try{
        map.put("AccelerazioneMax", Double.toString(dpm.getAccelerazione()));
        map.put("RegimeMax", Double.toString(dpm.getRegime()));
        map.put("FrenaturaMax", Double.toString(dpm.getFrenatura()));
        map.put("AderenzaMax", Double.toString(dpm.getAderenza()));
        map.put("VMaxConvoglioMax", Double.toString(dpm.getVMaxConvoglio()));
        } catch(NullPointerException e){
            //nothing
        }
        
        return map;
    }
    
    /**
     * Encodes each key and value with URLEncoder in UTF-8 and joins the pairs with '&'; a null key
     * or value becomes an empty side. Pair order follows the map's iteration order, which is
     * unspecified for a HashMap. For example, {Regime=1.5} gives Regime=1.5, and a value
     * containing '&' is escaped, so stringToMap splits it correctly.
     */
    public static String mapToString(Map<String, String> map){
        StringBuilder sb = new StringBuilder();
    for (String key : map.keySet()) {
        if (sb.length() > 0) {
            sb.append("&");
        }
        String value = map.get(key);
        try {
            sb.append((key != null ? URLEncoder.encode(key, "UTF-8") : ""));
            sb.append("=");
            sb.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("This method requires UTF-8 encoding support", e);
        }
    }
 
    return sb.toString();
    }
    
    /**
     * Inverse of mapToString: splits on '&' and then on '=', decoding each side. A pair without
     * '=' maps to an empty value, and a later pair with the same key replaces an earlier one. Null
     * input returns null, which prestazioniDaMap passes on as null.
     */
    public static Map<String, String> stringToMap(String input) {
        if (input == null){
            return null;
        }
    Map<String, String> map = new HashMap<>();
    
    String[] nameValuePairs = input.split("&");
    for (String nameValuePair : nameValuePairs) {
        String[] nameValue = nameValuePair.split("=");
        try {
            map.put(URLDecoder.decode(nameValue[0], "UTF-8"), nameValue.length > 1 ? URLDecoder.decode(
                    nameValue[1], "UTF-8") : "");
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException("This method requires UTF-8 encoding support", e);
        }
    }
    
        return map;
}
    
    /**
     * data una stringa con i dati prestazione, restituisce i dati prestazione normali
     * @param stringa DA PARSARE
     * @return i dati prestazione
     */
    public static DatiPrestazioneMicro prestazioniDaString(String stringa){
        return prestazioniDaMap(stringToMap(stringa));
    }
    
        public static DatiPrestazioneMicro prestazioniMaxDaString(String stringa){
        return prestazioniMaxDaMap(stringToMap(stringa));
    }
    
    /**
     * The normal and max key sets do not overlap, so neither putAll overwrites the other's
     * entries. For example, a normal acceleration of 0.5 and a max of 0.8 give Accelerazione=0.5
     * and AccelerazioneMax=0.8 in the same string.
     */
    public static String stringDaPrestazioniNormaliEMax(DatiPrestazioneMicro dpmNormali, DatiPrestazioneMicro dpmMax){
        Map<String, String> map = new HashMap<>();
        
        map.putAll(mapDaPrestazioni(dpmNormali));
        map.putAll(mapDaPrestazioniMax(dpmMax));
        
        return mapToString(map);
    }
    
}
