/*
 * Holds a list of web apps to show, with no count field.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class WebApp4ShowRes {
    public ArrayList<WebApp4Show> list;
}
