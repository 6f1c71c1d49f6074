/*
 * Stand-in for the gateway SDK (which cannot be had): a multi plug, with a state and a delay for
 * each numbered socket.
 */
package com.pelletia.viwa;

import java.util.HashMap;

public class PlugMultiInfo extends ViwaInfo {
	private static final long serialVersionUID = 1L;
	private HashMap<Integer, Integer> multiState = new HashMap<Integer, Integer>();
	private HashMap<Integer, Long> multiDelay = new HashMap<Integer, Long>();

	public HashMap<Integer, Integer> getMultiState() {
		return multiState;
	}

	public HashMap<Integer, Long> getMultiDelay() {
		return multiDelay;
	}

	@SuppressWarnings("unchecked")
	@Override
	public Object clone() {
		PlugMultiInfo copy = (PlugMultiInfo) super.clone();
		copy.multiState = (HashMap<Integer, Integer>) multiState.clone();
		copy.multiDelay = (HashMap<Integer, Long>) multiDelay.clone();
		return copy;
	}
}
