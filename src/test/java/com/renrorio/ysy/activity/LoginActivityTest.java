/*
 * Checks that LoginActivity saves the user and closes only when the server accepts the name and
 * password. The seed user test has password 123456 and id 1, and any other pair gets status 0 with
 * an empty login list.
 */
package com.renrorio.ysy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.renrorio.ysy.R;
import com.renrorio.ysy.utils.SharePerfenceUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest extends AppTest {

	private static void login(LoginActivity activity, String name, String password) throws Exception {
		activity.login_name.setText(name);
		activity.login_password.setText(password);
		activity.findViewById(R.id.login_btn).performClick();
		settle();
	}

	@Test
	public void storesUserOnlyWithRightPassword() throws Exception {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// An empty password gives login_empty. The wrong password 000000 gives login_fial, and the
		// activity stays open.
		login(activity, "test", "");
		assertEquals(activity.getString(R.string.login_empty), ShadowToast.getTextOfLatestToast());
		login(activity, "test", "000000");
		assertEquals(activity.getString(R.string.login_fial), ShadowToast.getTextOfLatestToast());
		assertFalse(activity.isFinishing());

		login(activity, "test", "123456");
		assertEquals("1", SharePerfenceUtil.getUserInfo(activity).getId());
		assertTrue(activity.isFinishing());
	}
}
