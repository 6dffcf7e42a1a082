/*
 * A touch listener for a 3D scene that plays voice marks. On touch down it clears the selection of
 * every scene layer. On touch up, each layer with a selection gets a new VoiceQueryInfoBubble,
 * filled from only the "Path" and "Content" fields of the selected feature and shown at the touch
 * point. It returns false for every event, so other touch handling on the view still runs.
 */
package com.cyvetix.walktravel.supermap;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;

import com.torrerio.data.FieldInfos;
import com.torrerio.realspace.Feature3D;
import com.torrerio.realspace.Layer3D;
import com.torrerio.realspace.Layer3Ds;
import com.torrerio.realspace.SceneControl;
import com.torrerio.realspace.Selection3D;

/**
 * 实现点击框选要素，然后查询弹窗的功能
 * 
 * */
public class VoiceMapTouchListener implements View.OnTouchListener {
	Context context;
	SceneControl sceneControl;

	public VoiceMapTouchListener(Context context, SceneControl sceneControl) {

		this.context = context;
		this.sceneControl = sceneControl;
	}

	/**
	 * This holds the bubble made for the last layer that had a selection; each such layer replaces
	 * it.
	 */
	VoiceQueryInfoBubble voiceQueryInfoBubble;

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:// 操作开始
			// 首先清空选择集
			Layer3Ds layer3ds = sceneControl.getScene().getLayers();
			int count = layer3ds.getCount();
			for (int i = 0; i < count; i++) {
				Layer3D layer = layer3ds.get(i);
				Selection3D selection = layer.getSelection();
				selection.clear();
			}
			break;
		case MotionEvent.ACTION_UP:// 操作结束
			layer3ds = sceneControl.getScene().getLayers();
			count = layer3ds.getCount();
			for (int i = 0; i < count; i++) {
				Layer3D layer = layer3ds.get(i);
				Selection3D selection = layer.getSelection();
				if (selection.getCount() > 0) {
					voiceQueryInfoBubble = new VoiceQueryInfoBubble(context);
					Feature3D feature = selection.toFeature3D();// 虚拟选择集
					FieldInfos fieldInfos = layer.getFieldInfos();
					// These stay empty when a field is absent or null. With an empty path, the
					// bubble's play button does nothing.
					String path = "";
					String content = "";
					for (int j = 0; j < fieldInfos.getCount(); j++) {
						String fieldName = fieldInfos.get(j).getName();
						Object value;
						if (!fieldName.startsWith("SM")) {
							// Field names are matched exactly and case-sensitively.
							if (fieldName.equals("Path")) {
								value = feature.getFieldValue(fieldName);// 字段值

								if (value != null) {
									path = value.toString();
								}
							} else if (fieldName.equals("Content")) {
								value = feature.getFieldValue(fieldName);// 字段值

								if (value != null) {
									content = value.toString();
								}
							}
						}
					}
					// Content and path are set before show, so the popup opens with its text and
					// with a path ready for the play button.
					voiceQueryInfoBubble.setItem(content, path);
					voiceQueryInfoBubble.show(sceneControl, event.getX(),
							event.getY());
				}
			}

			break;
		}
		return false;
	}
}
