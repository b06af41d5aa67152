package cn.prinovia.app.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import cn.prinovia.app.BaseApp;
import cn.prinovia.app.MainActivity;
import cn.prinovia.app.R;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class HomeTest extends HomeTestBase {

	/** J20: the services of the located city, nearest first, with their distance. */
	@Test
	public void serviceListsOfTheLocatedCity() throws Exception {
		MainActivity main = startInBeijing();
		assertEquals("010", BaseApp.get("city_code", ""));
		assertEquals("东城区", BaseApp.get("district", ""));
		assertEquals("北京市", ((android.widget.TextView) main.findViewById(R.id.home_city)).getText().toString());
		assertEquals(2, rowCount(main, R.id.listview));
		assertEquals("小保养套餐", rowText(main, R.id.listview, 0, R.id.name));
		assertEquals("893米", rowText(main, R.id.listview, 0, R.id.distance));
		assertEquals("大保养套餐", rowText(main, R.id.listview, 1, R.id.name));
		assertTrue(rowText(main, R.id.listview, 1, R.id.distance).endsWith("千米"));
		screenshot(main, "home");
	}
}
