/*
 * Loads a province and city list from the city.plist asset once, on a background thread started
 * when the singleton is first created, and serves province names and per-province city names from
 * it. The root is read as an array of dicts, each with a "state" string and a "cities" string
 * array. The getters block on a latch until parsing ends, so early calls from the UI thread can
 * stall.
 */
package com.rallano.util;

import com.rallano.base.EbnewApplication;
import com.longevitysoft.android.xml.plist.PListXMLHandler;
import com.longevitysoft.android.xml.plist.PListXMLParser;
import com.longevitysoft.android.xml.plist.domain.Array;
import com.longevitysoft.android.xml.plist.domain.Dict;
import com.longevitysoft.android.xml.plist.domain.PList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.concurrent.CountDownLatch;

/**
 * 省市工具
 */
public class RegionUtil {
  
	/**
	 * Written only by the loader thread. The latch's countDown/await pair makes the write visible
	 * to the getters that waited.
	 */
	private PList mActualPList;

	/**
	 * A count of one is released exactly once, when the loader finishes.
	 */
	private final CountDownLatch mRegionsLoaded = new CountDownLatch(1);

	/**
	 * Parsing starts on a background thread at first getInstance. mActualPList stays null until it
	 * finishes, so the getters below wait for the parse to complete.
	 */
	private RegionUtil() {
		// 获取省份地址
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					getRegions();
				} finally {
					mRegionsLoaded.countDown();
				}
			}
		}).start();
	}

	/**
	 * 静态内部类(保证单例)
	 */
	private static class Inner {
		/**
		 * The holder class is initialized only on the first getInstance call, and the JVM runs
		 * that initialization once, so only one loader thread ever starts.
		 */
		static RegionUtil instance = new RegionUtil();
	}

	/**
	 * 获取单例
	 */
	public static RegionUtil getInstance() {
		return Inner.instance;
	}

	private void getRegions() {
		PListXMLParser parser = new PListXMLParser();
		PListXMLHandler handler = new PListXMLHandler();
		parser.setHandler(handler);

		try {
			// IO and state errors are only printed. The handler's plist is still read afterwards,
			// whatever state it is in.
			parser.parse(EbnewApplication.getInstance().getAssets().open("city.plist"));
		} catch (IllegalStateException e1) {
			e1.printStackTrace();
		} catch (IOException e1) {
			e1.printStackTrace();
		}

		mActualPList = parser.getHandler().getPlist();

	}

	private void awaitRegions() {
		try {
			mRegionsLoaded.await();
		} catch (InterruptedException e) {
			// An interrupt ends the wait early and the flag is restored. The caller then reads
			// mActualPList even if loading has not finished.
			Thread.currentThread().interrupt();
		}
	}

	/**
	 * 获取省信息
	 */
	public ArrayList<String> getProvinceList() {
		ArrayList<String> mProvinceList = new ArrayList<String>();
		awaitRegions();
		Array root = (Array) mActualPList.getRootElement();
		int size = root.size();
		for (int i = 0; i < size; i++) {
			Dict temp = (Dict) root.get(i);
			com.longevitysoft.android.xml.plist.domain.String provinceTemp =
					(com.longevitysoft.android.xml.plist.domain.String) temp.getConfigMap().get("state");
			mProvinceList.add(provinceTemp.getValue());
		}
		return mProvinceList;
	}

	/**
	 * 获取城市信息
	 */
	public ArrayList<String> getCityList(int position) {
		ArrayList<String> mCityList = new ArrayList<String>();
		awaitRegions();
		Array root = (Array) mActualPList.getRootElement();
		Dict dict = (Dict) root.get(position);
		Array cities = (Array) dict.getConfigMap().get("cities");
		int size = cities.size();
		for (int i = 0; i < size; i++) {
			com.longevitysoft.android.xml.plist.domain.String cityTemp =
					(com.longevitysoft.android.xml.plist.domain.String) cities.get(i);
			mCityList.add(cityTemp.getValue());
		}
		return mCityList;
	}

}
