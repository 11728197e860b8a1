/*
 * Describes how SBB-N signals are drawn. Each shape is a named list of coloured lamps, and each
 * aspect of the SBB-N signalling system is mapped to the lamps lit for it. The nested enum
 * supplies an unlit and a lit shade for each lamp colour. Shapes are registered with addShape in
 * field initializers that read aspects from the system instance fetched through Lookup, so that
 * instance must be registered before this class is built.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.FixedColorsSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;

import java.awt.Color;

public class SBBNSignalShapeSource extends
        FixedColorsSignalShapeSource<SBBNSignallingSystem>
        implements SignalShapeSource {
    
    /**
     * Kept alongside the instance given to the superclass because the shape initializers below
     * call its aspect getters. Field initializers run in textual order, so this line must stay
     * above every shape field, or the shapes would see null.
     */
    private final SBBNSignallingSystem signallingSystem = SBBNSignallingSystem.getInstance();

    public SBBNSignalShapeSource() {
        super(SBBNSignallingSystem.getInstance());
    }
    
    
    /**
     * Each colour has a dim shade for an unlit lamp and a bright shade for a lit one.
     */
    private static final Color GREEN_OFF = new Color(0x548942);
    private static final Color GREEN_ON = new Color(0x40FF00);
    
    private static final Color YELLOW_OFF = new Color(0x999233);
    private static final Color YELLOW_ON = new Color(0xFFED00);
    
    private static final Color RED_OFF = new Color(0x92393C);
    private static final Color RED_ON = new Color(0xFF0008);
    
    /**
     * Lamp colours used by these shapes; no colour is hidden, and toString returns the display
     * name.
     */
    public static enum SBBNSignalLightColor implements
            SignallingSignalLightColor {        
        YELLOW("Yellow", YELLOW_OFF, YELLOW_ON),
        RED("Red", RED_OFF, RED_ON),
        GREEN("Green", GREEN_OFF, GREEN_ON);
        
        private final String name;
        private final Color off;
        private final Color on;
        
        private SBBNSignalLightColor(String name, Color off, Color on) {
            this.name = name;
            this.off = off;
            this.on = on;
        }

        @Override
        public Color getOff() {
            return off;
        }

        @Override
        public Color getOn() {
            return on;
        }
        
        @Override
        public boolean isHidden() {
            return false;
        }
        
        @Override
        public String toString() {
            return name;
        }
        
    }

    /**
     * The arguments to on select lamps by their position in the withLightColors list, counting
     * from 1. Here 1 is green and 2 is yellow.
     */
    protected final FixedColorsSignalShape distant2aspect = addShape(
            "2A", "Avanzato 2-aspetti", "").
            withLightColors(SBBNSignalLightColor.GREEN, SBBNSignalLightColor.YELLOW)
            .withAspect(signallingSystem.getViaLiberaAspect(), c -> c.on(1))
            .withAspect(signallingSystem.getAvvertimentoAspect(), c -> c.on(2));

    protected final FixedColorsSignalShape main3aspect = addShape(
            "3P", "Main 3-aspetti", "").
            withLightColors(SBBNSignalLightColor.GREEN, SBBNSignalLightColor.YELLOW, SBBNSignalLightColor.RED)
            .withAspect(signallingSystem.getViaLiberaAspect(), c -> c.on(1))
            .withAspect(signallingSystem.getAvvertimentoAspect(), c -> c.on(2))
            .withAspect(signallingSystem.getFermataAspect(), c -> c.on(3));

    
    /**
     * Lamp 4 is a second yellow, so Preavvertimento lights both yellows (2 and 4), while
     * Avvertimento lights only lamp 2.
     */
    protected final FixedColorsSignalShape main4aspect = addShape(
            "4P", "Main 4-aspetti", "").
            withLightColors(SBBNSignalLightColor.GREEN, SBBNSignalLightColor.YELLOW, SBBNSignalLightColor.RED,
                    SBBNSignalLightColor.YELLOW)
            .withAspect(signallingSystem.getViaLiberaAspect(), c -> c.on(1))
            .withAspect(signallingSystem.getPreavvertimentoAspect(), c -> c.on(2, 4))
            .withAspect(signallingSystem.getAvvertimentoAspect(), c -> c.on(2))
            .withAspect(signallingSystem.getFermataAspect(), c -> c.on(3));
    
    /**
     * Same four lamps as 4P, but the 2+4 pattern here shows Avviso di velocità instead of
     * Preavvertimento.
     */
    protected final FixedColorsSignalShape main3aspectDiverging = addShape(
            "4Pv", "Main 3-aspetti con indicazione velocità", "").
            withLightColors(SBBNSignalLightColor.GREEN, SBBNSignalLightColor.YELLOW, SBBNSignalLightColor.RED,
                    SBBNSignalLightColor.YELLOW)
            .withAspect(signallingSystem.getViaLiberaAspect(), c -> c.on(1))
            .withAspect(signallingSystem.getAvvertimentoAspect(), c -> c.on(2))
            .withAspect(signallingSystem.getFermataAspect(), c -> c.on(3))
            .withAspect(signallingSystem.getAvvisoDiVelocitaAspect(), c -> c.on(2, 4));

    /**
     * Adds Esecuzione di velocità as green plus the lower yellow (1 and 4), so this shape carries
     * both speed aspects, 2+4 and 1+4.
     */
    protected final FixedColorsSignalShape combined4aspectDiverging = addShape(
            "4Pc", "Combined 3-aspetti con indicazione velocità", "").
            withLightColors(SBBNSignalLightColor.GREEN, SBBNSignalLightColor.YELLOW, SBBNSignalLightColor.RED,
                    SBBNSignalLightColor.YELLOW)
            .withAspect(signallingSystem.getViaLiberaAspect(), c -> c.on(1))
            .withAspect(signallingSystem.getAvvertimentoAspect(), c -> c.on(2))
            .withAspect(signallingSystem.getEsecuzioneDiVelocitaAspect(), c -> c.on(1, 4))
            .withAspect(signallingSystem.getFermataAspect(), c -> c.on(3))
            .withAspect(signallingSystem.getAvvisoDiVelocitaAspect(), c -> c.on(2, 4));
    
    /**
     * A fifth lamp, another yellow, is used only by Ingresso in binario occupato, lit together
     * with lamp 2.
     */
    protected final FixedColorsSignalShape main3aspectEntryInOccupiedRoute = addShape(
            "4Po", "Combined 3-aspetti con binario occupato", "").
            withLightColors(SBBNSignalLightColor.GREEN, SBBNSignalLightColor.YELLOW, SBBNSignalLightColor.RED,
                    SBBNSignalLightColor.YELLOW, SBBNSignalLightColor.YELLOW)
            .withAspect(signallingSystem.getViaLiberaAspect(), c -> c.on(1))
            .withAspect(signallingSystem.getAvvertimentoAspect(), c -> c.on(2))
            .withAspect(signallingSystem.getEsecuzioneDiVelocitaAspect(), c -> c.on(1, 4))
            .withAspect(signallingSystem.getFermataAspect(), c -> c.on(3))
            .withAspect(signallingSystem.getAvvisoDiVelocitaAspect(), c -> c.on(2, 4))
            .withAspect(signallingSystem.getIngressoInBinarioOccupatoAspect(), c -> c.on(2, 5));
}
