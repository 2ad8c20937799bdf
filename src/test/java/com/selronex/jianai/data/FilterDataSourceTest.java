/*
 * Checks the shapes of the picker lists in FilterDataSource against the way other screens parse
 * them: the filter ranges, the tops of the profile lists, and the province and city arrays. Each
 * test reads the static arrays directly, with no Android runtime.
 */
package com.selronex.jianai.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

/** The picker strings that HomePageFragment, the profile screens and the place pickers parse. */
public class FilterDataSourceTest {

	/** HomePageFragment: "不限" unsets, the top item is fixed, the rest read as "min-max" + unit. */
	@Test
	public void filterRangesParseAsTheHomePageReadsThem() {
		// The four lists line up by index with units and tops, so list i is parsed with units[i]
		// and must end with tops[i].
		String[][] lists = { FilterDataSource.createAgeFilterRegion(), FilterDataSource.createTallFilterRegion(),
				FilterDataSource.createWeightFilterRegion(), FilterDataSource.createYearRevenueFilterRegion() };
		String[] units = { "岁", "cm", "kg", "万" };
		String[] tops = { "35岁以上", "180cm以上", "70kg以上", "500万以上" };
		for (int i = 0; i < lists.length; i++) {
			String[] list = lists[i];
			assertEquals("不限", list[0]);
			assertEquals(tops[i], list[list.length - 1]);
			// j starts at 1 to skip the "不限" entry and stops before the last index to skip the
			// open top item, so only the "min-max" items are parsed.
			for (int j = 1; j < list.length - 1; j++) {
				// An item shaped "20-25岁" splits on "-" into "20" and "25岁", and splitting the
				// second part on the unit leaves "25". An item without a "-" throws
				// ArrayIndexOutOfBoundsException here and fails the test.
				int max = Integer.parseInt(list[j].split("\\-")[1].split(units[i])[0]);
				int min = Integer.parseInt(list[j].split("\\-")[0]);
				assertTrue(list[j], min < max);
			}
		}
	}

	/** Profile lists end with the item that the screens turn into "50岁以上", "180cm以上", "75kg以上", "500万以上". */
	@Test
	public void profileListsEndWithTheOpenTopItem() {
		assertEquals("50以上", last(FilterDataSource.createAgeItems()));
		assertEquals("180以上", last(FilterDataSource.createTallItems()));
		assertEquals("75以上", last(FilterDataSource.createWeightItems()));
		assertEquals("500以上", last(FilterDataSource.createYearRevenueItems()));
	}

	/** Cities i belong to province i; the filter has "同城" first and "不限" (the whole province) first in each city list. */
	@Test
	public void placeListsAreIndexAligned() {
		String[] provinces = FilterDataSource.createProvinceItems();
		String[][] cities = FilterDataSource.createCityItems();
		assertEquals(provinces.length, cities.length);
		assertEquals("同城", provinces[0]);
		assertEquals(0, cities[0].length);
		// indexOf returns -1 when "广东" is absent, so the next line would fail with an index error
		// instead of an assertion.
		int guangdong = java.util.Arrays.asList(provinces).indexOf("广东");
		assertEquals("不限", cities[guangdong][0]);
		assertTrue(java.util.Arrays.asList(cities[guangdong]).contains("深圳"));
		// This holds the "WithLimit" variants to the same index alignment as the plain lists, but
		// checks only their lengths.
		assertEquals(FilterDataSource.createProvinceItemsWithLimit().length, FilterDataSource.createCityItemsWithLimit().length);
	}

	private static String last(String[] items) {
		return items[items.length - 1];
	}
}
