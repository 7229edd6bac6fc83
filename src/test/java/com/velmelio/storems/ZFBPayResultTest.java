/*
 * Checks that ZFBPayResult takes the status and the result out of their braces in a pay answer
 * string.
 */
package com.velmelio.storems;

import static org.junit.Assert.assertEquals;

import com.velmelio.storems.alipay.ZFBPayResult;

import org.junit.Test;

public class ZFBPayResultTest {

	@Test
	public void parsesThePayResult() {
		ZFBPayResult r = new ZFBPayResult("resultStatus={9000};memo={};result={out_trade_no=\"12\"}");
		assertEquals("9000", r.getResultStatus());
		// Only the outer braces are removed; the quotes inside the result are kept.
		assertEquals("out_trade_no=\"12\"", r.getResult());
	}
}
