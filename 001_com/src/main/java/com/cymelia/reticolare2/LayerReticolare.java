/*
 * Lays out a schematic network view: the user places timetable localities on a canvas, and for
 * each inserted service the code builds arcs that follow each cadenced train family from one
 * placed locality to the next. External arcs are stored per family, per repetition within the hour
 * (k) and per route passage. Internal arcs, kept by each locality, join an arriving arc to a
 * leaving one. Adding a locality splits the arc that passes it, and removing one merges its two
 * arcs back. Adding or removing services adds or drops whole families, and prettify rebuilds
 * everything from scratch. Hover, area selection, popups and delete act on these same maps.
 */
package com.cymelia.reticolare2;

import com.cymelia.database.InterfacciaOrario;
import com.cymelia.data.model.TrenoRiferimento;
import com.cymelia.fondamentali.AngleDialog;
import com.cymelia.fondamentali.grafica.LabelState;
import com.cymelia.fondamentali.grafica.LabelEditorDialog;
import com.cymelia.fondamentali.grafica.TextLabel;
import com.cymelia.fondamentali.grafica.GraphicLayer;
import com.cymelia.fondamentali.grafica.GraphicObject;
import com.cymelia.fondamentali.grafica.LayerPanel;
import com.cymelia.main.TrenoMain;
import com.cymelia.reticolare2.LocalitaReticolare.LatoLocalita;
import com.cymelia.strutture.DatiCollezione;
import com.cymelia.strutture.DatiFamigliaPercorsoLocalita;
import com.cymelia.strutture.DatiLocalita;
import com.cymelia.strutture.DatiPeriodicitaFamiglia;
import com.cymelia.strutture.IDatiTipoCodice;

import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Set;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import java.util.Comparator;

/**
 * Graphic layer that owns the placed localities and the arcs between them, and also handles mouse,
 * keyboard and popup events for them.
 */
public class LayerReticolare
extends GraphicLayer {

    /**
     * Placed localities keyed by locality id. The neighbour searches treat a route stop as
     * relevant only if its locality is a key here.
     */
    Map<Integer, LocalitaReticolare> mapLocalitaInserite = new HashMap<>();
    /**
     * Family id, then a list indexed by k (one entry per train of the family within an hour), then
     * a map from the arc's starting passage to the arc. For a cadence of 1800 the list holds two
     * maps, k = 0 and 1.
     */
    Map<Integer, List<Map<Integer, ArcoEsternoReticolare>>> mapFamigliaArchiEsterni = new HashMap<>();
    Set<Integer> classifichePermesse = new HashSet<>();
    Set<Integer> collezioniPermesse = new HashSet<>();
    /**
     * Services whose families are currently drawn. Adding and removing localities only rebuilds
     * arcs for these services.
     */
    Set<Integer> setServiziInseriti = new HashSet<>();
    
    /** Dati orari*/
    protected final InterfacciaOrario interfacciaOrario;
    IDatiTipoCodice tipoCodice;
    Map<Integer,DatiCollezione> mapCollezioni;

    private JPopupMenu jPopupMenuLocalita;
    private JMenuItem jMenuItemLocalitaRuota;
    private JMenuItem jMenuItemLocalitaApriLayout;
    
    /**
     * Locality under the mouse when its popup opened; the menu actions read it later.
     */
    private LocalitaReticolare localitaCliccata = null;
    private TextLabel etichettaCliccata = null;

    /**
     * Optional owner view; it is null-checked before the waiting message is shown.
     */
    public Reticolare reticolare = null;
    private ResourceBundle testi;

    /**
     * Locality waiting to be placed. While it is set, a marker follows the mouse and the next left
     * click inserts the locality there.
     */
    protected Integer idLocalitaCursore;
    private JPopupMenu jPopupMenuEtichette;
    private JMenuItem jMenuItemEtichetteEdit;
    private JMenuItem jMenuItemEtichetteRuota;
    boolean disegnaDirezioniTreni;
    boolean disegnaTempiPercorrenza;
    boolean disegnaOrari;
    
    /**
     * Loads the localized texts before building the popups, because every menu label comes from
     * this bundle.
     */
    public LayerReticolare(LayerPanel pannelloGrafico, InterfacciaOrario interfacciaOrario,
        final Map<Integer, DatiCollezione> mapCollezioni) {
        super(pannelloGrafico);
        try {
            testi = ResourceBundle.getBundle("com.cymelia.reticolare2.testi", TrenoMain.lingua);
            // The whole program exits if the bundle is missing or was built for a different
            // program version than TrenoMain.versioneProgramma.
            if (!testi.getString("VersioneProgramma").equals(TrenoMain.versioneProgramma)) { //$NON-NLS-1$
                System.exit(0);
            }
        } catch (MissingResourceException mre) {
            System.exit(0);
        }
        this.interfacciaOrario = interfacciaOrario;
        this.mapCollezioni = mapCollezioni;
        inizializzaPopupMenu();
    }
    
    @Override
    public boolean isPrintable() {return true;}

    @Override
    public boolean isOggettiGraficiModificati() {
        return false;
    }

    /**
     * Draws hover highlights on top of the base layer's highlights, then draws the placement
     * marker if a locality insertion is pending.
     */
    @Override
    public void disegnaOggettiHoverOSelezionati(final Graphics2D g) {
        super.disegnaOggettiHoverOSelezionati(g);
        
        // Locality sides have no highlight of their own in the base layer, so each hovered side is
        // redrawn here in the EVIDENZIATO state.
        for (final GraphicObject oggetto : getOggettiHover()) {
            if (oggetto instanceof LatoLocalita) {
                ((LatoLocalita) oggetto).disegna(g, LabelState.EVIDENZIATO);
            }
        }
        for (final GraphicObject oggetto : getOggettiHover()) {
            if (oggetto instanceof LatoLocalita) {
                ((LatoLocalita) oggetto).disegna(g, LabelState.EVIDENZIATO);
            }
        }
        
        // disegno eventuale node, nel caso in cui sia in attesa di input col mouse
        if (idLocalitaCursore != null) {
            // The identity transform makes the marker a fixed 10-pixel square centred on the
            // mouse, whatever the current zoom.
            g.setTransform(new AffineTransform()); // disegno in coordinate fisiche
            
            // No marker is drawn when the panel reports no mouse position.
            final Point posizioneMouse = pannelloGrafico.getPosizioneMouse();
            if (posizioneMouse != null) {
                g.setColor(LocalitaReticolare.COLORE_RIEMPIMENTO_STANDARD);
                g.fillRect(posizioneMouse.x-5, posizioneMouse.y-5, 10, 10);
                g.setColor(LocalitaReticolare.COLORE_BORDO_STANDARD);
                g.drawRect(posizioneMouse.x-5, posizioneMouse.y-5, 10, 10);
            }
        }
    }

    /**
     * Draws in three nested SVG groups, in this order: external arcs, then locality bodies, then
     * locality labels. Each later group paints over the earlier ones, so labels stay on top.
     */
    @Override
    public void disegna(final Graphics2D g) {
        // The transform is saved here and restored at the end, so that drawing the arcs and
        // localities leaves the caller's transform unchanged.
        final AffineTransform transformPrec = g.getTransform();
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        
        // disegno archi esterni tutti assieme
        initSVGGroup(g, "external edges");

        // Each family gets one group per k map. A family with a cadence of 1200 therefore produces
        // three groups with the same family name.
        for (Map.Entry<Integer, List<Map<Integer, ArcoEsternoReticolare>>> en : mapFamigliaArchiEsterni.entrySet()) {
            final int idFamiglia = en.getKey();

            for (Map<Integer, ArcoEsternoReticolare> mapArchi : en.getValue()) {
                // The group name uses the family name from the timetable.
                initSVGGroup(g, "train group " + interfacciaOrario.getDatiFamiglie().getNomeFamiglia(idFamiglia)
                    + " external edges");
                for (ArcoEsternoReticolare arco : mapArchi.values()) {
                    // Arcs flagged as not drawable are skipped. Hover and selection skip them in
                    // the same way.
                    if (arco.isDaDisegnare()) {
                        initSVGGroup(g, "external edge");
                        arco.disegna(g, LabelState.STANDARD);
                        endSVGGroup(g);
                    }
                }
                endSVGGroup(g);
            }
        }
        endSVGGroup(g);
        
        // disegno localita inserite
        initSVGGroup(g, "stations");
        // Each locality is wrapped in its own "station" group.
        for (LocalitaReticolare l : mapLocalitaInserite.values()) {
            initSVGGroup(g, "station");
            l.disegna(g, LabelState.STANDARD);
            endSVGGroup(g);
        }
        endSVGGroup(g);
        
        // Labels are drawn in a separate pass after all bodies, so that no station body can cover
        // another station's label.
        initSVGGroup(g, "station labels");
        for (LocalitaReticolare l : mapLocalitaInserite.values()) {
            l.disegnaEtichetta(g, LabelState.STANDARD);
        }
        endSVGGroup(g);

        // Restores the transform saved at the start.
        g.setTransform(transformPrec);
    }
    
    @Override
    public void close() {
        
    }
    
    /**
     * Finds the single kind of object under the mouse, in fixed priority order, and returns as
     * soon as one is found. The order is: labels, then vertices of external arcs, then external
     * arcs, then per locality its sides and its internal arcs, and finally locality bodies. Every
     * return path stores the result with setOggettiHover.
     */
    @Override
    public Collection<GraphicObject> updateOggettiHover() {
        
        // The tooltip is cleared first, so it only stays visible while the mouse is over an
        // external arc or one of its vertices.
        pannelloGrafico.setToolTipText(null);
        final Point p = pannelloGrafico.getPosizioneMouse();
        final Point2D.Double posizioneMouse = new Point2D.Double(p.x,p.y);
        Set<GraphicObject> s = new HashSet<>();

        // priorita': etichette, archi esterni, gli altri elementi
        for (LocalitaReticolare l : mapLocalitaInserite.values()) {
            // A label wins over everything else, even when it overlaps an arc or a station body.
            if (l.etichetta.contienePunto(posizioneMouse)) {
                s.add(l.etichetta);
                setOggettiHover(s);
                return s;
            }            
        }

        // esterni
        for (List<Map<Integer, ArcoEsternoReticolare>> mapFamiglia : mapFamigliaArchiEsterni.values()) {
            // On each drawable arc, its vertices are tested before the arc's line. This lets a
            // vertex be grabbed even though it lies on the arc.
            for (Map<Integer, ArcoEsternoReticolare> mapArchi : mapFamiglia) {

                for (ArcoEsternoReticolare arco : mapArchi.values()) {
                    if (arco.isDaDisegnare()) {
                        for (VerticeArcoReticolare v : arco.vertici) {
                            if (v.contienePunto(posizioneMouse)) {
                                s.add(v);
                                setOggettiHover(s);
                                // The tooltip names the family that the external arc belongs to.
                                pannelloGrafico.setToolTipText(MessageFormat.format(testi.getString("Reticolare.arcoFamiglia"),interfacciaOrario.getDatiFamiglie().getNomeFamiglia(arco.idFamiglia)));
                                return s;
                            }
                        }
                        if (arco.contienePunto(posizioneMouse)) {
                            s.add(arco);
                            setOggettiHover(s);
                            pannelloGrafico.setToolTipText(MessageFormat.format(testi.getString("Reticolare.arcoFamiglia"),interfacciaOrario.getDatiFamiglie().getNomeFamiglia(arco.idFamiglia)));
                            return s;
                        }
                    }
                }
            }
        }

        // altri elementi
        for (LocalitaReticolare l : mapLocalitaInserite.values()) {
            // All sides of one locality that contain the point are collected together, so a point
            // on a corner can hover two sides at once.
            for (LatoLocalita lato : l.lati.values()) {
                if (lato.contienePunto(posizioneMouse)) {
                    s.add(lato);
                }
            }
            // The set is only non-empty if this locality has a hovered side. A hit on a side
            // therefore returns before this locality's internal arcs are checked.
            if (s.size() > 0) {
                setOggettiHover(s);
                return s;
            }

            // This locality's internal arcs are tested vertex-first, the same way as external
            // arcs. This happens before the next locality's sides are checked.
            for (final List<Map<Integer,ArcoInternoReticolare>> listaArchi : l.mapArchiInterniFamiglia.values()) {
                for (final Map<Integer,ArcoInternoReticolare> mapIn : listaArchi) {
                    for (final ArcoInternoReticolare arco : mapIn.values()) {
                        if (!arco.isDaDisegnare()) {
                            continue;
                        }
                        for (final VerticeArcoReticolare v : arco.vertici) {
                            if (v.contienePunto(posizioneMouse)) {
                                s.add(v);
                                setOggettiHover(s);
                                return s;
                            }
                        }
                        if (arco.contienePunto(posizioneMouse)) {
                            s.add(arco);
                            setOggettiHover(s);
                            return s;
                        }
                    }
                }
            }
        }
        
        // infine le localita
        for (LocalitaReticolare l : mapLocalitaInserite.values()) {
            // Locality bodies come last. The body area can cover the sides and internal arcs, and
            // those should take precedence.
            if (l.contienePunto(posizioneMouse)) {
                s.add(l);
                setOggettiHover(s);
                return s;
            }
        }
        
        // Nothing was hit, so the hover set is emptied.
        setOggettiHover(s);
        return s;
    }
    
    /**
     * Adds objects inside the rectangle (or touching it, when completamenteContenuti is false) to
     * the current selection and returns the whole selection. Selecting a locality takes the place
     * of selecting its label. Vertices of internal arcs are picked only when their locality is not
     * selected.
     */
    @Override
    public Collection<GraphicObject> selezionaArea(final Rectangle2D.Double rettangoloSelezionato,
        final boolean completamenteContenuti) {

        for (LocalitaReticolare l : mapLocalitaInserite.values()) {
            
            // Labels are tested first. If the locality itself then qualifies, the label is dropped
            // again.
            if ((completamenteContenuti && l.etichetta.contenutoInRettangolo(rettangoloSelezionato))
                || (!completamenteContenuti && l.etichetta.intersecaRettangolo(rettangoloSelezionato))) {
                addOggettoSelezionato(l.etichetta);
            }
            if ((completamenteContenuti && l.contenutoInRettangolo(rettangoloSelezionato)
                || (!completamenteContenuti && l.intersecaRettangolo(rettangoloSelezionato)))) {
                // deseleziono etichetta se permane in getOggettiSelezionati
                if (getOggettiSelezionati().contains(l.etichetta)) {
                    // A selected locality carries its label with it, so the label is not kept as a
                    // separate selected object.
                    removeOggettoSelezionato(l.etichetta);
                }
                addOggettoSelezionato(l);
            }

            // When the locality is selected as a whole, its internal vertices are left out.
            if (!getOggettiSelezionati().contains(l)) {
                // selezione vertici archi interni
                Set<VerticeArcoReticolare> set = new HashSet<>();
                for (final List<Map<Integer,ArcoInternoReticolare>> listaArchi : l.mapArchiInterniFamiglia.values()) {
                    for (final Map<Integer,ArcoInternoReticolare> mapIn : listaArchi) {
                        for (final ArcoInternoReticolare arco : mapIn.values()) {
                            if (!arco.isDaDisegnare()) {
                                continue;
                            }
                            for (final VerticeArcoReticolare v : arco.vertici) {
                              // vertici archi interni
                              if ((completamenteContenuti && v.contenutoInRettangolo(rettangoloSelezionato))
                                  || (!completamenteContenuti && v.intersecaRettangolo(rettangoloSelezionato))) {
                                  set.add(v);
                              }
                            }
                        }
                    }
                }
                for (VerticeArcoReticolare v : set) {
                    addOggettoSelezionato(v);
                }
            }
        }
        
        // selezione archi esterni
        Set<VerticeArcoReticolare> set = new HashSet<>();
        // External arc vertices inside the rectangle are collected from every drawable arc of
        // every family and k map.
        for (List<Map<Integer, ArcoEsternoReticolare>> mapFamiglia : mapFamigliaArchiEsterni.values()) {
            for (Map<Integer, ArcoEsternoReticolare> mapArchi : mapFamiglia) {
                for (ArcoEsternoReticolare arco : mapArchi.values()) {
                    if (!arco.isDaDisegnare()) {
                        continue;
                    }
                    for (VerticeArcoReticolare v : arco.vertici) {
                        if ((completamenteContenuti && v.contenutoInRettangolo(rettangoloSelezionato))
                            || (!completamenteContenuti && v.intersecaRettangolo(rettangoloSelezionato))) {
                            set.add(v);

                        }
                    }
                }
            }
        }
        // vertici archi esterni - selezionati solo se nient'altro e' gia' in selezione
        if (getOggettiSelezionati().isEmpty()) {
            // External vertices are added only if the selection is still empty at this point. This
            // includes anything that was already selected before this call.
            for (VerticeArcoReticolare v : set) {
                addOggettoSelezionato(v);
            }
        }
        // Returns everything currently selected, not only what this call added.
        return getOggettiSelezionati();
    }
    
    /**
     * A pending locality insertion takes this click and is then cleared. Otherwise the click goes
     * to the base layer.
     */
    @Override
    public boolean clickSinistro(final MouseEvent e) {
        
        // The new locality appears at the current mouse position (see aggiungiLocalita).
        if (idLocalitaCursore != null) {
            // si vuole inserire un node - il node si trova alla posizione mouse
            aggiungiLocalita(idLocalitaCursore);
            idLocalitaCursore = null;
            return true;
        }
        
        // Without a pending insertion, the base layer's handling of the click applies.
        return super.clickSinistro(e);
    }
    
    /**
     * Opens the locality popup or the label popup for the first hovered object of either kind, and
     * stores that object for the menu action. It returns false when neither kind is hovered.
     */
    @Override
    public boolean clickDestro(final MouseEvent e) {

        final Point p = e.getPoint();
        // Only the current hover set is used, so what is hovered depends on the last call to
        // updateOggettiHover.
        for (final GraphicObject oggetto : getOggettiHover()) {
            if (oggetto instanceof LocalitaReticolare) {
                LocalitaReticolare l = (LocalitaReticolare) oggetto;
                jPopupMenuLocalita.show(pannelloGrafico, p.x, p.y);
                localitaCliccata = l;
                return true;
            } else if (oggetto instanceof TextLabel) {
                TextLabel l = (TextLabel) oggetto;
                jPopupMenuEtichette.show(pannelloGrafico, p.x, p.y);
                etichettaCliccata = l;
                return true;
            }
        }
        return false;
    }
    
    /**
     * Builds two popups: one for localities (open layout, rotate) and one for labels (edit,
     * rotate). The menu texts come from the bundle loaded in the constructor.
     */
    private void inizializzaPopupMenu() {
        // popup menu right click su localita inserite
        jPopupMenuLocalita = new JPopupMenu();
        jMenuItemLocalitaApriLayout = new JMenuItem();
        jMenuItemLocalitaRuota = new JMenuItem();
        
        jMenuItemLocalitaApriLayout.setText(testi.getString("Reticolare.apriLayoutLocalita"));
        jPopupMenuLocalita.add(jMenuItemLocalitaApriLayout);
        jMenuItemLocalitaRuota.setText(testi.getString("Reticolare.ruotaLocalita"));
        jPopupMenuLocalita.add(jMenuItemLocalitaRuota);
        // Each item forwards its event to a handler method that works on localitaCliccata.
        jMenuItemLocalitaApriLayout.addActionListener((final ActionEvent evt) -> {
            jMenuItemLocalitaApriLayoutActionPerformed(evt);
        });
        jMenuItemLocalitaRuota.addActionListener((final ActionEvent evt) -> {
            jMenuItemLocalitaRuotaActionPerformed(evt);
        });

        // popup menu per etichette localita
        jPopupMenuEtichette = new JPopupMenu();
        jMenuItemEtichetteEdit = new JMenuItem();
        jMenuItemEtichetteRuota = new JMenuItem();
        
        jMenuItemEtichetteEdit.setText(testi.getString("Reticolare.modificaEtichetta"));
        jPopupMenuEtichette.add(jMenuItemEtichetteEdit);
        jMenuItemEtichetteRuota.setText(testi.getString("Reticolare.ruotaEtichetta"));
        jPopupMenuEtichette.add(jMenuItemEtichetteRuota);
        // The label items delegate to helper listener classes built on this layer. They are
        // expected to call the package-visible label handlers below.
        jMenuItemEtichetteEdit.addActionListener(new LayerReticolareClosure(this));
        jMenuItemEtichetteRuota.addActionListener(new LayerReticolareClosure2(this));
    }
    
    /**
     * Does nothing when no locality was recorded by the right click.
     */
    private void jMenuItemLocalitaApriLayoutActionPerformed(final ActionEvent evt) {
        if (localitaCliccata == null) return;

        apriLayoutLocalita(localitaCliccata.dl);
    }
    
    /**
     * Edits several labels in one dialog. The labels come from the selection: each selected label,
     * plus the label of each selected locality.
     */
    final void jMenuItemEtichetteEditActionPerformed(final ActionEvent evt) {
        if (etichettaCliccata == null) return;

        // aggiungi tutte le etichette che sono gia' selezionate, per modificarle tutte assieme
        Set<TextLabel> set = new HashSet<>();
        // A set is used so that a label is added only once, even when both it and its locality are
        // selected.
        for (GraphicObject o : getOggettiSelezionati()) {
            if (o instanceof TextLabel) {
                set.add((TextLabel)o);
            } else if (o instanceof LocalitaReticolare) {
                set.add(((LocalitaReticolare)o).etichetta);
            }
        }
        // The dialog works on this set of labels. After it closes, the cached image is thrown away
        // so the edits show up.
        final LabelEditorDialog finestra = new LabelEditorDialog(pannelloGrafico, true, set, false);
        finestra.setVisible(true);
        
        // Invalidating the back buffer forces the next repaint to draw everything again, not reuse
        // the cached image.
        invalidaBackBuffer(false);
        pannelloGrafico.repaint();
    }
    
    /**
     * Rotates only the label that was right-clicked, ignoring any other selected labels.
     */
    final void jMenuItemEtichetteRuotaActionPerformed(final ActionEvent evt) {
        if (etichettaCliccata == null) return;

        // ruota solo l'etichetta cliccata
        final AngleDialog finestra = new AngleDialog(true, etichettaCliccata.getAngolo());
        // The dialog opens with the label's current angle. The new angle is applied only when OK
        // was pressed.
        finestra.setVisible(true);
        if (finestra.okPressed) {
            etichettaCliccata.setAngolo(finestra.angolo);
        }
        invalidaBackBuffer(false);
        pannelloGrafico.repaint();
    }
    
    /**
     * These three tests delegate to the locality's type (station, junction, halt).
     */
    public boolean isSTA(final DatiLocalita localita) {
        return localita.getTipo().isStazione();
    }

    public boolean isJUN(final DatiLocalita localita) {
        return localita.getTipo().isBivio();
    }

    public boolean isHAL(final DatiLocalita localita) {
        return localita.getTipo().isFermata();
    }
    
    /**
     * Escape clears the selection and also cancels a pending locality placement.
     */
    @Override
    public void escapeKeyPress() {
        clearOggettiSelezionati();
        idLocalitaCursore = null;
    }
    
    /**
     * Deletes selected localities, which also reroutes the family arcs that pass through them.
     * Deletes selected intermediate arc vertices as well. Only the removed localities are
     * returned, never the vertices.
     */
    @Override
    public Collection<GraphicObject> deleteKeyPress() {
        final Set<GraphicObject> oggettiCancellati = new HashSet<>();
        for (final GraphicObject oggetto : getOggettiSelezionati()) {
            // Removing a locality reconnects its previous and next neighbours, as described in
            // rimuoviLocalita.
            if (oggetto instanceof LocalitaReticolare) {
                LocalitaReticolare l = (LocalitaReticolare)oggetto;

                rimuoviLocalita(l.dl.idLocalita);
                oggettiCancellati.add(l);
            }
            // Head vertices stay, because they fix an arc's ends on a locality side. Only bend
            // points can be deleted one by one.
            if (oggetto instanceof VerticeArcoReticolare && !(oggetto instanceof VerticeDiTestaArcoReticolare)) {
                
                // i vertici di testa non si cancellano singolarmente
                VerticeArcoReticolare l = (VerticeArcoReticolare) oggetto;
                // A vertex may belong to an external arc, an internal arc or both. Each owning arc
                // drops the vertex and is invalidated so its shape is computed again.
                if (l.arcoEsterno != null) {
                    l.arcoEsterno.vertici.remove(l);
                    l.arcoEsterno.invalida();
                }
                if (l.arcoInterno != null) {
                    l.arcoInterno.vertici.remove(l);
                    l.arcoInterno.invalida();
                }
            }
        }
        // Selection and hover are emptied, because they may still point to objects that were just
        // removed.
        clearOggettiSelezionati();
        clearOggettiHover();
        
        return oggettiCancellati;
    }

    /**
     * Shows a waiting message if an owner view is set, then starts a LayerReticolareClosure3 for
     * the locality data. It returns true without waiting for the layout to open.
     */
    private boolean apriLayoutLocalita(DatiLocalita dl) {
        if (reticolare != null) {
            reticolare.setInAttesa(testi.getString("Reticolare.aperturaLayoutStazione"));
        }

        // Calling start() here means the rest of the layout opening is left to that object and no
        // result is waited for.
        new LayerReticolareClosure3(this, dl).start();
        
        return true;
    }
    
    /**
     * Rotates the right-clicked locality by the angle entered in the dialog. A cancel leaves the
     * angle unchanged, but the view is always repainted.
     */
    private void jMenuItemLocalitaRuotaActionPerformed(final ActionEvent evt) {
        if (localitaCliccata == null) return;
        
        final AngleDialog finestra = new AngleDialog(true, localitaCliccata.getAngolo());
        finestra.setVisible(true);
        if (finestra.okPressed) {
            localitaCliccata.setAngolo(finestra.angolo);
        }
        invalidaBackBuffer(false);
        pannelloGrafico.repaint();
    }
    
    /**
     * Removes each given service and all of its families from the view. The families are found
     * through the timetable's trains. A family counts when its first periodicity belongs to the
     * service and its cadence divides or is a multiple of an hour (3600 seconds).
     */
    void rimuoviServizi(final Set<Integer> servizi) {
        
        for (final Integer idServizio : servizi) {

            setServiziInseriti.remove(idServizio);
            
            // The train set is read again for every service removed.
            Set<TrenoRiferimento> treni = interfacciaOrario.getDatiTreni().getTreni();
            
            // Cerco set di famiglie relative a questo servizio
            Set<Integer> setFamiglieTipoTRelative = new HashSet<>();
            // Single trains have no family, so they are skipped.
            for (TrenoRiferimento t : treni) {
                if (t.isTrenoSingolo()) {
                    continue;
                }
                int idFamiglia = t.getIDFamiglia();
                LinkedList<DatiPeriodicitaFamiglia> lp = interfacciaOrario.getDatiFamiglie().getPeriodicitaFamiglia(idFamiglia);
                if (!lp.isEmpty()) {
                    if (idServizio.equals(lp.getFirst().idServizio)) { // servizio
                        // Prendo l'intervallo
                        int intervallo = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);

                        // Keeps only families that could have been drawn. Cadence 1800 or 7200
                        // qualifies, cadence 2400 does not (2400 % 3600 and 3600 % 2400 are both
                        // non-zero). The cadence must be non-zero.
                        if (intervallo%(3600) == 0 || 3600%intervallo == 0) {
                            setFamiglieTipoTRelative.add(idFamiglia);
                        }
                    }
                }
            }

            // tolgo archi interni
            for (final LocalitaReticolare l : mapLocalitaInserite.values()) {
                // Drops the family's internal arcs from every placed locality at once.
                l.mapArchiInterniFamiglia.keySet().removeAll(setFamiglieTipoTRelative);
            }

            // tolgo archi esterni
            for (final Integer idFamiglia : setFamiglieTipoTRelative) {
                
                List<Map<Integer, ArcoEsternoReticolare>> famiglieArchiEsterni = mapFamigliaArchiEsterni.get(idFamiglia);
                if (famiglieArchiEsterni == null) {
                    continue;
                }
                
                // Each external arc is detached from both of its end localities before the
                // family's whole entry is removed below.
                for (Map<Integer, ArcoEsternoReticolare> mapArchi : famiglieArchiEsterni) {
                    for (final ArcoEsternoReticolare arco : mapArchi.values()) {
                        LocalitaReticolare localitaProvenienza = mapLocalitaInserite.get(arco.idLocalitaProvenienza);
                        localitaProvenienza.rimuoviArco(arco);
                        LocalitaReticolare localitaDestinazione = mapLocalitaInserite.get(arco.idLocalitaDestinazione);
                        localitaDestinazione.rimuoviArco(arco);
                    }
                }
            }
            // Only after the arcs are detached is the family's external arc structure removed.
            mapFamigliaArchiEsterni.keySet().removeAll(setFamiglieTipoTRelative);
        }
    }
    
    /**
     * Removes a placed locality while keeping each family's chain unbroken. If the locality lies
     * between two placed neighbours, its two arcs are merged into one arc from the previous
     * neighbour to the next. If it is an end of the chain, its single arc is removed. The locality
     * leaves mapLocalitaInserite only at the end, so it still counts as placed during the
     * neighbour searches.
     */
    void rimuoviLocalita(int idLocalita2) {

        // Only families of services that are currently shown are affected.
        for (Integer idServizio : setServiziInseriti) {
            // quando una localita viene cancellata, se era collegata ad altre localita
            // bisogna ricollegare la precedente con la successiva

            // cerco famiglie interessate
            Set<TrenoRiferimento> setTrenoDellaLocalita = interfacciaOrario.getPercorsi().getTreniInLocalita(idLocalita2, null);

            Set<Integer> setFamiglieTipoTRelative = new HashSet<>();
            // Only families with a passage through this locality are considered, found through the
            // trains that stop here.
            for (TrenoRiferimento t : setTrenoDellaLocalita) {
                if (t.isTrenoSingolo()) {
                    continue;
                }
                int idFamiglia = t.getIDFamiglia();
                LinkedList<DatiPeriodicitaFamiglia> lp = interfacciaOrario.getDatiFamiglie().getPeriodicitaFamiglia(idFamiglia);
                if (!lp.isEmpty()) {
                    if (idServizio.equals(lp.getFirst().idServizio)) { // servizio
                        setFamiglieTipoTRelative.add(idFamiglia);
                    }
                }
            }

            // spezzo gli archi (se questa era una localita intermedia)
            for (final Integer idFamiglia : setFamiglieTipoTRelative) {
                
                int intervallo = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
                // Families whose cadence is not hour-compatible were never drawn, so they have no
                // arcs to rework.
                if (intervallo%(3600) != 0 && 3600%intervallo != 0) {
                    continue;
                }
                
                // One locality can appear at several passages of the same route, and each passage
                // is handled on its own.
                LinkedList<DatiFamigliaPercorsoLocalita> lp = interfacciaOrario.getDatiFamiglie().getPercorsoFamiglia(idFamiglia);
                LinkedList<Integer> listaPassaggiDiQuestaLocalita = getPassaggiLocalitaFamiglia(lp, idLocalita2);

                // k counts the repetition maps in step with the loop below, so the arcs created
                // here land in the same map they replace.
                int k = 0;
                List<Map<Integer, ArcoEsternoReticolare>> famiglieArchiEsterni = mapFamigliaArchiEsterni.get(idFamiglia);
                if (famiglieArchiEsterni == null) {
                    continue;
                }

                for (Map<Integer, ArcoEsternoReticolare> mapArchi : famiglieArchiEsterni) {

                    // For each passage of this locality, the nearest placed stops before and after
                    // it are found in route order.
                    for (int i = 0; i < listaPassaggiDiQuestaLocalita.size(); i++) {
                        final int passoLocalita = listaPassaggiDiQuestaLocalita.get(i);
                        
                        Integer idLocalitaPrecedente = null;
                        // Passages are 1-based, so the neighbour's entry is at lp index passage -
                        // 1.
                        Integer passaggioPrecedente = getPassaggioFamigliaLocalitaPrecedente(lp, passoLocalita);

                        Integer idLocalitaSuccessiva = null;
                        Integer passaggioSucessivo = getPassaggioFamigliaLocalitaSuccessiva(lp, passoLocalita);

                        // Both neighbours are placed, so this is the middle case. The arc ending
                        // here (keyed by the previous passage) and the arc starting here (keyed by
                        // this passage) are removed and replaced by a single arc from the previous
                        // neighbour to the next.
                        if (passaggioPrecedente != null && passaggioSucessivo != null) {
                            
                            idLocalitaPrecedente = lp.get(passaggioPrecedente - 1).idLocalita;
                            idLocalitaSuccessiva = lp.get(passaggioSucessivo - 1).idLocalita;

                            // collegare ora idLocalitaPrecedente con idLocalitaSuccessiva

                            // inserisco collegamento
                            final ArcoEsternoReticolare arcoInterno1 = mapArchi.remove(passaggioPrecedente);
                            // The arcs are keyed by their starting passage. That is why the
                            // previous passage and this passage pick out the arriving and leaving
                            // arcs.
                            final ArcoEsternoReticolare arcoInterno2 = mapArchi.remove(passoLocalita);
                            
                            // memorizzo pointer ai vertici istradati sul lato
                            final VerticeDiTestaArcoReticolare vertice1 = arcoInterno1.getVerticeSrc();
                            // The outer head vertices are remembered before the replacement, so
                            // that their side and position on that side can be carried over.
                            final VerticeDiTestaArcoReticolare vertice2 = arcoInterno2.getVerticeDst();
                            
                            // The merged arc is created in repetition k, and each neighbour swaps
                            // its old arc for it.
                            ArcoEsternoReticolare arcoEsterno  = inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalitaPrecedente, idLocalitaSuccessiva, passaggioPrecedente, passaggioSucessivo);
                            mapLocalitaInserite.get(idLocalitaPrecedente).sostituisciArco(arcoInterno1, arcoEsterno);
                            mapLocalitaInserite.get(idLocalitaSuccessiva).sostituisciArco(arcoInterno2, arcoEsterno);
                            
                            // riassegno pointer ai vertici istradati sul lato di partenza e destinazione
                            final VerticeDiTestaArcoReticolare vertice1Prima = arcoEsterno.getVerticeSrc();
                            // The merged arc starts on the same side and at the same position as
                            // the removed arriving arc, and ends where the removed leaving arc
                            // ended. This way the layout at both neighbours is kept.
                            vertice1Prima.lato = vertice1.lato;
                            vertice1Prima.setPosizioneSuLato(vertice1.getPosizioneSuLato());
                            final VerticeDiTestaArcoReticolare vertice2Prima = arcoEsterno.getVerticeDst();
                            vertice2Prima.lato = vertice2.lato;
                            vertice2Prima.setPosizioneSuLato(vertice2.getPosizioneSuLato());
                            
                        } else if (passaggioPrecedente != null) {
                            // Only a previous neighbour exists, so this locality was the chain's
                            // last placed stop. The neighbour loses this family's internal arcs,
                            // and the arc arriving here is detached from both ends.
                            idLocalitaPrecedente = lp.get(passaggioPrecedente - 1).idLocalita;

                            System.out.println("idLocalitaPrecedente "+idLocalitaPrecedente);
                            
                            LocalitaReticolare localita = mapLocalitaInserite.get(idLocalitaPrecedente);
                            // All of the family's internal arcs at the neighbour are removed, not
                            // only the one that used this arc.
                            localita.mapArchiInterniFamiglia.remove(idFamiglia);
                            
                            // The arriving arc is keyed by the previous neighbour's passage.
                            final ArcoEsternoReticolare arcoInterno = mapArchi.remove(passaggioPrecedente);
                            localita = mapLocalitaInserite.get(arcoInterno.idLocalitaProvenienza);
                            localita.rimuoviArco(arcoInterno);
                            localita = mapLocalitaInserite.get(arcoInterno.idLocalitaDestinazione);
                            localita.rimuoviArco(arcoInterno);
                            
                        } else if (passaggioSucessivo != null) {
                            // Only a next neighbour exists, so this locality was the first placed
                            // stop of the chain. The arc leaving here is keyed by this locality's
                            // own passage.
                            idLocalitaSuccessiva = lp.get(passaggioSucessivo - 1).idLocalita;

                            System.out.println("idLocalitaSuccessiva "+idLocalitaSuccessiva);
                            
                            LocalitaReticolare localita = mapLocalitaInserite.get(idLocalitaSuccessiva);
                            localita.mapArchiInterniFamiglia.remove(idFamiglia);
                            
                            // The leaving arc is removed from the map, then detached from both end
                            // localities.
                            final ArcoEsternoReticolare arcoInterno = mapArchi.remove(passoLocalita);
                            localita = mapLocalitaInserite.get(arcoInterno.idLocalitaProvenienza);
                            localita.rimuoviArco(arcoInterno);
                            localita = mapLocalitaInserite.get(arcoInterno.idLocalitaDestinazione);
                            localita.rimuoviArco(arcoInterno);
                        }
                    }
                    // Moves on to the next repetition's map.
                    k++;
                }
            }
        }
        
        // rimuovo la localita
        LocalitaReticolare localita = mapLocalitaInserite.remove(idLocalita2);
        // The locality is taken out last, and its internal arcs are cleared.
        localita.mapArchiInterniFamiglia.clear();
    }
    
    /**
     * Selects every placed locality and nothing else, replacing the previous selection. Arcs and
     * vertices are not included.
     */
    @Override
    public Collection<GraphicObject> selezionaTutto() {
        
        // The returned set is the same one used for the selection.
        final Set<GraphicObject> oggettiModificabili = new HashSet<>(mapLocalitaInserite.values());
        
        clearOggettiSelezionati();

        for (final GraphicObject oggetto : oggettiModificabili) {
            addOggettoSelezionato(oggetto);
        }
        
        return oggettiModificabili;
    }
    
    /**
     * Throws away every internal and external arc, including hand-edited vertices. The arcs are
     * rebuilt from the timetable for the services that are shown. Then each locality is given a
     * minimum size, and its head vertices and label are placed again.
     */
    void prettify() {
        
        clearOggettiSelezionati();
        clearOggettiHover();
        
        // rimuovo tutte le interconnessioni interne ed esterne, e poi ricostruisco daccapo le relazioni
        for (final LocalitaReticolare l : mapLocalitaInserite.values()) {
            // The per-locality vertex maps are emptied as well, so no routing from earlier edits
            // is kept.
            l.mapArchiInterniFamiglia.clear();
            l.mapVerticiArchi.clear();
        }
        
        // Every family's external arcs are removed before the rebuild starts.
        mapFamigliaArchiEsterni.clear();

        // cerco tutte le famiglie
        for (final Integer idServizio : setServiziInseriti) {
            
            // interconnessioni esterne
            Set<Integer> famiglieDaInserire = new HashSet<>(interfacciaOrario.getDatiFamiglie().getIdFamiglie());

            // togliere le famiglie che non appartengono al servizio
            for (Iterator<Integer> it = famiglieDaInserire.iterator(); it.hasNext();) {
                // Removes every family that has no periodicity, belongs to another service, or has
                // a cadence that neither divides nor is a multiple of an hour.
                final int idFamiglia = it.next();
                LinkedList<DatiPeriodicitaFamiglia> lp = interfacciaOrario.getDatiFamiglie().getPeriodicitaFamiglia(idFamiglia);
                if (!lp.isEmpty()) {
                    if (idServizio.equals(lp.getFirst().idServizio)) { // servizio
                        // Prendo l'intervallo
                        int intervallo = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
                        if (intervallo%(3600) != 0 && 3600%intervallo != 0) {
                            it.remove();
                        }
                    } else {
                        it.remove();
                    }
                } else {
                    it.remove();
                }
            }

            // The families are sorted by their timetable order, so the rebuild always happens in
            // the same order.
            LinkedList<Integer> listaFamiglieDaInserire = new LinkedList<>(famiglieDaInserire);
            // FamigliaSorter compares the timetable order values of the two families.
            listaFamiglieDaInserire.sort(new FamigliaSorter(this));
            
            for (final Integer idFamiglia : listaFamiglieDaInserire) {
                final int intervallo = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
                // n is the number of trains of the family per hour. Cadence 900 gives 4. Cadence
                // 7200 gives 0, which max raises to 1.
                int n = Math.max(1, 3600/intervallo);

                for (int k = 0; k < n; k++) {
                    final LinkedList<DatiFamigliaPercorsoLocalita> lp = interfacciaOrario.getDatiFamiglie().getPercorsoFamiglia(idFamiglia);
                    // The route is walked in passage order. This guarantees that the arc arriving
                    // at the previous placed stop was created earlier in the same k before it is
                    // looked up.
                    for (DatiFamigliaPercorsoLocalita f : lp) {
                        if (!mapLocalitaInserite.containsKey(f.idLocalita)) {
                            continue;
                        }

                        // Each placed stop is joined to the nearest earlier placed stop on the
                        // route. Stops with no placed predecessor start the chain and get no arc.
                        Integer passaggioPrecedente = getPassaggioFamigliaLocalitaPrecedente(lp, f.passaggio);
                        if (passaggioPrecedente != null) {
                            final int idLocalitaPrecedente = lp.get(passaggioPrecedente - 1).idLocalita;

                            Integer passaggioPrecedentePrecedente = getPassaggioFamigliaLocalitaPrecedente(lp, passaggioPrecedente);
                            if (passaggioPrecedentePrecedente != null) {
                                // The arc arriving at the previous stop is keyed by the passage
                                // before that one. It is linked with the new arc inside the
                                // previous locality.
                                ArcoEsternoReticolare lesterno = getArcoEsterno(idFamiglia, k, passaggioPrecedentePrecedente);
                                ArcoEsternoReticolare arco  = inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalitaPrecedente, f.idLocalita, passaggioPrecedente, f.passaggio);
                                mapLocalitaInserite.get(idLocalitaPrecedente).inserisciArcoInterno(lesterno, arco);
                            } else { // ne esiste uno solo
                                // The previous stop is the first placed one on the route, so the
                                // new arc has nothing to link to there.
                                inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalitaPrecedente, f.idLocalita, passaggioPrecedente, f.passaggio);
                            }
                        }
                    }
                }
            }
        }

        // sistemazione dimensioni localita', e etichette
        for (LocalitaReticolare l : mapLocalitaInserite.values()) {
            // The locality's centre, computed from its four extents.
            final Point2D.Double pc = new Point2D.Double((l.deltaSinistra + l.deltaDestra)/2., (l.deltaSopra + l.deltaSotto)/2.);
            // A locality narrower or shorter than 50 is grown around its centre to exactly 50. For
            // example, extents -10 and 20 (width 30, centre 5) become -20 and 30.
            if (l.deltaDestra - l.deltaSinistra < 50) {
                l.deltaSinistra = pc.x - 25.;
                l.deltaDestra = pc.x + 25.;
            }
            if (l.deltaSotto - l.deltaSopra < 50) {
                l.deltaSopra = pc.y - 25.;
                l.deltaSotto = pc.y + 25.;
            }
            // The size is adjusted first, then the head vertices are placed on the final sides,
            // then the label is placed against the final outline.
            l.aggiustaDimensioni();// dimensioni localita
            l.aggiustaPosizioniVerticiDiTesta();
            l.posizionaEtichetta();
        }
    }
    
    /**
     * Places a locality and reroutes the arcs of every shown family that passes through it. Where
     * it lies between two placed stops, the arc between them is split in two. Where it extends a
     * chain, an arc is added and linked to the chain's arcs. The new locality is returned.
     */
    LocalitaReticolare aggiungiLocalita(int idLocalita) {

        Point posizioneMouse = pannelloGrafico.getPosizioneMouse();
        // When the panel reports no mouse position, the panel's centre is used instead.
        if (posizioneMouse == null) {
            posizioneMouse = new Point(pannelloGrafico.getWidth()/2,pannelloGrafico.getHeight()/2);
        }
        // The screen point is converted back into the layer's logical coordinates, in which
        // localities are stored.
        final Point2D.Double posizioneLogica = antitrasformaPunto(new Point2D.Double(posizioneMouse.x,posizioneMouse.y));

        LocalitaReticolare localitaReticolare = new LocalitaReticolare(this,
            interfacciaOrario.getRete().getMapLocalita().get(idLocalita), posizioneLogica);
        // The locality is registered before the neighbour searches, so its other passages on a
        // route count as placed.
        mapLocalitaInserite.put(idLocalita, localitaReticolare);

        for (Integer idServizio : setServiziInseriti) {
            // Cerco tutte le famiglie che passano per questa localita
            Set<TrenoRiferimento> setTrenoDellaLocalita = interfacciaOrario.getPercorsi().getTreniInLocalita(idLocalita, null);

            // Families are found through the trains stopping at this locality and filtered by
            // service and hour-compatible cadence, as in rimuoviServizi.
            Set<Integer> setFamiglieTipoTRelative = new HashSet<>();
            for (TrenoRiferimento t : setTrenoDellaLocalita) {
                if (t.isTrenoSingolo()) {
                    continue;
                }
                int idFamiglia = t.getIDFamiglia();
                
                LinkedList<DatiPeriodicitaFamiglia> lp = interfacciaOrario.getDatiFamiglie().getPeriodicitaFamiglia(idFamiglia);
                if (!lp.isEmpty()) {
                    if (idServizio.equals(lp.getFirst().idServizio)) { // servizio
                        // Prendo l'intervallo
                        int intervallo = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
                        if (intervallo%(3600) == 0 || 3600%intervallo == 0) {
                            setFamiglieTipoTRelative.add(idFamiglia);
                        }
                    }
                }
            }

            // For each family, every passage of this locality and every repetition k is handled.
            for (final Integer idFamiglia : setFamiglieTipoTRelative) {
                // cerco il passaggio di riferimento di questa localita
                LinkedList<DatiFamigliaPercorsoLocalita> lp = interfacciaOrario.getDatiFamiglie().getPercorsoFamiglia(idFamiglia);
                // The list holds every passage of the route that stops at this locality.
                LinkedList<Integer> listaPassaggiDiQuestaLocalita = getPassaggiLocalitaFamiglia(lp, idLocalita);

                int intervallo = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
                // Repetitions per hour, at least 1, as in prettify.
                int n = Math.max(1, 3600/intervallo);
                
                for (int k = 0; k < n; k++) {
                    for (int i = 0; i < listaPassaggiDiQuestaLocalita.size(); i++) {
                        final int passoLocalita = listaPassaggiDiQuestaLocalita.get(i);

                        // cerco passaggio di stazioni precedente e successiva
                        Integer idLocalitaPrecedente = null;
                        // The nearest placed stops before and after this passage. Each is null
                        // when the route has none.
                        Integer passaggioPrecedente = getPassaggioFamigliaLocalitaPrecedente(lp, passoLocalita);
                        if (passaggioPrecedente != null) {
                            idLocalitaPrecedente = lp.get(passaggioPrecedente - 1).idLocalita;
                        }
                        
                        Integer idLocalitaSuccessiva = null;
                        Integer passaggioSucessivo = getPassaggioFamigliaLocalitaSuccessiva(lp, passoLocalita);
                        if (passaggioSucessivo != null) {
                            idLocalitaSuccessiva = lp.get(passaggioSucessivo - 1).idLocalita;
                        }

                        // Middle case. The existing arc from the previous stop to the next is
                        // found by locality ids and split into two arcs: previous to here, and
                        // here to next.
                        if (idLocalitaPrecedente != null && idLocalitaSuccessiva != null) {
                            // rimuovo collegamento
                            final ArcoEsternoReticolare externo = getArcoEsterno(idFamiglia, k, idLocalitaPrecedente, idLocalitaSuccessiva);
                            
                            // memorizzo pointer ai vertici istradati sul lato
                            final VerticeDiTestaArcoReticolare vertice1 = externo.getVerticeSrc();
                            final VerticeDiTestaArcoReticolare vertice2 = externo.getVerticeDst();

                            // inserisco collegamento
                            ArcoEsternoReticolare arcoInterno1 = inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalitaPrecedente, idLocalita, passaggioPrecedente, passoLocalita);
                            // Both new arcs meet inside the new locality, and each neighbour
                            // replaces the old arc with its half.
                            ArcoEsternoReticolare arcoInterno2 = inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalita, idLocalitaSuccessiva, passoLocalita, passaggioSucessivo);
                            // The arc arriving here and the arc leaving here become this
                            // locality's internal connection.
                            localitaReticolare.inserisciArcoInterno(arcoInterno1, arcoInterno2);

                            // Each neighbour swaps the split arc for its own half.
                            mapLocalitaInserite.get(idLocalitaPrecedente).sostituisciArco(externo, arcoInterno1);
                            mapLocalitaInserite.get(idLocalitaSuccessiva).sostituisciArco(externo, arcoInterno2);

                            // riassegno pointer ai vertici istradati sul lato di partenza e destinazione
                            final VerticeDiTestaArcoReticolare vertice1Prima = arcoInterno1.getVerticeSrc();
                            // The new halves keep the side and position that the old arc's ends
                            // had at the neighbours, so the existing layout there does not move.
                            vertice1Prima.lato = vertice1.lato;
                            vertice1Prima.setPosizioneSuLato(vertice1.getPosizioneSuLato());
                            final VerticeDiTestaArcoReticolare vertice2Prima = arcoInterno2.getVerticeDst();
                            vertice2Prima.lato = vertice2.lato;
                            vertice2Prima.setPosizioneSuLato(vertice2.getPosizioneSuLato());
                            
                        } else if (idLocalitaPrecedente != null) {
                            // cerco il precedente (se esiste)
                            Integer passaggioPrecedentePrecedente = getPassaggioFamigliaLocalitaPrecedente(lp, passaggioPrecedente);
                            // This locality becomes the new end after the previous stop. If that
                            // stop has its own predecessor, the arc arriving there (keyed by the
                            // predecessor's passage) is linked inside it with the new arc.
                            if (passaggioPrecedentePrecedente != null) {
                                // The arc is looked up by passage; it was built earlier when the
                                // families were added.
                                ArcoEsternoReticolare externo = getArcoEsterno(idFamiglia, k, passaggioPrecedentePrecedente);
                                ArcoEsternoReticolare reticolare = inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalitaPrecedente, idLocalita, passaggioPrecedente, passoLocalita);
                                mapLocalitaInserite.get(idLocalitaPrecedente).inserisciArcoInterno(externo, reticolare);
                            } else { // inserisco arco esterno al ramo della famiglia
                                // The previous stop has no placed predecessor, so a lone arc is
                                // added.
                                inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalitaPrecedente, idLocalita, passaggioPrecedente, passoLocalita);
                            }
                        } else if (idLocalitaSuccessiva != null) {
                            // This locality becomes the new start before the next stop. If that
                            // stop has a placed successor, the new arc is linked inside it with
                            // the arc leaving it (keyed by the next stop's passage).
                            if (getPassaggioFamigliaLocalitaSuccessiva(lp, passaggioSucessivo)!= null) { // controllo il successivo (se esiste)
                                // The arc leaving the next stop is keyed by that stop's own
                                // passage.
                                ArcoEsternoReticolare externo = getArcoEsterno(idFamiglia, k, passaggioSucessivo);
                                ArcoEsternoReticolare arcoInterno = inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalita, idLocalitaSuccessiva, passoLocalita, passaggioSucessivo);
                                mapLocalitaInserite.get(idLocalitaSuccessiva).inserisciArcoInterno(arcoInterno, externo);
                            } else { // inserisco arco esterno al ramo della famiglia
                                // The next stop has no placed successor, so a lone arc is added.
                                inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalita, idLocalitaSuccessiva, passoLocalita, passaggioSucessivo);
                            }
                        }
                    }
                }
            }
        }
        
        // sistemazione dimensioni localita' e posizione etichetta
        localitaReticolare.aggiustaDimensioni(); // dimensioni localita
        // The label is placed after the size is adjusted, so it sits against the final outline.
        localitaReticolare.posizionaEtichetta();
        
        return localitaReticolare;
    }
    
    /**
     * Adds families for services that are not yet shown and draws their arcs between localities
     * that are already placed. It then resizes every locality touched by a new arc. Services that
     * are already present are skipped, so calling this twice has no further effect.
     */
    void aggiungiServizi(final Set<Integer> servizi) {
        
        // localita di cui aggiustare le dimensioni
        Set<Integer> nodiDaOttimizzare = new HashSet<>();

        for (final Integer idServizio : servizi) {

            // An already-inserted service is skipped; the other services in the set are still
            // processed.
            if (setServiziInseriti.contains(idServizio)) {
                continue; // servizio gia' inserito
            }

            setServiziInseriti.add(idServizio);

            // All timetable families are scanned; only those whose first periodicity names this
            // service are used.
            Collection<Integer> famiglie = interfacciaOrario.getDatiFamiglie().getIdFamiglie();
            for (final Integer idFamiglia : famiglie) {

                LinkedList<DatiPeriodicitaFamiglia> sp = interfacciaOrario.getDatiFamiglie().getPeriodicitaFamiglia(idFamiglia);
                if (sp.isEmpty()) {
                    continue;
                }

                if (idServizio.equals(sp.getFirst().idServizio)) {

                    // Prendo l'intervallo e verifico che sia multiplo o divisore di un'ora
                    int intervallo = interfacciaOrario.getDatiFamiglie().getCadenza(idFamiglia);
                    // Only cadences that divide an hour or are a multiple of one are drawn, since
                    // each hour's repetitions are laid out as separate k maps.
                    if (intervallo%(3600) != 0 && 3600%intervallo != 0) {
                        continue;
                    }

                    // Same repetition count as elsewhere: 3600 / cadence, at least 1.
                    int n = Math.max(1,60*60/intervallo);

                    LinkedList<DatiFamigliaPercorsoLocalita> lp = interfacciaOrario.getDatiFamiglie().getPercorsoFamiglia(idFamiglia);

                    // For each repetition, the route is walked in order, so the arc arriving at a
                    // stop is created before the arc leaving it is linked to it.
                    for (int k=0; k < n; k++) {
                        for (DatiFamigliaPercorsoLocalita f : lp) {

                            // salto localita se non esistono in mapLocalitaInserite
                            if (!mapLocalitaInserite.containsKey(f.idLocalita)) {
                                continue;
                            }

                            // cerco passaggio della stazione precedente
                            Integer passaggioPrecedente = getPassaggioFamigliaLocalitaPrecedente(lp, f.passaggio);

                            // Only stops with an earlier placed stop get an arc, running from that
                            // earlier stop to this one.
                            if (passaggioPrecedente != null) {
                                final int idLocalitaPrecedente = lp.get(passaggioPrecedente - 1).idLocalita;
                                Integer passaggioPrecedentePrecedente = getPassaggioFamigliaLocalitaPrecedente(lp, passaggioPrecedente);

                                // When the previous stop has its own placed predecessor, the arc
                                // arriving there (keyed by the predecessor's passage) is linked
                                // inside it with the new arc.
                                if (passaggioPrecedentePrecedente != null) {
                                    ArcoEsternoReticolare lesterno = getArcoEsterno(idFamiglia, k, passaggioPrecedentePrecedente);
                                    final ArcoEsternoReticolare reticolare = inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalitaPrecedente, f.idLocalita, passaggioPrecedente, f.passaggio);
                                    mapLocalitaInserite.get(idLocalitaPrecedente).inserisciArcoInterno(lesterno, reticolare);
                                } else {
                                    inserisciArcoEsterno(idFamiglia, k, intervallo, idLocalitaPrecedente, f.idLocalita, passaggioPrecedente, f.passaggio);
                                }

                                // Both ends are recorded for resizing, because each end gained an
                                // arc.
                                nodiDaOttimizzare.add(idLocalitaPrecedente);
                                nodiDaOttimizzare.add(f.idLocalita);
                            }
                        }
                    }
                }
            }
        }
        
        // aggiusto le dimensioni delle localita interessate
        for (int p : nodiDaOttimizzare) {
            // Each recorded locality is resized once, after all services are processed.
            mapLocalitaInserite.get(p).aggiustaDimensioni();
        }
    }
    
    /**
     * Collects the passages of the route that stop at the given locality, in route order. The list
     * is empty if the route never stops there.
     */
    private LinkedList<Integer> getPassaggiLocalitaFamiglia(final LinkedList<DatiFamigliaPercorsoLocalita> lp,
        final int idLocalita) {
        LinkedList<Integer> listaPassaggiDiQuestaLocalita = new LinkedList<>();

        for (DatiFamigliaPercorsoLocalita f : lp) {
            if (f.idLocalita == idLocalita) {
                listaPassaggiDiQuestaLocalita.addLast(f.passaggio);
            }
        }
        return listaPassaggiDiQuestaLocalita;
    }

    /**
     * Returns the external arc of the family in repetition k that starts at the given passage. The
     * family and its k map must already exist.
     */
    private ArcoEsternoReticolare getArcoEsterno(Integer idFamiglia, int k, Integer passoLocalita) {
        // cerco arco esterno
        return mapFamigliaArchiEsterni.get(idFamiglia).get(k).get(passoLocalita);
    }

    /**
     * Creates an external arc from one locality to another and stores it under family, k and the
     * arc's starting passage. The family entry is created if needed. A new k map is appended only
     * when k is exactly one past the end, which holds because callers go through k from 0 upward.
     */
    private ArcoEsternoReticolare inserisciArcoEsterno(final Integer idFamiglia, final int k,
        final int intervallo,
        final Integer idLocalitaPrecedente, final int idLocalita2, final int passaggioPrecedente,
        final Integer passaggioSucessivo) {
        ArcoEsternoReticolare reticolare = new ArcoEsternoReticolare(this,idFamiglia, intervallo, k, idLocalitaPrecedente,
            idLocalita2, passaggioPrecedente, passaggioSucessivo);

        List<Map<Integer, ArcoEsternoReticolare>> mapArchiDellaFamiglia;
        // The first arc of a family creates that family's list.
        if ((mapArchiDellaFamiglia = mapFamigliaArchiEsterni.get(idFamiglia)) == null) {
            mapArchiDellaFamiglia = new ArrayList<>();
            mapFamigliaArchiEsterni.put(idFamiglia, mapArchiDellaFamiglia);
        }
        // Only one map is appended, so k must never be more than one past the end.
        if (k >= mapArchiDellaFamiglia.size()) {
            mapArchiDellaFamiglia.add(new HashMap<>());
        }
        // The key is the arc's passaggioPrec field. The lookup by passage finds arcs by this same
        // key.
        mapArchiDellaFamiglia.get(k).put(reticolare.passaggioPrec, reticolare);
        return reticolare;
    }
    
    /**
     * Finds the arc of the family in repetition k that runs from one locality id to the other, by
     * scanning that repetition's map. It returns null if the family or repetition is missing or no
     * arc matches.
     */
    private ArcoEsternoReticolare getArcoEsterno(Integer idFamiglia, int k, Integer idLocalitaPrecedente,
        Integer idLocalitaSuccessiva) {
        // A family with no arcs yet gives null instead of failing.
        if (!mapFamigliaArchiEsterni.containsKey(idFamiglia)) {
            return null;
        }
        List<Map<Integer, ArcoEsternoReticolare>> mapArchiDellaFamiglia = mapFamigliaArchiEsterni.get(idFamiglia);
        // A repetition that has not been built yet also gives null.
        if (mapArchiDellaFamiglia.size() <= k) {
            return null;
        }
        // Linear scan, because this map is keyed by passage and not by locality pair.
        for (ArcoEsternoReticolare arco : mapArchiDellaFamiglia.get(k).values()) {
            if (arco.idLocalitaProvenienza == idLocalitaPrecedente
                    && arco.idLocalitaDestinazione == idLocalitaSuccessiva) {
                return arco;
            }
        }
        return null;
    }
    
    /**
     * Walks back from the stop before the given passage and returns the passage of the first stop
     * whose locality is placed, or null. Index passage - 1 is the given stop itself, so the scan
     * starts at passage - 2. For passage 3 it checks indices 1 and 0, which are passages 2 and 1.
     */
    private Integer getPassaggioFamigliaLocalitaPrecedente(final LinkedList<DatiFamigliaPercorsoLocalita> lp,
        final Integer passaggioFamiglia) {
        // Passage 1 gives a start index of -1, so there is no predecessor and the result is null.
        for (int i = passaggioFamiglia-2; i >= 0; i--) {
            DatiFamigliaPercorsoLocalita f = lp.get(i);

            // Unplaced stops between two placed ones are skipped, so arcs connect only the stops
            // shown on the canvas.
            if (mapLocalitaInserite.containsKey(f.idLocalita)) {
                return f.passaggio; // passaggio localita precedente
            }
        }
        return null;
    }
    
    /**
     * Walks forward from the stop after the given passage and returns the passage of the first
     * placed stop, or null. The given stop's own index is passage - 1, so the scan starts at index
     * passage.
     */
    private Integer getPassaggioFamigliaLocalitaSuccessiva(final LinkedList<DatiFamigliaPercorsoLocalita> lp,
        final Integer passaggioFamiglia) {
        // For the last passage, the start index equals the list size, so the loop does not run and
        // the result is null.
        for (int i = passaggioFamiglia; i < lp.size(); i++) {
            DatiFamigliaPercorsoLocalita f = lp.get(i);

            if (mapLocalitaInserite.containsKey(f.idLocalita)) {
                return f.passaggio; // passaggio localita successiva
            }
        }
        return null;
    }

    /**
     * Stores the code type used for drawing and repaints from scratch. A null argument is ignored
     * and keeps the previous value.
     */
    void setTipoCodice(IDatiTipoCodice tipoCodice) {
        // Null leaves the current code type unchanged and skips the repaint.
        if (tipoCodice == null) {
            return;
        }
        this.tipoCodice = tipoCodice;
        
        invalidaBackBuffer();
        pannelloGrafico.repaint();
    }
    
    IDatiTipoCodice getTipoCodice() {
        return tipoCodice;
    }

    /**
     * Clears all placed localities, arcs and shown services, along with hover and selection, then
     * invalidates the cached image and deselects the panel's rotation control.
     */
    void svuota() {
        
        mapLocalitaInserite.clear();
        mapFamigliaArchiEsterni.clear();
        setServiziInseriti.clear();
        clearOggettiHover();
        clearOggettiSelezionati();
        
        invalidaBackBuffer();
        // Also resets the panel's rotation control, since no object is left to rotate.
        pannelloGrafico.deselezionaControlloRotazione();
    }

	/**
	 * Orders family ids by the order value the timetable gives each family, in ascending order.
	 */
	static class FamigliaSorter
	    implements Comparator<Integer>
	{
	    final LayerReticolare layerReticolare;

	    FamigliaSorter(LayerReticolare reticolare)
	    {
	        this.layerReticolare = reticolare;
	    }

	    // confronta due famiglie secondo l'ordine fornito dall'orario
	    @Override
	    public int compare(Integer o1, Integer o2)
	    {
	        // A negative difference sorts o1 first. For example, orders 2 and 5 give -3, so the
	        // family with order 2 comes first.
	        return (layerReticolare.interfacciaOrario.getFamiglie().getOrdine(o1.intValue()).intValue() - layerReticolare.interfacciaOrario.getFamiglie().getOrdine(o2.intValue()).intValue());
	    }
	}
}
