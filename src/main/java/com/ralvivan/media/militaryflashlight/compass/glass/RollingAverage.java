/*
 * Keeps the most recent values up to a fixed capacity, dropping the oldest first, and returns
 * their mean for use as a moving-average smoother.
 */
package com.ralvivan.media.militaryflashlight.compass.glass;

import java.util.ArrayList;
import java.util.Iterator;

public class RollingAverage extends ArrayList {

    private final int capacity;

    public RollingAverage() {
        this(10);
    }

    public RollingAverage(int capacity) {
        this.capacity = capacity;
    }

    public Float average() {
        Float sum = 0f;
        Iterator<Float> iterator = iterator();
        while (iterator.hasNext()) sum += iterator.next();
        // An empty list gives 0/0, which is NaN.
        return sum / super.size();
    }

    public boolean push(Float value) {
        // Evicting index 0 keeps the list in arrival order, oldest first.
        if (super.size() >= this.capacity) super.remove(0);
        return super.add(value);
    }

    @Override
    public boolean add(Object value) {
        return this.push((Float) value);
    }

    public Float smooth(Float value) {
        this.push(value);
        return this.average();
    }

}
