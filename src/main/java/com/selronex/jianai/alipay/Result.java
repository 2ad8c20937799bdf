/*
 * Pulls the status code and memo out of an Alipay result string and maps the code to a message for
 * the user.
 */
package com.selronex.jianai.alipay;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 支付宝支付结果，如 "resultStatus={9000};memo={...};result={...}"
 */
public class Result {

	/**
	 * Matches digits inside braces after resultStatus=. The braces may be empty, which gives an
	 * empty status.
	 */
	private static final Pattern RESULT_STATUS = Pattern.compile("resultStatus=\\{(\\d*)\\}");
	private static final Pattern MEMO = Pattern.compile("memo=\\{([^}]*)\\}");

	private String resultStatus;
	private String memo;

	/**
	 * rawResult 可以为 null 或任意文本，不是支付结果时 getResult() 为 null
	 */
	public Result(String rawResult) {
		if (rawResult == null) {
			return;
		}
		Matcher status = RESULT_STATUS.matcher(rawResult);
		if (status.find()) {
			resultStatus = status.group(1);
			Matcher memoMatcher = MEMO.matcher(rawResult);
			// memo is read only when a status was found, and falls back to empty text.
			memo = memoMatcher.find() ? memoMatcher.group(1) : "";
		}
	}

	/**
	 * 支付状态的说明，不是支付结果时为 null
	 */
	public String getResult() {
		if (resultStatus == null) {
			return null;
		}
		// For "resultStatus={9000};memo={};" the status is 9000 and the fixed success text is
		// returned. For status 1234 with an empty memo the result is null.
		if (resultStatus.equals("9000")) {
			return "支付成功";
		} else if (resultStatus.equals("8000")) {
			return "正在处理中";
		} else if (resultStatus.equals("4000")) {
			return "订单支付失败";
		} else if (resultStatus.equals("6001")) {
			return "用户中途取消";
		} else if (resultStatus.equals("6002")) {
			return "网络连接出错";
		}
		// 其他状态码显示支付宝给出的说明
		return memo.equals("") ? null : memo;
	}
}
