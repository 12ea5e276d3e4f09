/*
 * Exercises the general queries, the sign-in and the data-table maintenance classes against the
 * "queries" fixture set. Besides the returned rows, several tests inspect standIn.requests() to
 * check the method, path, query or body of what was sent. The list keeps growing across tests, so
 * they either take its size before the call or read its last entries straight after it.
 */
package com.obdelia.purecloud.queries;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.StandInTest;
import com.obdelia.purecloud.client.Client;
import com.obdelia.purecloud.extra.PureCloudBanche;
import com.obdelia.purecloud.extra.PureCloudBancheRow;
import com.obdelia.purecloud.extra.PureCloudLicenses;
import com.obdelia.purecloud.extra.PureCloudSMS;
import com.obdelia.purecloud.extra.PureCloudSMS_Row;
import com.obdelia.standin.StandIn;

class QueriesTest extends StandInTest {

	@BeforeAll
	static void startStandIn() throws Exception {
		start("queries");
	}

	/**
	 * Joins name, status and queue of each row with ", "; a missing queue prints as null through
	 * string concatenation.
	 */
	private static String rows(List<Query1Row> rows) {
		return rows.stream().map(r -> r.getAgentName() + " " + r.getStatus() + " " + r.getQueueName()).collect(Collectors.joining(", "));
	}

	@Test
	void signInMakesTheDefaultClientOrFailsOnAnUnknownHost() throws Exception {
		// A known host signs in and returns true; a host the fixture does not answer makes
		// authenticate throw ApiException rather than return false.
		assertTrue(Client.authenticate("client", "secret", "https://api.mypurecloud.ie"));
		assertThrows(ApiException.class, () -> Client.authenticate("client", "secret", "https://api.mypurecloud.de"));
	}

	@Test
	void agentStatesOfTheGroupOrOfTheDivisionWithTheirQueues() throws Exception {
		// The variants differ: Query1 gives two users and no queues, Query1old three users with
		// queues only for the first, and Query1WD also gives the second user's queue.
		assertEquals("Luca Ferri INTERACTING null, Marta Conti Standby null", rows(new Query1().getQuery1Data("div-q")));
		assertEquals("Luca Ferri INTERACTING BCCSI - Flussi - BCCSI - Credito, Marta Conti Idle null, Sara Galli Logoff null",
				rows(new Query1old().getQuery1Data("div-q")));
		assertEquals("Luca Ferri INTERACTING BCCSI - Flussi - BCCSI - Credito, Marta Conti Idle BCCSI - Credito, Sara Galli Logoff null",
				rows(new Query1WD().getQuery1Data("div-q")));
	}

	@Test
	void userQueuesNameTheAreasOfTheQueues() throws Exception {
		List<Query1Row> rows = new UserQueues().getQuery1Data("div-q");
		// The areas of several queues are joined with " - ".
		assertEquals(Arrays.asList("CDG_RISCHIO DI CREDITO_PRODUZIONE FLUSSI - CREDITO", "CREDITO", "Z"), rows.stream().map(Query1Row::getAreaName).collect(Collectors.toList()));
	}

	@Test
	void waitingAndInteractingPerAreaLeaveOutClear() throws Exception {
		List<Query2Row> rows = new Query2().getQuery2Data("div-q");
		// Sorting makes the check independent of the order the areas come out in; CLEAR has no
		// row.
		assertEquals(Arrays.asList("1 2 3", "2 0 1"), rows.stream().map(r -> r.getId() + " " + r.getInboundUsers() + " " + r.getWaitingUsers()).sorted().collect(Collectors.toList()));
	}

	@Test
	void oldAreaCountsTakeLoggedAndIdleMembersOfOverflowQueues() throws Exception {
		List<Query2Row> rows = new Query2old().getQuery2Data("div-q");
		// Columns are area id, logged users and idle users.
		assertEquals(Arrays.asList("1 2 1", "2 0 0"), rows.stream().map(r -> r.getId() + " " + r.getLoggedUsers() + " " + r.getIdleUsers()).sorted().collect(Collectors.toList()));
	}

	@Test
	void queueFiguresForToday() throws Exception {
		int before = standIn.requests().size();
		List<Query3Row> rows = new Query3().getQuery3Data("div-q");
		// One body per returned row must carry the 40-second answered view, so each queue is
		// queried on its own.
		assertEquals(rows.size(), bodiesSince(before, "\"views\":[{\"target\":\"tAnswered\",\"name\":\"Risposte entro 40 secondi\"").size());
		Query3Row row = rows.get(1);
		// tWaitingMax is boxed, so longValue drops any fraction before printing, while
		// tAnsweredAvg prints as 15000.0.
		assertEquals("BCCSI - Credito 6 4 45000 15000.0", row.getName() + " " + row.getnOffered() + " " + row.gettHandle() + " "
				+ row.gettWaitingMax().longValue() + " " + row.gettAnsweredAvg());
	}

	@Test
	void allQueuesReadsEveryPage() throws Exception {
		int before = standIn.requests().size();
		new AllQueues().getAllQueues("div-q");
		List<StandIn.Request> sent = standIn.requests().subList(before, standIn.requests().size());
		// A single request with pageNumber=1 shows that a one-page reply ends the paging.
		assertEquals(1, sent.size());
		assertTrue(sent.get(0).path.endsWith("/routing/queues/divisionviews") && sent.get(0).query.contains("pageNumber=1"));
	}

	@Test
	void licencesCountUsersNotOfflineInTheDivisionOrEverywhere() throws Exception {
		assertEquals(1, new PureCloudLicenses().getActiveLicenses("div-q", Arrays.asList("q-1")));
		// "ALL" with an empty queue list counts users not offline across every division.
		assertEquals(3, new PureCloudLicenses().getActiveLicenses("ALL", Collections.emptyList()));
	}

	@Test
	void smsRowsComposeTheirTextAndUpdatesAreSent() throws Exception {
		PureCloudSMS sms = new PureCloudSMS("dt-sms");
		List<PureCloudSMS_Row> rows = sms.elencoSMS(token);
		assertEquals(Arrays.asList("IVR", "CMB", "ALERT"), rows.stream().map(PureCloudSMS_Row::getKey).collect(Collectors.toList()));
		// The CMB text is composed from a greeting and a phone number; the ALERT row has no text
		// and yields null.
		assertTrue(rows.get(1).getText().startsWith("Gentile titolare") && rows.get(1).getText().contains("800.55.01.02"));
		assertNull(rows.get(2).getText());
		rows.get(1).setActive(false);
		// aggiornaSMS returns the HTTP status; the last recorded request must be the PUT for the
		// CMB key with Active false.
		assertEquals(200, sms.aggiornaSMS(token, rows.get(1)));
		StandIn.Request put = standIn.requests().get(standIn.requests().size() - 1);
		assertEquals("PUT /api/v2/flows/datatables/dt-sms/rows/CMB", put.method + " " + put.path);
		assertTrue(put.body.contains("\"Active\":false"));
	}

	@Test
	void banksAreListedInsertedAndDeleted() throws Exception {
		PureCloudBanche banche = new PureCloudBanche("dt-banche");
		assertEquals(Arrays.asList("Banca Alfa", "Banca Beta"), banche.elencoBanche(token).stream().map(PureCloudBancheRow::getNomeBanca).collect(Collectors.toList()));
		assertEquals(200, banche.inserisciBanca(token, new PureCloudBancheRow("3", "Banca Gamma")));
		assertEquals(200, banche.cancellaBanca(token, "2"));
		List<StandIn.Request> all = standIn.requests();
		// The insert body is second to last because the delete followed it; fields appear as
		// Nome_Banca, then key.
		assertEquals("{\"Nome_Banca\":\"Banca Gamma\",\"key\":\"3\"}", all.get(all.size() - 2).body);
		assertEquals("DELETE /api/v2/flows/datatables/dt-banche/rows/2", all.get(all.size() - 1).method + " " + all.get(all.size() - 1).path);
		assertEquals(200, banche.inserisciBanca(token, new PureCloudBancheRow("4", "Crédit Città")));
		// Accented letters must appear literally in the body, not as escape sequences.
		assertEquals("{\"Nome_Banca\":\"Crédit Città\",\"key\":\"4\"}", standIn.requests().get(standIn.requests().size() - 1).body);
	}
}
