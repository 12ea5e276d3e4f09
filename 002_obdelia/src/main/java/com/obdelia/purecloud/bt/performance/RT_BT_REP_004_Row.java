/*
 * Holds one queue's callback figures for the RT_BT_REP_004 report. getData fills id, name, totali,
 * gestite and inGestione while reading the API, then derives daGestire and the three matching
 * percentages on a 0 to 100 scale. getData does not set timeref or the chiuseUnder fields, so they
 * stay 0 or null unless another caller sets them. toString prints id and name joined by " | ",
 * followed by every count and percentage.
 */
package com.obdelia.purecloud.bt.performance;

import java.sql.Timestamp;

public class RT_BT_REP_004_Row {

    private String     id;
    private String     name;
    private Timestamp  timeref;
    /**
     * Callback conversations counted for this queue in the detail pages, whether answered or not.
     */
    private int        totali;
    /**
     * Conversations with a conversationEnd; getData raises this only together with totali, so
     * within getData it never exceeds totali.
     */
    private int        gestite;
    private float      percGestite;
    /**
     * Derived as totali minus gestite minus inGestione after paging ends.
     */
    private int        daGestire;
    private float      percDaGestire;
    /**
     * Set from the observation count, replaced rather than summed. It is not part of totali, which
     * is why daGestire can fall below zero.
     */
    private int        inGestione;
    private float      percInGestione;
    private int        chiuseUnder4;
    private float      percChiuseUnder4;
    private int        chiuseUnder2;
    private float      percChiuseUnder2;


    @Override
    public String toString()
    {
        return id + " | "  + name +
                ", totali=" + totali +
                ", gestite=" + gestite +
                ", percGestite=" + percGestite +
                ", daGestire=" + daGestire +
                ", percDaGestire=" + percDaGestire +
                ", inGestione=" + inGestione +
                ", percInGestione=" + percInGestione +
                ", chiuseUnder4=" + chiuseUnder4 +
                ", percChiuseUnder4=" + percChiuseUnder4 +
                ", chiuseUnder2=" + chiuseUnder2 +
                ", percChiuseUnder2=" + percChiuseUnder2;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public Timestamp getTimeref() {
        return timeref;
    }

    public void setTimeref(Timestamp timeref) {
        this.timeref = timeref;
    }

    public int getTotali()
    {
        return totali;
    }

    public void setTotali(int totali)
    {
        this.totali = totali;
    }

    public int getGestite() {
        return gestite;
    }

    public void setGestite(int gestite) {
        this.gestite = gestite;
    }

    public float getPercGestite()
    {
        return percGestite;
    }

    public void setPercGestite(float percGestite)
    {
        this.percGestite = percGestite;
    }

    public int getDaGestire() {
        return daGestire;
    }

    public void setDaGestire(int daGestire) {
        this.daGestire = daGestire;
    }

    public float getPercDaGestire()
    {
        return percDaGestire;
    }

    public void setPercDaGestire(float percDaGestire)
    {
        this.percDaGestire = percDaGestire;
    }

    public int getInGestione()
    {
        return inGestione;
    }

    public void setInGestione(int inGestione)
    {
        this.inGestione = inGestione;
    }

    public float getPercInGestione() {
        return percInGestione;
    }

    public void setPercInGestione(float percInGestione) {
        this.percInGestione = percInGestione;
    }

    public int getChiuseUnder4() {
        return chiuseUnder4;
    }

    public void setChiuseUnder4(int chiuseUnder4) {
        this.chiuseUnder4 = chiuseUnder4;
    }

    public float getPercChiuseUnder4() {
        return percChiuseUnder4;
    }

    public void setPercChiuseUnder4(float percChiuseUnder4) {
        this.percChiuseUnder4 = percChiuseUnder4;
    }

    public int getChiuseUnder2() {
        return chiuseUnder2;
    }

    public void setChiuseUnder2(int chiuseUnder2) {
        this.chiuseUnder2 = chiuseUnder2;
    }

    public float getPercChiuseUnder2() {
        return percChiuseUnder2;
    }

    public void setPercChiuseUnder2(float percChiuseUnder2) {
        this.percChiuseUnder2 = percChiuseUnder2;
    }
}
