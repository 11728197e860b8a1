package com.cymelia.graforete2;

import java.util.LinkedList;

class Arco {

    String id;
    String refLinea;
    String refLocSrc;
    String refLocDst;
    int progressivo;
    LinkedList<VerticeArco> vertici;

    Arco() {
      // Built empty here so callers can append vertices without a null check.
      this.vertici = new LinkedList<VerticeArco>();
    }
  }
