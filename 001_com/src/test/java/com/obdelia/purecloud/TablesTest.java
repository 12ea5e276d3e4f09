/*
 * Exercises the data-table, survey, outage, recording and callback wrappers against a shared
 * recording server, checking the returned rows and, through last(), the final request each write
 * produced. Reads are checked for content and order. Writes must return 200 and send either a PUT
 * to rows/{key} to update or a POST to rows to insert, and in the checked cases the key is
 * repeated in the body as "key". Keys are URL-encoded in the path.
 */
package com.obdelia.purecloud;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

import com.obdelia.StandInTest;
import com.obdelia.purecloud.callRecording.ChatTranscript;
import com.obdelia.purecloud.callRecording.EmailTranscript;
import com.obdelia.purecloud.callRecording.LinkRecording;
import com.obdelia.purecloud.extra.PureCloudChat;
import com.obdelia.purecloud.extra.PureCloudChat_Row;
import com.obdelia.purecloud.nps.NetPromoterScore;
import com.obdelia.purecloud.nps.NetPromoterScoreQuestions_Row;
import com.obdelia.purecloud.nps.NetPromoterScore_Row;
import com.obdelia.purecloud.sigla.SIG_Recall;
import com.obdelia.purecloud.sigla.SIG_Recall_Row;
import com.obdelia.purecloud.target.TargetQueues;
import com.obdelia.purecloud.target.TargetQueues_Row;
import com.obdelia.standin.StandIn;

class TablesTest extends StandInTest {

	/**
	 * Runs once, so all tests share one server and one request log; last() therefore reads
	 * whatever request came most recently.
	 */
	@BeforeAll
	static void startStandIn() throws Exception {
		start("tables");
	}

	/**
	 * Gives only the newest request, without host or query, with all body whitespace stripped.
	 * Each check must follow straight after the call it covers, and text such as "Era chiaro?" is
	 * compared as "Erachiaro?".
	 */
	private static String last() {
		StandIn.Request r = standIn.requests().get(standIn.requests().size() - 1);
		return r.method + " " + r.path + " " + r.body.replaceAll("\\s+", "");
	}

	@Test
	void targetQueuesAreSortedByNameSkipIncompleteRowsAndUpdateAllColumns() throws Exception {
		// Two rows are expected, in name order; per the test name, rows with missing fields are
		// dropped.
		List<TargetQueues_Row> rows = new TargetQueues().getData(token, "dt-target");
		assertEquals(Arrays.asList("Carte", "Prestiti"), rows.stream().map(TargetQueues_Row::getName).collect(Collectors.toList()));
		assertEquals(200, new TargetQueues().update(token, rows.get(0), "dt-target"));
		// An update sends every column, the two ints as JSON numbers, and repeats the key T1 from
		// the path as "key".
		assertEquals("PUT /api/v2/flows/datatables/dt-target/rows/T1 {\"id_name\":\"Carte\",\"id_division\":\"d-1\",\"division_name\":\"Retail\",\"id_queues\":\"aq-1\","
				+ "\"target1_queueid\":\"aq-2\",\"target2_queueid\":\"aq-3\",\"timeout_routing\":20,\"percentage_routing\":70,\"key\":\"T1\"}", last());
		assertEquals(200, new TargetQueues().update(token, rows.get(1), "dt-target"));
		// The second row's key "T 2" is encoded as T%202 in the path.
		assertTrue(last().startsWith("PUT /api/v2/flows/datatables/dt-target/rows/T%202 "));
	}

	@Test
	void surveysOfADivisionAndTheirQuestionsAreReadInsertedAndUpdated() throws Exception {
		// The data table id is given once to the constructor and used by every later call.
		NetPromoterScore nps = new NetPromoterScore("dt-nps");
		List<NetPromoterScore_Row> surveys = nps.getNpsByDivision(token, "d-1");
		assertEquals(Arrays.asList("N1 Soddisfazione"), surveys.stream().map(r -> r.getCoda() + " " + r.getTitolo()).collect(Collectors.toList()));
		// Questions are found by survey key: N1 yields N1_1 and N1_2.
		List<NetPromoterScoreQuestions_Row> questions = nps.getNpsQuestions(token, "N1");
		assertEquals(Arrays.asList("N1_1 Cortesia", "N1_2 Rapidita"), questions.stream().map(q -> q.getQuestion_id() + " " + q.getQuestion_title()).collect(Collectors.toList()));
		assertEquals(200, nps.updateNps(token, surveys.get(0)));
		assertTrue(last().startsWith("PUT /api/v2/flows/datatables/dt-nps/rows/N1 {\"Attivo\":true,\"Titolo\":\"Soddisfazione\""));
		assertEquals(200, nps.insertNpsQuestion(token, new NetPromoterScoreQuestions_Row("N1_3", "Chiarezza", "Era chiaro?")));
		// An insert POSTs to rows with no key in the path; the key is sent only as "key" in the
		// body.
		assertEquals("POST /api/v2/flows/datatables/dt-nps/rows {\"Titolo_Domanda\":\"Chiarezza\",\"Testo_Domanda\":\"Erachiaro?\",\"key\":\"N1_3\"}", last());
	}

	@Test
	void aNewSurveyIsInsertedAndAQuestionUpdatedUnderItsKey() throws Exception {
		NetPromoterScore nps = new NetPromoterScore("dt-nps");
		// A new survey writes all five fields, with the boolean as a JSON boolean and Id_Divisione
		// last before the key.
		assertEquals(200, nps.insertNps(token, new NetPromoterScore_Row("N3", false, "Nuova", "Ciao", "Grazie", "d-3")));
		assertEquals("POST /api/v2/flows/datatables/dt-nps/rows {\"Attivo\":false,\"Titolo\":\"Nuova\",\"Messaggio_Iniziale\":\"Ciao\","
				+ "\"Messaggio_Finale\":\"Grazie\",\"Id_Divisione\":\"d-3\",\"key\":\"N3\"}", last());
		// The path encodes the space in "N1 2" as %202. The body shows "N12" only because last()
		// strips whitespace.
		assertEquals(200, nps.updateNpsQuestion(token, new NetPromoterScoreQuestions_Row("N1 2", "Rapidita", "Veloce?")));
		assertEquals("PUT /api/v2/flows/datatables/dt-nps/rows/N1%202 {\"Titolo_Domanda\":\"Rapidita\",\"Testo_Domanda\":\"Veloce?\",\"key\":\"N12\"}", last());
	}

	@Test
	void chatOutagesOfTheCategoryAreReadAndUpdated() throws Exception {
		PureCloudChat chat = new PureCloudChat("dt-chat");
		List<PureCloudChat_Row> rows = chat.getData(token);
		assertEquals(Arrays.asList("C1 true", "C2 false"), rows.stream().map(r -> r.getKey() + " " + r.isActive()).collect(Collectors.toList()));
		// The flag is flipped on the local row, and update then sends it as Disservizio_1.
		rows.get(1).setActive(true);
		assertEquals(200, chat.update(token, rows.get(1)));
		assertTrue(last().startsWith("PUT /api/v2/flows/datatables/dt-chat/rows/C2 {\"Disservizio_1\":true"));
	}

	@Test
	void recordingLinksAndTranscriptsOfAConversation() throws Exception {
		LinkRecording links = new LinkRecording();
		// Each entry joins the time and the URL with "@@". The hour is 8 plus
		// Utils.getTimeZoneDiff(), padded by %02d, so times come back shifted to local time and
		// the test holds in any zone.
		List<String> expected = Arrays.asList(String.format("2026-12-16 %02d:05@@https://media.example/rec-1.wav", 8 + com.obdelia.purecloud.client.Utils.getTimeZoneDiff()),
				String.format("2026-12-16 %02d:20@@https://media.example/rec-2.wav", 8 + com.obdelia.purecloud.client.Utils.getTimeZoneDiff()));
		// The same list is expected with and without a token, and when words follow the type, so
		// neither changes the result here.
		assertEquals(expected, links.getData(token, "lc-1", "chiamata"));
		assertEquals(expected, links.getData("lc-1", "chiamata"));
		assertEquals(expected, links.getData(token, "lc-1", "chiamata Rossi"));
		List<ChatTranscript> chat = links.getTranscription(token, "lc-1");
		// Chat lines keep each sender, the automatic greeting included.
		assertEquals(Arrays.asList("Messaggio di Benvenuto", "Mario Bianchi"), chat.stream().map(ChatTranscript::getFrom).collect(Collectors.toList()));
		List<EmailTranscript> mails = links.getTranscriptionEmail(token, "lc-1");
		assertEquals(1, mails.size());
		EmailTranscript mail = mails.get(0);
		// The inline reference to att-1 in the body has been replaced by the attachment's download
		// path, as refineLinks does.
		assertEquals("<p>Scrivere a assistenza@banca.example</p><img src=\"https://files.example/att-1\">", mail.getBody());
		// Each blind-copy entry keeps the display name and address together as one string.
		assertEquals(Arrays.asList("Archivio <archivio@banca.example>"), mail.getCcn());
		assertEquals("estratto.pdf", mail.getAttachments().get("att-1").getName());
	}

	@Test
	void siglaLinkCopiesGiveTheAvailableRecordingsOnly() throws Exception {
		// Both SIG_LinkRecording classes, from two packages, must give the same single entry,
		// keyed by conversation id instead of time; per the test name, recordings that are not
		// available are left out.
		List<String> expected = Arrays.asList("sc-1@@https://media.example/srec-1.wav");
		assertEquals(expected, new com.obdelia.purecloud.callRecording.SIG_LinkRecording().getData(token, "sc-1", "reg"));
		assertEquals(expected, new com.obdelia.purecloud.sigla.SIG_LinkRecording().getData(token, "sc-1", "reg"));
		assertEquals(expected, new com.obdelia.purecloud.sigla.SIG_LinkRecording().getData(token, "sc-1", "reg Rossi"));
	}

	@Test
	void pendingCallbacksNameTheirCampaignQueueAndAgentAndCanBeDisconnected() throws Exception {
		List<SIG_Recall_Row> rows = new SIG_Recall().getData("div-s", token);
		// The second callback has an empty campaign and queue and a null agent, which shows as the
		// run of spaces and "null".
		assertEquals(Arrays.asList("cb-1 tel:+393331112233 Rinnovi Richiami Luca Ferri", "cb-2 tel:+393334445566   null"), rows.stream()
				.map(r -> r.getId() + " " + r.getTelefono() + " " + r.getCampagna() + " " + r.getCoda() + " " + r.getAgente()).collect(Collectors.toList()));
		assertTrue(new SIG_Recall().deleteInteraction(token, "cb-1"));
		// Disconnect is a POST with no body, hence the trailing space.
		assertEquals("POST /api/v2/conversations/cb-1/disconnect ", last());
	}
}
