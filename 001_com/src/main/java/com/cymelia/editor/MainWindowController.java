package com.cymelia.editor;

import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.consist.EditorOrarioFamiglia;
import com.cymelia.consist.TrainTimetableEditor;
import com.cymelia.main.TrenoMain;
import com.cymelia.strutture.DatiScenario;

import java.awt.Window;
import java.util.Map;
import java.util.ResourceBundle;

/**
 * What the windows see of the main window (TrenoBase): the chosen scenario, the texts, the
 * settings of each module and the registry of the open train and family editors.
 */
public abstract class MainWindowController {

    public TrenoMain trenoMain; //GUI principale
    protected ResourceBundle bundle;
    public DatiScenario scenario; // dati dello scenario corrente
    protected DataAccess dataManager;//collegamento al DB

    /**
     * PlatformTableFrame puts its settings into the returned map on close and reads them back from
     * it on the next open.
     */
    public abstract Map<String, Object> getScenarioData(String module);

    public abstract Map<String, Object> getCatalogData(String module);

    public abstract Map<String, Object> getDefaultData(String module);

    public abstract Window openWindow(String className);

    public abstract void addOpenWindow(Window w);

    /**
     * Train editors are keyed by TrenoRiferimento, family editors by an int; get returns whatever
     * the matching put registered.
     */
    public abstract void putTrainPanel(TrenoRiferimento key, TrainTimetableEditor pannello);

    public abstract TrainTimetableEditor getTrainPanel(TrenoRiferimento key);

    public abstract void removeTrainPanel(TrenoRiferimento key);

    public abstract void putSecondaryPanel(int key, EditorOrarioFamiglia pannello);

    public abstract EditorOrarioFamiglia getSecondaryPanel(int key);

    public abstract void removeSecondaryPanel(int key);
}
