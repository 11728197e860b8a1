package com.cymelia.orarioGrafico;

/**
 * Runs the controller's load on its own thread so the event thread is not blocked; it uses cst,
 * not controllo.
 */
class ControlloStoricoTracce$ThreadCaricamento extends Thread {

    ControlloStoricoTracce cst;
    final ControlloStoricoTracce controllo;

    public ControlloStoricoTracce$ThreadCaricamento(ControlloStoricoTracce controllostoricotracce, ControlloStoricoTracce cst) {
        super();
        controllo = controllostoricotracce;
        this.cst = cst;
    }

    @Override
    public void run() {
        cst.carica();
    }
}
