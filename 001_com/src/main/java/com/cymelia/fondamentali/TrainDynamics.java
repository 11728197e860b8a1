/*
 * A serializable bundle of six train dynamics parameters, each a public double defaulting to 100
 * except aderenza, which defaults to 125.
 */
package com.cymelia.fondamentali;

import java.io.Serializable;

public class TrainDynamics implements Serializable {
    public double accelerazioneSalita = 100.0;
    public double accelerazioneDiscesa = 100.0;
    public double regime = 100.0;
    public double vMaxConvoglio = 100.0;
    public double frenatura = 100.0;
    public double aderenza = 125.0;
}
