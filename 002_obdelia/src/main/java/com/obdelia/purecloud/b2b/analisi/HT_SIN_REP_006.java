/*
 * Builds an inbound-call report per queue and time slot from the Genesys Cloud REST API, plus a
 * total row per slot. getData first reads the active queues and skips callback queues. It then
 * runs two aggregate queries: the first creates rows with offered, answered, wait, abandon and
 * talk figures, and the second merges abandon splits into those rows. Next it pages through two
 * detail queries filtered by wrap-up code, which add counts to matching rows. Last it appends the
 * totals. The step and dt fields are written by getData and read by every body builder and by
 * getFormattedInterval, so they must be set before any body is built.
 */
package com.obdelia.purecloud.b2b.analisi;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSyntaxException;
import com.mypurecloud.sdk.v2.ApiException;
import com.obdelia.purecloud.b2b.performance.RT_SIN_REP_010;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.GranularitySteps;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
 * Holds the per-call query parameters in fields, so one instance serves one getData call at a
 * time; each call overwrites them.
 */
public class HT_SIN_REP_006 {

	/**
	 * Sent as the wrapUpCode value of the first detail query; each matching conversation adds one
	 * to a row's totDissuase.
	 */
	private static final String DISSUASE = "fbccaffa-64df-4577-97d7-0115e7825eda";
	/**
	 * Sent as the wrapUpCode value of the second detail query; matching conversations add to a
	 * row's totOverflow.
	 */
	private static final String OVERFLOW = "b5ad80a7-a497-431a-ad61-20505ac9f137";

	/**
	 * Reference day of the report; getFormattedInterval derives the query window from it.
	 */
	private DateTime dt;
	/**
	 * Bucket size sent as granularity in the aggregate bodies, and the choice between half-hour
	 * and day flooring when detail conversations are matched to rows.
	 */
	private GranularitySteps step;

	/**
	 * The rows of the second aggregate phase and both detail phases depend on the rows built in
	 * earlier phases, so the phases must keep this order. Returns per-queue rows followed by one
	 * total row per time reference.
	 */
	public HT_SIN_REP_006_Table getData(String tenant, String token, GranularitySteps step, DateTime dt)
			throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {

		this.step = step;
		this.dt = dt;

		HT_SIN_REP_006_Table table = new HT_SIN_REP_006_Table();
		String api;
		// The list fixes the order of the queue predicates in both aggregate bodies; the map gives
		// the display name for each row.
		List<String> queuesId = new ArrayList<String>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		// JSON, IO and HTTP parse errors are printed here and thrown on; a non-200 status raises a
		// plain Exception that leaves getData.
		try {
			// GET QUEUES
			api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
			// Only the first page of up to 1000 active queues is read, with the tenant value used
			// as divisionId.
			JsonArray code = callAPIpurecloudGET(api + tenant, token, "entities");

			for (JsonElement e1 : checkIfNull(code)) {

				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();

				// Any queue whose name contains CALLBACK in any letter case is dropped; a kept
				// queue named "B2B - Sales" is shown as "Sales".
				if (!name.toUpperCase().contains("CALLBACK")) {
					queuesId.add(id);
					queuesMap.put(id, name.replace("B2B - ", ""));
				}
			}

			// With no queues no query is sent, and the table comes back without total rows.
			if (queuesId.isEmpty()) {
				return new HT_SIN_REP_006_Table();
			}

			api = "api/v2/analytics/conversations/aggregates/query";

			// CALL API 2a
			String body = getBodyAPI2a(queuesId);
			// The response holds one result per queue, and each result has one data entry per
			// granularity bucket of the interval.
			JsonArray results = callAPIpurecloudPOST(api, token, body, "results");

			for (JsonElement result : checkIfNull(results)) {

				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");

				for (JsonElement data : checkIfNull(datas)) {

					// An error in one bucket leaves that bucket out of the table, and the loop
					// goes on with the next one.
					try {

						// MAIN DATA
						HT_SIN_REP_006_Row row = new HT_SIN_REP_006_Row();

						row.setId(queueId);
						row.setName(queuesMap.get(queueId));

						// DATA DATE
						String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0]
								.replace("T", " ").replace("Z", "");
						// The interval start, with T made a space and Z dropped, still ends in
						// milliseconds; parse(String) stops after the seconds, so they are
						// ignored.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date parsedDate = dateFormat.parse(interval);

						// Adds Utils.getTimeZoneDiff() hours. The detail phases apply the same
						// shift, so timeref values from all phases can be compared with equals.
						Timestamp timestamp = new Timestamp(new DateTime(parsedDate.getTime())
								.plusHours(Utils.getTimeZoneDiff()).getMillis());
						row.setTimeref(timestamp);

						// VIEWS
						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						// The views must be read before the metrics, because the tAnswered case
						// below divides by the count stored here.
						for (JsonElement view : checkIfNull(views)) {

							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							switch (name) {
							// This name matches the rangeBound view on tAnswered below 20000 ms
							// that getBodyAPI2a declares.
							case "Risposte entro 20 secondi":
								row.setTotGestiteMin20(stats.getAsJsonObject().get("count").getAsInt());
								break;

							default:
								break;
							}
						}

						// METRICS
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for (JsonElement metricElem : checkIfNull(metrics)) {

							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");

							// The API sums are in milliseconds and are divided by 1000 with
							// integer truncation; for example a sum of 90500 over a count of 3
							// gives a mean of 30 seconds and a total of 90.
							long sum = 0;
							long count = 0;
							long max = 0;

							switch (metric) {
							case "nOffered":
								count = stats.getAsJsonObject().get("count").getAsLong();
								row.setTotRicevute((int) count);
								break;
							case "tAnswered":
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();

								row.setTotGestite((int) count);
								// Share answered within 20 seconds: 3 of 4 answered gives 75.0.
								row.setPercLDS((((float) row.getTotGestiteMin20()) / count) * 100);
								row.setTmRisposta((int) (sum / count / 1000));
								row.setTmpRisposta((int) (sum / 1000));
								break;
							case "tWait":
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();
								max = stats.getAsJsonObject().get("max").getAsLong();

								row.setTmAttesa((int) (sum / count / 1000));
								// The longest single wait, converted to whole seconds.
								row.setMaxAttesa((int) (max / 1000));
								row.setTmpAttesa((int) (sum / 1000));
								row.setCountAttesa((int) count);
								break;
							case "tAbandon":
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();

								row.setTmAbbandono((int) (sum / count / 1000));
								row.setTmpAbb((int) (sum / 1000));
								row.setCountAbb((int) count);
								break;
							case "tTalkComplete":
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();

								row.setTmConv((int) (sum / count / 1000));
								row.setTmpConv((int) (sum / 1000));
								row.setCountConv((int) count);
								break;
							default:
								break;
							}
						}

						// A row is added only after all its views and metrics are parsed.
						table.add(row);

					} catch (Exception e) {
					}
				}
			}

			api = "api/v2/analytics/conversations/aggregates/query";

			// CALL API 2b
			body = getBodyAPI2b(queuesId);
			// This body adds a disconnectType peer predicate and asks only for tAbandon, split by
			// the two abandon views.
			results = callAPIpurecloudPOST(api, token, body, "results");

			for (JsonElement result : checkIfNull(results)) {

				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");

				for (JsonElement data : checkIfNull(datas)) {

					try {

						// MAIN DATA
						HT_SIN_REP_006_Row row = new HT_SIN_REP_006_Row();

						row.setId(queueId);
						row.setName(queuesMap.get(queueId));

						// DATA DATE
						String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0]
								.replace("T", " ").replace("Z", "");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date parsedDate = dateFormat.parse(interval);

						Timestamp timestamp = new Timestamp(new DateTime(parsedDate.getTime())
								.plusHours(Utils.getTimeZoneDiff()).getMillis());
						row.setTimeref(timestamp);

						int index = 0;
						boolean found = false;

						// Looks for the row of the same queue and timeref built in phase 2a. When
						// found, that same object is updated in place and put back at its index,
						// so its position does not change. Otherwise a new row is built that holds
						// only abandon data.
						for (HT_SIN_REP_006_Row r : table) {
							if (r.getId().equals(row.getId()) && r.getTimeref().equals(row.getTimeref())) {
								row = r;
								found = true;
								break;
							}
							index++;
						}

						// VIEWS
						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						for (JsonElement view : checkIfNull(views)) {

							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");

							switch (name) {
							case "Abbandonate prima 5 secondi":
								// Calls abandoned in under 5 seconds fill both the under-5 and the
								// premature counters with the same value.
								row.setTotAbbUnder5(stats.getAsJsonObject().get("count").getAsInt());
								row.setTotAbbPremature(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "Abbandonate dopo 5 secondi":
								// Calls abandoned after 5 seconds or more fill both the over-5 and
								// the abandoned counters.
								row.setTotAbbOver5(stats.getAsJsonObject().get("count").getAsInt());
								row.setTotAbbandonate(stats.getAsJsonObject().get("count").getAsInt());
								break;
							default:
								break;
							}
						}

						// Rows with no offered calls from phase 2a keep their default percentages.
						// For example, 2 over-5 abandons out of 40 received gives 5.0.
						if (row.getTotRicevute() > 0) {
							row.setPercAbbPremature(((float) row.getTotAbbUnder5() / row.getTotRicevute()) * 100);
							row.setPercAbbandonate(((float) row.getTotAbbOver5() / row.getTotRicevute()) * 100);
						}

						if (found) {
							table.remove(index);
							table.add(index, row);
						} else {
							table.add(row);
						}
					} catch (Exception e) {
					}
				}
			}

			api = "api/v2/analytics/conversations/details/query";

			// a page that fails ends the loop and its exception is passed on
			int pageNumber = 1;
			// The loop stops only on an empty page. A missing "conversations" element also gives
			// an empty array, so it ends the loop too; a page that throws passes its exception on.
			while (true) {
				try {
					body = getBodyAPI4(pageNumber, DISSUASE);
					results = callAPIpurecloudPOST(api, token, body, "conversations");

					// callAPIpurecloudPOST returns a non-null array, so in practice the loop ends
					// on the first empty page.
					if (results != null && results.size() == 0) {
						break;
					}

					// Rows form the outer loop, so a conversation is checked against every
					// per-queue row. The found flag is reset for each row, so a conversation
					// counts at most once per row, but it can count for several rows when its
					// segments name different queues. Total rows do not exist yet and get nothing
					// here.
					for (HT_SIN_REP_006_Row row : table) {
						for (JsonElement res : checkIfNull(results)) {

							try {

								boolean found = false;

								String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
								// Detail start times carry milliseconds, hence a pattern different
								// from the one used for aggregate intervals.
								Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
										.parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));

								// The start time gets the same hour shift and is then floored to
								// its half hour, so 09:47 maps to 09:30 and can equal a half-hour
								// row's timeref.
								DateTime dtTmp = IntervalBoundariesStatica
										.getStartOfHalfH(new DateTime(start.getTime())
												.plusHours(Utils.getTimeZoneDiff()));
								// With daily granularity the start is floored to the start of the
								// day instead, to match the daily buckets.
								if (step.equals(GranularitySteps.P1D)) {
									dtTmp = IntervalBoundariesStatica.getStartOfDay(
											new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
								}
								Timestamp ts = new Timestamp(dtTmp.getMillis());

								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant : checkIfNull(participants)) {

									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session : checkIfNull(sessions)) {

										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment : checkIfNull(segments)) {

											// Segments without a queueId, such as non-queue legs,
											// are skipped.
											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											if (queueId != null && queueId.getAsString().equals(row.getId())
													&& ts.equals(row.getTimeref())
													&& !found) {
												row.setTotDissuase(row.getTotDissuase() + 1);
												found = true;
											}
										}
									}
								}

							} catch (Exception e) {
							}
						}
					}
					// The page size is fixed at 100 in getBodyAPI4, so pages are read until one
					// comes back empty.
					pageNumber++;
				} catch (Exception e) {
					throw e;
				}
			}

			api = "api/v2/analytics/conversations/details/query";

			// a page that fails ends the loop and its exception is passed on
			pageNumber = 1;
			while (true) {
				try {
					// Same paging and matching as the first detail loop, but it counts
					// conversations with the OVERFLOW wrap-up code into totOverflow.
					body = getBodyAPI4(pageNumber, OVERFLOW);
					results = callAPIpurecloudPOST(api, token, body, "conversations");

					if (results != null && results.size() == 0) {
						break;
					}

					for (HT_SIN_REP_006_Row row : table) {
						for (JsonElement res : checkIfNull(results)) {

							try {

								boolean found = false;

								String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
								Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS")
										.parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));

								DateTime dtTmp = IntervalBoundariesStatica
										.getStartOfHalfH(new DateTime(start.getTime())
												.plusHours(Utils.getTimeZoneDiff()));
								if (step.equals(GranularitySteps.P1D)) {
									dtTmp = IntervalBoundariesStatica.getStartOfDay(
											new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
								}
								Timestamp ts = new Timestamp(dtTmp.getMillis());

								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant : checkIfNull(participants)) {

									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session : checkIfNull(sessions)) {

										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment : checkIfNull(segments)) {

											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											if (queueId != null && queueId.getAsString().equals(row.getId()) &&
													ts.equals(row.getTimeref()) && !found) {
												row.setTotOverflow(row.getTotOverflow() + 1);
												found = true;
											}
										}
									}
								}

							} catch (Exception e) {
							}
						}
					}
					pageNumber++;
				} catch (Exception e) {
					throw e;
				}
			}

		} catch (JsonSyntaxException e) {
			System.err.println(e.getMessage());
			throw e;
		} catch (IOException e) {
			System.err.println(e.getMessage());
			throw e;
		} catch (org.apache.http.ParseException e) {
			System.err.println(e.getMessage());
			throw e;
		}

		// Get totals
		table.addAll(getTotal(table));
		return table;
	}

	/**
	 * Builds one "Totale" row per distinct timeref, in the order each timeref first appears.
	 * Counts and time totals are summed, and the maximum wait takes the largest value. The means
	 * are then worked out again from the summed totals, so they are weighted by call counts:
	 * queues with 90 s over 3 answers and 30 s over 1 give 120 / 4 = 30 s, not the plain average
	 * of 30 and 30.
	 */
	private HT_SIN_REP_006_Table getTotal(HT_SIN_REP_006_Table list) {
		HT_SIN_REP_006_Table result = new HT_SIN_REP_006_Table();

		// sum the values of all queues per time reference
		for (HT_SIN_REP_006_Row elem1 : list) {
			HT_SIN_REP_006_Row tmp = new HT_SIN_REP_006_Row();
			int index = 0;
			boolean found = false;
			// Linear search for the total row already started for this timeref; index marks where
			// it is put back.
			for (HT_SIN_REP_006_Row elem2 : result) {
				if (elem1.getTimeref().equals(elem2.getTimeref())) {
					tmp = elem2;
					found = true;
					break;
				}
				index++;
			}
			tmp.setId("Totale");
			tmp.setName("TOTALE");
			tmp.setTimeref(elem1.getTimeref());

			tmp.setTotRicevute(tmp.getTotRicevute() + elem1.getTotRicevute());
			tmp.setTotGestite(tmp.getTotGestite() + elem1.getTotGestite());
			tmp.setTotAbbandonate(tmp.getTotAbbandonate() + elem1.getTotAbbandonate());
			tmp.setTotAbbOver5(tmp.getTotAbbOver5() + elem1.getTotAbbOver5());
			tmp.setTotAbbUnder5(tmp.getTotAbbUnder5() + elem1.getTotAbbUnder5());
			tmp.setTotDissuase(tmp.getTotDissuase() + elem1.getTotDissuase());
			tmp.setTotAbbPremature(tmp.getTotAbbPremature() + elem1.getTotAbbPremature());
			// Wait maxima are not additive, so the larger value is kept.
			tmp.setMaxAttesa(Integer.max(tmp.getMaxAttesa(), elem1.getMaxAttesa()));
			tmp.setTmpRisposta(tmp.getTmpRisposta() + elem1.getTmpRisposta());
			tmp.setTmpAttesa(tmp.getTmpAttesa() + elem1.getTmpAttesa());
			tmp.setCountAttesa(tmp.getCountAttesa() + elem1.getCountAttesa());
			tmp.setTmpAbb(tmp.getTmpAbb() + elem1.getTmpAbb());
			tmp.setCountAbb(tmp.getCountAbb() + elem1.getCountAbb());
			tmp.setTmpConv(tmp.getTmpConv() + elem1.getTmpConv());
			tmp.setCountConv(tmp.getCountConv() + elem1.getCountConv());
			tmp.setTotGestiteMin20(tmp.getTotGestiteMin20() + elem1.getTotGestiteMin20());
			tmp.setTotOverflow(tmp.getTotOverflow() + elem1.getTotOverflow());
			if (found) {
				result.remove(index);
				result.add(index, tmp);
			} else {
				result.add(tmp);
			}
		}
		// calculate values
		for (HT_SIN_REP_006_Row elem1 : result) {
			// Percentages and means use Utils.divide on the summed values instead of averaging the
			// per-queue figures.
			elem1.setPercLDS(Utils.divide((float) elem1.getTotGestiteMin20(), elem1.getTotGestite()) * 100);
			elem1.setPercAbbandonate(Utils.divide((float) elem1.getTotAbbOver5(), elem1.getTotRicevute()) * 100);
			elem1.setPercAbbPremature(Utils.divide((float) elem1.getTotAbbPremature(), elem1.getTotRicevute()) * 100);
			// The mean answer time is divided by totGestite, which phase 2a sets from the
			// tAnswered count.
			elem1.setTmRisposta(Utils.divide(elem1.getTmpRisposta(), elem1.getTotGestite()));
			elem1.setTmAttesa(Utils.divide(elem1.getTmpAttesa(), elem1.getCountAttesa()));
			elem1.setTmAbbandono(Utils.divide(elem1.getTmpAbb(), elem1.getCountAbb()));
			elem1.setTmConv(Utils.divide(elem1.getTmpConv(), elem1.getCountConv()));
		}
		return result;
	}

	/**
	 * Lets every JSON loop run zero times when an array is absent.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if (arr == null) {
			return new JsonArray();
		}
		return arr;
	}

	/**
	 * Creates an HTTP client for each call and closes it on return, against a fixed regional base
	 * URL. A status other than 200 becomes a plain Exception that carries the code. A body without
	 * the named element gives an empty array.
	 */
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {

		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";

		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {

		HttpGet request = new HttpGet(urlBase + url);

		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);

		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() == 200) {

			String responseStr = EntityUtils.toString(response.getEntity());

			// The body is parsed as a JSON object and only the named member is kept, read as an
			// array.
			JsonObject json = new Gson().fromJson(responseStr, JsonObject.class);
			result = json.getAsJsonArray(elem);

			if (result == null) {
				return new JsonArray();
			}

		} else {
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code "
					+ response.getStatusLine().getStatusCode());
		}
		return result;
		}
	}

	/**
	 * Same contract as callAPIpurecloudGET, but it sends the JSON body as a POST; every aggregate
	 * and detail query goes through here.
	 */
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem)
			throws IOException, Exception {

		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";

		// The client is closed when this block ends, including after the non-200 throw.
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		request.setEntity(new StringEntity(body));

		HttpResponse response = client.execute(request);

		if (response.getStatusLine().getStatusCode() == 200) {

			String responseStr = EntityUtils.toString(response.getEntity());

			JsonObject json = new Gson().fromJson(responseStr, JsonObject.class);
			result = json.getAsJsonArray(elem);

			if (result == null) {
				return new JsonArray();
			}

		} else {
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code "
					+ response.getStatusLine().getStatusCode());
		}

		return result;
		}
	}

	// Get aggregates
	private String getBodyAPI2a(List<String> queuesId) {

		String predicates = "";
		// Joins the predicates with commas, none after the last; two ids give "{...A} , {...B} ".
		for (int i = 0; i < queuesId.size(); i++) {
			predicates = predicates
					+ "{   \"type\": \"dimension\",   \"dimension\": \"queueId\",   \"operator\": \"matches\",   \"value\": \""
					+ queuesId.get(i) + "\"   } ";
			if (queuesId.size() > 1 && i != (queuesId.size() - 1)) {
				predicates += ", ";
			}
		}

		String stringADD = "{ \"interval\": \"" + getFormattedInterval() + "\", \"groupBy\": [  \"queueId\" ], \"granularity\": \""
				+ step.getValue()
				+ "\",  \"filter\": {  \"type\": \"and\",  \"clauses\": [   {    \"type\": \"or\",    \"predicates\": ["
				+ predicates
				+ "    ]   },   {    \"type\": \"or\",    \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000000\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000002\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000003\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000001\"   }    ]   }  ],  \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"direction\",    \"operator\": \"matches\",    \"value\": \"inbound\"   }  ] }, \"views\": [  {   \"name\": \"Risposte entro 20 secondi\",   \"target\": \"tAnswered\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": \"0\",    \"lt\": \"20000\"   }  } ],  \"metrics\": [  \"nOffered\",  \"tAnswered\",  \"tWait\",  \"tAbandon\",  \"tTalkComplete\" ]}";
		return stringADD;
	}

	// Get aggregates
	private String getBodyAPI2b(List<String> queuesId) {

		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates = predicates
					+ "{   \"type\": \"dimension\",   \"dimension\": \"queueId\",   \"operator\": \"matches\",   \"value\": \""
					+ queuesId.get(i) + "\"   } ";
			if (queuesId.size() > 1 && i != (queuesId.size() - 1)) {
				predicates += ", ";
			}
		}

		String stringADD = "{ \"interval\": \"" + getFormattedInterval() + "\", \"groupBy\": [  \"queueId\" ], \"granularity\": \""
				+ step.getValue()
				+ "\",  \"filter\": {  \"type\": \"and\",  \"clauses\": [   {    \"type\": \"or\",    \"predicates\": ["
				+ predicates
				+ "    ]   },   {    \"type\": \"or\",    \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000000\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000002\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000003\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000001\"   }    ]   }  ],  \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"direction\",    \"operator\": \"matches\",    \"value\": \"inbound\"   },   {    \"type\": \"dimension\",    \"dimension\": \"disconnectType\",    \"operator\": \"matches\",    \"value\": \"peer\"   }  ] }, \"views\": [  {   \"name\": \"Abbandonate dopo 5 secondi\",   \"target\": \"tAbandon\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": \"5000\"   }  },   {   \"name\": \"Abbandonate prima 5 secondi\",   \"target\": \"tAbandon\",   \"function\": \"rangeBound\",   \"range\": {    \"gte\": \"0\",     \"lt\": \"5000\"   }  } ], \"metrics\": [  \"tAbandon\" ]}";
		return stringADD;
	}

	// Get details
	private String getBodyAPI4(int pageNumber, String wrapUpCode) {

		String stringADD = "{ \"interval\": \"" + getFormattedInterval()
				+ "\", \"order\": \"asc\", \"orderBy\": \"conversationStart\", \"paging\": {  \"pageSize\": 100,  \"pageNumber\": "
				+ pageNumber
				+ " }, \"segmentFilters\": [  {   \"type\": \"and\",  \"clauses\": [   {    \"type\": \"or\",    \"predicates\": [   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000000\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000002\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000003\"   },   {    \"type\": \"dimension\",    \"dimension\": \"dnis\",    \"operator\": \"matches\",    \"value\": \"tel:+390600000001\"   }    ]   }  ],   \"predicates\": [    {     \"type\": \"dimension\",     \"dimension\": \"wrapUpCode\",     \"operator\": \"matches\",     \"value\": \""
				+ wrapUpCode + "\"    }   ]  } ]}";
		return stringADD;
	}

	/**
	 * Returns "start/end" for the day of dt, moved back by Utils.getTimeZoneDiff() hours; with a
	 * difference of 2, local midnight becomes 22:00 of the previous day. The Z in the pattern is a
	 * literal character, and the values are formatted in the JVM default zone.
	 */
	public String getFormattedInterval() {

		String formattedInterval = null;
		// ISO-8601
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		/// Interval
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt)
				.minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt)
				.minusHours(Utils.getTimeZoneDiff());

		// For daily granularity the window starts three days earlier, so the aggregates return
		// four daily buckets.
		if (step.equals(GranularitySteps.P1D)) {
			startDate = startDate.minusDays(3);
		}

		formattedInterval = sdf.format(new Date(startDate.getMillis()))
				.concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}

	@SuppressWarnings("unused")
	private HT_SIN_REP_006_Table groupByFlusso(HT_SIN_REP_006_Table byQueue) {
		HT_SIN_REP_006_Table byFlusso = new HT_SIN_REP_006_Table();
		byQueue.stream().collect(Collectors.groupingBy(f -> f.getTimeref())).forEach((k, o) -> {

			HT_SIN_REP_006_Row q2 = o.stream().reduce(new HT_SIN_REP_006_Row(), (a, b) -> {
				return a.aggregate(b);
			});
			byFlusso.add(q2);
		});
		return byFlusso;
	}
}
