/*
 * Shows the signed-in user's profile page: name, balance, today's earnings, invite count and
 * avatar, plus rows that open other account screens. Profile data is fetched by uesrinfo, which
 * encrypts uid and token from the "tuimao" preferences and decrypts the reply before filling the
 * views. The avatar flow goes setAlertDialog, then a gallery or camera result, then crop, then
 * onActivityResult, then upicon, with onActivityResult routing each step by request code. Login
 * state comes only from the stored token, and the logged-out view state is rebuilt by hand in
 * three places: a failed profile reply, logout, and re-showing without a token.
 */
package com.BravoZa.tuimao.fragment;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.base.ImageLoader;
import org.kymjs.kjframe.widget.RoundImageView;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.RedBaoListActivity;
import com.BravoZa.tuimao.activity.IncomeActivity;
import com.BravoZa.tuimao.activity.InfoActivity;
import com.BravoZa.tuimao.activity.LoginActivity;
import com.BravoZa.tuimao.MissionInfoActivity;
import com.BravoZa.tuimao.activity.NoticeActivity;
import com.BravoZa.tuimao.activity.PopularizeActivity;
import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.WithdrawActivity;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lives inside a show/hide fragment container, so onHiddenChanged, not onCreateView, drives
 * refreshes after the first display.
 */
public class PersonFragment extends Fragment {
	/**
	 * Passed as the mode to getSharedPreferences each time the "tuimao" store is opened.
	 */
	public static final int MODE_PRIVATE = 0x0000;
	/**
	 * Request codes for the three avatar steps, matched in onActivityResult; 178 is used
	 * separately for the info and login screens.
	 */
	private static final int PHOTO_REQUEST_CAMERA = 1;// 拍照
	private static final int PHOTO_REQUEST_GALLERY = 2;// 从相册中选择
	private static final int PHOTO_REQUEST_CUT = 3;// 结果
	/**
	 * Used both as the camera's output target in setAlertDialog and as the file read back after
	 * capture, so the two paths must stay the same.
	 */
	private static final String PHOTO_FILE_NAME = "user_photo.jpg";
	/**
	 * Holds the 250x250 cropped thumbnail returned in the crop result's extras.
	 */
	private Bitmap bitmap;
	private File tempFile;
	/**
	 * Shared by both network calls; each onStart replaces it and each onFinish dismisses whatever
	 * instance is current.
	 */
	Dialog progressDialog;
	protected static final int ERROR = 2;

	/**
	 * Last decrypted profile reply, overwritten on every successful uesrinfo response.
	 */
	JSONObject object;
	/**
	 * Static so every showToast call reuses one Toast, replacing its text instead of queuing new
	 * ones.
	 */
	private static Toast mToast = null;
	RelativeLayout popularize_person;
	RelativeLayout income_person;
	/**
	 * token and uid are re-read from preferences before each request rather than trusted from an
	 * earlier read.
	 */
	String token;
	String uid;
	Button login_person;
	View view;
	RoundImageView icon_person;
	String kApiURL = "https://api.example/";
	RelativeLayout hongbao_person, withdrw_person, info_person, message_person, mission_person;
	/**
	 * The "tuimao" preference store holding kUTOKEN_KEY, kUID_KEY and the other login keys cleared
	 * on logout.
	 */
	public SharedPreferences ud;
	SharedPreferences.Editor editor;
	TextView name_person, day_person, balance_person, num_person;
	Button exit_person;
	/**
	 * One field serves both the logout confirmation and the avatar chooser; whichever was opened
	 * last is the one its buttons dismiss.
	 */
	AlertDialog dialog1;
	ImageLoader imageLoader;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		view = inflater.inflate(R.layout.activity_person_fragment, container, false);
		name_person = (TextView) view.findViewById(R.id.name_person);
		balance_person = (TextView) view.findViewById(R.id.balance_person);
		day_person = (TextView) view.findViewById(R.id.day_person);
		imageLoader = new ImageLoader(getActivity().getApplicationContext());
		hongbao_person = (RelativeLayout) view.findViewById(R.id.hongbao_person);
		withdrw_person = (RelativeLayout) view.findViewById(R.id.withdrw_person);
		num_person = (TextView) view.findViewById(R.id.num_person);
		info_person = (RelativeLayout) view.findViewById(R.id.info_person);
		mission_person = (RelativeLayout) view.findViewById(R.id.mission_person);
		icon_person = (RoundImageView) view.findViewById(R.id.icon_person);
		message_person = (RelativeLayout) view.findViewById(R.id.message_person);
		popularize_person = (RelativeLayout) view.findViewById(R.id.popularize_person);
		income_person = (RelativeLayout) view.findViewById(R.id.income_person);
		login_person = (Button) view.findViewById(R.id.login_person);
		exit_person = (Button) view.findViewById(R.id.exit_person);
		hongbao_person.setOnClickListener(click);
		withdrw_person.setOnClickListener(click);
		info_person.setOnClickListener(click);
		mission_person.setOnClickListener(click);
		message_person.setOnClickListener(click);
		login_person.setOnClickListener(click);
		exit_person.setOnClickListener(click);
		popularize_person.setOnClickListener(click);
		income_person.setOnClickListener(click);
		icon_person.setOnClickListener(click);
		// 用户数据
		ud = getActivity().getSharedPreferences("tuimao", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		// A token of five characters or fewer counts as logged out; the default "" has length 0
		// and so shows the login prompt.
		if (token.toString().length() > 5) {
			uesrinfo();
		} else {
			showToast(getActivity(), "请登录后查看个人信息", Toast.LENGTH_LONG);
		}
		return view;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 178) {
			uesrinfo();
		}
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			// A null intent here means the picker was cancelled, so no crop starts.
			if (data != null) { // 还没选相片就返回时data为空
				Uri uri = data.getData();// 将相片的信息赋值给uri
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {// 判断拍照手机sd是否存在
			if (hasSdcard()) {
				// The camera wrote its image to this path because setAlertDialog passed the same
				// file as EXTRA_OUTPUT.
				tempFile = new File(Environment.getExternalStorageDirectory(), PHOTO_FILE_NAME);// 给tempFile赋值拍照保存的文件
				crop(Uri.fromFile(tempFile));// fromFile(tempFile)这块就是返回tempFile所在路径，生成uri，调用crop方法
			} else {
				Toast.makeText(getActivity(), "未找到存储卡，无法存储照片！", Toast.LENGTH_SHORT).show();
			}
		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				// Works only because crop asked for return-data, which puts the bitmap in the
				// extras; a cancelled crop leaves data null and the exception is caught below.
				bitmap = data.getExtras().getParcelable("data");// 获取cut结果
				Log.i("1212121", "bitmap=" + bitmap);

				// The bitmap is saved into MediaStore only to get a real file path, since upicon
				// uploads a File and not a Bitmap.
				Uri url = Uri.parse(
						MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, null, null));
				Log.i("9999", "url=" + url);
				String[] proj = { MediaStore.Images.Media.DATA }; // 所要取的结果列，MediaStore是一个多媒体数据库
				// Reads the DATA column of the new MediaStore row, which holds the stored image's
				// filesystem path.
				Cursor actualimagecursor = getActivity().managedQuery(url, proj, null, null, null);
				int actual_image_column_index = actualimagecursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				actualimagecursor.moveToFirst();
				// imagePath must be set before upicon runs, because upicon builds its upload File
				// from it.
				imagePath = actualimagecursor.getString(actual_image_column_index);
				Log.d("Infor", "img_url:" + imagePath);
				Log.i("stream", "stream=" + url);
				upicon();
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Fetches the profile: {uid, token} is serialized to JSON, DES-encrypted, Base64-encoded and
	 * sent as the single "alldata" form field, and the reply's "alldata" is decoded the same way
	 * in reverse.
	 */
	public void uesrinfo() {
		ud = getActivity().getSharedPreferences("tuimao", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		JSONObject jsonObj = new JSONObject();

		try {
			jsonObj.put("uid", uid);
			jsonObj.put("token", token);

		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		RequestParams mRequestParams = new RequestParams();
		Log.i("++++++++++", "uid=" + uid);
		// The server expects this exact pipeline of JSON string bytes, then DES, then Base64, so
		// changing the order or the field name breaks the request.
		mRequestParams.put("alldata", Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		Log.i("********", "" + mRequestParams);
		AsyncHttpClient client = new AsyncHttpClient();

		client.post(kApiURL + "user/userinfo", mRequestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				// Builds a modal loading dialog that outside touches cannot dismiss; onFinish
				// closes it whether the request succeeded or failed.
				progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("努力加载中...");
				progressDialog.show();
			}

			@Override

			public void onSuccess(int i, Header[] headers, JSONObject datas) {
				super.onSuccess(i, headers, datas);

				try {
					int status;

					String realContent;

					Log.i("5555555555555", "datas" + datas);
					// A reply without "alldata" is ignored silently, leaving the views as they
					// were and showing no message.
					if (datas.has("alldata")) {
						realContent = datas.getString("alldata");
						Log.i("ysnaho11", "" + realContent);
						byte[] de = Base64.decode(realContent);
						realContent = TMStringUtils.DES.decrypt(de);
						Log.i("ysnaho22", "" + realContent);
						object = new JSONObject(realContent);
						// Only status 1 counts as success; any other value shows the server's
						// "msg" and switches the page to the logged-out state.
						status = object.getInt("status");// 1成功 0失败

						// On success all fields come from the "data" object, the login button is
						// swapped for the logout button, and every row is made clickable again.
						if (status == 1) {
							name_person.setText(object.getJSONObject("data").getString("userName"));
							balance_person.setText(object.getJSONObject("data").getString("money"));
							day_person.setText(object.getJSONObject("data").getString("todaymoney"));
							num_person.setText(object.getJSONObject("data").getString("countinvite"));
							String url = object.getJSONObject("data").getString("headIMG");
							// An empty headIMG falls back to the bundled default avatar instead of
							// asking the image loader for an empty URL.
							if (url.equals("") || url.isEmpty()) {
								icon_person.setVisibility(View.VISIBLE);
								icon_person.setImageResource(R.drawable.icon_avatar);
							} else {
								icon_person.setVisibility(View.VISIBLE);
								imageLoader.DisplayImage(url, icon_person);
							}
							login_person.setVisibility(View.GONE);
							exit_person.setVisibility(View.VISIBLE);
							mission_person.setClickable(true);
							withdrw_person.setClickable(true);
							popularize_person.setClickable(true);
							hongbao_person.setClickable(true);
							income_person.setClickable(true);
							message_person.setClickable(true);
							info_person.setClickable(true);

						} else {
							String msg = object.getString("msg");
							showToast(getActivity(), msg, Toast.LENGTH_LONG);
							login_person.setVisibility(View.VISIBLE);
							exit_person.setVisibility(View.GONE);
							icon_person.setVisibility(View.GONE);
							name_person.setText("");
							balance_person.setText("-");
							day_person.setText("-");
							num_person.setText("-");
							mission_person.setClickable(false);
							withdrw_person.setClickable(false);
							popularize_person.setClickable(false);
							hongbao_person.setClickable(false);
							income_person.setClickable(false);
							message_person.setClickable(false);
							info_person.setClickable(false);
						}
					}

				} catch (JSONException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Log.i("String responseString",
						"responseString=" + responseString + ",statusCode=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(getActivity(), "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			// Called when request is finished
			@Override
			public void onFinish() {
				// Dismisses the dialog created in onStart; a later request's onStart would have
				// replaced the field first.
				progressDialog.dismiss();
			}

		});

	}

	/**
	 * The context is used only when the shared Toast is first created; later calls just change its
	 * text and duration and show it again.
	 */
	public static void showToast(Context context, String text, int duration) {
		if (mToast == null) {
			mToast = Toast.makeText(context, text, duration);
		} else {
			mToast.setText(text);
			mToast.setDuration(duration);
		}
		mToast.show();
	}

	/**
	 * One listener for every clickable view, dispatched by view id; rows that are not clickable in
	 * the logged-out state never reach it.
	 */
	View.OnClickListener click = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.hongbao_person:
				Intent i = new Intent(getActivity(), RedBaoListActivity.class);
				startActivity(i);
				break;
			case R.id.withdrw_person:
				Intent k = new Intent(getActivity(), WithdrawActivity.class);
				startActivity(k);
				break;
			case R.id.info_person:
				Intent a = new Intent(getActivity(), InfoActivity.class);
				// Started for a result with code 178 so that returning refreshes the profile in
				// onActivityResult.
				startActivityForResult(a, 178);
				break;
			case R.id.mission_person:
				Intent b = new Intent(getActivity(), MissionInfoActivity.class);
				startActivity(b);
				break;
			case R.id.popularize_person:
				Intent p = new Intent(getActivity(), PopularizeActivity.class);
				startActivity(p);
				break;
			case R.id.income_person:
				Intent q = new Intent(getActivity(), IncomeActivity.class);
				startActivity(q);
				break;
			case R.id.message_person:
				Intent m = new Intent(getActivity(), NoticeActivity.class);
				Bundle bundle = new Bundle();
				bundle.putInt("panduan", 2);
				m.putExtras(bundle);
				startActivity(m);
				break;
			case R.id.login_person:
				Intent c = new Intent(getActivity(), LoginActivity.class);
				// Same code 178 as the info screen, so a successful login is picked up by
				// refetching the profile on return.
				startActivityForResult(c, 178);
				break;
			case R.id.icon_person:
				// The avatar is made unclickable until one of the chooser's three buttons runs;
				// together with setCancelable(false) this keeps it from opening twice.
				icon_person.setClickable(false);
				setAlertDialog();
				break;
			case R.id.exit_person:
				setdialog();
				break;
			}
		}
	};

	/**
	 * Logout confirmation. The custom layout is set on the window after show(), because the
	 * content AlertDialog installs when shown would otherwise replace it.
	 */
	public void setdialog() {
		dialog1 = new AlertDialog.Builder(getActivity()).create();

		dialog1.show();
		dialog1.getWindow().setContentView(R.layout.exit_dialog);
		TextView mTextTv = (TextView) dialog1.getWindow().findViewById(R.id.exit_text);
		mTextTv.setText("您确定要退出登录吗？");
		dialog1.getWindow().findViewById(R.id.queding).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Clears the login keys and commits synchronously, so the next token check in
				// onHiddenChanged or onCreateView already sees an empty token.
				editor = ud.edit();
				editor.putBoolean("ISLOGIN", false);
				editor.putString("kUTOKEN_KEY", "");
				editor.putString("kUID_KEY", "");
				editor.putString("kUNAME_KEY", "");
				editor.putString("kPHONE_KEY", "");
				editor.commit();
				Toast.makeText(getActivity(), "已经退出登录", Toast.LENGTH_LONG).show();
				login_person.setVisibility(View.VISIBLE);
				exit_person.setVisibility(View.GONE);
				icon_person.setVisibility(View.GONE);
				name_person.setText("");
				balance_person.setText("-");
				day_person.setText("-");
				num_person.setText("-");
				mission_person.setClickable(false);
				withdrw_person.setClickable(false);
				popularize_person.setClickable(false);
				hongbao_person.setClickable(false);
				income_person.setClickable(false);
				message_person.setClickable(false);
				info_person.setClickable(false);
				dialog1.dismiss();
			}
		});
		dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				dialog1.dismiss();
			}
		});
	}

	/**
	 * Bottom-anchored avatar chooser with gallery, camera and cancel; each button restores the
	 * avatar's clickability before dismissing.
	 */
	public void setAlertDialog() {
		dialog1 = new AlertDialog.Builder(getActivity()).create();
		Window window = dialog1.getWindow();
		dialog1.setCancelable(false);
		window.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
		window.setWindowAnimations(R.style.mystyle);
		dialog1.show();
		dialog1.getWindow().setContentView(R.layout.icon_dialog);
		dialog1.getWindow().findViewById(R.id.photo).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentFromGallery = new Intent(Intent.ACTION_PICK);
				intentFromGallery.setType("image/*"); // 设置文件类型
				startActivityForResult(intentFromGallery, PHOTO_REQUEST_GALLERY);
				icon_person.setClickable(true);
				dialog1.dismiss();
			}
		});
		dialog1.getWindow().findViewById(R.id.camera).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);// action is capture
				// Without mounted storage no output file is requested, and onActivityResult then
				// shows the no-card toast instead of cropping.
				if (hasSdcard()) {// 判断存储卡是否可以用，可用进行存储
					intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(Environment.getExternalStorageDirectory(),
							PHOTO_FILE_NAME)));

				}
				startActivityForResult(intentFromCapture, PHOTO_REQUEST_CAMERA);
				icon_person.setClickable(true);
				dialog1.dismiss();
			}
		});
		dialog1.getWindow().findViewById(R.id.quxiao).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				icon_person.setClickable(true);
				dialog1.dismiss();
			}
		});
	}

	/**
	 * True only when external storage reports MEDIA_MOUNTED; read-only and absent states both
	 * return false.
	 */
	private boolean hasSdcard() { // 判断sd是否可用
		String state = Environment.getExternalStorageState();
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Asks the system crop activity for a square 1:1 crop scaled to 250x250 pixels, returned
	 * inline as a bitmap under PHOTO_REQUEST_CUT.
	 */
	private void crop(Uri uri) {// 剪切图片
		Intent intent = new Intent("com.android.camera.action.CROP");// action is crop
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "ture");// 可裁剪
		// aspectX aspectY 是宽高的比例
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		// 设置截取图片的高宽
		intent.putExtra("outputX", 250);
		intent.putExtra("outputY", 250);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);// 关闭人脸识别
		intent.putExtra("return-data", true);// 是否将数据保留在Bitmap中返回
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/**
	 * Filesystem path of the cropped image, set in onActivityResult just before upicon is called.
	 */
	String imagePath;

	/**
	 * Uploads the avatar as a multipart file with plain uid, token, server and from fields; unlike
	 * uesrinfo nothing is encrypted, and the reply is read as plain JSON.
	 */
	private void upicon() {
		ud = getActivity().getSharedPreferences("tuimao", MODE_PRIVATE);
		token = ud.getString("kUTOKEN_KEY", "");
		uid = ud.getString("kUID_KEY", "");
		RequestParams mRequestParams = new RequestParams();
		try {
			// If the file is missing the exception is only printed and the request still goes out
			// without the file part.
			mRequestParams.put("app_upload_file", new File(imagePath), "pictemp.jpg", "image/jpeg");
		} catch (FileNotFoundException e1) {
			e1.printStackTrace();
		}
		mRequestParams.put("uid", uid);
		mRequestParams.put("token", token);
		mRequestParams.put("server", "users");
		mRequestParams.put("from", "app");
		Log.i("********", "uid=" + uid + ", file=" + imagePath);

		AsyncHttpClient client = new AsyncHttpClient();

		client.post("https://files.example/upload.php", mRequestParams, new JsonHttpResponseHandler() {
			@Override
			public void onStart() {
				progressDialog = new Dialog(getActivity(), R.style.progress_dialog);
				progressDialog.setContentView(R.layout.dialog);
				progressDialog.setCanceledOnTouchOutside(false);
				progressDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
				TextView msg = (TextView) progressDialog.findViewById(R.id.id_tv_loadingmsg);
				msg.setText("上传头像中.....");
				progressDialog.show();
			}

			@Override

			public void onSuccess(int i, Header[] headers, JSONObject datas) {
				super.onSuccess(i, headers, datas);

				try {

					System.out.println("datas" + datas);
					// This reply uses "state" rather than "status"; 1 means success and any other
					// value shows the server's "msg".
					int status = datas.getInt("state");// 1成功 0失败

					if (status == 1) {
						String url = datas.getString("url");
						if (url.equals("") || url.isEmpty()) {
							icon_person.setVisibility(View.VISIBLE);
							icon_person.setImageResource(R.drawable.icon_avatar);
						} else {
							icon_person.setVisibility(View.VISIBLE);
							imageLoader.DisplayImage(url, icon_person);
						}
						showToast(getActivity(), "头像上传成功！", Toast.LENGTH_LONG);
					} else {
						String msg = datas.getString("msg");
						showToast(getActivity(), msg, Toast.LENGTH_LONG);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
				super.onSuccess(statusCode, headers, response);
				Log.i("JSONArray response", "response=" + response + ",statusCode=" + statusCode);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, String responseString) {
				super.onSuccess(statusCode, headers, responseString);
				Log.i("String responseString",
						"responseString=" + responseString + ",statusCode=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				Log.i("JSONArray errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
				super.onFailure(statusCode, headers, responseString, throwable);
				Log.i("String responseString",
						"responseString=" + responseString + ",statusCode=" + statusCode);
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
				super.onFailure(statusCode, headers, throwable, errorResponse);
				showToast(getActivity(), "连接失败，请检查网络或重试!", Toast.LENGTH_LONG);
				Log.i("JSONObject errorResponse", "errorResponse=" + errorResponse + ",statusCode=" + statusCode);
			}

			// Called when request is finished
			@Override
			public void onFinish() {
				progressDialog.dismiss();
			}

		});

	}

	/**
	 * Counts whether the fragment has been shown before, so the first show after onCreateView,
	 * which already loaded the profile, is skipped.
	 */
	int shownBefore = 0;

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			if (shownBefore == 0) {
				shownBefore++;
			} else {
				// Relies on ud having been set in onCreateView; the same five-character token
				// threshold decides between refetching and resetting.
				token = ud.getString("kUTOKEN_KEY", "");
				uid = ud.getString("kUID_KEY", "");
				if (token.toString().length() > 5) {
					uesrinfo();
				} else {
					showToast(getActivity(), "请登录后查看个人信息", Toast.LENGTH_LONG);
					login_person.setVisibility(View.VISIBLE);
					exit_person.setVisibility(View.GONE);
					icon_person.setVisibility(View.GONE);
					name_person.setText("");
					balance_person.setText("-");
					day_person.setText("-");
					num_person.setText("-");
					mission_person.setClickable(false);
					withdrw_person.setClickable(false);
					popularize_person.setClickable(false);
					hongbao_person.setClickable(false);
					income_person.setClickable(false);
					message_person.setClickable(false);
					info_person.setClickable(false);
				}
			}
		}
	}

}
