package com.aldara.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.aldara.AppTest;
import com.aldara.esmoking.TabActivity;

import org.junit.Test;

public class LoginActivityTest extends AppTest {

	@Test
	public void searchConnectAndOpenTabs() throws Exception {
		Activity login = launch().get();
		assertTrue(login instanceof LoginActivity);
		searchAndConnect(login);
		next(login, TabActivity.class);
		assertEquals("IE100000123", com.melvolin.PreferenceHelper.get(login, com.melvolin.Constants.ESMOKING_USER_ID));
	}
}
