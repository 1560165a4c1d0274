/*
 * Checks the answers of IDCardValidate. Two valid numbers come first, one of 18 characters and one
 * of 15, then one failure for each check in the order the method runs them: length, characters,
 * birth date, future date, area code and check character.
 */
package com.galvoza.b2b2c.android.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class CommonUtilTest {

	@Test
	public void validatesResidentIdNumbers() throws Exception {
		assertEquals("", CommonUtil.IDCardValidate("11010519491231002X"));
		assertEquals("", CommonUtil.IDCardValidate("110105491231002"));

		assertEquals("身份证号码应为15位或18位", CommonUtil.IDCardValidate("1101051949123100"));
		assertEquals("身份证号码只能由数字组成，18位号码的最后一位可以是X",
				CommonUtil.IDCardValidate("11010519491231002A"));
		assertEquals("身份证号码只能由数字组成，18位号码的最后一位可以是X",
				CommonUtil.IDCardValidate("11010549123100A"));
		// The non-lenient parse refuses February 30.
		assertEquals("身份证号码中的出生日期无效", CommonUtil.IDCardValidate("110105194902300021"));
		assertEquals("身份证号码中的出生日期晚于今天", CommonUtil.IDCardValidate("110105299912310023"));
		assertEquals("身份证号码中的地区编码错误", CommonUtil.IDCardValidate("99010519491231002X"));
		assertEquals("身份证号码的校验位错误", CommonUtil.IDCardValidate("110105194912310021"));
	}
}
