/*
 * One agent's line in the ticket report: the user id and name, plus int ticket counts that
 * SinRep004Ticket.getQuery1Data fills.
 */
package com.obdelia.purecloud.sinergia.sinrep004ticket;

public class SinRep004TicketRow {
    private String agentName = null;
    private String id = null;
    /**
     * All counts start at 0, so any count that getQuery1Data never sets stays 0.
     */
    private int tkAperti = 0;
    private int tkLavorati = 0;
    private int tkGestiti = 0;

    public SinRep004TicketRow() {
    }

    public String getAgentName() {
        return agentName;
    }

    public void setAgentName(String agentName) {
        this.agentName = agentName;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getTkAperti() {
        return tkAperti;
    }

    public void setTkAperti(int tkAperti) {
        this.tkAperti = tkAperti;
    }

    public int getTkLavorati() {
        return tkLavorati;
    }

    public void setTkLavorati(int tkLavorati) {
        this.tkLavorati = tkLavorati;
    }

    public int getTkGestiti() {
        return tkGestiti;
    }

    public void setTkGestiti(int tkGestiti) {
        this.tkGestiti = tkGestiti;
    }

    @Override
    public String toString() {
        return "SinRep004TicketRow{" +
                "agentName=" + agentName +
                ", id=" + id +
                ", tkAperti=" + tkAperti +
                ", tkGestiti=" + tkGestiti +
                '}';
    }
}
