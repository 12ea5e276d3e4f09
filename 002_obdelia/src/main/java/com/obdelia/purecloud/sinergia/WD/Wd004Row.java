/*
 * Mutable row for one flusso: id, name and an Offerte count starting at 0. It is filled by
 * Wd004.getData and merged by Wd004.groupByFlusso.
 */
package com.obdelia.purecloud.sinergia.WD;

public class Wd004Row {

    private String name;
    private String id;
    private Integer Offerte = 0;

    /**
     * Merges r2 into r1 in place and returns r1, which takes r2's id and name and adds r2's
     * Offerte. Folding (A, 3) and (A, 5) into an empty row gives (A, 8).
     */
    public static Wd004Row aggregate(Wd004Row r1, Wd004Row r2) {
        r1.setId(r2.getId());
        r1.setName(r2.getName());
        r1.sumOfferte(r2.getOfferte());
        return r1;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getOfferte() {
        return Offerte;
    }

    public void setOfferte(Integer Offerte) {
        this.Offerte = Offerte;
    }

    public void sumOfferte(Integer Offerte) {
        this.Offerte = this.Offerte + Offerte;
    }

    @Override
    public String toString() {
        return "wd004Row{"
                + "name=" + name
                + ", id=" + id
                + ", Offerte=" + Offerte
                + '}';
    }

}
