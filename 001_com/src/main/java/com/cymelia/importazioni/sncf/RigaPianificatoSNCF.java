/*
 * One planned timetable row: a train and date at a locality, with nullable arrival, transit and
 * departure times and a passage kind.
 */
package com.cymelia.importazioni.sncf;

import com.cymelia.strutture.IDatiComposizione;

import java.util.Date;

class RigaPianificatoSNCF{
    Date data;
    String numeroTreno;
    Integer idCategoria;
    Integer idLocalita;
    IDatiComposizione composizione;
    Integer idArco;
    Integer oraArrivo;
    Integer oraTransito;
    Integer oraPartenza;
    TipoPassaggio tipoPassaggio;

    public enum TipoPassaggio {
        
        P(),
        D(),
        A();
    }
}
