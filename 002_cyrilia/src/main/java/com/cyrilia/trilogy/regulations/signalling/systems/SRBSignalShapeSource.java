/*
 * Defines how each Serbian signal head is drawn: every shape lists its lamps in order and maps
 * aspects of the shared SRBSignallingSystem instance to the lamps that are lit steady or flashing.
 * The constructor hands the looked-up system to the superclass, and the field initializers then
 * register four shapes through addShape. As a result, the shape codes and aspect getters are
 * resolved only after super(...) returns. Lamp colours come from the nested enum, which pairs an
 * unlit and a lit Color for each of the three lamp colours.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.FixedColorsSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;

import java.awt.Color;

public class SRBSignalShapeSource extends FixedColorsSignalShapeSource<SRBSignallingSystem> implements SignalShapeSource {

    public static final String DISTANT_2_ASPECT = "2D";
    public static final String MAIN_2_ASPECT = "2M";
    public static final String MAIN_3_ASPECT = "3M";
    public static final String MAIN_3_ASPECT_DIVERGING = "4M";
    
    /**
     * Java runs the shape field initializers below only after this super call returns, even though
     * they appear after the constructor in the source.
     */
    public SRBSignalShapeSource() {
        super(SRBSignallingSystem.getInstance());
    }
    
    /**
     * Lamp numbers passed to on and flashing count from 1 in withLightColors order, so here 1 is
     * green and 2 is yellow; this head has no red lamp and no red aspect.
     */
    protected final FixedColorsSignalShape distant2aspect = addShape(DISTANT_2_ASPECT, "Distant 2-aspect Signal", "")
            .withLightColors(SRBSignalLightColor.GREEN, SRBSignalLightColor.YELLOW)
            .withAspect(signallingSystem.getGreenAspect(), (s) -> s.on(1))
            .withAspect(signallingSystem.getYellowAspect(), (s) -> s.on(2))
            .withAspect(signallingSystem.getFlashingGreenAspect(), (s) -> s.flashing(1));

    protected final FixedColorsSignalShape main2aspect = addShape(MAIN_2_ASPECT, "Main 2-aspect Signal", "")
            .withLightColors(SRBSignalLightColor.GREEN, SRBSignalLightColor.RED)
            .withAspect(signallingSystem.getGreenAspect(), (s) -> s.on(1))
            .withAspect(signallingSystem.getRedAspect(), (s) -> s.on(2));
    
    protected final FixedColorsSignalShape main3aspect = addShape(MAIN_3_ASPECT, "Main 3-aspect Signal", "")
            .withLightColors(SRBSignalLightColor.GREEN, SRBSignalLightColor.RED, SRBSignalLightColor.YELLOW)
            .withAspect(signallingSystem.getGreenAspect(), (s) -> s.on(1))
            .withAspect(signallingSystem.getFlashingGreenAspect(), (s) -> s.flashing(1))
            .withAspect(signallingSystem.getRedAspect(), (s) -> s.on(2))
            .withAspect(signallingSystem.getYellowAspect(), (s) -> s.on(3));
    
    /**
     * The two yellow lamps are told apart by position: lamp 1 flashes for flashing yellow and lamp
     * 4 shows steady yellow. The red-plus-flashing-yellow aspect lights red lamp 2 steady while
     * lamp 4 flashes.
     */
    protected final FixedColorsSignalShape main3aspectDiverging = addShape(MAIN_3_ASPECT_DIVERGING, "Main 3-aspect Signal for diverging routes", "")
            .withLightColors(SRBSignalLightColor.YELLOW, SRBSignalLightColor.RED, SRBSignalLightColor.GREEN, SRBSignalLightColor.YELLOW)
            .withAspect(signallingSystem.getFlashingYellowAspect(), (s) -> s.flashing(1))
            .withAspect(signallingSystem.getRedAspect(), (s) -> s.on(2))
            .withAspect(signallingSystem.getGreenAspect(), (s) -> s.on(3))
            .withAspect(signallingSystem.getFlashingGreenAspect(), (s) -> s.flashing(3))
            .withAspect(signallingSystem.getYellowAspect(), (s) -> s.on(4))
            .withAspect(signallingSystem.getRedFlashingYellowAspect(), (s) -> s.on(2).flashing(4));
    
    private static final Color GREEN_OFF = new Color(0x548942);
    private static final Color GREEN_ON = new Color(0x40FF00);
    private static final Color YELLOW_OFF = new Color(0x999233);
    private static final Color YELLOW_ON = new Color(0xFFED00);
    private static final Color RED_OFF = new Color(0x92393C);
    private static final Color RED_ON = new Color(0xFF0008);
    
    /**
     * Each constant carries a display name, which toString returns, and the colours its lamp shows
     * when dark and when lit; isHidden is false for all three.
     */
    public static enum SRBSignalLightColor implements SignallingSignalLightColor {
        YELLOW("Yellow", YELLOW_OFF, YELLOW_ON),
        RED("Red", RED_OFF, RED_ON),
        GREEN("Green", GREEN_OFF, GREEN_ON);

        private final String name;
        private final Color off;
        private final Color on;

        private SRBSignalLightColor(String name, Color off, Color on) {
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
}
