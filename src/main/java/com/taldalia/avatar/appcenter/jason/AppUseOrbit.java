/*
 * Declares a type with no fields or methods of its own.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppUseOrbit {
}
