/*
 * Reads the device serial number by calling the hidden android.os.SystemProperties.get(String)
 * through reflection. It tries a fixed list of properties in order and falls back to Build.SERIAL.
 * getSerialNumber returns the first non-empty value, or null. checkSerialNumber compares a given
 * string with each source in the same order and returns true on the first match. Both methods
 * catch reflection failures, print them, and return null or false.
 */
package com.brilerio.regalutilitylib;

import android.os.Build;

import java.lang.reflect.Method;

/**
 * 此功能類透過Java反射呼叫android.os.SystemProperties，依序從多個系統屬性取得裝置序號
 *
 * 如何使用此類別:
 * import com.brilerio.regalutilitylib.Device;
 *
 * String num = Device.getSerialNumber();
 * boolean result = Device.checkSerialNumber("裝置號碼");
 */

public class Device {

    public static String getSerialNumber() {
        String serialnumber = null;
        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            // get is static, so invoke ignores the receiver passed to it. An empty result is
            // treated as "not set" and makes the code try the next property.
            serialnumber = (String) get.invoke(c, "persist.sys.product.serialno");
            if (serialnumber.equals("")) {
                serialnumber = (String) get.invoke(c, "gsm.sn1");
            }
            if (serialnumber.equals(""))
                serialnumber = (String) get.invoke(c, "ril.serialnumber");
            if (serialnumber.equals(""))
                serialnumber = (String) get.invoke(c, "ro.serialno");
            if (serialnumber.equals(""))
                serialnumber = (String) get.invoke(c, "sys.serialnumber");
            // If Build.SERIAL is null, the next equals call throws, and the catch turns the result
            // into null.
            if (serialnumber.equals(""))
                serialnumber = Build.SERIAL;
            // 所有來源皆取不到序號時回傳null
            if (serialnumber.equals(""))
                serialnumber = null;
        } catch (Exception e) {
            e.printStackTrace();
            serialnumber = null;
        }
        return serialnumber;
    }

    /**
     * A null strsn throws at the first equals; the exception is caught and the method returns
     * false.
     */
    public static boolean checkSerialNumber(String strsn) {
        // 反射装置SN取得方式
        Class<?> c = null;
        String serialnumber = null;
        boolean result = false;

        try {
            c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class);
            serialnumber = (String) get.invoke(c, "persist.sys.product.serialno");
            // Calling equals on strsn keeps a null property value from throwing, and an empty
            // strsn matches the first property that reads as an empty string.
            if (strsn.equals(serialnumber)) {
                result = true;
                return true;
            }

            serialnumber = (String) get.invoke(c, "gsm.sn1");
            if (strsn.equals(serialnumber)) {
                result = true;
                return true;
            }

            serialnumber = (String) get.invoke(c, "ril.serialnumber");
            if (strsn.equals(serialnumber)) {
                result = true;
                return true;
            }

            serialnumber = (String) get.invoke(c, "ro.serialno");
            if (strsn.equals(serialnumber)) {
                result = true;
                return true;
            }

            serialnumber = (String) get.invoke(c, "sys.serialnumber");
            if (strsn.equals(serialnumber))
            {
                result = true;
                return true;
            }

            serialnumber = Build.SERIAL;
            if (strsn.equals(serialnumber)) {
                result = true;
                return true;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached only when no source matched or an exception was caught, so the result is false.
        return result;
    }
}
