package cn.prinovia.app.config;

import cn.prinovia.app.model.AreaModel;

import java.util.ArrayList;
import java.util.List;

public class AppConstants {

	/** The first character of a licence plate, one per province. */
	public static String[] licenseNumberProvincesData = { "京", "津", "沪", "渝", "冀", "豫", "云", "辽", "黑", "湘",
			"皖", "鲁", "新", "苏", "浙", "赣", "鄂", "桂", "甘", "晋", "蒙", "陕", "吉", "闽", "贵", "粤", "青", "藏",
			"川", "宁", "琼" };

	/** Cities where the service is open, grouped by province; city_id is the city code. */
	public static List<AreaModel> openCityList = new ArrayList<AreaModel>();

	static {
		addOpenCities("北京", "010", "北京市");
		addOpenCities("上海", "021", "上海市");
		addOpenCities("广东", "020", "广州市", "0755", "深圳市");
		addOpenCities("浙江", "0571", "杭州市");
		addOpenCities("四川", "028", "成都市");
	}

	/** codeAndNames: city code, city name, city code, city name, ... */
	private static void addOpenCities(String province, String... codeAndNames) {
		AreaModel group = new AreaModel();
		group.setProvince_name(province);
		List<AreaModel> cities = new ArrayList<AreaModel>();
		for (int i = 0; i < codeAndNames.length; i += 2) {
			AreaModel city = new AreaModel();
			city.setProvince_name(province);
			city.setCity_id(codeAndNames[i]);
			city.setCity_name(codeAndNames[i + 1]);
			cities.add(city);
		}
		group.setArray(cities);
		openCityList.add(group);
	}
}
