/*
 * Maps an error_code string to a fixed Chinese tip by comparing it with each known code in turn,
 * then shows the tip as a short toast through ToastUtil.
 */
package cn.prinovia.app.utils;

import android.content.Context;

/**
 * Shows the tip for an error_code of the server.
 */
public class ErrorCodeUtils {

	public static void getErrorTipByCode(String errorCode, Context context) {
		String tip;
		// Calling equals on the literal lets a null code reach the last branch without throwing.
		if ("1001".equals(errorCode)) {
			tip = "参数错误";
		} else if ("1002".equals(errorCode)) {
			tip = "签名错误";
		} else if ("2001".equals(errorCode)) {
			tip = "该手机号已注册";
		} else if ("2002".equals(errorCode)) {
			tip = "手机号或密码错误";
		} else if ("2003".equals(errorCode)) {
			tip = "验证码错误或已过期";
		} else if ("2004".equals(errorCode)) {
			tip = "用户不存在";
		} else if ("2005".equals(errorCode)) {
			tip = "原密码错误";
		} else if ("3001".equals(errorCode)) {
			tip = "内容不存在";
		} else if ("3002".equals(errorCode)) {
			tip = "当前状态不能进行此操作";
		} else if ("4001".equals(errorCode)) {
			tip = "元宝不足";
		} else if ("4002".equals(errorCode)) {
			tip = "余额不足";
		} else if ("4003".equals(errorCode)) {
			tip = "库存不足";
		} else if ("4004".equals(errorCode)) {
			tip = "已过期";
		} else {
			// Every unlisted code, null included, gets this tip.
			tip = "服务器繁忙，请稍候再试";
		}
		ToastUtil.toastShort(context, tip);
	}
}
