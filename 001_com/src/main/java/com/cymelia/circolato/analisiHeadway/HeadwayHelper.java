package com.cymelia.circolato.analisiHeadway;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.TreeMap;

/**
 * Turns a headway distribution (headway in s -> occurrences) into histogram buckets and
 * statistics. Mean and median refer to the distribution last given to arrotonda.
 */
class HeadwayHelper {

    /**
     * Set by arrotonda and read by media and mediana. Until arrotonda is called it is empty, so
     * both return 0.
     */
    private Map<Integer, Integer> ultimaDistribuzione = new TreeMap<>();

    /**
     * Buckets of step seconds (key = lower bound of the bucket); headways beyond max fall in the
     * bucket of max.
     */
    Map<Integer, Number> arrotonda(Map<Integer, Integer> headways, int step, int max) {
        // A copy, so later changes to the caller's map do not change the mean and median.
        ultimaDistribuzione = new TreeMap<>(headways);
        // A step below 1 is taken as 1, which keeps floorDiv from dividing by zero.
        int passo = Math.max(1, step);
        Map<Integer, Number> risultato = new TreeMap<>();
        for (Map.Entry<Integer, Integer> e : headways.entrySet()) {
            // The headway is clamped before bucketing. With step 30 and max 300, 47 s goes to
            // bucket 30 and 412 s to bucket 300. With max 310 the clamped values fall in bucket
            // 300.
            int h = Math.min(e.getKey(), max);
            int chiave = Math.floorDiv(h, passo) * passo;
            risultato.merge(chiave, e.getValue(), (a, b) -> a.intValue() + b.intValue());
        }
        return risultato;
    }

    /**
     * Running total of the buckets, from the shortest headway up.
     */
    Map<Integer, Number> cumulativo(Map<Integer, Number> buckets, int step) {
        Map<Integer, Number> risultato = new TreeMap<>();
        double totale = 0;
        // Copied into a TreeMap so the running total goes in ascending key order whatever the kind
        // of map passed in.
        for (Map.Entry<Integer, Number> e : new TreeMap<>(buckets).entrySet()) {
            totale += e.getValue().doubleValue();
            risultato.put(e.getKey(), totale);
        }
        return risultato;
    }

    /**
     * Each bucket as a percentage of all headways.
     */
    Map<Integer, Number> percentuale(Map<Integer, Number> buckets) {
        double totale = 0;
        for (Number n : buckets.values()) {
            totale += n.doubleValue();
        }
        Map<Integer, Number> risultato = new TreeMap<>();
        for (Map.Entry<Integer, Number> e : buckets.entrySet()) {
            // An empty or all-zero distribution gives 0 for every bucket instead of NaN.
            risultato.put(e.getKey(), totale == 0 ? 0.0 : 100.0 * e.getValue().doubleValue() / totale);
        }
        return risultato;
    }

    private static long conteggio(Map<Integer, Integer> headways) {
        long n = 0;
        for (int c : headways.values()) {
            n += c;
        }
        return n;
    }

    private static double media(Map<Integer, Integer> headways) {
        long n = conteggio(headways);
        double somma = 0;
        for (Map.Entry<Integer, Integer> e : headways.entrySet()) {
            // The key is cast to double before multiplying, so the product cannot overflow int.
            somma += (double) e.getKey() * e.getValue();
        }
        return n == 0 ? 0 : somma / n;
    }

    /**
     * The headway not exceeded by the given share (0..1) of the occurrences.
     */
    private static int quantile(Map<Integer, Integer> headways, double quota) {
        long n = conteggio(headways);
        if (n == 0) {
            return 0;
        }
        // Nearest rank: the result is the smallest headway whose cumulative count reaches
        // ceil(quota * n). For {60:1, 90:1, 120:2}, n = 4 and share 0.5 give rank 2, so 90. The
        // max(1, …) makes share 0 return the minimum. A share above 1 runs out the loop and
        // returns the maximum.
        long soglia = (long) Math.ceil(quota * n);
        long cumulato = 0;
        int ultimo = 0;
        for (Map.Entry<Integer, Integer> e : new TreeMap<>(headways).entrySet()) {
            cumulato += e.getValue();
            ultimo = e.getKey();
            if (cumulato >= Math.max(1, soglia)) {
                return ultimo;
            }
        }
        return ultimo;
    }

    double media() {
        return media(ultimaDistribuzione);
    }

    double mediana() {
        // Always an observed headway; there is no averaging of the two middle values.
        return quantile(ultimaDistribuzione, 0.5);
    }

    /**
     * Count, mean, median, minimum, maximum and standard deviation, one per line.
     */
    String statisticheHeadway(Map<Integer, Integer> headways, ResourceBundle testi) {
        long n = conteggio(headways);
        double media = media(headways);
        double varianza = 0;
        for (Map.Entry<Integer, Integer> e : headways.entrySet()) {
            // Population variance: it is later divided by n, not n - 1.
            varianza += (e.getKey() - media) * (e.getKey() - media) * e.getValue();
        }
        TreeMap<Integer, Integer> ordinati = new TreeMap<>(headways);
        // Arguments {0} to {5} must match the order the report text expects: count, mean, median,
        // minimum, maximum, standard deviation.
        return MessageFormat.format(testi.getString("AnalisiHeadway.report"), n,
                String.format("%.1f", media), quantile(headways, 0.5),
                ordinati.isEmpty() ? 0 : ordinati.firstKey(), ordinati.isEmpty() ? 0 : ordinati.lastKey(),
                String.format("%.1f", n == 0 ? 0 : Math.sqrt(varianza / n)));
    }

    private static List<Integer> leggiNumeri(String testo) {
        List<Integer> numeri = new ArrayList<>();
        // Commas, semicolons and whitespace all separate numbers. Empty or non-numeric parts, such
        // as the one before a leading separator, are skipped.
        for (String parte : testo.split("[,;\\s]+")) {
            try {
                numeri.add(Integer.parseInt(parte.trim()));
            } catch (NumberFormatException e) {
                // not a number: ignored
            }
        }
        return numeri;
    }

    /**
     * For each threshold (s) in the comma separated list, the percentage of headways within it.
     */
    String calcolaSoglia(Map<Integer, Integer> headways, String soglie) {
        long n = conteggio(headways);
        List<String> risultato = new ArrayList<>();
        for (int soglia : leggiNumeri(soglie)) {
            long entro = 0;
            for (Map.Entry<Integer, Integer> e : headways.entrySet()) {
                // The threshold is inclusive.
                if (e.getKey() <= soglia) {
                    entro += e.getValue();
                }
            }
            risultato.add(String.format("%.1f%%", n == 0 ? 0.0 : 100.0 * entro / n));
        }
        return String.join(", ", risultato);
    }

    /**
     * For each percentage in the comma separated list, the headway (s) not exceeded by that share.
     */
    String calcolaPercentualiRitardo(Map<Integer, Integer> headways, String percentuali) {
        List<String> risultato = new ArrayList<>();
        for (int p : leggiNumeri(percentuali)) {
            // Whole percents only: 95 becomes 0.95. Percent 0 gives the minimum, and percents over
            // 100 give the maximum.
            risultato.add(Integer.toString(quantile(headways, p / 100.0)));
        }
        return String.join(", ", risultato);
    }
}
