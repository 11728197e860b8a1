package com.cymelia.importazioni.backup;

import com.cymelia.strutture.DatiScenario;

import org.xml.sax.Attributes;

/**
 * Interfaccia che consente l'importazione di dati
 * contenuti in un file backup.
 */

interface ImportaScenario {
  //numero di sottoversione di questa interfaccia
  public static final int SUBVERSION =0;
  
  /** Inizio di un elemento XML */
  public void startElement(String name, Attributes attrs);
  
  /** Fine di un elemento XML */
  public void endElement(String name);
  
  /** Inizio di un elemento XML con restituzione del datiScenario */
  public DatiScenario startElementScenario(String name, Attributes attrs);

  /** Fine delle operazioni di inserimento */
  public void terminaSalvataggio();

}
