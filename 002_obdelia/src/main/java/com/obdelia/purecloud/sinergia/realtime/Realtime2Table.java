/*
 * A list of Realtime2Row entries that, once filled and aggregated, turns each row's accumulated
 * sums and counts into its averages and percentages.
 */
package com.obdelia.purecloud.sinergia.realtime;

import java.util.ArrayList;

public class Realtime2Table extends ArrayList<Realtime2Row> {

    /**
     * The derived fields are recomputed from the stored sums on every call, so calling it again
     * gives the same results.
     */
    public void computeStatistics() {
        for (Realtime2Row r : this) {
            // Each ratio checks its denominator first and writes 0 instead of producing NaN or
            // Infinity from a zero division.
            if (r.getTotAbn() == 0) {
                r.setAvgAbn(0);
            } else {
                r.setAvgAbn(r.getSumAbn() / r.getTotAbn());
            }
            if (r.getCountAttesa() == 0) {
                r.setAvgAttesa(0);
            } else {
                r.setAvgAttesa(r.getSumAttesa() / r.getCountAttesa());
            }
            if (r.getCountRisposta() == 0) {
                r.setAvgRisposta(0);
            } else {
                r.setAvgRisposta(r.getSumRisposta() / r.getCountRisposta());
            }
            if (r.getTotChRicevute() == 0) {
                r.setPercAbn(0);
            } else {
                // Example: countAbnOver7 3 and totChRicevute 12 give 3.0 / 12 * 100 = 25.0.
                r.setPercAbn(r.getCountAbnOver7() / r.getTotChRicevute() * 100);
            }
            if (r.getTotChGestite() == 0) {
                r.setPercLDS(0);
            } else {
                r.setPercLDS(r.getCountRispUnder30() / r.getTotChGestite() * 100);
            }
        }
    }
}
