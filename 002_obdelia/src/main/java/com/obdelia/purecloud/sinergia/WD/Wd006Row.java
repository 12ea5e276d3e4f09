/*
 * One line of Wd006 output, holding either a queue's id and name or the 000 ComputedTotal total
 * row, with its abandoned count.
 */
package com.obdelia.purecloud.sinergia.WD;

public class Wd006Row {

    private String id = null;
    private String name = null;
    /**
     * Stays 0 when a queue has no tAbandon data.
     */
    private int abandoned = 0;

    @Override
    public String toString() {
        return "Wd006Row{"
                + "id=" + id
                + ", name=" + name
                + ", abandoned=" + abandoned
                + '}';
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getAbandoned() {
        return abandoned;
    }

    public void setAbandoned(int abandoned) {
        this.abandoned = abandoned;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
