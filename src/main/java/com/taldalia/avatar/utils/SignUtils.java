/*
 * Produces request signatures from a parameter map or from a single string. signParams gets the
 * key from NetworkUtils and, unless signOnly is set, first adds device, user, location and version
 * fields to the caller's map. signWithSecret sorts the key-plus-value strings and joins them
 * between two copies of sign_salt. It then URL-encodes the result, hashes it with Md5Util, signs
 * the hash with RsaSigner using the given key, and URL-encodes the signature. signString runs the
 * same chain on one string, wrapAndEncode skips the RSA step, and encryptString only hashes. In
 * each of the four methods an exception is printed and null is returned.
 */
package com.taldalia.avatar.utils;

import android.os.Build;

import base.utils.NetworkUtils;
import base.utils.StringUtils;
import base.utils.location.LocationManager;

import com.taldalia.avatar.AppGlobals;
import com.taldalia.avatar.search.RsaSigner;
import com.taldalia.avatar.service.Md5Util;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * 1.组装参数列表 (Map)
 * 2.根据参数组装成html请求参数 即：param=value&param1=value1&param2=value2
 * 3.根据参数生成签名 param=value1param1=value2param=value2param2=value2
 * 4.私匙加解密签名
 * 5.签名加密后再URLEncode
 */
public class SignUtils {
	
	//加密盐
	private static String sign_salt = "";
	private static String charset = "UTF-8";

    public static String signParams(Map<String,String> params) {
    	// Signs the map exactly as given, adding no fields.
    	return signWithSecret(NetworkUtils.getSignKey(), params);
    }

    public static String signParams(Map<String,String> params, boolean signOnly) {
        String secret = NetworkUtils.getSignKey();
        String result;
        if (signOnly) {
            result = signWithSecret(secret, params);
        }else {
            // The puts below change the caller's map, so the added fields stay in it after the
            // call and are part of the signature. city becomes empty when StringUtils.isEmpty
            // reports the location as empty.
            String location = LocationManager.getInstance().getInfo().city;
            params.put("theme", "avatarLauncher");
            params.put("token", AppGlobals.getCachedUserId());
            params.put("device", ApiConfig.defaultHost);
            params.put("imei", AppGlobals.getDeviceId2());
            params.put("uid", AppGlobals.getUserId());
            params.put("city", StringUtils.isEmpty(location) ? "" : location);
            params.put("lat", String.valueOf(LocationManager.getInstance().getInfo().latitude));
            params.put("lng", String.valueOf(LocationManager.getInstance().getInfo().longitude));
            params.put("apiversion", String.valueOf(ApiConfig.maxRetry));
            params.put("model",android.os.Build.MODEL);
            params.put("c_version", AppGlobals.getAppVersionName());
            result = signWithSecret(secret, params);
        }
        return result;
    }
    
    /**
     * 传入参数，返回已签名的字符串
     */
    @SuppressWarnings("unused")
    public static String signWithSecret(String rsaSecretKey, Map<String,String> params) {
    	String signStr = null;
    	try {
    		StringBuffer paramsSb = new StringBuffer();  					//用于传递参数
            StringBuffer paramsSignStrSb = new StringBuffer(); 	//用于对参数签名
            
            //先拼接签名字符串，然后拼接参数字符串
            paramsSignStrSb.append(sign_salt);
            if(params != null && !params.isEmpty() ) {
                List<String> paramsSignStrList = new ArrayList<String>();
                List<String> paramsStrList = new ArrayList<String>();
                // For the signature each key and value are joined with no separator; for the query
                // string they are joined as key=value&. A null value becomes the text "null" in
                // both.
                for(String key : params.keySet()) {
                    paramsSignStrList.add(key + params.get(key));
                    paramsStrList.add(key + "=" + params.get(key) + "&");
                }
                //对string 进行排序 生成 1-z a-z 第一个字符对比，即如果第一个字符相同则对比第二个 第三个等 
                Collections.sort(paramsSignStrList);
                for (String u : paramsSignStrList) {
                	paramsSignStrSb.append(u);         			//拼接
        		}
                Collections.sort(paramsStrList);
                for (String u : paramsStrList) {
                	paramsSb.append(u);      					//拼接
        		}
            }
            paramsSignStrSb.append(sign_salt);
            
            paramsSb.delete(paramsSb.length()-1, paramsSb.length());

            signStr = URLEncoder.encode(paramsSignStrSb.toString(), charset);
            signStr = Md5Util.md5(signStr);
            // getBytes uses the platform default charset. The MD5 output is signed as text bytes,
            // not as raw digest bytes.
            signStr = RsaSigner.sign(signStr.getBytes(), rsaSecretKey);
            // The last encoding lets the signature text be placed in a URL query as is.
            signStr = URLEncoder.encode(signStr, charset);
            
    	}catch (Exception e) {
    		e.printStackTrace();
		}
    	return signStr;
    }

    public static String signString(String node) {
        String signStr = null;
        try {
            StringBuffer signBaseString = new StringBuffer();        //用于对参数签名

            // Key, salt and step order match signWithSecret, so a caller that signs a prebuilt
            // string gets the same kind of value as one that signs a map.
            signBaseString.append(sign_salt).append(node).append(sign_salt);
            signStr = URLEncoder.encode(signBaseString.toString(), charset);
            signStr = Md5Util.md5(signStr);
            signStr = RsaSigner.sign(signStr.getBytes(), NetworkUtils.getSignKey());
            signStr = URLEncoder.encode(signStr, charset);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signStr;
    }

    public static String wrapAndEncode(String node) {
        String signStr = null;
        try {
            StringBuffer signBaseString = new StringBuffer();        //用于对参数签名

            signBaseString.append(sign_salt).append(node).append(sign_salt);
            // Prints the salted text to standard output before encoding it.
            System.out.println(signBaseString.toString());
            signStr = URLEncoder.encode(signBaseString.toString(), charset);
            signStr = Md5Util.md5(signStr);
            signStr = URLEncoder.encode(signStr, charset);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signStr;
    }

    public static String encryptString(String node) {
        String signStr = null;
        try {
            StringBuffer signBaseString = new StringBuffer();        //用于对参数签名

            signBaseString.append(sign_salt).append(node).append(sign_salt);
            // Hashes the salted text directly, with no URL encoding before or after, unlike the
            // other helpers in this class.
            signStr = Md5Util.md5(signBaseString.toString());

        } catch (Exception e) {
            e.printStackTrace();
        }
        return signStr;
    }
}
