package com.cymelia.fondamentali.combo;

import java.util.Comparator;

/**
 * Orders GruppoCollezioniItem entries: null items or those with null text last, label items first,
 * then groups with id 0, then the rest by text ignoring case.
 */
class GruppoCollezioniItemComparator implements Comparator {

  /**
   * The checks run in order, so an o2 that is null or has null text puts o1 first before any other
   * test. Example: id 0 "Zeta" precedes id 3 "alpha".
   */
  public int compareItems(GruppoCollezioniItem o1,GruppoCollezioniItem o2) {
      if ( o2==null || o2.toString()==null )
          return -1;
      if ( o1!=null && o1.hasLabel() )
          return -1;
      if ( o1==null || o1.toString()==null || o2.hasLabel() )
          return  1;

      if(o1.getGruppo().getIdGruppoCollezioni()==0)
          return -1;
      if(o2.getGruppo().getIdGruppoCollezioni()==0)
          return 1;

      else
          return String.CASE_INSENSITIVE_ORDER.compare(o1.toString(),o2.toString());
  }

  @Override
  public int compare(Object o1, Object o2) {
        return compareItems((GruppoCollezioniItem)o1, (GruppoCollezioniItem)o2);
  }
}
