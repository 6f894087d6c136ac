/*
 * Stores a favorite stop by copying the stop's id and name when it is created, so later changes to
 * that Stop are not seen here. order is a sort value that starts at 0 and is changed through
 * setOrder.
 */
package ua.in.citybus.model;

import io.objectbox.annotation.Entity;

@Entity
public class FavStop {

    private long id;
    private String name;
    private long stopId;
    private int order = 0;

    public FavStop() {}

    public FavStop(Stop stop) {
        this.stopId = stop.getId();
        this.name = stop.getName();
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public long getStopId() {
        return stopId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setOrder(int order) {
        this.order = order;
    }

}
