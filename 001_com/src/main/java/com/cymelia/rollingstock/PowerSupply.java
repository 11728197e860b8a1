package com.cymelia.rollingstock;

import java.util.ArrayList;

/**
 * A power supply with its tractive power curve.
 */
public class PowerSupply {

    /**
     * The unique UUID of the power supply.
     */
    public String uuid;

    /**
     * The name of the power supply.
     */
    public String name;

    /**
     * The tractive power curve of the power supply.
     */
    public ArrayList<TractivePoint> tractivePoints = new ArrayList<>();

    /**
     * Gets the largest value, over all curve points, of the speed (converted
     * back from km/h) times the tractive effort, scaled by 1000 and rounded.
     * 
     * @return The largest such value, or 0 when there are no points.
     */
    public int getMaxSpeed() {
        // Starting at 0 gives 0 for an empty curve, and negative products never win.
        int maxSpeed = 0;
        for (TractivePoint tractivePoint : tractivePoints) {
            // Dividing by 3.6 undoes the km/h conversion: 90 km/h and 200 effort give 25 * 200 *
            // 1000 = 5000000; larger products overflow the int cast.
            maxSpeed = Math.max(maxSpeed, (int) Math.round(tractivePoint.speed * tractivePoint.tractiveEffort / 3.6 * 1000));
        }
        return maxSpeed;
    }

}
