/*
 * Pairs a flusso id string with its name. FlussiCode shares single instances across many queues,
 * so a setter call affects every queue mapped to that instance.
 */
package com.obdelia.purecloud.sinergia.utils;

public class Flusso {

	private String flussoId;
	private String flussoName;

	public Flusso(String id, String nome) {
		this.flussoId = id;
		this.flussoName = nome;
	}

	public String getFlussoId() {
		return flussoId;
	}

	public void setFlussoIid(String id) {
		this.flussoId = id;
	}

	public String getFlussoName() {
		return flussoName;
	}

	public void setFlussoName(String nome) {
		this.flussoName = nome;
	}
}
