package com.cymelia.micro.distribuzioni;

import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.table.AbstractTableModel;

/**
 * Modello di dati per la visualizzazione tabellare delle distribuzioni.
 */
public class DistributionsManagerTableModel extends AbstractTableModel {

    private List<Distribution> distributions;

    private ResourceBundle rb;

    private Distribuzioni parent;

    public DistributionsManagerTableModel(ResourceBundle rb,
            Distribuzioni parent) {
        distributions = new LinkedList<Distribution>();

        this.rb = rb;
        this.parent = parent;
    }

    /**
     * Ritorna un set con tutti i nomi associati alle distribuzioni attualmente
     * salvate
     * 
     * @return Set<String> con i nomi
     */
    Set<String> getUsedNames() {
        Set<String> names = new HashSet<String>();
        for (Distribution d : distributions) {
            names.add(d.getName());
        }
        return names;
    }

    /**
     * Aggiunge la distribuzione specificata.
     * 
     * <p>
     * Se il nome della distribuzione passata è vuoto, oppure è già presente e
     * la distribuzione non è di tipo EMPTY, e updateMode è <code>false</code>
     * genera un nuovo nome nella forma {nome} X quindi la aggiunge come nuovo
     * elemento.
     * </p>
     * 
     * <p>
     * Se il nome della distribuzione passata è già presente e updateMode è
     * <code>true</code> allora legge i dati nuovi e cambia di conseguenza i
     * dati della distribuzione, quindi ritorna.
     * </p>
     * 
     * @param d
     *            la distribuzione da aggiungere.
     * @param updateMode true se va fatto un update dato un nome uguale, false se va
     * completato il nome con un numero progressivo in caso di nome uguale
     * 
     * @return il nome della distribuzione inserita, in base ai parametri
     */
    public String addDistribution(Distribution d, boolean updateMode) {
        // In non-update mode a clashing name is replaced by a free one. Example: with "Foo" and
        // "Foo 1" in use, adding "Foo" strips trailing digits to get "Foo", then tries "Foo 1" and
        // "Foo 2" and keeps "Foo 2". An empty or null name becomes "Distr 1", "Distr 2" and so on.
        Set<String> usedNames = getUsedNames();
        String name = "";

        if (d.getName() != null && !d.getName().equals(""))
            name = d.getName();

        if (!updateMode) {
            if (name.equals("")
                    || (usedNames.contains(name) && d.type != DistributionType.EMPTY)) {
                String namePlusDigit;

                if (name.length() == 0) {
                    namePlusDigit = "Distr ";
                } else {
                    namePlusDigit = name + " ";
                }
                int i = 1;

                do {
                    name = getNameWithoutTrailingNumbers(namePlusDigit) + " "
                            + i++;
                } while (usedNames.contains(name));

                d.setName(name);
            }
        } else if (getUsedNames().contains(d.getName())) {
            for (Distribution dist : distributions) {
                if (dist.getName().equals(d.getName())) {
                    dist.update(d);
                    fireTableDataChanged();
                    // The first entry with a matching name absorbs the new data and d itself is
                    // not stored.
                    return name;
                }
            }
        }

        // One notification per call, so listeners see every single addition.
        distributions.add(d);
        fireTableDataChanged();

        return name;
    }

    /**
     * Ritorna il nome fornito, ripulito dagli spazi esterni e senza le cifre
     * finali.
     * 
     * @param name
     *            il nome da ripulire
     * @return la stringa senza i numeri finali, oppure null
     */
    private String getNameWithoutTrailingNumbers(String name) {
        if (name == null || name.isEmpty()) {
            return name;
        }

        // Trimming at each step also strips spaces between digit groups. Example: "Foo 1 2"
        // becomes "Foo 1", then "Foo", and "Foo" stops at the non-digit "o". A name made only of
        // digits ends as "".
        String trimmed = name.trim();

        try {
            Integer.parseInt(trimmed.substring(trimmed.length() - 1,
                    trimmed.length()));
        } catch (Exception e) {
            return trimmed;
        }

        return getNameWithoutTrailingNumbers(trimmed.substring(0,
                trimmed.length() - 1));
    }

    /**
     * Rimuove la distribuzione in posizione i nella lista.
     * 
     * @param i
     *            la posizione della distribuzione da rimuovere nella lista
     * @return la distribuzione rimossa, oppure null
     */
    public Distribution remove(int i) {
        Distribution distro = null;

        // The table change is fired even when nothing was removed.
        if (distributions.size() > i) {
            distro = distributions.get(i);
            distributions.remove(i);
        }

        fireTableDataChanged();
        return distro;
    }

    @Override
    public int getRowCount() {
        return distributions.size();
    }

    @Override
    public int getColumnCount() {
        return 3;
    }

    /**
     * Restituisce il valore della cella richiesta
     * 
     * @param rowIndex
     *            numero della riga
     * @param columnIndex
     *            numero della colonna
     */
    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        // Out-of-range rows and columns show an empty cell instead of throwing, so a redraw during
        // a change of size does not fail.
        if (rowIndex >= distributions.size()) {
            return "";
        }

        if (columnIndex >= this.getColumnCount()) {
            return "";
        }

        switch (columnIndex) {
        case 0:
            if (distributions.size() > rowIndex) {
                return distributions.get(rowIndex).getName();
            } else {
                return "";
            }
        case 1:
            if (distributions.size() > rowIndex) {
                return distributions.get(rowIndex).getTypeDescriptor(rb);
            } else {
                return "";
            }
        case 2:
            if (distributions.size() > rowIndex) {
                return distributions.get(rowIndex).getParametersDescriptor();
            } else {
                return "";
            }
        }
        return "";
    }

    @Override
    public void setValueAt(Object value, int rowIndex, int columnIndex) {
        if (rowIndex < distributions.size()) {
            switch (columnIndex) {
            case 0:
                // Only column 0 is editable, as stated by isCellEditable. A rejected edit is
                // dropped without any notice to the user.
                String name = value.toString();
                
                // se già usato non modifico e basta
                if (getUsedNames().contains(name)) {
                    return;
                }
                
                // se è un nome non valido non modifico e basta
                if (name.equals("AUTO") || name.equals("EMPTY")) {
                    return;
                }

                distributions.get(rowIndex).setName(name);

                // aggiornando il nome della distribuzione aggiorno anche la ComboBox che
                // le riassume tutte.
                this.parent.redefineDistributionsComboBox();

                fireTableDataChanged();
            }
        }
    }

    @Override
    public String getColumnName(int columnIndex) {
        switch (columnIndex) {
        case 0:
            return rb.getString("ManagerDistribuzioni.Nome");
        case 1:
            return rb.getString("ManagerDistribuzioni.Tipo");
        case 2:
            return rb.getString("ManagerDistribuzioni.Parametri");
        }
        return "";
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return (columnIndex == 0);
    }

    /**
     * Ritorna la distribuzione in posizione i data.
     * 
     * @param i
     *            la posizione nella lista
     * @return la distribuzione in posizione i data.
     */
    Distribution getIthDistribution(int i) {
        if (distributions.size() > i && i >= 0) {
            return distributions.get(i);
        } else {
            return null;
        }
    }

    /**
     * Ritorna il nome della distribuzione i-esima
     * 
     * @param i
     *            la posizione richiesta
     * @return la stringa con il nome oppure null
     */
    String getIthName(int i) {
        if (distributions.size() > i && i >= 0) {
            return distributions.get(i).getName();
        } else {
            return null;
        }
    }

    /**
     * Cambia la distribuzione i-esima con quella fornita.
     * 
     * @param i
     *            la posizione nella lista
     * @param d
     *            la nuova distribuzione
     */
    void changeDistribution(int i, Distribution d) {
        if (distributions.size() > i && i >= 0) {
            // The new distribution is stored without any check on its name. It can therefore
            // duplicate a name already in the list.
            distributions.set(i, d);
            fireTableDataChanged();
        }
    }

    /**
     * Ritorna la posizione numerica della distribuzione richiesta: null se non
     * trovata
     * 
     * @param name
     *            la stringa con il nome della distributione richiesta
     * @return la posizione numerica
     */
    Integer getIndexForName(String name) {
        for (int i = 0; i < distributions.size(); i++) {
            Distribution d = distributions.get(i);
            // Returns the first match only. A distribution with a null name would throw here.
            if (d.getName().equals(name)) {
                return i;
            }
        }

        return null;
    }

    /**
     * Aggiunge tutte le distribuzioni fornite, nel modo seguente. Se il nome
     * non è ancora presente la aggiunge così com'è. Se trova il nome già
     * esistente: -> in modalità update, se non è di tipo EMPTY, sostituisce i
     * dati a quella esistente -> altrimenti la scarta.
     * 
     * @param list
     *            la lista di distribuzioni da aggiungere
     * @param isUpdate true se va fatto un update dato un nome uguale, false se
     * in caso di nome uguale la distribuzione va scartata
     * @return la lista con le distribuzioni non inserite, perche'gia presenti
     */
    List<Distribution> addDistributions(List<Distribution> list, boolean isUpdate) {
        List<Distribution> rejected = new LinkedList<Distribution>();

        for (Distribution d : list) {
            Integer i = getIndexForName(d.getName());

            if (i != null) {
                // An EMPTY distribution never overwrites an existing one with the same name, even
                // in update mode.
                if ((!isUpdate) || d.type == DistributionType.EMPTY) {
                    rejected.add(d);
                } else {
                    // Existing entries are updated in place and keep their position in the list.
                    distributions.get(i).update(d);
                }
            } else {
                // The name was just found to be unused, so this call always appends d without
                // renaming it. Each such call fires its own table event, and the final event below
                // follows them.
                addDistribution(d, true);
            }
        }

        fireTableDataChanged();

        return rejected;
    }

    /**
     * Ritorna la lista interna.
     * 
     * @return la lista interna.
     */
    List<Distribution> getDistributions() {
        // This is the live internal list. Changes made through it send no table events. After
        // clear() it no longer belongs to the model.
        return distributions;
    }

    /**
     * Ripulisce tutte le distribuzioni salvate.
     */
    void clear() {
        // A new list is created instead of emptying the old one, so lists handed out earlier keep
        // their contents.
        distributions = new LinkedList<Distribution>();
        fireTableDataChanged();
    }

    /**
     * Ritorna la posizione dela distribuzione con quel nome, null se non
     * presente.
     * 
     * @param name
     *            il nome della distribuzione richiesta
     * @return la posizione numerica, null se non presente
     */
    Integer getDistributionPositionByName(String name) {
        for (int i = 0; i < distributions.size(); i++) {
            if (distributions.get(i).getName().equals(name)) {
                return i;
            }
        }
        return null;
    }

    /**
     * Inserisce l'istogramma per la distribuzione con quel nome.
     * 
     * @param name
     *            il nome della distribuzione che deve contenere l'istogramma
     * @param histogram
     *            l'istogramma da inserire
     */
    void updateDistributionHistogram(String name,
            Map<Integer, Integer> histogram) {
        for (Distribution d : distributions) {
            if (d.getName().equals(name)) {
                // Only the first distribution with that name gets the histogram. No table event is
                // fired, because no displayed column is derived from it here.
                d.histogram = histogram;
                return;
            }
        }
    }

    /**
     * Mantiene solamente le distribuzioni fornite nel set e rimuove le altre
     * 
     * @param allowedDistros
     *            il set delle distribuzioni da tenere
     */
    void keepDistributions(Set<Distribution> allowedDistros) {
        Set<Distribution> toRemove = new HashSet<Distribution>();

        for (Distribution d : distributions) {
            // Membership depends on Distribution's equals and hashCode. removeAll drops every
            // entry equal to a rejected one.
            if (!allowedDistros.contains(d)) {
                toRemove.add(d);
            }
        }

        distributions.removeAll(toRemove);
        fireTableDataChanged();
    }
}
