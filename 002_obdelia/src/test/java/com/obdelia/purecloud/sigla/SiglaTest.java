/*
 * Checks the Sigla report builders against the "sigla" fixture set, the historical ones with the
 * fixed DAY instant and PT30M granularity so results do not depend on when the suite runs. Each
 * test flattens chosen getters into strings and compares the whole list in one assertion. Two
 * tests also search the request bodies, and their needles copy the spacing of the sent text
 * exactly, so reformatting the query templates breaks them even when the JSON meaning stays the
 * same.
 */
package com.obdelia.purecloud.sigla;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdelia.StandInTest;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.sigla.analisi.HT_SIG_REP_001;
import com.obdelia.purecloud.sigla.analisi.HT_SIG_REP_001_Row;
import com.obdelia.purecloud.sigla.analisi.HT_SIG_REP_002;
import com.obdelia.purecloud.sigla.analisi.HT_SIG_REP_002_Row;
import com.obdelia.purecloud.sigla.analisi.HT_SIG_REP_003;
import com.obdelia.purecloud.sigla.analisi.HT_SIG_REP_003_Row;
import com.obdelia.purecloud.sigla.performance.RT_SIG_REP_001;
import com.obdelia.purecloud.sigla.performance.RT_SIG_REP_001_Row;
import com.obdelia.purecloud.sigla.performance.RT_SIG_REP_002;
import com.obdelia.purecloud.sigla.performance.RT_SIG_REP_002_Row;
import com.obdelia.purecloud.sigla.performance.SIG_UsersInfo;
import com.obdelia.purecloud.sigla.performance.SIG_UsersInfo_Row;
import com.obdelia.purecloud.sigla.recording.SIG_LinkRecording;
import com.obdelia.purecloud.sigla.recording.SIG_Recording;
import com.obdelia.purecloud.sigla.recording.SIG_Recording_Row;

class SiglaTest extends StandInTest {

	/**
	 * A fixed UTC instant shared by the historical builders.
	 */
	private static final DateTime DAY = new DateTime(2026, 12, 16, 10, 0, DateTimeZone.UTC);

	@BeforeAll
	static void startStandIn() throws Exception {
		start("sigla");
	}

	@Test
	void usersAreTheMembersOfTheSiglaGroup() throws Exception {
		List<SIG_UsersInfo_Row> users = new SIG_UsersInfo().getData(token);
		assertEquals(Arrays.asList("s-1 SIGLA CREDIT", "s-2 SIGLA CREDIT"), users.stream().map(u -> u.getId() + " " + u.getArea()).collect(Collectors.toList()));
		// Accented characters in skills must come through unchanged.
		assertEquals("Prestiti Società", users.get(0).getSkills());
	}

	@Test
	void agentTimesPerIntervalEndWithTotals() throws Exception {
		List<HT_SIG_REP_001_Row> rows = new HT_SIG_REP_001().getData(token, GranularitySteps.PT30M, DAY);
		// Agent rows come first, then the TOTALE rows, each equal here to one agent's login time
		// and handled calls.
		assertEquals(Arrays.asList("Luca Ferri 1500 3", "Marta Conti 780 2", "TOTALE 1500 3", "TOTALE 780 2"),
				rows.stream().map(r -> r.getAgente() + " " + r.getTotLogin() + " " + r.getChGestite()).collect(Collectors.toList()));
	}

	@Test
	void queueFiguresPerDirectionWithDissuasionsAndTypes() throws Exception {
		int before = standIn.requests().size();
		List<HT_SIG_REP_002_Row> rows = new HT_SIG_REP_002().getData("div-sig", token, GranularitySteps.PT30M, DAY);
		// Columns per direction are received, handled, abandoned, dissuaded, max wait, answered
		// within 20 seconds and premature abandons; the 5 inbound received split into 3 handled
		// and 2 abandoned.
		assertEquals(Arrays.asList("Inbound 5 3 2 1 20 2 1", "Outbound 2 2 0 1 4 1 0"), rows.stream().map(r -> r.getType() + " " + r.getRicevute() + " "
				+ r.getGestite() + " " + r.getAbbandonate() + " " + r.getDissuase() + " " + r.getMaxAttesa() + " " + r.getRispMin20() + " " + r.getAbnPremature())
				.collect(Collectors.toList()));
		// Exactly one body must define the 8-second abandon view; the needle keeps the space after
		// the colon used in the template.
		assertEquals(1, bodiesSince(before, "\"name\": \"Abband. entro 8 sec\"").size());
	}

	@Test
	void campaignsCountAttemptsAndShortAndLongTalks() throws Exception {
		List<HT_SIG_REP_003_Row> rows = new HT_SIG_REP_003().getData("div-sig", token);
		// Attempts per campaign plus talks under and over 15 seconds.
		assertEquals(Arrays.asList("Campagna Rinnovi 7 1 2", "Campagna Saldo 3 0 1"), rows.stream().map(r -> r.getName() + " " + r.getTotTentativi() + " "
				+ r.getChInConvUnder15() + " " + r.getChInConvOver15()).collect(Collectors.toList()));
	}

	@Test
	void liveAgentStateWithTodaysTotals() throws Exception {
		List<RT_SIG_REP_001_Row> rows = new RT_SIG_REP_001().getData(token);
		// Live status and substatus followed by today's time on queue.
		assertEquals(Arrays.asList("On Queue INTERACTING 1200", "OFF_QUEUE Lunch 600"), rows.stream().map(r -> r.getStatus() + " " + r.getSubstatus() + " "
				+ r.getTotCoda()).collect(Collectors.toList()));
	}

	@Test
	void liveQueuesCountVoiceObservationsAndCallsStillTalking() throws Exception {
		int before = standIn.requests().size();
		List<RT_SIG_REP_002_Row> rows = new RT_SIG_REP_002().getData("div-sig", token);
		// One body groups by queueId, and the needle keeps the padded spacing of its template.
		assertEquals(1, bodiesSince(before, "\"groupBy\": [    \"queueId\"  ]").size());
		// Live counters per direction: in progress, waiting, in after-call work and dissuaded.
		assertEquals(Arrays.asList("Inbound 1 2 1 1", "Outbound 0 0 0 1"), rows.stream().map(r -> r.getType() + " " + r.getInGestione() + " "
				+ r.getInAttesa() + " " + r.getInACW() + " " + r.getDissuase()).collect(Collectors.toList()));
		// The same rows carry day totals: received, handled, abandoned and premature, then the
		// answer, abandon, wait, max wait and talk times.
		assertEquals(Arrays.asList("5 3 2 1 45 12 50 20 540", "2 2 0 0 10 0 6 4 120"), rows.stream().map(r -> r.getRicevute() + " " + r.getGestite() + " "
				+ r.getAbbandonate() + " " + r.getAbnPremature() + " " + r.getTmpRisposta() + " " + r.getTmpAbbandono() + " " + r.getTmpAttesa() + " "
				+ r.getMaxAttesa() + " " + r.getTmpConv()).collect(Collectors.toList()));
	}

	@Test
	void recordingsListCallsWithTalkTimeAndCampaign() throws Exception {
		List<SIG_Recording_Row> rows = new SIG_Recording().getData("div-sig", token, GranularitySteps.PT30M, DAY);
		// The inbound call has no campaign, so its text ends with a space after the callee; the
		// outbound call lists the dialled address with its tel: prefix.
		assertEquals(Arrays.asList("sc-1 240 +393331112233 Luca Ferri ", "sc-2 150 Marta Conti tel:+393334445566 Sigla - Rinnovi"), rows.stream()
				.map(r -> r.getId() + " " + r.getDurata() + " " + r.getChiamante() + " " + r.getChiamato() + " " + r.getCampagna()).collect(Collectors.toList()));
	}

	@Test
	void linksAreGivenForTheAvailableRecordingsOnly() throws Exception {
		// Each entry joins the conversation id and a media address with "@@"; only two recordings
		// are listed.
		assertEquals(Arrays.asList("sc-1@@https://media.example/rec-1.wav", "sc-1@@https://media.example/rec-3.wav"),
				new SIG_LinkRecording().getData(token, "sc-1", "registrazione"));
	}
}
