/*
 * Builds per-area voice call figures for one division. The window runs from the start of yesterday
 * up to the current time of day yesterday, with both bounds shifted back by
 * Utils.getTimeZoneDiff() hours. getData lists the division's queues and seeds a Chart2Row for
 * each queue mapped in QueuesAndAreasChart2.AREAS. It then runs one aggregate query from getBody
 * and copies each queue's counts onto its seeded row. groupByArea folds those rows per area,
 * getData adds the handled and answered-within-40-seconds percentages, and every area row is
 * returned.
 */
package com.obdelia.purecloud.charts;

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
import com.mypurecloud.sdk.v2.model.Queue;
import com.mypurecloud.sdk.v2.model.QueueEntityListing;
import com.mypurecloud.sdk.v2.model.StatisticalResponse;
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

public class Chart2Old {

    /**
     * Must match the view name set in getBody, or getData never reads the 40-second count.
     */
    private static final String ANSWER_40 = "Risposte entro 40 secondi";
    private static final String P1D = "P1D";
    private static final String VOICE = "voice";
    private static final String T_ANSWERED = "tAnswered";
    private static final String QUEUEID = "queueId";
    private static final String OVERFLOW = "OVERFLOW";

    public Chart2Old() {
    }

    public Chart2Table getData(final String tenant) throws IOException, ApiException {
        final Chart2Table chart2Data = new Chart2Table();
        final AnalyticsApi apiInstance = new AnalyticsApi();
        final RoutingApi routingApi = new RoutingApi();

        final List<String> divs = Arrays.asList(tenant);
        // Page size 1000 with the tenant as the only division filter; queues past that page are
        // neither seeded nor queried.
        final QueueEntityListing queueEntityList = routingApi.getRoutingQueues(1000, null, null, null, null, divs);
        final List<Queue> queueList = queueEntityList.getEntities();

        for (Queue q : queueList) {
            // A queue with no area in QueuesAndAreasChart2 is left out of the chart.
            if (!QueuesAndAreasChart2.AREAS.containsKey(q.getId())) {
                continue;
            }
            final Chart2Row row = new Chart2Row();
            row.setQueueId(q.getId());
            // The queue name is temporary, because groupByArea replaces it with the area name.
            row.setAreaName(q.getName());
            chart2Data.add(row);
        }

        // Body
        final AggregationQuery body = getBody(queueList);

        // A failure in the query or while reading results is logged at SEVERE and passed on to
        // the caller.
        try {
            // Results for queues that have no seeded row match nothing in the copy loop and are
            // lost.
            AggregateQueryResponse response = apiInstance.postAnalyticsConversationsAggregatesQuery(body);
            List<AggregateDataContainer> results = response.getResults();

            results.forEach(result
                    -> result.getData().forEach((StatisticalResponse stat) -> {
                        Chart2Row rowTemp = new Chart2Row();
                        // Grouping by queue id in the query puts the queue id under this key in
                        // each result.
                        rowTemp.setQueueId(result.getGroup().get(QUEUEID));
                        stat.getViews().forEach((AggregateViewData viewData) -> {

                            if (viewData.getName().equals(ANSWER_40)) {
                                rowTemp.setResp40sec(viewData.getStats().getCount());
                            }

                        });
                        stat.getMetrics().forEach((AggregateMetricData metricData) -> {
                            // tAnswered is stored as tHandle. A later data entry for the same
                            // queue overwrites the counts copied from an earlier one.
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
                        // Copies counts onto the seeded row with the same queue id. areaId and the
                        // percentages are only set for real in groupByArea and after it.
                        chart2Data.forEach((chart2) -> {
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
                    }));
        } catch (Exception e) {
            Logger.getLogger(Chart2Old.class.getName()).log(Level.SEVERE, "Aggregates query failed for tenant " + tenant, e);
            // Java rethrows the caught exception with its precise type, so checked failures leave
            // as IOException or ApiException and unchecked ones leave unchanged, matching the
            // throws clause.
            throw e;
        }

        final Chart2Table areas = groupByArea(chart2Data);

        areas.forEach((Chart2Row area) -> {
            // The zero check skips areas with no answered or abandoned calls. Example: tHandle 45,
            // tAbandon 5 and resp40sec 40 give percHandled 45/50*100 = 90.0 and percAnswered40sec
            // 40/50*100 = 80.0.
            if (area.gettAbandon() + area.gettHandle() != 0) {
                area.setPercHandled(((double) area.gettHandle() / ((area.gettHandle() + area.gettAbandon()))) * 100);
                area.setPercAnswered40sec((((double) area.getResp40sec()) / (area.gettAbandon() + area.gettHandle()) * 100));
            }
        });

        return areas;
    }

    private AggregationQuery getBody(List<Queue> queueList) {
        final AggregationQuery body = new AggregationQuery();
        body.setInterval(getFormattedInterval());
        body.setGranularity(P1D);
        body.setGroupBy(Arrays.asList(AggregationQuery.GroupByEnum.QUEUEID));

        final AnalyticsQueryFilter filter = new AnalyticsQueryFilter();
        // AND over two clauses: media type voice, and an OR of the queue ids.
        filter.setType(AnalyticsQueryFilter.TypeEnum.AND);

        List<AnalyticsQueryClause> clauses = new ArrayList<>();

        AnalyticsQueryClause clause = new AnalyticsQueryClause();
        clause.setType(AnalyticsQueryClause.TypeEnum.AND);

        List<AnalyticsQueryPredicate> clausePredicates = new ArrayList<>();
        final AnalyticsQueryPredicate predicate = new AnalyticsQueryPredicate();
        predicate.setType(AnalyticsQueryPredicate.TypeEnum.DIMENSION);
        predicate.setDimension(AnalyticsQueryPredicate.DimensionEnum.MEDIATYPE);
        predicate.setOperator(AnalyticsQueryPredicate.OperatorEnum.MATCHES);
        predicate.setValue(VOICE);
        clausePredicates.add(predicate);

        clause.setPredicates(clausePredicates);
        clauses.add(clause);

        List<AnalyticsQueryPredicate> filterPredicates = new ArrayList<>();

        // One queueId predicate per listed queue, including unmapped ones. All predicates share
        // one list that is attached to the clause from the last pass.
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

        clause.setPredicates(filterPredicates);
        clauses.add(clause);
        filter.setClauses(clauses);
        body.setFilter(filter);

        List<AnalyticsView> views = new ArrayList<>();
        AnalyticsView view = new AnalyticsView();
        view.setName(ANSWER_40);
        view.setTarget(T_ANSWERED);
        // Counts conversations whose tAnswered falls in [0, 40000) milliseconds, that is under 40
        // seconds.
        view.setFunction(AnalyticsView.FunctionEnum.RANGEBOUND);

        AggregationRange range = new AggregationRange();
        range.setGte(BigDecimal.ZERO);
        range.setLt(BigDecimal.valueOf(40000));
        view.setRange(range);

        views.add(view);
        body.setViews(views);
        // These three metrics are the only ones the switch in getData handles.
        body.setMetrics(Arrays.asList(AggregationQuery.MetricsEnum.NOFFERED,
                AggregationQuery.MetricsEnum.TANSWERED, AggregationQuery.MetricsEnum.TABANDON));

        return body;
    }

    public String getFormattedInterval() {
        String formattedInterval = null;
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'");
        // The start of yesterday, shifted back by the hour difference from Utils.
        DateTime start = IntervalBoundariesStatica.getStartOfDay(new DateTime().minusDays(1)).minusHours(Utils.getTimeZoneDiff());
        // The end is now minus one day, shifted back by the same hours, so the window covers
        // yesterday only up to the current time of day.
        DateTime end = new DateTime().minusDays(1).minusHours(Utils.getTimeZoneDiff());
        formattedInterval = sdf.format(new Date(start.getMillis())).concat("/").concat(sdf.format(new Date(end.getMillis())));

        return formattedInterval;
    }

    public Chart2Table groupByArea(final Chart2Table byQueue) {
        final Chart2Table byArea = new Chart2Table();

        for (Chart2Row r2 : byQueue) {
            // Requires every queue id to be present in AREAS; a missing one gives null and the
            // next line throws NullPointerException.
            Area a = QueuesAndAreasChart2.AREAS.get(r2.getQueueId());
            r2.setAreaId(a.getAreaId());
            r2.setAreaName(a.getAreaName());
        }
        // groupingBy builds a HashMap keyed by areaId, so the output order is not the queue order,
        // and a null areaId throws.
        byQueue.stream()
                .collect(Collectors.groupingBy(q -> {
                    return q.getAreaId();
                }))
                .forEach((k, o) -> {
                    // Reduces each area's rows with addC2R, starting from an empty Chart2Row.
                    final Chart2Row q2 = o.stream().reduce(new Chart2Row(), Chart2Row::addC2R);
                    byArea.add(q2);
                });

        return byArea;
    }
}
