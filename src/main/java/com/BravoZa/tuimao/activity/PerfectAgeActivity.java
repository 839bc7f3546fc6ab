/*
 * Profile step that asks for an age range and forwards the earlier answers to the education step.
 * initData reads the sex, industry, income, region and birthday answers from the intent and asks
 * the server for the enum lists. onHttpSuccess fills the grid from the "age" list, and a tap on a
 * tile stores that tile's id. The next button moves on only once an id has been chosen.
 */
package com.BravoZa.tuimao.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.PerfectAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.widget.MyGridview;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

public class PerfectAgeActivity extends BaseActivity implements View.OnClickListener{
	private TextView title;
	private Button back,back_titile,next;
	private MyGridview gridview;
	/**
	 * Stays null until a grid tile is tapped; the next button checks it for that reason.
	 */
	private String ageID;
	ArrayList<HashMap<String,String>> itemlist;
	ArrayList<String> list;
	private String incomeID,industryID;
	private int sex;
	String province, city,birthday;
	@Override
	public void setRootView() {
		setContentView(R.layout.perfect_data_select);
		gridview = (MyGridview) findViewById(R.id.gridview);
		back_titile = (Button) findViewById(R.id.back_titile);
		back = (Button) findViewById(R.id.back);
		next = (Button) findViewById(R.id.next);
		title = (TextView)findViewById(R.id.title);
		title.setText("您的年龄是");
	}

	@Override
	public void initData() {
		super.initData();
		// When no sex extra is present, 0 is used.
		sex = getIntent().getIntExtra("sex", 0);
		industryID = getIntent().getStringExtra("industryID");//行业id
		incomeID = getIntent().getStringExtra("incomeID");//收入id
		province = getIntent().getStringExtra("province");
		city = getIntent().getStringExtra("city");
		birthday = getIntent().getStringExtra("birthday");
		// These listeners use buttons bound in setRootView, so that method must run before this
		// one.
		back.setOnClickListener(this);
		next.setOnClickListener(this);
		back_titile.setOnClickListener(this);
		// The reply arrives in onHttpSuccess; the same list request also serves the education
		// step, which reads a different key.
		this.httpPost(null, "https://api.app.example/comm/enumlist");
	}

	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch(v.getId()){
		case R.id.back:
			finish();
			break;
		case R.id.back_titile:
			finish();
			break;
		case R.id.next:
			if (ageID == null || ageID.length() == 0){
				showToast("必须选择一项才可点击下一步");
				return;
			}
			// Hands on every earlier answer together with the chosen ageID.
			Intent intent = new Intent(this,PerfectEducationActivity.class);
			intent.putExtra("sex", sex);
			intent.putExtra("industryID", industryID);
			intent.putExtra("incomeID", incomeID);
			intent.putExtra("ageID", ageID);
			intent.putExtra("birthday", birthday);
			intent.putExtra("province", province);
			intent.putExtra("city", city);
			startActivity(intent);
			break;
		}
		
	}
	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,JSONObject response, int mark) {
		super.onHttpSuccess(statusCode, headers, response, mark);
		// optInt yields 0 when status is missing, so such a reply takes the error branch and shows
		// msg.
		if(response.optInt("status") == 1){
			itemlist = new ArrayList<HashMap<String,String>>();
			// Each entry of data.age becomes a map with string keys "id" and "name"; the adapter
			// displays these maps in list order.
			JSONArray interest = response.optJSONObject("data").optJSONArray("age");
			int length = interest.length();
			for (int i = 0; i < length; i++) {
				HashMap<String,String> map = new HashMap<String,String>();
				JSONObject ject = (JSONObject) interest.opt(i);
				String id = ject.optString("id");
				String name = ject.optString("name");
				map.put("id", id);
				map.put("name", name);
				itemlist.add(map);
			}
			PerfectAdapter adapter = new PerfectAdapter(aty, itemlist, R.layout.activity_perfect_industry_item);
			gridview.setAdapter(adapter);
			list = new ArrayList<String>();
			gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					//初始化
					int size = itemlist.size();
					// Every tile is first reset to the gray background, so only the tapped tile
					// ends up highlighted.
					for (int i=0; i<size; i++) {
						LinearLayout layout_bg_item = (LinearLayout) gridview.getChildAt(i).findViewById(R.id.layout);
						layout_bg_item.setBackgroundResource(R.drawable.draw_bead_gray);
					}					
					final PerfectAdapter.ViewHolder holder = (PerfectAdapter.ViewHolder) view.getTag();
					holder.layout.setBackgroundResource(R.drawable.industry_corner);
					// position indexes itemlist directly, because the adapter was built from that
					// same list.
					ageID = itemlist.get(position).get("id");
				}
			});
		}else{
			String msg=response.optString("msg");
			showToast(ctx,msg, Toast.LENGTH_LONG);
		}
	}
}
