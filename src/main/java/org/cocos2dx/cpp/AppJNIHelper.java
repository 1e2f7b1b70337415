/*
 * Connects native game code to Android device and platform services through static methods. It
 * builds device-identification strings from telephony, reflective dual-slot lookups, the Wi-Fi MAC
 * and a persisted random UUID, and joins them as '&key:value' text for the caller to parse. The
 * UUID is mirrored across up to three files (internal storage, the external storage root and a
 * public external directory) and cached in sID, so later calls skip the file work. A background
 * ping loop and the simulator check send results back through native methods, and the loop runs
 * until stopStatPing clears needPing. Most methods read Cocos2dxHelper.getActivity(), so they need
 * a live activity.
 */
package org.cocos2dx.cpp;

import android.Manifest;
import android.app.AppOpsManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import com.facebook.appevents.AppEventsConstants;
import com.facebook.appevents.AppEventsLogger;
import com.topfun.tool.LocalNotification;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.math.BigDecimal;
import java.util.Currency;
import java.util.Date;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxHelper;
import org.cocos2dx.plugin.PluginWrapper;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppJNIHelper {
    /**
     * Created lazily by the first purchase log and reused afterwards.
     */
    private static AppEventsLogger eventLogger = null ;
    /**
     * Volatile because the ping thread reads it while stopStatPing writes it from another thread;
     * nothing in this class sets it back to true, so pinging cannot restart once stopped.
     */
    private static volatile boolean needPing = true ;
    private static String LOG_TAG = "AppJNIHelper";
    /**
     * LogD output is dropped unless this is true; LogE is not gated by it.
     */
    private static boolean DEBUG = false;
    protected static void LogE(String msg, Exception e) {
        Log.e(LOG_TAG, msg, e);
        e.printStackTrace();
    }

    protected static void LogD(String msg) {
        if (DEBUG) Log.d(LOG_TAG, msg);
    }

    /**
     * Returns model, OS release, an optional pair of slot IMEIs, the Wi-Fi MAC and the primary
     * IMEI as one '&'-joined string, or "" in any failing case. On 6.0+ without READ_PHONE_STATE
     * it fires the runtime permission request with request code 3 and returns "" at once, so the
     * caller has to call again after the user answers.
     */
    public static String getIMEI() {
        String ret = "";
        try {
            //判断SDK版本是否大于6.0
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //如果没有权限则申请权限
                if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(),
                        Manifest.permission.READ_PHONE_STATE)
                        != PackageManager.PERMISSION_GRANTED) {
                    //申请权限
                    ActivityCompat.requestPermissions(Cocos2dxHelper.getActivity(),
                            new String[]{Manifest.permission.READ_PHONE_STATE},
                            3);
                    return ret;
                }
            }

            TelephonyManager telephonyManager = (TelephonyManager) (Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE));
            String imeiInfo = telephonyManager.getDeviceId();

            boolean isImeiExist = false;
            // A null or empty device id skips check and leaves isImeiExist false, which makes the
            // whole result "".
            if (!TextUtils.isEmpty(imeiInfo)) {
                isImeiExist = check(imeiInfo);
            }

            // Example with both slots found:
            // "model:X&version_release:9&imei1:A&imei2:B&mac:aabbccddeeff&imei:A".
            String modelInfo = "model:" + Build.MODEL + "&version_release:" + Build.VERSION.RELEASE;

            String[] imeis = getimei();
            // Slot IMEIs are appended only as a pair; if either slot is null, neither is added.
            if(imeis[0] != null && imeis[1] != null ){
                modelInfo += "&imei1:" + imeis[0];
                modelInfo += "&imei2:" + imeis[1];
            }

            modelInfo += "&mac:" + getWifiMac();

            // Everything gathered so far is discarded unless the primary IMEI passed check.
            if(isImeiExist){
                //imei有效时附加imei
                modelInfo += "&imei:" + imeiInfo;
                ret = modelInfo;
            }
            else
            {
                //imei无效时返回空串
                ret = "";
            }
        } catch (Exception e) {
            // Any exception, such as a SecurityException from getDeviceId, gives "" rather than
            // partial data.
            ret = "";
        }
        return ret;
    }

    /**
     * Opens this app's system settings page when phone-state access looks blocked, and returns ""
     * in every case. Below 6.0 the page always opens. On 6.0+ it opens when the runtime permission
     * is not granted, or when the permission is granted but AppOps reports the read-phone-state
     * operation as ignored.
     */
    public static String getIMEIPermisson(){
        String ret = "" ;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            //读取手机客户端imei权限是否被禁止
            if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(), Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null));
                Cocos2dxHelper.getActivity().startActivity(intent);
                // Returning here means the AppOps check below runs only when the runtime
                // permission is granted.
                return ret ;
            }

            //判断当前是否有读取手机状态权限
            int checkOp = ((AppOpsManager) Cocos2dxHelper.getActivity()
                    .getSystemService(Context.APP_OPS_SERVICE)).checkOp(AppOpsManager.OPSTR_READ_PHONE_STATE,
                    android.os.Process.myUid(), Cocos2dxHelper.getActivity().getPackageName());
            // Only MODE_IGNORED opens settings; any other AppOps mode falls through and nothing is
            // shown.
            if (checkOp == AppOpsManager.MODE_IGNORED) {
                Intent intent = new Intent();
                intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                intent.setData(Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null));
                Cocos2dxHelper.getActivity().startActivity(intent);
            }
        }else{
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setData(Uri.fromParts("package", Cocos2dxHelper.getActivity().getPackageName(), null));
            Cocos2dxHelper.getActivity().startActivity(intent);
        }

        return ret ;
    }

    private static boolean check(String imei)
    {
        // Rejects the empty string and the all-zero ids of 15 and 14 digits; any other value
        // passes, however short.
        boolean imeiCorrect = true;
        if(imei.isEmpty())
            imeiCorrect = false;
        else if( imei.equals("000000000000000") )
            imeiCorrect = false;
        else if( imei.equals("00000000000000") )
            imeiCorrect = false;
        return imeiCorrect;
    }

    /**
     * FILENAME is used both in internal storage and in the external storage root; FILENAME2 goes
     * in the DIRNAME public directory, or in the root when that directory cannot be made.
     */
    private static final String DIRNAME = ".com.gapqq.game";
    private static final String FILENAME = ".gapqq_account_install.dat";
    private static final String FILENAME2 = ".gapqqacount.dat";

    /**
     * Cached install UUID; once getDeviceInfo sets it, the value is reused for the life of the
     * process.
     */
    private static String sID  = null ;
    /**
     * Returns the install UUID, the first cpuinfo value, the Android ID, IMSI, SIM serial and
     * build serial as one '&'-joined string. On 6.0+ without READ_PHONE_STATE it returns "" before
     * any file is touched. The UUID is kept in sync across its files, so if any one copy survives
     * (for example after internal storage is cleared), the same id is written back to the others.
     */
    public static String getDeviceInfo()
    {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(Cocos2dxHelper.getActivity(),
                    Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {
                return "";
            }
        }
        // Only a call that finds sID unset does file work; later calls reuse the cached value.
        if (sID == null) {
            try {
                File internalFile = new File(Cocos2dxHelper.getActivity().getFilesDir(), FILENAME);

                LogD("getUuid installation3 isExternalStorageReadable = " + isExternalStorageReadable() +
                        " isExternalStorageWritable = " + isExternalStorageWritable());
                // When external storage is mounted read-write, the id is mirrored to three places;
                // otherwise only the internal file is used.
                if(isExternalStorageReadable() && isExternalStorageWritable()) {

                    File externalStorageInternalFile = new File(Environment.getExternalStorageDirectory(), FILENAME);

                    File file = new File(Environment.getExternalStoragePublicDirectory(DIRNAME).toString());
                    LogD("getUuid installation : " + file.getPath());
                    boolean hasFile = false;
                    // mkdirs can fail, for example without storage access; hasFile then routes
                    // FILENAME2 to the external storage root instead.
                    if( !file.exists() ) {
                        LogD("getUuid installation3 has not file");
                        hasFile = file.mkdirs();
                        LogD("getUuid installation3 create " + hasFile);
                    }else{
                        hasFile = true;
                    }

                    File externalStorageInternalFile2 = hasFile
                            ? new File(Environment.getExternalStoragePublicDirectory(DIRNAME), FILENAME2)
                            : new File(Environment.getExternalStorageDirectory(), FILENAME2);

                    LogD("getUuid installation1 : " +internalFile.getPath());
                    LogD("getUuid installation2 : " +externalStorageInternalFile.getPath());
                    LogD("getUuid installation3 : " +externalStorageInternalFile2.getPath());
                    boolean hasCorrectData = false;
                    sID = null;

                    //3个文件一个存在就使用存在的
                    boolean allMissing = !internalFile.exists() && !externalStorageInternalFile.exists() && !externalStorageInternalFile2.exists();
                    if( allMissing )
                    {
                        LogD("all empty");
                        //创建
                        writeInstallationFile(internalFile, "");
                        sID = readInstallationFile(internalFile);

                        writeInstallationFile(externalStorageInternalFile, sID);
                        writeInstallationFile(externalStorageInternalFile2, sID);
                    }
                    else {
                        LogD("getUuid has one not empty");
                        String fileContent = "";
                        // Copies are tried in this order: the public-directory file, then the
                        // external root file, then the internal file. The first one holding a
                        // 36-character value wins and is written over the other two.
                        if (externalStorageInternalFile2.exists()) {
                            fileContent = readInstallationFile(externalStorageInternalFile2);
                            LogD("installation3 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                            // 36 is the length of UUID.randomUUID().toString(): 8+4+4+4+12 hex
                            // digits plus four hyphens. Any other length is treated as unusable.
                            if (!fileContent.isEmpty() && fileContent.length() == 36) {
                                writeInstallationFile(externalStorageInternalFile, fileContent);
                                writeInstallationFile(internalFile, fileContent);
                                hasCorrectData = true;
                            }
                        }

                        if (!hasCorrectData && externalStorageInternalFile.exists()) {
                            fileContent = readInstallationFile(externalStorageInternalFile);
                            LogD("installation2 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                            if (!fileContent.isEmpty() && fileContent.length() == 36) {
                                writeInstallationFile(externalStorageInternalFile2, fileContent);
                                writeInstallationFile(internalFile, fileContent);

                                hasCorrectData = true;
                            }
                        }

                        if (!hasCorrectData && internalFile.exists()) {
                            fileContent = readInstallationFile(internalFile);
                            LogD("installation1 fileContent = " + fileContent + " fileContent lenght = " + fileContent.length());
                            if (!fileContent.isEmpty() && fileContent.length() == 36) {
                                writeInstallationFile(externalStorageInternalFile, fileContent);
                                writeInstallationFile(externalStorageInternalFile2, fileContent);

                                hasCorrectData = true;
                            }
                        }

                        // If no copy held a valid value, a new UUID replaces all three, so the
                        // previous id is lost.
                        if (hasCorrectData && !fileContent.isEmpty())
                        {
                            LogD("hasCorrectData is true");
                            sID = fileContent;
                        }
                        else {
                            LogD("hasCorrectData is false");
                            writeInstallationFile(internalFile, "");
                            sID = readInstallationFile(internalFile);

                            writeInstallationFile(externalStorageInternalFile, sID);
                            writeInstallationFile(externalStorageInternalFile2, sID);
                        }
                    }
                }
                else
                {
                    // Without usable external storage, the internal file is created on first run
                    // and regenerated whenever its content is not 36 characters long.
                    if( !internalFile.exists() )
                        writeInstallationFile(internalFile,"");
                    sID = readInstallationFile(internalFile);
                    LogD("getUuid  sID1 : " +sID);
                    if( sID.isEmpty() || sID.length() != 36 )
                    {
                        writeInstallationFile(internalFile,"");
                        sID = readInstallationFile(internalFile);
                    }
                }
            }catch (Exception e )
            {
                // An exception leaves sID as it was before the attempt and shows up only when
                // DEBUG is on.
                LogD("getUuid  Exception : " + e.toString() );
            }
        }

        LogD("getUuid  sID length : " +sID.length()+ "sid = " +sID );

        // Example: "&uuid:<36
        // chars>&cpu:...&android_id:...&imsi:...&SimSerialNumber:...&SerialNumber:...". Java
        // string concatenation turns a null getter result into the text "null".
        String outID = "";
        outID += "&uuid:" + sID ;
        outID += "&cpu:" + getCpu();

        outID += "&android_id:" + getAndroidID();
        outID += "&imsi:" + getIMSI() ;

        outID += "&SimSerialNumber:" + getSimSerialNumber() ;
        outID += "&SerialNumber:" +getSerialNumber() ;

        LogD("getUuid  outID : " + outID );
        return outID;
    }

    /**
     * Reads the whole file into one String with the platform default charset; any IOException,
     * including a missing file, gives "".
     */
    private static String readInstallationFile(File installation) {
        try {
            RandomAccessFile f = new RandomAccessFile(installation, "r");
            byte[] bytes = new byte[(int) f.length()];
            f.readFully(bytes);
            f.close();
            return new String(bytes);
        } catch (IOException ex) {
            LogD("readInstallationFile err " + ex.toString());
            return "";
        }
    }

    /**
     * Replaces any previous content with val, or with a fresh random UUID when val is empty.
     * Errors are only logged through LogD, so a failed write becomes visible only when a later
     * read returns "" or the old content.
     */
    private static void writeInstallationFile(File installation,String val) {
        try (FileOutputStream out = new FileOutputStream(installation)) {
            if( val.isEmpty() )
                out.write(UUID.randomUUID().toString().getBytes());
            else
                out.write(val.getBytes());
        } catch (IOException ex) {
            LogD("writeInstallationFile err " + ex.toString());
        }
    }

    public static boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        // Only MEDIA_MOUNTED counts as writable; a read-only mount returns false here but true
        // from isExternalStorageReadable.
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }

    /* Checks if external storage is available to at least read */
    public static boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }

    private static String getAndroidID(){
        String androidId = "" ;
        try {
            // Settings.Secure.getString returns null when the setting has no value, so the result
            // can be null as well as "".
            androidId = Settings.Secure.getString(Cocos2dxHelper.getActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
        }catch (Exception e ){
            Log.e("getAndroidID" , " Exception : " + e.toString());
            e.printStackTrace();
        }
        return androidId ;
    }

    public static String getSimSerialNumber()
    {
        // Unlike getIMSI, nothing here catches exceptions, so a failure propagates to the caller;
        // getDeviceInfo reaches this call only after its permission check on 6.0+.
        TelephonyManager tm = (TelephonyManager) Cocos2dxHelper.getActivity().
                getSystemService(Context.TELEPHONY_SERVICE);
        return tm.getSimSerialNumber();
    }


    public static String getSerialNumber()
    {
        // Read from a static build field, with no permission check of its own.
        return Build.SERIAL;
    }

    //CPU型号
    private static String getCpu()
    {
        String line = null;
        FileReader fileReader = null;
        BufferedReader bufferedReader = null;
        try {
            fileReader = new FileReader("/proc/cpuinfo");
            bufferedReader = new BufferedReader(fileReader);
            // Takes the text after the first colon-plus-whitespace on the first line of
            // /proc/cpuinfo. For example, "Processor\t: AArch64 Processor rev 4" gives "AArch64
            // Processor rev 4". If the file cannot be opened or read, line stays null.
            String[] array = bufferedReader.readLine().split(":\\s+", 2);
            line = array[1];
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return line;
        } catch (IOException e) {
            e.printStackTrace();
            return line;
        } finally {
            try {
                fileReader.close();
                bufferedReader.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        return line;
    }
    //IMSI
    private static String getIMSI()
    {
        String ret = "" ;
        try {
            TelephonyManager telephonyManager = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            // getSubscriberId may return null, for example with no SIM present, and that null is
            // passed through; only exceptions are mapped to "".
            ret = telephonyManager.getSubscriberId();
        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret ;
    }
    //MAC地址
    private static String getWifiMac()
    {
        String ret = "" ;
        try {
            WifiManager wifi = (WifiManager) Cocos2dxHelper.getActivity().getSystemService(Context.WIFI_SERVICE);
            if(wifi != null ){
                WifiInfo winfo = wifi.getConnectionInfo();
                if(winfo != null && winfo.getMacAddress() != null) {
                    // Colons are stripped, so "aa:bb:cc:dd:ee:ff" becomes "aabbccddeeff"; a
                    // missing service, connection info or address leaves "".
                    ret = winfo.getMacAddress().replaceAll(":", "");
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            ret = "";
        }
        return ret ;
    }

    public static void openURL(String url)
    {
        // Sends a VIEW intent pinned to the com.android.browser component instead of letting the
        // system pick a handler. If that component is absent, startActivity throws
        // ActivityNotFoundException, which this method does not catch.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        QQGapleAppActivity.getContext().startActivity(intent);
    }

    public static boolean isNetworkReachable()
    {
        // True only when there is an active network and it reports itself available; any exception
        // gives false.
        boolean ok = false;
        try{
            ConnectivityManager manager = (ConnectivityManager)Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();
            if(networkInfo != null){
                ok = networkInfo.isAvailable();
            }
        } catch(Exception e) {
            ok = false;
        }
        return ok;
    }

    public static void copyStrToClip(final String copyStr)
    {
        try {
            // Posts the clipboard write to the main thread and returns at once. Failures in either
            // place are swallowed, so the caller gets no signal. "mytext" is only the clip's
            // label.
            PluginWrapper.runOnMainThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        ClipboardManager clipboard = (ClipboardManager) Cocos2dxHelper.getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                        ClipData clip = ClipData.newPlainText("mytext", copyStr);
                        clipboard.setPrimaryClip(clip);
                    } catch (Exception e) {
                    }
                }
            });
        }
        catch (Exception e)
        {

        }
    }

    public static String getStrFromClip()
    {
        return "" ;
    }

    public static int getNetworkType()
    {
        // Result codes: -1 for no active network, 99 for Wi-Fi, the NetworkInfo subtype for mobile
        // (a TelephonyManager NETWORK_TYPE_* value, e.g. 13 for LTE), and 0 for other types or on
        // error. A mobile network of unknown subtype also gives 0.
        int ret = 0;

        try{
            ConnectivityManager manager = (ConnectivityManager)Cocos2dxHelper.getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = manager.getActiveNetworkInfo();

            if (networkInfo == null) {
                ret = -1;
                return ret ;
            }
            if (networkInfo.getType() == ConnectivityManager.TYPE_WIFI) {
                ret = 99;
            }
            else if (networkInfo.getType() == ConnectivityManager.TYPE_MOBILE) {
                ret = networkInfo.getSubtype();
            }
            else {
                ret = 0;
            }
        } catch(Exception e) {
            ret = 0;
        }
        return ret;
    }

    /**
     * Reports 1 to native code when Build shows an Android emulator, else 0.
     */
    public static void checkSimulator() {
        // Any one of the four Build markers is enough; these are substring and prefix tests, so
        // any product name containing "sdk" counts.
        boolean simulator = Build.FINGERPRINT.startsWith("generic") || Build.HARDWARE.contains("goldfish")
                || Build.HARDWARE.contains("ranchu") || Build.PRODUCT.contains("sdk");
        nativeReportIsSimulator(simulator ? 1 : 0);
    }

    /**
     * The app's native library must provide this before checkSimulator runs, or the call throws
     * UnsatisfiedLinkError.
     */
    private static native void nativeReportIsSimulator(int val) ;

    public static void stopStatPing()
    {
        // The ping thread sees the change at its next loop check, which can be up to about a
        // minute later while it sleeps; a ping already running still reports its result.
        needPing = false ;
    }

    /**
     * Starts a thread that waits 5 s, then every 60 s runs the system ping binary (3 packets, 3 s
     * deadline) against pingUrl. Each round reports the summary text after "statistics" to native
     * code. The thread stops when needPing is false or it is interrupted during the 60 s wait.
     * Each call starts a new thread; a call made after stopStatPing exits after its 5 s wait
     * without pinging.
     */
    public static void getAveragePing(final String pingUrl)
    {
        try {
            Thread thread = new Thread(new Runnable() {
                @Override
                public void run() {
                    BufferedReader bufferedReader = null;
                    Process process = null;
                    try {
                        // An interrupt during the first delay ends the thread before any ping.
                        Thread.sleep(5 * 1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }


                    for (; ; ) {
                        try {
                            if( !needPing ) break;

                            // API 16 and below runs one command string through Runtime.exec. Newer
                            // versions use ProcessBuilder with separate arguments and stderr
                            // merged into stdout, so error text is read as well.
                            if (Build.VERSION.SDK_INT <= 16) {
                                String cmd = "/system/bin/ping -w 3 -c 3 " + pingUrl;
                                process = Runtime.getRuntime().exec(cmd);
                            } else {
                                ProcessBuilder processBuilder = new ProcessBuilder().
                                        command("/system/bin/ping", "-w", "3", "-c", "3", pingUrl).redirectErrorStream(true);
                                process = processBuilder.start();
                            }
                            bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream()));
                            String line = null;
                            StringBuffer sb = new StringBuffer();

                            int line_num = 0;
                            // Lines are joined with no separator, so the whole output becomes one
                            // string.
                            while ((line = bufferedReader.readLine()) != null) {
                                sb.append(line);
                                line_num++;
                            }
                            bufferedReader.close();

                            if (line_num > 0) {
                                String res = sb.toString();
                                // Example: output ending "--- host ping statistics ---3 packets
                                // transmitted, 3 received, 0% packet loss" gives pingRes "---3
                                // packets transmitted, 3 received, 0% packet loss". No match, or a
                                // match at index 0, skips the report.
                                int pos = res.lastIndexOf("statistics");
                                String target = "statistics";
                                if (pos > 0) {
                                    String pingRes = res.substring(target.length() + pos);
                                    pingRes = pingRes.trim();
                                    nativeReportPingVal(pingUrl, pingRes);
                                }
                            }

                            process.destroy();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Reached after both a successful round and an IOException, so a failed
                        // round is retried a minute later; an interrupt here ends the loop.
                        try {
                            Thread.sleep(60 * 1000);
                        } catch (InterruptedException e) {
                            break;
                        }


                    }

                }
            });
            thread.start();

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    /**
     * Receives the host string exactly as passed to getAveragePing, along with the trimmed
     * summary.
     */
    private static native void nativeReportPingVal(String strIP,String pingRes) ;

    /**
     * Tries five slot-lookup strategies in order and returns the first array whose two entries are
     * both non-null; if none gives a full pair, it returns two nulls. An exception escaping any
     * strategy ends the search with that empty result.
     */
    public static String[] getimei()
    {
        String[] imeis=new String[2];
        try
        {
            String arr[]=null;
            arr=getImeisunsang();
            // getImeisunsang values skip checkimei, unlike the later strategies, so any non-null
            // pair is accepted as it is.
            if(arr[0]!=null&&arr[1]!=null)
                return arr;



            arr=IMEI_initQualcommDoubleSim();
            if(arr[0]!=null&&arr[1]!=null)
                return arr;




            arr= IMEI_initMtkSecondDoubleSim();
            if(arr[0]!=null&&arr[1]!=null)
                return arr;




            arr= IMEI_initMtkDoubleSim();
            if(arr[0]!=null&&arr[1]!=null)
                return arr;




            arr= IMEI_initSpreadDoubleSim();
            if(arr[0]!=null&&arr[1]!=null)
                return arr;
        } catch (Exception e)
        {

        }

        return imeis;
    }

    static private boolean checkimei(String imei)
    {
        // Accepts lengths 11 through 19 inclusive: a 15-digit IMEI passes, a 10-character value
        // fails. The characters themselves are not checked.
        int length = imei.length();
        if(length > 10 && length < 20 )
            return true;
        return false;
    }

    static private String[] IMEI_initSpreadDoubleSim()
    {
        // Reflectively calls PhoneFactory.getServiceName("phone", 1) to get a second service name,
        // then reads a device id from the default telephony service and from that service. Each id
        // is trimmed and kept only if checkimei passes. An exception leaves that entry and all
        // later entries null.
        String[] deviceIds=new String[2];
        try
        {
            Class clazz = Class.forName("com.android.internal.telephony.PhoneFactory");

            Method method = clazz.getMethod("getServiceName", new Class[] { String.class, int.class });
            Object[] args=new Object[2];
            args[0] ="phone";
            args[1] =Integer.valueOf(1);
            String serviceName2 = (String)method.invoke(clazz, args);

            TelephonyManager tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            String deviceId1 =tm.getDeviceId().trim();
            if(checkimei(deviceId1))
                deviceIds[0] = deviceId1;

            TelephonyManager tm2 = (TelephonyManager) Cocos2dxHelper.getActivity().getSystemService(serviceName2);
            String deviceId2 = tm2.getDeviceId().trim();
            if(checkimei(deviceId2))
                deviceIds[1] = deviceId2;
        } catch (Exception e)
        {

        }

        return deviceIds ;
    }

    static private String[] IMEI_initMtkDoubleSim()
    {
        String[] deviceIds=new String[2];
        try
        {
            // If the Phone class cannot be loaded, the outer catch returns both entries null; the
            // 0 and 1 fallback below covers only missing fields, not a missing class.
            TelephonyManager tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);
            Class<?> c = Class.forName("com.android.internal.telephony.Phone");//指定包名及完整类名；
            Integer simId_1;
            Integer simId_2;
            try {
                Field fields1 = c.getField("GEMINI_SIM_1");//得到指定的字段；
                fields1.setAccessible(true);
                simId_1 = (Integer) fields1.get(null);
                Field fields2 = c.getField("GEMINI_SIM_2");//得到指定的字段；
                fields2.setAccessible(true);
                simId_2 = (Integer) fields2.get(null);
            } catch (Exception e) {
                //字段不存在时使用默认卡槽
                simId_1 = 0;
                simId_2 = 1;
            }

            // getDeclaredMethod finds only methods declared on TelephonyManager itself, not
            // inherited ones.
            Method method = TelephonyManager.class.getDeclaredMethod(
                    "getDeviceIdGemini",
                    int.class);
            String deviceId1 =((String) method.invoke(tm, simId_1)).trim();
            if(checkimei(deviceId1))
                deviceIds[0] = deviceId1;

            String deviceId2= ((String) method.invoke(tm, simId_2)).trim();
            if(checkimei(deviceId2))
                deviceIds[1] = deviceId2;
        }
        catch (Exception e) {}

        return deviceIds;
    }

    static private String[] IMEI_initMtkSecondDoubleSim()
    {
        // Resolves the slots the same way as IMEI_initMtkDoubleSim, but calls getDefault(int) to
        // get a TelephonyManager for each slot and asks it for its device id.
        String[] deviceIds=new String[2];
        try
        {
            TelephonyManager tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            Class<?> c = Class.forName("com.android.internal.telephony.Phone");//指定包名及完整类名；
            Integer simId_1;
            Integer simId_2;
            try {
                Field fields1 = c.getField("GEMINI_SIM_1");//得到指定的字段；
                fields1.setAccessible(true);
                simId_1 = (Integer) fields1.get(null);
                Field fields2 = c.getField("GEMINI_SIM_2");//得到指定的字段；
                fields2.setAccessible(true);
                simId_2 = (Integer) fields2.get(null);
            } catch (Exception e) {
                //字段不存在时使用默认卡槽
                simId_1 = 0;
                simId_2 = 1;
            }
            Method method = TelephonyManager.class.getMethod("getDefault", int.class);
            String deviceId1 = ((TelephonyManager) method.invoke(tm, simId_1)).getDeviceId().trim();
            if(checkimei(deviceId1))
                deviceIds[0] = deviceId1;
            String deviceId2= ((TelephonyManager) method.invoke(tm, simId_2)).getDeviceId().trim();
            if(checkimei(deviceId2))
                deviceIds[1] = deviceId2;

        }
        catch (Exception e) {}

        return deviceIds;
    }

    /**
     * Calls getDeviceId(int) on the "phone_msim" service through MSimTelephonyManager for slots 0
     * and 1, using the loop index as both slot and array index. If slot 0 throws, slot 1 is never
     * tried.
     */
    public static String[] IMEI_initQualcommDoubleSim() {
        String[] deviceIds=new String[2];
        try
        {
            TelephonyManager tm = (TelephonyManager)Cocos2dxHelper.getActivity().getSystemService(Context.TELEPHONY_SERVICE);

            String deviceId = null;
            Class<?> msm_cls = Class.forName("android.telephony.MSimTelephonyManager");
            Object msm_obj = Cocos2dxHelper.getActivity().getSystemService("phone_msim");
            Method msm_method = msm_cls.getMethod("getDeviceId", int.class);
            for (int x = 0; x < 2; x++) {
                deviceId = ((String) msm_method.invoke(msm_obj, x)).trim();
                if (checkimei(deviceId))
                    deviceIds[x] = deviceId;

            }

        } catch (Exception e) { }
        return deviceIds;
    }

    private static String[] getImeisunsang() {
        // Tries getDeviceIdGemini(int) for both slots, then plain getDeviceId(int) if the first
        // name fails. If slot 0 succeeds on the first attempt but slot 1 fails, the second attempt
        // overwrites slot 0 as well. A slot whose call returns null stays null.
        String[] imeiArray = new String[2];
        try {
            imeiArray[0] = getDeviceIdBySlot(Cocos2dxHelper.getActivity(), "getDeviceIdGemini", 0);
            imeiArray[1] = getDeviceIdBySlot(Cocos2dxHelper.getActivity(), "getDeviceIdGemini", 1);
        } catch (GeminiMethodNotFoundException e) {
            e.printStackTrace();

            try {
                imeiArray[0] = getDeviceIdBySlot(Cocos2dxHelper.getActivity(), "getDeviceId", 0);
                imeiArray[1] = getDeviceIdBySlot(Cocos2dxHelper.getActivity(), "getDeviceId", 1);
            } catch (GeminiMethodNotFoundException e1) {
                //Call here for next manufacturer's predicted method name if you wish
                e1.printStackTrace();
            }
        }

        return imeiArray;
    }

    /**
     * Looks up predictedMethodName(int) on the runtime class of the telephony service and invokes
     * it for slotID; a null return gives null. Any failure, including the method existing but
     * throwing, becomes GeminiMethodNotFoundException carrying the method name.
     */
    private static String getDeviceIdBySlot(Context context, String predictedMethodName, int slotID) throws GeminiMethodNotFoundException {
        String imei = null;
        TelephonyManager telephone = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            Class<?> telephonyClass = Class.forName(telephone.getClass().getName());
            Method method = telephonyClass.getMethod(predictedMethodName, int.class);
            Object deviceId = method.invoke(telephone, slotID);
            if (deviceId != null) {
                imei = deviceId.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw new GeminiMethodNotFoundException(predictedMethodName);
        }
        return imei;
    }

    /**
     * Checked exception that lets getImeisunsang tell a failed lookup apart from a null result and
     * move on to the next method name.
     */
    private static class GeminiMethodNotFoundException extends Exception {
        private static final long serialVersionUID = -996812356902545308L;

        public GeminiMethodNotFoundException(String info) {
            super(info);
        }
    }

    /**
     * Schedules a local notification secondsDelay seconds from now and returns the id of the
     * scheduled item. "at" is in epoch seconds: at 1,000,000 ms with a delay of 30, it is 1,000 +
     * 30 = 1,030. An empty title leaves the key out. A JSONException is only logged, and
     * scheduling still goes ahead with the keys put so far.
     */
    public static int scheduleNotify(String title, String msg, int secondsDelay, int id)
    {
        JSONObject option = new JSONObject();

        int notifyId = 0;
        try {
            option.put("smallIcon", "ic_stat_gcm");
            option.put("icon","icon");

            Date nowdt = new Date();
            long atSecond = nowdt.getTime() / 1000 + secondsDelay;
            option.put("at", atSecond);
            option.put("text", msg);
            option.put("id",id);

            if (!title.isEmpty()) {
                option.put("title", title);
            }
        } catch (JSONException e) {
            Log.d("AppJNIHelper", "scheduleNotify:JSONException");
            e.printStackTrace();
        }
        notifyId = LocalNotification.getInstance().schedule(option).getId();
        return notifyId ;
    }

    public static void cancelNofity(int nMsgId)
    {
        // Cancels the pending notification, then clears one already shown under the same id, so
        // the id is removed in either state.
        LocalNotification.getInstance().cancel(nMsgId);

        //清除掉已经到期被系统接管的
        JSONArray idarr = new JSONArray();
        idarr.put(nMsgId);
        LocalNotification.getInstance().clear(idarr);
    }

    /**
     * Logs a purchase of one item, using cost as the amount in the fixed currency below. For
     * example, cost 15000 becomes BigDecimal 15000, which is exact because the double holds an
     * integer. The logger is created from the current activity on first use.
     */
    public static void fbLogEventOfPurchaseSucess(int cost) {
        Log.d("AppJNIHelper", "fbLogEventOfPurchaseSucess + price = " + cost);
        if (eventLogger == null)
            eventLogger = AppEventsLogger.newLogger(Cocos2dxHelper.getActivity());

        //Cost Displayed in Facebook Analytics
        double price = cost;
        String currency = "IDR";
        Bundle parameters = new Bundle();
        parameters.putLong(AppEventsConstants.EVENT_PARAM_NUM_ITEMS, 1);
        //product content type id
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_TYPE, "product");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CONTENT_ID, "1000");
        parameters.putString(AppEventsConstants.EVENT_PARAM_CURRENCY, currency);
        //Track an in-app purchase
        BigDecimal purchaseDecimal = new BigDecimal(price);
        eventLogger.logPurchase(purchaseDecimal, Currency.getInstance(currency), parameters);
    }

}
