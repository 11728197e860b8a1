package com.cymelia.graforete2;

import java.util.Iterator;
import java.util.LinkedHashMap;

// -------------------------------------------------------------------
// SOTTOCLASSI DI SUPPORTO

class CustomLinkedMap<K, V> extends LinkedHashMap<K, V>
  {
    // metodi aggiuntivi rispetto a quelli della LinkedHashMap
    // (utili per accedere direttamente al primo e all'ultimo elemento
    // della struttura dati; ciò è possibile perché le implementazioni
    // di LinkedHashMap mantengono l'ordine di immissione,
    // il che non vale per altre implementazioni di Map)
    final V getLast()
    {
      // Stays null when the map is empty, so null also means no entries.
      V nodoFinale = null;
      // Walks every value in insertion order, so the cost grows with the map size.
      Iterator<V> i = values().iterator();

      while (i.hasNext())
        nodoFinale = i.next();

      return nodoFinale;
    }

    private V getFirst()
    {
      // Checked first because calling next() on an empty iterator would throw.
      if (isEmpty())
        return null;
      else
        return entrySet().iterator().next().getValue();
    }
  }
