/*
 * Builds a fixed catalogue of signal shapes for one signalling system, handed to the superclass as
 * a singleton through super(...). A nested enum pairs each light colour with an unlit and a lit
 * java.awt.Color. Each shape is made by a chain: addShape names it, withLightColors sets its
 * ordered light positions, and each withAspect maps one aspect of that system to the positions
 * that are steady or flashing. The end of each chain is kept in a protected final field. Shapes R1
 * to R6 come from field initializers, so Java runs them before the constructor body that builds A3
 * through H1.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.FixedColorsSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;

import java.awt.Color;

import static com.cyrilia.trilogy.regulations.signalling.systems.FRSignalShapeSource.FRSignalLightColor.*;

@SuppressWarnings("UnusedAssignment")
public class FRSignalShapeSource extends FixedColorsSignalShapeSource<FRSignallingSystem> implements SignalShapeSource {
    /**
     * Each colour gets an _OFF and an _ON java.awt.Color built from a 24-bit RGB integer. They
     * must stay static because the enum constants below are static and can reach only static
     * members of this class.
     */
    private static final Color VERT_OFF = new Color(0x548942);
    private static final Color VERT_ON = new Color(0x40FF00);
    private static final Color VIOLET_OFF = new Color(0x92008C);
    private static final Color VIOLET_ON = new Color(0xFF00FF);
    private static final Color JAUNE_OFF = new Color(0x999233);
    private static final Color JAUNE_ON = new Color(0xFFED00);
    private static final Color ROUGE_OFF = new Color(0x92393C);
    private static final Color ROUGE_ON = new Color(0xFF0008);
    private static final Color BLANC_OFF = new Color(0x666666);
    private static final Color BLANC_ON = new Color(0xFFFFFF);
    /**
     * There is only one value for the hidden colour. CACHE passes it as both its unlit and lit
     * colour, so a hidden position looks the same whatever state an aspect gives it.
     */
    private static final Color CACHE_OFF = new Color(0x111111);

    /**
     * Lists the light colours that can fill a shape's positions. Each constant carries a display
     * label and its off and on colours, and CACHE is the one used to fill positions that exist in
     * a layout but show nothing.
     */
    public enum FRSignalLightColor implements FixedColorsSignalShapeSource.SignallingSignalLightColor {
        JAUNE("Jaune", JAUNE_OFF, JAUNE_ON),
        VIOLET("Viole", VIOLET_OFF, VIOLET_ON),
        ROUGE("Rouge", ROUGE_OFF, ROUGE_ON),
        VERT("Vert", VERT_OFF, VERT_ON),
        BLANC("Blanc", BLANC_OFF, BLANC_ON),
        CACHE("Cache", CACHE_OFF, CACHE_OFF);

        /**
         * The display label is kept apart from the constant's identifier. name() still returns the
         * identifier, for example JAUNE, while toString returns this label.
         */
        private final String name;
        private final Color off;
        private final Color on;

        /**
         * Stores the three values without checks. Every constant passes static colours from the
         * outer class, so none of them is null once the outer class is initialized.
         */
        FRSignalLightColor(String name, Color off, Color on) {
            this.name = name;
            this.off = off;
            this.on = on;
        }

        /**
         * Returns the unlit colour. For CACHE, getOff and getOn return the same Color object.
         */
        @Override
        public Color getOff() {
            return off;
        }

        @Override
        public Color getOn() {
            return on;
        }

        /**
         * True only for CACHE. Every other constant reports itself visible, even at a position
         * that no aspect lights.
         */
        @Override
        public boolean isHidden() {
            return this == CACHE;
        }

        /**
         * Overriding toString makes string concatenation and default rendering show the label, for
         * example "Jaune", rather than the constant identifier.
         */
        @Override
        public String toString() {
            return name;
        }
    }

    /**
     * The super(...) call must come first. Java then runs the field initializers for R1 to R6
     * before the first statement of this body, so those shapes are added before A3. Every blank
     * final shape field below must be assigned exactly once here, or compilation fails. In every
     * chain, the numbers passed to on and flashing line up with 1-based positions in
     * withLightColors. In A3, on(3) picks VERT for voie libre and on(1) picks ROUGE for sémaphore,
     * while position 2 is CACHE and no aspect names it.
     */
    public FRSignalShapeSource() {
        super(FRSignallingSystem.getInstance());


        // ==================================
        // =      Déclaration des shapes      =
        // ==================================

        A3 = addShape("A3", "Chassis-Ecran A, Feux 3", "")
                .withLightColors(ROUGE, CACHE, VERT)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(1))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(1));


        // Uses the same three-position layout with VIOLET at 1 and BLANC at 3. The manoeuvre
        // aspects use position 3, steady or flashing, and the violet carré flashes position 1.
        // Position 2 stays hidden.
        A2 = addShape("A2", "Chassis-Ecran A, Feux 2", "")
                .withLightColors(VIOLET, CACHE, BLANC)
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(3))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(3))
                .withAspect(signallingSystem.getCarreViolet(), c -> c.flashing(1));

        // All three positions are visible. JAUNE at 1 serves avertissement and préavertissement,
        // ROUGE at 2 serves the sémaphore pair, and VERT at 3 serves voie libre and ralentissement
        // 160.
        A1 = addShape("A1", "Chassis-Ecran A, Feux 1", "")
                .withLightColors(JAUNE, ROUGE, VERT)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2));

        // The C layouts add positions 4 and 5 to the A1 layout. Here position 5 is a second ROUGE,
        // so carré uses on(2, 5) to light both red positions together. Position 4 is hidden, so
        // there are no manoeuvre aspects.
        C3 = addShape("C3", "Chassis-Ecran C, Feux 3", "")
                .withLightColors(JAUNE, ROUGE, VERT, CACHE, ROUGE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarre(), c -> c.on(2, 5));

        // BLANC at 4 enables the manoeuvre pair on position 4. VIOLET at 5 gives a violet carré
        // on(5) in place of the two-red carré.
        C2 = addShape("C2", "Chassis-Ecran C, Feux 2", "")
                .withLightColors(JAUNE, ROUGE, VERT, BLANC, VIOLET)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(4))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(4))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarreViolet(), c -> c.on(5));

        // Identical to the previous shape except that position 5 is ROUGE. So its last aspect is
        // carré on(2, 5) instead of the violet carré.
        C1 = addShape("C1", "Chassis-Ecran C, Feux 1", "")
                .withLightColors(JAUNE, ROUGE, VERT, BLANC, ROUGE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(4))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(4))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarre(), c -> c.on(2, 5));

        // The F layouts append two JAUNE positions, 6 and 7. Ralentissement 30 lights both steady
        // and ralentissement 60 flashes both. Here positions 4 and 5 are both hidden, so there is
        // neither a manoeuvre nor a carré aspect.
        F5 = addShape("F5", "Chassis-Ecran F, Feux 5", "")
                .withLightColors(JAUNE, ROUGE, VERT, CACHE, CACHE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getRalentissement30(), c -> c.on(6, 7))
                .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(6, 7))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2));

        // VIOLET at 5 adds the violet carré on(5). Position 4 is still hidden, so there are no
        // manoeuvre aspects.
        F4 = addShape("F4", "Chassis-Ecran F, Feux 4", "")
                .withLightColors(JAUNE, ROUGE, VERT, CACHE, VIOLET, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getRalentissement30(), c -> c.on(6, 7))
                .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(6, 7))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarreViolet(), c -> c.on(5));

        // ROUGE at 5 adds carré as on(2, 5), lighting the red at 2 and the red at 5 together.
        F3 = addShape("F3", "Chassis-Ecran F, Feux 3", "")
                .withLightColors(JAUNE, ROUGE, VERT, CACHE, ROUGE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getRalentissement30(), c -> c.on(6, 7))
                .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(6, 7))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarre(), c -> c.on(2, 5));

        // BLANC at 4 and VIOLET at 5 are both present. So this shape gets the manoeuvre pair and
        // the violet carré on top of the ten aspects shared by the F layouts, twelve in all.
        F2 = addShape("F2", "Chassis-Ecran F, Feux 2", "")
                .withLightColors(JAUNE, ROUGE, VERT, BLANC, VIOLET, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getRalentissement30(), c -> c.on(6, 7))
                .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(6, 7))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(4))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(4))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarreViolet(), c -> c.on(5));

        // Same as the previous shape except for ROUGE at 5. That swaps the violet carré for carré
        // on(2, 5).
        F1 = addShape("F1", "Chassis-Ecran F, Feux 1", "")
                .withLightColors(JAUNE, ROUGE, VERT, BLANC, ROUGE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getRalentissement30(), c -> c.on(6, 7))
                .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(6, 7))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(4))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(4))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarre(), c -> c.on(2, 5));

        // The H layouts have nine positions, with JAUNE at 8 and 9 for rappel ralentissement 30
        // (steady) and 60 (flashing). In this shape and the next three, positions 6 and 7 are
        // CACHE, so they define no ralentissement 30 or 60 aspect even though those positions
        // exist.
        H7 = addShape("H7", "Chassis-Ecran H, Feux 7", "")
                .withLightColors(JAUNE, ROUGE, VERT, CACHE, VIOLET, CACHE, CACHE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRappelRalentissement30(), c -> c.on(8, 9))
                .withAspect(signallingSystem.getRappelRalentissement60(), c -> c.flashing(8, 9))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarreViolet(), c -> c.on(5));

        // ROUGE at 5 gives carré on(2, 5). Position 4 is hidden, so there are no manoeuvre
        // aspects.
        H6 = addShape("H6", "Chassis-Ecran H, Feux 6", "")
                .withLightColors(JAUNE, ROUGE, VERT, CACHE, ROUGE, CACHE, CACHE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRappelRalentissement30(), c -> c.on(8, 9))
                .withAspect(signallingSystem.getRappelRalentissement60(), c -> c.flashing(8, 9))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarre(), c -> c.on(2, 5));

        // BLANC at 4 and VIOLET at 5 add the manoeuvre pair and the violet carré to the rappel and
        // main aspects.
        H5 = addShape("H5", "Chassis-Ecran H, Feux 5", "")
                .withLightColors(JAUNE, ROUGE, VERT, BLANC, VIOLET, CACHE, CACHE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRappelRalentissement30(), c -> c.on(8, 9))
                .withAspect(signallingSystem.getRappelRalentissement60(), c -> c.flashing(8, 9))
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(4))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(4))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarreViolet(), c -> c.on(5));

        // Like the previous shape but with ROUGE at 5, so carré on(2, 5) replaces the violet
        // carré.
        H4 = addShape("H4", "Chassis-Ecran H, Feux 4", "")
                .withLightColors(JAUNE, ROUGE, VERT, BLANC, ROUGE, CACHE, CACHE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRappelRalentissement30(), c -> c.on(8, 9))
                .withAspect(signallingSystem.getRappelRalentissement60(), c -> c.flashing(8, 9))
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(4))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(4))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarre(), c -> c.on(2, 5));

        // Positions 6 to 9 are all JAUNE, so both pairs are defined: ralentissement on positions 6
        // and 7, and rappel ralentissement on positions 8 and 9. Position 4 is hidden, so there
        // are no manoeuvre aspects.
        H3 = addShape("H3", "Chassis-Ecran H, Feux 3", "")
                .withLightColors(JAUNE, ROUGE, VERT, CACHE, ROUGE, JAUNE, JAUNE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getRalentissement30(), c -> c.on(6, 7))
                .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(6, 7))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRappelRalentissement30(), c -> c.on(8, 9))
                .withAspect(signallingSystem.getRappelRalentissement60(), c -> c.flashing(8, 9))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarre(), c -> c.on(2, 5));

        // With BLANC at 4, VIOLET at 5 and all four yellow positions, this chain defines thirteen
        // aspects, ending with the violet carré on(5).
        H2 = addShape("H2", "Chassis-Ecran H, Feux 2", "")
                .withLightColors(JAUNE, ROUGE, VERT, BLANC, VIOLET, JAUNE, JAUNE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getRalentissement30(), c -> c.on(6, 7))
                .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(6, 7))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRappelRalentissement30(), c -> c.on(8, 9))
                .withAspect(signallingSystem.getRappelRalentissement60(), c -> c.flashing(8, 9))
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(4))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(4))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarreViolet(), c -> c.on(5));

        // Same thirteen-aspect layout as the previous shape but with ROUGE at 5. So it ends with
        // carré on(2, 5).
        H1 = addShape("H1", "Chassis-Ecran H, Feux 1", "")
                .withLightColors(JAUNE, ROUGE, VERT, BLANC, ROUGE, JAUNE, JAUNE, JAUNE, JAUNE)
                .withAspect(signallingSystem.getVoieLibre(), c -> c.on(3))
                .withAspect(signallingSystem.getRalentissement160(), c -> c.flashing(3))
                .withAspect(signallingSystem.getRalentissement30(), c -> c.on(6, 7))
                .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(6, 7))
                .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
                .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRappelRalentissement30(), c -> c.on(8, 9))
                .withAspect(signallingSystem.getRappelRalentissement60(), c -> c.flashing(8, 9))
                .withAspect(signallingSystem.getManoeuvre(), c -> c.on(4))
                .withAspect(signallingSystem.getManoeuvreReduite(), c -> c.flashing(4))
                .withAspect(signallingSystem.getSemaphore(), c -> c.on(2))
                .withAspect(signallingSystem.getSemaphoreSansArret(), c -> c.flashing(2))
                .withAspect(signallingSystem.getCarre(), c -> c.on(2, 5));
    }

    /**
     * These blank finals are assigned in the constructor body. They are protected so that
     * subclasses can reach a single shape directly.
     */
    protected final FixedColorsSignalShape A3;
    protected final FixedColorsSignalShape A2;
    protected final FixedColorsSignalShape A1;

    /**
     * Five-position shapes, assigned after the three-position ones.
     */
    protected final FixedColorsSignalShape C3;
    protected final FixedColorsSignalShape C2;
    protected final FixedColorsSignalShape C1;

    /**
     * Seven-position shapes, each with the two yellow positions 6 and 7.
     */
    protected final FixedColorsSignalShape F5;
    protected final FixedColorsSignalShape F4;
    protected final FixedColorsSignalShape F3;
    protected final FixedColorsSignalShape F2;
    protected final FixedColorsSignalShape F1;

    /**
     * Nine-position shapes, each with yellow positions 8 and 9.
     */
    protected final FixedColorsSignalShape H7;
    protected final FixedColorsSignalShape H6;
    protected final FixedColorsSignalShape H5;
    protected final FixedColorsSignalShape H4;
    protected final FixedColorsSignalShape H3;
    protected final FixedColorsSignalShape H2;
    protected final FixedColorsSignalShape H1;

    /**
     * Initialized in this textual order, right after super(...) returns and before the constructor
     * body. That is why signallingSystem and addShape are usable here. The R layouts have six
     * positions and put VERT at 4, so voie libre is on(4) rather than on(3). In this shape,
     * positions 2, 3, 5 and 6 are hidden.
     */
    protected final FixedColorsSignalShape R1 = addShape("R1", "Chassis-Ecran R, Feux 1", "")
            .withLightColors(JAUNE, CACHE, CACHE, VERT, CACHE, CACHE)
            .withAspect(signallingSystem.getVoieLibre(), c -> c.on(4))
            .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
            .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1));

    /**
     * There is no VERT here, so this shape has no voie libre aspect. Its ralentissement pair sits
     * at positions 5 and 6, one position earlier than in the seven- and nine-position layouts.
     */
    protected final FixedColorsSignalShape R2 = addShape("R2", "Chassis-Ecran R, Feux 2", "")
            .withLightColors(JAUNE, CACHE, CACHE, CACHE, JAUNE, JAUNE)
            .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
            .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
            .withAspect(signallingSystem.getRalentissement30(), c -> c.on(5, 6))
            .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(5, 6));

    /**
     * Position 1 is hidden, so there is no avertissement. Disque is on(2, 3), lighting JAUNE at 2
     * and ROUGE at 3 together.
     */
    protected final FixedColorsSignalShape R3 = addShape("R3", "Chassis-Ecran R, Feux 3", "")
            .withLightColors(CACHE, JAUNE, ROUGE, VERT, CACHE, CACHE)
            .withAspect(signallingSystem.getDisque(), c -> c.on(2, 3))
            .withAspect(signallingSystem.getVoieLibre(), c -> c.on(4));

    /**
     * Combines the visible positions of R1 and R2. It has JAUNE at 1, VERT at 4 and the yellow
     * pair at 5 and 6, so it offers both voie libre and ralentissement.
     */
    protected final FixedColorsSignalShape R4 = addShape("R4", "Chassis-Ecran R, Feux 4", "")
            .withLightColors(JAUNE, CACHE, CACHE, VERT, JAUNE, JAUNE)
            .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
            .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
            .withAspect(signallingSystem.getRalentissement30(), c -> c.on(5, 6))
            .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(5, 6))
            .withAspect(signallingSystem.getVoieLibre(), c -> c.on(4));

    /**
     * Combines the visible positions of R1 and R3. It has disque on positions 2 and 3,
     * avertissement and préavertissement on 1, and voie libre on 4, while 5 and 6 stay hidden.
     */
    protected final FixedColorsSignalShape R5 = addShape("R5", "Chassis-Ecran R, Feux 5", "")
            .withLightColors(JAUNE, JAUNE, ROUGE, VERT, CACHE, CACHE)
            .withAspect(signallingSystem.getDisque(), c -> c.on(2, 3))
            .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
            .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
            .withAspect(signallingSystem.getVoieLibre(), c -> c.on(4));

    /**
     * All six positions are visible. Its six aspects are exactly the union of those defined by the
     * other R shapes: disque, avertissement, préavertissement, ralentissement 30 and 60, and voie
     * libre.
     */
    protected final FixedColorsSignalShape R6 = addShape("R6", "Chassis-Ecran R, Feux 6", "")
            .withLightColors(JAUNE, JAUNE, ROUGE, VERT, JAUNE, JAUNE)
            .withAspect(signallingSystem.getDisque(), c -> c.on(2, 3))
            .withAspect(signallingSystem.getAvertissement(), c -> c.on(1))
            .withAspect(signallingSystem.getPreavertissement(), c -> c.flashing(1))
            .withAspect(signallingSystem.getRalentissement30(), c -> c.on(5, 6))
            .withAspect(signallingSystem.getRalentissement60(), c -> c.flashing(5, 6))
            .withAspect(signallingSystem.getVoieLibre(), c -> c.on(4));

}
