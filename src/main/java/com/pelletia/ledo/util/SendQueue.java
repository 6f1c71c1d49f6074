/*
 * A plain holder of two volatile strings with no locking or queueing of its own, so a newer write
 * simply replaces a value not yet sent.
 */
package com.pelletia.ledo.util;

/**
 * The values still to be sent to a lamp, one slot each, read and written by the UI and a sender
 * thread: first_buffer holds a brightness (two hex digits) or a colour (six), second_buffer a
 * flicker value.
 */
public class SendQueue {
	public volatile String first_buffer;
	public volatile String second_buffer;
}
