/*
 * Runs CCBQuery end to end against BankQueryStub, a local HTTP server started before each test and
 * stopped after it. The stub knows one paid order at 0.01 and verifies the MAC and query password
 * before answering. Each result map is compared on its timeOut, checkSuccess, amount and msg
 * entries.
 */
package com.cyvolio.directpay.query;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Map;
import java.util.Properties;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import com.cyvolio.directpay.util.CCBProp;
import com.sun.net.httpserver.HttpServer;

import ccb.BankQueryStub;

public class CCBQueryTest {

    /**
     * The only order id the stub is given; any other id gets its order-not-found answer.
     */
    private static final String PAID = "13022820313106790252";

    private HttpServer bank;

    @Before
    public void startBank() throws Exception {
        Properties orders = new Properties();
        orders.setProperty(PAID, "0.01");
        // Port, path and expected password come from the CCBProp settings; if the port is already
        // in use, HttpServer.create fails here.
        bank = BankQueryStub.start(CCBProp.getProStr("preurl"), CCBProp.getProStr("querypwd"), orders);
    }

    @After
    public void stopBank() {
        bank.stop(0);
    }

    private static void assertResult(Map<String, String> result, String timeOut, String checkSuccess, String amount, String msg) {
        assertEquals(timeOut, result.get("timeOut"));
        assertEquals(checkSuccess, result.get("checkSuccess"));
        assertEquals(amount, result.get("amount"));
        assertEquals(msg, result.get("msg"));
    }

    @Test
    public void paidOrderWithExpectedAmountChecksOut() {
        assertResult(CCBQuery.defaultQuerySingleByOrderid(PAID, 0.01), "N", "Y", "0.01", "");
    }

    @Test
    public void callersOptionsReachTheBank() {
        assertResult(CCBQuery.querySingleByOrderid(PAID, 0.01, "1", "0", "2", "1", "op1", ""), "N", "Y", "0.01", "");
        // A status of "2" is outside 0/1, so the check fails and msg prefixes the rejected value.
        assertResult(CCBQuery.querySingleByOrderid(PAID, 0.01, "2", "1"), "N", "N", "", "kind[2],流水状态只能为0/1");
    }

    @Test
    public void bankAnswersThatFailTheCheck() {
        // Same paid order but an expected 1.00 against the stored 0.01, so the mismatch fails the
        // check and amount comes back empty.
        assertResult(CCBQuery.defaultQuerySingleByOrderid(PAID, 1.00), "N", "N", "", "查询返回金额不一致");
        assertResult(CCBQuery.defaultQuerySingleByOrderid("13030121202603650200", 0.01), "N", "N", "", "订单不存在");
        // A single space counts as an empty order id.
        assertResult(CCBQuery.defaultQuerySingleByOrderid(" ", 0.01), "N", "N", "", "订单号为空");
    }

    @Test
    public void noAnswerIsATimeOut() {
        // Stopping the stub first leaves nothing listening, which is reported as timeOut Y rather
        // than as a bank error.
        bank.stop(0);
        assertResult(CCBQuery.defaultQuerySingleByOrderid(PAID, 0.01), "Y", "N", "", "无法获取查询结果");
    }

    @Test
    public void parseXmlComparesAmountsExactly() {
        String answer = "<DOCUMENT><RETURN_CODE>000000</RETURN_CODE><QUERYORDER><AMOUNT>0.31</AMOUNT></QUERYORDER></DOCUMENT>";
        // An answered 0.31 passes against an expected 0.30, and amount reports the bank's figure.
        assertResult(CCBQuery.parseXml(answer, 0.30), "N", "Y", "0.31", "");

        Map<String, String> result = CCBQuery.parseXml("not xml", 0.01);
        assertEquals("N", result.get("checkSuccess"));
        // Unparseable input is caught and reported through msg, which carries the XML parser's
        // complaint about content in the prolog.
        assertTrue(result.get("msg"), result.get("msg").contains("prolog"));
    }
}
