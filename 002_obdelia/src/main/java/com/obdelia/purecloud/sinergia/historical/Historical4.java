/*
 * Builds a Historical4Table of per-conversation report rows for one day by running two
 * asynchronous conversation-detail jobs against a REST analytics API and flattening each
 * conversation's participants, sessions, segments and metrics into one row. getData first fills
 * lookup maps (agent names and areas from UsersInfo, queue names from the routing queues endpoint,
 * a fixed wrap-up table), then submits a job filtered by dialled numbers, polls it and pages
 * through its results, then does the same for a callback-media job. Paging relies on the cursor
 * field, which callAPIpurecloudGETcustom2 rewrites on every results page and the do-while loops
 * read. The request bodies take their interval from the step and date fields that getData sets
 * before anything else, and call and wrap-up durations are totalled per row at the end.
 */
package com.obdelia.purecloud.sinergia.historical;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.sinergia.extra.UsersInfo;
import com.obdelia.purecloud.sinergia.extra.UsersInfo_Row;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;
import org.joda.time.DateTime;

/**
 * Keeps per-call state in fields: step and date for the interval, cursor for paging. Two getData
 * calls running at once on one instance would share and overwrite that state.
 */
public class Historical4 {

	/**
	 * Set from getData's argument; read only by getFormattedInterval to choose between the day of
	 * date and two days earlier.
	 */
	private GranularitySteps step;
	/**
	 * Set from getData's argument; the base day for the interval sent in both job bodies.
	 */
	private Date date;

	/**
	 * An empty string means no further results page. callAPIpurecloudGETcustom2 sets it from the
	 * response's cursor field, or to "" when that field is absent.
	 */
	private String cursor = "";

	/**
	 * Returns rows from the dialled-number job followed by rows from the callback job. It returns
	 * an empty table when the first job is not FULFILLED within 10 polls. Non-2xx responses, and
	 * missing job fields outside the per-conversation try blocks, propagate as exceptions.
	 */
	public Historical4Table getData(String tenant, String token, GranularitySteps step, Date date)
			throws ClientNotAuthException, IOException, ApiException, Exception {

		this.step = step;
		this.date = date;

		// Shared by both jobs' loops. A conversation returned by both jobs becomes two rows,
		// because nothing removes duplicates.
		Historical4Table table = new Historical4Table();
		// JSON syntax, IO and parse errors are printed here and thrown on. Non-2xx statuses raise a
		// plain Exception, which propagates to the caller.
		try {

			Map<String, String> usersMap = new HashMap<>();
			Map<String, String> usersBPO = new HashMap<>();
			Map<String, String> queueMap = new HashMap<>();
			Map<String, String> wrapupMap = new HashMap<>();
			
			// Maps wrap-up code ids to report labels. Codes missing from this table are ignored
			// when building codiceFinalizzazione. The timeout code maps to itself.
			wrapupMap.put("fc37d354-90b5-484d-bf04-c1fd88940bd3", "CALLBACK RISCHEDULATA (KO)");
			wrapupMap.put("2daed48b-670c-48c5-a2ab-48f1cf52e796", "CALLBACK SCHEDULATA");
			wrapupMap.put("3ef8ed08-7b96-42d9-95c4-6c02b170c303", "NON RISOLTO (KO)");
			wrapupMap.put("2c27eaf1-27b3-4647-9c5e-3c776010a81c", "NON RISPONDE (KO)");
			wrapupMap.put("3556a6a4-e6d6-42df-87dc-914cbebc298d", "NUMERO ERRATO");
			wrapupMap.put("67e64c91-bd94-4149-987b-4ea8e99cf97f", "OCCUPATO (KO)");
			wrapupMap.put("689420b2-4f14-4212-ae20-ed67b60c6378", "RB - TRASFERIMENTO A CARTA BCC");
			wrapupMap.put("b2fd3a18-bc12-4f40-a6ae-3d9870464afb", "RESET PASSWORD");
			wrapupMap.put("acc3e579-2d42-4350-bd67-ad7294192d7a", "RISOLTO (OK)");
			wrapupMap.put("a1a363bd-31fc-4577-803c-82cbda80d49c", "SEGRETERIA TELEFONICA (KO)");
			wrapupMap.put("1f4b495e-e78e-4256-b2fb-ce8716cc5392", "SERVICE REQUEST MULTIPLE");
			wrapupMap.put("0ffb908b-f85e-452a-8888-bf6c3cf868f5", "TELEFONATA TRASFERITA");
			wrapupMap.put("ININ-WRAP-UP-TIMEOUT", "ININ-WRAP-UP-TIMEOUT");
			

			UsersInfo users = new UsersInfo();
			// Agent ids are keys in both maps. An agent missing from them gets no operatore entry
			// and an empty bpo.
			for (UsersInfo_Row e : users.getData(tenant, token)) {
				usersMap.put(e.getId(), e.getAgentName());
				usersBPO.put(e.getId(), e.getArea());

			}
			
			
			// Reads only page 1 with up to 1000 active queues, and the tenant is appended as the
			// divisionId. A queue id not found in queueMap sets coda to null.
			String api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
			JsonArray arr1 = callAPIpurecloudGET(api + tenant, token, "entities");
			for (JsonElement e1 : checkIfNull(arr1)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();
				// Each replace removes every occurrence, not only a prefix or suffix. For example
				// "RB - Carte - F2" becomes "Carte".
				queueMap.put(id, (name.replace("RB - ", "")
						.replace(" - F1", "")
						.replace(" - F2", "")
						.replace(" - F3", "")));
			}

			api = "api/v2/analytics/conversations/details/jobs";

			String body = getBody();

			// Submitting the job returns only its id. The results are fetched later through the
			// jobs/{jobId} endpoints.
			String jobId = callAPIpurecloudPOSTcustom(api, token, body, "jobId");

			api = "api/v2/analytics/conversations/details/jobs/" + jobId;

			// poll the job state, at most 10 times
			boolean jobStatus = false;
			// Each poll that is not FULFILLED sleeps 3000 ms inside the helper, so the wait lasts
			// about 10 × 3 s = 30 s before giving up. A non-2xx poll throws immediately.
			for (int i = 0; i < 10; i++) {
				if (callAPIpurecloudGETcustom(api, token, "state")) {
					jobStatus = true;
					break;
				}
			}

			// Returns a new empty table, so the callback job below is never submitted in this
			// case.
			if (jobStatus == false) {
				return new Historical4Table();
			}

			// Runs at least once. With the cursor empty, the first request has no cursor
			// parameter, and each response decides whether another page follows.
			do {

				if (cursor.isEmpty()) {
					api = "api/v2/analytics/conversations/details/jobs/" + jobId + "/results?pageSize=5000";
				} else {
					api = "api/v2/analytics/conversations/details/jobs/" + jobId + "/results?pageSize=5000&cursor="
							+ cursor;
				}

				// Besides returning the page's conversations, this call updates cursor, which the
				// while condition then tests.
				JsonArray conversations = callAPIpurecloudGETcustom2(api, token, "conversations");

				for (JsonElement res : checkIfNull(conversations)) {

					// Any exception while building one conversation, such as a missing required
					// field or a bad timestamp, prints its message and drops only that
					// conversation.
					try {
						String conversationId = res.getAsJsonObject().get("conversationId")
								.getAsString();
						String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
						List<String> operatori = new ArrayList<>();
						List<String> wrapUpCodes = new ArrayList<>();

						// Keeps the first 19 characters of conversationStart and replaces 'T' with
						// a space. It parses them in the JVM default zone and adds
						// Utils.getTimeZoneDiff() hours. For example, "…T08:15:30.000Z" with a
						// diff of 2 becomes 10:15:30.
						Timestamp ts = new Timestamp(new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(conversationStart.substring(0, 19).replaceAll("T", " "))).plusHours(Utils.getTimeZoneDiff()).getMillis());

						Historical4Row row = new Historical4Row();

						row.setId(conversationId);
						row.setData(ts);

						JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");

						// Later participants and sessions overwrite single-valued fields (coda,
						// tipo, telefono, routing, attesa and the like), so the last writer wins.
						// Durations and name lists accumulate instead.
						for (JsonElement participant : checkIfNull(participants)) {
							String purpose = participant.getAsJsonObject().get("purpose").getAsString();
							JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
							for (JsonElement session : checkIfNull(sessions)) {
								JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
								JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");

								for (JsonElement segment : checkIfNull(segments)) {
									JsonElement wrapUpCode = segment.getAsJsonObject().get("wrapUpCode");

									// Only mapped codes are kept, and each label is added once.
									// Two segments with the same code give one entry.
									if (wrapUpCode!=null && wrapupMap.containsKey(wrapUpCode.getAsString())) {

										if (!wrapUpCodes.contains(wrapupMap.get(wrapUpCode.getAsString()))) {
											wrapUpCodes.add(wrapupMap.get(wrapUpCode.getAsString()));
										}
									}
									
									JsonElement queueId = segment.getAsJsonObject().get("queueId");
									// The last segment carrying a queueId decides coda.
									if (queueId!=null) {
										row.setCoda(queueMap.get(queueId.getAsString()));
									}

								}

								// Although purpose belongs to the participant, this switch runs
								// once per session, so a participant with several sessions applies
								// its branch several times.
								switch (purpose) {
								case "ivr":
									JsonElement flow = session.getAsJsonObject().get("flow");

									if (flow != null) {
										// Takes flowName from the last ivr session that has a flow
										// object.
										row.setFlowName(flow.getAsJsonObject().get("flowName").getAsString());
									}								
									break;
								case "agent": {
									// A missing userId throws here, and the conversation is
									// dropped by the catch below.
									String userId = participant.getAsJsonObject().get("userId").getAsString();

									for (JsonElement metric : checkIfNull(metrics)) {
										// The raw metric value is divided by 1000 through
										// Utils.divide. For example, 12000 gives 12.
										int value = Utils
												.divide(metric.getAsJsonObject().get("value").getAsInt(), 1000);

										switch (metric.getAsJsonObject().get("name").getAsString()) {
										case "tAnswered": {
											// A scaled tAnswered of 12 sets "ALLARG. BERSAGLIO",
											// while 8 or exactly 10 sets "DIRETTO". The last agent
											// session with tAnswered decides.
											if (value > 10) {
												row.setRouting("ALLARG. BERSAGLIO");
											} else {
												row.setRouting("DIRETTO");
											}
											break;
										}
										case "tTalk":
											// Talk and after-call-work times are summed over every
											// agent session and every agent in the conversation.
											row.setDurataCall(row.getDurataCall() + value);
											break;
										case "tAcw":
											row.setDurataAcw(row.getDurataAcw() + value);
											break;
										}

										// Only agents with a tHandle metric count as handlers.
										// Each name is added once, and bpo is set from the last
										// such agent's area.
										if (metric.getAsJsonObject().get("name").getAsString().equals("tHandle")) {

											if (usersMap.containsKey(userId) && !operatori.contains(usersMap.get(userId))) {
												operatori.add(usersMap.get(userId));
											}
											row.setBpo(usersBPO.getOrDefault(userId,""));
										}

									}
									break;
								}
								case "customer": {
									// Here attributes, mediaType and ani are required, and a
									// missing one drops the whole conversation.
									JsonObject attributes = participant.getAsJsonObject().get("attributes").getAsJsonObject();
									String mediaType = session.getAsJsonObject().get("mediaType").getAsString();
									row.setTipo(mediaType);

									JsonElement cod_utente_crm = attributes.get("CODICE_UTENTE_CRM");

									// An absent code, or the fixed value shown, is reported as
									// "Non Riconosciuto".
									if (cod_utente_crm != null && !cod_utente_crm.getAsString().equals("12345678")) {
										row.setCodAccesso(cod_utente_crm.getAsString());
									} else {
										row.setCodAccesso("Non Riconosciuto");
									}

									if (attributes.get("NOME_COMPLETO_CRM") != null) {
										row.setCliente(attributes.get("NOME_COMPLETO_CRM").getAsString());
									}
									// Strips the "tel:" scheme so only the number is stored.
									row.setTelefono(session.getAsJsonObject().get("ani").getAsString().replace("tel:", ""));

									JsonElement flag_banca_crm = attributes.get("FLAG_BANCA_CRM");
									// An absent flag counts as false and gives "NON MIGRATA".
									if (flag_banca_crm != null && flag_banca_crm.getAsBoolean()) {
										row.setTipologiaBanca("MIGRATA");
									} else {
										row.setTipologiaBanca("NON MIGRATA");
									}

									// Precedence runs VIP, then SOCIO, then DIPENDENTE, then
									// ALTRO. For example, a contact with both VIP and SOCIO true
									// is reported as VIP.
									if (attributes.get("FLAG_VIP_CRM") != null	&& attributes.get("FLAG_VIP_CRM").getAsBoolean()) {
										row.setTipologiaContatto("VIP");
									} else if (attributes.get("FLAG_SOCIO_CRM") != null	&& attributes.get("FLAG_SOCIO_CRM").getAsBoolean()) {
										row.setTipologiaContatto("SOCIO");
									} else if (attributes.get("FLAG_DIPENDENTE_CRM") != null
											&& attributes.get("FLAG_DIPENDENTE_CRM").getAsBoolean()) {
										row.setTipologiaContatto("DIPENDENTE");
									} else {
										row.setTipologiaContatto("ALTRO");
									}

									// Media types other than callback and voice leave direzione
									// unchanged.
									if (mediaType.equals("callback")) {
										row.setDirezione("Outbound");
									} else if (mediaType.equals("voice")) {
										row.setDirezione("Inbound");
									}
									
									JsonElement idSRcrm = attributes.get("ID_SERVICE_REQUEST_CRM");
									if (idSRcrm!=null) {
										row.setNumeroSR(idSRcrm.getAsString());
									}
									
									break;
								}
								case "external":
									// Unlike the customer branch, attributes are optional here,
									// but mediaType and ani are still required.
									String mediaType = session.getAsJsonObject().get("mediaType").getAsString();
									row.setTipo(mediaType);

									if (mediaType.equals("callback")) {
										row.setDirezione("Outbound");
									} else if (mediaType.equals("voice")) {
										row.setDirezione("Inbound");
									}

									row.setTelefono(session.getAsJsonObject().get("ani").getAsString().replace("tel:", ""));

									// Without attributes the CRM fields keep whatever an earlier
									// participant set.
									if (participant.getAsJsonObject().get("attributes") != null) {
										JsonObject attributes = participant.getAsJsonObject().get("attributes").getAsJsonObject();

										JsonElement cod_utente_crm = attributes.get("CODICE_UTENTE_CRM");

										if (cod_utente_crm != null && !cod_utente_crm.getAsString().equals("12345678")) {
											row.setCodAccesso(cod_utente_crm.getAsString());
										} else {
											row.setCodAccesso("Non Riconosciuto");
										}

										if (attributes.get("NOME_COMPLETO_CRM") != null) {
											row.setCliente(attributes.get("NOME_COMPLETO_CRM").getAsString());
										}

										JsonElement flag_banca_crm = attributes.get("FLAG_BANCA_CRM");
										if (flag_banca_crm != null && flag_banca_crm.getAsBoolean()) {
											row.setTipologiaBanca("MIGRATA");
										} else {
											row.setTipologiaBanca("NON MIGRATA");
										}

										if (attributes.get("FLAG_VIP_CRM") != null	&& attributes.get("FLAG_VIP_CRM").getAsBoolean()) {
											row.setTipologiaContatto("VIP");
										} else if (attributes.get("FLAG_SOCIO_CRM") != null	&& attributes.get("FLAG_SOCIO_CRM").getAsBoolean()) {
											row.setTipologiaContatto("SOCIO");
										} else if (attributes.get("FLAG_DIPENDENTE_CRM") != null
												&& attributes.get("FLAG_DIPENDENTE_CRM").getAsBoolean()) {
											row.setTipologiaContatto("DIPENDENTE");
										} else {
											row.setTipologiaContatto("ALTRO");
										}

										JsonElement idSRcrm = attributes.get("ID_SERVICE_REQUEST_CRM");
										if (idSRcrm!=null) {
											row.setNumeroSR(idSRcrm.getAsString());
										}
									}

									break;
								case "acd":
									// From acd sessions, tAbandon fills tmpAbn and tAcd fills
									// attesa, both scaled by 1000.
									for (JsonElement metric : checkIfNull(metrics)) {
										int value = Utils
												.divide(metric.getAsJsonObject().get("value").getAsInt(), 1000);

										if (metric.getAsJsonObject().get("name").getAsString().equals("tAbandon")) {
											row.setTmpAbn(value);
										}
										if (metric.getAsJsonObject().get("name").getAsString().equals("tAcd")) {
											row.setAttesa(value);
										}
									}
									break;
								}
							}

						}

						// Joins with " ; ", so ["A","B"] becomes "A ; B" and an empty list becomes
						// "".
						row.setOperatore(String.join(" ; ", operatori));
						row.setCodiceFinalizzazione(String.join(" ; ", wrapUpCodes));

						table.add(row);

					}catch (Exception e) {
						System.err.println(e.getMessage());
					}
				}

						
			} while (!cursor.isEmpty());

			// callback
			api = "api/v2/analytics/conversations/details/jobs";

			// The second job filters on callback media within one fixed division and uses the same
			// interval as the first job.
			body = getBodyCMB();

			jobId = callAPIpurecloudPOSTcustom(api, token, body, "jobId");

			api = "api/v2/analytics/conversations/details/jobs/" + jobId;

			jobStatus = false;
			for (int i = 0; i < 10; i++) {
				if (callAPIpurecloudGETcustom(api, token, "state")) {
					jobStatus = true;
					break;
				}
			}

			// A callback job that never finishes adds no rows; the first job's rows are kept.
			if (jobStatus) do {

				// The cursor is empty here, because the first loop exits only when it is empty, so
				// this job's first page is requested without one.
				if (cursor.isEmpty()) {
					api = "api/v2/analytics/conversations/details/jobs/" + jobId + "/results?pageSize=5000";
				} else {
					api = "api/v2/analytics/conversations/details/jobs/" + jobId + "/results?pageSize=5000&cursor="
							+ cursor;
				}

				JsonArray conversations = callAPIpurecloudGETcustom2(api, token, "conversations");

				for (JsonElement res : checkIfNull(conversations)) {
					try {
						String conversationId = res.getAsJsonObject().get("conversationId")
								.getAsString();
						
						if (conversationId.equals("0dc7b5bb-136f-48e6-9934-aef8acdddd5c")) {
							System.out.println("");
						}
						
						String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
						List<String> operatori = new ArrayList<>();
						List<String> wrapUpCodes = new ArrayList<>();

						Timestamp ts = new Timestamp(new DateTime(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss")
								.parse(conversationStart.substring(0, 19).replaceAll("T", " "))).plusHours(Utils.getTimeZoneDiff()).getMillis());

						Historical4Row row = new Historical4Row();

						row.setId(conversationId);
						row.setData(ts);

						JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");

						for (JsonElement participant : checkIfNull(participants)) {
							String purpose = participant.getAsJsonObject().get("purpose").getAsString();
							JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
							for (JsonElement session : checkIfNull(sessions)) {
								JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
								JsonArray metrics = session.getAsJsonObject().getAsJsonArray("metrics");

								for (JsonElement segment : checkIfNull(segments)) {
									JsonElement wrapUpCode = segment.getAsJsonObject().get("wrapUpCode");

									if (wrapUpCode!=null && wrapupMap.containsKey(wrapUpCode.getAsString())) {

										if (!wrapUpCodes.contains(wrapupMap.get(wrapUpCode.getAsString()))) {
											wrapUpCodes.add(wrapupMap.get(wrapUpCode.getAsString()));
										}
									}
									
									JsonElement queueId = segment.getAsJsonObject().get("queueId");
									if (queueId!=null) {
										row.setCoda(queueMap.get(queueId.getAsString()));
									}
									
								}
			
								switch (purpose) {
								case "ivr":
									JsonElement flow = session.getAsJsonObject().get("flow");

									if (flow != null) {
										row.setFlowName(flow.getAsJsonObject().get("flowName").getAsString());
									}
									
									break;
								case "agent": {
									String userId = participant.getAsJsonObject().get("userId").getAsString();

									for (JsonElement metric : checkIfNull(metrics)) {
										int value = Utils
												.divide(metric.getAsJsonObject().get("value").getAsInt(), 1000);
										switch (metric.getAsJsonObject().get("name").getAsString()) {
										// In callback conversations, tAnswered fills attesa and
										// routing is always "-". The acd branch of this loop does
										// not read tAcd.
										case "tAnswered":
											row.setRouting("-");
											row.setAttesa(value);
											break;
										case "tTalk":
											row.setDurataCall(row.getDurataCall() + value);
											break;
										case "tAcw":
											row.setDurataAcw(row.getDurataAcw() + value);
											break;
										}
										if (metric.getAsJsonObject().get("name").getAsString().equals("tHandle")) {

											if (usersMap.containsKey(userId) && !operatori.contains(usersMap.get(userId))) {
												operatori.add(usersMap.get(userId));
											}
											row.setBpo(usersBPO.getOrDefault(userId,""));

										}
									}
									break;
								}
								case "customer":
									// attributes is read before the mediaType check, so a customer
									// participant without attributes drops the conversation even
									// when its session is not a callback.
									JsonObject attributes = participant.getAsJsonObject().get("attributes").getAsJsonObject();
									String mediaType = session.getAsJsonObject().get("mediaType").getAsString();

									// Non-callback customer sessions contribute nothing to the
									// row.
									if (!mediaType.equals("callback")) {
										break;
									}

									row.setTipo(mediaType);

									JsonElement cod_utente_crm = attributes.get("CODICE_UTENTE_CRM");

									if (cod_utente_crm != null && !cod_utente_crm.getAsString().equals("12345678")) {
										row.setCodAccesso(cod_utente_crm.getAsString());
									} else {
										row.setCodAccesso("Non Riconosciuto");
									}

									if (attributes.get("NOME_COMPLETO_CRM") != null) {
										row.setCliente(attributes.get("NOME_COMPLETO_CRM").getAsString());
									}

									// The phone number comes from the first callback number
									// instead of ani. An absent or empty array leaves telefono
									// unchanged.
									JsonArray callbackNumbers = session.getAsJsonObject().getAsJsonArray("callbackNumbers");
									if (callbackNumbers != null && callbackNumbers.size() > 0) {
										row.setTelefono(callbackNumbers.get(0).getAsString());
									}

									JsonElement flag_banca_crm = attributes.get("FLAG_BANCA_CRM");
									if (flag_banca_crm != null && flag_banca_crm.getAsBoolean()) {
										row.setTipologiaBanca("MIGRATA");
									} else {
										row.setTipologiaBanca("NON MIGRATA");
									}

									if (attributes.get("FLAG_VIP_CRM") != null	&& attributes.get("FLAG_VIP_CRM").getAsBoolean()) {
										row.setTipologiaContatto("VIP");
									} else if (attributes.get("FLAG_SOCIO_CRM") != null	&& attributes.get("FLAG_SOCIO_CRM").getAsBoolean()) {
										row.setTipologiaContatto("SOCIO");
									} else if (attributes.get("FLAG_DIPENDENTE_CRM") != null
											&& attributes.get("FLAG_DIPENDENTE_CRM").getAsBoolean()) {
										row.setTipologiaContatto("DIPENDENTE");
									} else {
										row.setTipologiaContatto("ALTRO");
									}

									// Only callback sessions reach this point, so direzione is
									// always set to Outbound here.
									if (mediaType.equals("callback")) {
										row.setDirezione("Outbound");
									} else if (mediaType.equals("voice")) {
										row.setDirezione("Inbound");
									}
									
									JsonElement idSRcrm = attributes.get("ID_SERVICE_REQUEST_CRM");
									if (idSRcrm!=null) {
										row.setNumeroSR(idSRcrm.getAsString());
									}
									
									break;
								// Reuses the attributes and CRM variables declared in the customer
								// case, since they share the switch's scope. It fills only the CRM
								// fields, not tipo, telefono or direzione.
								case "external": {
									if (participant.getAsJsonObject().get("attributes") != null) {
										attributes = participant.getAsJsonObject().get("attributes").getAsJsonObject();

										cod_utente_crm = attributes.get("CODICE_UTENTE_CRM");

										if (cod_utente_crm != null && !cod_utente_crm.getAsString().equals("12345678")) {
											row.setCodAccesso(cod_utente_crm.getAsString());
										} else {
											row.setCodAccesso("Non Riconosciuto");
										}
	
										if (attributes.get("NOME_COMPLETO_CRM") != null) {
											row.setCliente(attributes.get("NOME_COMPLETO_CRM").getAsString());
										}
	
										flag_banca_crm = attributes.get("FLAG_BANCA_CRM");
										if (flag_banca_crm != null && flag_banca_crm.getAsBoolean()) {
											row.setTipologiaBanca("MIGRATA");
										} else {
											row.setTipologiaBanca("NON MIGRATA");
										}
	
										if (attributes.get("FLAG_VIP_CRM") != null && attributes.get("FLAG_VIP_CRM").getAsBoolean()) {
											row.setTipologiaContatto("VIP");
										} else if (attributes.get("FLAG_SOCIO_CRM") != null && attributes.get("FLAG_SOCIO_CRM").getAsBoolean()) {
											row.setTipologiaContatto("SOCIO");
										} else if (attributes.get("FLAG_DIPENDENTE_CRM") != null && attributes.get("FLAG_DIPENDENTE_CRM").getAsBoolean()) {
											row.setTipologiaContatto("DIPENDENTE");
										} else {
											row.setTipologiaContatto("ALTRO");
										}

										idSRcrm = attributes.get("ID_SERVICE_REQUEST_CRM");
										if (idSRcrm!=null) {
											row.setNumeroSR(idSRcrm.getAsString());
										}
									}
								}
									break;
								case "acd":
									// For callbacks only tAbandon is read from acd sessions.
									for (JsonElement metric : checkIfNull(metrics)) {
										int value = Utils
												.divide(metric.getAsJsonObject().get("value").getAsInt(), 1000);

										if (metric.getAsJsonObject().get("name").getAsString().equals("tAbandon")) {
											row.setTmpAbn(value);
										}

									}
									break;
								}
							}

						}

						row.setOperatore(String.join(" ; ", operatori));
						row.setCodiceFinalizzazione(String.join(" ; ", wrapUpCodes));

						table.add(row);

					}catch (Exception e) {
						System.err.println(e.getMessage());
					}
				}
						
			} while (!cursor.isEmpty());

		} catch (JsonSyntaxException | IOException | ParseException e) {
			// Prints the message and rethrows, so the caller sees the original exception and
			// receives no partial table.
			System.err.println(e.getMessage());
			throw e;
		}

		// Adds the summed talk and after-call-work time for every row from both jobs. For example,
		// 120 + 30 gives 150.
		for (Historical4Row elem : table) {
			elem.setDurataTot(elem.getDurataCall() + elem.getDurataAcw());
		}

		return table;
	}

	/**
	 * Turns an absent JSON array into an empty one, so the for-each loops simply run zero times.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null) {
			return new JsonArray();
		}

		return arr;
	}

	/**
	 * Opens a new HTTP client per call, which try-with-resources closes. Only status 200 is
	 * accepted. It returns the named array, or an empty one if the field is missing.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse execute;
		execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());

			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

			result = jo.getAsJsonArray(elem);
			if (result == null) {
				return new JsonArray();
			}

			return result;
		} else {
			throw new Exception("API Exception Historical3 callAPI1purecloud status code "
					+ execute.getStatusLine().getStatusCode());
		}

		}
	}

	/**
	 * Returns true only when the job state is FULFILLED. Any other state sleeps 3 s and returns
	 * false, which paces getData's polling loops. Both 200 and 202 are accepted, and a response
	 * without the state field throws.
	 */
	private boolean callAPIpurecloudGETcustom(String url, String token, String elem) throws IOException, Exception {
		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse execute;
		execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200 || execute.getStatusLine().getStatusCode() == 202) {
			String responseStr = EntityUtils.toString(execute.getEntity());

			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

			String state = jo.get(elem).getAsString();

			if (state.equals("FULFILLED")) {
				return true;
			}

			Thread.sleep(3000);
			return false;
		}

		else {
			throw new Exception(Historical4.class.getName()+" - API Exception callAPIpurecloudGETcustom status code "
					+ execute.getStatusLine().getStatusCode());
		}

		}
	}

	/**
	 * Accepts only 200. As a side effect it sets cursor, or resets it to "" when the page has
	 * none, and that ends the caller's paging loop.
	 */
	private JsonArray callAPIpurecloudGETcustom2(String url, String token, String elem) throws IOException, Exception {
		JsonArray result = new JsonArray();

		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

		HttpGet request = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse execute;
		execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());

			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);

			JsonElement cursorTemp = jo.get("cursor");
			if (cursorTemp != null) {
				cursor = cursorTemp.getAsString();
			} else {
				cursor = "";
			}

			result = jo.getAsJsonArray(elem);

			if (result == null) {
				return new JsonArray();
			}
			return result;
		} else {
			throw new Exception(Historical4.class.getName()+" - API Exception callAPIpurecloudGETcustom2 status code " + execute.getStatusLine().getStatusCode());
		}

		}
	}

	/**
	 * Posts the JSON body and returns the named field as a string, accepting 200 or 202. A missing
	 * field throws, which aborts getData.
	 */
	private String callAPIpurecloudPOSTcustom(String url, String token, String body, String elem)
			throws IOException, Exception {

		String result = "";

		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);

		request.setEntity(new StringEntity(body));

		HttpResponse execute;
		execute = client.execute(request);

		if (execute.getStatusLine().getStatusCode() == 200 || execute.getStatusLine().getStatusCode() == 202) {
			String responseStr = EntityUtils.toString(execute.getEntity());

			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.get(elem).getAsString();

			return result;
		} else {
			throw new Exception(Historical4.class.getName() + " - API Exception callAPIpurecloudPOSTcustom status code "
					+ execute.getStatusLine().getStatusCode());
		}

		}
	}

	/**
	 * Builds the first job's query: the interval, newest first by conversationStart, and an OR of
	 * four dnis "matches" predicates, so a segment dialled to any listed number qualifies.
	 */
	private String getBody() {
		return "{ \"interval\": \"" + getFormattedInterval() + "\", "
				+ "\"order\": \"desc\", \"orderBy\": \"conversationStart\", \"segmentFilters\": [ " + " {" + "  \"type\": \"or\","
				+ "  \"predicates\": [" + "    {" + "     \"type\": \"dimension\"," + "     \"dimension\": \"dnis\","
				+ "     \"operator\": \"matches\"," + "     \"value\": \"tel:+390000000010\"" + "    }," + "    {"
				+ "     \"type\": \"dimension\"," + "     \"dimension\": \"dnis\"," + "     \"operator\": \"matches\","
				+ "     \"value\": \"tel:+390000000011\"" + "    }," + "    {" + "     \"type\": \"dimension\","
				+ "     \"dimension\": \"dnis\"," + "     \"operator\": \"matches\","
				+ "     \"value\": \"tel:+390000000017\"" + "    }," + "    {" + "     \"type\": \"dimension\","
				+ "     \"dimension\": \"dnis\"," + "     \"operator\": \"matches\","
				+ "     \"value\": \"tel:+390000000018\"" + "    }" + "   ]" + "  } ]" + "}";
	}

	/**
	 * Builds the callback job's query: segments with mediaType callback, restricted by a
	 * conversation filter to one divisionId.
	 */
	private String getBodyCMB() {
		return "{  \"interval\": \"" + getFormattedInterval()
				+ "\",  \"order\": \"desc\",  \"orderBy\": \"conversationStart\",  \"segmentFilters\": [    {      \"type\": \"or\","
				+ "      \"predicates\": [        {          \"type\": \"dimension\",          \"dimension\": \"mediaType\","
				+ "          \"operator\": \"matches\",          \"value\": \"callback\"        }      ]    }  ],  \"conversationFilters\": ["
				+ "    {      \"type\": \"or\",      \"predicates\": [        {          \"type\": \"dimension\",          \"dimension\": \"divisionId\","
				+ "          \"operator\": \"matches\",          \"value\": \"b070400e-2a42-4798-88ad-264d40cf9885\"        }      ]    }  ]}";
	}

	/**
	 * step and date must already be set, as getData does, or this throws. It takes the day of
	 * date, or two days earlier for P1D, and moves both bounds back by Utils.getTimeZoneDiff()
	 * hours. For example, if getStartOfDay gives 00:00 and the diff is 2, the start becomes 22:00
	 * of the day before.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		// The 'Z' is a literal, and formatting uses the JVM default zone, so the shifted local
		// times are what get labelled as UTC.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime(date)).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime(date)).minusHours(Utils.getTimeZoneDiff());

		if (step.equals(GranularitySteps.P1D)) {
			startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime(date).minusDays(2)).minusHours(Utils.getTimeZoneDiff());
			endDate = IntervalBoundariesStatica.getEndOfDay(new DateTime(date).minusDays(2)).minusHours(Utils.getTimeZoneDiff());
		}

		// Joins start and end with "/" to form the ISO-8601 interval string expected in both job
		// bodies.
		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}

}
