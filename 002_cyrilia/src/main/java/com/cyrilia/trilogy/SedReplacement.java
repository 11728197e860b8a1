/*
 * Applies either a sed-style s/pattern/replacement/flags expression or, for any other text, a
 * replacement of the input by that literal text.
 */
package com.cyrilia.trilogy;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SedReplacement {
    private final Pattern pattern;
    private final String replacement;
    private final boolean replaceAll;

    public SedReplacement(String sedExpression) {
        if (sedExpression.startsWith("s/")) {
            // Limit -1 keeps trailing empty fields, so "s/a/b/g" gives s, a, b, g and "s/a/" gives
            // s, a and an empty field; "s/" alone has too few fields and is rejected. Only a "g"
            // among the flags selects replace-all.
            String[] fragments = sedExpression.split("/", -1);
            if (fragments.length < 3) throw new IllegalArgumentException("sedExpression must be a literal string, or s/match/replacement/flags");
            pattern = Pattern.compile(fragments[1]);
            replacement = fragments[2];
            if (fragments.length >= 4) {
                replaceAll = fragments[3].contains("g"); // NOI18N
            } else {
                replaceAll = false;
            }
        } else {
            // Quoting makes $ and \ literal. On input without line breaks, ^.*$ matches all of it,
            // so replace returns the literal text.
            pattern = Pattern.compile("^.*$");
            replacement = Matcher.quoteReplacement(sedExpression);
            replaceAll = false;
        }
        
    }
    
    /**
     * find accepts a match anywhere in s, not just one spanning the whole string.
     */
    public boolean matches(String s) {
        return pattern.matcher(s).find();
    }
    
    public String replace(String s) {
        Matcher matcher = pattern.matcher(s);
        return replaceAll ? matcher.replaceAll(replacement) : matcher.replaceFirst(replacement);
    }
}
