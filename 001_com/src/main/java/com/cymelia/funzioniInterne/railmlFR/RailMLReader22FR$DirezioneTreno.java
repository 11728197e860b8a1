package com.cymelia.funzioniInterne.railmlFR;

/**
 * Direction of travel of a train.
 */
enum RailMLReader22FR$DirezioneTreno {
   Diretto,
   Inverso;
}
