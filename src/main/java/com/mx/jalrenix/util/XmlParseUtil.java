/*
 * Reads assets/province_city.xml in one pass with a pull parser and returns either one entry per
 * province element or one per city element. Each city takes the id and name of the most recent
 * province start tag, so city elements must follow their province. Any failure is logged, and the
 * entries read before it are returned.
 */
package com.mx.jalrenix.util;

import android.content.Context;
import android.util.Xml;

import com.mx.jalrenix.bean.ProvinceCityInfo;

import org.xmlpull.v1.XmlPullParser;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 解析assets下的省市数据
 */
public class XmlParseUtil {
	private static final String FILE_NAME = "province_city.xml";

	/**
	 * 省份列表：province和pId
	 */
	public static List<ProvinceCityInfo> parseProvince(Context context) {
		return parse(context, true);
	}

	/**
	 * 城市列表：city、所属省份province和pId
	 */
	public static List<ProvinceCityInfo> parseCity(Context context) {
		return parse(context, false);
	}

	private static List<ProvinceCityInfo> parse(Context context, boolean isProvince) {
		List<ProvinceCityInfo> list = new ArrayList<ProvinceCityInfo>();
		// try-with-resources closes the asset stream whether parsing succeeds or fails.
		try (InputStream is = context.getAssets().open(FILE_NAME)) {
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(is, "UTF-8");
			// These stay null until the first province tag, so a city that comes before any
			// province gets a null pId and a null province.
			String pId = null;
			String pName = null;
			int type = parser.getEventType();
			while (type != XmlPullParser.END_DOCUMENT) {
				if (type == XmlPullParser.START_TAG) {
					if ("province".equals(parser.getName())) {
						pId = parser.getAttributeValue(null, "id");
						pName = parser.getAttributeValue(null, "name");
						if (isProvince) {
							ProvinceCityInfo info = new ProvinceCityInfo();
							info.setpId(pId);
							info.setProvince(pName);
							list.add(info);
						}
					} else if (!isProvince && "city".equals(parser.getName())) {
						ProvinceCityInfo info = new ProvinceCityInfo();
						info.setpId(pId);
						info.setProvince(pName);
						info.setCity(parser.getAttributeValue(null, "name"));
						list.add(info);
					}
				}
				type = parser.next();
			}
		} catch (Exception e) {
			LogUtil.e("XmlParseUtil parse e=" + e.toString());
		}
		return list;
	}
}
