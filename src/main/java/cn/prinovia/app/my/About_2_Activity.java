package cn.prinovia.app.my;

/**
 * 服务说明: how the app is used, and its version.
 */
public class About_2_Activity extends AboutActivity {

	@Override
	protected String pageTitle() {
		return "服务说明";
	}

	@Override
	protected String pageText() {
		return "1. 在首页选择城市，浏览技师的服务，登录后预约上门或到店。\n2. 预约后在“我的订单”中付款、使用代金券、确认完成并评价。\n3. 积分可在钱包中兑换礼品，元宝可摇奖或兑换代金券。";
	}
}
