package com.cymelia.fondamentali.circulation;

import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Una riga di celle nella griglia. Mantiene le celle della riga indicizzate per colonna.
 */
public class Row2
   {
   /** Celle della riga indicizzate dalla colonna. */
   private Map<Integer, Cell2> cells;

   /**
    * Costruttore della riga.
    */
   protected Row2()
      {
      super();
      // Keys are column numbers. A HashMap keeps no order, so listColumns sorts the keys itself.
      cells=new HashMap<Integer, Cell2>();
      }

   /**
    * Costruttore della riga.
    * 
    * @param refrow riga dalla quale importare le colonne.
    */
   protected Row2(Row2 refrow)
      {
      this();
      // Copies only the column-to-cell entries. Both rows then share the same Cell2 objects.
      this.cells.putAll(refrow.cells);
      }

   /**
    * Costruttore della riga.
    * 
    * @param irow colonna della cella.
    * @param icell cella.
    */
   protected Row2(Integer irow, Cell2 icell)
      {
      this();
      cells.put(irow, icell);
      }

   /**
    * Ritorna la lista ordinata delle colonne contenute nella riga.
    * 
    * @param showhidden se vero include anche le celle marcate come nascoste.
    * 
    * @return lista delle colonne.
    */
   public List<Integer> listColumns(boolean showhidden)
      {
      List<Integer> columns=new LinkedList<Integer>();
      // Each key is looked up again to read its hidden flag. Every stored cell must be non-null,
      // or this throws.
      for(Integer column:cells.keySet())
         {
         if(!showhidden && cells.get(column).hidden)
            {
            continue;
            }
         columns.add(column);
         }
      // Sorts in ascending column order, for example keys {7, 2, 5} give [2, 5, 7].
      Collections.sort(columns);
      return columns;
      }

   public Map<Integer, Cell2> getCells()
      {
      // Returns the live map, so changes made through it alter this row directly.
      return cells;
      }

   /**
    * Ritorna la cella alla colonna data, se presente.
    * 
    * @param column colonna data.
    * 
    * @return cella voluta o null.
    */
   public Cell2 getCell(int column)
      {
      // The int is boxed to match the Integer keys, so column 3 finds the key 3.
      if(!cells.containsKey(column))
         {
         return null;
         }
      return cells.get(column);
      }

   /**
    * Sostituisce la cella alla locazione data.
    * 
    * @param location locazione data.
    * @param cell cella da inserire.
    */
   protected void putCell(int location, Cell2 cell)
      {
      // Replaces any cell already stored at this column.
      cells.put(location, cell);
      }

   /**
    * Inserisce una nuova cella alla colonna data dal primo parametro; i restanti costruiscono la cella.
    */
   protected void putNewCell(Integer start, Integer end, Integer offset, Integer row, Integer column, Integer offsetFactor, boolean redundant)
      {
      cells.put(start, new Cell2(end, offset, row, column, offsetFactor, redundant));
      }

   /**
    * Conta le colonne presenti nella riga.
    * 
    * @param showhidden se vero le colonne marcate come nascoste verranno aggiunte al conto.
    * 
    * @return numero di colonne.
    */
   public Integer countColumns(boolean showhidden)
      {
      // Builds the sorted list only to count it, so hidden cells are counted only when showhidden
      // is true.
      return listColumns(showhidden).size();
      }

   /**
    * Ritorna la prima colonna nella riga.
    * 
    * @return prima colonna, o Integer.MAX_VALUE se la riga è vuota.
    */
   public Integer firstColumn()
      {
      // On an empty row the starting value comes back unchanged, so callers must check for
      // Integer.MAX_VALUE.
      Integer column=Integer.MAX_VALUE;
      for(Integer t:cells.keySet())
         {
         if(t<column)
            {
            column=t;
            }
         }
      return column;
      }

   /**
    * Ritorna l'ultima colonna nella riga.
    * 
    * @return ultima colonna, o Integer.MIN_VALUE se la riga è vuota.
    */
   public Integer lastColumn()
      {
      // On an empty row the starting value comes back unchanged, so callers must check for
      // Integer.MIN_VALUE.
      Integer column=Integer.MIN_VALUE;
      for(Integer t:cells.keySet())
         {
         if(t>column)
            {
            column=t;
            }
         }
      return column;
      }

   /**
    * Rimuove la cella alla locazione data.
    * 
    * @param location locazione data.
    */
   protected void removeCell(Integer location)
      {
      // A column that is not present is ignored, so removing it twice is harmless.
      if(!cells.containsKey(location))
         {
         return;
         }
      cells.remove(location);
      }

   }
