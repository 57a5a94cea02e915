/*
 * Holds a web app category's id and name.
 */
package com.taldalia.avatar.appcenter.jason;

public class WebAppCate4Show {

    public int id;
    public String name;
}
