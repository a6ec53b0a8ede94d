/*
 * Base activity that the screens extend. onCreate initializes the shared ImageLoader with a
 * default configuration the first time any screen is created. It holds one ProgressDialog:
 * startProgressDialog creates it lazily, and stopProgressDialog dismisses it and drops it, so each
 * start after a stop builds a fresh dialog. The three filter pop-ups share showPop and getPopList.
 * They report picks and dismissal only through broadcasts ("Choice", "classical_goods",
 * "dis_choicepop", "dis_classpop"), so a screen must register receivers for those actions to
 * react.
 */
package com.renrorio.ysy.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.renrorio.ysy.R;
import com.renrorio.ysy.beans.ClassBeans;

import java.util.ArrayList;
import java.util.List;

/**
 * 各界面的基类：网络判断、加载框、提示，以及筛选用的三种弹出框。
 * 弹出框的选择与关闭以广播发出，由界面注册接收。
 */
public class StsActivity extends Activity {
	/**
	 * Null when no dialog exists; while it is non-null it is reused, so two starts before one stop
	 * show the same dialog.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The ImageLoader is a process-wide singleton, so the check keeps later screens from
		// initializing it again.
		if (!ImageLoader.getInstance().isInited()) {
			ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(getApplicationContext()));
		}
	}

	public boolean isNetworkConnected(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// getActiveNetworkInfo returns null when there is no active network, and that counts as
		// not connected.
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public void startProgressDialog() {
		startProgressDialog(this);
	}

	/** activity 为 null（不在 TabHost 中）时在本界面显示 */
	public void startProgressDialog(Activity activity) {
		if (progressDialog == null) {
			// The dialog is built on the given activity so it appears in that window; the message
			// is set only when the dialog is created.
			progressDialog = new ProgressDialog(activity == null ? this : activity);
			progressDialog.setMessage("正在加载中...");
		}
		progressDialog.show();
	}

	/** 可在任意线程调用 */
	public void stopProgressDialog() {
		// Posted to the UI thread because background tasks call this; the check skips the dismiss
		// when no dialog exists or the activity is finishing.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (progressDialog != null && !isFinishing()) {
					progressDialog.dismiss();
				}
				// Cleared even when nothing was dismissed, so the next start always creates a new
				// dialog.
				progressDialog = null;
			}
		});
	}

	public void showToast(String text) {
		Toast.makeText(getApplicationContext(), text, Toast.LENGTH_SHORT).show();
	}

	public void exitSystem() {
		// finishAffinity closes this activity and the ones below it in the task that share its
		// affinity.
		finishAffinity();
	}

	/** 排序：点击第 i 项发出 "Choice"（id、index 均为 i），关闭时发出 "dis_choicepop" */
	public void showChoicePop(View view, final List<ClassBeans> list, final String type, int index) {
		final PopupWindow pop = showPop(view, "dis_choicepop", type);
		ListView listView = getPopList(pop, R.id.pop_list1, list, index, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// Both id and index carry the clicked position rather than a bean id; only name
				// comes from the bean.
				sendBroadcast(new Intent("Choice").putExtra("id", position).putExtra("name", list.get(position).getName())
						.putExtra("index", position));
				// Dismissing fires the listener set in showPop, so a "dis_choicepop" broadcast
				// always follows each "Choice".
				pop.dismiss();
			}
		});
	}

	/** 区域：每行名称与数量，点击发出 "classical_goods"，关闭时发出 "dis_classpop" */
	public void showClassPop(View view, final List<ClassBeans> list, final String type, int index) {
		final PopupWindow pop = showPop(view, "dis_classpop", type);
		ListView listView = getPopList(pop, R.id.pop_list1, list, index, true);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				// index2 of -1 marks a pick from a one-level list.
				sendClassical(type, list.get(position), position, -1);
				pop.dismiss();
			}
		});
	}

	/** 两级分类：先选分类，再选其子分类；没有子分类的分类直接选中（index2 为 -1） */
	public void SubClassPop(View view, final List<ClassBeans> list, final String type, int index) {
		final PopupWindow pop = showPop(view, "dis_classpop", type);
		ListView listView = getPopList(pop, R.id.pop_list1, list, index, false);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
				// position is final so that the inner listener can still send it as index,
				// together with position2.
				final List<ClassBeans> subclass = list.get(position).getSubclass();
				if (subclass == null || subclass.isEmpty()) {
					sendClassical(type, list.get(position), position, -1);
					pop.dismiss();
					return;
				}
				// The second list in the same pop is filled with this parent's children and shown,
				// with nothing checked; each click on a parent refills it.
				ListView subList = getPopList(pop, R.id.pop_list2, subclass, -1, false);
				subList.setVisibility(View.VISIBLE);
				subList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View v, int position2, long id) {
						sendClassical(type, subclass.get(position2), position, position2);
						pop.dismiss();
					}
				});
			}
		});
	}

	private void sendClassical(String type, ClassBeans beans, int index, int index2) {
		sendBroadcast(new Intent("classical_goods").putExtra("type", type).putExtra("id", beans.getId())
				.putExtra("name", beans.getName()).putExtra("index", index).putExtra("index2", index2));
	}

	/**
	 * The pop spans the full width, wraps its height and takes focus, with a transparent
	 * background, and drops below the given view.
	 */
	private PopupWindow showPop(View view, final String dismissAction, final String type) {
		PopupWindow pop = new PopupWindow(getLayoutInflater().inflate(R.layout.pop_list, null),
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
		pop.setBackgroundDrawable(new ColorDrawable(0));
		pop.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				// Every dismissal, whether after a pick or for any other reason, broadcasts
				// dismissAction with the type.
				sendBroadcast(new Intent(dismissAction).putExtra("type", type));
			}
		});
		pop.showAsDropDown(view);
		return pop;
	}

	private ListView getPopList(PopupWindow pop, int id, List<ClassBeans> list, int index, boolean withCount) {
		List<String> names = new ArrayList<String>();
		for (ClassBeans beans : list) {
			// With counts each row reads as name plus count in full-width brackets; for example
			// name "A" and count "3" give "A（3）".
			names.add(withCount ? beans.getName() + "（" + beans.getCount() + "）" : beans.getName());
		}
		ListView listView = (ListView) pop.getContentView().findViewById(id);
		listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, names));
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// The row at index is marked as the current choice in single-choice mode.
		listView.setItemChecked(index, true);
		return listView;
	}
}
