package com.cymelia.fondamentali.circulation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Griglia di righe. Le righe e le celle sono rappresentate da Map sparse associate alle chiavi di riga e di colonna.
 */
public class Grid
   {
   /** Righe della griglia. */
   private Map<Integer, Row2> rows;

   /**
    * Costruttore della griglia.
    */
   protected Grid()
      {
      super();
      // Row keys are sparse; a missing key means the row has no cells.
      rows=new HashMap<Integer, Row2>();
      }

   /**
    * Costruttore della griglia.
    * 
    * @param irow indice della riga iniziale.
    * @param icells riga iniziale.
    */
   protected Grid(Integer irow, Row2 icells)
      {
      this();
      // The row object is kept as it is, without a copy.
      rows.put(irow, icells);
      }

   /**
    * Sostituisce la riga alla chiave data.
    * 
    * @param key chiave data.
    * @param row riga da sostituire.
    */
   protected void putRow(Integer key, Row2 row)
      {
      rows.put(key, row);
      }

   /**
    * Inserisce una nuova cella alla riga e colonna date, creando la riga se manca.
    */
   protected void setCell(Integer irow, Integer icol, Integer start, Integer end, Integer row, Integer column, Integer offset, boolean redundant)
      {
      // Creates the row on its first cell, so no empty row is made just to hold one cell.
      if(!rows.containsKey(irow))
         {
         rows.put(irow, new Row2(icol, new Cell2(start, end, row, column, offset, redundant)));
         }
      else
         {
         rows.get(irow).putNewCell(icol, start, end, row, column, offset, redundant);
         }
      }

   public Set<Integer> getRowKeys()
      {
      // This is a live key view, so removing keys from it also removes rows from the grid.
      return rows.keySet();
      }

   public Map<Integer, Row2> getRows()
      {
      return rows;
      }

   /**
    * Ritorna la riga con la chiave data, se essa esiste nella griglia.
    * 
    * @param s chiave data.
    * 
    * @return riga o null se non trovata.
    */
   public Row2 getRow(Integer s)
      {
      // Returns null for a missing row rather than throwing.
      if(!rows.containsKey(s))
         {
         return null;
         }
      return rows.get(s);
      }

   /**
    * Ritorna la cella alla riga e colonna date, se presente.
    * 
    * @param row riga data.
    * @param column colonna data.
    * 
    * @return cella voluta o null.
    */
   public Cell2 getCell(Integer row, Integer column)
      {
      Row2 vrow=getRow(row);
      if(vrow==null)
         {
         return null;
         }
      // Looks the row up again; this gives the same result as vrow, since nothing changes between
      // the two calls.
      return getRow(row).getCell(column);
      }

   /**
    * Rimuove la cella alla locazione data, se esiste.
    * 
    * @param row riga della locazione.
    * @param column colonna della locazione.
    */
   protected void removeCell(Integer row, Integer column)
      {
      // A missing row is a no-op. Removing the last cell does not delete the row, which stays in
      // the grid empty.
      if(!rows.containsKey(row))
         {
         return;
         }
      rows.get(row).removeCell(column);
      }

   protected void removeRows(Set<Integer> irows)
      {
      for(Integer row:irows)
         {
         // Keys that are not in the grid are ignored.
         rows.remove(row);
         }
      }

   void removeCells(Set<Integer> rows, Set<Integer> columns)
      {
      // Only the cells are removed; rows that end up empty remain in the grid.
      for(Integer row:this.rows.keySet())
         {
         if(rows.contains(row))
            {
            Row2 lrow=this.rows.get(row);
            // Passes true so that hidden cells are removed as well.
            List<Integer> cols=lrow.listColumns(true);
            for(Integer col:columns)
               {
               if(cols.contains(col))
                  {
                  lrow.removeCell(col);
                  }
               }
            }
         }
      }

   }
