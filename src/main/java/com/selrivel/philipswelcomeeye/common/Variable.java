/*
 * Maps each device gid to an integer state in one static HashMap; getDevicesState returns 0 for a
 * gid that was never set.
 */
package com.selrivel.philipswelcomeeye.common;

import java.util.HashMap;

/**
 * 全局变量
 * 
 *
 */
public class Variable {
	public static HashMap<String, Integer> devicesState = new HashMap<String, Integer>();
	
	public static int  getDevicesState(String gid){
		return devicesState.get(gid) == null ? 0 : devicesState.get(gid);
	}
	
	public static void setDevicesState(String gid, int state){
		if(devicesState != null){
			devicesState.put(gid, state);
		}
	}
}
