/*
 * Logs the user in. The button reads both fields, and login rejects empty input with a toast.
 * Otherwise it shows the loading dialog and posts the credentials with platform_id and business_id
 * on the shared pool. The response is parsed as a user list only when its status is "1". The first
 * user is saved to preferences and the screen finishes; any other outcome shows the failure toast.
 */
package com.renrorio.ysy.activity;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.renrorio.ysy.R;
import com.renrorio.ysy.beans.ClassBeans;
import com.renrorio.ysy.utils.HttpUtil;
import com.renrorio.ysy.utils.SharePerfenceUtil;
import com.renrorio.ysy.utils.ThreadPoolManager;
import com.renrorio.ysy.utils.Utils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 登录：成功后保存用户并关闭
 */
public class LoginActivity extends StsActivity {
	/**
	 * Bound once in onCreate and read again on every click, so the latest text is always sent.
	 */
	EditText login_name, login_password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.login);
		login_name = (EditText) findViewById(R.id.login_name);
		login_password = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				login(login_name.getText().toString(), login_password.getText().toString());
			}
		});
	}

	private void login(final String name, final String password) {
		// Checked before any dialog or task is started, so an empty field never starts a request.
		if (TextUtils.isEmpty(name) || TextUtils.isEmpty(password)) {
			showToast(getString(R.string.login_empty));
			return;
		}
		startProgressDialog();
		ThreadPoolManager.getInstance().addTask(new Runnable() {
			@Override
			public void run() {
				Map<String, String> pram = new HashMap<String, String>();
				pram.put("platform_id", getString(R.string.platform_id));
				pram.put("business_id", getString(R.string.business_id));
				pram.put("username", name);
				pram.put("password", password);
				String res = new HttpUtil().doPost(getString(R.string.ip).concat(getString(R.string.login_url)), pram);
				List<ClassBeans> users = null;
				try {
					// analyCheck throws on a response that is not a JSON object with a status; the
					// catch leaves users null, so that case ends as a failed login like a wrong
					// status.
					if ("1".equals(Utils.analyCheck(res))) {
						users = Utils.analygetInforClassList(res, "login");
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				final ClassBeans user = users == null || users.isEmpty() ? null : users.get(0);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						stopProgressDialog();
						if (user == null) {
							showToast(getString(R.string.login_fial));
						} else {
							// Only the id and name are stored, under user_id and user_name, and
							// they replace any user saved before.
							SharePerfenceUtil.setUserInfo(getApplicationContext(), user);
							finish();
						}
					}
				});
			}
		});
	}
}
