package com.cymelia.fondamentali.combo;

import java.util.Comparator;

/**
 * Orders CorridoioItem entries with any label item first and the rest by corridor name ignoring
 * case, so "alpha" precedes "Beta".
 */
class CorridoioItemComparator implements Comparator {

  public int compareItems(CorridoioItem o1,CorridoioItem o2) {
          if ( o1.hasLabel() )
          return -1;
      else if ( o2.hasLabel() )
          return  1;

      else if(o1!=null && o1.toString()!=null){
          if(o2!=null && o2.toString()!=null)
              return String.CASE_INSENSITIVE_ORDER.compare(o1.toString(),o2.toString());
          else
              return -1;
      }
      else
          return 1;
  }

  /**
   * Unchecked casts: both arguments must be CorridoioItem.
   */
  @Override
  public int compare(Object o1, Object o2) {
        return compareItems((CorridoioItem)o1, (CorridoioItem)o2);
  }
}
