/*
 * Holds one scheduled callback as read by SIG_Recall: conversation id, conversation start,
 * scheduled time, phone number, campaign, queue and agent, each set from the analytics response.
 */
package com.obdelia.purecloud.sigla;

import java.sql.Timestamp;

public class SIG_Recall_Row {

    private String id;
    private Timestamp timeref;
    private Timestamp dataSchedulazione;
    private String telefono;
    private String campagna;
    private String coda;
    private String agente;
    
    /**
     * String fields start empty so that columns with no data stay empty strings, while the two
     * timestamps stay null until set.
     */
    public SIG_Recall_Row() {
        id = "";
        telefono = "";
        campagna = "";
        coda = "";
        agente = "";
    }

    @Override
    public String toString() {
        // Starts with the bare id, then name=value pairs; null timestamps print as null.
        return id + ", timeref=" + timeref + ", dataSchedulazione=" + dataSchedulazione + ", telefono=" + telefono + ", campagna=" + campagna + ", coda=" + coda + ", agente=" + agente;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Timestamp getTimeref() {
        return timeref;
    }

    public void setTimeref(Timestamp timeref) {
        this.timeref = timeref;
    }

    public Timestamp getDataSchedulazione() {
        return dataSchedulazione;
    }

    public void setDataSchedulazione(Timestamp dataSchedulazione) {
        this.dataSchedulazione = dataSchedulazione;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public String getCampagna() {
        return campagna;
    }

    public void setCampagna(String campagna) {
        this.campagna = campagna;
    }

    public String getCoda() {
        return coda;
    }

    public void setCoda(String coda) {
        this.coda = coda;
    }

    public String getAgente() {
        return agente;
    }

    public void setAgente(String agente) {
        this.agente = agente;
    }
}
