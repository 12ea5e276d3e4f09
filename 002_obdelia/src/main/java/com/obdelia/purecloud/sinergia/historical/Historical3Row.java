/*
 * Accumulates call and ticket counters for one entity identified by id, name and timeref, so
 * several partial results can be summed into a single row. Each add method adds its argument to
 * one counter, while the matching set method replaces that counter outright. The Sum and Tot
 * fields form pairs of total and count, which Historical3Table.computeStatistics divides to fill
 * the TempoMedio and Perc fields. Those derived fields stay at 0 until that pass runs. toString
 * then formats a report line and recomputes its own percentages from the raw counters.
 */
package com.obdelia.purecloud.sinergia.historical;

import java.sql.Timestamp;

public class Historical3Row {

    private String id;
    private String name;
    
    private Timestamp timeref;
    
    /**
     * Counters start at zero so a new row can go straight into the add methods without any prior
     * setup.
     */
    private long TotOffered = 0l;
    private long TotFlowOut = 0l;
    private long SumAnswered = 0l;
    private long TotAnswered = 0l;
    /**
     * Receives SumAnswered divided by TotAnswered once computeStatistics runs; for example, 120
     * over 4 gives 30.0. The long literal in the initializer is widened to 0.0.
     */
    private double TempoMedioRisposta = 0l;
    private long SumABB = 0l;
    private long TotABB = 0;
    private double TempoMedioABB = 0d;
    private long SumTalk = 0l;
    private long TotTalk = 0l;
    private double TempoMedioCONV = 0d;
    private long SumACW = 0l;
    private long TotACW = 0l;
    private double TempoMedioACW = 0d;
    private long SumHandle = 0l;
    private long TotHandle = 0l;
    private double TempoMedioGEST = 0d;
    private long SumAttesa = 0l;
    private long TotAttesa = 0l;
    private double TempoMedioATTESA = 0;
    /**
     * Unlike the other counters this has no add method, and computeStatistics does not derive it,
     * so it only changes through setTempMaxATT.
     */
    private long TempMaxATT = 0;
    /**
     * AD7S and RE30S are boxed Integers that the add methods and computeStatistics unbox, so they
     * must never be set to null or those calls throw NullPointerException.
     */
    private Integer AD7S = 0;
    /**
     * Filled by computeStatistics as AD7S over TotOffered times 100; AD7S 3 with TotOffered 60
     * gives 5.0.
     */
    private double PercAbbandonate = 0d;
    private Integer RE30S = 0;
    /**
     * Filled as RE30S over TotHandle times 100; RE30S 9 with TotHandle 45 gives 20.0.
     */
    private double PercLDS30s = 0d;    
    /**
     * Filled as TotHandle over TotOffered times 100; 45 handled out of 60 offered gives 75.0.
     */
    private double PercContattiOfferti = 0d;
    
    /**
     * The ticket counters take no part in computeStatistics; only toString relates
     * tkRisoltiAllaPrima to tkGestiti.
     */
    private long tkAperti = 0l;
    private long tkGestiti = 0l;
    private long tkRisoltiAllaPrima = 0l;
    private long tkApertiMano = 0l;

    /**
     * Adding is the merge step: calling this once per partial result leaves the running total
     * here, and a negative argument subtracts.
     */
    public void addTkAperti(long tkAperti) {
        this.tkAperti += tkAperti;
    }

    public void addTkApertiMano(long tkApertiMano) {
        this.tkApertiMano += tkApertiMano;
    }
    
    public void addTkGestiti(long tkGestiti) {
        this.tkGestiti += tkGestiti;
    }

    public void addTkRisoltiAllaPrima(long tkRisolti) {
        this.tkRisoltiAllaPrima += tkRisolti;
    }
    
    /**
     * Unboxes both operands and boxes the sum, so a null argument or a null current value throws
     * NullPointerException.
     */
    public void addAD7S(Integer ad7s) {
        this.AD7S += ad7s;
    }

    public void addRE30S(Integer re30s) {
        this.RE30S += re30s;
    }
    
    /**
     * Like every long add method here, the sum wraps silently past Long.MAX_VALUE, because Java
     * long addition is unchecked.
     */
    public void addTotOffered(long offered) {
        this.TotOffered += offered;
    }

    public void addTotFlowOut(long overflow) {
        this.TotFlowOut += overflow;
    }
    
    public void addTotHandle(long totHandle) {
        this.TotHandle += totHandle;
    }

    public void addSumHandle(long sumHandle) {
        this.SumHandle += sumHandle;
    }

    public void addTotAttesa(long totAttesa) {
        this.TotAttesa += totAttesa;
    }

    public void addSumAttesa(long sumAttesa) {
        this.SumAttesa += sumAttesa;
    }
    
    public void addSumABB(long AbbandonateSum) {
        SumABB += AbbandonateSum;
    }
    
    public void addTotABB(long totABB) {
        TotABB += totABB;
    }
    
    public void addSumAnswered(long AnsweredSum) {
        SumAnswered += AnsweredSum;
    }
    
    public void addTotAnswered(long Answered) {
        this.TotAnswered += Answered;
    }
    
    public void addSumACW(long sumACW) {
        this.SumACW += sumACW;
    }
    
    public void addTotACW(long totACW) {
        this.TotACW += totACW;
    }
    
    public void addTotTalk(long totTalk) {
        this.TotTalk += totTalk;
    }
    
    public void addSumTalk(long sumTalk) {
        this.SumTalk += sumTalk;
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

    public Timestamp getTimeref() {
        return timeref;
    }

    public void setTimeref(Timestamp timeref) {
        this.timeref = timeref;
    }

    public long getTotOffered() {
        return TotOffered;
    }

    /**
     * The set methods overwrite the accumulated value, so calling one after add calls discards
     * whatever was added before.
     */
    public void setTotOffered(long TotOffered) {
        this.TotOffered = TotOffered;
    }

    public long getTotFlowOut() {
        return TotFlowOut;
    }

    public void setTotFlowOut(long TotFlowOut) {
        this.TotFlowOut = TotFlowOut;
    }

    public long getSumAnswered() {
        return SumAnswered;
    }

    public void setSumAnswered(long SumAnswered) {
        this.SumAnswered = SumAnswered;
    }

    public long getTotAnswered() {
        return TotAnswered;
    }

    public void setTotAnswered(long TotAnswered) {
        this.TotAnswered = TotAnswered;
    }

    /**
     * Returns the stored average, which stays 0 until Historical3Table.computeStatistics has run
     * on this row.
     */
    public double getTempoMedioRisposta() {
        return TempoMedioRisposta;
    }

    public void setTempoMedioRisposta(double TempoMedioRisposta) {
        this.TempoMedioRisposta = TempoMedioRisposta;
    }

    public long getSumABB() {
        return SumABB;
    }

    public void setSumABB(long SumABB) {
        this.SumABB = SumABB;
    }

    public long getTotABB() {
        return TotABB;
    }

    public void setTotABB(long TotABB) {
        this.TotABB = TotABB;
    }

    public double getTempoMedioABB() {
        return TempoMedioABB;
    }

    public void setTempoMedioABB(double TempoMedioABB) {
        this.TempoMedioABB = TempoMedioABB;
    }

    public long getSumTalk() {
        return SumTalk;
    }

    public void setSumTalk(long SumTalk) {
        this.SumTalk = SumTalk;
    }

    public long getTotTalk() {
        return TotTalk;
    }

    public void setTotTalk(long TotTalk) {
        this.TotTalk = TotTalk;
    }

    public double getTempoMedioCONV() {
        return TempoMedioCONV;
    }

    public void setTempoMedioCONV(double TempoMedioCONV) {
        this.TempoMedioCONV = TempoMedioCONV;
    }

    public long getSumACW() {
        return SumACW;
    }

    public void setSumACW(long SumACW) {
        this.SumACW = SumACW;
    }

    public long getTotACW() {
        return TotACW;
    }

    public void setTotACW(long TotACW) {
        this.TotACW = TotACW;
    }
    
    public double getTempoMedioACW() {
        return TempoMedioACW;
    }

    public void setTempoMedioACW(double TempoMedioACW) {
        this.TempoMedioACW = TempoMedioACW;
    }

    public long getSumHandle() {
        return SumHandle;
    }

    public void setSumHandle(long SumHandle) {
        this.SumHandle = SumHandle;
    }

    public long getTotHandle() {
        return TotHandle;
    }

    public void setTotHandle(long TotHandle) {
        this.TotHandle = TotHandle;
    }

    public double getTempoMedioGEST() {
        return TempoMedioGEST;
    }

    public void setTempoMedioGEST(double TempoMedioGEST) {
        this.TempoMedioGEST = TempoMedioGEST;
    }

    public long getTempMaxATT() {
        return TempMaxATT;
    }

    public void setTempMaxATT(long TempMaxATT) {
        this.TempMaxATT = TempMaxATT;
    }

    public Integer getAD7S() {
        return AD7S;
    }

    public void setAD7S(Integer AD7S) {
        this.AD7S = AD7S;
    }

    public double getPercAbbandonate() {
        return PercAbbandonate;
    }

    public void setPercAbbandonate(double PercAbbandonate) {
        this.PercAbbandonate = PercAbbandonate;
    }

    public Integer getRE30S() {
        return RE30S;
    }

    public void setRE30S(Integer RE30S) {
        this.RE30S = RE30S;
    }

    public double getPercLDS30s() {
        return PercLDS30s;
    }

    public void setPercLDS30s(double PercLDS30s) {
        this.PercLDS30s = PercLDS30s;
    }

    public double getPercContattiOfferti() {
        return PercContattiOfferti;
    }

    public void setPercContattiOfferti(double PercContattiOfferti) {
        this.PercContattiOfferti = PercContattiOfferti;
    }

    public long getTkAperti() {
        return tkAperti;
    }

    public void setTkAperti(long tkAperti) {
        this.tkAperti = tkAperti;
    }

    public long getTkGestiti() {
        return tkGestiti;
    }

    public void setTkGestiti(long tkGestiti) {
        this.tkGestiti = tkGestiti;
    }

    public long getTkRisoltiAllaPrima() {
        return tkRisoltiAllaPrima;
    }

    public void setTkRisoltiAllaPrima(long tkRisoltiAllaPrima) {
        this.tkRisoltiAllaPrima = tkRisoltiAllaPrima;
    }

    public long getSumAttesa() {
        return SumAttesa;
    }

    public void setSumAttesa(long SumAttesa) {
        this.SumAttesa = SumAttesa;
    }

    public long getTotAttesa() {
        return TotAttesa;
    }

    public void setTotAttesa(long TotAttesa) {
        this.TotAttesa = TotAttesa;
    }

    public double getTempoMedioATTESA() {
        return TempoMedioATTESA;
    }

    public void setTempoMedioATTESA(double TempoMedioATTESA) {
        this.TempoMedioATTESA = TempoMedioATTESA;
    }

    public long getTkApertiMano() {
        return tkApertiMano;
    }

    public void setTkApertiMano(long tkApertiMano) {
        this.tkApertiMano = tkApertiMano;
    }

    /**
     * Percentages here are computed in float from the counters at call time, not read from the
     * Perc fields, so they reflect any counter changes made after computeStatistics. The last
     * figure is tkRisoltiAllaPrima over tkGestiti times 100; for example, 8 of 10 gives 80.0. That
     * figure is not stored in any field.
     */
    @Override
    public String toString() {
        return name + ", timeref=" + timeref + ", offerte=" + TotOffered + ", gestite=" + TotHandle + ", abbandonate=" + TotABB + ", TM Gest=" + TempoMedioGEST + ", TM Att=" + TempoMedioATTESA + ", TM Abb=" + TempoMedioABB + ", TM Conv=" + TempoMedioCONV + ", MAX Att=" + TempMaxATT + ", % Abb=" + ((AD7S.floatValue()/TotOffered) *100f) + ", % LDS=" + ((RE30S.floatValue() / TotHandle) *100f) + ", % Cont Off=" + ( ((float)TotHandle / (float)TotOffered) *100f) + ", tkAperti=" + tkAperti + ", tkApertiMano=" + tkApertiMano + ", tkGestiti=" + tkGestiti + ", tkRisoltiAllaPrima=" + tkRisoltiAllaPrima + ", % tkRisoltiAllaPrima=" + ( ((float)tkRisoltiAllaPrima / (float)tkGestiti)*100f);
    }

    
    /**
     * The first argument is neither read nor changed. A caller folding a sequence of rows through
     * this ends up holding the last row unchanged, with no counters merged.
     */
    public static Historical3Row aggregate(Historical3Row aggregate, Historical3Row row) {
        // nessuna aggregazione: restituisce la seconda riga
        return row;
    }
}
