/*
 * Builds signed query URLs for a remote order-query service, either for one order id or for a date
 * with an optional time window. Each full builder checks its arguments in turn and returns a
 * result map with code "N" and a message on the first failure. On success it joins fixed-order
 * KEY=value pairs, taking merchant settings from CCBProp.getProStr, and appends an MD5 MAC of that
 * text. It then prefixes the preurl setting and splices the query password in after QUPWD=. The
 * shorter overloads only fill defaults and delegate, and every outcome is packed by getResultMap.
 */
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
	
	/**
	 * Defaults used here: kind 0, type 0, status 1, sel_type 3, page 1, and empty operator and
	 * channel.
	 */
	public static Map<String, String> createQueryUrlByOrderid(String orderid) {
		return createQueryUrlByOrderid(orderid, "0", "0", "1", "3", "1", "", "");
	}
	
	public static Map<String, String> createQueryUrlByOrderid(String orderid, String status) {
		return createQueryUrlByOrderid(orderid, "0", "0", status, "3", "1", "", "");
	}
	
	/**
	 * This overload takes sel_type before status, but the full method takes status before
	 * sel_type, so the call reorders them.
	 */
	public static Map<String, String> createQueryUrlByOrderid(String orderid, String sel_type, String status) {
		return createQueryUrlByOrderid(orderid, "0", "0", status, sel_type, "1", "", "");
	}
	
	public static Map<String, String> createQueryUrlByOrderid(String orderid, String kind, String sel_type, String status) {
		return createQueryUrlByOrderid(orderid, kind, "0", status, sel_type, "1", "", "");	
	}
	
	/**
	 * 生成根据订单号查询订单详细情况的URL
	 */
	public static Map<String, String> createQueryUrlByOrderid(String orderid, String kind, 
			String type, String status, String sel_type, String page, String operator, String channel) {
		
		logger.info("orderid["+orderid+"],createqueryurl by orderid, start at time : "+new Date());
		if (StringTools.isEmpty(orderid)) {
			logger.info("orderid["+orderid+"],订单号不能为空");
			return getResultMap("N", "orderid["+orderid+"],订单号不能为空", "");
		}
		
		if (StringTools.isEmpty(kind)) {
			logger.info("orderid["+orderid+"],流水状态不能为空");
			return getResultMap("N", "orderid["+orderid+"],流水状态不能为空", "");
		}
		
		// After trimming, kind must be exactly 0 or 1; it also decides which status values are
		// legal further down.
		if (!kind.trim().equals("0") && !kind.trim().equals("1")) {
			logger.info("kind["+kind+"],流水状态只能为0/1");
			return getResultMap("N", "kind["+kind+"],流水状态只能为0/1", "");
		}
		
		if (StringTools.isEmpty(type)) {
			logger.info("orderid["+orderid+"],流水类型不能为空");
			return getResultMap("N", "流水类型不能为空", "");
		}
		
		if (!type.trim().equals("0") && !type.trim().equals("1")) {
			logger.info("type["+type+"],流水类型只能为0/1");
			return getResultMap("N", "type["+type+"],流水类型只能为0/1", "");
		}
		
		if (StringTools.isEmpty(status)) {
			logger.info("orderid["+orderid+"],交易状态不能为空");
			return getResultMap("N", "交易状态不能为空", "");
		}
		
		// The allowed status range depends on kind: kind 0 allows 0–3 and kind 1 allows 0–2, so
		// kind 1 with status 3 is rejected. No else branch is needed because kind is already
		// limited to 0 or 1.
		if (kind.trim().equals("0")) {
			if (!status.trim().equals("0") && !status.trim().equals("1") && !status.trim().equals("2") && !status.trim().equals("3")) {
				logger.info("orderid["+orderid+"],未结算流水，交易状态只能取值0/1/2/3");
				return getResultMap("N", "orderid["+orderid+"],未结算流水，交易状态只能取值0/1/2/3", "");
			}
		}else if (kind.trim().equals("1")) {
			if (!status.trim().equals("0") && !status.trim().equals("1") && !status.trim().equals("2")) {
				logger.info("orderid["+orderid+"],结算流水，交易状态只能取值0/1/2");
				return getResultMap("N", "orderid["+orderid+"],结算流水，交易状态只能取值0/1/2", "");
			}
		}
		
		if (StringTools.isEmpty(sel_type)) {
			logger.info("orderid["+orderid+"],查询方式不能为空");
			return getResultMap("N", "查询方式不能为空", "");
		}
		
		if (!sel_type.trim().equals("1") && !sel_type.trim().equals("2") && !sel_type.trim().equals("3")) {
			logger.info("orderid["+orderid+"],查询方式只能取值1/2/3");
			return getResultMap("N", "orderid["+orderid+"],查询方式只能取值1/2/3", "");
		}
		
		// An empty operator is normalised to "" before it is appended as OPERATOR.
		if (StringTools.isEmpty(operator)) {
			operator = "";
		}
		
		logger.info("参数验证完成，OK");
		
		// The field order and the & separators must stay fixed, because the MAC below is taken
		// over this exact string, and any change alters the signature. Values are appended without
		// URL encoding. ORDERDATE, BEGORDERTIME, ENDORDERTIME and QUPWD stay empty for an order-id
		// query.
		StringBuilder urlParams = new StringBuilder();
		urlParams.append("MERCHANTID=").append(CCBProp.getProStr("merchantid")).append("&")
			 .append("BRANCHID=").append(CCBProp.getProStr("branchid")).append("&")
			 .append("POSID=").append(CCBProp.getProStr("posid")).append("&")
			 .append("ORDERDATE=").append("").append("&")
			 .append("BEGORDERTIME=").append("").append("&")
			 .append("ENDORDERTIME=").append("").append("&")
			 .append("ORDERID=").append(orderid).append("&")
			 .append("QUPWD=").append("").append("&")
			 .append("TXCODE=").append(CCBProp.getProStr("txcode")).append("&")
			 .append("TYPE=").append(type).append("&")
			 .append("KIND=").append(kind).append("&")
			 .append("STATUS=").append(status).append("&")
			 .append("SEL_TYPE=").append(sel_type).append("&")
			 .append("PAGE=").append(page).append("&")
			 .append("OPERATOR=").append(operator).append("&")
			 .append("CHANNEL=").append("");
		
		logger.info("orderid["+orderid+"]，需要进行加密的字符串为："+urlParams.toString());
		
		// The MAC is the lowercased MD5 of the string built so far, while QUPWD is still empty, so
		// the password is not part of the signed text. It must be computed before &MAC= is
		// appended.
		String mac = MD5Util.md5Encode(urlParams.toString()).toLowerCase();
		logger.info("orderid["+orderid+"]，MD5加密后的值为："+mac);
		urlParams.append("&MAC=").append(mac);
		
		// The splice offset is indexOf("QUPWD") + 6, which is the length of "QUPWD=", so
		// "...&QUPWD=&TXCODE=..." becomes "...&QUPWD=<password>&TXCODE=...". logUrl keeps the copy
		// taken before the splice, so the logged URL has no password.
		String url = CCBProp.getProStr("preurl") + "?" + urlParams.toString();
		// URL without the query password, for logging
		String logUrl = url;
		// insert the query password after "QUPWD="
		url = url.substring(0, url.indexOf("QUPWD") + 6) + CCBProp.getProStr("querypwd") +url.substring(url.indexOf("QUPWD")+6);
		
		logger.info("进行查询的URL为："+logUrl);
		logger.info("orderid["+orderid+"],createqueryurl by orderid, end at time : "+new Date());
		
		
		return getResultMap("Y", "orderid["+orderid+"],URL生成成功", url);
	}
	
	/**
	 * 根据日期及时间段生成订单查询URL
	 */
	public static Map<String, String> createQueryUrlByTime(String orderdate, String begintime, String endtime, 
			String page) {
		// Defaults: kind 0, type 0, status 1, sel_type 3, and empty operator and channel; the
		// caller supplies page.
		return createQueryUrlByTime(orderdate, begintime, endtime, "0", "0", "1", 
				"3", page, "", "");
	}
	
	public static Map<String, String> createQueryUrlByTime(String orderdate, String begintime, String endtime, 
			String kind, String status, String page) {
		// Keeps the caller's kind and status and fixes type to 0 and sel_type to 3.
		return createQueryUrlByTime(orderdate, begintime, endtime, kind, "0", status, 
				"3", page, "", "");
	}
	
	/**
	 * 根据日期及时间段生成订单查询URL
	 */
	public static Map<String, String> createQueryUrlByTime(String orderdate, String begintime, String endtime, 
			String kind, String type, String status, String sel_type, String page, String operator, String channel) {
		logger.info("createqueryurl by time, start at time : "+new Date());
		if (StringTools.isEmpty(orderdate)) {
			logger.info("查询某个时间段内的订单支付情况，订单日期不能为空");
			return getResultMap("N", "查询时间段的订单支付情况，订单日期不能为空", "");
		}
		
		// The order date is required and must be in yyyyMMdd form, as checked by judgeDateFormat.
		if (!judgeDateFormat(orderdate)) {
			logger.info("查询某个时间段内的订单支付情况，订单日期格式必须为yyyyMMdd");
			return getResultMap("N", "查询时间段的订单支付情况，订单日期格式必须为yyyyMMdd", "");
		}
		
		// Start and end times are optional, but when given they must be HH:mm:ss with hours 00–23:
		// 23:59:59 passes and 24:00:00 fails.
		if (!StringTools.isEmpty(begintime) && !judgeTimeFormat(begintime)) {
			logger.info("begintime["+begintime+"],开始时间不为空，则必须满足HH:mm:SS格式");
			return getResultMap("N", "begintime["+begintime+"],开始时间不为空，则必须满足HH:mm:SS格式", "");
		}
		
		if (!StringTools.isEmpty(endtime) && !judgeTimeFormat(endtime)) {
			logger.info("endtime["+endtime+"],结束时间不为空，则必须满足HH:mm:SS格式");
			return getResultMap("N", "endtime["+endtime+"],结束时间不为空，则必须满足HH:mm:SS格式", "");
		}
		
		// Only emptiness of kind is checked here. Its 0/1 range is enforced later, where the time
		// window is written, so a kind outside 0/1 skips the status check below and is rejected
		// there.
		if (StringTools.isEmpty(kind)) {
			logger.info("orderdate["+orderdate+"],流水状态不能为空");
			return getResultMap("N", "orderdate["+orderdate+"],流水状态不能为空", "");
		}
		
		if (StringTools.isEmpty(type)) {
			logger.info("orderdate["+orderdate+"],流水类型不能为空");
			return getResultMap("N", "流水类型不能为空", "");
		}
		
		if (!type.trim().equals("0") && !type.trim().equals("1")) {
			logger.info("type["+type+"],流水类型只能为0/1");
			return getResultMap("N", "type["+type+"],流水类型只能为0/1", "");
		}
		
		if (StringTools.isEmpty(status)) {
			logger.info("交易状态不能为空");
			return getResultMap("N", "交易状态不能为空", "");
		}
		
		// The same kind-dependent status ranges apply as in the order-id builder.
		if (kind.trim().equals("0")) {
			if (!status.trim().equals("0") && !status.trim().equals("1") && !status.trim().equals("2") && !status.trim().equals("3")) {
				logger.info("未结算流水，交易状态只能取值0/1/2/3");
				return getResultMap("N", "未结算流水，交易状态只能取值0/1/2/3", "");
			}
		}else if (kind.trim().equals("1")) {
			if (!status.trim().equals("0") && !status.trim().equals("1") && !status.trim().equals("2")) {
				logger.info("结算流水，交易状态只能取值0/1/2");
				return getResultMap("N", "结算流水，交易状态只能取值0/1/2", "");
			}
		}
		
		if (StringTools.isEmpty(sel_type)) {
			logger.info("查询方式不能为空");
			return getResultMap("N", "查询方式不能为空", "");
		}
		
		if (!sel_type.trim().equals("1") && !sel_type.trim().equals("2") && !sel_type.trim().equals("3")) {
			logger.info("查询方式只能取值1/2/3");
			return getResultMap("N", "查询方式只能取值1/2/3", "");
		}
		
		if (StringTools.isEmpty(operator)) {
			operator = "";
		}
		
		StringBuilder urlParams = new StringBuilder();
		urlParams.append("MERCHANTID=").append(CCBProp.getProStr("merchantid")).append("&")
		 	 .append("BRANCHID=").append(CCBProp.getProStr("branchid")).append("&")
			 .append("POSID=").append(CCBProp.getProStr("posid")).append("&")
			 .append("ORDERDATE=").append(orderdate).append("&");
		
		// Only kind 0 sends the time window. Kind 1 sends both times empty even when they were
		// supplied, and any other kind returns an error at this point, before any MAC is computed.
		if (kind.trim().equals("0")) {
			urlParams.append("BEGORDERTIME=").append(begintime).append("&")
			 	 .append("ENDORDERTIME=").append(endtime).append("&");
		}else if (kind.trim().equals("1")) {
			urlParams.append("BEGORDERTIME=").append("").append("&")
		 		 .append("ENDORDERTIME=").append("").append("&");
		}else {
			logger.info("kind["+kind+"],流水状态只能为0/1");
			return getResultMap("N", "kind["+kind+"],流水状态只能为0/1", "");
		}
			 
		// ORDERID and QUPWD stay empty in a by-date query. As in the order-id builder, the
		// password is spliced in only after the MAC.
		urlParams.append("ORDERID=").append("").append("&")
			 .append("QUPWD=").append("").append("&")
			 .append("TXCODE=").append(CCBProp.getProStr("txcode")).append("&")
			 .append("TYPE=").append(type).append("&")
			 .append("KIND=").append(kind).append("&")
			 .append("STATUS=").append(status).append("&")
			 .append("SEL_TYPE=").append(sel_type).append("&")
			 .append("PAGE=").append(page).append("&")
			 .append("OPERATOR=").append(operator).append("&")
			 .append("CHANNEL=").append("");
		
		logger.info("需要进行加密的字符串为："+urlParams.toString());
		
		// The MAC covers everything appended so far, including the kind-dependent time fields, so
		// they are signed as sent.
		String mac = MD5Util.md5Encode(urlParams.toString()).toLowerCase();
		logger.info("MD5加密后的值为："+mac);
		urlParams.append("&MAC=").append(mac);
		
		// The splice and the password-free logUrl work the same way as in the order-id builder.
		String url = CCBProp.getProStr("preurl") + "?" + urlParams.toString();
		// URL without the query password, for logging
		String logUrl = url;
		// insert the query password after "QUPWD="
		url = url.substring(0, url.indexOf("QUPWD") + 6) + CCBProp.getProStr("querypwd") +url.substring(url.indexOf("QUPWD")+6);
		
		logger.info("进行查询的URL为："+logUrl);
		logger.info("createqueryurl by time, start at time : "+new Date());
		return getResultMap("Y", "URL生成成功", url);
	}
	
	/**
	 * 验证日期格式
	 * @param datetime
	 * @return
	 */
	public static boolean judgeDateFormat(String datetime) {
		// Pattern.matches needs the whole string to match: eight digits, first digit 1 or 2, month
		// 01–12 and day 01–31. Each part is checked on its own range, not against the month.
		String pattern = "^[12]\\d{3}(0[1-9]|1[012])(0[1-9]|[12][0-9]|3[01])";
		return Pattern.matches(pattern, datetime);
	}
	
	/**
	 * 验证时间格式
	 * @param datetime
	 * @return
	 */
	public static boolean judgeTimeFormat(String datetime) {
		// The full string must be two-digit hours 00–23, minutes 00–59 and seconds 00–59,
		// separated by colons.
		String pattern = "([01][0-9]|[2][0-3]):[0-5][0-9]:[0-5][0-9]";
		return Pattern.matches(pattern, datetime);
	}
	
	/**
	 * 拼装responseMap对象
	 * @param code
	 * @param msg
	 * @param url
	 * @return
	 */
	public synchronized static Map<String, String> getResultMap(String code, String msg, String url){
		// A fresh map is built on each call, holding code ("Y" or "N"), msg and url. Failure paths
		// pass "" for url.
		Map<String,String> resultMap = new HashMap<String, String>();
		resultMap.put("code", code);
		resultMap.put("msg", msg);
		resultMap.put("url", url);
		return resultMap;
	}
	
	public static void main(String[] args) {
	  
	  // Builds a URL for a sample order id with all defaults and prints the resulting map.
	  System.out.println(CCBUtil.createQueryUrlByOrderid("13022820313106790252"));
	  
	  
	}
	
}
