/*
 * Number and date-string helpers. format and formatLonger use shared static DecimalFormat
 * instances. The date helpers all read a dd/mm/yyyy string by fixed position: day at 0–1, month at
 * 3–4 and year from 6 on. checkDatePattern combines a regex with isLegality and isLeapYear, and
 * main tests it on lines read from standard input until end of input or "end".
 */
package com.talrotia.utilities;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.DecimalFormat;
import java.util.regex.Pattern;

public class NumberFormatter {
    static DecimalFormat formatter = new DecimalFormat("0.00");
    static DecimalFormat longFormatter = new DecimalFormat("00000");

    /**
     * Rounds to two decimals but keeps nonzero values off the exact ends. 0.004 formats as "0.00"
     * and returns 0.01, and 0.996 formats as "1.00" and returns 0.99, while 1.004 returns 1.0
     * because it is not below 1. Exact 0 and 1 skip formatting.
     */
    public static double format(double value) {
        double formatd;
        if (value == 0.0D) {
            formatd = 0.0D;
        } else if (value == 1.0D) {
            formatd = 1.0D;
        } else {
            String formatsString = formatter.format(value);

            if (formatsString.equals("0.00")) {
                formatd = 0.01D;
            } else if (formatsString.equals("1.00") && value < 1.0D) {
                formatd = 0.99D;
            } else {
                formatd = Double.parseDouble(formatsString);
            }

        }

        return formatd;
    }

    public static String formatLonger(String value) {
        if ((value == null) || (value.trim().equals(""))) {
            return "";
        }

        // The "00000" pattern pads to at least five digits, so "42" gives "00042". Text with
        // surrounding spaces or non-digits throws NumberFormatException.
        return longFormatter.format(Long.parseLong(value));
    }

    /**
     * Removes at most one leading zero per original character, so "00420" gives "420" and "0000"
     * gives "".
     */
    public static String formatShorter(String value) {
        String result = value;
        for (int i = 0; i < value.length(); i++) {
            if (result.startsWith("0")) {
                result = result.substring(1);
            }
        }
        return result;
    }

    private static boolean checkDatePattern(String date) {
        boolean rst = false;
        Pattern pattern = Pattern.compile("\\d{2}/\\d{2}/\\d{4}");

        if (pattern.matcher(date).matches()) {
            int yyyy = Integer.parseInt(date.substring(6));
            int mm = Integer.parseInt(date.substring(3, 5));
            int dd = Integer.parseInt(date.substring(0, 2));

            if (isLegality(yyyy, mm, dd))
                rst = true;
        }

        return rst;
    }

    /**
     * Does no validation: day 5, month 3 and year y give y * 10000 + 305.
     */
    public static int getIntDate(String date) {
        int yyyy = Integer.parseInt(date.substring(6));
        int mm = Integer.parseInt(date.substring(3, 5));
        int dd = Integer.parseInt(date.substring(0, 2));

        return yyyy * 10000 + mm * 100 + dd;
    }

    private static boolean isLegality(int y, int m, int d) {
        boolean bRet = false;

        if (m == 2) {
            if (isLeapYear(y)) {
                if ((d > 0) && (d < 30))
                    bRet = true;
            }
            else if ((d > 0) && (d < 29)) {
                bRet = true;
            }
        }
        else if ((m > 0) && (m < 13)) {
            // Months other than February alternate 31 and 30 days, restarting after July. diff is
            // m, or m - 7 from August on, and an odd diff means 31 days, so April (4) gets 30,
            // August (diff 1) gets 31 and November (diff 4) gets 30.
            int diff = m;
            if (m > 7) {
                diff = m - 7;
            }
            if (diff % 2 == 0) {
                if ((d > 0) && (d < 31))
                    bRet = true;
            }
            else if ((d > 0) && (d < 32)) {
                bRet = true;
            }
        }

        return bRet;
    }

    private static boolean isLeapYear(int y) {
        boolean bRet = false;

        if (y % 400 == 0) {
            bRet = true;
        }
        else if (y % 100 == 0) {
            bRet = false;
        }
        else if (y % 4 == 0) {
            bRet = true;
        }

        return bRet;
    }

    public static String formatToYYYYMMDD(String value) {
        String dd = value.substring(0, 2);
        String mm = value.substring(3, 5);
        String yyyy = value.substring(6);
        return yyyy + mm + dd;
    }

    public static void main(String[] args) {
        BufferedReader br = new BufferedReader(new InputStreamReader(System.in));
        try {
            while (true) {
                String s = br.readLine();
                if (s == null || s.equals("end")) {
                    break;
                }

                System.out.println(checkDatePattern(s));
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
//end NumberFormatter
