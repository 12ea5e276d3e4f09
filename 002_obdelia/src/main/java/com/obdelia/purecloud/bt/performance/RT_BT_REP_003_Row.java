/*
 * A plain record of one queue's figures at a point in time: call counts, waiting and handling
 * times in whole seconds (per the field notes), and three float percentages. Every field starts at
 * zero or null and changes only through its setter, so the class keeps no rule between fields; for
 * example, totAbbOver5 plus totAbbUnder5 is never checked against totAbbandonate. toString gives a
 * one-line dump for logs. aggregate is a merge hook that a caller can pass to fold two rows for
 * the same queue into one.
 */
package com.obdelia.purecloud.bt.performance;

import java.sql.Timestamp;

public class RT_BT_REP_003_Row {

    private String   id;               //id della coda
    private String   name;             //name della coda
    /**
     * Time reference of the snapshot; it is set and read only through its accessors, and toString
     * leaves it out.
     */
    private Timestamp timeref;
    private int      totInAttesa;      //Num Chiamate in Attesa
    private int      maxAttesaRT;      //Max Durata in Attesa (sec)
    private int      totRicevute;      //Num Chiamate Ricevute
    private int      totGestite;       //Num Chiamate Risposte
    private int      totOverflow;      //Num Overflow
    private int      totInGestione;    //Num Chiamate in Gestione
    /**
     * Kept apart from totInGestione and set on its own; like every other int here it is 0 until
     * its setter runs.
     */
    private int      totInACW;
    private int      totAbbandonate;   //Num Chiamate Abbandonate
    /**
     * Stored as given by the caller; nothing here derives it from totAbbandonate and totRicevute,
     * so it can disagree with them.
     */
    private float    percAbbandonate;  //% Abbandonate
    private int      totDissuase;      //Num Chiamate Dissuase
    private int      totAbbPremature;  //Num Abbandoni prematuri
    private float    percAbbPremature; //% Abbandoni prematuri
    /**
     * Kept apart from maxAttesaRT; the two are set independently and neither bounds the other.
     */
    private int      maxAttesa;        //Max Durata Attesa (sec)
    private int      tmRisposta;       //TM Risposta (sec)
    private int      tmAttesa;         //TM Attesa (sec)
    private int      tmAbbandono;      //TM Abbandono (sec)
    private int      tmConv;           //TM Conversazione
    private float    percLDS;          //%LDS
    private int      totGestiteMin20;  //Num Chiamate Gestite > 20 sec
    private int      totAbbOver5;      //Num Abbandoni > 5 secondi
    private int      totAbbUnder5;     //Num Abbandoni <= 5 secondi
    /**
     * Plain ints with no note on their unit; toString prints them last.
     */
    private int      acw;
    private int      handle;

    /**
     * Starts with the bare name and then lists every int and float field, but leaves out id and
     * timeref, so two rows with the same name and different ids print alike; a null name prints as
     * "null".
     */
    @Override
    public String toString()
    {
        // Float fields are turned into decimal text by concatenation, so 12.5f prints as 12.5 and
        // 0f prints as 0.0.
        return name +
            ", totInAttesa=" + totInAttesa +
            ", maxAttesaRT=" + maxAttesaRT +
            ", totRicevute=" + totRicevute +
            ", totGestite=" + totGestite +
            ", totOverflow=" + totOverflow +
            ", totInGestione=" + totInGestione +
            ", totInACW=" + totInACW +
            ", totAbbandonate=" + totAbbandonate +
            ", percAbbandonate=" + percAbbandonate +
            ", totDissuase=" + totDissuase +
            ", totAbbPremature=" + totAbbPremature +
            ", percAbbPremature=" + percAbbPremature +
            ", maxAttesa=" + maxAttesa +
            ", tmRisposta=" + tmRisposta +
            ", tmAttesa=" + tmAttesa +
            ", tmAbbandono=" + tmAbbandono +
            ", tmConv=" + tmConv +
            ", percLDS=" + percLDS +
            ", totGestiteMin20=" + totGestiteMin20 +
            ", totAbbOver5=" + totAbbOver5 +
            ", totAbbUnder5=" + totAbbUnder5 +
            ", acw=" + acw +
            ", handle=" + handle +
            '}';
    }

    public String getId()
    {
        return id;
    }

    public void setId(String id)
    {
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

    /**
     * Returns the stored Timestamp object itself, so a change made through the returned reference
     * also shows in this row.
     */
    public Timestamp getTimeref()
    {
        return timeref;
    }

    public void setTimeref(Timestamp timeref)
    {
        this.timeref = timeref;
    }

    public int getMaxAttesaRT()
    {
        return maxAttesaRT;
    }

    public void setMaxAttesaRT(int maxAttesaRT)
    {
        this.maxAttesaRT = maxAttesaRT;
    }

    public int getTotRicevute()
    {
        return totRicevute;
    }

    public void setTotRicevute(int totRicevute)
    {
        this.totRicevute = totRicevute;
    }

    public int getTotGestite()
    {
        return totGestite;
    }

    public void setTotGestite(int totGestite)
    {
        this.totGestite = totGestite;
    }

    public int getTotOverflow()
    {
        return totOverflow;
    }

    public void setTotOverflow(int totOverflow)
    {
        this.totOverflow = totOverflow;
    }

    public int getTotInGestione()
    {
        return totInGestione;
    }

    public void setTotInGestione(int totInGestione)
    {
        this.totInGestione = totInGestione;
    }

    public int getTotInAttesa()
    {
        return totInAttesa;
    }

    public void setTotInAttesa(int totInAttesa)
    {
        this.totInAttesa = totInAttesa;
    }

    public int getTotInACW()
    {
        return totInACW;
    }

    public void setTotInACW(int totInACW)
    {
        this.totInACW = totInACW;
    }

    public int getTotAbbandonate()
    {
        return totAbbandonate;
    }

    public void setTotAbbandonate(int totAbbandonate)
    {
        this.totAbbandonate = totAbbandonate;
    }

    public float getPercAbbandonate()
    {
        return percAbbandonate;
    }

    public void setPercAbbandonate(float percAbbandonate)
    {
        this.percAbbandonate = percAbbandonate;
    }

    public int getTotDissuase()
    {
        return totDissuase;
    }

    public void setTotDissuase(int totDissuase)
    {
        this.totDissuase = totDissuase;
    }

    public int getTotAbbPremature()
    {
        return totAbbPremature;
    }

    public void setTotAbbPremature(int totAbbPremature)
    {
        this.totAbbPremature = totAbbPremature;
    }

    public float getPercAbbPremature()
    {
        return percAbbPremature;
    }

    public void setPercAbbPremature(float percAbbPremature)
    {
        this.percAbbPremature = percAbbPremature;
    }

    public int getMaxAttesa()
    {
        return maxAttesa;
    }

    public void setMaxAttesa(int maxAttesa)
    {
        this.maxAttesa = maxAttesa;
    }

    public int getTmRisposta()
    {
        return tmRisposta;
    }

    public void setTmRisposta(int tmRisposta)
    {
        this.tmRisposta = tmRisposta;
    }

    public int getTmAttesa()
    {
        return tmAttesa;
    }

    public void setTmAttesa(int tmAttesa)
    {
        this.tmAttesa = tmAttesa;
    }

    public int getTmAbbandono()
    {
        return tmAbbandono;
    }

    public void setTmAbbandono(int tmAbbandono)
    {
        this.tmAbbandono = tmAbbandono;
    }

    public int getTmConv()
    {
        return tmConv;
    }

    public void setTmConv(int tmConv)
    {
        this.tmConv = tmConv;
    }

    public float getPercLDS()
    {
        return percLDS;
    }

    public void setPercLDS(float percLDS)
    {
        this.percLDS = percLDS;
    }

    public int getTotGestiteMin20()
    {
        return totGestiteMin20;
    }

    public void setTotGestiteMin20(int totGestiteMin20)
    {
        this.totGestiteMin20 = totGestiteMin20;
    }

    public int getTotAbbOver5()
    {
        return totAbbOver5;
    }

    public void setTotAbbOver5(int totAbbOver5)
    {
        this.totAbbOver5 = totAbbOver5;
    }

    public int getTotAbbUnder5()
    {
        return totAbbUnder5;
    }

    public void setTotAbbUnder5(int totAbbUnder5)
    {
        this.totAbbUnder5 = totAbbUnder5;
    }

    public int getAcw()
    {
        return acw;
    }

    public void setAcw(int acw)
    {
        this.acw = acw;
    }

    public int getHandle()
    {
        return handle;
    }

    public void setHandle(int handle)
    {
        this.handle = handle;
    }

    /**
     * Returns c itself and never reads p, so folding a list of rows with this merge yields the
     * last row unchanged; a null c gives null.
     */
    public static RT_BT_REP_003_Row aggregate(RT_BT_REP_003_Row p, RT_BT_REP_003_Row c)
    {
        return c;
    }

}
