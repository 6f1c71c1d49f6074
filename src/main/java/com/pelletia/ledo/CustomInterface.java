/*
 * Declares the one callback type that the screens and SysTool pass to each other; each caller
 * decides how many results go in the varargs and what type each one has.
 */
package com.pelletia.ledo;

import java.io.Serializable;

/**
 * Callback types shared by the screens and SysTool.
 */
public interface CustomInterface {

	/**
	 * A callback that may travel in a bundle, so implementations declare a serialVersionUID.
	 */
	interface ICallBack extends Serializable {
		void CallBack(Object... result);
	}
}
