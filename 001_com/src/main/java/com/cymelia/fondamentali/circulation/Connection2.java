package com.cymelia.fondamentali.circulation;

/**
 * Coppia di ArcPassage con indicazione di direzione.
 *
 */
class Connection2
   {
   /** ArcPassage sorgente nella connessione. */
   public ArcPassage source;
   /** ArcPassage destinazione nella connessione. */
   public ArcPassage target;
   /** Vero se la connessione è direzionale. */
   public boolean directed;

   /**
    * Connection vuota.
    */
   public Connection2()
      {
      }

   /**
    * Connection costruttore.
    *
    * @param isource Nodo sorgente.
    * @param itarget Nodo destinazione.
    * @param idirected Se vero la connessione è direzionale.
    */
   public Connection2(ArcPassage isource, ArcPassage itarget, boolean idirected)
      {
      // Both ends are stored as given and may be null. The empty constructor leaves directed
      // false.
      this.source=isource;
      this.target=itarget;
      this.directed=idirected;
      }

   }
