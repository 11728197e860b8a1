package com.cyrilia.microaggr.model;

/** A method under which the TDS is released.
 *
 * <p>The releasing method can either be elastic, releasing after clearance
 * of the reference TDS, or anelastic, releasing together with a following
 * reference TDS.
 * 
 */
public class TdsReleasing {
    /**
     * Only ELASTIC is tested; any other mode counts as anelastic.
     */
    private static final int ELASTIC = 1;
    private static final int ANELASTIC = 2;
    
    private final Tds referenceTds;
    private final int releaseTime;
    private final int mode;
  
    /**
     * Instances are created only through the two factory methods, so mode is always one of the two
     * constants.
     */
    private TdsReleasing(Tds referenceTds, int releaseTime, int mode) {
        this.referenceTds = referenceTds;
        this.releaseTime = releaseTime;
        this.mode = mode;
    }
    
    /** Creates an elastic releasing mode, which releases the
     * modeled TDS after clearance of the given TDS.
     * 
     * @param referenceTds A clearing TDS.
     * @param releaseTime A release time after clearance.
     * @return An elastic releasing mode.
     */
    public static TdsReleasing afterClearing(Tds referenceTds, int releaseTime) {
        return new TdsReleasing(referenceTds, releaseTime, ELASTIC);
    }

    /** Creates an anelastic releasing mode, which releases the modeled TDS
     * together with a following TDS.
     *
     * @param referenceTds The following TDS.
     * @param releaseTime The release time.
     * @return An anelastic releasing mode.
     */
    public static TdsReleasing withFollowingTds(Tds referenceTds,
                                                int releaseTime) {
        return new TdsReleasing(referenceTds, releaseTime, ANELASTIC);
    }

    /** Gets the reference TDS for releasing.
     * 
     * @return The reference TDS for releasing.
     */
    public Tds getReferenceTds() {
        return referenceTds;
    }

    /** Gets the modeled release time.
     * 
     * @return The modeled release time.
     */
    public int getReleaseTime() {
        return releaseTime;
    }

    /**
     * Checks if the releasing of the modeled TDS is elastic.
     *
     * @return {@code true} iff the releasing of the modeled TDS is elastic.
     */
    public boolean isElastic() {
        return mode == ELASTIC;
    }

    /** Creates an identical copy of this object.
     * 
     * @return A copy of this object.
     */
    public TdsReleasing copy() {
        // All fields are final, so the copy is a new object but holds the same reference TDS.
        return new TdsReleasing(referenceTds, releaseTime, mode);
    }
}
