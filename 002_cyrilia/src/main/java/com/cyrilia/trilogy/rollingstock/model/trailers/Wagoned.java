/*
 * Exposes one wagon together with a count of such wagons.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

public interface Wagoned {
    Wagon getWagon();
    
    int getNumberOfWagons();
}
