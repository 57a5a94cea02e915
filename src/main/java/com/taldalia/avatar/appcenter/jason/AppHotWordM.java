/*
 * Holds one hot search word together with its id, an output number and a version flag.
 */
package com.taldalia.avatar.appcenter.jason;

public class AppHotWordM {
    public int id;
    public String word;
    public int outputNo;
    public int versionFlag;
}
