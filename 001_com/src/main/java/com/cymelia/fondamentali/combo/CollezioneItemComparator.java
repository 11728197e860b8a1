/*
 * Orders CollezioneItem entries: a label item first, then collections with idCollezione 0, then
 * the rest by display text ignoring case.
 */
package com.cymelia.fondamentali.combo;

import java.util.Comparator;

class CollezioneItemComparator implements Comparator {

  /**
   * Example: id 0 "Zeta" sorts before id 5 "alpha", which sorts before id 8 "beta".
   */
  public int compareItems(CollezioneItem o1,CollezioneItem o2) {
          if ( o1.hasLabel() )
          return -1;
      else if ( o2.hasLabel() )
          return  1;


      else if(o1!=null && o1.getCollezione().idCollezione==0)
          return -1;
      else if(o2!=null && o2.getCollezione().idCollezione==0)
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
   * Unchecked casts: both arguments must be CollezioneItem.
   */
  @Override
  public int compare(Object o1, Object o2) {
        return compareItems((CollezioneItem)o1, (CollezioneItem)o2);
  }
}
