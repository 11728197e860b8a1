package com.cymelia.graforete2;

/**
 * Both coordinates start at 0.0 until assigned.
 */
class VerticeArco {
    double latitudine;
    double longitudine;
  }
