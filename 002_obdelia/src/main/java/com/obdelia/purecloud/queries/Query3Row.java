/*
 * Mutable holder for one queue's statistics, filled by Query3.getQuery3Data through a getter and
 * setter per field. Numeric fields start at zero, so a metric missing from the API response reads
 * as 0 rather than null. queueId and name start as null until set.
 */
package com.obdelia.purecloud.queries;

import java.math.BigDecimal;

public class Query3Row {
	
	private String queueId = null;
	private long nOffered = (long)0;
	/**
	 * Holds the tAnswered count as a long; it is the same value as tAnsweredCount.
	 */
	private long tHandle = (long)0;
	private long tFlowOut= (long)0;
	private long tAbandon= (long)0;
	private long tNotResponding= (long)0;
	private BigDecimal tWaitingMax= new BigDecimal(0);
	private BigDecimal oServiceLevelRatio = new BigDecimal(0);
	private BigDecimal oServiceLevelTarget = new BigDecimal(0);
	private BigDecimal tAnsweredSum = new BigDecimal(0);
	/**
	 * Stays 0 unless Query3 divides tAnsweredSum by a nonzero tAnsweredCount.
	 */
	private BigDecimal tAnsweredAvg = new BigDecimal(0);
	/**
	 * Starts at BigDecimal(0), which has scale 0 and so equals BigDecimal.ZERO; the average in
	 * Query3 is therefore skipped when no tAnswered metric was read.
	 */
	private BigDecimal tAnsweredCount = new BigDecimal(0);
	/**
	 * Current number of waiting voice interactions from the observation query.
	 */
	private long oWaiting = (long)0;	
	/**
	 * Count of answers within the 40-second view range.
	 */
	private long respMin40sec = (long)0;
	private String name = null;

	

	public String getQueueId() {
		return queueId;
	}
	public void setQueueId(String queueId) {
		this.queueId = queueId;
	}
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
	public long gettFlowOut() {
		return tFlowOut;
	}
	public void settFlowOut(long tFlowOut) {
		this.tFlowOut = tFlowOut;
	}
	public long gettAbandon() {
		return tAbandon;
	}
	public void settAbandon(long tAbandon) {
		this.tAbandon = tAbandon;
	}
	public long gettNotResponding() {
		return tNotResponding;
	}
	public void settNotResponding(long tNotResponding) {
		this.tNotResponding = tNotResponding;
	}
	public BigDecimal gettWaitingMax() {
		return tWaitingMax;
	}
	public void settWaitingMax(BigDecimal tWaitingMax) {
		this.tWaitingMax = tWaitingMax;
	}
	public BigDecimal getoServiceLevelRatio() {
		return oServiceLevelRatio;
	}
	public void setoServiceLevelRatio(BigDecimal oServiceLevelRatio) {
		this.oServiceLevelRatio = oServiceLevelRatio;
	}
	public BigDecimal getoServiceLevelTarget() {
		return oServiceLevelTarget;
	}
	public void setoServiceLevelTarget(BigDecimal oServiceLevelTarget) {
		this.oServiceLevelTarget = oServiceLevelTarget;
	}
	public BigDecimal gettAnsweredSum() {
		return tAnsweredSum;
	}
	public void settAnsweredSum(BigDecimal tAnsweredSum) {
		this.tAnsweredSum = tAnsweredSum;
	}
	public long getoWaiting() {
		return oWaiting;
	}
	public void setoWaiting(long oWaiting) {
		this.oWaiting = oWaiting;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public BigDecimal gettAnsweredCount() {
		return tAnsweredCount;
	}
	public void settAnsweredCount(BigDecimal tAnsweredCount) {
		this.tAnsweredCount = tAnsweredCount;
	}
	public BigDecimal gettAnsweredAvg() {
		return tAnsweredAvg;
	}
	public void settAnsweredAvg(BigDecimal tAnsweredAvg) {
		this.tAnsweredAvg = tAnsweredAvg;
	}
	public long getRespMin40sec() {
		return respMin40sec;
	}
	public void setRespMin40sec(long respMin40sec) {
		this.respMin40sec = respMin40sec;
	}


}
