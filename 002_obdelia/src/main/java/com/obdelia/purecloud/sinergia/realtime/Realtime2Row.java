/*
 * Holds one queue's real-time counters plus the averages and percentages derived from them. Rows
 * are merged with the static aggregate method. It adds most counters from source into target,
 * overwrites the queue identity and ticket counts, and keeps the larger maximum wait. The
 * intermediate sums and counts are never turned into averages here: aggregate leaves the derived
 * fields alone, and Realtime2Table.computeStatistics fills them from these sums afterwards.
 */
package com.obdelia.purecloud.sinergia.realtime;

public class Realtime2Row {
    private String queueId = null;
    private String queueName = null;
    private long totChRicevute = 0;
    private long totChInGestione = 0;
    private long totChGestite = 0;
    private long totChInAttesa = 0;
    private long totAbn = 0;
    /**
     * Share of received contacts counted in countAbnOver7, as a percentage of totChRicevute;
     * written by computeStatistics, not by aggregate.
     */
    private double percAbn = 0;
    private long totFlowOut = 0;
    /**
     * Percentage of countRispUnder30 over totChGestite; computeStatistics sets it to 0 when
     * totChGestite is 0.
     */
    private double percLDS = 0;
    private long callbackInGestione = 0;
    /**
     * Mean wait: sumAttesa divided by countAttesa, set by computeStatistics.
     */
    private double avgAttesa = 0;
    private double avgRisposta = 0;
    /**
     * Mean abandon value: sumAbn divided by totAbn, so its denominator is a long counter rather
     * than a separate count field.
     */
    private double avgAbn = 0;
    /**
     * Only ever raised through setMaxAttesa, which keeps the larger of the stored and incoming
     * values.
     */
    private long maxAttesa = 0;
    private long tkAperti = 0;
    private long tkGestiti = 0;
    private long tkRisoltiPrima = 0;

    //intermediate parameters to compute statistics
    private double sumAbn = 0;
    /**
     * Sums and counts are doubles, so the divisions in computeStatistics are floating-point even
     * when both sides hold whole numbers.
     */
    private double sumAttesa = 0;
    private double countAttesa = 0;
    private double sumRisposta = 0;
    private double countRisposta = 0;
    private double countAbnOver7 = 0;
    private double countRispUnder30 = 0;

    /**
     * All counters start at zero and queueId and queueName start null, so a fresh row is a neutral
     * target for aggregate.
     */
    public Realtime2Row() {
    }

    /**
     * Mutates and returns target; source is only read. Counters add, so a target with
     * totChRicevute 10 merged with a source of 5 holds 15.
     */
    public static Realtime2Row aggregate(Realtime2Row target, Realtime2Row source) {

        // Identity is overwritten rather than checked, so merging rows from different queues
        // leaves the last source's id and name.
        target.setQueueId(source.getQueueId());
        target.setQueueName(source.getQueueName());

        target.addTotChRicevute(source.getTotChRicevute());
        target.addTotChGestite(source.getTotChGestite());
        target.addTotFlowOut(source.getTotFlowOut());
        target.addTotAbn(source.getTotAbn());
        target.addSumAbn(source.getSumAbn());
        target.addSumAttesa(source.getSumAttesa());
        target.addCountAttesa(source.getCountAttesa());
        // Keeps the larger value: a target maxAttesa of 40 merged with a source of 25 stays 40.
        target.setMaxAttesa(source.getMaxAttesa());
        target.addCountRisposta(source.getCountRisposta());
        target.addSumRisposta(source.getSumRisposta());
        target.addCountAbnOver7(source.getCountAbnOver7());
        target.addCountRispUnder30(source.getCountRispUnder30());
        target.addTotChInGestione(source.getTotChInGestione());
        target.addTotChInAttesa(source.getTotChInAttesa());
        target.addCallbackInGestione(source.getCallbackInGestione());
        // The three ticket counts are replaced rather than summed, so after several merges they
        // hold the last source's values, even smaller ones.
        target.setTkAperti(source.getTkAperti());
        target.setTkGestiti(source.getTkGestiti());
        target.setTkRisoltiPrima(source.getTkRisoltiPrima());

        return target;
    }

    @Override
    public String toString() {
        // Starts with the bare queue name and prints only stored fields, so the averages and
        // percentages read 0 unless computeStatistics has run.
        return queueName +
                ", totChRicevute=" + totChRicevute +
                ", totChInGestione=" + totChInGestione +
                ", totChGestite=" + totChGestite +
                ", totChInAttesa=" + totChInAttesa +
                ", totAbn=" + totAbn +
                ", percAbn=" + percAbn +
                ", totFlowOut=" + totFlowOut +
                ", percLDS=" + percLDS +
                ", callbackInGestione=" + callbackInGestione +
                ", avgAttesa=" + avgAttesa +
                ", avgRisposta=" + avgRisposta +
                ", avgAbn=" + avgAbn +
                ", maxAttesa=" + maxAttesa +
                ", tkAperti=" + tkAperti +
                ", tkGestiti=" + tkGestiti;

    }

    /**
     * Each add method accumulates into its field with plain +=, with no overflow or sign check.
     */
    public void addTkAperti(long tkAperti) {
        this.tkAperti += tkAperti;
    }

    public void addTkGestiti(long tkGestiti) {
        this.tkGestiti += tkGestiti;
    }

    public void addTkRisoltiPrima(long tkRisoltiprima) {
        this.tkRisoltiPrima += tkRisoltiprima;
    }

    public void addTotChRicevute(long tcr) {
        this.totChRicevute += tcr;
    }

    public void addTotChGestite(long tcg) {
        this.totChGestite += tcg;
    }

    public void addTotFlowOut(long tfo) {
        this.totFlowOut += tfo;
    }

    public void addTotAbn(long ta) {
        this.totAbn += ta;
    }

    /**
     * Running total that becomes avgAbn once divided by totAbn.
     */
    public void addSumAbn(double sa) {
        this.sumAbn += sa;
    }

    public void addSumAttesa(double sa) {
        this.sumAttesa += sa;
    }

    public void addCountAttesa(double ca) {
        this.countAttesa += ca;
    }

    public void addCountRisposta(double cr) {
        this.countRisposta += cr;
    }

    public void addSumRisposta(double sr) {
        this.sumRisposta += sr;
    }

    public void addCountAbnOver7(double cao) {
        this.countAbnOver7 += cao;
    }

    public void addCountRispUnder30(double cru) {
        this.countRispUnder30 += cru;
    }

    public void addTotChInGestione(long ticg) {
        this.totChInGestione += ticg;
    }

    public void addTotChInAttesa(long tica) {
        this.totChInAttesa += tica;
    }

    public void addCallbackInGestione(long cig) {
        this.callbackInGestione += cig;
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

    public String getQueueId() {
        return queueId;
    }

    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    public long getTotChRicevute() {
        return totChRicevute;
    }

    public void setTotChRicevute(long totChRicevute) {
        this.totChRicevute = totChRicevute;
    }

    public long getTotChGestite() {
        return totChGestite;
    }

    public void setTotChGestite(long totChGestite) {
        this.totChGestite = totChGestite;
    }

    public long getTotAbn() {
        return totAbn;
    }

    public void setTotAbn(long totAbn) {
        this.totAbn = totAbn;
    }

    public double getPercAbn() {
        return percAbn;
    }

    public void setPercAbn(double percAbn) {
        this.percAbn = percAbn;
    }

    public double getPercLDS() {
        return percLDS;
    }

    public void setPercLDS(double percLDS) {
        this.percLDS = percLDS;
    }

    public double getAvgAttesa() {
        return avgAttesa;
    }

    public void setAvgAttesa(double avgAttesa) {
        this.avgAttesa = avgAttesa;
    }

    public double getAvgRisposta() {
        return avgRisposta;
    }

    public void setAvgRisposta(double avgRisposta) {
        this.avgRisposta = avgRisposta;
    }

    public double getAvgAbn() {
        return avgAbn;
    }

    public void setAvgAbn(double avgAbn) {
        this.avgAbn = avgAbn;
    }

    public long getMaxAttesa() {
        return maxAttesa;
    }

    public void setMaxAttesa(long maxAttesa) {
        // Despite its name this never lowers the value: with 40 stored, passing 25 keeps 40 and
        // passing 60 stores 60. A smaller value can only be reached through a new instance.
        this.maxAttesa = (this.maxAttesa < maxAttesa ? maxAttesa : this.maxAttesa);
    }

    public long getTotChInGestione() {
        return totChInGestione;
    }

    public void setTotChInGestione(long totChInGestione) {
        this.totChInGestione = totChInGestione;
    }

    public long getTotChInAttesa() {
        return totChInAttesa;
    }

    public void setTotChInAttesa(long totChInAttesa) {
        this.totChInAttesa = totChInAttesa;
    }

    public long getCallbackInGestione() {
        return callbackInGestione;
    }

    public void setCallbackInGestione(long callbackInGestione) {
        this.callbackInGestione = callbackInGestione;
    }

    public long getTotFlowOut() {
        return totFlowOut;
    }

    public void setTotFlowOut(long totFlowOut) {
        this.totFlowOut = totFlowOut;
    }

    public double getCountRisposta() {
        return countRisposta;
    }

    public double getCountAbnOver7() {
        return countAbnOver7;
    }

    public double getCountRispUnder30() {
        return countRispUnder30;
    }

    public double getSumAbn() {
        return sumAbn;
    }

    public void setSumAbn(double sumAbn) {
        this.sumAbn = sumAbn;
    }

    public double getSumAttesa() {
        return sumAttesa;
    }

    public void setSumAttesa(double sumAttesa) {
        this.sumAttesa = sumAttesa;
    }

    public double getCountAttesa() {
        return countAttesa;
    }

    public void setCountAttesa(double countAttesa) {
        this.countAttesa = countAttesa;
    }

    public double getSumRisposta() {
        return sumRisposta;
    }

    public void setSumRisposta(double sumRisposta) {
        this.sumRisposta = sumRisposta;
    }

    public void setCountRisposta(double countRisposta) {
        this.countRisposta = countRisposta;
    }

    public void setCountAbnOver7(double countAbnOver7) {
        this.countAbnOver7 = countAbnOver7;
    }

    public void setCountRispUnder30(double countRispUnder30) {
        this.countRispUnder30 = countRispUnder30;
    }

    public long getTkRisoltiPrima() {
        return tkRisoltiPrima;
    }

    public void setTkRisoltiPrima(long tkRisoltiPrima) {
        this.tkRisoltiPrima = tkRisoltiPrima;
    }

}
