/*
 * Runs three counts through Dynamics for one fixed identifier and time range, requesting a new
 * token from Dynamics.getDynamicsToken for each count, and prints each count with a label.
 */
package com.obdelia.purecloud.client;

import com.obdelia.dynamics.Dynamics;

public class Butta {
	public static void main(String[] args) throws Exception {
		Dynamics d = new Dynamics();
		int i = 0;
		i = d.getSROpenAg(Dynamics.getDynamicsToken(), "fda333b0-ac3a-4494-b172-5ba66bc33f2c", "2019-10-21T00:00:00Z", "2019-11-21T00:00:00Z");
		System.out.println("Ticket aperti = "+i);
		i = d.getSRLavorateAg(Dynamics.getDynamicsToken(), "fda333b0-ac3a-4494-b172-5ba66bc33f2c", "2019-10-21T00:00:00Z", "2019-11-21T00:00:00Z");
		System.out.println("Ticket lavorati = "+i);
		i = d.getSRResolvedFirstAg(Dynamics.getDynamicsToken(), "fda333b0-ac3a-4494-b172-5ba66bc33f2c", "2019-10-21T00:00:00Z", "2019-11-21T00:00:00Z");
		System.out.println("Ticket risolti first = "+i);
	}
}
