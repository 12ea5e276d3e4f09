/*
 * Carries one queue's figures for Wd009. Name and id are copied from the queue listing.
 * ChiamateOfferte is an Integer that stays null unless an nOffered metric was seen, and tkAperti
 * is a long that stays 0 when no Dynamics count was set. toString prints all four fields.
 */
package com.obdelia.purecloud.sinergia.WD;

public class Wd009Row {

    private String name;
    private String id;
    private Integer ChiamateOfferte;
    private long tkAperti;

    public Wd009Row() {

    }

    public long getTkAperti() {
        return tkAperti;
    }

    public void setTkAperti(long tkAperti) {
        this.tkAperti = tkAperti;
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

    public Integer getChiamateOfferte() {
        return ChiamateOfferte;
    }

    public void setChiamateOfferte(Integer ChiamateOfferte) {
        this.ChiamateOfferte = ChiamateOfferte;
    }

    @Override
    public String toString() {
        return "wd009Row{" + "name=" + name + ", id=" + id + ", ChiamateOfferte=" + ChiamateOfferte + ", tkAperti = " + tkAperti + '}';
    }

}
