/*
 * Pairs a keyword with its list of related words.
 */
package com.taldalia.avatar.models;

import java.util.ArrayList;

public class RelevWord {
    public String word;        //关键字  可能要关联的文字
    public ArrayList<String> relevances;   //关联词列表
}
