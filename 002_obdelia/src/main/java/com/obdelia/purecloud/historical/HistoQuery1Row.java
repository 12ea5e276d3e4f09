/*
 * Holds one agent's totals as filled in by HistoQuery1: the agent name, plus BigDecimal sums for
 * ticket handling, break, meeting and four routing states. Each BigDecimal starts at ZERO, so a
 * metric the response does not contain reads as 0. It also means gestioneTicket can be extended
 * with add without a null check. The queue fields are carried alongside but are left out of
 * toString.
 */
package com.obdelia.purecloud.historical;

import java.math.BigDecimal;

public class HistoQuery1Row {
	private String agentName=null;
	
	private String queueId=null;
	private String queueName=null;
	/**
	 * Starts at ZERO because HistoQuery1 builds this total with add on the current value rather
	 * than replacing it.
	 */
	private BigDecimal gestioneTicket=BigDecimal.ZERO;
	
	private BigDecimal pausa=BigDecimal.ZERO;
	private BigDecimal riunione=BigDecimal.ZERO;
	
	/**
	 * The four routing-state totals are each replaced by the last matching metric sum, so they do
	 * not accumulate.
	 */
	private BigDecimal idle=BigDecimal.ZERO;
	private BigDecimal interacting=BigDecimal.ZERO;
	private BigDecimal communicating=BigDecimal.ZERO;
	private BigDecimal notResponding=BigDecimal.ZERO;
	
	
	public String getAgentName() {
		return agentName;
	}
	public void setAgentName(String agentName) {
		this.agentName = agentName;
	}	
	
	public BigDecimal getGestioneTicket() {
		return gestioneTicket;
	}
	public void setGestioneTicket(BigDecimal gestioneTicket) {
		this.gestioneTicket = gestioneTicket;
	}
	public BigDecimal getPausa() {
		return pausa;
	}
	public void setPausa(BigDecimal pausa) {
		this.pausa = pausa;
	}
	public BigDecimal getRiunione() {
		return riunione;
	}
	public void setRiunione(BigDecimal riunione) {
		this.riunione = riunione;
	}
	public BigDecimal getIdle() {
		return idle;
	}
	public void setIdle(BigDecimal idle) {
		this.idle = idle;
	}
	public BigDecimal getInteracting() {
		return interacting;
	}
	public void setInteracting(BigDecimal interacting) {
		this.interacting = interacting;
	}
	public BigDecimal getCommunicating() {
		return communicating;
	}
	public void setCommunicating(BigDecimal communicating) {
		this.communicating = communicating;
	}
	public BigDecimal getNotResponding() {
		return notResponding;
	}
	public void setNotResponding(BigDecimal notResponding) {
		this.notResponding = notResponding;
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
	/**
	 * Prints the name followed by the seven totals, in declaration order; the queue fields are
	 * omitted.
	 */
	@Override
	public String toString() {
		return agentName +
				", gestioneTicket=" + gestioneTicket +
				", pausa=" + pausa +
				", riunione=" + riunione +
				", idle=" + idle +
				", interacting=" + interacting +
				", communicating=" + communicating +
				", notResponding=" + notResponding;
	}
	
}
