/*
 * Holds rows as an ArrayList, and computeStatistics turns each row's accumulated sums and counts
 * into averages and percentages in place. Rows must be fully accumulated before the call. Running
 * it again simply recomputes the same fields from the current counters.
 */
package com.obdelia.purecloud.sinergia.historical;

import java.util.ArrayList;

public class Historical3Table extends ArrayList<Historical3Row> {

    public Historical3Table() {
    }
    
    /**
     * Each derived field is guarded by its own divisor, so a zero count stores 0 instead of the
     * NaN that 0.0/0 gives. The double casts keep the fraction, so SumTalk 250 over TotTalk 4
     * gives 62.5 rather than the 62 of long division.
     */
    public void computeStatistics() {
        for (Historical3Row row : this) {
            if (row.getTotAnswered() == 0) {
                row.setTempoMedioRisposta(0d);
            } else {
                row.setTempoMedioRisposta((double) row.getSumAnswered() / row.getTotAnswered());
            }
            
            if (row.getTotABB() == 0) {
                row.setTempoMedioABB(0d);
            } else {
                row.setTempoMedioABB(((double) row.getSumABB() / row.getTotABB()));
            }
            
            if (row.getTotTalk() == 0) {
                row.setTempoMedioCONV(0d);
            } else {
                row.setTempoMedioCONV((double) row.getSumTalk() / row.getTotTalk());
            }
            
            if (row.getTotACW() == 0) {
                row.setTempoMedioACW(0d);
            } else {
                row.setTempoMedioACW((double) row.getSumACW() / row.getTotACW());
            }
            
            // TotHandle is the divisor for both the handle average and PercLDS30s, so one check
            // covers both.
            if (row.getTotHandle() == 0) {
                row.setTempoMedioGEST(0d);
                row.setPercLDS30s(0d);
            } else {
                row.setTempoMedioGEST((double) row.getSumHandle() / row.getTotHandle());
                // getRE30S() is unboxed here, so a null RE30S throws NullPointerException, which
                // leaves the loop and skips the remaining rows.
                row.setPercLDS30s((row.getRE30S().doubleValue() / row.getTotHandle()) *100);
            }

            if (row.getTotAttesa() == 0) {
                row.setTempoMedioATTESA(0d);
            } else {
                row.setTempoMedioATTESA((double) row.getSumAttesa() / row.getTotAttesa());
            }

            
            // TotOffered is the shared divisor for both percentages; with 60 offered, AD7S 3 and
            // TotHandle 45, this stores 5.0 and 75.0.
            if (row.getTotOffered() == 0) {
                row.setPercAbbandonate(0d);
                row.setPercContattiOfferti(0d);
            } else {
                row.setPercAbbandonate((row.getAD7S().doubleValue() / row.getTotOffered()) * 100);
                row.setPercContattiOfferti((double)row.getTotHandle() / (double)row.getTotOffered() *100);
            }
        }
    }
    
}
