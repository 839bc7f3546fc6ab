/*
 * Shows the detail of one share mission, chosen by the missionId intent extra, lets the user pick
 * images from a grid, and drives the share flow against the ads API. Every request goes through
 * httpPost with a request code, and onHttpSuccess routes each reply by that code: 1113 fills the
 * screen, 203 answers the take request, SHARE_SUCCESS confirms a share, and UPDATE_USER_INFO
 * finishes a location update. Sharing follows a fixed order: the detail loads and caches the code
 * image, takeTask succeeds and opens the share dialog, and only then does SaveImagesThread prepare
 * files or a puzzle bitmap. A -1 take status starts a location round trip that ends by calling
 * takeTask again.
 */
package com.BravoZa.tuimao.activity;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.adapter.ScanCodeAdapter;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.entity.ImageEntity;
import com.BravoZa.tuimao.entity.ShareEntity;
import com.BravoZa.tuimao.utils.LocationUitls;
import com.BravoZa.tuimao.utils.ShareUtiles;
import com.BravoZa.tuimao.utils.TMUtile;
import com.BravoZa.tuimao.widget.oversroll.ToastView;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshScrollView;

import java.io.File;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.ui.BindView;
import org.kymjs.kjframe.ui.KJActivityStack;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.PreferenceHelper;
import org.kymjs.kjframe.utils.StringUtils;
import org.kymjs.kjframe.utils.SystemTool;

public class ScanCodeMissionActivity extends BaseActivity {
	
	/**
	 * Root folder for downloaded share images and the code image; each entity's nativePath is this
	 * folder plus a file name derived from its URL.
	 */
	private static final String CACHE_PATH = FileUtils.getSDCardPath() + File.separator
            + Constans.IMAGE_CACHE_PATH + File.separator + "tuwen/";
	
	/**
	 * Fixed output file for the combined puzzle image; it is written on each puzzle share and
	 * stored in shareEntity.imageurl.
	 */
	private static final String PUZZLE_BITMAP_PATH = CACHE_PATH + "puzzle_bitmap.jpg";
	
	@BindView(id = R.id.back,click = true)
	private Button back;
	
	@BindView(id = R.id.share_tv,click = true)
	private TextView share_tv;
	
	@BindView(id = R.id.pull_fresh)
	private PullToRefreshScrollView mPullRefreshScrollView;

	@BindView(id = R.id.area)
	private TextView area;
	
	@BindView(id = R.id.rule)
	private TextView rule;
	
	@BindView(id = R.id.mission_title)
	private TextView mission_title;
	
	@BindView(id = R.id.price)
	private TextView price;
	
	@BindView(id = R.id.times)
	private TextView times;
	
	@BindView(id = R.id.rule_group)
	private RelativeLayout rule_group;
	
	@BindView(id = R.id.images_table)
	private GridView images_table;
	
	/**
	 * Clicking it toggles rule_group visibility and swaps its own icon between the two states.
	 */
	@BindView(id = R.id.show_detail_iv, click = true)
	private ImageView show_detail_iv;
	
	/**
	 * Built over entities in initWidget; it holds the grid selection that isAble, getSelectImages
	 * and saveImage read.
	 */
	private ScanCodeAdapter adapter;
	
	private ArrayList<ImageEntity> entities;
	
	/**
	 * Holds the code image from the detail's share_code; its httpUrl is also the key used to read
	 * the image back from the memory cache when building the puzzle.
	 */
	private	ImageEntity twoCodeEntity;
	
	/**
	 * Zero when the intent lacks the extra; sent as ads_id in every mission request.
	 */
	private long missionId = 0l;
	
	private static final int CELL_WIDTH = 100;
	
	ShareUtiles shareUtiles;
	
	private ShareEntity shareEntity;
	
	/**
	 * Set after the multi-image share activity is launched, so that the next onResume reports the
	 * share once and clears it.
	 */
	private boolean isMultipleShare = false;
	
	/**
	 * Both callbacks are supplied from outside through their setters and stay null until then, in
	 * which case a puzzle share ends once the progress dialog closes.
	 */
	private CircleCallback circleCallback;
	
	private FriendCallback friendCallback;
	
	@Override
	public void setRootView() {
		setContentView(R.layout.activity_scan_code);
	}

	@Override
	public void initData() {
		super.initData();
		try {
			missionId = getIntent().getLongExtra("missionId", 0L);
			entities = new ArrayList<ImageEntity>();
			twoCodeEntity = new ImageEntity();
			shareEntity=new ShareEntity();
			// A share that ShareUtiles reports is confirmed to the server with the channel it
			// passes.
			shareUtiles = new ShareUtiles(this, new ShareUtiles.ShareListenerCallback() {

				@Override
				public void shareSuccess(ShareEntity entity, int channel) {
					sharesuccess(channel);
				}
			});
			shareUtiles.setWXShareType(2);
			shareUtiles.setOnShareItemClick(new ShareUtiles.OnShareItemClick() {
				
				// Both items build the puzzle image first (mode 1); the second argument, 4 or 3,
				// decides whether onPostExecute fires circleCallback or friendCallback.
				@Override
				public void onWeiXinCircleClick() {
					new SaveImagesThread().execute(1,4);
				}
				
				@Override
				public void onWeiXinFriendClick() {
					new SaveImagesThread().execute(1, 3);
				}
			});
			KJLoger.debug("missionId:"+missionId);
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void initWidget() {
		super.initWidget();
		try {
			adapter = new ScanCodeAdapter(images_table, entities, R.layout.activity_scan_code_item);
			mPullRefreshScrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {

				@Override
				public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
					// The pull indicator is closed at once; entities is cleared before refetching
					// because onGetdataCallBack appends to it, and without the clear every image
					// would appear twice.
					mPullRefreshScrollView.onRefreshComplete();
					try {
						entities.clear();
						getMissionDetailByHttp();
					} catch (Exception e) {
					}
				}
			});
			images_table.setAdapter(adapter);
			images_table.setOnItemClickListener(adapter);
			getMissionDetailByHttp();
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	@Override
	public void widgetClick(View v) {
		super.widgetClick(v);
		switch (v.getId()) {
		case R.id.back:
			// Returns to an existing MainActivity if one is in the activity stack, otherwise opens
			// MainActivity instead.
			if (KJActivityStack.create().findActivity(MainActivity.class) != null) {
				finish();
			} else {
				skipActivity(aty, MainActivity.class);
			}
			break;
		case R.id.share_tv:
			if(!isLogin()){
				showLoginDialog();
			}else{
				// The adapter decides whether the current selection is enough; only then is the
				// mission taken, and the share dialog opens from the take reply, not from here.
				if(adapter.isAble()){
					takeTask();
				}else{
					showToast("请任选5张图片...");
				}
			}
			break;
		case R.id.show_detail_iv:
			if (rule_group.getVisibility() == View.VISIBLE) {
				rule_group.setVisibility(View.GONE);
				show_detail_iv.setImageResource(R.drawable.mission_detail_msg);
			} else {
				rule_group.setVisibility(View.VISIBLE);
				show_detail_iv.setImageResource(R.drawable.mission_detail_shou);
			}
		default:
			break;
		}
	}
	
	
	/**
	 * The channel comes from ShareUtiles, or is 4 when called from onResume after the multi-image
	 * share; the reply is handled in doHttpShareSuccessCallback.
	 */
	private void sharesuccess(int channel){
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("ads_id", missionId);
			jsonObj.put("uid",readUID());
			jsonObj.put("token",readToken());
			jsonObj.put("channel",channel);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://api.adshare.example/ads/sharesuccess", Constans.SHARE_SUCCESS);
	}

	private void getMissionDetailByHttp() {
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ads_id", missionId);
			// Always asks for page 1, so a refresh reloads the whole list rather than paging.
			jsonObject.put("page", 1);
			jsonObject.put("uid", readUID());
			jsonObject.put("token", readToken());
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObject, "https://api.adshare.example/ads/detail", 1113);
	}


	/**
	 * Reserves the mission for this user; the reply arrives under code 203 and goes to
	 * doHttpShareCallback. It is also sent again after a successful location update.
	 */
	private void takeTask(){
		JSONObject jsonObj=new JSONObject();
		try {
			jsonObj.put("ads_id", missionId);
			jsonObj.put("uid",readUID());
			jsonObj.put("token",readToken());
			jsonObj.put("system_type","android");
			jsonObj.put("system_version",SystemTool.getSystemVersion());
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://api.adshare.example/ads/take", 203);
	}
	
	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers, JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		switch (httpCode) {
		case 1113:
			onGetdataCallBack(response);
			break;
		case 203:
			doHttpShareCallback(response);
			break;
		case Constans.SHARE_SUCCESS:
			doHttpShareSuccessCallback(response);
			break;
		case Constans.UPDATE_USER_INFO:
			setAreaOperation(response);
			break;
		default:
			break;
		}
	}
	
	private void doHttpShareSuccessCallback(JSONObject response){
		try {
			int status=response.optInt("status",0);
			if(status==1){
				// Any point value other than "0" is shown as a floating toast.
				String point=response.getJSONObject("data").optString("point");
				if(!"0".equals(point)){
					ToastView.makeText(aty, point, 1.5d).show();
				}
				Intent intent=new Intent();
				intent.putExtra("missionId", missionId);
				// Result code 100 with missionId tells the calling screen which mission was
				// shared.
				setResult(100,intent);
				showToast(ctx, "分享成功！", Toast.LENGTH_LONG);
			}else{
				String msg=response.getString("msg");
				showToast(ctx, msg, Toast.LENGTH_LONG);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	private void doHttpShareCallback(JSONObject response){
		try {
			int status=response.optInt("status",0);
			switch (status) {
			case 1:
				// Status 1 means the mission was taken; the share title and message both come from
				// the displayed mission title, so the detail must have loaded first.
				response.optJSONObject("data");
				shareEntity.title=mission_title.getText().toString();
				shareEntity.msg=shareEntity.title;
				shareUtiles.setShareEntity(shareEntity);
				shareUtiles.showShareDialog();
				break;
			// These codes only show the server's message.
			case -2:
			case -13:
			case -14:
			case -15:
			case -16:
			case -17:
			case 13:
			case 14:
			case 15:
			case 16:
			case 17:
				showToast(response.optString("msg",""));
				break;
			// -1 asks the user to locate first; confirming the dialog starts location(), whose
			// result ends up retrying takeTask.
			case -1:
				showLocationDialog(response.optString("msg",""));
				showToast(response.optString("msg",""));
				break;
			case -3:
				// -3 marks the stored login as invalid before asking to log in again; a later
				// login reloads the detail through doLoginSuccess.
				writeShare("ISLOGIN", false);
				showLoginDialog();
				showToast(response.optString("msg",""));
				break;
			default:
				showToast("请求数据错误...");
				break;
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}

	private void setAreaOperation(JSONObject datas) {
		try {
			// Only status 1 and -3 give feedback; any other status is ignored. On success the
			// province name from data.userinfo is stored under is_location in the tuimao
			// preferences and the take request is sent again.
			if(datas.optInt("status",0)==1){
				int status = datas.optInt("status",0);
				KJLoger.debug("状态:" + status);
				if (status == 1) {
					String locationName = datas.optJSONObject("data").optJSONObject("userinfo").optString("provincename");
					showToast("定位成功！");
					PreferenceHelper.write(aty, "tuimao", "is_location", locationName);
					takeTask();
				} else {
					String msg = datas.optString("msg", "");
					showToast(msg);
				}
			}else if(datas.optInt("status",0)==-3){
				showToast(datas.optString("msg"));
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	private void showLocationDialog(String msg){
		// Reuses the base class's loginDialog and its layout, relabelling the confirm button; an
		// open dialog is closed first so only one is on screen.
		if (loginDialog != null && loginDialog.isShowing()) {
			loginDialog.dismiss();
		}
		loginDialog = new AlertDialog.Builder(aty).create();
		loginDialog.show();
		View view = LayoutInflater.from(aty).inflate(
				R.layout.login_dialog, null);
		loginDialog.getWindow().setContentView(view);
		TextView text = (TextView) view.findViewById(R.id.exit_text);
		TextView set = (TextView) view.findViewById(R.id.login);
		text.setText(msg);
		set.setText("定位");

		loginDialog.getWindow().findViewById(R.id.login)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						loginDialog.dismiss();
						location();
					}
				});

		loginDialog.getWindow().findViewById(R.id.quxiao)
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View arg0) {
						loginDialog.dismiss();
					}
				});
		
	}
	
	/**
	 * Receives the LocationUitls result on the main thread; msg.obj is either the failure text
	 * 定位失败 or a province-city string, so "A-B" becomes province A and city B. A result without a
	 * dash only closes the progress dialog.
	 */
	public Handler locationHandle = new Handler() {
		public void handleMessage(Message msg) {
			closeProgressDialog();
			String address = (String) msg.obj;
			if ("定位失败".equals(address)) {
				showToast("定位失败");
			} else {
				KJLoger.debug("定位结果:" + address);
				if (address.contains("-")) {
					String[] strs = address.split("-");
					String province = strs[0] == null ? "-" : strs[0];
					String city = strs[1] == null ? "-" : strs[1];
					setArea(province, city);
				}
			}
		};
	};

	/**
	 * The progress dialog stays open until locationHandle receives a result.
	 */
	public void location() {
		showProgressDialog("定位中...");
		LocationUitls location = new LocationUitls();
		location.location(aty,locationHandle);
	}
	
	/**
	 * Sends the located province and city with edit=1; the reply comes back under UPDATE_USER_INFO
	 * to setAreaOperation.
	 */
	public void setArea(String province, String city) {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("edit", 1);
			jsonObj.put("province_name", province);
			jsonObj.put("city_name", city);
		} catch (JSONException e) {
			KJLoger.exception(e);
		}
		httpPost(jsonObj, "https://api.adshare.example/user/userinfo", Constans.UPDATE_USER_INFO);
	}
	
	/**
	 * 服务请求回调成功！
	 * 
	 * @param response
	 */
	private void onGetdataCallBack(JSONObject response) {
		try {
			int status = response.optInt("status", 0);
			if (status == 1) {
				JSONObject data = response.optJSONObject("data");
				if(data==null){
					showToast("数据获取失败");
					return;
				}
				String ads_area = data.optString("ads_area", "");

				// contains is called on the literal, so the test is true whenever ads_area is a
				// substring of 全国, including an empty or missing value.
				if ("全国".contains(ads_area)) {
					area.setText("有效区域：无限制");
				} else {
					area.setText("有效区域：" + ads_area);
				}

				String task_regular = data.optString("task_regular", "--");
				rule.setText("任务规则：" + task_regular);

				String income_percent = data.optString("income_percent", "--");
				String ads_price = data.optString("ads_price", "--");
				// Price and percentage are shown side by side as text, not multiplied; ads_price
				// 0.5 and income_percent 0.8 display as 0.5*0.8.
				price.setText("单价：" + ads_price + "*" + income_percent + "元/次");
				String free_times = data.optString("free_times", "--");
				times.setText("剩余次数：" + free_times);
				//获取分享二维码
				twoCodeEntity.httpUrl=data.optString("share_code","");
				twoCodeEntity.nativePath=CACHE_PATH+StringUtils.getFileNameByUrl(twoCodeEntity.httpUrl);
				// Right after the title is set, the code image is displayed into a throwaway
				// ImageView, which starts its download so SaveImagesThread can later take it from
				// KJBitmap's memory cache.
				mission_title.setText(data.optString("ads_name",""));
				//加载二维码
				new KJBitmap().display(new ImageView(aty), twoCodeEntity.httpUrl);
				
				JSONArray images=data.optJSONArray("share_img");
				// Images are appended to entities, which callers clear beforehand; a missing or
				// empty share_img leaves the grid unchanged.
				if(images!=null&&images.length()>0){
					int count=images.length();
					for (int i = 0; i < count; i++) {
						ImageEntity entity=new ImageEntity();
						JSONObject image=images.optJSONObject(i);
						entity.httpUrl=image.optString("imgUrl", "");
						entity.selected=false;
						entity.fileName=StringUtils.getFileNameByUrl(entity.httpUrl);
						entity.nativePath=CACHE_PATH+entity.fileName;
						entities.add(entity);
					}
					adapter.refresh(entities);
				}
				
				
				// A missing is_on reads as 0, so the mission counts as ended and the share button
				// stops responding to clicks.
				if(data.optInt("is_on")!=1){
					share_tv.setClickable(false);
					share_tv.setBackgroundResource(R.drawable.button);
					showToast(ctx, "任务已结束！", Toast.LENGTH_SHORT);
				}
				
				JSONObject share_plat=data.optJSONObject("share_plat");
				// All platforms are reset first, then each one whose flag is not exactly 1 (a
				// missing key counts as 0) is hidden; the webp flag governs the QQ friends option.
				shareUtiles.resetPlats();
				int qzone = share_plat.optInt("qzone",0);
				int micromessenger = share_plat.optInt("micromessenger",0);
				int circleoffriends = share_plat.optInt("circleoffriends",0);
				int webp = share_plat.optInt("webp",0);
				if(qzone!=1){
					shareUtiles.setShowQQSpace(false);
				}
				if(micromessenger!=1){
					shareUtiles.setShowMicroFriends(false);
				}
				if(circleoffriends!=1){
					shareUtiles.setShowMicroCircle(false);
				}
				if(webp!=1){
					shareUtiles.setShowQQFriends(false);
				}
			}else{
				showToast(response.optString("msg", ""));
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	//多选图片分享
	public void shareImage(ArrayList<String> paths){
		// Sends every file in paths to an external app's timeline activity as one
		// ACTION_SEND_MULTIPLE intent, with the mission title in the Kdescription extra; the share
		// is reported to the server only in onResume, after the user comes back.
		try {
			Intent intent=new Intent();
			ComponentName componentName=new ComponentName("com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI");
			intent.setComponent(componentName);
			intent.setAction(Intent.ACTION_SEND_MULTIPLE);
			ArrayList<Uri> uris=new ArrayList<Uri>();
			int count=paths.size();
			for(int i=0;i<count;i++){
				Uri data=Uri.fromFile(new File(paths.get(i)));
				uris.add(data);
			}
			intent.putExtra("Kdescription",mission_title.getText().toString());
	        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
	        intent.setType("image/*");
	        startActivity(intent);
	        isMultipleShare=true;
		} catch (Exception e) {
			KJLoger.exception(e);
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Coming back after the multi-image share counts as a share on channel 4; the flag is
		// cleared first so the report is sent once.
		if(isMultipleShare){
			isMultipleShare=false;
			sharesuccess(4);
		}
	}
	
	protected AlertDialog selectDialog;
	
	/**
	 * Offers the two share modes in the reused login layout: the confirm button builds the puzzle
	 * (mode 1), the cancel button saves the separate image files (mode 0), and both use channel 4.
	 */
	public void showSelectDialog() {
		if (selectDialog != null && selectDialog.isShowing()) {
			selectDialog.dismiss();
		}
		selectDialog = new AlertDialog.Builder(aty).create();
		selectDialog.show();
		View view = LayoutInflater.from(aty).inflate(R.layout.login_dialog, null);
		selectDialog.getWindow().setContentView(view);
		TextView set = (TextView) selectDialog.getWindow().findViewById(R.id.login);
		TextView cancel=(TextView) selectDialog.getWindow().findViewById(R.id.quxiao);
		set.setText("拼图分享");
		cancel.setText("直接分享");
		TextView text=(TextView) selectDialog.getWindow().findViewById(R.id.exit_text);
		text.setText("请选择分享方式");
		
		selectDialog.getWindow().findViewById(R.id.login).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				selectDialog.dismiss();
				new SaveImagesThread().execute(1,4);
			}
		});

		selectDialog.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				selectDialog.dismiss();
				new SaveImagesThread().execute(0,4);
			}
		});
	}
	
	/**
	 * Takes two integers: the mode (0 saves the selected images and the code image to files, 1
	 * builds a puzzle bitmap) and the channel (3 or 4). doInBackground turns them into an action
	 * code: channel 3 gives 2, channel 4 gives the mode itself, and anything else or an error
	 * gives -1. So (1,4) fires circleCallback, (1,3) fires friendCallback and (0,4) calls
	 * shareImage.
	 */
	private class SaveImagesThread extends AsyncTask<Integer, Void, Integer>{
		
		ArrayList<String> paths;
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// paths is created on the main thread before the work starts and is read again in
			// onPostExecute.
			paths=new ArrayList<String>();
			showProgressDialog("加载中...");
		}

		@Override
		protected Integer doInBackground(Integer... arg0) {
			try {
				switch (arg0[0]) {
				case 0:
					paths.clear();
					KJBitmap kjBitmap = new KJBitmap();
					kjBitmap.saveImage(aty, twoCodeEntity.httpUrl, twoCodeEntity.nativePath, false, false);
					paths.addAll(adapter.saveImage());
					// The code image path is appended last, after the paths of the selected
					// images.
					paths.add(twoCodeEntity.nativePath);
					break;
				case 1:
					// The selected images come first and the code image is appended last, taken
					// from the memory cache that was filled when the detail loaded.
					ArrayList<Bitmap> bitmaps=adapter.getSelectImages();
					//获取图片
					bitmaps.add(new KJBitmap().getMemoryCache(twoCodeEntity.httpUrl));
					long old=System.currentTimeMillis();
					// The puzzle bitmap goes into shareEntity.data and its file path into imageurl
					// before onPostExecute runs the callback.
					shareEntity.data=TMUtile.puzzleBitmap(bitmaps, 3, 2,PUZZLE_BITMAP_PATH,CELL_WIDTH);
					long now=System.currentTimeMillis()-old;
					Log.i("syso", "now==============="+now);
					shareEntity.imageurl=PUZZLE_BITMAP_PATH;
					break;
				default:
					break;
				}
				int result=-1;
				switch (arg0[1]) {
				case 3:
					//微信好友
					result= 2;
					break;
				case 4:
					//微信分享
					result= arg0[0];
					break;
				default:
					break;
				}
				return result;
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			return -1;
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			super.onPostExecute(result);
			closeProgressDialog();
			// -1, from an error or an unknown channel, does nothing beyond closing the progress
			// dialog.
			switch (result) {
			case 0:
				shareImage(paths);
				break;
			case 1:
				if(circleCallback!=null){
					circleCallback.callback();
				}
				break;
			case 2:
				if(friendCallback!=null){
					friendCallback.callback();
				}
				break;
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		// Open dialogs are dismissed before the window goes away; any failure here is ignored so
		// super.onDestroy still runs.
		try {
			if(selectDialog!=null&&selectDialog.isShowing()){
				selectDialog.dismiss();
			}
			shareUtiles.closeDialog();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void doLoginSuccess() {
		// Clearing first keeps the reload from appending a second copy of the images.
		entities.clear();
		getMissionDetailByHttp();
	}
	
	
	public void setCircleCallback(CircleCallback circleCallback) {
		this.circleCallback = circleCallback;
	}
	
	public void setFriendCallback(FriendCallback friendCallback) {
		this.friendCallback = friendCallback;
	}

	/**
	 * Called on the main thread once the puzzle image for the circle channel is ready.
	 */
	public interface CircleCallback{
		public void callback();
	}
	
	public interface FriendCallback{
		public void callback();
	}
	
}
