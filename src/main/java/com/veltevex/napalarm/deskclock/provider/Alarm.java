package com.veltevex.napalarm.deskclock.provider;

/**
 * An alarm as the dismissal toggle reads it.
 */
public class Alarm {
    /** 0 swipe, 1 shake, 2 smile. */
    public int dismissType;
}
