/*
 * Lists downloadable apps fetched from the server and opens a tapped app's url through an
 * ACTION_VIEW Intent. initWidget binds the adapter to the shared apps list before requesting data.
 * onHttpSuccess then refills that same list in place and notifies the adapter, so the adapter's
 * reference never changes.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.DownloadAdapter;
import com.BravoZa.tuimao.base.BaseActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * 下载专区：可下载的应用列表，点击打开下载地址
 */
public class DownloadPrefecture extends BaseActivity {

	private ListView download_list;
	/**
	 * Shared with DownloadAdapter and read by position in the click listener. It must be changed
	 * in place, not replaced, or the adapter and the listener would see different data.
	 */
	private ArrayList<HashMap<String, String>> apps = new ArrayList<HashMap<String, String>>();
	private DownloadAdapter adapter;

	@Override
	public void setRootView() {
		setContentView(R.layout.download_prefecture);
	}

	@Override
	public void initWidget() {
		super.initWidget();
		((Button) findViewById(R.id.back)).setOnClickListener(this);
		download_list = (ListView) findViewById(R.id.download_list);
		adapter = new DownloadAdapter(download_list, apps, R.layout.download_prefecture_item);
		download_list.setAdapter(adapter);
		download_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// An empty or missing url stops here with a toast instead of building an Intent
				// from an empty Uri.
				String url = apps.get(position).get("url");
				if (TextUtils.isEmpty(url)) {
					showToast("暂无下载地址");
					return;
				}
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// startActivity throws when no app can handle the url, so the failure is caught,
				// logged and reported instead of crashing the screen.
				try {
					startActivity(intent);
				} catch (Exception e) {
					KJLoger.exception(e);
					showToast("无法打开下载地址");
				}
			}
		});
		getAppsByHttp();
	}

	private void getAppsByHttp() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://appapi.example/main/download");
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		if (response.optInt("status", 0) == 1) {
			JSONArray array = response.optJSONArray("data");
			// Cleared before filling, so a repeated response replaces the rows rather than
			// appending to them. A missing data array leaves the list empty and leads to the
			// no-data toast.
			apps.clear();
			for (int i = 0; array != null && i < array.length(); i++) {
				JSONObject app = array.optJSONObject(i);
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("name", app.optString("name"));
				// start is stored as text, with 0 when it is absent, because every map value is a
				// String.
				map.put("start", String.valueOf(app.optInt("start", 0)));
				map.put("image", app.optString("image"));
				map.put("url", app.optString("url"));
				apps.add(map);
			}
			adapter.notifyDataSetChanged();
			if (apps.isEmpty()) {
				showToast("暂无数据！");
			}
		} else {
			showToast(response.optString("msg"));
		}
	}
}
