package com.cyvetix.walktravel.ui;

public class PushNearby extends BaseActivity {
}
