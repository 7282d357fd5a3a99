package com.xxlib.utils;

import java.util.regex.Pattern;

/**
 * Rules of the account fields: phone 11 digits from 1, user id a letter then 5-19 letters, digits
 * or '_', password 6-16 visible ASCII characters.
 */
public class AccountValidator {

    public static boolean isPhoneNumber(String s) {
        return s != null && Pattern.matches("1\\d{10}", s);
    }

    public static boolean isUserName(String s) {
        return s != null && Pattern.matches("[A-Za-z]\\w{5,19}", s);
    }

    public static boolean isValidPassword(String s) {
        return s != null && Pattern.matches("[\\x21-\\x7e]{6,16}", s);
    }

    public static boolean isEmail(String s) {
        return s != null && Pattern.matches("[\\w.+-]+@[\\w-]+(\\.[\\w-]+)+", s);
    }

    public static boolean isQQNumber(String s) {
        return s != null && Pattern.matches("[1-9]\\d{4,10}", s);
    }
}
