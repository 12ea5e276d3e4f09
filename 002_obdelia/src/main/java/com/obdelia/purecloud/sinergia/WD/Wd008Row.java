/*
 * Holds two ticket counts for one user, set by Wd008.getData; both default to 0. It carries no
 * user id, so rows follow the user list order.
 */
package com.obdelia.purecloud.sinergia.WD;

public class Wd008Row {

    private long tkAperti;
    private long tkGestiti;

    public Wd008Row() {

    }

    public long getTkAperti() {
        return tkAperti;
    }

    public void setTkAperti(long tkAperti) {
        this.tkAperti = tkAperti;
    }

    public long getTkGestiti() {
        return tkGestiti;
    }

    public void setTkGestiti(long tkGestiti) {
        this.tkGestiti = tkGestiti;
    }
}
