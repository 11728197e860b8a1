/*
 * Keeps a set shared with the checker in step with one item's selection: selecting adds idColl and
 * deselecting removes it, so repeated events change nothing. A manual change then resets the group
 * combo to id -1, unless the checker's flag shows a group selection is already under way.
 */
package com.cymelia.ttprChecker;

import com.cymelia.fondamentali.combo.GruppoCollezioniComboBox;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Set;

class TTPRCheckerClosure6 implements ItemListener {
    TTPRCheckerClosure6(TTPRChecker checker, Set set, Integer idColl, GruppoCollezioniComboBox gruppoCollezioniModel) {
        this.collections = set;
        this.idColl = idColl;
        this.gruppoCollezioniModel = gruppoCollezioniModel;
        this.checker = checker;
    }

    @Override
    public void itemStateChanged(ItemEvent e) {
        if (e.getStateChange() == ItemEvent.SELECTED) {
            collections.add(idColl);
        } else {
            collections.remove(idColl);
        }

        if (!checker.isSelectingGroupOfCollections) {
            // Raising the flag around selectById makes any listener run during that call skip this
            // reset instead of recursing.
            checker.isSelectingGroupOfCollections = true;
            // no group selected any more: the selection was changed by hand
            gruppoCollezioniModel.selectById(-1);
            checker.isSelectingGroupOfCollections = false;
        }
    }

    final Set collections;
    final Integer idColl;
    final GruppoCollezioniComboBox gruppoCollezioniModel;
    final TTPRChecker checker;
}
