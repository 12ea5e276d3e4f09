/*
 * Builds a report of inbound call statistics from the PureCloud REST API, with one row per queue
 * per time slot and one total row per slot. getData lists the queues of a division, creates rows
 * from an aggregate query (2a), merges abandon counts from a second aggregate query (2b), then
 * pages through conversation-detail queries to count dissuaded, overflow and callback
 * conversations. Last, getTotal appends a total row for each slot. Rows are matched by queue id
 * and by the Timestamp of the slot start, shifted by Utils.getTimeZoneDiff() hours in every pass
 * so the keys compare equal. The fields step and dt are written at the start of getData and read
 * by getFormattedInterval and the body builders, so calls on one instance must not overlap.
 */
package com.obdelia.purecloud.bt.analisi;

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

public class HT_BT_REP_003 {
	/**
	 * Reference day; getFormattedInterval derives the query interval from it.
	 */
	private DateTime dt;
	/**
	 * Granularity sent to the aggregate queries; with P1D the detail passes key conversations by
	 * day instead of by half hour.
	 */
	private GranularitySteps step;
	/**
	 * Wrap-up code id passed to getBodyAPI4 for the dissuasion pass; matching conversations raise
	 * totDissuase.
	 */
	private static final String DISSUASE = "7c0b26b2-fb21-4b36-aff7-3c27d264012e";
	/**
	 * Wrap-up code id passed to getBodyAPI4 for the overflow pass; matching conversations raise
	 * totOverflow.
	 */
	private static final String OVERFLOW = "b5ad80a7-a497-431a-ad61-20505ac9f137";
	
	/**
	 * A non-200 reply throws out of this method, and JSON, IO and HTTP parse errors are printed
	 * and thrown on.
	 */
	public HT_BT_REP_003_Table getData(String tenant, String token, GranularitySteps step, DateTime dt) throws ClientNotAuthException, IOException, ApiException, ParseException, Exception {
		// Stored on the instance because getFormattedInterval and the body builders take no
		// interval or granularity parameters and read these fields.
		this.step = step;
		this.dt = dt;
		HT_BT_REP_003_Table table = new HT_BT_REP_003_Table();
		String api = null; JsonArray code = null, results = null; String body = null;
		// queuesId keeps API order and feeds the queueId predicates; queuesMap gives each row its
		// display name.
		List<String> queuesId = new ArrayList<String>();
		Map<String, String> queuesMap = new HashMap<String, String>();
		try {
//			Recupero elenco code nel tenant di BT
			api = "api/v2/routing/queues?pageSize=1000&pageNumber=1&active=true&divisionId=";
			// The tenant is sent as the divisionId filter, and a single request asks for page 1
			// with pageSize 1000.
			code = callAPIpurecloudGET(api + tenant, token, "entities");
			for (JsonElement e1: checkIfNull(code)) {
				String id = e1.getAsJsonObject().get("id").getAsString();
				String name = e1.getAsJsonObject().get("name").getAsString();
				// The test ignores case, so a queue named "BT - Callback Rete" is skipped, while
				// "BT - Commerciale" is kept and shown as "Commerciale".
				if(!name.toUpperCase().contains("CALLBACK")) {
					queuesId.add(id);
					queuesMap.put(id, name.replace("BT - ", ""));
				}
			}
			// No queues means no filter can be built, so a fresh empty table is returned without
			// further requests and without total rows.
			if(queuesId.isEmpty()) return new HT_BT_REP_003_Table();
//			Query 2a
			api = "api/v2/analytics/conversations/aggregates/query";
			body = getBodyAPI2a(queuesId);
			// Each result is one queue group, and each of its data entries is one granularity
			// bucket; every bucket becomes a new row.
			results = callAPIpurecloudPOST(api, token, body, "results");
			for (JsonElement result: checkIfNull(results)) {
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for (JsonElement data: checkIfNull(datas)) {
					// Any failure inside a bucket drops that bucket without a row, because
					// table.add is the last step. This includes a missing field, a parse error, or
					// a long sum/count with count 0, which throws ArithmeticException.
					try {
						HT_BT_REP_003_Row row = new HT_BT_REP_003_Row();
						row.setId(queueId);
						row.setName(queuesMap.get(queueId));
						// Takes the start half of "start/end" and turns "T" and "Z" into the
						// space-separated form.
						String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
						// DateFormat.parse stops at the pattern's end, so the trailing ".SSS"
						// millis are ignored. The UTC text is read in the JVM default zone and
						// then moved by getTimeZoneDiff hours.
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						java.util.Date parsedDate = dateFormat.parse(interval);
						Timestamp timestamp = new Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
						row.setTimeref(timestamp);
						// Views are read before metrics because the tAnswered case divides by
						// totGestiteMin20, which is set here.
						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						for (JsonElement view: checkIfNull(views)) {
							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							switch (name) {
							// The label must equal the view name written in getBodyAPI2a, or the
							// count stays at its default.
							case "Risposte entro 20 secondi":
								row.setTotGestiteMin20(stats.getAsJsonObject().get("count").getAsInt());
								break;
							}
						}
						JsonArray metrics = data.getAsJsonObject().getAsJsonArray("metrics");
						for (JsonElement metricElem: checkIfNull(metrics)) {
							String metric = metricElem.getAsJsonObject().get("metric").getAsString();
							JsonObject stats = metricElem.getAsJsonObject().getAsJsonObject("stats");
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
								// The float cast keeps the fraction, so 15 answered within 20 s
								// out of 20 answered gives 75.0.
								row.setPercLDS(((float) row.getTotGestiteMin20() / count) * 100);
								// The API reports milliseconds, and both divisions truncate: sum
								// 95000 and count 4 give 23750, then 23 s. The tmp* fields keep
								// the total in seconds so getTotal can recompute averages over
								// several queues.
								row.setTmRisposta((int) ((sum / count) / 1000));
								row.setTmpRisposta((int) (sum / 1000));
								break;
							case "tWait":
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();
								// Longest single wait in seconds; getTotal keeps the maximum
								// instead of a sum.
								max = stats.getAsJsonObject().get("max").getAsLong();
								row.setTmAttesa((int) ((sum / count) / 1000));
								row.setMaxAttesa((int) (max / 1000));
								row.setTmpAttesa((int) (sum / 1000));
								row.setCountAttesa((int) count);
								break;
							case "tAbandon":
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();
								row.setTmAbbandono((int) ((sum / count) / 1000));
								row.setTmpAbb((int) (sum / 1000));
								row.setCountAbb((int) count);
								break;
							case "tTalkComplete":
								sum = stats.getAsJsonObject().get("sum").getAsLong();
								count = stats.getAsJsonObject().get("count").getAsLong();
								row.setTmConv((int) ((sum / count) / 1000));
								row.setTmpConv((int) (sum / 1000));
								row.setCountConv((int) count);
								break;
							}
						}
						table.add(row);
					} catch (Exception e) { }
				}
			}
//			Query 2b
			api = "api/v2/analytics/conversations/aggregates/query";
			// Query 2b asks only for peer-disconnected inbound calls, and its buckets are merged
			// into the 2a rows with the same queue and slot.
			body = getBodyAPI2b(queuesId);
			results = callAPIpurecloudPOST(api, token, body, "results");
			for (JsonElement result: checkIfNull(results)) {
				String queueId = result.getAsJsonObject().getAsJsonObject("group").get("queueId").getAsString();
				JsonArray datas = result.getAsJsonObject().getAsJsonArray("data");
				for (JsonElement data: checkIfNull(datas)) {
					try {
						HT_BT_REP_003_Row row = new HT_BT_REP_003_Row();
						row.setId(queueId);
						row.setName(queuesMap.get(queueId));
						String interval = data.getAsJsonObject().get("interval").getAsString().split("/")[0].replace("T", " ").replace("Z", "");
						SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						java.util.Date parsedDate = dateFormat.parse(interval);
						Timestamp timestamp = new Timestamp(new DateTime(parsedDate.getTime()).plusHours(Utils.getTimeZoneDiff()).getMillis());
						row.setTimeref(timestamp);
						// Linear search; index ends at the position of the match and is used to
						// put the row back at the same place.
						boolean found = false;
						int index = 0;
						for (HT_BT_REP_003_Row r: table) {
							if(r.getId().equals(row.getId()) && r.getTimeref().equals(row.getTimeref())) {
								// From here row is the table's own object, so the setters below
								// update the 2a row in place.
								row = r;
								found = true;
								break;
							}
							index++;	
						}
						JsonArray views = data.getAsJsonObject().getAsJsonArray("views");
						for (JsonElement view: checkIfNull(views)) {
							String name = view.getAsJsonObject().get("name").getAsString();
							JsonObject stats = view.getAsJsonObject().getAsJsonObject("stats");
							switch (name) {
							case "Abbandonate prima 5 secondi":
								row.setTotAbbUnder5(stats.getAsJsonObject().get("count").getAsInt());
								// Premature abandons copy the under-5-second count, and
								// totAbbandonate copies the over-5-second count.
								row.setTotAbbPremature(stats.getAsJsonObject().get("count").getAsInt());
								break;
							case "Abbandonate dopo 5 secondi":
								row.setTotAbbOver5(stats.getAsJsonObject().get("count").getAsInt());
								row.setTotAbbandonate(stats.getAsJsonObject().get("count").getAsInt());
								break;
							}
						}
						// Runs only when 2a supplied an offered count. A row made here alone has
						// totRicevute 0 and keeps its default percentages. Example: 3 abandons
						// over 5 s out of 60 offered gives 5.0.
						if(row.getTotRicevute() > 0) {
							row.setPercAbbPremature(((float) row.getTotAbbUnder5() / row.getTotRicevute()) * 100);
							row.setPercAbbandonate(((float) row.getTotAbbOver5() / row.getTotRicevute()) * 100);	
						}
						if(found) {
							table.remove(index);
							table.add(index, row);
						}else {
							// A bucket with no 2a row becomes a new row holding only abandon
							// fields.
							table.add(row);	
						}
					} catch (Exception e) { }
				}
			}
			
//			Query 4 dissuasioni
			api = "api/v2/analytics/conversations/details/query";
			// Pages of 100, set in getBodyAPI4, are read until a page has no conversations. A
			// reply without the array also comes back empty from callAPIpurecloudPOST and ends the
			// loop.
			int pageNumber = 1;
			while (true){
				try {
					body = getBodyAPI4(pageNumber, DISSUASE);
					results = callAPIpurecloudPOST(api, token, body, "conversations");
					if(results != null && results.size() == 0) { break; }
					// Every row is checked against every conversation of the page. found is reset
					// for each pair, so a conversation adds at most one to a given row but can add
					// to rows of several queues.
					for (HT_BT_REP_003_Row row: table) {
						for (JsonElement res: checkIfNull(results)) {
							try {
								boolean found = false;
								String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
								java.util.Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));
								// Slot start is the half hour by default and the day for P1D, with
								// the same hour shift as the aggregate buckets, so ts can equal a
								// row's timeref.
								DateTime dtTmp = IntervalBoundariesStatica.getStartOfHalfH(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
								if(step.equals(GranularitySteps.P1D)) {
									dtTmp = IntervalBoundariesStatica.getStartOfDay(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
								}
								Timestamp ts = new Timestamp(dtTmp.getMillis());
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant: checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session:  checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment: checkIfNull(segments)) {
											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											// Segments without a queueId are skipped.
											if(queueId != null) {
												if(queueId.getAsString().equals(row.getId())
														&& ts.equals(row.getTimeref()) && !found) {
													row.setTotDissuase(row.getTotDissuase() + 1);
													found = true;
												}
											}
										}
									}
								}
							} catch (Exception e) { }
						}	
					}
					// Reached only when the whole page was processed; a thrown exception is passed
					// on to the caller.
					pageNumber++;
				}catch (Exception e) {
					throw e;
				}
			}
					
//			Query 4 overflow
			api = "api/v2/analytics/conversations/details/query";
			// Same walk as the dissuasion pass, with the overflow wrap-up code and the totOverflow
			// counter.
			pageNumber = 1;
			while(true) {
				try {
					body = getBodyAPI4(pageNumber, OVERFLOW);
					results = callAPIpurecloudPOST(api, token, body, "conversations");
					if(results != null &&results.size() == 0) { break; }
					for (HT_BT_REP_003_Row row: table) {
						for (JsonElement res: checkIfNull(results)) {
							try {
								boolean found = false;
								String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
								java.util.Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));
								DateTime dtTmp = IntervalBoundariesStatica.getStartOfHalfH(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
								if(step.equals(GranularitySteps.P1D)) {
									dtTmp = IntervalBoundariesStatica.getStartOfDay(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
								}
								Timestamp ts = new Timestamp(dtTmp.getMillis());
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant: checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session:  checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment: checkIfNull(segments)) {
											JsonElement queueId = segment.getAsJsonObject().get("queueId");
											if(queueId != null) {
												if(queueId.getAsString().equals(row.getId())
														&& ts.equals(row.getTimeref()) && !found) {
													row.setTotOverflow(row.getTotOverflow() + 1);
													found = true;
												}
											}
										}
									}
								}
							} catch (Exception e) { }
						}
					}
					pageNumber++;
				}catch (Exception e) {
					throw e;
				}
			}
			
//			Query 5 CMB
			api = "api/v2/analytics/conversations/details/query";
			// Callback conversations of the listed queues. cmbTotali counts them in the slot where
			// they started, and cmbGestite counts them in the slot where they ended; a slot with
			// no matching row gets a new one.
			pageNumber = 1;
			while(true) {
				try {
					body = getBodyCMB(queuesId, pageNumber);
					results = callAPIpurecloudPOST(api, token, body, "conversations");
					if(results != null && results.size() == 0) { break; }
					for (JsonElement res: checkIfNull(results)) {
						try {
							String conversationStart = res.getAsJsonObject().get("conversationStart").getAsString();
							// conversationEnd is absent while a conversation is still open, and
							// then tsEnd stays null.
							JsonElement conversationEnd = res.getAsJsonObject().get("conversationEnd");
							java.util.Date start = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationStart.replaceAll("T", " ").replaceAll("Z", ""));
							DateTime dtTmp = IntervalBoundariesStatica.getStartOfHalfH(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
							if(step.equals(GranularitySteps.P1D)) {
								dtTmp = IntervalBoundariesStatica.getStartOfDay(new DateTime(start.getTime()).plusHours(Utils.getTimeZoneDiff()));
							}
							Timestamp tsStart = new Timestamp(dtTmp.getMillis());
							
							Timestamp tsEnd = null;
							if(conversationEnd != null) {
								java.util.Date end = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS").parse(conversationEnd.getAsString().replaceAll("T", " ").replaceAll("Z", ""));
								DateTime dtTmpEnd = IntervalBoundariesStatica.getStartOfHalfH(new DateTime(end.getTime()).plusHours(Utils.getTimeZoneDiff()));
								if(step.equals(GranularitySteps.P1D)) {
									dtTmpEnd = IntervalBoundariesStatica.getStartOfDay(new DateTime(end.getTime()).plusHours(Utils.getTimeZoneDiff()));
								}
								tsEnd = new Timestamp(dtTmpEnd.getMillis());
							}
							
							// Declared outside the segment loops, so it keeps the last queueId
							// seen across all participants and sessions.
							JsonElement queueId = null;
							if(tsEnd != null) {
								if(tsStart.equals(tsEnd)) {  //chiamata aperta e chiusa nel mezz'ora
									boolean found = false;
									JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
									for (JsonElement participant: checkIfNull(participants)) {
										JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
										for (JsonElement session:  checkIfNull(sessions)) {
											JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
											for (JsonElement segment: checkIfNull(segments)) {
												// Once a segment has supplied a queueId, later
												// segments without one still test against that
												// value.
												if(segment.getAsJsonObject().get("queueId") != null) {
													queueId = segment.getAsJsonObject().get("queueId");
												}
												if(queueId != null) {
													for (HT_BT_REP_003_Row r: table) {
														if(!found && r.getId().equals(queueId.getAsString()) && r.getTimeref().equals(tsStart)) {
															r.setCmbTotali(r.getCmbTotali() + 1);
															r.setCmbGestite(r.getCmbGestite() + 1);
															found = true;
															break;
														}		
													}
												}
											}
										}
									}
									// A new row takes the last queueId among the segments visited.
									if(!found) {
										HT_BT_REP_003_Row row = new HT_BT_REP_003_Row();
										// If no segment carried a queueId, queueId is null here;
										// the NullPointerException is caught below and the
										// conversation is skipped.
										row.setId(queueId.getAsString());
										row.setName(queuesMap.get(queueId.getAsString()));
										row.setTimeref(tsStart);
										row.setCmbTotali(1);
										row.setCmbGestite(1);
										table.add(row);
									}
								}else {  //aperta e chiusa in due fasce diverse
									// Separate flags let the start-slot row and the end-slot row
									// be raised independently in a single scan of the table.
									boolean foundAperte = false;
									boolean foundChiuse = false;
									JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
									for (JsonElement participant: checkIfNull(participants)) {
										JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
										for (JsonElement session:  checkIfNull(sessions)) {
											JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
											for (JsonElement segment: checkIfNull(segments)) {
												JsonElement segQueueId = segment.getAsJsonObject().get("queueId");
												if(segQueueId != null) {
													queueId = segQueueId;
													for (HT_BT_REP_003_Row r: table) {
														// The scan goes on after the start row, so the end
														// row of the same queue is found too; each counter
														// is raised once.
														if(!foundAperte && r.getId().equals(queueId.getAsString()) && r.getTimeref().equals(tsStart)) {
															r.setCmbTotali(r.getCmbTotali() + 1);
															foundAperte = true;
														}else if(!foundChiuse && r.getId().equals(queueId.getAsString()) && r.getTimeref().equals(tsEnd)) {
															r.setCmbGestite(r.getCmbGestite() + 1);
															foundChiuse = true;
														}
													}
												}
											}
										}
									}
									// Example with half-hour steps: opened at 09:50 and closed at
									// 10:10, it adds cmbTotali 1 to the 09:30 row and cmbGestite 1
									// to the 10:00 row, creating either row if it is missing.
									if(!foundAperte) {
										HT_BT_REP_003_Row row = new HT_BT_REP_003_Row();
										row.setId(queueId.getAsString());
										row.setName(queuesMap.get(queueId.getAsString()));
										row.setTimeref(tsStart);
										row.setCmbTotali(1);
										table.add(row);
									}
									if(!foundChiuse){
										HT_BT_REP_003_Row row = new HT_BT_REP_003_Row();
										row.setId(queueId.getAsString());
										row.setName(queuesMap.get(queueId.getAsString()));
										row.setTimeref(tsEnd);
										row.setCmbGestite(1);
										table.add(row);
									}
								}
							}else {  //solo aperte nel mezz'ora
								// A still-open conversation counts only toward cmbTotali of its
								// start slot.
								boolean found = false;
								JsonArray participants = res.getAsJsonObject().getAsJsonArray("participants");
								for (JsonElement participant: checkIfNull(participants)) {
									JsonArray sessions = participant.getAsJsonObject().getAsJsonArray("sessions");
									for (JsonElement session:  checkIfNull(sessions)) {
										JsonArray segments = session.getAsJsonObject().getAsJsonArray("segments");
										for (JsonElement segment: checkIfNull(segments)) {
											if(segment.getAsJsonObject().get("queueId") != null) {
												queueId = segment.getAsJsonObject().get("queueId");
											}
											if(queueId != null) {
												for (HT_BT_REP_003_Row r: table) {
													if(!found && r.getId().equals(queueId.getAsString()) && r.getTimeref().equals(tsStart)) {
														r.setCmbTotali(r.getCmbTotali() + 1);
														found = true;
														break;
													}
												}
											}
										}
									}
								}
								if(!found) {
									HT_BT_REP_003_Row row = new HT_BT_REP_003_Row();
									row.setId(queueId.getAsString());
									row.setName(queuesMap.get(queueId.getAsString()));
									row.setTimeref(tsStart);
									row.setCmbTotali(1);
									row.setCmbGestite(0);
									table.add(row);
								}
							}
						} catch (Exception e) {}
					}
					// The rethrow below stops the pass and reaches the caller with the page number
					// unchanged.
					pageNumber++;
				}catch (Exception e) {
					throw e;
				}
			}
		} catch (JsonSyntaxException | IOException | org.apache.http.ParseException e) {
			// Only these three exception types are printed before being rethrown. Status errors
			// and ApiException pass through unprinted.
			System.err.println(e.getMessage());
			throw e;
		}
		// Totals are built after every pass, so they also cover callback-only rows created in
		// query 5.
		table.addAll(getTotal(table));
		return table;
	}
	
	/**
	 * Folds rows by timeref into one "Totale" row per slot, in order of each slot's first
	 * appearance. Counts and second totals are summed and the longest wait is kept. Percentages
	 * and averages are then recomputed from the sums, not averaged.
	 */
	private HT_BT_REP_003_Table getTotal(HT_BT_REP_003_Table list) {
		HT_BT_REP_003_Table result = new HT_BT_REP_003_Table();
		for (HT_BT_REP_003_Row elem1: list) {
			HT_BT_REP_003_Row tmp = new HT_BT_REP_003_Row();
			int index = 0; boolean found = false;
			for (HT_BT_REP_003_Row elem2: result) {
				if(elem1.getTimeref().equals(elem2.getTimeref())) {
					// The existing total for this slot is reused, and index marks where it is put
					// back after the update.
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
			// A maximum, because the longest wait of the slot is the longest over all queues.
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
			tmp.setCmbTotali(tmp.getCmbTotali() + elem1.getCmbTotali());
			tmp.setCmbGestite(tmp.getCmbGestite() + elem1.getCmbGestite());
			if(found) {
				result.remove(index);
				result.add(index, tmp);
			}else {
				result.add(tmp);	
			}
		}
		// Averages are weighted by counts. With 100 s over 4 answers in one queue and 20 s over 1
		// in another, the total is 120 / 5 = 24 s, not 22 s.
		for (HT_BT_REP_003_Row elem1: result) {
			elem1.setPercLDS(Utils.divide((float) elem1.getTotGestiteMin20(), elem1.getTotGestite()) * 100);
			elem1.setPercAbbandonate(Utils.divide((float) elem1.getTotAbbOver5(), elem1.getTotRicevute()) * 100);
			elem1.setPercAbbPremature(Utils.divide((float) elem1.getTotAbbPremature(), elem1.getTotRicevute()) * 100);
			// The mean answer time divides by totGestite, the tAnswered count, instead of a
			// separate counter.
			elem1.setTmRisposta(Utils.divide(elem1.getTmpRisposta(), elem1.getTotGestite()));
			elem1.setTmAttesa(Utils.divide(elem1.getTmpAttesa(), elem1.getCountAttesa()));
			elem1.setTmAbbandono(Utils.divide(elem1.getTmpAbb(), elem1.getCountAbb())); 
			elem1.setTmConv(Utils.divide(elem1.getTmpConv(), elem1.getCountConv()));
		}
		return result;
	}

	/**
	 * Lets the for-each loops treat a missing array as empty.
	 */
	private JsonArray checkIfNull(JsonArray arr) {
		if(arr == null) return new JsonArray();
		else return arr;
	}
	
//	SPECIFIC FOR PURECLOUD API
	//GET API
	private JsonArray callAPIpurecloudGET(String url, String token, String elem) throws IOException, Exception {
		// Sends a GET with the bearer token to the fixed regional API base and closes the client
		// through try-with-resources. On status 200 it returns the named array from the JSON body;
		// any other status throws an Exception that carries the code.
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpGet request  = new HttpGet(urlBase + url);
		request.setHeader("Content-Type", "application/json");
		request.setHeader("Authorization", "Bearer " + token);
		HttpResponse execute = client.execute(request);
		if(execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			// A reply without the element yields an empty array, never null.
			if(result==null) return new JsonArray();
			return result;
		}else {
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudGET status code " + execute.getStatusLine().getStatusCode());
		}
		}
	}	
	
	//POST API
	private JsonArray callAPIpurecloudPOST(String url, String token, String body, String elem) throws IOException, Exception {
		// Same contract as the GET helper, with body sent as the request entity. The paging loops
		// rely on the empty-array return to stop.
		JsonArray result = new JsonArray();
		String urlBase = "https://api.mypurecloud.ie/";
		try (CloseableHttpClient client = HttpClientBuilder.create().build()) {
		HttpPost request  = new HttpPost(urlBase + url);
		request.addHeader("Content-Type", "application/json");
		request.addHeader("Authorization", "Bearer " + token);
		request.setEntity(new StringEntity(body));
		HttpResponse execute = client.execute(request);
		if(execute.getStatusLine().getStatusCode() == 200) {
			String responseStr = EntityUtils.toString(execute.getEntity());
			JsonObject jo = new Gson().fromJson(responseStr, JsonObject.class);
			result = jo.getAsJsonArray(elem);
			if(result==null) return new JsonArray();
			return result;
		}else {
			throw new Exception(RT_SIN_REP_010.class.getName() + " - API Exception callAPIpurecloudPOST status code "  + execute.getStatusLine().getStatusCode());
		}
		}
	}	
	
	//QUERY 2a
	private String getBodyAPI2a(List<String> queuesId) {
		// Builds one queueId predicate per id, separated by commas with none after the last; for
		// ids a and b this gives "{…a…} , {…b…} ".
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates += "{ "+
                 			"  \"type\": \"dimension\","+
                 			"  \"dimension\": \"queueId\","+
                 			"  \"operator\": \"matches\","+
                 			"  \"value\": \""+queuesId.get(i)+"\""+
		 				   " } ";	
			if(queuesId.size() > 1 && i != (queuesId.size() - 1)) {
				predicates += ", ";
			}
		}
		// The queue predicates form an OR clause, ANDed with inbound direction and a fixed dnis.
		// Results are grouped by queueId and bucketed at step over getFormattedInterval(); the
		// view name must match the label read in getData.
		return "{ "+
			   "	\"interval\": \""+getFormattedInterval()+"\","+
			   "	\"groupBy\": ["+ 
			   "		\"queueId\" "+
			   "	],"+
			   "	\"granularity\": \""+step.getValue()+"\", "+
			   " "+
			   "	\"filter\": { "+ 
			   " "+
			   " 		\"type\": \"and\","+
			   " 		\"clauses\": [  "+
			   " 			{ "+
			   " 				\"type\": \"or\", "+
			   " 				\"predicates\": [ "+
					   predicates+
			   " 				] "+
			   " 			} "+
			   " 		], "+
			   " 		\"predicates\": [  "+
			   " 			{"+
			   " 				\"type\": \"dimension\","+
			   " 				\"dimension\": \"direction\","+
			   " 				\"operator\": \"matches\","+
			   " 				\"value\": \"inbound\""+
			   " 			}, "+	
			   " 			{"+
			   " 				\"type\": \"dimension\","+
			   " 				\"dimension\": \"dnis\","+
			   " 				\"operator\": \"matches\","+
			   " 				\"value\": \"tel:+390600000000\""+
			   " 			} "+
			   " 		] "+
			   " 	}, "+
			   " 	\"views\": [  "+
			   " 		{ "+
			   " 			\"name\": \"Risposte entro 20 secondi\", "+
			   " 			\"target\": \"tAnswered\", "+
			   " 			\"function\": \"rangeBound\", "+
			   " 			\"range\": { "+
			   " 				\"gte\": \"0\", "+
			   " 				\"lt\": \"20000\" "+
			   " 			} "+
			   " 		} "+
			   " 	], "+
			   "	\"metrics\": [  "+
			   "		\"nOffered\","+
			   "		\"tAnswered\","+
			   "		\"tWait\","+
			   "		\"tAbandon\","+
			   "		\"tTalkComplete\" "+
			   "	] "+
			   "}"; 
	}
	
	//QUERY 2b
	private String getBodyAPI2b(List<String> queuesId) {
		// Same queue OR clause as getBodyAPI2a.
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates += "{ "+
                 			"  \"type\": \"dimension\","+
                 			"  \"dimension\": \"queueId\","+
                 			"  \"operator\": \"matches\","+
                 			"  \"value\": \""+queuesId.get(i)+"\""+
		 				   " } ";	
			if(queuesId.size() > 1 && i != (queuesId.size() - 1)) {
				predicates += ", ";
			}
		}
		// Adds a disconnectType peer predicate. The two view names must match the labels in
		// getData's 2b switch, or the abandon counts stay at their defaults.
		return "{ " + 
			   "	\"interval\": \""+getFormattedInterval()+"\","+
			   "	\"groupBy\": ["+ 
			   "		\"queueId\" "+
			   "	],"+
			   "	\"granularity\": \""+step.getValue()+"\", "+ 
			   " "+
			   "	\"filter\": { "+ 
			   " "+
			   " 		\"type\": \"and\","+
			   " 		\"clauses\": [  "+
			   " 			{ "+
			   " 				\"type\": \"or\", "+
			   " 				\"predicates\": [ "+
					   predicates +
			   " 				] "+
			   " 			} "+
			   " 		], "+
			   " 		\"predicates\": [  "+
			   " 			{"+
			   " 				\"type\": \"dimension\","+
			   " 				\"dimension\": \"direction\","+
			   " 				\"operator\": \"matches\","+
			   " 				\"value\": \"inbound\""+
			   " 			}, "+
			   " 			{"+
			   " 				\"type\": \"dimension\","+
			   " 				\"dimension\": \"disconnectType\","+
			   " 				\"operator\": \"matches\","+
			   " 				\"value\": \"peer\""+
			   " 			}, "+
			   " 			{"+
			   " 				\"type\": \"dimension\","+
			   " 				\"dimension\": \"dnis\","+
			   " 				\"operator\": \"matches\","+
			   " 				\"value\": \"tel:+390600000000\""+
			   " 			} "+
			   " 		] "+
			   " 	}, "+
			   " 	\"views\": [  "+
			   " 		{ "+
			   " 			\"name\": \"Abbandonate dopo 5 secondi\", "+
			   " 			\"target\": \"tAbandon\", "+
			   " 			\"function\": \"rangeBound\", "+
			   " 			\"range\": { "+
			   " 				\"gte\": \"5000\" "+
			   " 			} "+
			   " 		}, "+
			   " 		{ "+
			   " 			\"name\": \"Abbandonate prima 5 secondi\", "+
			   " 			\"target\": \"tAbandon\", "+
			   " 			\"function\": \"rangeBound\", "+
			   " 			\"range\": { "+
			   " 				\"gte\": \"0\", "+ 
			   " 				\"lt\": \"5000\" "+
			   " 			} "+
			   " 		} "+
			   " 	], "+
			   "	\"metrics\": [  "+
			   "		\"tAbandon\" "+
			   "	]"+
			   "}";
	}
	
	//QUERY 4 DISSUASIONI E OVERFLOW
	private String getBodyAPI4(int pageNumber, String wrapUpCode) {
		// Detail-query body with 100 conversations per page, ordered by start, filtered on
		// segments by wrap-up code and the fixed dnis. No queue predicate is sent, so getData
		// matches the returned conversations to rows by each segment's queueId.
		return "{ "+
				"	\"interval\": \""+getFormattedInterval()+"\","+
				"	\"order\":	\"asc\","+
				"	\"orderBy\": \"conversationStart\","+
				"	\"paging\": { "+ 
				"		\"pageSize\": 100, "+ 
				"		\"pageNumber\": "+pageNumber+" "+ 
				"	}, "+ 
				"	\"segmentFilters\": [  "+ 
				"		{ "+ 
				"		 	\"type\": \"and\","+
				"			\"predicates\": [ "+ 
				"		 		{ "+ 
				"		 			\"type\": \"dimension\","+
				"		 			\"dimension\": \"wrapUpCode\","+
				"		 			\"operator\": \"matches\","+
				"		 			\"value\": \""+wrapUpCode+"\""+
				"		 		}, "+ 
				"		 		{ "+ 
				"		 			\"type\": \"dimension\","+ 
				"		 			\"dimension\": \"dnis\","+ 
				"		 			\"operator\": \"matches\","+	
				"		 			\"value\": \"tel:+390600000000\""+ 
				"				} "+ 
				"			] "+
				"		} "+ 
				"	] "+ 
				"}";
	}
	
	//QUERY 5 CMB
	private String getBodyCMB(List<String> queuesId, int pageNumber) {
		// Same queue OR list as the aggregate builders, here inside a segment filter.
		String predicates = "";
		for (int i = 0; i < queuesId.size(); i++) {
			predicates += "{ "+
                 			"  \"type\": \"dimension\","+
                 			"  \"dimension\": \"queueId\","+
                 			"  \"operator\": \"matches\","+
                 			"  \"value\": \""+queuesId.get(i)+"\""+
		 				   " } ";	
			if(queuesId.size() > 1 && i != (queuesId.size() - 1)) {
				predicates += ", ";
			}
		}
		// The queue list is ANDed with mediaType callback, and results are paged like getBodyAPI4.
		return "{	"+
				"	\"interval\": \""+getFormattedInterval()+"\", "+ 
				"	\"order\": \"asc\","+
				"	\"orderBy\": \"conversationStart\","+
				"	\"paging\": { "+ 
				"		\"pageSize\": 100, "+ 
				"		\"pageNumber\": "+pageNumber+" "+ 
				"	}, "+ 
				"	\"segmentFilters\": [  "+ 
				"		{  "+ 
				"			\"type\": \"and\","+ 
				"			\"clauses\": [ "+  
				"				{ "+ 
				"					\"type\": \"or\", "+
				"					\"predicates\": [ "+ 
				predicates +
				"					] "+
				"				} "+ 
				"			],"+ 
				"			\"predicates\": [  "+ 
				"				{ "+ 
				"					\"type\": \"dimension\","+
				"					\"dimension\": \"mediaType\","+
				"					\"operator\": \"matches\","+
				"					\"value\": \"callback\""+
				"				} "+ 
				"			] "+ 
				"		}"+ 
				"	]"+  
				"}";
	}
					
	public String getFormattedInterval() {
		String formattedInterval = null;
		// The pattern writes a literal Z after a time formatted in the JVM default zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		// Both bounds are shifted back by getTimeZoneDiff hours. With a difference of 2, the start
		// of the day at 00:00 becomes 22:00 of the day before.
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		DateTime endDate = IntervalBoundariesStatica.getEndOfDay(dt).minusHours(Utils.getTimeZoneDiff());
		// With daily steps the interval starts three days earlier, so the request spans four days
		// up to the end of dt's day.
		if(step.equals(GranularitySteps.P1D)) { 
			startDate = startDate.minusDays(3);
		} 
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));
		return formattedInterval;
	}
	
	private HT_BT_REP_003_Table groupByFlusso(HT_BT_REP_003_Table byQueue) {
		// Groups rows by timeref and folds each group with HT_BT_REP_003_Row::aggregate, starting
		// from an empty row. Collectors.groupingBy returns a HashMap, so the output order need not
		// follow the input order.
		HT_BT_REP_003_Table byFlusso = new HT_BT_REP_003_Table();
		byQueue.stream().collect(Collectors.groupingBy(f -> f.getTimeref())).forEach((k, o)->{
			HT_BT_REP_003_Row q2 = o.stream().reduce(new HT_BT_REP_003_Row(), HT_BT_REP_003_Row::aggregate);
			byFlusso.add(q2);
		});
		return byFlusso;
	}
}
