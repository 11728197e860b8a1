/*
 * Every passenger trailer subclass reports isFreight as false.
 */
package com.cyrilia.trilogy.rollingstock.model.trailers;

abstract public class PassengerTrailer extends Trailer {

    @Override
    public boolean isFreight() {
        return false;
    }
    
}
