/*
 * ItemListener tied to one idColl value that adds or removes it in the GBTT's collezioniPermesse
 * as its selection changes, then may reset the collection-group model.
 */
package com.cymelia.workingTimeTable.gbtt;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

class GBTTClosure27 implements ItemListener {
   final Integer idColl;
   final GBTT gbtt;

   GBTTClosure27(GBTT gbtt, Integer idColl) {
      this.gbtt = gbtt;
      this.idColl = idColl;
   }

   @Override
   public void itemStateChanged(ItemEvent event) {
      if (event.getStateChange() == 1) {
         this.gbtt.collezioniPermesse.add(this.idColl);
      } else {
         this.gbtt.collezioniPermesse.remove(this.idColl);
      }

      // A manual change to a single collection clears the selected group
      if (!this.gbtt.isSelectingGroupOfCollections) {
         // Raising the flag around setSelectedIndex(-1) makes any code that checks it, including
         // this listener if re-entered, skip clearing again; it is lowered afterwards.
         this.gbtt.isSelectingGroupOfCollections = true;
         this.gbtt.gruppoCollezioniModel.setSelectedIndex(-1);
         this.gbtt.isSelectingGroupOfCollections = false;
      }

   }
}
