/*
 * Checks the BaseTools helpers the platform code uses to validate numbers and read payment data.
 * checkInteger accepts only unsigned digit strings that fit an int. filterInteger picks opSid over
 * serverId and reports a bad value through the CallBackListenerManager listener when its flag is
 * true. The exception and rel_pid helpers are checked against sample input.
 */
package com.elvano.su.platform.utils;

import com.dalvevo.android.SdkTestCase;
import com.mellerel.bcore.platform.internal.data.GameParams;
import com.mellerel.framework.CallBackListenerManager;
import com.mellerel.framework.data.GameData;

import org.junit.Test;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

public class BaseToolsTest extends SdkTestCase {

    /**
     * opSid is left out when null, so filterInteger has to fall back to serverId. serverId is
     * always put.
     */
    private static Map<String, String> data(String opSid, String serverId) {
        Map<String, String> data = new HashMap<>();
        if (opSid != null) {
            data.put("opSid", opSid);
        }
        data.put("serverId", serverId);
        return data;
    }

    @Test
    public void checkIntegerTakesDigitsThatFitAnInt() {
        // Leading zeros and Integer.MAX_VALUE pass. 2147483648, eleven digits, a minus sign and
        // the empty string all fail.
        assertTrue(BaseTools.checkInteger("0000000001"));
        assertTrue(BaseTools.checkInteger("2147483647"));
        assertFalse(BaseTools.checkInteger("2147483648"));
        assertFalse(BaseTools.checkInteger("12345678901"));
        assertFalse(BaseTools.checkInteger("-1"));
        assertFalse(BaseTools.checkInteger(""));
    }

    @Test
    public void filterIntegerPicksTheServerIdAndReportsOrLogsABadOne() {
        final List<String> paid = new ArrayList<>();
        // Each reported failure is recorded as call, status and data in one string, so the order
        // and text can be compared.
        CallBackListenerManager.getInstance().setCallBackListener(new CallBackListenerManager.CallBackListener() {
            @Override
            public void onResult(String call, String data, int status, int type) {
                paid.add(call + " " + status + " " + data);
            }
        });
        // With opSid present, opSid wins, as in 42 over 7. A prefixed serverId loses its first
        // four characters: abcd1024 gives 1024.
        assertEquals("42", BaseTools.filterInteger(new GameData(data("42", "7")), true));
        assertEquals("7", BaseTools.filterInteger(new GameData(data(null, "7")), true));
        assertEquals("1024", BaseTools.filterInteger(new GameParams(data(null, "abcd1024")), true));
        // With the flag false, a bad value yields null and nothing is reported, so paid is still
        // empty here.
        assertNull(BaseTools.filterInteger(new GameParams(data("x1", "7")), false));
        assertTrue(paid.isEmpty());

        // abcdx1 leaves x1 after the prefix, and ab is too short to lose one. Each is rejected and
        // reported in turn with code -10204.
        assertNull(BaseTools.filterInteger(new GameData(data(null, "abcdx1")), true));
        assertNull(BaseTools.filterInteger(new GameParams(data(null, "ab")), true));
        assertEquals("pay -10204 serverId is invalid:x1", paid.get(0));
        assertEquals("pay -10204 serverId is invalid:ab", paid.get(1));
        // The cast selects the GameData overload; null data yields null.
        assertNull(BaseTools.filterInteger((GameData) null, true));
    }

    @Test
    public void exceptionInfoAndRelPid() {
        Exception error = new IllegalStateException("broken");
        // The expected text is the exception's toString on the first line, then one line per stack
        // frame, so the line count is frames plus one.
        String info = BaseTools.getExceptionInfo(error);
        assertTrue(info.startsWith("java.lang.IllegalStateException: broken\n"));
        assertEquals(error.getStackTrace().length + 1, info.split("\n").length);
        assertNull(BaseTools.getExceptionInfo(null));

        // rel_pid is read from the extra JSON. When it is missing or the text is not JSON, the
        // product id is returned unchanged.
        assertEquals("p9", BaseTools.getRelPid("gem_100", "{\"rel_pid\":\"p9\"}"));
        assertEquals("gem_100", BaseTools.getRelPid("gem_100", "{\"other\":1}"));
        assertEquals("gem_100", BaseTools.getRelPid("gem_100", "not json"));
    }
}
