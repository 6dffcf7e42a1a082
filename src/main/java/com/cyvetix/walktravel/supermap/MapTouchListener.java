/*
 * A touch listener for a 3D scene that pops up the attributes of selected features. On touch down
 * it clears the selection of every scene layer. On touch up, each layer that has a selection gets
 * a QueryInfoBubble listing that layer's field names and values, shown at the touch point. It
 * returns false for every event, so the touch is never consumed and other touch handling on the
 * view still runs.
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
public class MapTouchListener implements View.OnTouchListener {
	Context context;
	SceneControl sceneControl;

	public MapTouchListener(Context context, SceneControl sceneControl) {
		this.context = context;
		this.sceneControl = sceneControl;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// ACTION_MASK strips the pointer index bits, so the plain down and up codes match.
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
				// Each layer with a selection opens its own bubble, so selections in two layers
				// show two bubbles at the same point.
				if (selection.getCount() > 0) {
					QueryInfoBubble queryInfoBubble = new QueryInfoBubble(context);
					Feature3D feature = selection.toFeature3D();// 虚拟选择集
					FieldInfos fieldInfos = layer.getFieldInfos();
					for (int j = 0; j < fieldInfos.getCount(); j++) {
						String fieldName = fieldInfos.get(j).getName();
						// Fields whose names start with "SM" are skipped and not listed.
						if (fieldName.startsWith("SM")) {
							continue;
						}
						Object value = feature.getFieldValue(fieldName);// 字段值
						String showValue = "";
						// A null value is listed as an empty string.
						if (value == null) {
							showValue = "";
						} else {
							showValue = value.toString();
						}
						queryInfoBubble.additem(fieldName, showValue);
					}
					// The touch-up coordinates are relative to the view; the bubble centres itself
					// above that point.
					queryInfoBubble.show(sceneControl, event.getX(), event.getY());
				}
			}

			break;
		}
		
		return false;
	}
}
