/*
 * Static helpers used by the app: storage paths, creating and reading files, format checks on
 * user-id strings, MAC address lookup, string emptiness and display length, locale region, and
 * network connectivity. usrIdPath builds on sdCardPath and createDir to produce a directory that
 * is known to exist. getWIFIMac reads the Wi-Fi MAC from three sources in turn. It may switch
 * Wi-Fi on for the lookup and switches it back off afterwards if it was off at the start.
 */
package com.solnenix.utils;

import android.content.Context;
import android.content.res.Resources;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;

import com.solnenix.MainActivity;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;

public class Utils {

    /**
     * check whether external storage is mounted
     */
    public static boolean sdCardExists() {
        return Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED);
    }

    /**
     * get SD cards path
     */
    public static String sdCardPath() {
        String path = null;
        if (sdCardExists()) {
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        }

        return path;
    }

    /**
     * get usr id dir. If no SD card is mounted, the parent of the cache dir is
     * used instead; the dir ".edfsgdgdsffs111111" is created there if needed.
     */
    public static String usrIdPath() {
        String path = sdCardPath();
        if (path == null) {
            // Needs MainActivity.ctx to be set. Cutting at the last separator gives the cache
            // dir's parent, e.g. "/data/data/pkg/cache" becomes "/data/data/pkg".
            path = MainActivity.ctx.getCacheDir().getAbsolutePath();
            if (path != null && !path.equals(""))
                path = path.substring(0, path.lastIndexOf(File.separator));
        }
        if (path != null) {
            path += File.separator + ".edfsgdgdsffs111111";
            // Returns null when the dir cannot be created, so callers get either an existing
            // directory path or null.
            if (createDir(path))
                return path;
        }

        return null;
    }

    /**
     * create dir, if dir is not exits, will be create it.
     */
    public static boolean createDir(String dirPath) {
        boolean result = false;
        if (dirPath != null && !dirPath.equals("")) {
            File file = new File(dirPath);
            if (file.exists())
                result = true;
            else
                result = file.mkdir();
        }

        return result;
    }

    /**
     * create file if it does not exist yet.
     */
    public static boolean createFile(String filePath) throws IOException {
        boolean result = false;
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists())
                result = true;
            else
                result = file.createNewFile();
        }

        return result;
    }

    /**
     * read file.读取文件
     */
    public static String readFile(String filePath) throws Exception {
        String result = null;
        if (filePath != null && !filePath.equals("")) {
            File file = new File(filePath);
            if (file.exists()) {
                BufferedReader reader = null;
                StringBuffer strBuffer = new StringBuffer();
                try {
                    reader = new BufferedReader(new FileReader(file));
                    if (reader != null) {
                        String tmpLine = null;
                        // readLine strips line terminators, so lines are joined with no separator:
                        // a file holding "a\nb" yields "ab". A missing file yields null rather
                        // than an empty string.
                        while ((tmpLine = reader.readLine()) != null)
                            strBuffer.append(tmpLine);
                        // Closing and nulling the reader here means the finally block closes it
                        // only when reading threw.
                        reader.close();
                        reader = null;
                    }
                } finally {
                    if (reader != null)
                        reader.close();
                }
                result = strBuffer.toString();
            }
        }

        return result;
    }

    /**
     * check if localUsrId's format is right.
     */
    public static String[] checkLocalUsrId(String localUsrId) {
        String[] array = null;
        if (localUsrId != null && !localUsrId.equals("")) {
            // "K1,abc" gives two parts and is accepted, while "K1" gives null. split drops
            // trailing empty strings, so "K1," also has one part and gives null.
            array = localUsrId.split(",");
            if (array == null || array.length < 2)
                array = null;
        }

        return array;
    }

    /**
     * check usr id
     */
    public static boolean checkUsrId(String usrId) {
        return (usrId != null && usrId.startsWith("K"));
    }

    /**
     * get eth mac
     */
    public static String getEthMac() {
        // Any read failure, such as a missing eth0, is swallowed and leaves the result null.
        String ethMac = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();
        try {
            File file = new File("/sys/class/net/eth0/address");
            br = new BufferedReader(new FileReader(file));
            String temp = null;
            while ((temp = br.readLine()) != null)
                sb.append(temp);
            ethMac = sb.toString();
        } catch (Exception ex) {
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                }
            }
        }

        return ethMac;
    }

    /**
     * get WIFI mac
     */
    public static String getWIFIMac(WifiManager wifiManager) {
        String wifiMac = null;
        BufferedReader br = null;
        StringBuilder sb = new StringBuilder();

        // flag keeps the starting Wi-Fi state so that the end of the method can undo any switch-on
        // made here.
        boolean flag = wifiManager.isWifiEnabled();
        // At most three enable attempts, each followed by a 3-second sleep, so the calling thread
        // can block for about nine seconds.
        for (int i = 0; i < 3 && !flag; i++) {
            wifiManager.setWifiEnabled(true);
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
            }
        }

        if (wifiManager.isWifiEnabled()) {
            try {
                File file = new File("/sys/class/net/wlan0/address");
                br = new BufferedReader(new FileReader(file));
                String temp = null;
                while ((temp = br.readLine()) != null)
                    sb.append(temp);
                wifiMac = sb.toString();
            } catch (Exception ex) {
            } finally {
                if (br != null) {
                    try {
                        br.close();
                    } catch (IOException e) {
                    }
                }
            }

            // Fallback order: the sysfs address file first, then WifiInfo, then the system
            // property read below.
            if (wifiMac == null || wifiMac.equals("")) {
                WifiInfo info = wifiManager == null ? null : wifiManager
                        .getConnectionInfo();
                if (info != null) {
                    wifiMac = info.getMacAddress();
                }
            }

            if (wifiMac == null || wifiMac.equals("")) {
                try {
                    // SystemProperties is reached by reflection. Passing the Class object as the
                    // receiver works because get is static and invoke ignores the receiver for
                    // static methods.
                    Class<?> c = Class.forName("android.os.SystemProperties");
                    Method get = c.getMethod("get", String.class);
                    wifiMac = (String) get.invoke(c, "ubootenv.var.ethaddr");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Wi-Fi is turned off only if it was off on entry, whether or not a MAC was found.
        if (!flag)
            wifiManager.setWifiEnabled(false);

        return wifiMac;
    }

    /**
     * check char sequence is not null
     */
    public static boolean StringIsFull(String sl) {
        return (sl != null && !sl.equals(""));
    }

    /**
     * check char sequence is null
     */
    public static boolean StringIsEmpty(String sl) {
        return (sl == null || sl.equals(""));
    }

    /**
     * check mobile phone is set 'Chinese'
     */
    @SuppressWarnings("deprecation")
    public static boolean languageCN(Context act) {
        boolean result = false;
        if (act != null) {
            Resources res = act.getResources();
            if (res != null) {
                // Tests the locale's country code, not its language: CN, TW or HK give true, and
                // any other country gives false even when the language is Chinese.
                String language = res.getConfiguration().locale.getCountry();
                if (language != null
                        && (language.equals("CN") || language.equals("TW") || language.equals("HK")))
                    result = true;
            }
        }

        return result;
    }

    /**
     * get String length
     */
    public static int getStrLength(String s) {
        int valueLength = 0;
        String chinese = "[\u4e00-\u9fa5]";
        for (int i = 0; i < s.length(); i++) {
            // Each step takes one UTF-16 unit, so a surrogate pair counts as two units of 1 each.
            String temp = s.substring(i, i + 1);
            if (temp.matches(chinese)) {
                valueLength += 2;
            } else {
                valueLength += 1;
            }
        }

        return valueLength;
    }

    /**
     * get Network status, connected or not
     */
    public static boolean isNetworkOK(Context context) {
        boolean flag = false;
        if (context != null) {
            try {
                // Any exception while querying, such as a missing network-state permission, leaves
                // the result false.
                ConnectivityManager conManager = (ConnectivityManager) context
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = conManager.getActiveNetworkInfo();
                if (networkInfo != null)
                    flag = networkInfo.isConnected();
            } catch (Exception e) {
            }
        }

        return flag;
    }

}
