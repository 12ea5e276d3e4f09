/*
 * Builds a per-area report of the previous day's voice traffic from the PureCloud analytics API.
 * getData lists the tenant's routing queues, keeps a Chart2Row for each queue mapped in
 * QueuesAndAreasChart2.AREAS, and posts the aggregate query from getBody over the interval from
 * getFormattedInterval. Offered, answered, abandoned and under-40-second counts from the response
 * are copied onto the matching queue rows, which groupByArea sums into one row per area.
 * Percentages are computed last, on the area totals.
 */
package com.obdelia.purecloud.charts;

import com.mypurecloud.sdk.v2.ApiException;
import com.mypurecloud.sdk.v2.api.AnalyticsApi;
import com.mypurecloud.sdk.v2.api.RoutingApi;
import com.mypurecloud.sdk.v2.model.AggregateDataContainer;
import com.mypurecloud.sdk.v2.model.AggregateQueryResponse;
import com.mypurecloud.sdk.v2.model.AggregationQuery;
import com.mypurecloud.sdk.v2.model.AggregationRange;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryClause;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryFilter;
import com.mypurecloud.sdk.v2.model.AnalyticsQueryPredicate;
import com.mypurecloud.sdk.v2.model.AnalyticsView;
import com.mypurecloud.sdk.v2.model.Queue;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.obdelia.purecloud.client.Area;
import com.obdelia.purecloud.client.IntervalBoundariesStatica;
import com.obdelia.purecloud.client.QueuesAndAreasChart2;
import com.obdelia.purecloud.client.Utils;

import java.io.IOException;
import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.joda.time.DateTime;

public class Chart2OldWA {
    
    /**
     * Sent as the view name and matched against response view names, so both uses must stay
     * identical.
     */
    private final static String ANSWER_40 = "Risposte entro 40 secondi";
    private final static String P1D = "P1D";
    private final static String VOICE = "voice";
    private final static String T_ANSWERED = "tAnswered";
    private final static String QUEUEID = "queueId";
    private final static String OVERFLOW = "OVERFLOW";
    

    /**
     * Builds one row per area from yesterday's voice statistics of the queues in the tenant's
     * division. If the analytics call fails, the error is logged and thrown on to the caller.
     */
    public Chart2Table getData(String tenant) throws IOException, ApiException {
        Chart2Table chart2Data = new Chart2Table();
        AnalyticsApi apiInstance = new AnalyticsApi();
        RoutingApi routingApi = new RoutingApi();
        List<String> divs = Arrays.asList(tenant);
        // The tenant is the only division filter, and only this single response's entities are
        // used, with no further pages fetched.
        QueueEntityListing queueEntityList = routingApi.getRoutingQueues(1000,null,null,null,null,divs);
        List<Queue> queueList = queueEntityList.getEntities();

        for (Queue q:queueList) {
            // A queue with no area in QueuesAndAreasChart2 is left out of the chart.
            if (!QueuesAndAreasChart2.AREAS.containsKey(q.getId())) {
                continue;
            }
            Chart2Row row = new Chart2Row();
            row.setQueueId(q.getId());
            // groupByArea later replaces this with the area name from AREAS.
            row.setAreaName(q.getName());
            chart2Data.add(row);
        }

        // The query covers every listed queue, mapped or not; results for unmapped queues match no
        // row below and are dropped.
        AggregationQuery body = getBody(queueList);
        
        try {
            AggregateQueryResponse response = apiInstance.postAnalyticsConversationsAggregatesQuery(body);
            List<AggregateDataContainer> results = response.getResults();
            
            
            results.forEach(result -> {
                // Each data entry overwrites the matching row's counts instead of adding to them,
                // so when one queue has several entries the last is kept.
                result.getData().forEach(stat -> {
                    Chart2Row rowTemp = new Chart2Row();
                    
                    rowTemp.setQueueId(result.getGroup().get(QUEUEID));
                    
                    stat.getViews().forEach(viewData -> {
                        if (viewData.getName().equals(ANSWER_40)) 
                            rowTemp.setResp40sec(viewData.getStats().getCount());
                    });
                    
                    
                    stat.getMetrics().forEach(metricData -> {
                        
                        // Other metrics are ignored, and tAnswered's count is stored as tHandle.
                        switch (metricData.getMetric()) {
                            case NOFFERED:
                                rowTemp.setnOffered(metricData.getStats().getCount());
                            break;
                            case TANSWERED:
                                rowTemp.settHandle(metricData.getStats().getCount());
                            break;
                            case TABANDON:
                                rowTemp.settAbandon(metricData.getStats().getCount());
                            break;
                        }
                    });
                    
                    // rowTemp's areaId and percentages are still unset, so these copies write null
                    // and 0; groupByArea and the loop after it set them.
                    chart2Data.forEach(chart2 -> {
                        if (chart2.getQueueId().equals(rowTemp.getQueueId())) {
                            chart2.setAreaId(rowTemp.getAreaId());
                            chart2.setPercAnswered40sec(rowTemp.getPercAnswered40sec());
                            chart2.setPercHandled(rowTemp.getPercHandled());
                            chart2.setResp40sec(rowTemp.getResp40sec());
                            chart2.setnOffered(rowTemp.getnOffered());
                            chart2.settAbandon(rowTemp.gettAbandon());
                            chart2.settHandle(rowTemp.gettHandle());
                        }
                    });
                });
            });
            
        } catch (Exception ex) {
           // Logged at SEVERE without a message, then rethrown unchanged.
           Logger.getLogger(Chart2OldWA.class.getName()).log(Level.SEVERE, null, ex);
           throw ex;
        } 
        
        // addC2R does not carry percentages, so they are computed below from the area totals.
        Chart2Table areas = groupByArea(chart2Data);
        
        areas.forEach(area -> {
            // Areas with neither answered nor abandoned conversations keep 0 for both, which
            // avoids dividing by zero. Example: tHandle 90, tAbandon 10 and resp40sec 72 give
            // percHandled 90.0 and percAnswered40sec 72.0.
            if ((area.gettAbandon()+area.gettHandle()) != 0) {
                // The cast on the numerator makes the division floating point instead of
                // truncating to a long.
                area.setPercHandled((double) area.gettHandle()/(area.gettHandle()+area.gettAbandon())*100);
                area.setPercAnswered40sec((double) area.getResp40sec() /(area.gettAbandon()+area.gettHandle())*100);
            }
        });
        
        return areas;
    }

    /**
     * Builds a daily query grouped by queue, with three metrics and one range view.
     */
    private AggregationQuery getBody(List<Queue> queueList) {
        AggregationQuery body = new AggregationQuery();
        body.setInterval(getFormattedInterval());
        body.setGranularity(P1D);
        body.setGroupBy(Arrays.asList(
          AggregationQuery.GroupByEnum.QUEUEID));
        AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
        filter.setType(AnalyticsQueryFilter.TypeEnum.AND);

        List<AnalyticsQueryClause> clauses = new ArrayList<>();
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

        List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<>();
        for (Queue queue : queueList) {
            // Each pass replaces clause, so only the last one is added below, holding every queue
            // predicate ORed together.
            clause = new AnalyticsQueryClause();
            clause.setType(AnalyticsQueryClause.TypeEnum.OR);
            AnalyticsQueryPredicate filterPredicate = new AnalyticsQueryPredicate();
            filterPredicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
            filterPredicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.QUEUEID);
            filterPredicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);

            filterPredicate.setValue(queue.getId());
            filterPredicates.add(filterPredicate);

        }
        clause.setPredicates(filterPredicates);
        clauses.add(clause);
        filter.setClauses(clauses);
        body.setFilter(filter);

        List<AnalyticsView> views = new ArrayList<>();
        AnalyticsView view = new AnalyticsView();
        view.setName(ANSWER_40);
        view.setTarget(T_ANSWERED);
        view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);
        AggregationRange range = new AggregationRange();
        range.setGte(BigDecimal.ZERO);

        // The view counts tAnswered values in [0, 40 * 1000), that is, from 0 up to but excluding
        // 40000.
        range.setLt(BigDecimal.valueOf(40 * 1000));

        view.setRange(range);

        views.add(view);
        body.setViews(views);

        // Must match the switch cases in getData, which reads only these three.
        List<AggregationQuery.MetricsEnum> metrics = Arrays.asList(
          AggregationQuery.MetricsEnum.NOFFERED,
          AggregationQuery.MetricsEnum.TANSWERED,
          AggregationQuery.MetricsEnum.TABANDON);
        body.setMetrics(metrics);

        return body;
    }
    
    public String getFormattedInterval() {
        String formattedInterval = null;
        // The pattern prints Z as a literal and formats in the JVM's default zone, so no offset is
        // converted here; both ends are instead moved back by Utils.getTimeZoneDiff() hours.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        
        DateTime start = IntervalBoundariesStatica.getStartOfDay(new DateTime().minusDays(1)).minusHours(Utils.getTimeZoneDiff());
        // The end is now minus one day, not the end of that day. Example: at 15:30 with a
        // difference of 2, the end prints as yesterday's 13:30:00.000Z.
        DateTime end = new DateTime().minusDays(1).minusHours(Utils.getTimeZoneDiff());
        formattedInterval= sdf.format(new Date(start.getMillis())).concat("/").concat(sdf.format(new Date(end.getMillis())));
      
        return formattedInterval;
    }
    
    /**
     * Mutates the given rows, setting area id and name from AREAS; an unmapped queue id gives a
     * null Area and a NullPointerException, which getData avoids by keeping only mapped queues.
     */
    public Chart2Table groupByArea(Chart2Table byQueue) {
        Chart2Table byArea = new Chart2Table();
        
        for (Chart2Row r2 : byQueue) {
            Area a = QueuesAndAreasChart2.AREAS.get(r2.getQueueId());
            r2.setAreaId(a.getAreaId());
            r2.setAreaName(a.getAreaName());
        }
        
        // groupingBy promises no map order, so the returned areas need not follow the input order.
        byQueue.stream().collect(Collectors.groupingBy(q->q.getAreaId()))
            .forEach((k,o)->{
                // addC2R adds into its first argument, so the fresh identity row sums the group's
                // counts and keeps its last row's area name; areaId and queueId stay null on it.
                Chart2Row q2 = o.stream().reduce(new Chart2Row(), Chart2Row::addC2R);
                byArea.add(q2);
            });
        
        return byArea;
    }
    
}
