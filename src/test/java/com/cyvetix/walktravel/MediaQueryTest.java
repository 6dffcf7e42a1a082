package com.cyvetix.walktravel;

import static org.junit.Assert.assertEquals;

import com.cyvetix.walktravel.bean.Multimedia;
import com.cyvetix.walktravel.bean.MultimediaList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Multimedia by owner and type; iBeacon -> hot point -> its spot's map and scene. */
public class MediaQueryTest extends WithServers {

	static final String UUID = "e2c56db5-dffb-48d2-b060-d0f5a71096e0";

	static List<String> paths(MultimediaList list) {
		List<String> paths = new ArrayList<String>();
		for (Multimedia m : list.getMultimediaList())
			paths.add(m.getType() + ":" + m.getPath());
		return paths;
	}

	@Test
	public void multimediaByOwnerAndType() throws AppException {
		assertEquals(Arrays.asList("0:gutian1.png", "2:spot1.wav", "6:GuTian2D.zip", "7:MinXiScene.zip"),
				paths(app.getSpotMultimediaList("1", "")));
		assertEquals(Arrays.asList("2:area1.wav"), paths(app.getScenicAreaMultimediaList("1", "2")));
		assertEquals(Arrays.asList("2:hp2.wav"), paths(app.getHotPointMultimediaList("2", "2")));
	}

	@Test
	public void ibeaconLeadsToHotPointAndItsSpot() throws AppException {
		String hotPointId = app.getIbeaconListByIbeaconId(UUID, "10001", "2").getIbeaconList().get(0).getHotPointId();
		assertEquals("会议大厅", app.getHotPointByHotPointId(hotPointId).getHotPointList().get(0).getName());
		assertEquals(Arrays.asList("6:GuTian2D.zip"), paths(app.getSpot2DMapByIbeaconId(UUID, "10001", "2")));
		MultimediaList scene = app.getSpot3DSceneByIbeaconId(UUID, "10001", "2");
		assertEquals(Arrays.asList("7:MinXiScene.zip"), paths(scene));
		assertEquals("1", scene.getMultimediaList().get(0).getSpotId());
		assertEquals(0, app.getIbeaconListByIbeaconId(UUID, "10001", "9").getIbeaconList().size());
	}
}
