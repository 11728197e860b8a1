/*
 * Key for a passenger level built only from its level name, station name and direction, leaving
 * out the times, passenger count and standing flag, so every LivelloPasseggeri with the same three
 * values yields an equal key. equals and hashCode use exactly these three fields, which keeps the
 * key usable in hash-based maps and sets; null names are accepted because both methods go through
 * Objects.
 */
package com.cymelia.compliancycheck;

import java.util.Objects;

public class IdentificatoreLivelloPasseggeri {

    private final String levelName;
    private final String stationName;
    private final boolean inbound;

    public IdentificatoreLivelloPasseggeri(LivelloPasseggeri l) {
        this.levelName = l.nomeLivello;
        this.stationName = l.nomeStazione;
        this.inbound = l.inbound;
    }

    public IdentificatoreLivelloPasseggeri(String levelName, String stationName, boolean inbound) {
        this.levelName = levelName;
        this.stationName = stationName;
        this.inbound = inbound;
    }

    public String getLevelName() {
        return levelName;
    }

    public String getStationName() {
        return stationName;
    }

    public boolean isInbound() {
        return inbound;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        hash = 41 * hash + Objects.hashCode(this.levelName);
        hash = 41 * hash + Objects.hashCode(this.stationName);
        // Direction adds 0 or 1 after the two names, so keys that differ only in inbound hash
        // differently.
        hash = 41 * hash + (this.inbound ? 1 : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final IdentificatoreLivelloPasseggeri other = (IdentificatoreLivelloPasseggeri) obj;
        if (this.inbound != other.inbound) {
            return false;
        }
        if (!Objects.equals(this.levelName, other.levelName)) {
            return false;
        }
        if (!Objects.equals(this.stationName, other.stationName)) {
            return false;
        }
        return true;
    }

}
