package com.cyvolio.directpay.util;

import com.cyvolio.common.util.StringTools;
import com.cyvolio.server.common.util.MD5Util;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.apache.log4j.Logger;

public class CCBUtil {
	private static final Logger logger = Logger.getLogger(CCBUtil.class);

	public static Map<String, String> createQueryUrlByOrderid(String orderid) {
		return createQueryUrlByOrderid(orderid, "0", "0", "1", "3", "1", "", "");
	}

	public static Map<String, String> createQueryUrlByOrderid(String orderid,
			String status) {
		return createQueryUrlByOrderid(orderid, "0", "0", status, "3", "1", "",
				"");
	}

	public static Map<String, String> createQueryUrlByOrderid(String orderid,
			String sel_type, String status) {
		return createQueryUrlByOrderid(orderid, "0", "0", status, sel_type, "1",
				"", "");
	}

	public static Map<String, String> createQueryUrlByOrderid(String orderid,
			String kind, String sel_type, String status) {
		return createQueryUrlByOrderid(orderid, kind, "0", status, sel_type, "1",
				"", "");
	}

	public static Map<String, String> createQueryUrlByOrderid(String orderid,
			String kind, String type, String status, String sel_type,
			String page, String operator, String channel) {

		logger.info("orderid["
				+ orderid
				+ "],createqueryurl by orderid, start at time : "
				+ new Date());
		if (StringTools.isEmpty(orderid)) {
			logger.info("orderid[" + orderid + "],\ufffd\ufffd\ufffd\ufffd\ufffd\u0172\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd");
			return getResultMap("",
					"orderid[" + orderid + "],\ufffd\ufffd\ufffd\ufffd\ufffd\u0172\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd", "");
		}

		if (StringTools.isEmpty(kind)) {
			logger.info("orderid[" + orderid
					+ "");
			return getResultMap("",
					"orderid[" + orderid
							+ "", "");
		}
		if (!kind.trim().equals("0") && !kind.trim().equals("1")) {
			logger.info("kind[" + kind
					+ "");
			return getResultMap("",
					"kind[" + kind
							+ "", "");
		}

		if (StringTools.isEmpty(type)) {
			logger.info("orderid[" + orderid
					+ "],\ufffd\ufffd\u02ee\ufffd\ufffd\ufffd\u0372\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd");
			return getResultMap("",
					"", "");
		}
		if (!type.trim().equals("0") && !type.trim().equals("1")) {
			logger.info("type[" + type
					+ "");
			return getResultMap("",
					"type[" + type + "",
					"");
		}

		if (StringTools.isEmpty(status)) {
			logger.info("orderid[" + orderid
					+ "");
			return getResultMap("",
					"", "");
		}
		if (kind.trim().equals("0")) {
			if (!status.trim().equals("0") && !status.trim().equals("1")
					&& !status.trim().equals("2") && !status.trim().equals("3")) {
				logger.info("orderid[" + orderid
						+ "");
				return getResultMap("",
						"orderid[" + orderid
								+ "",
						"");
			}
		} else if (kind.trim().equals("1")) {
			if (!status.trim().equals("0") && !status.trim().equals("1")
					&& !status.trim().equals("2")) {
				logger.info("orderid[" + orderid
						+ "],\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02ee\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\u05bb\ufffd\ufffd\u0221\u05b50/1/2");
				return getResultMap("",
						"orderid[" + orderid
								+ "],\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02ee\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\u05bb\ufffd\ufffd\u0221\u05b50/1/2",
						"");
			}
		}

		if (StringTools.isEmpty(sel_type)) {
			logger.info("orderid[" + orderid
					+ "");
			return getResultMap("",
					"", "");
		}
		if (!sel_type.trim().equals("1") && !sel_type.trim().equals("2")
				&& !sel_type.trim().equals("3")) {
			logger.info("orderid[" + orderid
					+ "");
			return getResultMap("",
					"orderid[" + orderid
							+ "", "");
		}

		if (StringTools.isEmpty(operator)) {
			operator = "";
		}

		logger.info("");

		StringBuilder urlParams = new StringBuilder();
		urlParams.append("MERCHANTID=").append(CCBProp.getProStr("merchantid"))
				.append("&").append("BRANCHID=")
				.append(CCBProp.getProStr("branchid")).append("&")
				.append("POSID=").append(CCBProp.getProStr("posid"))
				.append("&").append("ORDERDATE=").append("").append("&")
				.append("BEGORDERTIME=").append("").append("&")
				.append("ENDORDERTIME=").append("").append("&")
				.append("ORDERID=").append(orderid).append("&")
				.append("QUPWD=").append("").append("&").append("TXCODE=")
				.append(CCBProp.getProStr("txcode")).append("&")
				.append("TYPE=").append(type).append("&").append("KIND=")
				.append(kind).append("&").append("STATUS=").append(status)
				.append("&").append("").append(sel_type).append("&").append("PAGE=")
				.append(page).append("&").append("OPERATOR=").append(operator)
				.append("&").append("CHANNEL=").append("");

		logger.info("orderid[" + orderid
				+ "" + urlParams.toString());
		String mac = MD5Util.mD5Encode(urlParams.toString()).toLowerCase();
		logger.info("orderid[" + orderid
				+ "" + mac);
		urlParams.append("&MAC=").append(mac);

		String url = CCBProp.getProStr("preurl") + "?"
				+ urlParams.toString();
		// the query password is spliced in right after "QUPWD="
		url = url.substring(0, url.indexOf("QUPWD") + 6)
				+ CCBProp.getProStr("querypwd")
				+ url.substring(url.indexOf("QUPWD") + 6);
		logger.info("" + CCBProp.getProStr("preurl") + "?" + urlParams.toString());
		logger.info("orderid["
				+ orderid + "],createqueryurl by orderid, end at time : "
				+ new Date());

		return getResultMap("",
				"orderid["
						+ orderid + "",
				url);
	}

	public static Map<String, String> createQueryUrlByTime(String orderdate,
			String begintime, String endtime, String page) {
		return createQueryUrlByTime(orderdate, begintime, endtime, "0", "0",
				"1", "3", page, "", "");
	}

	public static Map<String, String> createQueryUrlByTime(String orderdate,
			String begintime, String endtime, String kind, String status,
			String page) {
		return createQueryUrlByTime(orderdate, begintime, endtime, kind, "0",
				status, "3", page, "", "");
	}

	public static Map<String, String> createQueryUrlByTime(String orderdate,
			String begintime, String endtime, String kind, String type,
			String status, String sel_type, String page, String operator,
			String channel) {

		logger.info("createqueryurl by time, start at time : "
				+ new Date());
		if (StringTools.isEmpty(orderdate)) {

			logger.info("");
			return getResultMap("",
					"", "");
		}
		if (!judgeDateFormat(orderdate)) {

			logger.info("");
			return getResultMap("",
					"", "");
		}
		if (!StringTools.isEmpty(begintime) && judgeTimeFormat(begintime)) {

			logger.info("begintime[" + begintime + "");
			return getResultMap("",
					"begintime[" + begintime + "", "");
		}
		if (!StringTools.isEmpty(endtime) && judgeTimeFormat(endtime)) {

			logger.info("endtime[" + endtime + "");
			return getResultMap("",
					"endtime[" + endtime + "", "");
		}
		if (StringTools.isEmpty(kind)) {
			logger.info("orderdate[" + orderdate
					+ "");
			return getResultMap("",
					"orderdate[" + orderdate
							+ "", "");
		}

		if (StringTools.isEmpty(type)) {
			logger.info("orderdate[" + orderdate
					+ "],\ufffd\ufffd\u02ee\ufffd\ufffd\ufffd\u0372\ufffd\ufffd\ufffd\u03aa\ufffd\ufffd");
			return getResultMap("", "",
					"");
		}
		if (!type.trim().equals("0") && !type.trim().equals("1")) {
			logger.info("type[" + type + "");
			return getResultMap("",
					"type[" + type + "", "");
		}

		if (StringTools.isEmpty(status)) {
			logger.info("");
			return getResultMap("", "",
					"");
		}
		if (kind.trim().equals("0")) {
			if (!status.trim().equals("0") && !status.trim().equals("1")
					&& !status.trim().equals("2") && !status.trim().equals("3")) {
				logger.info("");
				return getResultMap("",
						"", "");
			}
		} else if (kind.trim().equals("1")) {
			if (!status.trim().equals("0") && !status.trim().equals("1")
					&& !status.trim().equals("2")) {
				logger.info("\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02ee\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\u05bb\ufffd\ufffd\u0221\u05b50/1/2");
				return getResultMap("",
						"\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u02ee\ufffd\ufffd\ufffd\ufffd\ufffd\ufffd\u05f4\u032c\u05bb\ufffd\ufffd\u0221\u05b50/1/2", "");
			}
		}

		if (StringTools.isEmpty(sel_type)) {
			logger.info("");
			return getResultMap("", "",
					"");
		}
		if (!sel_type.trim().equals("1") && !sel_type.trim().equals("2")
				&& !sel_type.trim().equals("3")) {
			logger.info("");
			return getResultMap("", "", "");
		}

		if (StringTools.isEmpty(operator)) {
			operator = "";
		}

		StringBuilder urlParams = new StringBuilder();
		urlParams.append("MERCHANTID=").append(CCBProp.getProStr("merchantid"))
				.append("&").append("BRANCHID=")
				.append(CCBProp.getProStr("branchid")).append("&").append("POSID=")
				.append(CCBProp.getProStr("posid")).append("&")
				.append("ORDERDATE=").append(orderdate).append("&");

		if (kind.trim().equals("0")) {
			urlParams.append("BEGORDERTIME=").append(begintime).append("&")
					.append("ENDORDERTIME=").append(endtime).append("&");
		} else if (kind.trim().equals("1")) {
			urlParams.append("BEGORDERTIME=").append("").append("&")
					.append("ENDORDERTIME=").append("").append("&");
		} else {
			logger.info("kind[" + kind + "");
			return getResultMap("",
					"kind[" + kind + "", "");
		}

		urlParams.append("ORDERID=").append("").append("&").append("QUPWD=")
				.append("").append("&").append("TXCODE=")
				.append(CCBProp.getProStr("txcode")).append("&").append("TYPE=")
				.append(type).append("&").append("KIND=").append(kind)
				.append("&").append("STATUS=").append(status).append("&")
				.append("").append(sel_type).append("&").append("PAGE=")
				.append(page).append("&").append("OPERATOR=").append(operator)
				.append("&").append("CHANNEL=").append("");

		logger.info("" + urlParams.toString());
		String mac = MD5Util.mD5Encode(urlParams.toString()).toLowerCase();
		logger.info("" + mac);
		urlParams.append("&MAC=").append(mac);

		String url = CCBProp.getProStr("preurl") + "?"
				+ urlParams.toString();
		// the query password is spliced in right after "QUPWD="
		url = url.substring(0, url.indexOf("QUPWD") + 6)
				+ CCBProp.getProStr("querypwd")
				+ url.substring(url.indexOf("QUPWD") + 6);
		logger.info("" + CCBProp.getProStr("preurl") + "?" + urlParams.toString());
		logger.info("createqueryurl by time, start at time : "
				+ new Date());

		return getResultMap("", "",
				url);
	}

	/**
	 * 验证日期格式
	 * @param datetime
	 * @return
	 */
	public static boolean judgeDateFormat(String datetime) {
		String pattern = "";
		return Pattern.matches(pattern, datetime);
	}

	/**
	 * 验证时间格式
	 * @param datetime
	 * @return
	 */
	public static boolean judgeTimeFormat(String datetime) {
		String pattern = "";
		return Pattern.matches(pattern, datetime);
	}

	/**
	 * 拼装responseMap对象
	 * @param code
	 * @param msg
	 * @param url
	 * @return
	 */
	public static synchronized Map<String, String> getResultMap(String code,
			String msg, String url) {
		Map<String, String> resultMap = new HashMap<String, String>();
		resultMap.put("code", code);
		resultMap.put("msg", msg);
		resultMap.put("url", url);
		return resultMap;
	}
	
	public static void main(String[] args) {
		System.out.println(createQueryUrlByOrderid(""));
	}
}
