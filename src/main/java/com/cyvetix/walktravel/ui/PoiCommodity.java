package com.cyvetix.walktravel.ui;

public class PoiCommodity extends BaseActivity {
}
