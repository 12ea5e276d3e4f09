/*
 * Mutable holder for one agent's metrics over one time interval, filled through setters and read
 * through getters. Each tmpMedio* text field starts as "00:00:00" and sits beside an int tmp* and
 * count* pair starting at 0. Nothing here links them, so a caller that sets one must also set the
 * others to keep them consistent. Historical1Table collects these rows.
 */
package com.obdelia.purecloud.sinergia.historical;

import java.sql.Timestamp;

public class Historical1Row {
  private String agentName = null;
  private String id = null;
  /**
   * Null until set; the setter keeps the caller's Timestamp object itself, so later changes to
   * that object show in this row.
   */
  private java.sql.Timestamp interval = null;
  
  private int offered = 0;
  private int interazioniGestite = 0;
  
  private String tmpMedioRisp = "00:00:00";
  private int tmpRisp = 0;
  private int countRisp = 0;
  
  private String tmpMedioAbn = "00:00:00";
  private int tmpAbn = 0;
  private int countAbn = 0;  
  /**
   * Stored as given with no range check, so the caller decides whether it holds a fraction or a
   * percentage.
   */
  private double percAbn = 0;
  
  private String tmpMedioConv = "00:00:00";
  private int tmpConv = 0;
  private int countConv = 0;
  
  private String tmpMedioGestione = "00:00:00";
  private int tmpGestione = 0;
  private int countGestione= 0;
  
  private String tmpMedioACW = "00:00:00";
  private int tmpACW = 0;
  private int countACW = 0;
  
  /**
   * Like percAbn, an unchecked double; chMin20 beside it is a separate int that no code here
   * derives from it.
   */
  private double percSLAmin20 = 0;
  private int chMin20 = 0;
  
  /**
   * Callback counts use long, while every other counter here is an int.
   */
  private long callbackRicevute = 0;
  private long callbackGestite = 0;
  
  /**
   * Ticket counters, all starting at zero and each set independently.
   */
  private int tkAperti = 0;
  private int tkLavorati = 0;
  private int tkGestiti = 0;
  private int tkRisoltiPrima = 0;
  private int tkApertiMano = 0;

  @Override
  public String toString() {
    return agentName + ", id=" + id + ", interval=" + interval + ", interazioniGestite=" + interazioniGestite + ", tmpMedioRisp=" + tmpMedioRisp + ", tmpMedioAbn=" + tmpMedioAbn + ", percAbn=" + percAbn + ", tmpMedioConv=" + tmpMedioConv + ", tmpMedioACW=" + tmpMedioACW + ", tmpMedioGestione=" + tmpMedioGestione + ", percSLAmin20=" + percSLAmin20 + ", callbackRicevute=" + callbackRicevute + ", callbackGestite=" + callbackGestite + ", tkAperti=" + tkAperti + ", tkApertiMano=" + tkApertiMano + ", tkGestiti=" + tkGestiti + ", tkRisoltiPrima=" + tkRisoltiPrima;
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

  public Timestamp getInterval() {
    return interval;
  }

  public void setInterval(Timestamp interval) {
    this.interval = interval;
  }

  public int getOffered() {
    return offered;
  }

  public void setOffered(int offered) {
    this.offered = offered;
  }

  public int getInterazioniGestite() {
    return interazioniGestite;
  }

  public void setInterazioniGestite(int interazioniGestite) {
    this.interazioniGestite = interazioniGestite;
  }

  public String getTmpMedioRisp() {
    return tmpMedioRisp;
  }

  public void setTmpMedioRisp(String tmpMedioRisp) {
    this.tmpMedioRisp = tmpMedioRisp;
  }

  public String getTmpMedioAbn() {
    return tmpMedioAbn;
  }

  public void setTmpMedioAbn(String tmpMedioAbn) {
    this.tmpMedioAbn = tmpMedioAbn;
  }

  public double getPercAbn() {
    return percAbn;
  }

  public void setPercAbn(double percAbn) {
    this.percAbn = percAbn;
  }

  public String getTmpMedioConv() {
    return tmpMedioConv;
  }

  public void setTmpMedioConv(String tmpMedioConv) {
    this.tmpMedioConv = tmpMedioConv;
  }

  public String getTmpMedioACW() {
    return tmpMedioACW;
  }

  public void setTmpMedioACW(String tmpMedioACW) {
    this.tmpMedioACW = tmpMedioACW;
  }

  public String getTmpMedioGestione() {
    return tmpMedioGestione;
  }

  public void setTmpMedioGestione(String tmpMedioGestione) {
    this.tmpMedioGestione = tmpMedioGestione;
  }

  public double getPercSLAmin20() {
    return percSLAmin20;
  }

  public void setPercSLAmin20(double percSLAmin20) {
    this.percSLAmin20 = percSLAmin20;
  }

  public long getCallbackRicevute() {
    return callbackRicevute;
  }

  public void setCallbackRicevute(long callbackRicevute) {
    this.callbackRicevute = callbackRicevute;
  }

  public long getCallbackGestite() {
    return callbackGestite;
  }

  public void setCallbackGestite(long callbackGestite) {
    this.callbackGestite = callbackGestite;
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

  public int getTkRisoltiPrima() {
    return tkRisoltiPrima;
  }

  public void setTkRisoltiPrima(int tkRisoltiPrima) {
    this.tkRisoltiPrima = tkRisoltiPrima;
  }

  public int getChMin20() {
    return chMin20;
  }

  public void setChMin20(int chMin20) {
    this.chMin20 = chMin20;
  }

  public int getTkApertiMano() {
    return tkApertiMano;
  }

  public void setTkApertiMano(int tkApertiMano) {
    this.tkApertiMano = tkApertiMano;
  }

  /**
   * From here on are the raw int total and count accessors; setting them does not touch the
   * matching tmpMedio* string.
   */
  public int getTmpRisp() {
    return tmpRisp;
  }

  public void setTmpRisp(int tmpRisp) {
    this.tmpRisp = tmpRisp;
  }

  public int getCountRisp() {
    return countRisp;
  }

  public void setCountRisp(int countRisp) {
    this.countRisp = countRisp;
  }

  public int getTmpAbn() {
    return tmpAbn;
  }

  public void setTmpAbn(int tmpAbn) {
    this.tmpAbn = tmpAbn;
  }

  public int getCountAbn() {
    return countAbn;
  }

  public void setCountAbn(int countAbn) {
    this.countAbn = countAbn;
  }

  public int getTmpConv() {
    return tmpConv;
  }

  public void setTmpConv(int tmpConv) {
    this.tmpConv = tmpConv;
  }

  public int getCountConv() {
    return countConv;
  }

  public void setCountConv(int countConv) {
    this.countConv = countConv;
  }

  public int getTmpGestione() {
    return tmpGestione;
  }

  public void setTmpGestione(int tmpGestione) {
    this.tmpGestione = tmpGestione;
  }

  public int getCountGestione() {
    return countGestione;
  }

  public void setCountGestione(int countGestione) {
    this.countGestione = countGestione;
  }

  public int getTmpACW() {
    return tmpACW;
  }

  public void setTmpACW(int tmpACW) {
    this.tmpACW = tmpACW;
  }

  public int getCountACW() {
    return countACW;
  }

  public void setCountACW(int countACW) {
    this.countACW = countACW;
  }

}
