/*
 * Holds one chart row: a queue name, four long counters and one double, each read and written
 * through a plain getter and setter with no checks or derived values. A new row has a null name,
 * longs of 0 and a double of 0.0 until the setters run.
 */
package com.obdelia.purecloud.charts;

public class Chart1Row {

    private String queueName;
    private long nOffered;
    private long tHandle;
    private long tAbandon;
    private long flowOut;
    private double resp40sec;

    public Chart1Row() {
    }

    public String getQueueName() {
        return queueName;
    }

    public void setQueueName(String queueName) {
        this.queueName = queueName;
    }

    /**
     * Accessor names keep the field's lower-case first letter, as in getnOffered and settHandle,
     * so callers must use these exact spellings.
     */
    public long getnOffered() {
        return nOffered;
    }

    public void setnOffered(long nOffered) {
        this.nOffered = nOffered;
    }

    public long gettHandle() {
        return tHandle;
    }

    public void settHandle(long tHandle) {
        this.tHandle = tHandle;
    }

    public long gettAbandon() {
        return tAbandon;
    }

    public void settAbandon(long tAbandon) {
        this.tAbandon = tAbandon;
    }

    public double getResp40sec() {
        return resp40sec;
    }

    public void setResp40sec(double resp40sec) {
        this.resp40sec = resp40sec;
    }

    public long getFlowOut() {
        return flowOut;
    }

    public void setFlowOut(long flowOut) {
        this.flowOut = flowOut;
    }

}
