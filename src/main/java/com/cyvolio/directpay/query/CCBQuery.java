/*
 * Queries one order's payment status from a remote service and checks the amount it reports
 * against the amount the caller expects. Each public query method first rejects an empty order id.
 * It then asks CCBUtil for a URL map and hands that map to getResultMapByOrderid, which posts the
 * URL and passes any non-empty XML response to parseXml. Every outcome comes back as a four-key
 * map built by getResultMap: timeOut, checkSuccess, amount and msg. Only an empty or failed HTTP
 * response sets timeOut to "Y", and only a matching amount sets checkSuccess to "Y".
 */
package com.cyvolio.directpay.query;

import com.cyvolio.common.util.Arith;
import com.cyvolio.common.util.StringTools;
import com.cyvolio.directpay.util.CCBUtil;
import com.cyvolio.directpay.util.HttpsSend;

import java.io.StringReader;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;
import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;
import org.xml.sax.SAXException;

public class CCBQuery {

    private static final Logger logger = Logger.getLogger(CCBQuery.class);

    /**
     * 根据订单号来查询
     *
     * @param orderid
     * @param expectedAmount
     * @return
     */
    public static Map<String, String> defaultQuerySingleByOrderid(String orderid, double expectedAmount) {
        logger.info("CCBQuery-----defaultQuerySingleByOrderid-----start at time : " + new Date());

        // An empty order id is rejected before any URL is built, with timeOut "N" so the caller
        // can tell it apart from a failed request.
        if (StringTools.isEmpty(orderid)) return getResultMap("N", "N", "", "订单号为空");

        // Uses the order-id-only form of the URL builder, while the overloads below also pass
        // their filter arguments and a literal "3".
        Map<String, String> urlMap = CCBUtil.createQueryUrlByOrderid(orderid);
        Map<String, String> resultMap = getResultMapByOrderid(urlMap, orderid, expectedAmount);

        logger.info("orderid[" + orderid + "]，根据订单号查询查询结果为：" + resultMap);

        return resultMap;
    }

    /**
     * Follows the same flow as the default query, but passes kind and status to the URL builder,
     * with the literal "3" between them.
     */
    public static Map<String, String> querySingleByOrderid(String orderid, double expectedAmount, String kind, String status) {
        logger.info("CCBQuery-----defaultQuerySingleByOrderid-----start at time : " + new Date());

        if (StringTools.isEmpty(orderid)) return getResultMap("N", "N", "", "订单号为空");

        Map<String, String> urlMap = CCBUtil.createQueryUrlByOrderid(orderid, kind, "3", status);
        Map<String, String> resultMap = getResultMapByOrderid(urlMap, orderid, expectedAmount);

        logger.info("orderid[" + orderid + "]，查询结果为：" + resultMap);
        logger.info("CCBQuery-----defaultQuerySingleByOrderid-----end at time : " + new Date());

        return resultMap;
    }

    /**
     * This widest variant forwards every filter argument to the URL builder and inserts the
     * literal "3" between status and page.
     */
    public static Map<String, String> querySingleByOrderid(String orderid, double expectedAmount, String kind, String type, String status, String page, String operator, String channel) {
        logger.info("CCBQuery-----defaultQuerySingleByOrderid-----start at time : " + new Date());

        if (StringTools.isEmpty(orderid)) return getResultMap("N", "N", "", "订单号为空");

        Map<String, String> urlMap = CCBUtil.createQueryUrlByOrderid(orderid, kind, type, status, "3", page, operator, channel);
        Map<String, String> resultMap = getResultMapByOrderid(urlMap, orderid, expectedAmount);

        logger.info("orderid[" + orderid + "]，查询结果为：" + resultMap);
        logger.info("CCBQuery-----defaultQuerySingleByOrderid-----end at time : " + new Date());

        return resultMap;
    }

    /**
     * Builds a new map on each call, so one caller's changes never show up in another caller's
     * result.
     */
    public synchronized static Map<String, String> getResultMap(String timeOut, String checkSuccess, String amount, String msg) {
        Map<String, String> resultMap = new HashMap<String, String>();
        resultMap.put("timeOut", timeOut);
        resultMap.put("checkSuccess", checkSuccess);
        resultMap.put("amount", amount);
        resultMap.put("msg", msg);
        return resultMap;
    }


    /**
     * The map must carry "code", plus "url" when code is "Y" or "msg" otherwise, and that msg
     * becomes the failure message.
     */
    public static Map<String, String> getResultMapByOrderid(Map<String, String> urlMap, String orderid, double expectedAmount) {
        if (urlMap.get("code").trim().equals("Y")) {
            String queryResult = "";
            try {
                queryResult = HttpsSend.sendPost(urlMap.get("url"));
            } catch (Exception e) {
                // A failed post is only logged, so queryResult stays empty and the next check
                // turns it into a timeOut "Y" result.
                logger.error("query-----http get the error: " + e.getMessage());
            }

            if (StringTools.isEmpty(queryResult)) return getResultMap("Y", "N", "", "无法获取查询结果");
            return parseXml(queryResult, expectedAmount);
        } else {
            logger.info("orderid[" + orderid + "]，生成URL失败： " + urlMap.get("msg"));
            return getResultMap("N", "N", "", urlMap.get("msg"));
        }
    }


    /**
     * 解析XML格式的返回结果
     * <p/>
     * 如果返回结果不为000000，则认为查询失败，RETURN_MSG作为返回结果
     * <p/>
     * 如果为000000，则判断返回金额是否与要查询的金额一致
     * 金额一致则认为查询成功，否则认为查询失败
     *
     * @param xmlstr
     * @param expectedAmount
     * @return
     */
    public static Map<String, String> parseXml(String xmlstr, double expectedAmount) {
        try {
            // 禁止解析外部实体
            SAXReader reader = new SAXReader();
            // Turning off external entities and external DTD loading keeps the parser from
            // fetching anything the response refers to, and setFeature can throw SAXException,
            // which the catch below handles.
            reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
            reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
            reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
            Document document = reader.read(new StringReader(xmlstr));

            Element root = document.getRootElement();

            if (root == null) return getResultMap("N", "N", "", "返回结果不是XML格式");

            String result_code = root.elementTextTrim("RETURN_CODE");//此节点是返回结果代码

            // Only the code "000000" leads on to the amount check, and any other code returns
            // RETURN_MSG as msg.
            if (result_code.equals("000000")) {
                Element queryOrder = root.element("QUERYORDER");
                String amount = queryOrder.elementTextTrim("AMOUNT");//订单金额

                if (amount == null) {
                    return getResultMap("N", "N", "", "查询返回金额为空");
                }

                double returnAmount = Double.parseDouble(amount);

                // A difference of up to 0.01 is accepted: with 0.01 expected, AMOUNT "0.01"
                // succeeds and is echoed back, while "0.03" differs by 0.02 and fails.
                if (Math.abs(Arith.sub(returnAmount, expectedAmount)) > 0.01) {
                    return getResultMap("N", "N", "", "查询返回金额不一致");
                } else {
                    return getResultMap("N", "Y", amount, "");
                }

            } else {
                String msg = root.elementTextTrim("RETURN_MSG");
                return getResultMap("N", "N", "", msg);
            }

        } catch (DocumentException | SAXException e) {
            // Parse failures, including a feature setting the parser rejects, come back as a
            // non-timeout failure that carries the parser's message.
            return getResultMap("N", "N", "", e.getMessage());
        }
    }

    /**
     * Manual check that runs one default query for a fixed order id, expecting 0.01.
     */
    public static void main(String[] args) {

        String orderid = "13022820313106790252";

        CCBQuery.defaultQuerySingleByOrderid(orderid, 0.01);

        orderid = "13030121202603650200";
    }

}
