/*
 * Maps the aspects of GermanHVSignallingSystem to coloured positions on three signal shapes, each
 * chosen by a SignalType predicate. Main signals use positions 1 to 4 and distant signals use 1
 * and 2. The combined shape reuses the main layouts on 1 to 4 and moves the distant layouts to 5
 * and 6.
 */
package com.cyrilia.trilogy.regulations.signalling.systems;

import com.cyrilia.trilogy.regulations.signalling.SearchlightSignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalShapeSource;
import com.cyrilia.trilogy.regulations.signalling.SignalType;

import java.awt.Color;

public class GermanHVSignalShapeSource extends SearchlightSignalShapeSource<GermanHVSignallingSystem>
        implements SignalShapeSource {

  protected static final Color VERDE = new Color(0x40FF00);
  protected static final Color GIALLO = new Color(0xFFED00);
  protected static final Color ROSSO = new Color(0xFF0008);
  protected static final Color BIANCO = new Color(0xFFFFFF);
  /**
   * OFF is not used by any aspect below; it is handed to the superclass constructor.
   */
  protected static final Color OFF = new Color(0x222222);

  /**
   * Field initializers run after the super(...) call, which receives
   * GermanHVSignallingSystem.getInstance(). Every index passed to fixed stays between 1 and the
   * last argument of addShape, here 4.
   */
  protected final SearchlightSignalShape main =
          addShape("Hp", "Main", "", 4)
          .withSignalPredicate(s -> s.getType() == SignalType.MAIN_2_ASPECTS)
          .withAspect(signallingSystem.getAspectHp0(), c -> c
                  .fixed(2, ROSSO)
                  .fixed(3, ROSSO))
          .withAspect(signallingSystem.getAspectHp1(), c -> c
                  .fixed(1, VERDE))
          .withAspect(signallingSystem.getAspectHp2(), c -> c
                  .fixed(1, VERDE)
                  .fixed(4, GIALLO));

  /**
   * Positions run from 1 to 2, matching the 2 given to addShape.
   */
  protected final SearchlightSignalShape distant =
          addShape("Vr", "Distant", "", 2)
          .withSignalPredicate(s -> s.getType() == SignalType.DISTANT)
          .withAspect(signallingSystem.getAspectVr0(), c -> c
                  .fixed(1, GIALLO)
                  .fixed(2, GIALLO))
          .withAspect(signallingSystem.getAspectVr1(), c -> c
                  .fixed(1, VERDE)
                  .fixed(2, VERDE))
          .withAspect(signallingSystem.getAspectVr2(), c -> c
                  .fixed(1, VERDE)
                  .fixed(2, GIALLO));

  /**
   * Matches only COMBINED_3_ASPECTS. The Vr aspects use the same colours as in distant, moved from
   * positions 1 and 2 to 5 and 6.
   */
  protected final SearchlightSignalShape combined =
          addShape("Hp+Vr", "Combined", "", 6)
          .withSignalPredicate(s -> s.getType() == SignalType.COMBINED_3_ASPECTS)
          .withAspect(signallingSystem.getAspectHp0(), c -> c
                  .fixed(2, ROSSO)
                  .fixed(3, ROSSO))
          .withAspect(signallingSystem.getAspectHp1(), c -> c
                  .fixed(1, VERDE))
          .withAspect(signallingSystem.getAspectHp2(), c -> c
                  .fixed(1, VERDE)
                  .fixed(4, GIALLO))
          .withAspect(signallingSystem.getAspectVr0(), c -> c
                  .fixed(5, GIALLO)
                  .fixed(6, GIALLO))
          .withAspect(signallingSystem.getAspectVr1(), c -> c
                  .fixed(5, VERDE)
                  .fixed(6, VERDE))
          .withAspect(signallingSystem.getAspectVr2(), c -> c
                  .fixed(5, VERDE)
                  .fixed(6, GIALLO));

  public GermanHVSignalShapeSource() {
    super(GermanHVSignallingSystem.getInstance(), OFF);
  }

  @Override
  public boolean isAspectIndependent() {
    // Returns true for every call, with no condition.
    return true;
  }
}
