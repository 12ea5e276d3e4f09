package com.obdelia.purecloud.charts;

/**
 * Holds counters for one queue at one time value, kept as text. All counters start at zero, so any
 * counter that is never set reads as 0 rather than as missing.
 */
public class Chart2RowWD {
    
    private String time;
    private String queueId;
    
    /**
     * Each counter is a plain long with no derived values. Setters replace the value; nothing in
     * this class sums or checks the counters against each other.
     */
    private long offeredApp = 0;
    private long abnCodeApp = 0;
    private long rispCodeApp = 0;
    private long abnOverApp = 0;
    private long rispOverApp = 0;
    private long offeredTec = 0;
    private long abnCodeTec = 0;
    private long rispCodeTec = 0;
    private long abnOverTec = 0;
    private long rispOverTec = 0;
    /**
     * flowOut sits apart from the App and Tec groups and is set on its own.
     */
    private long flowOut = 0;

    /**
     * @return the time
     */
    public String getTime() {
        return time;
    }

    /**
     * @param time the time to set
     */
    public void setTime(String time) {
        this.time = time;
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

    /**
     * @return the offeredApp
     */
    public long getOfferedApp() {
        return offeredApp;
    }

    /**
     * @param offeredApp the offeredApp to set
     */
    public void setOfferedApp(long offeredApp) {
        this.offeredApp = offeredApp;
    }

    /**
     * @return the abnCodeApp
     */
    public long getAbnCodeApp() {
        return abnCodeApp;
    }

    /**
     * @param abnCodeApp the abnCodeApp to set
     */
    public void setAbnCodeApp(long abnCodeApp) {
        this.abnCodeApp = abnCodeApp;
    }

    /**
     * @return the rispCodeApp
     */
    public long getRispCodeApp() {
        return rispCodeApp;
    }

    /**
     * @param rispCodeApp the rispCodeApp to set
     */
    public void setRispCodeApp(long rispCodeApp) {
        this.rispCodeApp = rispCodeApp;
    }

    /**
     * @return the abnOverApp
     */
    public long getAbnOverApp() {
        return abnOverApp;
    }

    /**
     * @param abnOverApp the abnOverApp to set
     */
    public void setAbnOverApp(long abnOverApp) {
        this.abnOverApp = abnOverApp;
    }

    /**
     * @return the rispOverApp
     */
    public long getRispOverApp() {
        return rispOverApp;
    }

    /**
     * @param rispOverApp the rispOverApp to set
     */
    public void setRispOverApp(long rispOverApp) {
        this.rispOverApp = rispOverApp;
    }

    /**
     * @return the offeredTec
     */
    public long getOfferedTec() {
        return offeredTec;
    }

    /**
     * @param offeredTec the offeredTec to set
     */
    public void setOfferedTec(long offeredTec) {
        this.offeredTec = offeredTec;
    }

    /**
     * @return the abnCodeTec
     */
    public long getAbnCodeTec() {
        return abnCodeTec;
    }

    /**
     * @param abnCodeTec the abnCodeTec to set
     */
    public void setAbnCodeTec(long abnCodeTec) {
        this.abnCodeTec = abnCodeTec;
    }

    /**
     * @return the rispCodeTec
     */
    public long getRispCodeTec() {
        return rispCodeTec;
    }

    /**
     * @param rispCodeTec the rispCodeTec to set
     */
    public void setRispCodeTec(long rispCodeTec) {
        this.rispCodeTec = rispCodeTec;
    }

    /**
     * @return the abnOverTec
     */
    public long getAbnOverTec() {
        return abnOverTec;
    }

    /**
     * @param abnOverTec the abnOverTec to set
     */
    public void setAbnOverTec(long abnOverTec) {
        this.abnOverTec = abnOverTec;
    }

    /**
     * @return the rispOverTec
     */
    public long getRispOverTec() {
        return rispOverTec;
    }

    /**
     * @param rispOverTec the rispOverTec to set
     */
    public void setRispOverTec(long rispOverTec) {
        this.rispOverTec = rispOverTec;
    }

    /**
     * @return the flowOut
     */
    public long getFlowOut() {
        return flowOut;
    }

    /**
     * @param flowOut the flowOut to set
     */
    public void setFlowOut(long flowOut) {
        this.flowOut = flowOut;
    }

}
