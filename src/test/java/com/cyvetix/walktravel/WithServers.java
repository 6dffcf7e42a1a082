package com.cyvetix.walktravel;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import replacement.ReplacementServers;

/** Tests run the app under Robolectric against the replacement servers. */
@RunWith(RobolectricTestRunner.class)
public abstract class WithServers {

	protected AppContext app;

	@BeforeClass
	public static void startServers() throws Exception {
		ReplacementServers.start();
	}

	@Before
	public void setUpApp() {
		app = AppContext.getInstance();
	}
}
