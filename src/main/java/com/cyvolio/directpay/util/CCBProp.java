/*
 * Reads settings from the ccbpayquery resource bundle, which is loaded once when the class is
 * first used, and returns them as strings, ints or doubles.
 */
package com.cyvolio.directpay.util;

import com.cyvolio.common.util.StringTools;

import java.util.ResourceBundle;

public class CCBProp {

    private static ResourceBundle resource = null;

    static {
        // If the bundle cannot be found, getBundle throws, the class fails to initialise, and
        // every later use of it fails.
        resource = ResourceBundle.getBundle("ccbpayquery");
    }

    public static String getProStr(String key) {
        // getString throws for an absent key, and only a present but empty value becomes "".
        String result = resource.getString(key);

        if (StringTools.isEmpty(result)) return "";
        return result;
    }

    public static int getProInt(String key) {
        //获取资源文件的属性

        System.out.println("key: " + key);

        String resultStr = resource.getString(key);

        if (StringTools.isEmpty(resultStr)) return 0;
        int result = 0;
        try {
            // Non-numeric text yields 0, the same as an empty value, so callers cannot tell either
            // case from a real 0.
            result = Integer.parseInt(resultStr);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public static double getProDouble(String key) {

        System.out.println("key: " + key);

        String resultStr = resource.getString(key);

        if (StringTools.isEmpty(resultStr)) return 0;
        double result = 0;
        try {
            result = Double.parseDouble(resultStr);
        } catch (Exception e) {
            result = 0;
        }
        return result;
    }

    public static void main(String[] args) {
        System.out.println(CCBProp.getProStr("preurl"));
    }
}
