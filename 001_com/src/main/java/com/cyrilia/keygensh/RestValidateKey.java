package com.cyrilia.keygensh;

/**
 * Has no members; the request classes sit beside it in this package.
 */
public class RestValidateKey {
}
