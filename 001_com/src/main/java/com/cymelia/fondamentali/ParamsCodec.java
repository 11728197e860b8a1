/*
 * Converts a train's dynamics parameters to and from a URL-style query string, using a map of
 * names to decimal strings as the step in between. parseParams splits and URL-decodes the text
 * with parseQueryString and then fills a new TrainDynamics through buildParams. paramsToMap and
 * toQueryString go the other way.
 */
package com.cymelia.fondamentali;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

public class ParamsCodec {
    public static TrainDynamics parseParams(String paramsEmbedded) {
        final Map<String, String> stringStringMap = ParamsCodec.parseQueryString(paramsEmbedded);
        return buildParams(stringStringMap);
    }

    public static TrainDynamics buildParams(Map<String, String> stringStringMap) {
        final TrainDynamics trainDynamics = new TrainDynamics();
        try {
            // A single "Accelerazione" value sets both the climbing and the descending
            // acceleration, so "Accelerazione=0.5&Regime=1&Frenatura=0.8&VMaxConvoglio=120" gives
            // 0.5 to both. Without it, both separate keys are required.
            if (stringStringMap.containsKey("Accelerazione")) {
                trainDynamics.accelerazioneDiscesa = Double.parseDouble(stringStringMap.get("Accelerazione"));
                trainDynamics.accelerazioneSalita = trainDynamics.accelerazioneDiscesa;
            } else {
                trainDynamics.accelerazioneSalita = Double.parseDouble(stringStringMap.get("AccelerazioneSalita"));
                trainDynamics.accelerazioneDiscesa = Double.parseDouble(stringStringMap.get("AccelerazioneDiscesa"));
            }
            trainDynamics.regime = Double.parseDouble(stringStringMap.get("Regime"));
            trainDynamics.frenatura = Double.parseDouble(stringStringMap.get("Frenatura"));
            trainDynamics.vMaxConvoglio = Double.parseDouble(stringStringMap.get("VMaxConvoglio"));
            return trainDynamics;
        } catch (NullPointerException e) {
            return null;
        }
    }

    public static Map<String, String> paramsToMap(TrainDynamics trainDynamics) {
        final Map<String, String> stringStringMap = new HashMap<>();
        // Only the two separate acceleration keys are written, never the combined one, so
        // buildParams reads them through its second branch. A null argument ends in the catch and
        // returns an empty map.
        try {
            stringStringMap.put("AccelerazioneSalita", Double.toString(trainDynamics.accelerazioneSalita));
            stringStringMap.put("AccelerazioneDiscesa", Double.toString(trainDynamics.accelerazioneDiscesa));
            stringStringMap.put("Regime", Double.toString(trainDynamics.regime));
            stringStringMap.put("Frenatura", Double.toString(trainDynamics.frenatura));
            stringStringMap.put("VMaxConvoglio", Double.toString(trainDynamics.vMaxConvoglio));
        } catch (NullPointerException e) {
        }
        return stringStringMap;
    }

    public static String toQueryString(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        // Pairs follow the map's own iteration order, which a HashMap does not fix. A null key or
        // value is written as empty text.
        for (String key : params.keySet()) {
            if (stringBuilder.length() > 0)
                stringBuilder.append("&");
            String value = params.get(key);
            try {
                stringBuilder.append((key != null ? URLEncoder.encode(key, "UTF-8") : ""));
                stringBuilder.append("=");
                stringBuilder.append(value != null ? URLEncoder.encode(value, "UTF-8") : "");
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }
        return stringBuilder.toString();
    }

    public static Map<String, String> parseQueryString(String s) {
        Map<String, String> params = new HashMap<>();
        if (s == null)
            return params;

        // An empty string gives one pair whose key and value are both empty. A later duplicate key
        // replaces an earlier one, and a part without "=" maps to empty text.
        String[] parms = s.split("&");
        for (String parm : parms) {
            String[] keyValue = parm.split("=");
            try {
                params.put(URLDecoder.decode(keyValue[0], "UTF-8"), (keyValue.length > 1 ? URLDecoder.decode(keyValue[1], "UTF-8") : ""));
            } catch (UnsupportedEncodingException e) {
                throw new RuntimeException("This method requires UTF-8 encoding support", e);
            }
        }
        return params;
    }
}
