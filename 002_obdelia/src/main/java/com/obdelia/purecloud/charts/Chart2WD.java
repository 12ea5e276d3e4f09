/*
 * Builds a day-long, half-hourly table of voice call counts for one tenant's queues. The counts
 * are split into two queue groups: those in QueuesAndAreasChart2.codeTecnologiche and the rest.
 * Answered and abandoned calls are further split into overflow and non-overflow queues by
 * QueuesAndAreasChart2.overflowList. getData lists the queues, pre-fills 48 rows labelled 00:00 to
 * 23:30, and asks getBody for an aggregate query over the interval from getFormattedInterval. It
 * then posts that query and adds each queue's per-interval counts into the row with the matching
 * label. No state is kept between calls; each call builds a new table.
 */
package com.obdelia.purecloud.charts;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
import com.mypurecloud.sdk.v2.api.RoutingApi;
import com.mypurecloud.sdk.v2.model.AggregateDataContainer;
import com.mypurecloud.sdk.v2.model.AggregateQueryResponse;
import com.mypurecloud.sdk.v2.model.AggregateViewData;
import com.mypurecloud.sdk.v2.model.AggregationQuery;
import com.mypurecloud.sdk.v2.model.AggregationRange;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryClause;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryPredicate;
import com.mypurecloud.sdk.v2.model.AnalyticsView;
import com.mypurecloud.sdk.v2.model.Queue;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.QueuesAndAreasChart2;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.joda.time.DateTime;

public class Chart2WD {

	/**
	 * Must match the 30-minute spacing of the labels from getXAxisChartsDay, otherwise interval
	 * start times would not line up with the rows.
	 */
	private static final String GRANULARITY = "PT30M";
	private static final String VOICE = "voice";
	/**
	 * Key into each result's group map, filled because getBody groups by queue id.
	 */
	private static final String QUEUEID = "queueId";
	/**
	 * Name given to the view in getBody and searched for again in each interval's views, so both
	 * sides must use this same constant.
	 */
	private static final String OVERFLOW = "Overflow";
	private static final String T_FLOWOUT = "tFlowOut";
	
	/**
	 * 
	 * @param tenant
	 * @return Chart2TableWD
	 * @throws IOException
	 * @throws ApiException
	 */
	public Chart2TableWD getData(String tenant) throws IOException, ApiException {

		Chart2TableWD chart2Data = new Chart2TableWD();
		AnalyticsApi apiInstance = new AnalyticsApi();
		RoutingApi routingApi = new RoutingApi();

		// The tenant is passed as the only division id, so only that division's queues are listed.
		List<String> divs = Arrays.asList(tenant);
		String [] labelxAxisCharts= getXAxisChartsDay();
		List<String> codeTecnologiche = QueuesAndAreasChart2.codeTecnologiche;
		List<String> overflowList = QueuesAndAreasChart2.overflowList;

		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTimeFormatter formatter2 = DateTimeFormatter.ofPattern("HH:mm");

		//Get queues id list 
		QueueEntityListing queueEntityList = routingApi.getRoutingQueues(1000, null, null, null, null, divs);
		// Only this one page of up to 1000 queues is read; these queues become the queue filter of
		// the analytics query.
		List<Queue> queueList = queueEntityList.getEntities(); 

		//inizializzo chart 
		if(labelxAxisCharts!=null) {
			// One empty row per label; results are only ever added into these rows, so a result
			// whose time label matches none of them is dropped.
			for (int i = 0; i < labelxAxisCharts.length; i++) {
				Chart2RowWD temp = new Chart2RowWD();
				temp.setTime(labelxAxisCharts[i]);
				chart2Data.add(temp);
			}
		}

		//aggregate query body
		AggregationQuery body = getBody(queueList);

		// Exceptions from the queue listing above propagate to the caller. Failures from here on
		// are logged and thrown on too.
		try {
			AggregateQueryResponse response = apiInstance.postAnalyticsConversationsAggregatesQuery(body);

			List<AggregateDataContainer> results = response.getResults();

			results.forEach(
					result -> {
						result.getData().forEach(
								stat -> {
									Chart2RowWD rowTemp = new Chart2RowWD();
									rowTemp.setQueueId(result.getGroup().get(QUEUEID));
									// The interval has the form start/end; only the start is
									// parsed, with millis and a literal Z.
									LocalDateTime dt = LocalDateTime.parse(stat.getInterval().split("/")[0], formatter);
									// Shifting by the zone difference turns the UTC start into a
									// local label; for example, a start at 22:00:00.000Z with a
									// difference of 2 gives 00:00, the first row.
									rowTemp.setTime(dt.plusHours(Utils.getTimeZoneDiff()).format(formatter2));
									long abnOverflow=0;
									List<AggregateViewData> views = stat.getViews();
									// Views are read before metrics so that flowOut is already set
									// when the nOffered case subtracts it.
									for(AggregateViewData viewData : views) {
										if(viewData.getName().equals(OVERFLOW)) {
											rowTemp.setFlowOut(viewData.getStats().getCount());
										}
									}

									//set queue data 
									stat.getMetrics().forEach(
											metricData -> {
												// Only the three metrics requested in getBody have
												// cases; any other metric leaves the row unchanged.
												switch(metricData.getMetric()) {
												case NOFFERED:
													// Offered calls are stored net of flow-outs: 12
													// offered with 3 flowing out records 9, in the Tec
													// field for queues in codeTecnologiche and in the
													// App field otherwise.
													if(codeTecnologiche.contains(rowTemp.getQueueId())) 	
														rowTemp.setOfferedTec(metricData.getStats().getCount()-rowTemp.getFlowOut());
													else 
														if(!codeTecnologiche.contains(rowTemp.getQueueId())) 
															rowTemp.setOfferedApp(metricData.getStats().getCount()-rowTemp.getFlowOut());
													break;

												case TANSWERED:
													// The count goes to one of four fields, chosen first
													// by Tec or App through codeTecnologiche and then by
													// Over or Code through overflowList.
													if(codeTecnologiche.contains(rowTemp.getQueueId())) 
														if(overflowList.contains(rowTemp.getQueueId())) 
															rowTemp.setRispOverTec(metricData.getStats().getCount());
														else
															rowTemp.setRispCodeTec(metricData.getStats().getCount());
													else 
														if(overflowList.contains(rowTemp.getQueueId())) 
															rowTemp.setRispOverApp(metricData.getStats().getCount());
														else
															rowTemp.setRispCodeApp(metricData.getStats().getCount());												
													break;

												// Same four-way split as answered calls.
												case TABANDON:
													if(codeTecnologiche.contains(rowTemp.getQueueId())) 
														if(overflowList.contains(rowTemp.getQueueId())) 
															rowTemp.setAbnOverTec(metricData.getStats().getCount());
														else
															rowTemp.setAbnCodeTec(metricData.getStats().getCount());
													else 
														if(overflowList.contains(rowTemp.getQueueId())) 
															rowTemp.setAbnOverApp(metricData.getStats().getCount());
														else
															rowTemp.setAbnCodeApp(metricData.getStats().getCount());
													break;
												}
											});

									// Adds the ten per-queue counters into the table row with the
									// same label, so each row ends up holding totals over all
									// queues; flowOut itself is not carried over.
									chart2Data.forEach(chart2 -> {							
										if(chart2.getTime().equals(rowTemp.getTime())) {
											chart2.setOfferedApp(chart2.getOfferedApp()+rowTemp.getOfferedApp());
											chart2.setRispCodeApp(chart2.getRispCodeApp()+rowTemp.getRispCodeApp());
											chart2.setRispOverApp(chart2.getRispOverApp()+rowTemp.getRispOverApp());
											chart2.setAbnCodeApp(chart2.getAbnCodeApp()+rowTemp.getAbnCodeApp());
											chart2.setAbnOverApp(chart2.getAbnOverApp()+rowTemp.getAbnOverApp());

											chart2.setOfferedTec(chart2.getOfferedTec()+rowTemp.getOfferedTec());
											chart2.setRispCodeTec(chart2.getRispCodeTec()+rowTemp.getRispCodeTec());
											chart2.setRispOverTec(chart2.getRispOverTec()+rowTemp.getRispOverTec());
											chart2.setAbnCodeTec(chart2.getAbnCodeTec()+rowTemp.getAbnCodeTec());
											chart2.setAbnOverTec(chart2.getAbnOverTec()+rowTemp.getAbnOverTec());
										}
									});
								});
					});
		} catch (Exception e) {
			// A failure in the query or in reading its results is logged at SEVERE and rethrown,
			// so the caller never gets a partly filled table.
			Logger.getLogger(Chart2WD.class.getName()).log(Level.SEVERE, null, e);
			throw e;
		}

		return chart2Data;
	}

	/**
	 * 
	 * @param queueList
	 * @return AggregationQuery
	 */
	//prepare for body for aggregate query
	private AggregationQuery getBody(List<Queue> queueList) {
		// Query Body
		AggregationQuery body = new AggregationQuery();

		// Interval: start and end of current day
		body.setInterval(getFormattedInterval());

		// Granularity: 30 mins
		body.setGranularity(GRANULARITY);

		// Dimensions to group by
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.QUEUEID));

		// Filter by Queue ID -> OR
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		// The top filter ANDs two clauses: one requiring voice media, one ORing the queue ids.
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		List<AnalyticsQueryClause> clauses = new ArrayList<>();

		//	AND only voice
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.AND);
		List<AnalyticsQueryPredicate> clausePredicates = new ArrayList<>();

		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.MEDIATYPE);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(VOICE);
		clausePredicates.add(predicate);

		clause.setPredicates(clausePredicates);
		clauses.add(clause);

		//OR list of inbound call queues 
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<>();
		// One queue-id MATCHES predicate per listed queue.
		for (Queue queue : queueList) {
			clause = new AnalyticsQueryClause();
			clause.setType(AnalyticsQueryClause.TypeEnum.OR);

			AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
			filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
			filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
			filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
			filterPredicate.setValue(queue.getId());

			filterPredicates.add(filterPredicate);
		}
		// All queue predicates go into the OR clause built in the loop, so a conversation passes
		// if it is on any listed queue.
		clause.setPredicates(filterPredicates);
		clauses.add(clause);
		filter.setClauses(clauses);

		body.setFilter(filter);


		// Views Section tFlowOut
		List<AnalyticsView> views = new ArrayList<>();
		AnalyticsView view = new AnalyticsView();
		view.setName(OVERFLOW);
		view.setTarget(T_FLOWOUT);
		// A range-bound view counts conversations whose tFlowOut value lies from 0 inclusive to
		// 90000 exclusive; getData reads that count as the interval's flow-out.
		view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);
		AggregationRange range = new AggregationRange();
		range.setGte(BigDecimal.ZERO);
		range.setLt(BigDecimal.valueOf(90000L));
		view.setRange(range);
		views.add(view);

		body.setViews(views);

		// Metrics to return
		body.setMetrics(Arrays.asList(
				AggregationQuery.MetricsEnum.NOFFERED,
				AggregationQuery.MetricsEnum.TANSWERED,
				AggregationQuery.MetricsEnum.TABANDON
				));

		return body;
	}

	/**
	 * Returns the start and end of the day from IntervalBoundariesStatica, each moved back by the
	 * zone difference, as start/end; with a difference of 2, a local midnight start appears as
	 * 22:00 of the previous day. SimpleDateFormat renders in the JVM default zone, and the Z is a
	 * literal character.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'22:00:00.000'Z'");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		DateTime start = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
		DateTime end = IntervalBoundariesStatica.getEndOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
		formattedInterval = 
				sdf.format(new Date(start.getMillis()))
				.concat("/")
				.concat(sdf.format(new Date(end.getMillis())));

		return formattedInterval;
	}

	/**
	 * Labels each half hour from local midnight, 00:00, 00:30 and so on up to 23:30, 48 in all, in
	 * the same HH:mm form that getData gives each result.
	 */
	private String[] getXAxisChartsDay() {
		String[] result = new String[48];
		SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
		DateTime dt = new DateTime().withMillisOfDay(0);
		for (int i = 0; i < 48; i++) {
			result[i] = sdf.format(new Date(dt.getMillis()));
			dt = dt.plusMinutes(30);
		}
		return result;
	}
}
