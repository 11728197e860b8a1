/*
 * Wraps a list of DatiCambioNumero and prints their numero values without duplicates, in
 * first-seen order, joined by a comma and a space.
 */
package com.cymelia.fondamentali;

import com.cymelia.strutture.DatiCambioNumero;

import java.util.List;
import java.util.stream.Collectors;

public class NumberList {
    private final List<DatiCambioNumero> numbers;

    public NumberList(List<DatiCambioNumero> numbers) {
        this.numbers = numbers;
    }

    public DatiCambioNumero first() {
        // Throws if the list is empty.
        return numbers.get(0);
    }

    @Override
    public String toString() {
        return numbers.stream().map(n -> n.numero).distinct().collect(Collectors.joining(", "));
    }
}
