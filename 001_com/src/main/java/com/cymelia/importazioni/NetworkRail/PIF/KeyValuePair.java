package com.cymelia.importazioni.NetworkRail.PIF;

import java.io.Serializable;
import java.util.Objects;

/**
 * Voce delle combo: id e testo mostrato. Ordinata per testo (poi per id), uguale a un'altra con
 * lo stesso id e testo, cosi' la voce salvata si riseleziona alla riapertura.
 */
public class KeyValuePair implements Comparable<KeyValuePair>, Serializable {

    private static final long serialVersionUID = 1L;

    private final int key;
    private final String value;

    public KeyValuePair(int key, String value) {
        this.key = key;
        this.value = value;
    }

    public int getKey() {
        return key;
    }

    public String getValue() {
        return value;
    }

    @Override
    public int compareTo(KeyValuePair o) {
        // String.valueOf turns a null text into "null", so a null value sorts as that word instead
        // of throwing.
        int c = String.valueOf(value).compareTo(String.valueOf(o.value));
        return c != 0 ? c : Integer.compare(key, o.key);
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof KeyValuePair)) {
            return false;
        }
        KeyValuePair o = (KeyValuePair) obj;
        return key == o.key && Objects.equals(value, o.value);
    }

    @Override
    public int hashCode() {
        // The hash uses the same two fields as equals, so equal pairs always hash alike.
        return 31 * key + Objects.hashCode(value);
    }

    @Override
    public String toString() {
        return value;
    }
}
