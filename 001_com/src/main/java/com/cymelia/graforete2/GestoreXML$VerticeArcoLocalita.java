package com.cymelia.graforete2;

import com.cymelia.strutture.DatiArcoLocalita;

class VerticeArcoLocalita {
    int posizione;
    DatiArcoLocalita.LatoStazione lato;
    /**
     * The enum type comes from DatiArcoLocalita; this field starts out null.
     */
    String refArco;
  }
