/*
 * Immutable record of a license's ID, group name and license name; equality and hashing use only
 * the ID, so records with the same ID but different group or license names count as the same
 * license.
 */
package com.cyrilia.trilogy.simulation.summary;

import java.util.Objects;

public class TrilogyLicensingData {

    private final String licenseID;
    private final String groupName;
    private final String licenseName;

    public TrilogyLicensingData(String licenseID, String groupName, String licenseName) {
        this.licenseID = licenseID;
        this.groupName = groupName;
        this.licenseName = licenseName;
    }

    public String getLicenseID() {
        return licenseID;
    }

    public String getGroupName() {
        return groupName;
    }

    public String getLicenseName() {
        return licenseName;
    }

    /**
     * Only licenseID feeds the hash, matching equals, so two records with a null ID hash alike and
     * compare equal.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 29 * hash + Objects.hashCode(this.licenseID);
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
        final TrilogyLicensingData other = (TrilogyLicensingData) obj;
        if (!Objects.equals(this.licenseID, other.licenseID)) {
            return false;
        }
        return true;
    }

    @Override
    public String toString() {
        // Prints all three fields, unlike equals, which compares only the ID.
        return "TrilogyLicensingData{" + "licenseID=" + licenseID + ", groupName=" + groupName + ", licenseName=" + licenseName + '}';
    }

}
