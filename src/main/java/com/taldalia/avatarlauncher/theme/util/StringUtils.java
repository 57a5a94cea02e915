package com.taldalia.avatarlauncher.theme.util;

public class StringUtils {
    /**
     * Treats null, "" and the literal string "null" as empty.
     */
	public static boolean isEmpty(String param){
		// A string of only spaces is not treated as empty.
		if(param == null || "null".equals(param) || "".equals(param)){
			return true;
		}else{
			return false;
		}
	}
}
