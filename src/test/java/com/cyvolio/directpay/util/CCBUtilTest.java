/*
 * Checks that CCBUtil either builds a bank query URL with code Y or rejects bad input with code N,
 * a reason and an empty url. The signing test recomputes the MAC itself as MD5 over the parameters
 * before &MAC=, with the QUPWD value blanked. This is the same rule BankQueryStub verifies.
 */
package com.cyvolio.directpay.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;

import org.junit.Test;

public class CCBUtilTest {

    /**
     * Uses contains, so a message may carry extra text around the expected reason.
     */
    private static void assertRejected(Map<String, String> result, String msg) {
        assertEquals("N", result.get("code"));
        assertTrue(result.get("msg"), result.get("msg").contains(msg));
        assertEquals("", result.get("url"));
    }

    @Test
    public void orderUrlIsSignedWithPasswordAfterQupwd() throws Exception {
        Map<String, String> result = CCBUtil.createQueryUrlByOrderid("13022820313106790252");
        assertEquals("Y", result.get("code"));
        String url = result.get("url");
        String pwd = CCBProp.getProStr("querypwd");
        assertTrue(url, url.startsWith(CCBProp.getProStr("preurl") + "?MERCHANTID="));
        assertTrue(url, url.contains("&ORDERID=13022820313106790252&QUPWD=" + pwd + "&TXCODE=410408&"));

        int mac = url.indexOf("&MAC=");
        // Blanks only the password value and keeps QUPWD=, because the MAC is computed with the
        // password left out.
        String fields = url.substring(url.indexOf('?') + 1, mac).replace("QUPWD=" + pwd + "&", "QUPWD=&");
        // The single-argument builder puts query type 3 into the signed fields.
        assertTrue(fields, fields.contains("&SEL_TYPE=3&"));
        byte[] digest = MessageDigest.getInstance("MD5").digest(fields.getBytes(StandardCharsets.UTF_8));
        // MAC is the last parameter, so everything after its five-character "&MAC=" prefix is the
        // hex digest.
        assertEquals(String.format("%032x", new BigInteger(1, digest)), url.substring(mac + 5));
    }

    @Test
    public void invalidOrderFieldsAreRejected() {
        assertRejected(CCBUtil.createQueryUrlByOrderid(" "), "订单号不能为空");
        assertRejected(CCBUtil.createQueryUrlByOrderid("1", "2", "3", "1"), "流水状态只能为0/1");
        assertRejected(CCBUtil.createQueryUrlByOrderid("1", "0", "2", "1", "3", "1", "", ""), "流水类型只能为0/1");
        // The allowed transaction states depend on whether the flow is settled: 0 to 3 when
        // unsettled, 0 to 2 when settled.
        assertRejected(CCBUtil.createQueryUrlByOrderid("1", "4"), "未结算流水，交易状态只能取值0/1/2/3");
        assertRejected(CCBUtil.createQueryUrlByOrderid("1", "1", "3", "3"), "结算流水，交易状态只能取值0/1/2");
        assertRejected(CCBUtil.createQueryUrlByOrderid("1", "4", "1"), "查询方式只能取值1/2/3");
    }

    @Test
    public void timeUrlCarriesWindowOnlyForKindZero() {
        Map<String, String> result = CCBUtil.createQueryUrlByTime("20261210", "09:00:00", "18:30:59", "1");
        assertEquals("Y", result.get("code"));
        assertTrue(result.get("url"), result.get("url").contains("&ORDERDATE=20261210&BEGORDERTIME=09:00:00&ENDORDERTIME=18:30:59&"));

        result = CCBUtil.createQueryUrlByTime("20261210", "09:00:00", "18:30:59", "1", "1", "1");
        assertEquals("Y", result.get("code"));
        // With the extra arguments, the window parameters stay in the URL but are empty.
        assertTrue(result.get("url"), result.get("url").contains("&BEGORDERTIME=&ENDORDERTIME=&"));
    }

    @Test
    public void badDateOrTimeIsRejected() {
        assertRejected(CCBUtil.createQueryUrlByTime("2026-12-10", "", "", "1"), "订单日期格式必须为yyyyMMdd");
        // Month 13 also fails, so the date is checked as a real calendar date, not only as eight
        // digits.
        assertRejected(CCBUtil.createQueryUrlByTime("20261310", "", "", "1"), "订单日期格式必须为yyyyMMdd");
        // A single-digit hour with no seconds fails the two-digit HH:mm:SS shape.
        assertRejected(CCBUtil.createQueryUrlByTime("20261210", "9:00", "", "1"), "开始时间不为空，则必须满足HH:mm:SS格式");
        // 24:00:00 is refused, so hours must run from 00 to 23.
        assertRejected(CCBUtil.createQueryUrlByTime("20261210", "", "24:00:00", "1"), "结束时间不为空，则必须满足HH:mm:SS格式");
    }
}
