/*
 * Checks three per-user counters of the Dynamics class over one UTC range against the data folder.
 * getSROpenAg, getSRLavorateAg and getSRResolvedFirstAg must return 2, 3 and 2 for the same user
 * and the same bounds.
 */
package com.obdelia.dynamics;

import static org.junit.jupiter.api.Assertions.assertEquals;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdelia.StandInTest;

class DynamicsTest extends StandInTest {

	@BeforeAll
	static void startStandIn() throws Exception {
		start("data");
	}

	private static final String USER = "fda333b0-ac3a-4494-b172-5ba66bc33f2c";

	@Test
	void buttaCountsTheAgentsOpenWorkedAndFirstTimeResolvedTickets() throws Exception {
		Dynamics d = new Dynamics();
		// Each call fetches a fresh token through getDynamicsToken; the bounds are passed as
		// ISO-8601 UTC strings.
		assertEquals(2, d.getSROpenAg(Dynamics.getDynamicsToken(), USER, "2019-10-21T00:00:00Z", "2019-11-21T00:00:00Z"));
		assertEquals(3, d.getSRLavorateAg(Dynamics.getDynamicsToken(), USER, "2019-10-21T00:00:00Z", "2019-11-21T00:00:00Z"));
		assertEquals(2, d.getSRResolvedFirstAg(Dynamics.getDynamicsToken(), USER, "2019-10-21T00:00:00Z", "2019-11-21T00:00:00Z"));
	}
}
