package com.cyvetix.walktravel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.cyvetix.walktravel.bean.GeoPushMessage;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** What contains a point: scenic areas (polygons), geofences (polygon or circle). */
public class PlaceQueryTest extends WithServers {

	List<String> geofences(double lon, double lat) throws AppException {
		List<String> ids = new ArrayList<String>();
		for (GeoPushMessage m : app.getGeoPushMessageList(lon, lat).getPushMessageList())
			ids.add(m.getGeofenceID() + ":" + m.getId());
		return ids;
	}

	@Test
	public void locatedAreaContainsThePoint() throws AppException {
		assertEquals("龙崆洞景区", app.getLocatedArea(117.05, 25.15, false).getName());
		assertNull(app.getLocatedArea(117.2, 25.3, false));
	}

	@Test
	public void geofenceMessagesForThePoint() throws AppException {
		assertEquals(Arrays.asList("1:1", "1:2"), geofences(117.0, 25.1));
		assertEquals(Arrays.asList("2:3"), geofences(117.051, 25.151));
		assertEquals(Arrays.asList(), geofences(117.2, 25.3));
	}
}
