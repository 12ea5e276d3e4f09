/*
 * Counts, per area, how many voice interactions are waiting and being handled across one
 * division's queues. getQuery2Data first lists the division's queues. It then asks the analytics
 * observation endpoint for the waiting and interacting metrics on those queues, filtered to voice.
 * Each returned metric becomes a Query2Row tagged with its queue's area from QueuesAndAreas.AREAS,
 * area id 10 is dropped, and groupByArea sums each area's rows into one.
 */
package com.obdelia.purecloud.queries;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
import com.mypurecloud.sdk.v2.api.RoutingApi;
import com.mypurecloud.sdk.v2.model.AggregateMetricData;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryClause;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryPredicate;
import com.mypurecloud.sdk.v2.model.ObservationDataContainer;
import com.mypurecloud.sdk.v2.model.ObservationQuery;
import com.mypurecloud.sdk.v2.model.QualifierMappingObservationQueryResponse;
import com.mypurecloud.sdk.v2.model.Queue;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.obdelia.purecloud.client.Area;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.QueuesAndAreas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class Query2 {

	private static final String VOICE = "voice";
	private static final String OFFLINE = "Offline";
	private static final String OVERFLOW = "OVERFLOW";

	public Query2() {
	}

	public Query2Table getQuery2Data(String tenant) throws ClientNotAuthException, IOException, ApiException {
		Query2Table table = new Query2Table();

		RoutingApi routingApi = new RoutingApi();
		AnalyticsApi analyticsApi = new AnalyticsApi();

		Boolean showSkills = true;
		List<String> divs = Arrays.asList(tenant);
		// A single request for up to 1000 queues of the tenant division, with skills shown; queues
		// past that first page are not included in the filter.
		QueueEntityListing queueEntityList = routingApi.getRoutingQueues(1000, null, null, null, showSkills, divs);
		List<Queue> queueList = queueEntityList.getEntities();

		// The ids collected here become the OR predicates of the analytics filter built by
		// getQuery2Filter.
		List<String> queueIdList = new ArrayList<String>();
		for (Queue q : queueList) {
			queueIdList.add(q.getId());
		}

		ObservationQuery body = new ObservationQuery();
		body.setFilter(getQuery2Filter(queueIdList));
		body.setMetrics(getQuery2Metrics());
		// The filter and the two metrics must be set on the body before this call, since they
		// decide which queues and counts come back.
		QualifierMappingObservationQueryResponse analyticsList = analyticsApi.postAnalyticsQueuesObservationsQuery(body);
		List<ObservationDataContainer> results = analyticsList.getResults();
		for (ObservationDataContainer obs : results) {
			String queueId = obs.getGroup().get("queueId"); // obs relativi solo alle coppie coda/media_type per la media_type "voice"
			List<AggregateMetricData> metrics = obs.getData();
			// Each metric gets its own row, so one queue yields up to two rows: one carries only
			// the waiting count, the other only the interacting count. groupByArea merges them
			// later.
			for (AggregateMetricData metric : metrics) {
				/* row per coda */
				Query2Row row = new Query2Row();
				// A returned queue id with no entry in QueuesAndAreas.AREAS is left out.
				Area area = QueuesAndAreas.AREAS.get(queueId);
				if (area == null) {
					continue;
				}
				row.setId(area.getAreaId());
				row.setName(area.getAreaName());
				
				// oWaiting counts go to waitingUsers and oInteracting counts go to inboundUsers. A
				// metric of any other kind would still add a row, with all counts at zero.
				if(metric.getMetric() == AggregateMetricData.MetricEnum.OWAITING) {
					row.addWaitingUsers(metric.getStats().getCount());
				}
				
				if(metric.getMetric() == AggregateMetricData.MetricEnum.OINTERACTING) {
					row.addInboundUsers(metric.getStats().getCount());
				}
				
				table.add(row);
			}
		}

		// ricostruiamo la lista escludendo gli elementi con id = 10
		Query2Table result = new Query2Table();
		for (Query2Row elem: table) {
			if (!elem.getId().equals("10")) {
				result.add(elem);
			}
		}
		
		// Example: queues A and B are both in area 3. A has 2 waiting and 1 interacting, B has 0
		// waiting and 4 interacting. That gives four rows here, and one area-3 row with 2 waiting
		// and 5 inbound after grouping.
		Query2Table groupedByAreas = groupByArea(result);

		return groupedByAreas;
	}

	/**
	 * Builds an AND of two clauses: the queue id matches any of the given ids, and the media type
	 * matches voice. With ids q1 and q2 this reads (queueId = q1 or queueId = q2) and mediaType =
	 * voice.
	 */
	private AnalyticsQueryFilter getQuery2Filter(List<String> idList) {
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);

		List<AnalyticsQueryClause> clauses = new ArrayList<AnalyticsQueryClause>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		List<AnalyticsQueryPredicate> predicates = new ArrayList<AnalyticsQueryPredicate>();
		for (String id : idList) {
			AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
			predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
			predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
			predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
			predicate.setValue(id);
			predicates.add(predicate);
		}
		clause.setPredicates(predicates);
		clauses.add(clause);

		clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.AND);
		predicates = new ArrayList<AnalyticsQueryPredicate>();
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.MEDIATYPE);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(VOICE);
		predicates.add(predicate);
		clause.setPredicates(predicates);
		clauses.add(clause);

		filter.setClauses(clauses);

		return filter;
	}

	/**
	 * The fixed pair of observation metrics requested, waiting and interacting; the list from
	 * Arrays.asList cannot grow or shrink.
	 */
	private List<ObservationQuery.MetricsEnum> getQuery2Metrics() {
		List<ObservationQuery.MetricsEnum> metrics = Arrays.asList(ObservationQuery.MetricsEnum.OWAITING, ObservationQuery.MetricsEnum.OINTERACTING);

		return metrics;
	}

	/**
	 * Groups rows by id and folds each group into a fresh Query2Row by adding all six counters.
	 * The id and name come from the last row folded, and every row in the group shares that id.
	 * The output order follows the grouping map rather than the input order, and a row with a null
	 * id would make groupingBy throw.
	 */
	public Query2Table groupByArea(Query2Table byQueue) {
		Query2Table byArea = new Query2Table();

		// raggruppa per id (che in questo caso rappresenta l'area della coda) 
		byQueue.stream().collect(Collectors.groupingBy(q -> q.getId()))	
						.forEach((k, o) -> { 
									Query2Row q2 = o.stream().reduce(new Query2Row(), (q2r, q1r) -> 
																					   {q2r.setId(q1r.getId());
																					   q2r.setName(q1r.getName());
																					   q2r.addIdleUsers(q1r.getIdleUsers());
																					   q2r.addInboundUsers(q1r.getInboundUsers());
																					   q2r.addInboundUsersOver(q1r.getInboundUsersOver());
																					   q2r.addLoggedUsers(q1r.getLoggedUsers());
																					   q2r.addWaitingUsers(q1r.getWaitingUsers());
																					   q2r.addWaitingUsersOver(q1r.getWaitingUsersOver());
																					   return q2r;});
									byArea.add(q2);
							    	});

		return byArea;
	}
}
