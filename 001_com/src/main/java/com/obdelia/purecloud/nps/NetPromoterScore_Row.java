/*
 * Mutable holder for one NPS settings row. Its six fields map to the table columns that
 * NetPromoterScore reads and writes: coda to key, active to Attivo, titolo to Titolo, msg_iniziale
 * and msg_finale to the two message columns, and division_id to Id_Divisione. No value is
 * validated, and nulls are accepted.
 */
package com.obdelia.purecloud.nps;

public class NetPromoterScore_Row {

    /**
     * Row key: used in the update path and sent as "key" in the body.
     */
    private String coda;
    private boolean active;
    private String titolo;
    private String msg_iniziale;
    private String msg_finale;
    /**
     * Compared exactly against the division filter when rows are read.
     */
    private String division_id;

    /**
     * Leaves every string null and active false. A null string would be sent as the text null if
     * written.
     */
    public NetPromoterScore_Row() {
    }

    public NetPromoterScore_Row(String coda, boolean active, String titolo, String msg_iniziale, String msg_finale, String division_id) {
        this.coda = coda;
        this.active = active;
        this.titolo = titolo;
        this.msg_iniziale = msg_iniziale;
        this.msg_finale = msg_finale;
        this.division_id = division_id;
    }

    @Override
    public String toString() {
        // Starts with the bare key without a label, then lists the other fields.
        return this.coda + ", active=" + active + ", titolo=" + titolo + ", msg_iniziale=" + msg_iniziale + ", msg_finale=" + msg_finale + ", division_id=" + division_id;
    }


    /*
     * 
     * GETTERS & SETTERS
     *
     */
    public String getCoda() {
        return coda;
    }

    public void setCoda(String coda) {
        this.coda = coda;
    }

    public boolean isActive() {
        return active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public String getTitolo() {
        return titolo;
    }

    public void setTitolo(String titolo) {
        this.titolo = titolo;
    }

    public String getMsg_iniziale() {
        return msg_iniziale;
    }

    public void setMsg_iniziale(String msg_iniziale) {
        this.msg_iniziale = msg_iniziale;
    }

    public String getMsg_finale() {
        return msg_finale;
    }

    public void setMsg_finale(String msg_finale) {
        this.msg_finale = msg_finale;
    }

    public String getDivision_id() {
        return division_id;
    }

    public void setDivision_id(String division_id) {
        this.division_id = division_id;
    }

}
