/*
 * Final class with no fields, methods or constructors declared.
 */
package com.veltevex.napalarm.deskclock.events;

public final class Events {

}
