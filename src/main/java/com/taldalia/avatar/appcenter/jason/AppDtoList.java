/*
 * Holds two lists of AppSearch results, one recommended and one related. AppSearchGet wraps this
 * list pair.
 */
package com.taldalia.avatar.appcenter.jason;

import java.util.ArrayList;

public class AppDtoList {
    public ArrayList<AppSearch> recomList;
    public ArrayList<AppSearch> relateList;
}
