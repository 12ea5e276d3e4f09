/*
 * Drives the Sinergia reports against the "sinergia" fixture set, covering board queries,
 * historical jobs, live boards through the SDK and ticket counts. Several builders combine call
 * figures with ticket counts; some receive a ticket token from Dynamics.getDynamicsToken(), while
 * Wd009 is seen making one login request of its own. DAY is a java.util.Date because the
 * historical builders here take a Date rather than a Joda DateTime. Request checks count from the
 * size taken before each call, since the recorded list is shared by all tests of the class.
 */
package com.obdelia.purecloud.sinergia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.IOException;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.google.gson.JsonParser;
import com.obdelia.StandInTest;
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.sinergia.WD.Wd003;
import com.obdelia.purecloud.sinergia.WD.Wd003Row;
import com.obdelia.purecloud.sinergia.WD.Wd004;
import com.obdelia.purecloud.sinergia.WD.Wd004Row;
import com.obdelia.purecloud.sinergia.WD.Wd005;
import com.obdelia.purecloud.sinergia.WD.Wd005Row;
import com.obdelia.purecloud.sinergia.WD.Wd006;
import com.obdelia.purecloud.sinergia.WD.Wd006Row;
import com.obdelia.purecloud.sinergia.WD.Wd007;
import com.obdelia.purecloud.sinergia.WD.Wd007Row;
import com.obdelia.purecloud.sinergia.WD.Wd008;
import com.obdelia.purecloud.sinergia.WD.Wd008Row;
import com.obdelia.purecloud.sinergia.WD.Wd009;
import com.obdelia.purecloud.sinergia.WD.Wd009Row;
import com.obdelia.purecloud.sinergia.extra.UsersInfo;
import com.obdelia.purecloud.sinergia.extra.UsersInfo_Row;
import com.obdelia.purecloud.sinergia.historical.Historical1;
import com.obdelia.purecloud.sinergia.historical.Historical1Row;
import com.obdelia.purecloud.sinergia.historical.Historical2;
import com.obdelia.purecloud.sinergia.historical.Historical2Row;
import com.obdelia.purecloud.sinergia.historical.Historical3;
import com.obdelia.purecloud.sinergia.historical.Historical3Row;
import com.obdelia.purecloud.sinergia.historical.Historical4;
import com.obdelia.purecloud.sinergia.historical.Historical4Row;
import com.obdelia.purecloud.sinergia.realtime.Realtime1;
import com.obdelia.purecloud.sinergia.realtime.Realtime1Row;
import com.obdelia.purecloud.sinergia.realtime.Realtime2;
import com.obdelia.purecloud.sinergia.realtime.Realtime2Row;
import com.obdelia.purecloud.sinergia.sinrep004ticket.SinRep004Ticket;
import com.obdelia.purecloud.sinergia.sinrep004ticket.SinRep004TicketRow;
import com.obdelia.purecloud.sinergia.sinrep005ticket.SinRep005Ticket;
import com.obdelia.purecloud.sinergia.sinrep005ticket.SinRep005TicketRow;

class SinergiaTest extends StandInTest {

	/**
	 * A fixed UTC instant converted to Date, so the historical intervals are the same on every
	 * run.
	 */
	private static final Date DAY = new DateTime(2026, 12, 16, 10, 0, DateTimeZone.UTC).toDate();

	@BeforeAll
	static void startStandIn() throws Exception {
		start("sinergia");
	}

	@Test
	void usersAreRelaxBankingMembersWithTheirArea() throws Exception {
		List<UsersInfo_Row> users = new UsersInfo().getData("div-sin", token);
		// Each member row carries its area label.
		assertEquals(Arrays.asList("r-1 SINERGIA", "r-2 BUCAP"), users.stream().map(u -> u.getId() + " " + u.getArea()).collect(Collectors.toList()));
	}

	@Test
	void offeredCallsPerQueueAndPerFlow() throws Exception {
		List<Wd003Row> perQueue = new Wd003().getData("div-sin", token);
		// Each of two queues appears twice, giving 5, 2, 5, 2 in the order returned.
		assertEquals(Arrays.asList(5, 2, 5, 2), perQueue.stream().map(Wd003Row::getOfferte).collect(Collectors.toList()));
		// A token the fixture rejects surfaces as IOException, not as an empty list.
		assertThrows(IOException.class, () -> new Wd003().getData("div-sin", "expired"));
		List<Wd004Row> perFlow = new Wd004().getData("div-sin", token);
		// Sorted so the check ignores the flow order; each flow totals 7 offered.
		assertEquals(Arrays.asList("DISPOSIZIONI 7", "TRADING ONLINE 7"), perFlow.stream().map(r -> r.getName() + " " + r.getOfferte()).sorted().collect(Collectors.toList()));
	}

	@Test
	void userStatesAreLabelledByPresence() throws Exception {
		int before = standIn.requests().size();
		List<Wd005Row> rows = new Wd005().getData("div-sin", token);
		assertEquals(Arrays.asList("Luca Ferri On Queue", "Marta Conti Break"), rows.stream().map(r -> r.getName() + " " + r.getStato()).collect(Collectors.toList()));
		// The first request lists active users with routing status and presence expanded, starting
		// from page 1.
		assertEquals("expand=routingStatus,presence&state=active&pageNumber=1", standIn.requests().get(before).query);
	}

	@Test
	void abandonsPerQueueEndWithTheirTotal() throws Exception {
		List<Wd006Row> rows = new Wd006().getData("div-sin", token);
		// The last row, with id 000, totals the queues above it: 2 + 2 = 4.
		assertEquals(Arrays.asList("23c7e305-81bb-40ff-bb6e-cdb9e20ef694 2", "d9861725-106b-4e5b-a019-be08220bcba8 2", "000 4"),
				rows.stream().map(r -> r.getId() + " " + r.getAbandoned()).collect(Collectors.toList()));
	}

	@Test
	void waitingCallsCountVoiceOnly() throws Exception {
		List<Wd007Row> rows = new Wd007().getData("div-sin", token);
		// Only voice calls are counted, so the other positions stay at 0.
		assertEquals(Arrays.asList(2, 0, 2, 0), rows.stream().map(Wd007Row::getTotChiamateInAttesaTypeVoice).collect(Collectors.toList()));
	}

	@Test
	void ticketsPerUserComeFromTheCrm() throws Exception {
		// Takes no division or token; the first of its three rows has 2 tickets open and 1
		// handled.
		List<Wd008Row> rows = new Wd008().getData();
		assertEquals(3, rows.size());
		assertEquals("2 1", rows.get(0).getTkAperti() + " " + rows.get(0).getTkGestiti());
	}

	@Test
	void offeredCallsPerQueueWithOpenTickets() throws Exception {
		int before = standIn.requests().size();
		List<Wd009Row> rows = new Wd009().getData("div-sin", token);
		// Midnight in the Rome zone written in UTC with milliseconds, the form the query bodies
		// use for the start of today's interval.
		String today = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'").withZone(ZoneOffset.UTC)
				.format(LocalDate.now(ZoneId.of("Europe/Rome")).atStartOfDay(ZoneId.of("Europe/Rome")));
		// Two bodies must ask from that midnight; the needle keeps the space after the colon.
		assertEquals(2, bodiesSince(before, "\"interval\": \"" + today + "/").size());
		// Each queue row pairs its offered calls with 2 open tickets.
		assertEquals(Arrays.asList("5 2", "2 2", "5 2", "2 2"), rows.stream().map(r -> r.getChiamateOfferte() + " " + r.getTkAperti()).collect(Collectors.toList()));
		// Exactly one request goes to the login host, so one ticket token serves every queue.
		assertEquals(1, standIn.requests().subList(before, standIn.requests().size()).stream().filter(r -> r.host.equals("login.crm.example")).count());
	}

	@Test
	void agentBoardWithTicketsAndAreaTotals() throws Exception {
		List<Historical1Row> rows = new Historical1().getData("div-sin", token, GranularitySteps.PT30M, DAY, Dynamics.getDynamicsToken());
		// After the agents come one TOTALE row per group and one total per area, TOTALE_SINERGIA
		// and TOTALE_BUCAP; average talk time is formatted as hh:mm:ss.
		assertEquals(Arrays.asList("Luca Ferri 4 3 1 1 00:03:00", "Marta Conti 0 0 0 1 00:00:00", "TOTALE 4 3 1 1 00:03:00", "TOTALE 0 0 0 1 00:00:00",
				"TOTALE_SINERGIA 4 3 1 1 00:03:00", "TOTALE_BUCAP 0 0 0 1 00:00:00"), rows.stream().map(r -> r.getAgentName() + " " + r.getOffered() + " "
						+ r.getInterazioniGestite() + " " + r.getChMin20() + " " + r.getTkAperti() + " " + r.getTmpMedioConv()).collect(Collectors.toList()));
	}

	@Test
	void timeInStatesKeepsTheNamedBreaksApartAndMergesTheOthers() throws Exception {
		List<Historical2Row> rows = new Historical2().getData("div-sin", token, GranularitySteps.PT30M, DAY);
		// Expects the same states as the Monetica state report for the second user, so both
		// reports treat the breaks alike.
		assertEquals(Arrays.asList("On Queue 600 2", "Coffee Break 100 1", "Videoterminale 50 1", "Break 30 1", "Busy 60 2", "INTERACTING 120 3"),
				rows.stream().filter(r -> r.getId().equals("r-2")).map(r -> r.getStato() + " " + r.getTempoTotale() + " " + r.getOccorrenze()).collect(Collectors.toList()));
	}

	@Test
	void boardPerFlowWithTicketsAndTotals() throws Exception {
		int before = standIn.requests().size();
		List<Historical3Row> rows = new Historical3().getData("div-sin", token, GranularitySteps.PT30M, DAY, Dynamics.getDynamicsToken());
		// Two flow rows, then one TOTALE per group; columns are offered, answered, abandoned, open
		// tickets and max wait.
		assertEquals(Arrays.asList("DISPOSIZIONI 5 3 2 0 20000", "TRADING ONLINE 2 2 0 1 4000", "TOTALE 5 3 2 0 20000", "TOTALE 2 2 0 1 4000"), rows.stream()
				.map(r -> r.getName() + " " + r.getTotOffered() + " " + r.getTotAnswered() + " " + r.getTotABB() + " " + r.getTkAperti() + " " + r.getTempMaxATT())
				.collect(Collectors.toList()));
		// The first body naming the given address must filter with exactly two clauses.
		assertEquals(2, JsonParser.parseString(bodiesSince(before, "tel:+390000000010").get(0)).getAsJsonObject().getAsJsonObject("filter").getAsJsonArray("clauses").size());
	}

	@Test
	void oneRowPerConversationFromTheDetailsJobs() throws Exception {
		List<Historical4Row> rows = new Historical4().getData("div-sin", token, GranularitySteps.PT30M, DAY);
		Historical4Row voice = rows.get(0);
		// durataTot is call plus after-call work: 300 + 60 = 360.
		assertEquals(Arrays.asList("rc-1", "Luca Ferri", "SINERGIA", "DISPOSIZIONI", 300, 60, 360, "+393331112233", "SR-1"), Arrays.asList(voice.getId(),
				voice.getOperatore(), voice.getBpo(), voice.getCoda(), voice.getDurataCall(), voice.getDurataAcw(), voice.getDurataTot(), voice.getTelefono(), voice.getNumeroSR()));
	}

	@Test
	void liveAgentBoardThroughTheSdkWithTickets() throws Exception {
		List<Realtime1Row> rows = new Realtime1().getQuery1Data("div-sin", Dynamics.getDynamicsToken());
		// Per agent: worked time, handled voice calls, average talk, then open and handled
		// tickets.
		assertEquals(Arrays.asList("Luca Ferri 00:25:00 3 00:03:00 1 0", "Marta Conti 00:13:00 2 00:01:00 1 1"), rows.stream().map(r -> r.getAgentName() + " "
				+ r.getTotTempoLavorato() + " " + r.getTotGestiteVoce() + " " + r.getTempoMedioConv() + " " + r.getTkAperti() + " " + r.getTkGestiti()).collect(Collectors.toList()));
	}

	@Test
	void liveFlowBoardThroughTheSdkWithTickets() throws Exception {
		List<Realtime2Row> rows = new Realtime2().getRT2Data("div-sin", Dynamics.getDynamicsToken());
		// Sorted by queue name; columns are received, handled, in progress, waiting and open
		// tickets.
		assertEquals(Arrays.asList("DISPOSIZIONI 5 3 1 2 0", "TRADING ONLINE 2 2 0 0 1"), rows.stream().map(r -> r.getQueueName() + " " + r.getTotChRicevute() + " "
				+ r.getTotChGestite() + " " + r.getTotChInGestione() + " " + r.getTotChInAttesa() + " " + r.getTkAperti()).sorted().collect(Collectors.toList()));
	}

	@Test
	void ticketsPerUserOfTheDivision() throws Exception {
		List<SinRep004TicketRow> rows = new SinRep004Ticket().getQuery1Data("div-sin");
		// Open and handled tickets per user of the division.
		assertEquals(Arrays.asList("Luca Ferri 2 1", "Marta Conti 2 1"), rows.stream().map(r -> r.getAgentName() + " " + r.getTkAperti() + " " + r.getTkGestiti()).collect(Collectors.toList()));
	}

	@Test
	void ticketsPerFlow() throws Exception {
		List<SinRep005TicketRow> rows = new SinRep005Ticket().getQuery1Data("div-sin");
		// The same open and handled counts grouped per flow.
		assertEquals(Arrays.asList("DISPOSIZIONI 2 1", "TRADING ONLINE 2 1"), rows.stream().map(r -> r.getQueueName() + " " + r.getTkAperti() + " " + r.getTkGestiti()).collect(Collectors.toList()));
	}
}
