/*
 * Builds a per-area snapshot of agent and queue activity for one tenant. getQuery2Data reads the
 * tenant's queues and maps each queue id to an Area through QueuesAndAreas.AREAS. For each mapped
 * queue it counts logged-in and idle members from the routing member listing, then adds waiting
 * and interacting counts from a live observation query built by getQuery2Filter and
 * getQuery2Metrics. It makes one Query2Row per mapped queue, and groupByArea then merges rows that
 * share an area id.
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
import com.mypurecloud.sdk.v2.model.QueueMember;
import com.mypurecloud.sdk.v2.model.QueueMemberEntityListing;
import com.mypurecloud.sdk.v2.model.RoutingStatus;
import com.mypurecloud.sdk.v2.model.User;
import com.mypurecloud.sdk.v2.model.UserRoutingSkill;
import com.obdelia.purecloud.client.Area;
import com.obdelia.purecloud.client.ClientNotAuthException;
import com.obdelia.purecloud.client.QueuesAndAreas;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

public class Query2old {

	/**
	 * Media type matched in the observation filter, so only voice interactions are counted.
	 */
	private static final String VOICE = "voice";
	/**
	 * System presence that marks a member as not logged in; any other presence counts toward the
	 * logged-in total.
	 */
	private static final String OFFLINE = "Offline";
	/**
	 * Looked for in the upper-cased queue name; only members of queues whose name contains it can
	 * pass the skill check.
	 */
	private static final String OVERFLOW = "OVERFLOW";
	
	/**
	 * No exception is caught here, so one failing API call aborts the whole table.
	 */
	public Query2Table getQuery2Data(String tenant) throws ClientNotAuthException  , IOException, ApiException{
		
		Query2Table table = new Query2Table();
		
		RoutingApi routingApi = new RoutingApi();
		AnalyticsApi analyticsApi = new AnalyticsApi();
		
		// Asks the member listing to expand routing status, presence and skills, which the
		// counting loop reads from each User.
		List<String> expand = Arrays.asList("routingStatus,presence,skills");
		Boolean joined = true;
		List<String> divs = Arrays.asList(tenant);	
		
		// Only one page of up to 1000 queues is requested, with the tenant as the single entry of
		// the division list; queues past that page are not read.
		QueueEntityListing queueEntityList = routingApi.getRoutingQueues(1000, null, null, null, true, divs);
		List<Queue> queueList = queueEntityList.getEntities();
		for(Queue q:queueList) {
			
			Query2Row row = new Query2Row();
			
			//set id e nome area
			Area area = QueuesAndAreas.AREAS.get(q.getId());
			// A listed queue id with no entry in AREAS is left out.
			if (area == null) {
				continue;
			}
			row.setId(area.getAreaId());
			row.setName(area.getAreaName());
			
			//ottengo lista users per coda
			QueueMemberEntityListing queueUsersList = routingApi.getRoutingQueueUsers(q.getId(), 1000, null, null, expand, joined, null, null, null, null, null, null);
			int countAttivi = 0;
			int countDisponibili = 0;
			int countGestione = 0;
			int countGestioneOver = 0;
			for(QueueMember qm:queueUsersList.getEntities()) {
				User u = qm.getUser();	
				boolean skillOK = false;
				// skillOK becomes true when the queue name contains OVERFLOW and any of the user's
				// skill ids is in the area's skill list; for a queue without OVERFLOW in its name
				// it stays false, so none of its members are counted as logged or idle.
				for(UserRoutingSkill elem: u.getSkills()) {
					//aggiungo logged user in base al SKILL del coda
					if(q.getName().toUpperCase().contains(OVERFLOW)
							&& area.getSkills().contains(elem.getId())){
						skillOK = true;
					}										
				}	
				
				// A member counts as logged when skillOK holds and their system presence is
				// anything but Offline; e.g. Available counts, Offline does not.
				if( skillOK && (u.getPresence() != null) && 
						(! u.getPresence().getPresenceDefinition().getSystemPresence().equals(OFFLINE)) ) {
					countAttivi ++;
				}	
				// Idle is checked separately from presence, so one member can add to both counts.
				if( skillOK && (u.getRoutingStatus() != null) && 
						(u.getRoutingStatus().getStatus().equals(RoutingStatus.StatusEnum.IDLE))){
					countDisponibili++;
				}
				
			}
			row.setLoggedUsers(countAttivi);
			row.setIdleUsers(countDisponibili);
			
			//ottengo lista user in waiting e interacting
			ObservationQuery body = new ObservationQuery();
			body.setFilter(getQuery2Filter(q.getId()));
			body.setMetrics(getQuery2Metrics());
			QualifierMappingObservationQueryResponse analyticsList = 
				analyticsApi.postAnalyticsQueuesObservationsQuery(body);
			
			List<ObservationDataContainer> results = analyticsList.getResults();
			for(ObservationDataContainer obs: results) {
				List<AggregateMetricData> metrics = obs.getData();
				for(AggregateMetricData metric: metrics) {
					// Each matching metric's count goes to the row's add methods, so several
					// result containers for one queue feed the same row.
					if(metric.getMetric() == AggregateMetricData.MetricEnum.OWAITING) {
						row.addWaitingUsers(metric.getStats().getCount());
					}
					if(metric.getMetric() == AggregateMetricData.MetricEnum.OINTERACTING) {
						row.addInboundUsers(metric.getStats().getCount());
					}
				}
			}			
			// Rows are added per queue here; queues that share an area are merged later in
			// groupByArea.
			table.add(row);
		}
		
		return groupByArea(table);
	}

	/**
	 * AND filter of two clauses: queue id matching the given id, and media type matching voice.
	 * Each clause holds a single predicate, so its own OR or AND type does not change the result.
	 */
	private AnalyticsQueryFilter getQuery2Filter(String id) {
		AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
		filter.setType(AnalyticsQueryFilter.TypeEnum.AND);	
		
		List<AnalyticsQueryClause> clauses = new ArrayList<AnalyticsQueryClause>();
		AnalyticsQueryClause clause = new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.OR);
		
		List<AnalyticsQueryPredicate> predicates = new ArrayList<AnalyticsQueryPredicate>();
		AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
		predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
		predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
		predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
		predicate.setValue(id);
		predicates.add(predicate);
		clause.setPredicates(predicates);	
		clauses.add(clause);
		
		clause =  new AnalyticsQueryClause();
		clause.setType(AnalyticsQueryClause.TypeEnum.AND);
		predicates = new ArrayList<AnalyticsQueryPredicate>();
		predicate = new AnalyticsQueryPredicate();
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

	private List<ObservationQuery.MetricsEnum> getQuery2Metrics() {
		return Arrays.asList(ObservationQuery.MetricsEnum.OWAITING ,ObservationQuery.MetricsEnum.OINTERACTING);
	}
	
	/**
	 * Groups rows by area id and folds each group with addQ2R, starting from a fresh Query2Row,
	 * giving one row per area; e.g. two queues mapped to the same area become one row. Output
	 * order follows the grouping map's iteration, not the input order.
	 */
	public Query2Table groupByArea(Query2Table byQueue) {
		Query2Table byArea = new Query2Table();
		byQueue.stream().collect(Collectors.groupingBy(Query2Row::getId)).forEach((key, group) -> {
		  Query2Row q2 = group.stream().reduce(new Query2Row(), Query2Row::addQ2R);
		  byArea.add(q2);
		});
		
		return byArea;
	}

}
