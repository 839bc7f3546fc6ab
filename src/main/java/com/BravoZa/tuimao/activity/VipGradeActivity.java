/*
 * Shows the user's VIP level, an animated experience bar, a horizontal row of point rules and a
 * list of level descriptions. Each onResume posts uid and token to the level-info endpoint.
 * onHttpSuccess parses the reply, fills the grid and list adapters, loads the avatar, and sends
 * message 100 to handler. Message 100 raises progress toward point every 30 ms until message 200
 * pins it at the final value. setGridview sizes the grid so each rule takes a third of the screen
 * width.
 */
package com.BravoZa.tuimao.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.GradeGridViewAdapter;
import com.BravoZa.tuimao.adapter.VipGradeLeavelAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.widget.SpringProgressView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.widget.RoundImageView;

public class VipGradeActivity extends BaseActivity {
	SpringProgressView experience;
	HorizontalScrollView horizontalScrollView;
	GridView exp_rule_gridview;
	ListView list_explain;
	RoundImageView head_img;
	TextView vip_grade;
	TextView nextLevelPoint;
	TextView exp;
	private KJBitmap kjBitmap;

	ArrayList<HashMap<String, String>> level_list;
	ArrayList<String> rule_list;
	DisplayMetrics dm;
	private int LIEWIDTH;
	private int NUM = 3;
	int point;
	private int progress;
	/**
	 * Drives the bar animation. Case 100 draws the current value, steps toward point and schedules
	 * either another 100 or a final 200. Case 200 draws the clamped end value.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 100:
				experience.setCurrentCount(progress);
				exp.setText(progress + "");
				// The step is 8% of point, but at least 1, truncated to int. For point 250 the
				// step is 20: the bar shows 0, 20 … 240, then 260 is clamped to 250 and message
				// 200 shows 250. For point 0 the step is 1, so it clamps to 0 right away.
				progress = (int) (progress + Math.max(point * 0.08, 1));
				Message message1 = new Message();
				// progress is never reset. A later refresh starts from the last clamped value and
				// reaches message 200 after one step.
				if (progress >= point) {
					message1.what = 200;
					progress = point;
				} else {
					message1.what = 100;
				}
				handler.sendMessageDelayed(message1, 30);
				break;
			case 200:
				exp.setText(progress + "");
				experience.setCurrentCount(progress);
				break;

			default:
				break;
			}
		};
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		kjBitmap = new KJBitmap();
		dm = getResources().getDisplayMetrics();
		int screen_w = dm.widthPixels;
		int screen_h = dm.heightPixels;
		KJLoger.debug("屏幕:" + screen_w + "|" + screen_h);
		// dm and LIEWIDTH are computed after super.onCreate. They are read only in setGridview,
		// which runs later from the HTTP response.
		LIEWIDTH = dm.widthPixels / NUM;
	}

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_vipgrade);
		findViewByid();
	}

	public void findViewByid() {
		// Besides binding views, this method runs the base initWidget, because it is called from
		// setRootView.
		super.initWidget();
		exp_rule_gridview = (GridView) findViewById(R.id.exp_rule_gridview);
		experience = (SpringProgressView) findViewById(R.id.experience);
		list_explain = (ListView) findViewById(R.id.list_explain);
		horizontalScrollView = (HorizontalScrollView) findViewById(R.id.scrollView);
		head_img = (RoundImageView) findViewById(R.id.head_img);
		vip_grade = (TextView) findViewById(R.id.vip_grade);

		exp = (TextView) findViewById(R.id.exp);
		nextLevelPoint = (TextView) findViewById(R.id.nextLevelPoint);
	}

	public void myclick(View view) {
		finish();
	}

	@Override
	public void initData() {
		super.initData();

	}

	private void getData() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://appapi.example/user/levelinfo");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		try {
			int status = response.getInt("status");
			if (status == 1) {
				level_list = new ArrayList<HashMap<String, String>>();
				rule_list = new ArrayList<String>();
				JSONObject data = response.optJSONObject("data");
				JSONObject user_info = data.optJSONObject("user_info");
				String level = user_info.optString("level");
				String level_name = user_info.optString("level_name");
				String headimg = user_info.optString("headimg");
				int next_level_point = user_info.optInt("next_level_point");
				String points = user_info.optString("point", "0");
				int is_done = user_info.optInt("is_done");
				// The "point" string must be numeric. Otherwise parseInt throws, the catch logs
				// it, and none of the views below are updated.
				point = Integer.parseInt(points);
				experience.setMaxCount(next_level_point);
				// The animation starts only after point and the bar maximum are set, because the
				// handler reads both.
				handler.sendEmptyMessage(100);
				vip_grade.setText("LV" + level + " | " + level_name);
				nextLevelPoint.setText(next_level_point + "");
				JSONArray point_rule = data.optJSONArray("point_rule");
				// optJSONArray returns null when the key is missing. length() then throws, and the
				// remaining adapters and avatar are skipped.
				for (int i = 0; i < point_rule.length(); i++) {
					String jsonString = point_rule.getString(i);
					rule_list.add(jsonString);
				}

				GradeGridViewAdapter adapter = new GradeGridViewAdapter(this,
						rule_list, is_done);
				exp_rule_gridview.setAdapter(adapter);
				setGridview(adapter);

				JSONArray level_info = data.optJSONArray("level_info"); // list
																		// 提示数据
				for (int i = 0; i < level_info.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject ject = (JSONObject) level_info.get(i);
					String name = ject.optString("name");
					String condition = ject.optString("condition");
					String dos = ject.optString("do");
					String need_point = ject.optString("point");
					String remark = ject.optString("remark");
					String highest = ject.optString("highest");
					map.put("name", name);
					map.put("condition", condition);
					map.put("do", dos);
					map.put("need_point", need_point);
					map.put("remark", remark);
					map.put("highest", highest);
					level_list.add(map);
				}
				VipGradeLeavelAdapter leavel_adapter = new VipGradeLeavelAdapter(
						this, level_list, level_name);
				list_explain.setAdapter(leavel_adapter);
				kjBitmap.display(head_img, headimg, 0, 0, R.drawable.icon_nopic);
			} else {
				String msg = response.getString("msg");
				showToast(msg);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void setGridview(GradeGridViewAdapter adapter) {
		int spacing = (int) getResources().getDimension(
				R.dimen.grade_gridview_pading);
		// The width is the rule count times a third of the screen, minus the padding on both
		// sides. On a 1080 px screen with 5 rules and 10 px spacing, that is 5*360-20 = 1780 px,
		// which is wider than the screen.
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				adapter.getCount() * LIEWIDTH - spacing * 2,
				LinearLayout.LayoutParams.FILL_PARENT); // 设置字段大小

		exp_rule_gridview.setLayoutParams(params); // 重新定位
		exp_rule_gridview.setColumnWidth(dm.widthPixels / NUM); // 每列宽度
		exp_rule_gridview.setStretchMode(GridView.NO_STRETCH);
		int col = adapter.getCount();
		// The column count equals the item count, so every rule sits in a single row.
		exp_rule_gridview.setNumColumns(col);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The data is fetched again on every resume, so the views and animation refresh after
		// returning from another screen.
		getData();
	}

}
