package com.cyvetix.walktravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvetix.walktravel.bean.Entity;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Lists: keyword, filters, 10-row pages, radius; detail by id. */
public class PoiQueryTest extends WithServers {

	static List<String> ids(List<? extends Entity> list) {
		List<String> ids = new ArrayList<String>();
		for (Entity e : list)
			ids.add(e.getId());
		return ids;
	}

	@Test
	public void keywordSearchesNameAndIntroduction() throws Exception {
		assertEquals(Arrays.asList("2", "3"), ids(app.getSpotAreaList(1, URLEncoder.encode("纪念", "utf-8"), true).getSpotAreaList()));
		assertEquals(Arrays.asList("4", "5", "6"), ids(app.getSpotAreaList(1, URLEncoder.encode("旧址", "utf-8"), true).getSpotAreaList()));
	}

	@Test
	public void pagesHoldTenRowsFromPageOne() throws AppException {
		List<String> first = ids(app.getSpotAreaList(1, "", false).getSpotAreaList());
		List<String> second = ids(app.getSpotAreaList(2, "", true).getSpotAreaList());
		assertEquals(10, first.size());
		assertEquals(Arrays.asList("11", "12"), second);
		assertEquals(0, app.getSpotAreaList(3, "", true).getSpotAreaList().size());
	}

	@Test
	public void filtersCombineAndEmptyMeansAny() throws AppException {
		assertEquals(Arrays.asList("4", "5"), ids(app.getSpotAreaListByFilter(1, "1", "3A", "", true).getSpotAreaList()));
		assertEquals(Arrays.asList("5"), ids(app.getSpotAreaListByFilter(1, "1", "3A", "4", true).getSpotAreaList()));
		assertEquals(10, app.getSpotAreaListByFilter(1, "", "", "", true).getSpotAreaList().size());
	}

	@Test
	public void nearbyKeepsRadiusNearestFirst() throws AppException {
		assertEquals(Arrays.asList("1", "3", "2", "5", "4"),
				ids(app.getSpotAreaListNearby(1, 117.0, 25.1, 1000, true).getSpotAreaList()));
	}

	@Test
	public void detailById() throws AppException {
		assertEquals("古田山庄", app.getHotelDetail("2", true).getName());
		assertNull(app.getHotelDetail("99", true));
	}
}
