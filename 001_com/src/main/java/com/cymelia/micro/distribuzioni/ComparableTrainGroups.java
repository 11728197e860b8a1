/*
 * Keeps train bundles grouped under named folders and looks them up by folder name, by bundle id
 * across all folders, or by folder and bundle name. addFolder returns an existing folder with the
 * same name or creates one, so addValue can build the folder-to-bundle chain and then append a
 * train number. Every lookup scans linearly and returns null when nothing matches.
 */
package com.cymelia.micro.distribuzioni;

import java.util.HashSet;
import java.util.Set;

public class ComparableTrainGroups {

    private Set<ComparableTrainFolder> folders;

    public ComparableTrainGroups(){
        this.folders = new HashSet<>();
    }

    /**
     * The name scan, not the set itself, is what keeps a single folder per name.
     */
    public ComparableTrainFolder addFolder(String nomeFolder){
        for(ComparableTrainFolder f: folders ){
            if (f.getName().equals(nomeFolder)) return f;
        }
        ComparableTrainFolder f = new ComparableTrainFolder(nomeFolder);
        folders.add(f);
        return f;
    }

    public Set<ComparableTrainFolder> getFolders() {
        return folders;
    }

    /**
     * Returns the first match in HashSet iteration order, so if an id repeats across folders,
     * which bundle comes back is not defined.
     */
    public ComparableTrainBundle getBundleById(int id) {
        for (ComparableTrainFolder folder : getFolders()) {
            for (ComparableTrainBundle  bundle : folder.getTrainBundles()) {
                if (bundle.getId() == id){
                    return bundle;
                }
            }
        }

        return null;
    }

    public void addValue(String nomeFolder, String nomeTrainbundle, int id ,String valore) {
        addFolder(nomeFolder).addTrainBundle(nomeTrainbundle, id).addTrainNumber(valore);
    }

    public boolean containsFolder(String folderName) {
        for(ComparableTrainFolder folder : folders){
            if (folder.getName().equals(folderName))
                return true;
        }
        return false;
    }

    public ComparableTrainFolder getFolderByName(String nomeCartella) {
        for(ComparableTrainFolder folder: folders){
            if (folder.getName().equals(nomeCartella)) return folder;
        }
        return null;
    }

    public ComparableTrainBundle getBundleByFolderAndBundleName(String nomeCartella, String nomeBundle) {
        ComparableTrainFolder folderByName = getFolderByName(nomeCartella);
        // Returning early avoids calling into a null folder.
        if (folderByName == null) return null;
        return folderByName.getTrainBundleByName(nomeBundle);
    }

}
