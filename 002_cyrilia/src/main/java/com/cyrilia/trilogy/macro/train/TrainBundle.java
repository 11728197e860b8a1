/*
 * Immutable folder, name and color triple used to group trains. Ordering looks only at folder,
 * then name. A null color reads back as MacroTrain.DEFAULT_COLOR through getColor, which
 * isDefaultBundle also relies on. One shared instance built from the two default strings and the
 * default color is exposed through getDefault.
 */
package com.cyrilia.trilogy.macro.train;

import java.awt.Color;
import java.util.Comparator;

import org.netbeans.api.annotations.common.NonNull;

/**
 * Groups trains into folders for browsing, identified by {@link #folder} and
 * {@link #name}. The color shared by the {@link MacroTrain MacroTrains}
 * belonging to the bundle is also stored within the bundle.
 */
public class TrainBundle implements Comparable<TrainBundle> {

    public static final String DEFAULT_FOLDER = "Default";
    public static final String DEFAULT_NAME = "Default";

    /**
     * Built with the default color, so isDefaultBundle returns true for this shared instance.
     */
    private static final TrainBundle DEFAULT
            = new TrainBundle(
                    DEFAULT_FOLDER,
                    DEFAULT_NAME,
                    MacroTrain.DEFAULT_COLOR);

    private final String folder;

    private final String name;

    private final Color color;

    public TrainBundle(String folder, String name, Color color) {
        this.folder = folder;
        this.name = name;
        this.color = color;
    }

    @Override
    public String toString() {
        // A bundle whose folder and name are both "Default" prints as just "Default"; otherwise
        // the form is "folder/name".
        if (folder.equals(name)) {
            return folder;
        } else {
            return String.format("%s/%s", folder, name);
        }
    }

    public String getFolder() {
        return folder;
    }

    public String getName() {
        return name;
    }

    @NonNull
    public Color getColor() {
        // Falls back to the default color so callers never receive null, as the NonNull annotation
        // promises.
        return (color != null)
                ? color
                : MacroTrain.DEFAULT_COLOR;
    }

    public static TrainBundle getDefault() {
        return DEFAULT;
    }

    public boolean isDefaultBundle() {
        // Going through getColor means a bundle with a null color and the default folder and name
        // also counts as the default.
        return name.equals(DEFAULT_NAME)
               && folder.equals(DEFAULT_FOLDER)
               && getColor().equals(MacroTrain.DEFAULT_COLOR);
    }

    @Override
    public int compareTo(TrainBundle o) {
        // Color is ignored, so two bundles that differ only in color compare as 0.
        return COMPARATOR.compare(this, o);
    }

    public String getFolderAndName() {
        // Unlike toString, this always prints both parts, e.g. "Default/Default".
        return String.format("%s/%s", folder, name);
    }

    private static final Comparator<TrainBundle> COMPARATOR
            = Comparator.comparing(TrainBundle::getFolder)
            .thenComparing(TrainBundle::getName);

}
