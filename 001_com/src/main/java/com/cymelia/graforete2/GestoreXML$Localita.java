package com.cymelia.graforete2;

import java.util.HashMap;
import java.util.Map;

class Localita {

    String id;
    double angolo;
    Map<String, String> mappaDescrizioni;
    EtichettaLocalita etichettaLocalita;
    /**
     * Both maps and the label are created here, so none of them start out null.
     */
    Map<String, VerticeArcoLocalita> mapVerticiArcoLocalita;

    Localita() {
      this.mappaDescrizioni = new HashMap<String, String>();
      this.etichettaLocalita = new EtichettaLocalita();
      this.mapVerticiArcoLocalita = new HashMap<String, VerticeArcoLocalita>();
    }
  }
