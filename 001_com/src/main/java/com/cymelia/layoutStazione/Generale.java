/*
 * Holds the shared drawing constants for the station layout (colours, line thicknesses, distances,
 * strokes, fonts and label offsets), plus a set of integer status codes and the method that turns
 * one code into a dialog. The colour constants are public, while most other constants are
 * protected, so subclasses and classes in this package read them directly. A caller that ends a
 * check with one of the codes passes it to messaggio. It returns at once on NESSUN_ERRORE;
 * otherwise it looks up the localized text and title in the given bundle and shows them through
 * Dialogs.
 */
package com.cymelia.layoutStazione;

import com.cymelia.fondamentali.dialogs.Dialogs;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Stroke;
import java.awt.geom.Point2D;
import java.text.MessageFormat;
import java.util.ResourceBundle;

/**
 * Costanti e strumenti generali per il layout della stazione.
 */
public class Generale {
  /**
   * Colours are given as red, green and blue components from 0 to 255. Several later constants
   * reuse these same Color instances rather than building new ones.
   */
  public final static Color COLORE_SFONDO_STAZIONE = new Color(225,225,225);
  public final static Color COLORE_BORDO_STAZIONE = new Color(165,165,165);
  public final static Color COLORE_SFONDO = new Color(240,240,240);
  public final static Color COLORE_LINEA_CENTRO_STAZIONE = new Color(255,30,30);
  public final static Color COLORE_OGGETTO_SELEZIONATO = new Color(150,150,255);
  /**
   * Alias of the selection colour. The dragged, selected-route and selected signal-graph colours
   * all point at this same object, so changing COLORE_OGGETTO_SELEZIONATO recolours all of them.
   */
  public final static Color COLORE_OGGETTO_DRAGGED = COLORE_OGGETTO_SELEZIONATO;
  public final static Color COLORE_BINARIO = new Color(80,80,80);
  /**
   * Platform borders and arcs (COLORE_ARCO below) share the track colour, so retinting
   * COLORE_BINARIO changes all three.
   */
  public final static Color COLORE_BORDO_MARCIAPIEDE = COLORE_BINARIO;
  public final static Color COLORE_MARCIAPIEDE = new Color(180,180,180);
  public final static Color COLORE_BINARIO_FUORI_STAZIONE = new Color(255,0,0);
  public final static Color COLORE_MARCIAPIEDE_FUORI_STAZIONE = new Color(255,0,0);
  public final static Color COLORE_ARCO = COLORE_BINARIO;
  public final static Color COLORE_ARCO_INDETERMINATO = new Color(232,126,17);
  public final static Color COLORE_ITINERARIO = new Color(110,110,110);
  public final static Color COLORE_ITINERARIO_SELEZIONATO = COLORE_OGGETTO_SELEZIONATO;
  public final static Color COLORE_BORDO_ITINERARIO_BASE = new Color(255,80,80);
  public final static Color COLORE_ITINERARIO_COMPATIBILITA = new Color(255,50,50);
  public final static Color COLORE_ITINERARIO_PREDEFINITO = new Color(180,180,180);
  public final static Color COLORE_OMBRE = new Color(90, 90, 90);
  public final static Color COLORE_ARCO_GRAFO_SEGNALI = new Color(60, 60, 60);
  public final static Color COLORE_LOCALITA_GRAFO_SEGNALI = new Color(60, 60, 60);
  public final static Color COLORE_RIEMPIMENTO_LOCALITA_GRAFO_SEGNALI = new Color(255, 255, 255);
  public final static Color COLORE_LOCALITA_GRAFO_SEGNALI_CON_ERRORE = new Color(255, 60, 60);
  public final static Color COLORE_RIEMPIMENTO_LOCALITA_GRAFO_SEGNALI_CON_ERRORE = new Color(255, 170, 170);
  public final static Color COLORE_SFONDO_GRAFO_SEGNALI = new Color(240,240,240);
  public final static Color COLORE_OGGETTO_SELEZIONATO_GRAFO_SEGNALI = COLORE_OGGETTO_SELEZIONATO;
  public final static Color COLORE_RIEMPIMENTO_OGGETTO_SELEZIONATO_GRAFO_SEGNALI = new Color(220,220,255);

  public final static int DIFFERENZA_COLORE_OMBRE_TABELLE   = 75;

  /**
   * 36 colours for the left-side arcs. COLORI_ARCHI_DESTRI below holds another 36 for the right
   * side, so both palettes have the same length.
   */
  public static final Color[] COLORI_ARCHI_SINISTRI = {
      new Color(206, 0, 69),
      new Color(124, 255, 168),
      new Color(209, 91, 216),
      new Color(93, 168, 19),
      new Color(142, 101, 232),
      new Color(207, 236, 78),
      new Color(131, 130, 255),
      new Color(255, 188, 53),
      new Color(1, 138, 246),
      new Color(165,178, 74),
      new Color(121,158, 255),
      new Color(202,141, 53),
      new Color(31,193, 255),
      new Color(255,114, 79),
      new Color(90,255, 224),
      new Color(189,65, 150),
      new Color(75,137, 65),
      new Color(112,86, 157),
      new Color(255,231, 137),
      new Color(150,190, 255),
      new Color(179,61, 50),
      new Color(2,192, 204),
      new Color(197,78, 117),
      new Color(0,173, 145),
      new Color(255,142, 133),
      new Color(89,123, 107),
      new Color(255,170, 121),
      new Color(99,121, 153),
      new Color(160,92, 52),
      new Color(209,243, 255),
      new Color(126,114, 59),
      new Color(206,141, 203),
      new Color(183,206, 162),
      new Color(150,102, 108),
      new Color(255,220, 249),
      new Color(255,198, 196),
  };
  public static final Color[] COLORI_ARCHI_DESTRI = {
      new Color(1,91, 165),
      new Color(125,255, 144),
      new Color(223,0, 194),
      new Color(221,216, 0),
      new Color(209,164, 196),
      new Color(197,96, 255),
      new Color(217,0, 91),
      new Color(62,73, 137),
      new Color(0,161, 185),
      new Color(0,153, 4),
      new Color(168,110, 0),
      new Color(139,175, 255),
      new Color(152,28, 23),
      new Color(255,147, 252),
      new Color(255,203, 80),
      new Color(255,83, 56),
      new Color(255,218, 39),
      new Color(123,62, 22),
      new Color(135,130, 0),
      new Color(122,255, 80),
      new Color(255,167, 216),
      new Color(52,90, 125),
      new Color(0,143, 247),
      new Color(198,233, 0),
      new Color(0,95, 27),
      new Color(204,152, 255),
      new Color(255,160, 63),
      new Color(144,140, 255),
      new Color(0,213, 160),
      new Color(0,160, 70),
      new Color(216,255, 107),
      new Color(0,105, 76),
      new Color(220,255, 182),
      new Color(74,112, 255),
      new Color(148,0, 119),
      new Color(210,0, 159),
  };

  /**
   * Geometry sizes in drawing units, kept as double so they fit Point2D arithmetic directly; the
   * strokes below cast them to float.
   */
  protected static final double SPESSORE_BINARIO  = 5;
  protected static final double SPESSORE_ARCO     = 5;
  protected static final double RAGGIO_CERCHIO_ARCO = 8;
  protected static final double LUNGHEZZA_ARCO = 60;
  protected static final double DIMENSIONI_FRECCIA = 10;
  protected static final double DISTANZIAMENTO_FRECCIA_DOPPIA = 5;
  protected static final double DISTANZA_FRECCE_DA_INIZIO_ARCO = 30;
  protected static final double DISTANZA_ARCHI_DA_BORDO_LATERALE = 100;
  protected static final double DISTANZA_ETICHETTE_LOCALITA_CONNESSE_DA_BORDO_LATERALE = 24;

  protected static final double DISTANZA_BINARI_DA_BORDO_SUPERIORE = 50;
  protected static final double DISTANZA_BINARI_DA_BORDO_INFERIORE = 50;
  protected static final double DISTANZA_SFONDO_STAZIONE_DA_BORDO_SUPERIORE=20;
  protected static final double DISTANZA_SFONDO_STAZIONE_DA_BORDO_INFERIORE=20;
  protected static final double DISTANZA_BINARI_ARCHI = 50;
  protected static final double DISTANZA_ETICHETTA_BINARIO_DA_BINARIO=8;
  protected static final double DISTANZA_ETICHETTA_SEGNALE_BINARIO_DA_BINARIO=5;

  protected static final double TOLLERANZA_SELEZIONE = 5;
  protected static final double LARGHEZZA_PREDEFINITA_STAZIONE = 1000;
  protected static final double LARGHEZZA_MINIMA_STAZIONE = 100;

  protected static final double SOVRAELONGAZIONE_ITINERARIO_DA_ARCO = 10;
  protected static final double SOVRAELONGAZIONE_ITINERARIO_DA_BINARIO = 10;

  protected static final double SPESSORE_ARCO_GRAFO_SEGNALI = 3;
  protected static final double SPESSORE_LOCALITA_GRAFO_SEGNALI = 1.5;

  /**
   * These defaults are int, unlike the double geometry above. For both tracks and platforms, the
   * default axis position of 25 is half the default length of 50.
   */
  protected static final int LUNGHEZZA_PREDEFINITA_BINARIO = 50;
  protected static final int POSIZIONE_ASSE_STAZIONE_PREDEFINITO_BINARIO = 25;
  protected static final int LUNGHEZZA_PREDEFINITA_MARCIAPIEDE = 50;
  protected static final int POSIZIONE_ASSE_STAZIONE_PREDEFINITO_MARCIAPIEDE = 25;
  protected static final int MASSIMA_DISTANZA_SEGNALI_PREDEFINITA = 5000;
  protected static final double SPESSORE_LINEA_CENTRO_STAZIONE = 1;
  protected static final double SPESSORE_LINEA_CENTRO_BIVIO = 1;
  protected static final double SPESSORE_BORDO_MARCIAPIEDE = 1;
  protected static final double SPESSORE_ITINERARIO_DEFAULT = 2;
  protected static final double SPESSORE_SFONDO_ETICHETTE = 4;
  protected static final double SPESSORE_BORDO_ETICHETTE_TABELLE = 3;
  protected static final double SPESSORE_ITINERARIO = 3;
  protected static final double SPESSORE_BORDO_ITINERARIO_BASE = 1;
  protected static final double ALTEZZA_SHAPE_MARCIAPIEDE = 14;

  protected static final double RIENTRO_ORIZZONTALE_SEGNALE_GRAFO_SEGNALI_IN_STAZIONE = 5;
  protected static final double SCARTO_AGGIUNTIVO_ZOOM_INIZIALE_GRAFO_SEGNALI = 200;
  protected final static double MASSIMA_INTERQUOTA_BINARI = 50;
  protected final static double RAGGIO_PALLINA_DESCRIZIONE_SEGNALE = 4;

  /**
   * One Shapes instance, created when the class is loaded and shared by every reader of this
   * field.
   */
  protected static final Shapes shapes = new Shapes();
  /**
   * One-unit dashed border. The array {5.0f} makes dashes and gaps both 5 units long, starting at
   * phase 0, with a miter limit of 10.
   */
  protected static final Stroke STROKE_BORDO_MARCIAPIEDE_TRATTEGGIATO =
      new BasicStroke(1, BasicStroke.CAP_BUTT, BasicStroke.JOIN_ROUND, 10f,
          new float[] {5.0f}, 0f);
  /**
   * The literals 0 and 1 equal BasicStroke.CAP_BUTT and BasicStroke.JOIN_ROUND, the same cap and
   * join spelled out above. Widths come from the SPESSORE constants cast to float.
   */
  protected static final Stroke STROKE_BORDO_MARCIAPIEDE_CONTINUO =
      new BasicStroke((float)SPESSORE_BORDO_MARCIAPIEDE, 0, 1);
  protected static final Stroke STROKE_ITINERARIO =
      new BasicStroke((float)SPESSORE_ITINERARIO, 0, 1);
  protected static final Stroke STROKE_BORDO_ITINERARIO_BASE =
      new BasicStroke((float)SPESSORE_BORDO_ITINERARIO_BASE, 0, 1);
  protected static final Stroke STROKE_CONTORNO_ETICHETTE =
      new BasicStroke((float)SPESSORE_SFONDO_ETICHETTE, 0, 1);
  protected static final Stroke STROKE_CONTORNO_BINARI_PREDEFINITI =
      new BasicStroke((float)SPESSORE_BORDO_ETICHETTE_TABELLE, 0, 1);
  protected static final Stroke STROKE_ARCO_GRAFO_SEGNALI =
      new BasicStroke((float)SPESSORE_ARCO_GRAFO_SEGNALI, 0, 1);
  protected static final Stroke STROKE_STA_GRAFO_SEGNALI =
      new BasicStroke(1f, 0, 1);
  /**
   * Same Stroke object as the one above, so both are drawn identically.
   */
  protected static final Stroke STROKE_JUN_GRAFO_SEGNALI = STROKE_STA_GRAFO_SEGNALI;
  /**
   * Dashed form of the one-unit signal-graph stroke, using the same 5-unit dash and gap pattern as
   * the dashed platform border.
   */
  protected static final Stroke STROKE_NO_STA_JUN_GRAFO_SEGNALI =
      new BasicStroke(1f, 0, 1, 10f,
          new float[] {5.0f}, 0f);

  /**
   * The default route stroke is 2 units wide and dashed, whereas STROKE_ITINERARIO is solid and 3
   * units wide.
   */
  protected static final Stroke STROKE_ITINERARIO_DEFAULT =
      new BasicStroke((float)SPESSORE_ITINERARIO_DEFAULT, 0, 1, 10f,
          new float[] {5.0f}, 0f);

  /**
   * If Arial is not installed, Font falls back to a default family but keeps the plain style and
   * size 14.
   */
  protected static final Font FONT_PREDEFINITO = new Font("Arial", Font.PLAIN, 14);
  protected static final Font FONT_PREDEFINITO_GRAFO_SEGNALI = FONT_PREDEFINITO;

  /**
   * Offsets are x, y pairs. The arc-name and line-name offsets differ only in the sign of y (15
   * versus -15).
   */
  protected static final Point2D.Double OFFSET_ETICHETTE_NOME_ARCO= new Point2D.Double(5,15);
  protected static final Point2D.Double OFFSET_ETICHETTE_NOME_LINEA = new Point2D.Double(5,-15);
  protected static final Point2D.Double OFFSET_ETICHETTE_LOCALITA_CONNESSA = new Point2D.Double(15, -4);
  protected static final Point2D.Double OFFSET_OMBRE = new Point2D.Double(-2,2);

  protected static final Point2D.Double OFFSET_ETICHETTE_LOCALITA_GRAFO_SEGNALI = new Point2D.Double(0,10);
  /**
   * Integer width 14 and height 100.
   */
  protected static final Dimension DIMENSIONI_LOCALITA_GRAFO_SEGNALI = new Dimension(14, 100);
  protected static final Point2D.Double INTERDISTANZA_LOCALITA_GRAFO_SEGNALI = new Point2D.Double(300, 80);

  /**
   * Status codes passed to messaggio. NESSUN_ERRORE is -1, so it cannot collide with the positive
   * codes 1 to 16. The codes must stay distinct, because duplicate case labels would stop the
   * switch in messaggio from compiling.
   */
  protected final static int NESSUN_ERRORE                        = -1;
  protected final static int INFORMAZIONI_DIMENSIONI_LOCALITA_INCOMPLETE = 1;
  protected final static int INFORMAZIONI_DIMENSIONI_BINARI_INCOMPLETE = 2;
  protected final static int INFORMAZIONI_DIMENSIONI_MARCIAPIEDI_INCOMPLETE = 3;
  /**
   * Codes 4 and 5 have no case in messaggio, so they are reported with the generic save-error
   * text.
   */
  protected final static int SEGNALE_CON_STESSA_PROGRESSIVA_ESISTENTE = 4;
  protected final static int SEGNALE_FUORI_DAI_LIMITI             = 5;
  protected final static int VELOCITA_ITINERARI_NON_CORRETTE      = 6;
  protected final static int LAYOUT_NON_COPIABILE                 = 7;
  protected final static int SEGNALI_NON_COPIATI                  = 8;
  protected final static int SEGNALI_FUORI_LIMITI_ARCO            = 9;
  protected final static int SEGNALI_GIA_PRESENTI_SU_ARCO         = 10;
  protected final static int CONFLITTI_ITINERARIO_MANCANTI        = 11;
  protected final static int INFORMAZIONI_DIMENSIONI_BINARI_ERRATE = 12;
  protected final static int INFORMAZIONI_DIMENSIONI_MARCIAPIEDI_ERRATE = 13;
  protected final static int INFORMAZIONI_DIMENSIONI_LOCALITA_ERRATE = 14;
  protected final static int AREA_DI_STAZIONE_SOVRAPPOSTA         = 15;
  protected final static int AREA_DI_BIVIO_SOVRAPPOSTA            = 16;

  protected static final String NOME_TAB_BINARI = "binari";
  protected static final String NOME_TAB_MARCIAPIEDI = "marciapiedi";
  protected static final String NOME_TAB_BINARI_DEFAULT = "binariDefault";

  /**
   * Shows the dialog for one status code, or nothing for NESSUN_ERRORE. Every key read here must
   * exist in rb, or ResourceBundle.getString throws MissingResourceException. Example: code 2
   * formats the BinarioIncomplete text with the locality description as its argument and uses the
   * matching Titolo key, while code 4 falls to the default branch.
   */
  void messaggio(Component frame, DatiLocalita datiLocalita, int codice, ResourceBundle rb, IDatiTipoCodice idc) {
    if (codice == NESSUN_ERRORE) return;
    String testo;
    String titolo = null;
    // tipo di messaggio: 2 per gli errori, 4 per gli avvisi
    int tipoIcona = Dialogs.ERROR_MESSAGE_TYPE;
    // Read once, before the switch, so datiLocalita must be non-null for every code other than
    // NESSUN_ERRORE, even for codes whose text does not use the name.
    String nomeLocalita = datiLocalita.getDescrizione(idc);

    switch (codice) {
      case INFORMAZIONI_DIMENSIONI_LOCALITA_INCOMPLETE: {
        // MessageFormat puts nomeLocalita in place of {0} in the bundle text. Single quotes in
        // that text act as escape characters, so a literal apostrophe has to be doubled in the
        // bundle.
        testo = MessageFormat.format(rb.getString("Errori.informazioniDimensioniLocalitaIncomplete"), nomeLocalita);
        titolo = rb.getString("Errori.informazioniDimensioniLocalitaIncompleteTitolo");
        break;
      }
      case INFORMAZIONI_DIMENSIONI_BINARI_INCOMPLETE: {
        testo = MessageFormat.format(rb.getString("Errori.informazioniDimensioniBinarioIncomplete"), nomeLocalita);
        titolo = rb.getString("Errori.informazioniDimensioniBinarioIncompleteTitolo");
        break;
      }
      case INFORMAZIONI_DIMENSIONI_MARCIAPIEDI_INCOMPLETE: {
        testo = MessageFormat.format(rb.getString("Errori.informazioniDimensioniMarciapiedeIncomplete"), nomeLocalita);
        titolo = rb.getString("Errori.informazioniDimensioniMarciapiedeIncompleteTitolo");
        break;
      }
      case VELOCITA_ITINERARI_NON_CORRETTE: {
        testo = MessageFormat.format(rb.getString("Errori.velocitaItinerariNonCorrette"), nomeLocalita);
        titolo = rb.getString("Errori.velocitaItinerariNonCorretteTitolo");
        break;
      }
      case LAYOUT_NON_COPIABILE: {
        // The layout-copy and signal-copy texts are used as they stand, with no locality name
        // inserted.
        testo = rb.getString("Errori.layoutNonCopiabile");
        titolo = rb.getString("Errori.layoutNonCopiabileTitolo");
        break;
      }
      case SEGNALI_NON_COPIATI: {
        testo = rb.getString("Avvisi.segnaliNonCopiati");
        tipoIcona = Dialogs.WARNING_MESSAGE_TYPE;
        titolo = rb.getString("Avvisi.segnaliNonCopiatiTitolo");
        break;
      }
      case SEGNALI_FUORI_LIMITI_ARCO: {
        testo = rb.getString("Avvisi.segnaliNonCopiatiArchiTroppoCorti");
        tipoIcona = Dialogs.WARNING_MESSAGE_TYPE;
        titolo = rb.getString("Avvisi.segnaliNonCopiatiArchiTroppoCortiTitolo");
        break;
      }
      case SEGNALI_GIA_PRESENTI_SU_ARCO: {
        testo = rb.getString("Avvisi.segnaliNonCopiatiSegnaliGiaPresenti");
        tipoIcona = Dialogs.WARNING_MESSAGE_TYPE;
        titolo = rb.getString("Avvisi.segnaliNonCopiatiSegnaliGiaPresentiTitolo");
        break;
      }
      case CONFLITTI_ITINERARIO_MANCANTI: {
        testo = MessageFormat.format(rb.getString("Errori.conflittiItinerarioMancanti"), nomeLocalita);
        titolo = rb.getString("Errori.conflittiItinerarioMancantiTitolo");
        // Setting the error type again has the same effect as the initial value.
        tipoIcona = Dialogs.ERROR_MESSAGE_TYPE;
        break;
      }
      case INFORMAZIONI_DIMENSIONI_BINARI_ERRATE: {
        testo = MessageFormat.format(rb.getString("Errori.informazioniDimensioniBinarioErrate"), nomeLocalita);
        titolo = rb.getString("Errori.informazioniDimensioniBinarioErrateTitolo");
        break;
      }
      case INFORMAZIONI_DIMENSIONI_MARCIAPIEDI_ERRATE: {
        testo = MessageFormat.format(rb.getString("Errori.informazioniDimensioniMarciapiedeErrate"), nomeLocalita);
        titolo = rb.getString("Errori.informazioniDimensioniMarciapiedeErrateTitolo");
        break;
      }
      case INFORMAZIONI_DIMENSIONI_LOCALITA_ERRATE: {
        testo = MessageFormat.format(rb.getString("Errori.informazioniDimensioniLocalitaErrate"), nomeLocalita);
        titolo = rb.getString("Errori.informazioniDimensioniLocalitaErrateTitolo");
        break;
      }
      case AREA_DI_STAZIONE_SOVRAPPOSTA: {
        testo = MessageFormat.format(rb.getString("Errori.areaStazioneSovrapposta"), nomeLocalita);
        // Both overlap codes share one title key and differ only in the body text.
        titolo = rb.getString("Errori.areaSovrappostaTitolo");
        break;
      }
      case AREA_DI_BIVIO_SOVRAPPOSTA: {
        testo = MessageFormat.format(rb.getString("Errori.areaBivioSovrapposta"), nomeLocalita);
        titolo = rb.getString("Errori.areaSovrappostaTitolo");
        break;
      }
      // Reached by codes that have no case, such as 4 and 5, and by any unknown value. The generic
      // save-error text is used without arguments.
      default: {
        testo = rb.getString("Errori.erroreGenericoDiSalvataggio");
        titolo = rb.getString("Errori.erroreGenericoDiSalvataggioTitolo");
      }
    }

    // Every branch, the default included, assigns both testo and titolo, so titolo is never null
    // here despite its initial value.
    Dialogs.showMessageWithType(frame, testo, titolo, tipoIcona);
  }
}
