/*
 * Static helpers that read app package info, device identifiers, screen shape and time zone.
 * Failed package lookups fall back to fixed values or the current time. The advertising ID is
 * fetched on a separate thread and delivered through a callback.
 */
package com.dalvevo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.util.Pair;
import android.view.Display;

import com.dalvevo.android.internal.CallBack;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

public final class CommonUtil {
    private static final String TAG = CommonUtil.class.getSimpleName();

    /**
     * Returns versionCode as a decimal string, so 42 gives "42". If the lookup fails it returns
     * "1.0", the same default as getAppVersionName.
     */
    public static String getAppCode(Context context) {
        String res = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = Integer.toString(pInfo.versionCode);
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
        return res;
    }

    public static String getAppVersionName(Context context) {
        String res = "1.0";
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            res = pInfo.versionName;
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
        }
        return res;
    }

    // 앱 최초 설치 시각(ms), 실패 시 현재 시각
    public static String getInstallTime(Context context) {
        String installTime;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long installTimes = pInfo.firstInstallTime;
            // Wrapping the value in a Date and calling getTime returns the same millisecond value,
            // so the result is firstInstallTime as a decimal string; getLastUpdateTime works the
            // same way.
            installTime = Long.toString(new Date(installTimes).getTime());
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
            installTime = Long.toString(new Date().getTime());
        }
        return installTime;
    }

    // 앱 마지막 업데이트 시각(ms), 실패 시 현재 시각
    public static String getLastUpdateTime(Context context) {
        String lastUpdatetime;
        try {
            PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            long lastUpdatetimes = pInfo.lastUpdateTime;
            lastUpdatetime = Long.toString(new Date(lastUpdatetimes).getTime());
        } catch (Exception e) {
            LoggerUtil.e(TAG, e.getMessage());
            lastUpdatetime = Long.toString(new Date().getTime());
        }
        return lastUpdatetime;
    }

    // 광고 ID와 광고 추적 허용 여부를 별도 스레드에서 조회
    public static void getAdvertiserId(final Context context, final CallBack.WithPair<Boolean, String> callBack) {
        // Runs off the calling thread because the advertising ID lookup blocks, and the callback
        // also runs on this worker thread. The pair is (tracking allowed, which is not limited
        // tracking; ID). If the Play services class is missing or the lookup fails, the error is
        // only logged and the callback is never called.
        Thread thread = new Thread() {
            @Override
            public void run() {
                try {
                    Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    callBack.run(new Pair<Boolean, String>(!adInfo.isLimitAdTrackingEnabled(), adInfo.getId()));
                } catch (Exception e) {
                    LoggerUtil.e(TAG, e.getMessage());
                }
            }
        };
        thread.start();
    }

    // 기기 정보로 의사 고유 ID 생성
    public static String getUniquePseudoID() {
        // Builds "35" plus seven digits, each a Build field length mod 10. A 12-character BOARD,
        // for example, adds '2', so the string is always nine characters long.
        String m_szDevIDShort = "35" +
                Build.BOARD.length() % 10 + Build.BRAND.length() % 10 +
                Build.CPU_ABI.length() % 10 + Build.DEVICE.length() % 10 +
                Build.MANUFACTURER.length() % 10 + Build.MODEL.length() % 10 +
                Build.PRODUCT.length() % 10;

        // SERIAL is read by reflection. If that fails, the fixed text "serial" is hashed instead,
        // so the UUID then depends only on the Build field lengths. The two String hash codes are
        // widened to long as the UUID's high and low halves.
        String serial = null;
        try {
            serial = android.os.Build.class.getField("SERIAL").get(null).toString();
            return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
        } catch (Exception e) {
            serial = "serial";
            LoggerUtil.e(TAG, e.getMessage());
        }
        return new UUID(m_szDevIDShort.hashCode(), serial.hashCode()).toString();
    }

    // 화면 방향: 1 세로, 2 가로, 3 정사각형
    private static int getScreenOrientation(Activity activity) {
        // Compares raw display width and height: 1080x1920 gives 1 (portrait), 1920x1080 gives 2,
        // and equal sides give 3.
        int SCREEN_ORIENTATION_PORTRAIT = 1;
        int SCREEN_ORIENTATION_LANDSCAPE = 2;
        int SCREEN_ORIENTATION_SQUARE = 3;
        int mOrientation;

        Display display = activity.getWindowManager().getDefaultDisplay();
        // 너비와 높이를 비교해 방향을 결정한다
        if (display.getWidth() == display.getHeight()) {
            mOrientation = SCREEN_ORIENTATION_SQUARE;
        } else {
            if (display.getWidth() < display.getHeight()) {
                mOrientation = SCREEN_ORIENTATION_PORTRAIT;
            } else {
                mOrientation = SCREEN_ORIENTATION_LANDSCAPE;
            }
        }

        return mOrientation;
    }

    /**
     * Uses the same value 1 as getScreenOrientation, so a square screen counts as not portrait.
     */
    public static boolean isOrientationPortrait(Activity activity) {
        int SCREEN_ORIENTATION_PORTRAIT = 1;
        return getScreenOrientation(activity) == SCREEN_ORIENTATION_PORTRAIT;
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static String getTimeZone() {
        // format uses the SimpleDateFormat's own zone, which is the default time zone, not the
        // calendar's GMT zone. The result is therefore the device zone's short name for the
        // current instant.
        Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"), Locale.getDefault());// 현재의 GMT설정 기본 로케일로부터 얻는다
        SimpleDateFormat date = new SimpleDateFormat("z", Locale.getDefault());// SimpleDateFormat 날짜 출력값의형태를 지정
        String localTime = date.format(calendar.getTime());

        return localTime;
    }
}
