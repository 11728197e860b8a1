/*
 * Fixed set of three constants, ARRIVAL, DEPARTURE and STOP, in that ordinal order.
 */
package com.cymelia.circolato;

enum TipoRitardo {

    ARRIVAL, DEPARTURE, STOP
}
