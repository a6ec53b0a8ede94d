/*
 * Checks InformationInfoActivity1 against the YsyServer activity record: its title, date and HTML
 * content, an image pager with one dot per image, collecting (which needs a logged-in user), and
 * offline retry. Image lists reach the activity as handler message 11. The tests also send that
 * message directly to try one image and zero images. The collect state lives in the server's
 * in-memory set, so the collect test removes its entry again.
 */
package com.renrorio.ysy.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import com.renrorio.ysy.R;
import com.renrorio.ysy.beans.ClassBeans;
import com.renrorio.ysy.beans.ImgBean;
import com.renrorio.ysy.utils.SharePerfenceUtil;

import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InformationInfoActivity1Test extends AppTest {

	private InformationInfoActivity1 open() throws Exception {
		InformationInfoActivity1 activity = Robolectric.buildActivity(InformationInfoActivity1.class).setup().get();
		settle();
		return activity;
	}

	/**
	 * Returns the resource id the dot's drawable was created from. The current page has
	 * img_point_yes and the others have img_point_no.
	 */
	private static int dot(InformationInfoActivity1 activity, int index) {
		return shadowOf(((ImageView) activity.group.getChildAt(index)).getDrawable()).getCreatedFromResId();
	}

	@Test
	public void showsDetail() throws Exception {
		InformationInfoActivity1 activity = open();
		assertEquals("周末二手市集", activity.information_info_name.getText().toString());
		// The seed time is in seconds and is formatted in the JVM's default time zone, so either
		// of two adjacent days is accepted.
		assertTrue(activity.information_info_time.getText().toString().matches("2025-12-1[23]"));
		// The content reaches the WebView through loadDataWithBaseURL, and the seed HTML contains
		// 二手市集.
		assertTrue(shadowOf(activity.information_info_content).getLastLoadDataWithBaseURL().data.contains("二手市集"));
	}

	@Test
	public void onePageAndDotPerImage() throws Exception {
		InformationInfoActivity1 activity = open();
		// The server returns three image paths, which give three pages and three dots.
		assertEquals(3, activity.information_viewpager.getAdapter().getCount());
		assertEquals(3, activity.group.getChildCount());
		assertEquals(View.VISIBLE, activity.group.getVisibility());
		activity.information_viewpager.setCurrentItem(2);
		assertEquals(R.drawable.img_point_no, dot(activity, 0));
		assertEquals(R.drawable.img_point_yes, dot(activity, 2));

		// handleMessage is called directly, so it runs at once without the looper. With a single
		// image the dot row is hidden, and one page and one dot remain.
		activity.handler.handleMessage(activity.handler.obtainMessage(11, Collections.singletonList(new ImgBean("/a.jpg"))));
		assertEquals(View.GONE, activity.group.getVisibility());
		assertEquals(1, activity.group.getChildCount());
		assertEquals(1, activity.information_viewpager.getAdapter().getCount());
		// An empty list hides the whole image area. The next single-image message must show it
		// again, so each message sets the visibility afresh.
		activity.handler.handleMessage(activity.handler.obtainMessage(11, new ArrayList<ImgBean>()));
		assertEquals(View.GONE, activity.findViewById(R.id.layout_show_img).getVisibility());
		activity.handler.handleMessage(activity.handler.obtainMessage(11, Collections.singletonList(new ImgBean("/a.jpg"))));
		assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_show_img).getVisibility());
	}

	@Test
	public void collectNeedsLogin() throws Exception {
		InformationInfoActivity1 activity = open();
		// No user is stored, so the click opens an alert. Its positive button is expected to start
		// LoginActivity.
		activity.information_collect.performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		settle();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void collectThenCancel() throws Exception {
		// The server lets any non-empty uid collect. The first click adds it to the in-memory set
		// (status 1), and the second removes it, which leaves the shared set as it was for later
		// tests.
		ClassBeans user = new ClassBeans();
		user.setId("2");
		SharePerfenceUtil.setUserInfo(org.robolectric.RuntimeEnvironment.getApplication(), user);
		InformationInfoActivity1 activity = open();
		activity.information_collect.performClick();
		settle();
		assertEquals(activity.getString(R.string.collect_successd), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collect1, shadowOf(activity.information_collect.getBackground()).getCreatedFromResId());
		activity.information_collect.performClick();
		settle();
		assertEquals(activity.getString(R.string.cancelcollect_successd), ShadowToast.getTextOfLatestToast());
		assertEquals(R.drawable.collect2, shadowOf(activity.information_collect.getBackground()).getCreatedFromResId());
	}

	@Test
	public void offlineThenRetryAndBackExits() throws Exception {
		setNetwork(false);
		InformationInfoActivity1 activity = open();
		assertEquals(View.VISIBLE, activity.show_noNetwork.getVisibility());
		// While offline the collect button is disabled. After the retry it must be enabled again,
		// with the three images loaded.
		assertFalse(activity.information_collect.isEnabled());
		setNetwork(true);
		activity.update_data.performClick();
		settle();
		assertEquals(View.GONE, activity.show_noNetwork.getVisibility());
		assertTrue(activity.information_collect.isEnabled());
		assertEquals(3, activity.information_viewpager.getAdapter().getCount());

		// Back is sent straight to onKeyDown and must finish the activity.
		activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(activity.isFinishing());
	}
}
