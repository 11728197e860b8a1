/*
 * Every freight trailer subclass reports isFreight as true.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

abstract public class FreightTrailer extends Trailer {

    @Override
    public boolean isFreight() {
        return true;
    }
}
