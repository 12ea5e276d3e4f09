package com.obdelia.purecloud.charts;

/**
 * Counts for one queue, or for a whole area after summing. The percentages are derived from the
 * counts and are never summed.
 */
public class Chart2Row {
    
    private String areaName;
    private String areaId;
    private String queueId;
    private long nOffered = 0;
    private long tHandle = 0;
    private long tAbandon = 0;
    private long resp40sec = 0;
    private double percHandled = 0;
    private double percAnswered40sec = 0;

    /**
     * Adds q1's counts into q2 and returns q2, so that it can act as a reduce accumulator. The
     * area name is overwritten, so the result carries the name of the last row added.
     */
    public static Chart2Row addC2R(Chart2Row q2, Chart2Row q1) {
        q2.setAreaName(q1.getAreaName());
        q2.addnOffered(q1.getnOffered());
        q2.addtHandle(q1.gettHandle());
        q2.addtAbandon(q1.gettAbandon());
        q2.addResp40sec(q1.getResp40sec());
        return q2;
    }
    
    /**
     * @return the areaName
     */
    public String getAreaName() {
        return areaName;
    }

    /**
     * @param areaName the areaName to set
     */
    public void setAreaName(String areaName) {
        this.areaName = areaName;
    }

    /**
     * @return the nOffered
     */
    public long getnOffered() {
        return nOffered;
    }

    /**
     * @param nOffered the nOffered to set
     */
    public void setnOffered(long nOffered) {
        this.nOffered = nOffered;
    }

    /**
     * @return the tHandle
     */
    public long gettHandle() {
        return tHandle;
    }

    /**
     * @param tHandle the tHandle to set
     */
    public void settHandle(long tHandle) {
        this.tHandle = tHandle;
    }

    /**
     * @return the tAbandon
     */
    public long gettAbandon() {
        return tAbandon;
    }

    /**
     * @param tAbandon the tAbandon to set
     */
    public void settAbandon(long tAbandon) {
        this.tAbandon = tAbandon;
    }

    /**
     * @return the resp40sec
     */
    public long getResp40sec() {
        return resp40sec;
    }

    /**
     * @param resp40sec the resp40sec to set
     */
    public void setResp40sec(long resp40sec) {
        this.resp40sec = resp40sec;
    }

    /**
     * @return the percHandled
     */
    public double getPercHandled() {
        return percHandled;
    }

    /**
     * @param percHandled the percHandled to set
     */
    public void setPercHandled(double percHandled) {
        this.percHandled = percHandled;
    }

    /**
     * @return the percAnswered40sec
     */
    public double getPercAnswered40sec() {
        return percAnswered40sec;
    }

    /**
     * @param percAnswered40sec the percAnswered40sec to set
     */
    public void setPercAnswered40sec(double percAnswered40sec) {
        this.percAnswered40sec = percAnswered40sec;
    }
    
    /**
     * These accumulate rather than replace, and are reachable only through addC2R.
     */
    private void addtHandle(long value) {
        tHandle = tHandle + value;
    }
    
    private void addnOffered(long value) {
        nOffered = nOffered + value;
    }
    
    private void addtAbandon(long value) {
        tAbandon = tAbandon + value;
    }
    
    private void addResp40sec(long value) {
        resp40sec = resp40sec + value;
    }

        /**
     * @return the areaId
     */
    public String getAreaId() {
        return areaId;
    }

    /**
     * @param areaId the areaId to set
     */
    public void setAreaId(String areaId) {
        this.areaId = areaId;
    }

    /**
     * @return the queueId
     */
    public String getQueueId() {
        return queueId;
    }

    /**
     * @param queueId the queueId to set
     */
    public void setQueueId(String queueId) {
        this.queueId = queueId;
    }
    
}
