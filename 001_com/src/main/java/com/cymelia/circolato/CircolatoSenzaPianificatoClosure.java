/*
 * Takes the difference between the oraPartenza values of two DatiCircolatoTrenoLocalita records
 * and reports it to the consumer, then returns the second record, so that when folding a sequence
 * each call compares neighbouring records.
 */
package com.cymelia.circolato;

import com.cymelia.strutture.DatiCircolatoTrenoLocalita;

import java.util.function.BinaryOperator;
import java.util.function.Consumer;

class CircolatoSenzaPianificatoClosure implements BinaryOperator<DatiCircolatoTrenoLocalita> {

    final CircolatoSenzaPianificato pianificato;
    final Consumer consumer;

    CircolatoSenzaPianificatoClosure(CircolatoSenzaPianificato pianificato, Consumer consumer) {
        this.pianificato = pianificato;
        this.consumer = consumer;
    }

    @Override
    public DatiCircolatoTrenoLocalita apply(DatiCircolatoTrenoLocalita d1, DatiCircolatoTrenoLocalita d2) {
        int interval = d2.oraPartenza - d1.oraPartenza;

        // Zero gaps and gaps of 3600 or more are dropped while negative gaps pass; for example
        // 36000 followed by 36300 reports 300.
        if (interval != 0 && interval < 3600) {
            consumer.accept(interval);
        }
        return d2;
    }
}
