/*
 * Builds the lamp layouts that UK signals are drawn with. Each shape comes from the inherited
 * addShape builder. It lists lamp colours in order, with lamps numbered from 1. It chooses the
 * signals it applies to by type list, signal predicate or route predicate. It then maps each
 * aspect of the UKSignallingSystem singleton, reached through the inherited signallingSystem
 * field, to lamps that are lit steadily or flashing. The nested enum gives every lamp colour the
 * pair of colours used to draw it dark and lit.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.FixedColorsSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.RouteEntryAspectType;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalType;
import com.cyrilia.trilogy.regulations.signalling.SignallingRoute;

import java.awt.Color;

public class UKSignalShapeSource extends FixedColorsSignalShapeSource<UKSignallingSystem> implements SignalShapeSource {

    /**
     * Each shape field holds the result of its builder chain. All of them except bannerRepeater
     * are assigned in the constructor, after super(...) has supplied the signalling system.
     */
    protected final FixedColorsSignalShape shunt2AspectSignal;

    protected final FixedColorsSignalShape limitOfShuntSignal;

    protected final FixedColorsSignalShape bufferStop;
    protected final FixedColorsSignalShape main2aspect;
    protected final FixedColorsSignalShape distant2aspect;
    protected final FixedColorsSignalShape main3aspect;
    protected final FixedColorsSignalShape distant3aspect;
    protected final FixedColorsSignalShape main4aspect;
    protected final FixedColorsSignalShape main2aspectWithPositionLight;
    protected final FixedColorsSignalShape main3aspectWithPositionLight;
    protected final FixedColorsSignalShape main4aspectWithPositionLight;
    /**
     * This initializer runs after super(...) returns and before the constructor body, so
     * signallingSystem is already set and this shape is built before the shunt shape. Each banner
     * aspect lights exactly one lamp: on lights white lamp 1, off lights white lamp 2, and green
     * lights lamp 3.
     */
    protected final FixedColorsSignalShape bannerRepeater = addShape("BR", "Banner Repeater", "")
            .withLightColors(UKSignalLightColor.WHITE, UKSignalLightColor.WHITE, UKSignalLightColor.GREEN)
            .forTypes(SignalType.REPEATER_2_ASPECT, SignalType.REPEATER_3_ASPECT)
            .withAspect(signallingSystem.getBannerOnAspect(), c -> c.on(1))
            .withAspect(signallingSystem.getBannerOffAspect(), c -> c.on(2))
            .withAspect(signallingSystem.getBannerGreenAspect(), c -> c.on(3));

    /**
     * super(...) must come first, because every withAspect call below reads aspects from the
     * signalling system it stores. The shapes are then created in the order of the addShape calls.
     */
    public UKSignalShapeSource() {
        super(UKSignallingSystem.getInstance());
        // Lamps are WHITE, RED, WHITE. Green and call-on both light lamps 1 and 3, the two whites,
        // so those aspects look the same. Red lights lamp 2 together with white lamp 3.
        shunt2AspectSignal = addShape("S2A", "Shunt 2-aspect", "")
                .withLightColors(UKSignalLightColor.WHITE, UKSignalLightColor.RED, UKSignalLightColor.WHITE)
                .forTypes(SignalType.SHUNT_2_ASPECTS)
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(1, 3))
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(2, 3))
                .withAspect(signallingSystem.getCallOnAspect(), c -> c.on(1, 3));
        // Only the red aspect is defined. It lights both red lamps 2 and 3 and leaves white lamp 1
        // dark.
        limitOfShuntSignal = addShape("LOS", "Limit of shunt", "")
                .withLightColors(UKSignalLightColor.WHITE, UKSignalLightColor.RED, UKSignalLightColor.RED)
                .forTypes(SignalType.LIMIT_OF_SHUNT)
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(2, 3));
        // A single red lamp. Red is the only aspect this shape can show.
        bufferStop = addShape("BS", "Buffer stop", "")
                .withLightColors(UKSignalLightColor.RED)
                .forTypes(SignalType.BUFFER_STOP)
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(1));
        // Applies only to signals whose type is DISTANT. The steady and flashing forms of an
        // aspect use the same lamp, for example yellow on(2) and flashing yellow flashing(2).
        distant2aspect = addShape("D2A", "Distant 2-aspect", "")
                .withLightColors(UKSignalLightColor.GREEN, UKSignalLightColor.YELLOW)
                .withSignalPredicate(s -> s.getType() == SignalType.DISTANT)
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(1))
                .withAspect(signallingSystem.getYellowAspect(), c -> c.on(2))
                .withAspect(signallingSystem.getFlashingGreenAspect(), c -> c.flashing(1))
                .withAspect(signallingSystem.getFlashingYellowAspect(), c -> c.flashing(2));
        // There is no yellow lamp, so the yellow-diverging aspect lights green lamp 1, the same as
        // green. The position-light shape below also matches MAIN_2_ASPECTS; this one has no
        // call-on aspect.
        main2aspect = addShape("M2A", "Main 2-aspect", "")
                .withLightColors(UKSignalLightColor.GREEN, UKSignalLightColor.RED)
                .withSignalPredicate(s -> s.getType() == SignalType.MAIN_2_ASPECTS)
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(1))
                .withAspect(signallingSystem.getYellowDivergingAspect(), c -> c.on(1))
                .withAspect(signallingSystem.getFlashingGreenAspect(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(2));
        // Lamps 1-2 form the main head, and lamps 3-5 are the position-light group (WHITE, RED,
        // WHITE). Red lights the main red plus the red and white position lamps, so on(2, 4, 5).
        // Call-on lights the main red plus both white position lamps, so on(2, 3, 5).
        main2aspectWithPositionLight = addShape("M2APLS", "Main 2-aspect, with position lights", "")
                .withLightColors(UKSignalLightColor.GREEN, UKSignalLightColor.RED, UKSignalLightColor.WHITE,
                        UKSignalLightColor.RED, UKSignalLightColor.WHITE)
                .withSignalPredicate(s -> s.getType() == SignalType.MAIN_2_ASPECTS)
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(1))
                .withAspect(signallingSystem.getFlashingGreenAspect(), c -> c.flashing(1))
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(2, 4, 5))
                .withAspect(signallingSystem.getCallOnAspect(), c -> c.on(2, 3, 5));
        // Lamps 1 and 3 are yellow and lamp 2 is green. Single yellow uses lamp 3 only, while
        // double yellow lights lamps 1 and 3 together, steady or flashing.
        distant3aspect = addShape("D3A", "Distant 3-aspect", "")
                .withLightColors(UKSignalLightColor.YELLOW, UKSignalLightColor.GREEN, UKSignalLightColor.YELLOW)
                .withSignalPredicate(s -> s.getType() == SignalType.DISTANT_3_ASPECT)
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(2))
                .withAspect(signallingSystem.getFlashingGreenAspect(), c -> c.flashing(2))
                .withAspect(signallingSystem.getYellowAspect(), c -> c.on(3))
                .withAspect(signallingSystem.getFlashingYellowAspect(), c -> c.flashing(3))
                .withAspect(signallingSystem.getDoubleYellowAspect(), c -> c.on(1, 3))
                .withAspect(signallingSystem.getFlashingDoubleYellowAspect(), c -> c.flashing(1, 3));
        // Lamps are green, yellow, red, one per aspect colour. Yellow-diverging shares yellow lamp
        // 2 with plain yellow.
        main3aspect = addShape("M3A", "Main 3-aspect", "")
                .withLightColors(UKSignalLightColor.GREEN, UKSignalLightColor.YELLOW, UKSignalLightColor.RED)
                .withSignalPredicate(s -> s.getType() == SignalType.COMBINED_3_ASPECTS)
                .withRoutePredicate(s -> {
                    // Rejects the signal as soon as any of its route classes supports
                    // ENTRY_IN_OCCUPIED_BLOCK. With no route classes the loop never runs and the
                    // signal is accepted. A rejected signal can still match the position-light
                    // 3-aspect shape, which has no route predicate and offers call-on.
                    for (SignallingRoute routeClass : s.getRouteClasses())
                        if (routeClass.isAspectTypeSupported(RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK))
                            return false;
                    return true;
                })
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(1))
                .withAspect(signallingSystem.getFlashingGreenAspect(), c -> c.flashing(1))
                .withAspect(signallingSystem.getYellowAspect(), c -> c.on(2))
                .withAspect(signallingSystem.getFlashingYellowAspect(), c -> c.flashing(2))
                .withAspect(signallingSystem.getYellowDivergingAspect(), c -> c.on(2))
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(3));
        // Lamps 4 to 6 are the WHITE, RED, WHITE position group after the green, yellow and red
        // main lamps. Red lights 3, 5 and 6, and call-on lights 3, 4 and 6, so both show main red
        // plus two position lamps.
        main3aspectWithPositionLight = addShape("M3APLS", "Main 3-aspect, with position lights", "")
                .withLightColors(UKSignalLightColor.GREEN, UKSignalLightColor.YELLOW, UKSignalLightColor.RED,
                        UKSignalLightColor.WHITE, UKSignalLightColor.RED, UKSignalLightColor.WHITE)
                .withSignalPredicate(s -> s.getType() == SignalType.COMBINED_3_ASPECTS)
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(1))
                .withAspect(signallingSystem.getFlashingGreenAspect(), c -> c.flashing(1))
                .withAspect(signallingSystem.getYellowAspect(), c -> c.on(2))
                .withAspect(signallingSystem.getFlashingYellowAspect(), c -> c.flashing(2))
                .withAspect(signallingSystem.getYellowDivergingAspect(), c -> c.on(2))
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(3, 5, 6))
                .withAspect(signallingSystem.getCallOnAspect(), c -> c.on(3, 4, 6));
        // Green is lamp 2, between two yellows, and red is lamp 4. Double yellow lights 1 and 3.
        // Single yellow and yellow-diverging both light lamp 3 alone.
        main4aspect = addShape("M4A", "Main 4-aspect", "")
                .withLightColors(UKSignalLightColor.YELLOW, UKSignalLightColor.GREEN, UKSignalLightColor.YELLOW,
                        UKSignalLightColor.RED)
                .withSignalPredicate(s -> s.getType() == SignalType.COMBINED_4_ASPECTS)
                .withRoutePredicate(s -> {
                    // Same route check as the 3-aspect shape. A signal with any route class that
                    // supports ENTRY_IN_OCCUPIED_BLOCK is left to the position-light 4-aspect
                    // shape.
                    for (SignallingRoute routeClass : s.getRouteClasses())
                        if (routeClass.isAspectTypeSupported(RouteEntryAspectType.ENTRY_IN_OCCUPIED_BLOCK))
                            return false;
                    return true;
                })
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(2))
                .withAspect(signallingSystem.getFlashingGreenAspect(), c -> c.flashing(2))
                .withAspect(signallingSystem.getDoubleYellowAspect(), c -> c.on(1, 3))
                .withAspect(signallingSystem.getFlashingDoubleYellowAspect(), c -> c.flashing(1, 3))
                .withAspect(signallingSystem.getYellowAspect(), c -> c.on(3))
                .withAspect(signallingSystem.getFlashingYellowAspect(), c -> c.flashing(3))
                .withAspect(signallingSystem.getYellowDivergingAspect(), c -> c.on(3))
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(4));
        // The position group moves to lamps 5 to 7 because the main head has four lamps. Red
        // lights 4, 6 and 7, and call-on lights 4, 5 and 7.
        main4aspectWithPositionLight = addShape("M4APLS", "Main 4-aspect, with position lights", "")
                .withLightColors(UKSignalLightColor.YELLOW, UKSignalLightColor.GREEN, UKSignalLightColor.YELLOW,
                        UKSignalLightColor.RED, UKSignalLightColor.WHITE, UKSignalLightColor.RED,
                        UKSignalLightColor.WHITE)
                .withSignalPredicate(s -> s.getType() == SignalType.COMBINED_4_ASPECTS)
                .withAspect(signallingSystem.getGreenAspect(), c -> c.on(2))
                .withAspect(signallingSystem.getFlashingGreenAspect(), c -> c.flashing(2))
                .withAspect(signallingSystem.getDoubleYellowAspect(), c -> c.on(1, 3))
                .withAspect(signallingSystem.getFlashingDoubleYellowAspect(), c -> c.flashing(1, 3))
                .withAspect(signallingSystem.getYellowAspect(), c -> c.on(3))
                .withAspect(signallingSystem.getFlashingYellowAspect(), c -> c.flashing(3))
                .withAspect(signallingSystem.getYellowDivergingAspect(), c -> c.on(3))
                .withAspect(signallingSystem.getRedAspect(), c -> c.on(4, 6, 7))
                .withAspect(signallingSystem.getCallOnAspect(), c -> c.on(4, 5, 7));
    }

    /**
     * Returns true for this source whatever the shape or signal.
     */
    @Override
    public boolean isAspectIndependent() {
        return true;
    }

    /**
     * Each lamp colour has a dark and a lit colour. These pairs are passed to the enum
     * constructors below.
     */
    private static final Color GREEN_OFF = new Color(0x548942);
    private static final Color GREEN_ON = new Color(0x40FF00);
    private static final Color YELLOW_OFF = new Color(0x999233);
    private static final Color YELLOW_ON = new Color(0xffed00);
    private static final Color RED_OFF = new Color(0x92393C);
    private static final Color RED_ON = new Color(0xff0008);
    private static final Color WHITE_OFF = new Color(0x666666);
    private static final Color WHITE_ON = new Color(0xffffff);

    /**
     * Each constant carries a display name plus the dark and lit colours returned by getOff and
     * getOn.
     */
    public enum UKSignalLightColor implements SignallingSignalLightColor {
        YELLOW("Yellow", YELLOW_OFF, YELLOW_ON),
        RED("Red", RED_OFF, RED_ON),
        GREEN("Green", GREEN_OFF, GREEN_ON),
        WHITE("Blanc", WHITE_OFF, WHITE_ON),
        /**
         * Black in both states, so a MISSING lamp looks the same lit or dark.
         */
        MISSING("Missing", Color.BLACK, Color.BLACK);

        private final String name;
        private final Color off, on;

        UKSignalLightColor(String name, Color off, Color on) {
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
            // No constant is hidden, MISSING included.
            return false;
        }

        @Override
        public String toString() {
            // Returns the stored display name rather than the constant name, so WHITE prints as
            // "Blanc".
            return name;
        }
    }
}
