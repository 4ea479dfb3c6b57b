/*
 * Validates server ids and builds small helper strings for a game platform layer. checkInteger
 * decides whether a string is a non-negative decimal that fits in an int. Both filterInteger
 * overloads use it to pick a server id from game data, preferring the opSid entry over the server
 * id. Rejects are reported either to the pay-result callback or to the debug log. getExceptionInfo
 * and getRelPid stand alone, and the two nested interfaces are callback types declared for use
 * elsewhere.
 */
package com.elvano.su.platform.utils;

import android.text.TextUtils;

import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;
import com.mellerel.framework.util.MelleRelLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 自定义一些平台内容
 *
 */
public class BaseTools {

	/**
	 * Log tag for the debug messages written when enableBack is false; it holds the fully
	 * qualified class name.
	 */
	protected static String TAG = BaseTools.class.getName();
	
	/**
	 * 将异常及其堆栈信息拼装为字符串
	 * @param t
	 * @return
	 */
    public static String getExceptionInfo(Throwable t) {
        // Null input yields null rather than an empty string.
        if (t == null) {
            return null;
        }
        StringBuffer error = new StringBuffer();
        error.append(t.toString() + "\n");
        StackTraceElement[] stack = t.getStackTrace();
        // Only t's own frames are written, one per line after its toString; causes and suppressed
        // exceptions are not appended.
        for (int i = 0; i < stack.length; i++) {
            error.append(stack[i].toString() + "\n");
        }
        return error.toString();
    }

    /**
	 * 通用检查　检查类是否为整型数值
	 * @param str
	 * @return
	 */
    public static boolean checkInteger(String str) {
    	boolean res = false;
        if (TextUtils.isEmpty(str)) {
        	return res;
        }
        // Ten digits is the most an int can have, so this check keeps Long.parseLong below within
        // the long range.
        if (str.length() > 10) {
        	return res;
        }
        // Digits only, so signs, spaces and decimal points fail; leading zeros pass, and "007" is
        // accepted.
        if (!str.matches("^[0-9]+$")) {
        	return res;
        }
        long lstr = Long.parseLong(str);
        // A ten-digit string can still exceed the int range: "2147483648" parses to one above
        // Integer.MAX_VALUE and is rejected, while "2147483647" passes.
        if (lstr > Integer.MAX_VALUE) {
            return res;
        }
        res = true;
        return res;
    }

    /**
	 * 通用　筛选整型serverid
	 * @param gd
	 * @return
	 */
    public static String filterInteger(GameData gd, boolean enableBack) {
        if (gd == null) {
            return null;
        }

        // A non-empty opSid wins outright: if it is invalid the method returns null without
        // looking at the server id.
        String serverId = gd.getData("opSid", "");
        if (!TextUtils.isEmpty(serverId)) {
            if (!checkInteger(serverId)) {
                if (enableBack) {
                    // With enableBack the failure goes to the pay-result listener with code
                    // -10204; otherwise it is only logged. Either way the caller gets null.
                    CallBackListenerManager.getInstance().callPayResult("opSid is invalid:" + serverId, -10204);
                }else {
                    MelleRelLog.d(TAG, "opSid is invalid:"+serverId);
                }
                return null;
            }

            return serverId;
        }
        
        serverId = gd.getServerId();
        boolean checkOk = checkInteger(serverId);
        if (checkOk) {
            return serverId;
        }

        boolean checkLength = false;
        // A server id that fails as a whole gets one more try with its first four characters
        // dropped, so "s100123" becomes "123" and is returned. Null ids, or ids of four characters
        // or fewer, go straight to the failure report below.
        if (!TextUtils.isEmpty(serverId)) {
            checkLength = serverId.length() > 4;
        }

        if (checkLength) {
            serverId = serverId.substring(4);
            if (checkInteger(serverId)) {
                return serverId;
            } else {
                if (enableBack) {
                    CallBackListenerManager.getInstance().callPayResult("serverId is invalid:" + serverId, -10204);
                }else {
                    MelleRelLog.d(TAG, "serverId is invalid:"+serverId);
                }
                return null;
            }
        }
        if (enableBack) {
            CallBackListenerManager.getInstance().callPayResult("serverId is invalid:" + serverId, -10204);
        }else {
            MelleRelLog.d(TAG, "serverId is invalid:"+serverId);
        }
        return null;
    }
    
    /**
     * Same selection as the GameData overload, applied to GameParams: opSid first, then the server
     * id as a whole, then the server id without its first four characters.
     */
    public  static String filterInteger(GameParams gd, boolean enableBack) {
        if (gd == null) {
            return null;
        }

        String serverId = gd.getData("opSid", "");
        if (!TextUtils.isEmpty(serverId)) {
            if (!checkInteger(serverId)) {
                if (enableBack) {
                    CallBackListenerManager.getInstance().callPayResult("opSid is invalid:" + serverId, -10204);
                }else {
                    MelleRelLog.d(TAG, "opSid is invalid:"+serverId);
                }
                return null;
            }

            return serverId;
        }
        
        serverId = gd.getServerId();
        boolean checkOk = checkInteger(serverId);
        if (checkOk) {
            return serverId;
        }

        boolean checkLength = false;
        if (!TextUtils.isEmpty(serverId)) {
            checkLength = serverId.length() > 4;
        }

        if (checkLength) {
            serverId = serverId.substring(4);
            if (checkInteger(serverId)) {
                return serverId;
            } else {
                if (enableBack) {
                    CallBackListenerManager.getInstance().callPayResult("serverId is invalid:" + serverId, -10204);
                }else {
                    MelleRelLog.d(TAG, "serverId is invalid:"+serverId);
                }
                return null;
            }
        }
        if (enableBack) {
            CallBackListenerManager.getInstance().callPayResult("serverId is invalid:" + serverId, -10204);
        }else {
            MelleRelLog.d(TAG, "serverId is invalid:"+serverId);
        }
        return null;
    }
    
    /**
     * 从json中读取rel_pid，解析失败时返回传入的默认值
     */
    protected static String getRelPid(String payData, String gameData){
    	// payData is the fallback, returned when gameData is not valid JSON or has no rel_pid,
    	// because getString throws JSONException for a missing key.
    	String relPid = payData;
    	try {
			JSONObject json = new JSONObject(gameData);
			String rel_pid = json.getString("rel_pid");
			relPid = rel_pid;
		} catch (JSONException e) {
			e.printStackTrace();
		}
    	return relPid;
    }
    
    public static interface IOrderIdSuccessCallBack {
    	public void onSuccess(String orderId, String err);
    }
    
    public static interface IOtherJsonCallBack {
    	public void onCallBack(int status, String data);
    }
    
}
