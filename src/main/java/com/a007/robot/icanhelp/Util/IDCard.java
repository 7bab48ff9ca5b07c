/*
 * Checks an 18-character identity number: the first 17 characters must be digits, characters 7 to
 * 14 must form a real date no later than now, and the last character must equal the check code
 * derived from a weighted sum of the first 17 digits.
 */
package com.a007.robot.icanhelp.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 18位身份证号码校验：17位数字、出生日期、校验码
 */
public class IDCard {

    //前17位的加权因子
    private static final int[] WEIGHT = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    //余数0~10对应的校验码
    private static final char[] CHECK_CODE = {'1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2'};

    public boolean verify(String idNum) {
        if (idNum == null || idNum.length() != 18) {
            return false;
        }
        String first17 = idNum.substring(0, 17);
        if (!first17.matches("[0-9]{17}")) {
            return false;
        }
        //出生日期：第7~14位，必须是真实存在且不晚于今天的日期
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
        // Non-lenient parsing rejects impossible dates such as month 13 or day 31 of a 30-day
        // month.
        format.setLenient(false);
        try {
            Date date = format.parse(idNum.substring(6, 14));
            if (date.after(new Date())) {
                return false;
            }
        } catch (ParseException e) {
            return false;
        }
        //校验码
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (first17.charAt(i) - '0') * WEIGHT[i];
        }
        // The sum modulo 11 selects the expected character, so a remainder of 2 expects X;
        // toUpperCase lets a lower-case x pass too.
        return Character.toUpperCase(idNum.charAt(17)) == CHECK_CODE[sum % 11];
    }
}
