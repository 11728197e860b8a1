/*
 * Names one comparable train bundle inside its parent folder and collects the train numbers that
 * belong to it; the id is stored but plays no part in equality. ComparableTrainFolder equality
 * uses only the folder name, so two bundles match when both their names match. For the same
 * reason, hashing stops at the folder's name and does not reach back into the folder's bundle set.
 */
package com.cymelia.micro.distribuzioni;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * 
 * Reference to a comparable train bundle, identified by its name within its folder.
 *
 */
public class ComparableTrainBundle {
    private ComparableTrainFolder parentFolder;
    private final String name;
    private int id;
    private Set<String> trainNumbers; //numeri dei treni di questo bundle
    
    /**
     * The parent folder is stored as given; ComparableTrainFolder.addTrainBundle passes itself.
     */
    public ComparableTrainBundle(ComparableTrainFolder parentFolder, String name, int id) {
        this.parentFolder = parentFolder;
        this.name = name;
        this.id = id;
        this.trainNumbers = new HashSet<>();
    }
    
    /**
     * The set is a HashSet, so adding a number that is already present has no effect.
     */
    public void addTrainNumber(String trainNumber) {
        this.trainNumbers.add(trainNumber);
    }
    
    public ComparableTrainFolder getParentFolder() {
        return this.parentFolder;
    }
    
    public String getName() {
        return this.name;
    }
    
    public int getId() {
        return this.id;
    }
    
    /**
     * Returns the live set; changes made through it affect this bundle.
     */
    public Set<String> getTrainNumbers() {
        return this.trainNumbers;
    }
    
    public boolean containsTrainNumber(String trainNumber) {
        return this.trainNumbers.contains(trainNumber);
    }

    /**
     * Hash and equality use the parent folder and the name. The id and train numbers are ignored.
     */
    @Override
    public int hashCode() {
        int hash = 3;
        hash = 41 * hash + Objects.hashCode(this.parentFolder);
        hash = 41 * hash + Objects.hashCode(this.name);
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
        final ComparableTrainBundle other = (ComparableTrainBundle) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        if (!Objects.equals(this.parentFolder, other.parentFolder)) {
            return false;
        }
        return true;
    }
    
    //package-private
    ComparableTrainFolder getFolder() {
    	return this.parentFolder;
    }
    
    @Override
    public String toString() {
    	// Gives folder/name, so bundle B in folder F prints as F/B.
    	return this.parentFolder.getName() + "/" + this.name;
    }
    
}
