package com.cymelia.graforete2;

import java.util.HashMap;
import java.util.Map;

class Linea {

    String id;
    Map<String, String> mappaDescrizioni;

    Linea() {
      // Created empty so descriptions can be added directly after construction.
      this.mappaDescrizioni = new HashMap<String, String>();
    }
  }
