package com.cyvetix.walktravel.ui;

public class HotPointGuide2DMap extends BaseActivity {
}
