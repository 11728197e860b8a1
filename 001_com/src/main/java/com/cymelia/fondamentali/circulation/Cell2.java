package com.cymelia.fondamentali.circulation;

/**
 * Una singola cella nella griglia. Registra l'inizio e la fine della cella, la riga e la colonna cui appartiene, un fattore di offset e se la cella è nascosta.
 *
 */
public class Cell2
   {
   /** Inizio della cella. */
   Integer start;
   /** Fine della cella. */
   Integer end;
   /** Riga della cella. */
   Integer row;
   /** Colonna della cella. */
   Integer column;
   /** Fattore di offset della cella. */
   Integer offset;
   /** Vero se la cella è nascosta. */
   boolean hidden;

   /**
    * Costruttore della cella.
    *
    * @param start inizio della cella.
    * @param end fine della cella.
    * @param row riga della cella.
    * @param column colonna della cella.
    * @param offset fattore di offset.
    * @param hidden se vero la cella è nascosta.
    */
   protected Cell2(Integer start, Integer end, Integer row, Integer column, Integer offset, boolean hidden)
      {
      // Fields are stored as given, with no check on null or on start coming before end.
      this.start=start;
      this.end=end;
      this.row=row;
      this.column=column;
      this.offset=offset;
      this.hidden=hidden;
      }

   /**
    * Returns the boxed value, which may be null if the cell was built with a null start.
    */
   public Integer getStart()
      {
      return start;
      }

   public Integer getEnd()
      {
      return end;
      }

   public Integer getOffset()
      {
      return offset;
      }

   /**
    * Hidden cells stay in their row; Row2.listColumns and countColumns leave them out unless asked
    * to show them.
    */
   /** The track of the passage is kept in the offset. */
   public Integer getTrack()
      {
      return offset;
      }

   public boolean isHidden()
      {
      return hidden;
      }

   public Integer getRow()
      {
      return row;
      }

   public Integer getColumn()
      {
      return column;
      }

   }
