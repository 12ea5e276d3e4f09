/*
 * Holds one flat record of timestamp, operator, customer, queue, durations and classification
 * fields, exposed through plain getters and setters. Strings default to the empty string and ints
 * to 0, while data starts null. A freshly built row therefore prints "null" for its timestamp and
 * blanks for the other text fields. Nothing here derives one field from another or validates any
 * value.
 */
package com.obdelia.purecloud.sinergia.historical;

import java.sql.Timestamp;

public class Historical4Row {
    
    /**
     * Empty-string defaults mean toString and string comparisons never meet null on fields that
     * were never set. A setter given null replaces the default, and toString then prints "null"
     * for that field.
     */
    private String id = "";
    
    /**
     * data is the only field without a default and stays null until setData is called.
     */
    private Timestamp data; 
    private String tipo = ""; 
    private int tmpAbn;
    private String operatore = ""; 
    private String bpo = ""; 
    private String routing = ""; 
    private String codAccesso = ""; 
    private String cliente = ""; 
    private String telefono = ""; 
    private int durataCall;
    private int durataAcw;
    /**
     * durataTot is stored exactly as given; nothing in this class sums durataCall and durataAcw
     * into it.
     */
    private int durataTot;
    private String coda = ""; 
    private String tipologiaBanca =""; 
    private String tipologiaContatto = ""; 
    private int attesa;
    private String direzione = ""; 
    private String codiceFinalizzazione = ""; 
    private String numeroSR = ""; 
    private String flowName = "";

    /**
     * Joins id and data with " | ", then lists every other field as name=value in declaration
     * order.
     */
    @Override
    public String toString() {
        return id + " | " + data + ", tipo=" + tipo + ", tmpAbn=" + tmpAbn + ", operatore=" + operatore + ", bpo=" + bpo + ", routing=" + routing + ", codAccesso=" + codAccesso + ", cliente=" + cliente + ", telefono=" + telefono + ", durataCall=" + durataCall + ", durataAcw=" + durataAcw + ", durataTot=" + durataTot + ", coda=" + coda + ", tipologiaBanca=" + tipologiaBanca + ", tipologiaContatto=" + tipologiaContatto + ", attesa=" + attesa + ", direzione=" + direzione + ", codiceFinalizzazione=" + codiceFinalizzazione + ", numeroSR=" + numeroSR + ", flowName=" + flowName;
    }
    

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }
    
    public Timestamp getData() {
        return data;
    }

    /**
     * Stores the reference passed in, and Timestamp is mutable, so later changes the caller makes
     * to that object show up in this row.
     */
    public void setData(Timestamp data) {
        this.data = data;
    }

    public String getTipo() {
        return tipo;
    }

    public void setTipo(String tipo) {
        this.tipo = tipo;
    }

    public int getTmpAbn() {
        return tmpAbn;
    }

    public void setTmpAbn(int tmpAbn) {
        this.tmpAbn = tmpAbn;
    }

    public String getOperatore() {
        return operatore;
    }

    public void setOperatore(String operatore) {
        this.operatore = operatore;
    }

    public String getBpo() {
        return bpo;
    }

    public void setBpo(String bpo) {
        this.bpo = bpo;
    }

    public String getRouting() {
        return routing;
    }

    public void setRouting(String routing) {
        this.routing = routing;
    }

    public String getCodAccesso() {
        return codAccesso;
    }

    public void setCodAccesso(String codAccesso) {
        this.codAccesso = codAccesso;
    }

    public String getCliente() {
        return cliente;
    }

    public void setCliente(String cliente) {
        this.cliente = cliente;
    }

    public String getTelefono() {
        return telefono;
    }

    public void setTelefono(String telefono) {
        this.telefono = telefono;
    }

    public int getDurataCall() {
        return durataCall;
    }

    public void setDurataCall(int durataCall) {
        this.durataCall = durataCall;
    }

    public int getDurataAcw() {
        return durataAcw;
    }

    public void setDurataAcw(int durataAcw) {
        this.durataAcw = durataAcw;
    }

    public int getDurataTot() {
        return durataTot;
    }

    public void setDurataTot(int durataTot) {
        this.durataTot = durataTot;
    }

    public String getCoda() {
        return coda;
    }

    public void setCoda(String coda) {
        this.coda = coda;
    }

    public String getTipologiaBanca() {
        return tipologiaBanca;
    }

    public void setTipologiaBanca(String tipologiaBanca) {
        this.tipologiaBanca = tipologiaBanca;
    }

    public String getTipologiaContatto() {
        return tipologiaContatto;
    }

    public void setTipologiaContatto(String tipologiaContatto) {
        this.tipologiaContatto = tipologiaContatto;
    }

    public int getAttesa() {
        return attesa;
    }

    public void setAttesa(int attesa) {
        this.attesa = attesa;
    }

    public String getDirezione() {
        return direzione;
    }

    public void setDirezione(String direzione) {
        this.direzione = direzione;
    }

    public String getCodiceFinalizzazione() {
        return codiceFinalizzazione;
    }

    public void setCodiceFinalizzazione(String codiceFinalizzazione) {
        this.codiceFinalizzazione = codiceFinalizzazione;
    }

    public String getNumeroSR() {
        return numeroSR;
    }

    public void setNumeroSR(String numeroSR) {
        this.numeroSR = numeroSR;
    }

    public String getFlowName() {
        return flowName;
    }

    public void setFlowName(String flowName) {
        this.flowName = flowName;
    }
    
}
