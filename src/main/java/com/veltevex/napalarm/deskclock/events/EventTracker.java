/*
 * Empty interface that both tracker classes in this package implement.
 */
package com.veltevex.napalarm.deskclock.events;

public interface EventTracker {

}
