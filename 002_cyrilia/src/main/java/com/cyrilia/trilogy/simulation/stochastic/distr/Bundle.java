/*
 * Fetches localized texts for ANY and the three delay states from this package's NbBundle
 * messages, each method reading the key that matches its own name.
 */
package com.cyrilia.trilogy.simulation.stochastic.distr;

import org.openide.util.NbBundle;

class Bundle
{
    static String ANY()
    {
        return NbBundle.getMessage(Bundle.class, "ANY");
    }

    static String DELAYED_DN()
    {
        return NbBundle.getMessage(Bundle.class, "DELAYED_DN");
    }

    static String EARLY_DN()
    {
        return NbBundle.getMessage(Bundle.class, "EARLY_DN");
    }

    static String ON_TIME_DN()
    {
        return NbBundle.getMessage(Bundle.class, "ON_TIME_DN");
    }

    private Bundle()
    {
    }
}
