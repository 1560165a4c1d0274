package com.galvoza.b2b2c.android.utils;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * Checks shared by the app's screens.
 */
public class CommonUtil {

	/** The first two digits of a resident ID number: the province, region or municipality. */
	private static final List<String> AREA_CODES = Arrays.asList("11", "12",
			"13", "14", "15", "21", "22", "23", "31", "32", "33", "34", "35",
			"36", "37", "41", "42", "43", "44", "45", "46", "50", "51", "52",
			"53", "54", "61", "62", "63", "64", "65", "71", "81", "82", "91");

	/** ISO 7064 MOD 11-2 weights of the first 17 digits. */
	private static final int[] WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9,
			10, 5, 8, 4, 2 };

	/** The check character, indexed by the weighted sum modulo 11. */
	private static final String CHECK_CODES = "10X98765432";

	/**
	 * Validates a mainland China resident ID number of 15 or 18 characters. Returns "" when it is
	 * valid, otherwise a message that says what is wrong.
	 */
	public static String IDCardValidate(String IDStr) throws Exception {
		if (IDStr.length() != 15 && IDStr.length() != 18) {
			return "身份证号码应为15位或18位";
		}

		String digits = IDStr.length() == 18 ? IDStr.substring(0, 17) : IDStr;
		if (!digits.matches("[0-9]+")
				|| (IDStr.length() == 18 && !IDStr.substring(17).matches("[0-9X]"))) {
			return "身份证号码只能由数字组成，18位号码的最后一位可以是X";
		}

		// The 15-digit form holds the birth date as yyMMdd of the 1900s.
		String birth = IDStr.length() == 18 ? IDStr.substring(6, 14) : "19"
				+ IDStr.substring(6, 12);
		SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd");
		format.setLenient(false);
		Date birthday;
		try {
			birthday = format.parse(birth);
		} catch (Exception e) {
			return "身份证号码中的出生日期无效";
		}
		if (birthday.after(new Date())) {
			return "身份证号码中的出生日期晚于今天";
		}

		if (!AREA_CODES.contains(IDStr.substring(0, 2))) {
			return "身份证号码中的地区编码错误";
		}

		if (IDStr.length() == 18) {
			int sum = 0;
			for (int i = 0; i < 17; i++) {
				sum += (IDStr.charAt(i) - '0') * WEIGHTS[i];
			}
			if (IDStr.charAt(17) != CHECK_CODES.charAt(sum % 11)) {
				return "身份证号码的校验位错误";
			}
		}
		return "";
	}
}
