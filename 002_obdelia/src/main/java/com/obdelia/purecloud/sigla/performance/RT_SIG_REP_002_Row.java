/*
 * Plain mutable record that carries one row of data: an id, a name, a Timestamp reference, a type
 * string and sixteen int counters, each reachable through its own getter and setter. Nothing is
 * checked or derived. Setters store exactly what they are given, and getters return it unchanged.
 * Fields that are never set keep Java defaults, so the int counters read 0 and the id, name, type
 * and timeref read null. The class has no constructor of its own, so callers create an empty row
 * and fill it field by field.
 */
package com.obdelia.purecloud.sigla.performance;

import java.sql.Timestamp;

public class RT_SIG_REP_002_Row
{
	private String id;
	private String name;
	/**
	 * Holds the Timestamp reference as passed, not a copy, so a caller that later mutates that
	 * Timestamp also changes this row.
	 */
	private Timestamp timeref;
	private int ricevute;
	private int gestite;
	private int inGestione;
	private int inAttesa;
	private int inACW;
	private int abbandonate;
	private int dissuase;
	private int abnPremature;
	private int maxAttesa;
	private int tmpAttesa;
	private int countAttesa;
	private int tmpRisposta;
	private int tmpAbbandono;
	private int tmpConv;
	private int countConv;
	private int rispMin20;
	private String type;
	
	/**
	 * Builds one line as "id | name" followed by name=value pairs, with null fields printed as
	 * "null". It covers every field except tmpRisposta, so that counter is invisible in log
	 * output.
	 */
	@Override
	public String toString() {
		return id + " | " + name + ", timeref=" + timeref + ", ricevute=" + ricevute + ", gestite=" + gestite + ", inGestione="
				+ inGestione + ", inAttesa=" + inAttesa + ", inACW=" + inACW + ", abbandonate=" + abbandonate
				+ ", dissuase=" + dissuase + ", abnPremature=" + abnPremature + ", maxAttesa=" + maxAttesa
				+ ", tmpAttesa=" + tmpAttesa + ", countAttesa=" + countAttesa + ", tmpAbbandono=" + tmpAbbandono
				+ ", tmpConv=" + tmpConv + ", countConv=" + countConv + ", rispMin20=" + rispMin20 + ", type=" + type;
	}

	public String getId()
	{
		return id;
	}

	public void setId(String id)
	{
		this.id = id;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public Timestamp getTimeref()
	{
		return timeref;
	}

	public void setTimeref(Timestamp timeref)
	{
		this.timeref = timeref;
	}

	public int getRicevute()
	{
		return ricevute;
	}

	public void setRicevute(int ricevute)
	{
		this.ricevute = ricevute;
	}

	public int getGestite()
	{
		return gestite;
	}

	public void setGestite(int gestite)
	{
		this.gestite = gestite;
	}

	public int getInGestione()
	{
		return inGestione;
	}

	public void setInGestione(int inGestione)
	{
		this.inGestione = inGestione;
	}

	public int getInAttesa()
	{
		return inAttesa;
	}

	public void setInAttesa(int inAttesa)
	{
		this.inAttesa = inAttesa;
	}

	public int getInACW()
	{
		return inACW;
	}

	public void setInACW(int inACW)
	{
		this.inACW = inACW;
	}

	public int getAbbandonate()
	{
		return abbandonate;
	}

	public void setAbbandonate(int abbandonate)
	{
		this.abbandonate = abbandonate;
	}

	public int getDissuase()
	{
		return dissuase;
	}

	public void setDissuase(int dissuase)
	{
		this.dissuase = dissuase;
	}

	public int getAbnPremature()
	{
		return abnPremature;
	}

	public void setAbnPremature(int abnPremature)
	{
		this.abnPremature = abnPremature;
	}

	public int getMaxAttesa()
	{
		return maxAttesa;
	}

	public void setMaxAttesa(int maxAttesa)
	{
		this.maxAttesa = maxAttesa;
	}

	public int getTmpAttesa()
	{
		return tmpAttesa;
	}

	public void setTmpAttesa(int tmpAttesa)
	{
		this.tmpAttesa = tmpAttesa;
	}

	public int getCountAttesa()
	{
		return countAttesa;
	}

	public void setCountAttesa(int countAttesa)
	{
		this.countAttesa = countAttesa;
	}

	public int getTmpAbbandono()
	{
		return tmpAbbandono;
	}

	public void setTmpAbbandono(int tmpAbbandono)
	{
		this.tmpAbbandono = tmpAbbandono;
	}

	public int getTmpConv()
	{
		return tmpConv;
	}

	public void setTmpConv(int tmpConv)
	{
		this.tmpConv = tmpConv;
	}

	public int getCountConv()
	{
		return countConv;
	}

	public void setCountConv(int countConv)
	{
		this.countConv = countConv;
	}

	public int getRispMin20()
	{
		return rispMin20;
	}

	public void setRispMin20(int rispMin20)
	{
		this.rispMin20 = rispMin20;
	}

	public String getType()
	{
		return type;
	}

	public void setType(String type)
	{
		this.type = type;
	}

	/**
	 * tmpRisposta sits at the end of the class, but it is read and written like the other int
	 * counters.
	 */
	public int getTmpRisposta()
	{
		return tmpRisposta;
	}

	public void setTmpRisposta(int tmpRisposta)
	{
		this.tmpRisposta = tmpRisposta;
	}
}
