/*
 * Empty final class; the private constructor keeps it from being instantiated.
 */
package com.taldalia.commonres;

public final class Utils2 {
	private Utils2() {
	};
}
