/*
 * Reuses the car-owner profile screen but retitles it, takes the avatar from the certificate's
 * personal photo ("" when uncertified) and builds the detail text from the certificate and level.
 */
package cn.prinovia.app.circle;

import cn.prinovia.app.model.BusinessUser;
import cn.prinovia.app.model.CertificateModel;

/**
 * Another user's profile, a technician's, loaded by the "user_id" extra.
 */
public class OtherView_Tech_Profile_Activity extends OtherView_CarOwer_Profile_Activity {

	@Override
	public void initView() {
		title.setText("技师资料");
	}

	@Override
	protected String avatarOf(BusinessUser user) {
		return user.getSigned_info() == null ? "" : user.getSigned_info().getPersonal_photo();
	}

	@Override
	protected String detailOf(BusinessUser user) {
		CertificateModel signed = user.getSigned_info();
		if (signed == null) {
			// An uncertified technician gets only this text.
			return "未认证";
		}
		return "姓名：" + signed.getReal_name() + "\n单位：" + signed.getCompany() + "\n职称：" + signed.getTitle()
				+ "\n等级：LV" + user.getLevel() + "\n简介：" + signed.getAbout();
	}
}
