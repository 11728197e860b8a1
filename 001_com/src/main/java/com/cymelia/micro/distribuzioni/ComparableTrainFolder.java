package com.cymelia.micro.distribuzioni;

import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

/**
 * 
 * Reference to a comparable train folder and the bundles it contains.
 *
 */
public class ComparableTrainFolder {
   private final String name;
   private Set<ComparableTrainBundle> trainBundles;
   
   public ComparableTrainFolder(String name) {
       this.name = name;
       this.trainBundles = new HashSet<>();
   }
   
   /**
    * Looks up the bundle by name with a linear scan. When the name already exists, the id passed
    * in is ignored and the existing bundle is returned.
    */
   public ComparableTrainBundle addTrainBundle(String trainBundleName, int id) {
       //In case there is a pre-existing bundle with this same name, just return that one and do not add it to the set
       for (ComparableTrainBundle trainBundle : this.trainBundles) {
           if (trainBundle.getName().equals(trainBundleName))
               return trainBundle;
       }
       //Otherwise, create a new one on the spot and add it to the set
       ComparableTrainBundle trainBundle = new ComparableTrainBundle(this, trainBundleName, id);
       this.trainBundles.add(trainBundle);
       return trainBundle;
   }
   
   public String getName() {
       return this.name;
   }
   
   /**
    * Returns the live set, so changes made by the caller bypass the name check in addTrainBundle.
    */
   public Set<ComparableTrainBundle> getTrainBundles() {
       return this.trainBundles;
   }
   
   public boolean containsBundle(String trainBundleName) {
       for (ComparableTrainBundle trainBundle : this.trainBundles)
           if (trainBundle.getName().equals(trainBundleName))
               return true;
       return false;
   }
   
   /**
    * Returns null when no bundle has that name.
    */
   public ComparableTrainBundle getTrainBundleByName(String trainBundleName) {
	   for (ComparableTrainBundle trainBundle : this.trainBundles)
           if (trainBundle.getName().equals(trainBundleName))
            	return trainBundle;
       return null;
   }

    /**
     * Folders are equal by name only, regardless of the bundles they hold.
     */
    @Override
    public int hashCode() {
        int hash = 5;
        hash = 23 * hash + Objects.hashCode(this.name);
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
        final ComparableTrainFolder other = (ComparableTrainFolder) obj;
        if (!Objects.equals(this.name, other.name)) {
            return false;
        }
        return true;
    }
    
    
}
