/*
 * Groovy Binding over a variable map. It adds a propertyMissing that resolves unknown properties
 * as variables, plus helpers for zero padding, sign formatting and short uppercase hex labels
 * derived from hash codes of all variables or of given values.
 */
package com.cyrilia.trilogy.ant.scriptsim.groovy;

import com.google.common.base.Strings;

import groovy.lang.Binding;

import java.util.Map;
import java.util.Objects;

import org.codehaus.groovy.runtime.StringGroovyMethods;

@SuppressWarnings({"rawtypes","unchecked"})
public class TemplateEngineDelegate extends Binding {

    public TemplateEngineDelegate(Map binding) {
        super(binding);
    }
    
    public Object propertyMissing(String name) {
        return getVariable(name);
    }
    
    public String getHash() {
        // Masking with 0x7FFFFFFF clears the sign bit, which keeps the value non-negative and the
        // result at eight hex digits. Example: a hash of -1 becomes "7FFFFFFF".
        return String.format("%08X", super.getVariables().hashCode() & 0x7FFFFFFF);
    }
    
    public String bucket(int buckets) {
        if (buckets == 1) return "0"; 
        // digits is the hex width needed for buckets - 1. For 256 buckets, log16(256) = 2, so
        // labels run "00" to "FF". For 300 buckets, ceil(2.06) = 3, so labels run "000" to "12B".
        // One bucket returns early because it would give a zero width.
        int digits = (int) Math.ceil(Math.log10(buckets) /Math.log10(16));
        return String.format("%0" + digits + "X", (super.getVariables().hashCode() & 0x7FFFFFFF) % buckets);
    }
    
    public String bucket(int buckets, Object... key) {
        if (buckets == 1) return "0"; 
        int digits = (int) Math.ceil(Math.log10(buckets) /Math.log10(16));
        // Hashes only the given values, so the label does not change when other variables change.
        return String.format("%0" + digits + "X", (Objects.hash(key) & 0x7FFFFFFF) % buckets);
    }
    
    
    public String pad(Integer self, int digits) {
        return Strings.padStart(Integer.toString(self), digits, '0');
    }
    
    public String padLeft(Object self, int numberOfCharacters, String padding) {
        return StringGroovyMethods.padLeft(Objects.toString(self), numberOfCharacters, padding);
    }
    public String padLeft(Object self, int numberOfCharacters) {
        return StringGroovyMethods.padLeft(Objects.toString(self), numberOfCharacters);
    }
    
    public String padRight(Object self, int numberOfCharacters, String padding) {
        return StringGroovyMethods.padRight(Objects.toString(self), numberOfCharacters, padding);
    }
    public String padRight(Object self, int numberOfCharacters) {
        return StringGroovyMethods.padRight(Objects.toString(self), numberOfCharacters);
    }
    
    public String signed(Integer self) {
        // Zero has no sign. Negatives are built by negating and prefixing "-", so -5 gives "-5"
        // and 5 gives "+5".
        if (self > 0) return "+" + self;
        else if (self < 0) return "-" + (-self);
        else return "0"; 
    }
    
    public String signed(Double self) {
        if (self > 0) return "+" + self;
        else if (self < 0) return "-" + (-self);
        else return "0"; 
    }
    
}
