/*
 * Shows an earnings ranking made of three summary title/value pairs and a list of users,
 * switchable between two tabs. onCreate checks the first tab and calls infodata, and every tab
 * change calls it again; each call posts the same page-1 request. onHttpSuccess fills the summary
 * views and picks the eardayList or totalList array, depending on which radio button is checked.
 * It turns each entry into a map and hands the list to a fresh RankingAdapter. The tab choice is
 * carried only by the radio state read when the response arrives, not by the request.
 */
package com.BravoZa.tuimao.activity;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.RankingAdapter;
import com.BravoZa.tuimao.base.BaseActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

public class RankingActivity extends BaseActivity {
	ListView ranking_list;
	TextView content3, content2, content1, title3, title2, title1;
	RadioGroup rgroup;
	RadioButton today_ranking, mouth_ranking;
	ArrayList<HashMap<String, String>> itemlist;
	JSONArray exarr;
	RankingAdapter adapter;
	Dialog progressDialog;
	LinearLayout layout;
	private SimpleDateFormat mDateFormat = new SimpleDateFormat("MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ranking_list = (ListView) findViewById(R.id.ranking_list);
		content3 = (TextView) findViewById(R.id.content3);
		content2 = (TextView) findViewById(R.id.content2);
		content1 = (TextView) findViewById(R.id.content1);
		title3 = (TextView) findViewById(R.id.title3);
		title2 = (TextView) findViewById(R.id.title2);
		title1 = (TextView) findViewById(R.id.title1);
		rgroup = (RadioGroup) findViewById(R.id.rgroup);
		today_ranking = (RadioButton) findViewById(R.id.today_ranking);
		mouth_ranking = (RadioButton) findViewById(R.id.mouth_ranking);
		itemlist = new ArrayList<HashMap<String, String>>();

		// Checked before the listener is attached, so this does not fire a request; the explicit
		// infodata call below makes the first one.
		today_ranking.setChecked(true);
		rgroup.setOnCheckedChangeListener(listener);
		infodata();
	}

	RadioGroup.OnCheckedChangeListener listener = new RadioGroup.OnCheckedChangeListener() {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			// Both tabs send the identical request; the difference is applied in onHttpSuccess,
			// which reads the checked button.
			switch (checkedId) {
			case R.id.today_ranking:
				infodata();
				break;
			case R.id.mouth_ranking:
				infodata();
				break;
			}
		}
	};

	@Override
	public void setRootView() {
		setContentView(R.layout.activity_ranking);
	}

	public void infodata() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("page", 1);
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		httpPost(jsonObj, "https://appapi.service.example/main/earday");
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject object, int httpCode) {
		super.onHttpSuccess(statusCode, headers, object, httpCode);
		try {
			if (object.getInt("status") == 1) {
			
				// The adapter is only created after a successful response, so a non-empty list
				// guarantees it exists before notifyDataSetChanged; on the first response the list
				// is empty and this is skipped.
				if (itemlist.size() > 0) {
					itemlist.clear();
					adapter.notifyDataSetChanged();
				}

				title1.setText(object.getJSONObject("data")
						.getJSONObject("totalArray").getString("title1"));
				title2.setText(object.getJSONObject("data")
						.getJSONObject("totalArray").getString("title2"));
				title3.setText(object.getJSONObject("data")
						.getJSONObject("totalArray").getString("title3"));
				content1.setText(object.getJSONObject("data")
						.getJSONObject("totalArray").getString("value1"));
				content2.setText(object.getJSONObject("data")
						.getJSONObject("totalArray").getString("value2"));
				content3.setText(object.getJSONObject("data")
						.getJSONObject("totalArray").getString("value3"));

				// For example, with today_ranking checked the rows come from eardayList; switching
				// to mouth_ranking re-requests and takes totalList from the new response.
				if (today_ranking.isChecked()) {
					exarr = object.getJSONObject("data").getJSONArray(
							"eardayList");
				} else if (mouth_ranking.isChecked()) {
					exarr = object.getJSONObject("data")
							.getJSONArray("totalList");
				}
				
				for (int i = 0; i < exarr.length(); i++) {
					HashMap<String, String> map = new HashMap<String, String>();
					JSONObject ject = (JSONObject) exarr.get(i);

					String user_name = ject.getString("username");
					String money = ject.getString("money");
					String picurl = ject.getString("headimg");

					map.put("name", user_name);
					// The money value goes under the "time" key, alongside "name" and "picurl";
					// anything reading these maps has to use those keys.
					map.put("time", money);
					map.put("picurl",picurl);
					itemlist.add(map);
				}
				// A new adapter is built over the same itemlist on every response rather than
				// reusing the previous one.
				adapter = new RankingAdapter(this, itemlist);
				ranking_list.setAdapter(adapter);

			} else {
				String msg = object.getString("msg");
				showToast(this, msg, Toast.LENGTH_LONG);
			}

		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	public void myclick(View v) {
		switch (v.getId()) {
		case R.id.back_ranking:
			finish();
			break;

		default:
			break;
		}
	}

}
