/*
 * Holds one queue's id, name and five int counters, which start at zero, so a counter that no
 * query sets reads 0.
 */
package com.obdelia.betflag.performance;

public class RT_BETFLAG_002_Row {

    private String id;
    private String name;
    /**
     * Count of the nOffered metric for inbound conversations today.
     */
    private int totRicevute;
    /**
     * Count of the tAnswered metric for the same conversations.
     */
    private int totGestite;
    /**
     * Count of the oInteracting observation, set from voice groups only.
     */
    private int totInGestione;
    /**
     * Count of the oWaiting observation, set from voice groups only.
     */
    private int totInAttesa;
    /**
     * Count of the tAbandon metric, limited to conversations whose disconnectType is peer.
     */
    private int totAbbandonate;

    /**
     * Prints every field in declaration order, which is useful in logs.
     */
    @Override
    public String toString() {
        return "RT_BETFLAG_002_Row{"
                + "id=" + id
                + ", name=" + name 
                + ", totRicevute=" + totRicevute 
                + ", totGestite=" + totGestite 
                + ", totInGestione=" + totInGestione 
                + ", totInAttesa=" + totInAttesa 
                + ", totAbbandonate=" + totAbbandonate + '}';
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getTotRicevute() {
        return totRicevute;
    }

    public void setTotRicevute(int totRicevute) {
        this.totRicevute = totRicevute;
    }

    public int getTotGestite() {
        return totGestite;
    }

    public void setTotGestite(int totGestite) {
        this.totGestite = totGestite;
    }

    public int getTotInGestione() {
        return totInGestione;
    }

    public void setTotInGestione(int totInGestione) {
        this.totInGestione = totInGestione;
    }

    public int getTotInAttesa() {
        return totInAttesa;
    }

    public void setTotInAttesa(int totInAttesa) {
        this.totInAttesa = totInAttesa;
    }

    public int getTotAbbandonate() {
        return totAbbandonate;
    }

    public void setTotAbbandonate(int totAbbandonate) {
        this.totAbbandonate = totAbbandonate;
    }    
}
