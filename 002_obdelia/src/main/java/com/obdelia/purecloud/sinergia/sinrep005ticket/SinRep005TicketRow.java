/*
 * Holds one report line: a flusso id and name plus ticket counts. aggregate is the accumulator
 * that SinRep005Ticket.groupByFlusso passes to reduce.
 */
package com.obdelia.purecloud.sinergia.sinrep005ticket;

public class SinRep005TicketRow {

	private String queueName = null;
	private String id = null;
	
	private int tkAperti = 0;
	private int tkLavorati = 0;
	private int tkGestiti = 0; 
		
	/**
	 * Copies r1's name, id, tkAperti and tkGestiti into r2 and returns that same r2. In a reduce
	 * the identity row is mutated and ends with the values of the last row combined. tkLavorati
	 * keeps r2's value.
	 */
	public static SinRep005TicketRow aggregate(SinRep005TicketRow r2, SinRep005TicketRow r1) {

		r2.setQueueName(r1.getQueueName());
		r2.setId(r1.getId());
		
		r2.setTkAperti(r1.getTkAperti());
		r2.setTkGestiti(r1.getTkGestiti()); 
		
		return r2;

	}

	public String getQueueName() {
		return queueName;
	}

	public void setQueueName(String agentName) {
		this.queueName = agentName;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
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

	@Override
	public String toString() {
		return "SinRep005TicketRow{" + "queueName=" + queueName + ", id=" + id +  ", tkAperti=" + tkAperti + ", tkGestiti=" + tkGestiti + '}';
	}
}
