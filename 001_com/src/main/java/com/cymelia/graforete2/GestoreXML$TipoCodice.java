package com.cymelia.graforete2;

/**
 * Plain holder whose fields both start as null.
 */
class TipoCodice {
  String id;
  String nome;
}
