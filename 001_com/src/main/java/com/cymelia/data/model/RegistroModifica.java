/*
 * Holds one change log entry: sequence number, text and modification date.
 */
package com.cymelia.data.model;

import java.util.Date;

/**
 * Registro delle modifiche
 *
 */
public class RegistroModifica
{

    public int progressivo;
    public String testo;
    public Date dataModifica;

    public RegistroModifica()
    {
    }
}
