/*
 * Builds a per-queue table of today's inbound call statistics for one tenant. For each of the
 * tenant's queues, getQuery3Data sends an aggregate conversation query built by getBody over the
 * interval from getFormattedInterval. It copies the returned counts, sums, maxima and service
 * level into a Query3Row. For each aggregate result it also runs a live observation query for the
 * number of waiting voice interactions, and it then derives the average answer time from the
 * stored sum and count. Rows come back in the order the queues were listed.
 */
package com.obdelia.purecloud.queries;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
import com.mypurecloud.sdk.v2.api.ConversationsApi;
import com.mypurecloud.sdk.v2.api.RoutingApi;
import com.mypurecloud.sdk.v2.model.AggregateDataContainer;
import com.mypurecloud.sdk.v2.model.AggregateMetricData;
import com.mypurecloud.sdk.v2.model.AggregateQueryResponse;
import com.mypurecloud.sdk.v2.model.AggregateViewData;
import com.mypurecloud.sdk.v2.model.AggregationQuery;
import com.mypurecloud.sdk.v2.model.AggregationRange;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryClause;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryPredicate;
import com.mypurecloud.sdk.v2.model.AnalyticsView;
import com.mypurecloud.sdk.v2.model.ObservationDataContainer;
import com.mypurecloud.sdk.v2.model.ObservationQuery;
import com.mypurecloud.sdk.v2.model.QualifierMappingObservationQueryResponse;
import com.mypurecloud.sdk.v2.model.Queue;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.mypurecloud.sdk.v2.model.StatisticalResponse;
import com.obdelia.purecloud.client.ClientNotAuthException;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class Query3 {

	/**
	 * Media type for the waiting-count observation filter.
	 */
	private static final String VOICE = "voice";
	/**
	 * Direction value, so only inbound conversations are aggregated.
	 */
	private static final String INBOUND = "inbound";
	/**
	 * Used both as the view name sent in the query and as the name matched in the returned views,
	 * so the two uses must stay equal.
	 */
	private static final String ANSWER_40 = "Risposte entro 40 secondi";
	/**
	 * Metric whose values the 40-second view buckets.
	 */
	private static final String T_ANSWERED = "tAnswered";
	
	/**
	 * No exception is caught here, so one failing API call aborts the whole table.
	 */
	public Query3Table getQuery3Data(String tenant) throws ClientNotAuthException  , IOException, ApiException{
		
		Query3Table q3t = new Query3Table();
		RoutingApi routingApi = new RoutingApi();
		
		List<String> divs = Arrays.asList(tenant);	
		// One page of up to 1000 queues, filtered by the tenant division list; later pages are not
		// read.
		QueueEntityListing queueEntityList = routingApi.getRoutingQueues(1000, null, null, null, null, divs);
		List<Queue> queueList = queueEntityList.getEntities();
		
		for(Queue q:queueList) {
			Query3Row q3r = new Query3Row();
			q3r.setQueueId(q.getId());
			q3r.setName(q.getName());
			ConversationsApi ca = new ConversationsApi();
			AggregationQuery agBody = getBody(q.getId());
			AggregateQueryResponse aqr = ca.postAnalyticsConversationsAggregatesQuery(agBody);
			// If the aggregate response has no results, the row keeps its zero defaults and no
			// waiting-count query is made for this queue.
			for(AggregateDataContainer adc:aqr.getResults()) {
				for(StatisticalResponse sr:adc.getData()) {				
					for(AggregateViewData viewData:sr.getViews()) {
						// respMin40sec takes the count of answers that fell inside the view's
						// range.
						if(viewData.getName().equals(ANSWER_40))
							q3r.setRespMin40sec(viewData.getStats().getCount());
					}
					for(AggregateMetricData amd:sr.getMetrics()) {					
						// Setters overwrite, so if a metric appears in several containers the last
						// value read wins; metrics not handled here are ignored.
						switch (amd.getMetric()) {
						case NOFFERED:
							q3r.setnOffered(amd.getStats().getCount());
							break;
						case TFLOWOUT:
							q3r.settFlowOut(amd.getStats().getCount());
							break;
						case TABANDON:
							q3r.settAbandon(amd.getStats().getCount());
							break;
						case TNOTRESPONDING:
							q3r.settNotResponding(amd.getStats().getCount());
							break;
						// tAnswered fills three fields: its count as tHandle and as
						// tAnsweredCount, and its sum. The count is also kept as a BigDecimal so
						// the average can be computed below.
						case TANSWERED:
							q3r.settHandle(amd.getStats().getCount());
							q3r.settAnsweredSum(amd.getStats().getSum());	
							q3r.settAnsweredCount(BigDecimal.valueOf(amd.getStats().getCount().longValue()));							
							break;
						case TWAIT:
							q3r.settWaitingMax(amd.getStats().getMax());
							break;
						// Keeps both the achieved ratio and the target from the same stats.
						case OSERVICELEVEL:
							q3r.setoServiceLevelRatio(amd.getStats().getRatio());
							q3r.setoServiceLevelTarget(amd.getStats().getTarget());
							break;
						default:
							break;
						}
					}
				}		
				
				//ottengo lista user in waiting
				AnalyticsApi aa = new AnalyticsApi();
				ObservationQuery oqBody = new ObservationQuery();
				oqBody.setFilter(getQuery3FilterQueues(q.getId()));
				oqBody.setMetrics(getQuery3Metrics());
				QualifierMappingObservationQueryResponse oqr = 
					aa.postAnalyticsQueuesObservationsQuery(oqBody);
				
				for(ObservationDataContainer res:oqr.getResults()) {
					for(AggregateMetricData amd:res.getData()) {					
						if(amd.getMetric().equals(AggregateMetricData.MetricEnum.OWAITING)) {
							q3r.setoWaiting(amd.getStats().getCount());
						}
					}
				}								
			}											
			// The average is taken only when at least one answer was counted. BigDecimal.equals
			// also compares scale, and valueOf(long) gives scale 0 like ZERO. E.g. sum 90000 over
			// count 3 gives 30000; with count 0, tAnsweredAvg stays 0.
			if(! q3r.gettAnsweredCount().equals(BigDecimal.ZERO)){
				double res = q3r.gettAnsweredSum().doubleValue() / q3r.gettAnsweredCount().doubleValue();
				q3r.settAnsweredAvg(BigDecimal.valueOf(res));			
			}						
			q3t.add(q3r);
		}	
		return q3t;
	}
	
	/**
	 * Aggregation query for one queue, grouped by queue id over today's interval. The queue id and
	 * inbound-direction predicates are joined by AND, plus a clause requiring DNIS to match either
	 * of two fixed numbers.
	 */
	private AggregationQuery getBody(String id) {
		AggregationQuery body = new AggregationQuery();
		
		String formattedInterval = getFormattedInterval();
		body.setInterval(formattedInterval);
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.QUEUEID));
		
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		List<AnalyticsQueryPredicate> predicates = 
				new ArrayList<AnalyticsQueryPredicate>();
		
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(id);				
		predicates.add(predicate);
		
		predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DIRECTION);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(INBOUND);				
		predicates.add(predicate);			
		
		
		//OR
		List<AnalyticsQueryClause> clauses = new ArrayList<AnalyticsQueryClause>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
			clause.setType(AnalyticsQueryClause.TypeEnum.OR);
			List<AnalyticsQueryPredicate> clausePredicates = new ArrayList<AnalyticsQueryPredicate>();
			predicate = new AnalyticsQueryPredicate();
				predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
				predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
				predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
				predicate.setValue("tel:+390000000001");
			clausePredicates.add(predicate);
			predicate = new AnalyticsQueryPredicate();
				predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
				predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
				predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
				predicate.setValue("tel:+390000000002");				
			clausePredicates.add(predicate);
			clause.setPredicates(clausePredicates);
		clauses.add(clause);
		
		filter.setPredicates(predicates);
		filter.setClauses(clauses);
		
		body.setFilter(filter);
		
		// The view counts tAnswered values from 0 inclusive to 40000 exclusive; durations are in
		// milliseconds, so this means answers within 40 seconds.
		List<AnalyticsView> views = new ArrayList<AnalyticsView>();
		AnalyticsView view = new AnalyticsView();
		view.setName(ANSWER_40);
		view.setTarget(T_ANSWERED);
		view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);
			AggregationRange range = new AggregationRange();
			range.setGte(BigDecimal.ZERO);
			range.setLt(BigDecimal.valueOf(40000));
			view.setRange(range);
	
		views.add(view);
		body.setViews(views);
		
		// These are the metrics the switch in getQuery3Data reads; any field without a metric here
		// keeps its row default.
		body.setMetrics(Arrays.asList(AggregationQuery.MetricsEnum.NOFFERED,
				AggregationQuery.MetricsEnum.TFLOWOUT,
				AggregationQuery.MetricsEnum.TABANDON,
				AggregationQuery.MetricsEnum.TNOTRESPONDING,
				AggregationQuery.MetricsEnum.TANSWERED,
				AggregationQuery.MetricsEnum.TWAIT,
				AggregationQuery.MetricsEnum.OSERVICELEVEL)); // valori da prelevare
		
		return body;
	}
	
	/**
	 * Returns an interval from today's midnight UTC to now, e.g.
	 * <today>T00:00:00.000Z/<today>T15:42:07.318Z. The first pattern prints the midnight time and
	 * the slash as literal text, and the second appends the current time. Both use the same Date
	 * and the GMT zone, so start and end fall on the same day.
	 */
	private String getFormattedInterval() {		
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'00:00:00.000'Z'/");
		sdf.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date today = new Date();
		String interval = sdf.format(today);
		sdf.applyPattern("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
		interval = interval + sdf.format(today);
		
		return interval;
	}
	
	/**
	 * Both queue id and voice media type must match, since the filter type is AND.
	 */
	private AnalyticsQueryFilter getQuery3FilterQueues(String id) {
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
			List<AnalyticsQueryPredicate> predicates = new ArrayList<AnalyticsQueryPredicate>();
				AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
					predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
					predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
					predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
					predicate.setValue(id);
				predicates.add(predicate);
				predicate = new AnalyticsQueryPredicate();
					predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
					predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.MEDIATYPE);
					predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
					predicate.setValue(VOICE);
				predicates.add(predicate);
			filter.setPredicates(predicates);	
		return filter;
	}
	
	/**
	 * Only the waiting count is requested; the reading loop ignores any other metric.
	 */
	private List<ObservationQuery.MetricsEnum> getQuery3Metrics(){
		return Arrays.asList(ObservationQuery.MetricsEnum.OWAITING);
	}

}
