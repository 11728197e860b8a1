/*
 * Swing table model that shows one row per rolling stock item, plus a trailing blank row used to
 * add a new item. reload() fetches the composition parts and the item list from InterfacciaOrario.
 * Parts are merged by description and sorted case-insensitively, and that order drives both the
 * combo options sent to the AutoComboCellEditor and the name lookup in findPart. Edits on existing
 * rows go to the composition store, while edits on the blank row create an item through the
 * rolling-stock manager. setOptionsHandler must be called before column 1 is rendered.
 */
package com.cymelia.editor;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.fondamentali.stato.AutoComboCellEditor;
import com.cymelia.strutture.IDatiParteComposizione;
import com.cymelia.strutture.IDatiRotabile;
import com.cymelia.strutture.IDatiTipoCodice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.ResourceBundle;

import javax.swing.table.AbstractTableModel;

class RollingStockTableModel extends AbstractTableModel
{
    //<editor-fold defaultstate="collapsed" desc="ATTRIBUTI">

    private List<IDatiParteComposizione> listaPartiComposizioni;
    private List<IDatiRotabile> listaRotabili;
    private final ResourceBundle testi;
    private final InterfacciaOrario interfacciaOrario;
    private IDatiTipoCodice tipoCodice;
    private AutoComboCellEditor autoComboCellEditor;

    //</editor-fold>

    RollingStockTableModel(final InterfacciaOrario interfacciaOrario, final ResourceBundle testi, final IDatiTipoCodice tipoCodice)
    {
        this.testi = testi;
        this.interfacciaOrario = interfacciaOrario;
        this.tipoCodice = tipoCodice;

        // Fills both lists up front so that the row count and lookups work as soon as a table
        // attaches.
        reload();
    }

    public final void reload()
    {
        final Map<String, IDatiParteComposizione> map = new HashMap<>();
        for (final IDatiParteComposizione norma : interfacciaOrario.getAnagrafica().getPartiComposizione().getAll())
        {
            // Parts whose descriptions match under the current code type collapse into one entry,
            // and the later one in getAll order wins.
            map.put(norma.getDescrizione(tipoCodice), norma);
        }

        final List<String> tipiComposizioniNomi = new ArrayList<>(map.keySet());
        // Case-insensitive order puts "beta" before "Carro", and that order becomes the combo
        // order.
        Collections.sort(tipiComposizioniNomi, String.CASE_INSENSITIVE_ORDER);

        listaPartiComposizioni = new ArrayList<>();
        for (final String nome : tipiComposizioniNomi)
        {
            listaPartiComposizioni.add(map.get(nome));
        }

        listaRotabili = interfacciaOrario.getCompositionStore().listRotabili();
    }

    /**
     * This only changes descriptions read from now on; the part list keeps the grouping and order
     * of the last reload until reload runs again.
     */
    void setTipoCodice(final IDatiTipoCodice tipoCodice)
    {
        this.tipoCodice = tipoCodice;
    }

    @Override
    public int getRowCount()
    {
        // The extra row is the blank add row: with 3 items, rows 0 to 2 are items and row 3 is
        // blank.
        return listaRotabili.size() + 1;
    }

    @Override
    public int getColumnCount()
    {
        return 3;
    }

    @Override
    public Object getValueAt(final int rowIndex, final int columnIndex)
    {
        // Any index past the blank row yields empty text.
        if (rowIndex > listaRotabili.size())
        {
            return "";
        }

        final IDatiRotabile rotabile = (rowIndex == listaRotabili.size()) //se è l'ultima riga
                ? null //vuota con solo "+"
                : listaRotabili.get(rowIndex);

        switch (columnIndex)
        {
            case 0:
                return (rotabile == null) //è la riga vuota, con solo Colonna0=+
                        ? null //l'ultima riga
                        : rotabile.getID();

            case 1:
            {
                //nelle celle si vedono le composizioni disponibili
                final List<String> list = new LinkedList<>();
                for (final IDatiParteComposizione di : listaPartiComposizioni)
                {
                    list.add(di.getDescrizione(tipoCodice));
                }

                // Every render of a column 1 cell pushes the full option list for that cell, so
                // this throws unless the editor was set first.
                autoComboCellEditor.setItems(rowIndex, columnIndex, list);

                // The blank row and items without a part both show empty text.
                return (rotabile == null) || (rotabile.getParteComposizione() == null)
                        ? ""
                        : rotabile.getParteComposizione().getDescrizione(tipoCodice);
            }

            case 2:
                return (rotabile == null) //è la riga vuota, con solo Colonna0=+
                        ? null
                        : rotabile.getDescrizione();
        }

        return "error";
    }

    void setOptionsHandler(AutoComboCellEditor autoComboCellEditor)
    {
        this.autoComboCellEditor = autoComboCellEditor;
    }

    @Override
    public boolean isCellEditable(final int rowIndex, final int columnIndex)
    {
        // Column 0 is never editable, while columns 1 and 2 are editable on every row, including
        // the blank one.
        return !((rowIndex >= listaRotabili.size()) && (columnIndex < 1))
                && (columnIndex > 0);
    }

    @Override
    public void setValueAt(final Object aValue, final int rowIndex, final int columnIndex)
    {
        // Column 0, null values and empty strings are ignored, so clearing a cell neither creates
        // nor changes anything.
        if (columnIndex < 1 || columnIndex > 2 || aValue == null || aValue.toString().isEmpty())
        {
            return;
        }

        if (rowIndex >= listaRotabili.size())
        {
            //seleziono una cella di una nuova riga = quella con il +
            switch (columnIndex)
            {
                case 1:
                {
                    //+ (col 0)        Composizione (col 1)    Numero (col 2)
                    final IDatiParteComposizione parteComposizioneSelezionata = findPart(aValue.toString().trim());
                    // Text that matches no part is dropped, so no item is created.
                    if (parteComposizioneSelezionata != null)
                    {
                        // The new item is named after the chosen part's description.
                        interfacciaOrario.getGestoreRotabili().aggiungiRotabile(parteComposizioneSelezionata.getDescrizione(tipoCodice), parteComposizioneSelezionata);
                    }
                    break;
                }

                case 2:
                    //+ (col 0)        Composizione (col 1)    Numero (col 2)
                    interfacciaOrario.getGestoreRotabili().aggiungiRotabile(aValue.toString().trim(), null);
                    break;
            }

            return;
        }

        final IDatiRotabile rotabile = listaRotabili.get(rowIndex);
        final String nome = aValue.toString().trim();

        if (columnIndex == 1) //la composizione
        {
            final IDatiParteComposizione parteComposizioneSelezionata = findPart(aValue.toString().trim());
            if (parteComposizioneSelezionata != null)
            {
                interfacciaOrario.getCompositionStore().setRotabilePart(rotabile, parteComposizioneSelezionata);
            }
        }
        else if (columnIndex == 2) //il numero
        {
            // Empty input was rejected above, so only whitespace reaches this branch: "  " trims
            // to "" and removes the item.
            if (nome.isEmpty())
            {
                interfacciaOrario.getCompositionStore().removeRotabile(rotabile); //elimina se vuoto
            }
            else
            {
                interfacciaOrario.getCompositionStore().renameRotabile(rotabile, nome);
            }
        }
    }

    private IDatiParteComposizione findPart(final String partName)
    {
        for (final IDatiParteComposizione di : listaPartiComposizioni)
        {
            // Exact, case-sensitive match against each description under the current code type.
            if (partName.equals(di.getDescrizione(tipoCodice)))
            {
                return di;
            }
        }

        return null;
    }

    @Override
    public String getColumnName(final int columnIndex)
    {
        switch (columnIndex)
        {
            case 0:
                return "#";

            case 1:
                // ResourceBundle.getString throws MissingResourceException if the key is absent.
                return testi.getString("Rotabili.parteComposizione");

            case 2:
                return testi.getString("Rotabili.nomeRotabile");

            default:
                return "error";
        }
    }

    IDatiRotabile getRotabile(final int rowIdx)
    {
        // Indices outside the item list, including the blank row, give null.
        return (rowIdx >= 0 && rowIdx < listaRotabili.size())
                ? listaRotabili.get(rowIdx)
                : null;
    }

    public boolean hasIncompleteRotabili()
    {
        for (final IDatiRotabile datiRotabile : listaRotabili)
        {
            // An item counts as incomplete when it lacks either a description or a part; the
            // method returns at the first such item and returns false for an empty list.
            if ((datiRotabile.getDescrizione() != null) && (datiRotabile.getParteComposizione() != null))
            {
                continue;
            }

            return true;
        }

        return false;
    }
}
