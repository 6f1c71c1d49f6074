/*
 * Two plain fields, volatile so that a value written on one thread is seen by the next read on
 * another.
 */
package com.pelletia.ledo.widget;

/**
 * The value being sent to a lamp (SendBuffer) and the newest one waiting behind it (WaitBuffer),
 * shared by the UI and a sender thread.
 */
public class ColorDoubleBuffer {
	public volatile String SendBuffer;
	public volatile String WaitBuffer;
}
