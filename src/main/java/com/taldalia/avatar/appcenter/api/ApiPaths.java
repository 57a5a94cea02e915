/*
 * Holds relative request paths for the app API; each constant in Paths appends one segment to the
 * APP_PATH root, so CLASSIFY_PATH is "/app/classify".
 */
package com.taldalia.avatar.appcenter.api;

public class ApiPaths {

	public static class Paths {

		/** 应用接口的根路径 */
		public static final String APP_PATH = "/app";

		/** 应用分类列表请求的路径 */
		public static final String CLASSIFY_PATH = APP_PATH + "/classify";
        
        /** 应用排行列表请求的路径 */
        public static final String RANKINGS_PATH = APP_PATH + "/rankings";

		/** 应用类别列表请求的路径 */
		public static final String CATEGORIES_PATH = APP_PATH + "/categories";
		
	}
	
}
