package com.braridex.member.utils;

/**
 * 银行卡号校验 (Luhn)
 */
public class BankIDVerification {

    /**
     * @return true when the number is 13-19 digits whose last digit is the Luhn check digit
     */
    public static boolean checkBankCard(String cardId) {
        if (cardId == null) {
            return false;
        }
        String id = cardId.trim();
        // Only 13 to 19 ASCII digits pass, after trimming. Spaces or dashes inside the number
        // fail.
        if (!id.matches("\\d{13,19}")) {
            return false;
        }
        // The check digit is computed over all but the last digit and compared with that last
        // digit.
        char bit = getBankCardCheckCode(id.substring(0, id.length() - 1));
        return id.charAt(id.length() - 1) == bit;
    }

    /**
     * 计算校验位 of the digits without their check digit
     */
    public static char getBankCardCheckCode(String nonCheckCodeCardId) {
        int sum = 0;
        for (int i = nonCheckCodeCardId.length() - 1, j = 0; i >= 0; i--, j++) {
            int k = nonCheckCodeCardId.charAt(i) - '0';
            // j counts from the rightmost payload digit, so positions 0, 2, 4 and so on are
            // doubled. For example, 7 doubles to 14, which becomes 1+4=5.
            if (j % 2 == 0) {
                k *= 2;
                k = k / 10 + k % 10;
            }
            sum += k;
        }
        // For example, a sum of 67 gives check digit 3, and a sum of 70 gives 0.
        return (sum % 10 == 0) ? '0' : (char) ((10 - sum % 10) + '0');
    }
}
