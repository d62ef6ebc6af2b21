/*
 * Empty marker class; receivers act on its type only.
 */
package com.caltenex.band.my.event;

public class PercentDisplayEvent {
}
