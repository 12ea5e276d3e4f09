/*
 * Checks the users list, four historical reports and four live reports of the bt tenant against
 * the bt folder. Several tests assert on row order and on the TOTALE or Totale rows, so a change
 * to how rows are grouped or sorted breaks them. The expected numbers come from that folder and
 * must change together with it.
 */
package com.obdelia.purecloud.bt;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdelia.StandInTest;
import com.obdelia.purecloud.bt.analisi.HT_BT_REP_001;
import com.obdelia.purecloud.bt.analisi.HT_BT_REP_001_Row;
import com.obdelia.purecloud.bt.analisi.HT_BT_REP_002;
import com.obdelia.purecloud.bt.analisi.HT_BT_REP_002_Row;
import com.obdelia.purecloud.bt.analisi.HT_BT_REP_003;
import com.obdelia.purecloud.bt.analisi.HT_BT_REP_003_Row;
import com.obdelia.purecloud.bt.analisi.HT_BT_REP_004;
import com.obdelia.purecloud.bt.analisi.HT_BT_REP_004_Row;
import com.obdelia.purecloud.bt.performance.BT_UsersInfo;
import com.obdelia.purecloud.bt.performance.BT_UsersInfo_Row;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_001;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_001_Row;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_002;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_002_Row;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_003;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_003_Row;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_004;
import com.obdelia.purecloud.bt.performance.RT_BT_REP_004_Row;
import com.obdelia.purecloud.client.GranularitySteps;

class BtTest extends StandInTest {

	private static final DateTime DAY = new DateTime(2026, 12, 16, 10, 0, DateTimeZone.UTC);

	@BeforeAll
	static void startStandIn() throws Exception {
		start("bt");
	}

	@Test
	void usersAreTheMembersOfTheBrendolaGroup() throws Exception {
		List<BT_UsersInfo_Row> users = new BT_UsersInfo().getData(token);
		// Only the group members are returned, and each one carries the area label the report
		// assigns it.
		assertEquals(Arrays.asList("b-1 CRA BRENDOLA", "b-2 CRA BRENDOLA"), users.stream().map(u -> u.getId() + " " + u.getArea()).collect(Collectors.toList()));
	}

	@Test
	void timeInStatesKeepsTheNamedBreaksApartAndMergesTheOthers() throws Exception {
		List<HT_BT_REP_001_Row> rows = new HT_BT_REP_001().getData("div-bt", token, GranularitySteps.PT30M, DAY);
		List<String> marta = rows.stream().filter(r -> r.getId().equals("b-2"))
				.map(r -> r.getStato() + " " + r.getTempoTotale() + " " + r.getOccorrenze()).collect(Collectors.toList());
		assertEquals(Arrays.asList("On Queue 600 2", "Coffee Break 100 1", "Videoterminale 50 1", "Break 30 1", "Busy 60 2", "INTERACTING 120 3"), marta);
	}

	@Test
	void agentTimesPerIntervalEndWithTotals() throws Exception {
		List<HT_BT_REP_002_Row> rows = new HT_BT_REP_002().getData("div-bt", token, GranularitySteps.PT30M, DAY);
		// Agent rows come first, then two TOTALE rows whose login times equal the two agents'
		// values.
		assertEquals(Arrays.asList("Luca Ferri 1500", "Marta Conti 780", "TOTALE 1500", "TOTALE 780"),
				rows.stream().map(r -> r.getAgente() + " " + r.getTotLogin()).collect(Collectors.toList()));
	}

	@Test
	void queueKpisCountCallbacksInTheirBucketsAndEndWithTotals() throws Exception {
		List<HT_BT_REP_003_Row> rows = new HT_BT_REP_003().getData("div-bt", token, GranularitySteps.PT30M, DAY);
		// Fields are id, received, dissuaded, callbacks total, callbacks handled and abandoned
		// under 5. bq-2 appears twice, and its second row has callbacks but no received calls. The
		// first Totale is bq-1 plus that callback-only row: 5+0, 2+0, 2+2, 1+1, 1+0. This report
		// spells its total "Totale", not "TOTALE".
		assertEquals(Arrays.asList("bq-1 5 2 2 1 1", "bq-2 2 1 1 2 0", "bq-2 0 0 2 1 0", "Totale 5 2 4 2 1", "Totale 2 1 1 2 0"),
				rows.stream().map(r -> r.getId() + " " + r.getTotRicevute() + " " + r.getTotDissuase() + " " + r.getCmbTotali() + " " + r.getCmbGestite()
						+ " " + r.getTotAbbUnder5())
						.collect(Collectors.toList()));
	}

	@Test
	void callbacksOpenedAndClosedInDifferentBucketsLandOnTheExistingRows() throws Exception {
		List<HT_BT_REP_004_Row> rows = new HT_BT_REP_004().getData("div-bt", token, GranularitySteps.PT30M, DAY);
		assertEquals(Arrays.asList("bq-1 2 1", "bq-2 1 2", "bq-2 2 1"),
				rows.stream().map(r -> r.getId() + " " + r.getTotali() + " " + r.getGestite()).collect(Collectors.toList()));
		// Row 2 has 1 closed out of 2 opened, which as a percentage is 50.
		assertEquals(50f, rows.get(2).getPercGestite());
	}

	@Test
	void liveUserStateSwapsStatusAndPresenceOnQueue() throws Exception {
		List<RT_BT_REP_001_Row> rows = new RT_BT_REP_001().getData("div-bt", token);
		assertEquals(Arrays.asList("On Queue IDLE", "OFF_QUEUE Coffee Break"),
				rows.stream().map(r -> r.getStatus() + " " + r.getSubstatus()).collect(Collectors.toList()));
		// The delta of 2 seconds covers the clock moving between the report's read and the
		// assertion.
		assertEquals(age(900), rows.get(0).getStatustime(), 2);
		assertEquals(age(300), rows.get(1).getStatustime(), 2);
	}

	@Test
	void todaysAgentTotalsComeFromPresenceAndTalkTime() throws Exception {
		List<RT_BT_REP_002_Row> rows = new RT_BT_REP_002().getData("div-bt", token);
		// A conversation total of 540 over 3 handled calls gives the mean of 180.
		assertEquals(Arrays.asList(1500, 1200, 540, 180, 3), Arrays.asList(rows.get(0).getTotLogin(), rows.get(0).getTotCoda(),
				rows.get(0).getTmpTotConv(), rows.get(0).getTmpMedioConv(), rows.get(0).getChGestite()));
	}

	@Test
	void liveQueueBoardTakesTheLongestWaitFromTheObservations() throws Exception {
		List<RT_BT_REP_003_Row> rows = new RT_BT_REP_003().getData("div-bt", token);
		RT_BT_REP_003_Row conti = rows.get(0);
		assertEquals(Arrays.asList(5, 3, 1, 2, 2, 2), Arrays.asList(conti.getTotRicevute(), conti.getTotGestite(), conti.getTotInGestione(),
				conti.getTotInAttesa(), conti.getTotDissuase(), conti.getTotOverflow()));
		// A strict comparison, so the first queue's longest wait must come out above the second's.
		assertTrue(conti.getMaxAttesaRT() > rows.get(1).getMaxAttesaRT());
	}

	@Test
	void liveCallbacksPerQueueSplitTotalIntoHandledInProgressAndToHandle() throws Exception {
		List<RT_BT_REP_004_Row> rows = new RT_BT_REP_004().getData("div-bt", token);
		// The values fit DaGestire = Totali − Gestite − InGestione. For bq-1, 2−1−0 gives 1, and
		// for bq-cb, 0−0−1 gives −1, so the test fixes a negative count for that queue.
		assertEquals(Arrays.asList("bq-1 2 1 1 0", "bq-2 3 3 0 0", "bq-cb 0 0 -1 1"), rows.stream()
				.map(r -> r.getId() + " " + r.getTotali() + " " + r.getGestite() + " " + r.getDaGestire() + " " + r.getInGestione()).collect(Collectors.toList()));
	}
}
