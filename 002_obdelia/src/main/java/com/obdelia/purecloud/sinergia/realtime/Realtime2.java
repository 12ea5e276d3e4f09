/*
 * Builds one real-time table of call statistics per flusso for a tenant by joining analytics data
 * with ticket counts from Dynamics. It lists the tenant's queues and sends three analytics queries
 * for them: two aggregate queries over today's interval (offered, answered, wait and flow-out
 * figures, then abandons) and one observation query for conversations waiting or in progress now.
 * Each result becomes a partial Realtime2Row keyed by the flusso that FlussiCode.FLUSSI maps the
 * queue to, and groupByFlusso then merges all partial rows of the same flusso. The merged rows'
 * queue names are sent to Dynamics, and the open and handled ticket counts it returns are attached
 * by name before the table is returned.
 */
package com.obdelia.purecloud.sinergia.realtime;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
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
import com.obdelia.dynamics.Dynamics;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.Utils;
import com.obdelia.purecloud.sinergia.utils.FlussiCode;
import com.obdelia.purecloud.sinergia.utils.Flusso;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

/**
 * Keeps no state between calls except the two constant view names, so each getRT2Data call builds
 * its own API clients and result table.
 */
public class Realtime2 {

	/**
	 * Serves both as the view name sent in getBodyAPI2a and as the key that picks that view back
	 * out of the response, so the two uses must keep the same text.
	 */
	private final String RISPUNDER30 = "Risposte entro 30 secondi";
	/**
	 * Same pairing as RISPUNDER30, but for the abandon view that getBodyAPI2b sends and the second
	 * result loop reads.
	 */
	private final String ABNOVER7 = "Abbandonate dopo 7 secondi";

	/**
	 * Calls the routing and analytics APIs in sequence, merges the rows, then calls Dynamics with
	 * dynamicsToken; API failures propagate as exceptions, but errors while turning a single
	 * result into a row only drop that row.
	 */
	public Realtime2Table getRT2Data(String tenant, String[]  dynamicsToken) throws IOException, ApiException, Exception {	
		Realtime2Table result = new Realtime2Table();

		RoutingApi routingApi = new RoutingApi();
		AnalyticsApi analyticsApi = new AnalyticsApi();
		// Integer pageSize, String after, String before, String name, Boolean divisionAware, List<String> divisionIds
		List<String> queueIds = new ArrayList<String>();
		// The tenant string is used as the single division id, so only queues in that division are
		// listed.
		List<String> divs = Arrays.asList(tenant); 
		// Only one page of up to 1000 queues is requested; queues beyond that page are not
		// included in any of the following queries.
		QueueEntityListing queueEntityList =  routingApi.getRoutingQueues(1000, null, null, null, true, divs);
		List<Queue> queueList = queueEntityList.getEntities();
		for(Queue q : queueList)  queueIds.add(q.getId());

		//--------- richiesta API 2a ---------------------------
		AnalyticsApi apiInstance = new AnalyticsApi();
		// The first aggregate query, built by getBodyAPI2a, returns one result per queue id
		// because the query groups by queue.
		AggregateQueryResponse res2 = apiInstance.postAnalyticsConversationsAggregatesQuery(getBodyAPI2a(queueIds));

		for(AggregateDataContainer r:res2.getResults()) {
			try {
				Realtime2Row row = new Realtime2Row();

				// If the queue id is not a key in FLUSSI, f is null, the next line throws, and the
				// empty catch drops this result without adding a row.
				Flusso f = FlussiCode.FLUSSI.get(r.getGroup().get("queueId"));

				// The row takes the flusso id rather than the queue id, which is what lets
				// groupByFlusso merge several queues that belong to the same flusso.
				row.setQueueId(f.getFlussoId());
				row.setQueueName(f.getFlussoName());

				// rispUnder30 is reset for each StatisticalResponse, and setCountRispUnder30 is a
				// setter, so when a result has several entries the last one's value is the one
				// kept.
				for(StatisticalResponse sr : r.getData()) {
					double rispUnder30 = 0;

					for(AggregateViewData viewData: sr.getViews()) {
						// The view's count is the number of answered conversations whose tAnswered
						// fell in the 0 to 30000 ms range set in getBodyAPI2a.
						if(viewData.getName().equals(RISPUNDER30)) rispUnder30 = viewData.getStats().getCount();
					}

					for(AggregateMetricData m:sr.getMetrics()) {
						switch (m.getMetric()) {
						// The add methods accumulate, so values from several StatisticalResponse
						// entries of the same queue are summed into the row.
						case NOFFERED:row.addTotChRicevute(m.getStats().getCount());break;
						case TABANDON:row.addTotAbn(m.getStats().getCount());row.addSumAbn(m.getStats().getSum().doubleValue());break;
						// Wait sum and count are kept apart so an average can be computed later;
						// the maximum is set, not added, so the last entry seen wins.
						case TWAIT:row.addSumAttesa(m.getStats().getSum().doubleValue());row.addCountAttesa(m.getStats().getCount());row.setMaxAttesa(m.getStats().getMax().longValue());break;
						// The tAnswered count is added twice, once as handled conversations and
						// once as the answer-time divisor next to its sum.
						case TANSWERED:row.addTotChGestite(m.getStats().getCount());row.addSumRisposta(m.getStats().getSum().doubleValue());row.addCountRisposta(m.getStats().getCount());break;
						case TFLOWOUT	:row.addTotFlowOut(m.getStats().getCount());break;
						default:break;
						}
					}

					row.setCountRispUnder30(rispUnder30);
				}
				// Each queue from this query adds one partial row; the abandon and observation
				// loops below add more rows for the same queue, and they are merged later.
				result.add(row);
			}catch(Exception e) {}
		}

		apiInstance = new AnalyticsApi(); 
		// The second aggregate query asks only for tAbandon with its own view, so these rows carry
		// abandon totals and the over-7-seconds count and nothing else.
		res2 = apiInstance.postAnalyticsConversationsAggregatesQuery(getBodyAPI2b(queueIds));

		for(AggregateDataContainer r:res2.getResults()) {
			try {
				Realtime2Row row = new Realtime2Row();

				Flusso f = FlussiCode.FLUSSI.get(r.getGroup().get("queueId"));

				row.setQueueId(f.getFlussoId());
				row.setQueueName(f.getFlussoName());

				for(StatisticalResponse sr : r.getData()) {
					double abnOver7 = 0;

					for(AggregateViewData viewData: sr.getViews()) {
						if(viewData.getName().equals(ABNOVER7)) abnOver7 = viewData.getStats().getCount();
					}

					for(AggregateMetricData m:sr.getMetrics()) {
						switch (m.getMetric()) {
						case TABANDON:row.addTotAbn(m.getStats().getCount());row.addSumAbn(m.getStats().getSum().doubleValue());break;
						default:break;
						}
					}

					// As with rispUnder30, the value from the last StatisticalResponse of this
					// result is the one kept.
					row.setCountAbnOver7(abnOver7);
				}
				result.add(row);				
			}catch(Exception e) {}
		}
		//--------- richiesta API 3  ---------------------------------------------------
		ObservationQuery body = getBodyAPI3(queueIds);
		// The observation query returns current counts rather than totals over an interval, and
		// its results are grouped by queue and media type, as the group lookups below rely on.
		QualifierMappingObservationQueryResponse analyticsList = analyticsApi.postAnalyticsQueuesObservationsQuery(body);

		List<ObservationDataContainer> results = analyticsList.getResults();
		for(ObservationDataContainer obs : results) {
			try {
				Realtime2Row row = new Realtime2Row();

				Flusso f = FlussiCode.FLUSSI.get(obs.getGroup().get("queueId"));

				row.setQueueId(f.getFlussoId());
				row.setQueueName(f.getFlussoName());

				List<AggregateMetricData> metrics = obs.getData();
				for(AggregateMetricData metric : metrics) {
					if(metric.getMetric().equals(AggregateMetricData.MetricEnum.OINTERACTING)) {
						// Interacting conversations are split by media type: voice goes to calls
						// in progress, callback to callbacks in progress, and any other media type
						// is ignored.
						if(obs.getGroup().get("mediaType").equals("voice"))
							row.addTotChInGestione(metric.getStats().getCount());
						else if(obs.getGroup().get("mediaType").equals("callback")) 
							row.addCallbackInGestione(metric.getStats().getCount());	
					}
					// Waiting conversations are counted only for voice; waiting callbacks and
					// other media types are not added to the row.
					if(metric.getMetric().equals(AggregateMetricData.MetricEnum.OWAITING))
						if(obs.getGroup().get("mediaType").equals("voice"))row.addTotChInAttesa(metric.getStats().getCount());
				}
				result.add(row);
			}catch(Exception e) {}

		}


		// At this point a flusso can have up to three partial rows per queue; grouping folds them
		// into one row per flusso id.
		Realtime2Table t = groupByFlusso(result);
		// Statistics are computed after grouping so that derived values are based on the merged
		// totals rather than on a single partial row.
		t.computeStatistics();
		Dynamics d = new Dynamics();
		List<String> queueNamesForDynamics =  new ArrayList<String>();
		List<String> queueNames =  new ArrayList<String>();
		Map<String, String> nameToQueueNames = new HashMap<String, String>();
		// Collects each distinct queue name once, together with its Dynamics name, and keeps the
		// reverse map so that Dynamics results can be keyed back by the table's own queue names.
		for(Realtime2Row r : t) {
			if(!queueNames.contains(r.getQueueName())) {

				queueNames.add(r.getQueueName());
				queueNamesForDynamics.add(d.getDynamicsQueueNameA(r.getQueueName()));
				nameToQueueNames.put(d.getDynamicsQueueNameA(r.getQueueName()), r.getQueueName());
			}
		}
		
		// The OData query reads id, name and number of each record, expands the owning team's
		// name, and filters on the fixed value written in the URL.
		String url = "cap_livellos?$select=cap_livelloid,cap_name,cap_numerolivello&$expand=owningteam($select=name)&$filter=cap_tipologiaservicerequest eq 809020005";

		JsonArray arr = d.callAPI(dynamicsToken, url);
		Map<String, List<String>> codeid = new HashMap<String, List<String>>();

		for(int i = 0; i < arr.size(); i++)
		{
			JsonObject obj = arr.get(i).getAsJsonObject();
			// Records without cap_name cannot be matched to a queue and are skipped.
			if(!d.checkForProperty(obj,"cap_name"))
				continue;
			String name = obj.get("cap_name").getAsString();
			// Records named "Blocco token otp" are kept only when their cap_numerolivello equals
			// the fixed value checked here; if that property is absent, the record passes this
			// check.
			if(d.checkForProperty(obj,"cap_numerolivello") && name.equals("Blocco token otp") ) {
				Integer numerolivello = obj.get("cap_numerolivello").getAsInt();
				if(numerolivello != 809020001)
					continue;
			}
			// Only records whose name matches one of this table's Dynamics queue names go on to
			// the team check.
			if(queueNamesForDynamics.contains(name)) {
				if(d.checkForProperty(obj,"owningteam")) {
					JsonObject obj1 = obj.getAsJsonObject("owningteam");
					if(d.checkForProperty(obj1,"name") && d.checkForProperty(obj1,"teamid")) {
						String ownname = obj1.get("name").getAsString();
						// The owning team name must contain one of the three listed substrings,
						// otherwise the record is skipped.
						if(!ownname.contains("Sinergia - 1 Livello") && !ownname.contains("Sinergia - Bucap") && !ownname.contains("Sinergia - Eng"))
							continue;
						// Despite the variable's name, the value stored is the record's
						// cap_livelloid, not a team id.
						String teamid=obj.get("cap_livelloid").getAsString();
						// codeid maps the table's own queue name to its list of record ids with no
						// duplicates; getOrDefault followed by put creates the list on first use
						// and keeps appending to it afterwards.
						List<String> temp = codeid.getOrDefault(nameToQueueNames.get(name),new ArrayList<String>());
						if(!temp.contains(teamid))
							temp.add(teamid); 
						codeid.put(nameToQueueNames.get(name),temp);
					}
				}
			}
		}
		// The pattern writes a literal Z, and setting the zone to UTC makes the formatted text
		// agree with it.
		SimpleDateFormat sdf2 = new SimpleDateFormat( "yyyy-MM-dd'T'HH:mm:ss'Z'" );
		sdf2.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date date = new Date();
		// from and to are the start and end of the current day as computed by
		// IntervalBoundariesStatica, formatted in UTC for the Dynamics queries.
		String from = sdf2.format(new Date(IntervalBoundariesStatica.getStartOfDay(new DateTime(date.getTime())).getMillis()));
		String to = sdf2.format(new Date(IntervalBoundariesStatica.getEndOfDay(new DateTime(date.getTime())).getMillis()));

		String relaxBankingId = d.getRelaxBankingId(dynamicsToken);
		String relaxSelfServiceId = d.getRelaxSelfServiceId(dynamicsToken);
		// Both maps are keyed by the queue names used in codeid, which are the table's own queue
		// names, so they can be matched straight against the rows below.
		Map<String, Integer> tkAperti =d.getSROpenQN2(dynamicsToken,codeid, from,to,relaxBankingId,relaxSelfServiceId);
		Map<String, Integer> tkGestiti = d.getSRGestitiQN2(dynamicsToken, codeid,from,to,relaxBankingId);

		// Each row is compared with every map entry; a row whose name is not a key in either map
		// is left without setTkAperti or setTkGestiti being called.
		for(int i = 0; i<t.size(); i++)
		{
			for (Map.Entry<String, Integer> entry : tkAperti.entrySet())
			{
				if(t.get(i).getQueueName().equals(entry.getKey()))
				{	
					t.get(i).setTkAperti(entry.getValue());
				}
			}
			for (Map.Entry<String, Integer> entry : tkGestiti.entrySet())
			{
				if(t.get(i).getQueueName().equals(entry.getKey()))
				{
					t.get(i).setTkGestiti(entry.getValue());
				}
			}
		}
		// Returns the merged and enriched table; the first result table is used only as input to
		// groupByFlusso.
		return t;
	}

	/**
	 * Builds the aggregate query for offered, answered, wait and flow-out metrics over today's
	 * interval, grouped by queue id.
	 */
	private AggregationQuery getBodyAPI2a(List<String> queueIds) {
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval()); 				
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.QUEUEID));

		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		// The AND filter requires that a conversation matches at least one listed queue, at least
		// one listed DNIS, and the inbound direction predicate added below.
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);

		List<AnalyticsQueryClause> clausesList = new ArrayList<AnalyticsQueryClause>();
		List<AnalyticsQueryPredicate> filterPredicatesClauses = new ArrayList<AnalyticsQueryPredicate>();

		// One MATCHES predicate per queue id under an OR clause, so a conversation on any listed
		// queue passes this clause.
		for(String id: queueIds) {
			AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
			filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
			filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
			filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
			filterPredicate.setValue(id);
			filterPredicatesClauses.add(filterPredicate);
		}

		clause.setPredicates(filterPredicatesClauses);
		clausesList.add(clause);

		//Blocco aggiunto per prendere solo DNIS di nostro interesse 
		clause = new AnalyticsQueryClause();
		// The DNIS values are fixed here and repeated in getBodyAPI2b; both lists must be changed
		// together for the two queries to count the same calls.
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		filterPredicatesClauses = new ArrayList<AnalyticsQueryPredicate>();

		AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("tel:+390000000001");		
		filterPredicatesClauses.add(filterPredicate);

		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("tel:+390000000002");		
		filterPredicatesClauses.add(filterPredicate);

		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("tel:+390000000003");		
		filterPredicatesClauses.add(filterPredicate);

		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("tel:+390000000004");		
		filterPredicatesClauses.add(filterPredicate);

		clause.setPredicates(filterPredicatesClauses);
		clausesList.add(clause);


		//direzione
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<AnalyticsQueryPredicate>();
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DIRECTION);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue("inbound");
		filterPredicates.add(predicate);

		filter.setClauses(clausesList);
		// Top-level predicates sit next to the clauses inside the AND filter, so inbound direction
		// is required in addition to both clauses.
		filter.setPredicates(filterPredicates);
		body.setFilter(filter);

		List<AnalyticsView> views = new ArrayList<AnalyticsView>();
		AnalyticsView view = new AnalyticsView();
		view.setName(RISPUNDER30);
		view.setTarget("tAnswered");
		// A range-bound view counts conversations whose tAnswered lies in the range; with gte 0
		// and lt 30000 ms, an answer after 29999 ms is counted but one after exactly 30000 ms is
		// not.
		view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);
		AggregationRange range = new AggregationRange();
		range.setGte(new BigDecimal(0));
		range.setLt(new BigDecimal(30000));
		view.setRange(range);
		views.add(view);

		body.setViews(views);

		// THANDLE is requested as well, but the switch in getRT2Data has no case for it and falls
		// to default.
		body.setMetrics(Arrays.asList(AggregationQuery.MetricsEnum.NOFFERED,AggregationQuery.MetricsEnum.THANDLE,AggregationQuery.MetricsEnum.TANSWERED,AggregationQuery.MetricsEnum.TWAIT,AggregationQuery.MetricsEnum.TFLOWOUT));
		return body;
	}

	
	
	/**
	 * Builds the same queue, DNIS and inbound filter as getBodyAPI2a, but asks only for tAbandon
	 * and the abandon view.
	 */
	private AggregationQuery getBodyAPI2b(List<String> queueIds) {
		AggregationQuery body = new AggregationQuery();
		body.setInterval(getFormattedInterval()); 				
		body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.QUEUEID));

		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		List<AnalyticsQueryClause> clausesList = new ArrayList<AnalyticsQueryClause>();
		List<AnalyticsQueryPredicate> filterPredicatesClauses = new ArrayList<AnalyticsQueryPredicate>();
		for(String id: queueIds) {
			AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
			filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
			filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
			filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
			filterPredicate.setValue(id);

			filterPredicatesClauses.add(filterPredicate);
		}
		clause.setPredicates(filterPredicatesClauses);
		clausesList.add(clause);

		//Blocco aggiunto per prendere solo DNIS di nostro interesse 
		clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		filterPredicatesClauses = new ArrayList<AnalyticsQueryPredicate>();

		AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("tel:+390000000001");		
		filterPredicatesClauses.add(filterPredicate);

		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("tel:+390000000002");		
		filterPredicatesClauses.add(filterPredicate);

		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("tel:+390000000003");		
		filterPredicatesClauses.add(filterPredicate);

		filterPredicate = new AnalyticsQueryPredicate();
		filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DNIS);
		filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		filterPredicate.setValue("tel:+390000000004");		
		filterPredicatesClauses.add(filterPredicate);

		clause.setPredicates(filterPredicatesClauses);
		clausesList.add(clause);

		//direzione
		List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<AnalyticsQueryPredicate>();
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.DIRECTION);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue("inbound");
		filterPredicates.add(predicate);

		filter.setClauses(clausesList);
		filter.setPredicates(filterPredicates);
		body.setFilter(filter);


		List<AnalyticsView> views = new ArrayList<AnalyticsView>();

		AnalyticsView view = new AnalyticsView();
		view.setName(ABNOVER7);
		view.setTarget("tAbandon");
		view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);
		AggregationRange range = new AggregationRange();
		// Only a lower bound is set, so the view counts abandons at 7001 ms or later with no upper
		// limit; an abandon at exactly 7000 ms is not counted.
		range.setGte(BigDecimal.valueOf(7001));
		view.setRange(range);

		views.add(view);

		body.setViews(views);

		body.setMetrics(Arrays.asList(AggregationQuery.MetricsEnum.TABANDON));

		return body;
	}

	
	/**
	 * Builds the observation query; with a single OR clause inside the OR filter, a queue matching
	 * any listed id is observed, and no DNIS or direction filter applies here.
	 */
	private ObservationQuery getBodyAPI3(List<String> queueIds) {
		ObservationQuery body = new ObservationQuery();
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.OR);
		List<AnalyticsQueryClause> clauses = new ArrayList<AnalyticsQueryClause>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		List<AnalyticsQueryPredicate> predicates = new ArrayList<AnalyticsQueryPredicate>();

		for(String id: queueIds) {
			AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
			predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
			predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
			predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
			predicate.setValue(id);
			predicates.add(predicate);
		}
		clause.setPredicates(predicates);
		clauses.add(clause);
		filter.setClauses(clauses);
		body.setFilter(filter);

		// Observation metrics describe the current moment, so no interval is set on this body.
		body.setMetrics(Arrays.asList(ObservationQuery.MetricsEnum.OWAITING, ObservationQuery.MetricsEnum.OINTERACTING));
		return body;
	}

	/**
	 * Returns "start/end" covering today from start of day up to now, with both ends moved back by
	 * Utils.getTimeZoneDiff() hours.
	 */
	public String getFormattedInterval() {
		String formattedInterval = null;
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");

		DateTime endDate = new DateTime().minusHours(Utils.getTimeZoneDiff());

		// Example: with a difference of 2 and a current time of 10:15, start is 00:00 minus 2
		// hours, which is 22:00 of the previous day, and end is 08:15; both are formatted in the
		// default zone with a literal Z appended.
		DateTime startDate = IntervalBoundariesStatica.getStartOfDay(new DateTime()).minusHours(Utils.getTimeZoneDiff());
		formattedInterval = sdf.format(new Date(startDate.getMillis())).concat("/".concat(sdf.format(new Date(endDate.getMillis()))));

		return formattedInterval;
	}


	/**
	 * Accorpamento delle code nello stesso flusso
	 */
	private Realtime2Table groupByFlusso(Realtime2Table byQueue) {		
		// Rows already carry the flusso id in their queueId field, so grouping by it collects
		// every partial row of every queue belonging to the same flusso.
		Realtime2Table byFlusso = new Realtime2Table();

		byQueue.stream()
		.collect(Collectors.groupingBy(f -> f.getQueueId()))
		.forEach((k, o) -> {
			// Each group is folded into a fresh empty row through Realtime2Row::aggregate; because
			// groupingBy collects into a map, the order of rows in the new table is not tied to
			// their input order.
			Realtime2Row q2 = o.stream()
					.reduce(new Realtime2Row(), Realtime2Row::aggregate);
			byFlusso.add(q2);
		});
		return byFlusso;
	}

}
