package com.brilerio.regalutilitylib;

import java.math.BigDecimal;
import java.text.DecimalFormat;

/**
 * BigDecimal的工具類
 * 解決Double、Float運算時出現誤差問題，以及千分位格式化顯示
 */
public class BigDecimalUtil {
    /**
     * 提供精準的計算
     * @param v1 被加數
     * @param v2 加數
     * @param roundingMode 四捨五入的模式
     * @param length 計算結果需要保留的小數位數
     */
    public static double add(double v1, double v2 ,int roundingMode,int length) {
        // Zero is accepted here, and only a negative length is rejected.
        if(length < 0) {
            throw new IllegalArgumentException("保留的小數位數必須大於零");
        }

        // Double.toString gives the shortest decimal form, so 0.1 becomes exactly 0.1 and add(0.1,
        // 0.2, ROUND_HALF_UP, 2) returns 0.3. NaN or Infinity throw NumberFormatException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // The result goes back to double, so it is only as exact as the closest double.
        return b1.add(b2).setScale(length,roundingMode).doubleValue();
    }

    /**
     * 提供精準的計算
     * @param v1 被減數
     * @param v2 減數
     * @param roundingMode 四捨五入的模式
     * @param length 計算結果需要保留的小數位數
     */
    public static double sub(Double v1, Double v2,int roundingMode,int length) {
        if(length < 0) {
            throw new IllegalArgumentException("保留的小數位數必須大於零");
        }

        // A null Double fails on unboxing with NullPointerException.
        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.subtract(b2).setScale(length,roundingMode).doubleValue();
    }

    /**
     * 提供精準的計算
     * @param v1 被乘數
     * @param v2 乘數
     * @param roundingMode 四捨五入的模式
     * @param length 計算結果需要保留的小數位數
     */
    public static double mul(double v1, double v2,int roundingMode,int length) {
        if(length < 0) {
            throw new IllegalArgumentException("保留的小數位數必須大於零");
        }

        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        return b1.multiply(b2).setScale(length,roundingMode).doubleValue();
    }

    /**
     * 提供精準的計算
     * @param v1 被除數
     * @param v2 除數
     * @param roundingMode 四捨五入的模式
     * @param length 結果保留的小數位數
     */
    public static double div(double v1,double v2,int roundingMode,int length) {
        if(length < 0) {
            throw new IllegalArgumentException("保留的小數位數必須大於零");
        }

        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // Passing a scale avoids an ArithmeticException for non-terminating quotients, so 1/3 with
        // length 2 and ROUND_HALF_UP gives 0.33. A zero divisor still throws ArithmeticException.
        return b1.divide(b2,length,roundingMode).doubleValue();
    }

    /**
     * @param v 需要四捨五入的數字
     * @param roundingMode 四捨五入的模式
     * @param length 四捨五入後保留的小數位數
     */
    public static double round(double v,int roundingMode,int length) {
        if(length < 0) {
            throw new IllegalArgumentException("保留的小數位數必須大於零");
        }

        BigDecimal bd = new BigDecimal(Double.toString(v));
        return bd.setScale(length,roundingMode).doubleValue();
    }

    /**
     * 提供精準的計算
     * @param v1 被除數
     * @param v2 除數
     * @param roundingMode 四捨五入的模式
     * @param length 結果保留的小數位數
     */
    public static double remainder(double v1,double v2,int roundingMode,int length) {
        if(length < 0) {
            throw new IllegalArgumentException("保留的小數位數必須大於零");
        }

        BigDecimal b1 = new BigDecimal(Double.toString(v1));
        BigDecimal b2 = new BigDecimal(Double.toString(v2));
        // The remainder takes the sign of v1, so -7 with 3 gives -1.
        return b1.remainder(b2).setScale(length,roundingMode).doubleValue();
    }

    /**
     * 提供精準的比較
     * @param v1 數值一
     * @param v2 數值二
     * @return true or false : true表示 v1 > v2, false表示 v1 <= v2
     */
    public static boolean compare(double v1, double v2) {
        // Unlike the other methods, this uses the exact binary value of each double, not
        // Double.toString. Equal values return false.
        BigDecimal b1 = new BigDecimal(v1);
        BigDecimal b2 = new BigDecimal(v2);

        int res = b1.compareTo(b2);
        if(res > 0){
            return true;
        }else{
            return false;
        }
    }


    /**
     * 以千分位格式化，最多保留@length位小數
     * @param d double
     * @param length int
     * @return String
     */
    public static String formatPrice(Double d, int length) {
        // With length 2 the pattern is "#,###.##". With length 0 or less it is "#,###", with no
        // decimals.
        StringBuilder sb = new StringBuilder("#,###");
        for (int i = 0; i < length; i++) {
            if (i == 0) {
                sb.append(".");
            }
            sb.append("#");
        }
        // '#' drops trailing zeros, and DecimalFormat rounds HALF_EVEN, so 1234.5 with length 0
        // gives "1,234". Separators follow the default locale.
        DecimalFormat df = new DecimalFormat(sb.toString());
        return df.format(d.doubleValue());
    }

    /**
     * 將整數型態進行格式化
     * 範例double c = 1234567.00;
     * String df = BigDecimalUtil.formatPrice((int)c);
     * @param inp int
     * @return String
     */
    public static String formatPrice(int inp) {
        // The (int) cast in the example truncates toward zero before formatting.
        DecimalFormat df = new DecimalFormat("#,###");
        return df.format(inp);
    }
}
