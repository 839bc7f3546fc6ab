/*
 * Drives an identity-verification screen whose layout and three-step progress bar depend on a
 * state passed in the launching intent. In the editable states the user taps the front or back
 * card image and chooses the gallery or the camera from a bottom dialog. Each picked image goes
 * through the system crop activity into a file on external storage, is decoded to the preview
 * size, and is posted to the main-thread handler, which stores it under the side recorded in
 * whoIsAction. Submitting validates the ID number, then uploads the front image, then the back
 * image, and only after both URLs return sends the number and URLs as an encrypted payload. The
 * rejected state also fetches two phone numbers on start and makes them dialable.
 */
package com.BravoZa.tuimao.activity;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.utils.Base64;
import com.BravoZa.tuimao.utils.TMStringUtils;
import com.BravoZa.tuimao.widget.AuthProgressView;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.bitmap.BitmapCreate;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

public class AuthenticateActivity extends BaseActivity implements
		OnClickListener {
	/**
	 * Intent extra key read in setRootView; its int value picks one of the three AUTHENTICATE_
	 * states below, and AUTHENTICATE_NOT_DO is used when it is absent.
	 */
	public static final String AUTHENTICATE_STATE = "authenticate_state";
	public static final int AUTHENTICATE_NOT_DO = 0;
	public static final int AUTHENTICATE_CHECKING = 1;
	public static final int AUTHENTICATE_NOT_THROUGH = 2;
	public static final int AUTH_RESULT_CODE = 0;
	public static final String FAIL_REASON = "reason";
	public static final int REQUEST_FILE_CODE = 1000;
	public static final int POSITIVE_IS_ACTION = 1;
	public static final int NEGATIVE_IS_ACTION = 2;
	/**
	 * Static, set by the image click listeners before the chooser opens and read by the handler
	 * when the cropped image arrives; the handler resets it to 0 after every message, so a later
	 * crop result with no new click is stored under neither side.
	 */
	private static int whoIsAction = 0;
	/** 拍照上传 */
	private static final int PHOTO_REQUEST_CAMERA = 1;
	/** 选择图片上传 */
	private static final int PHOTO_REQUEST_GALLERY = 2;
	/** 裁剪上传 */
	private static final int PHOTO_REQUEST_CUT = 3; // 结果
	private final static String IMAGE_FILE_LOCATION = "temp.jpg";// 临时文件
	private static boolean flag = false;

	/**
	 * Static file name under the external storage root, used both as the camera output and the
	 * crop output; each click listener sets its own name, so the front and back images land in
	 * separate files.
	 */
	private static String PHOTO_FILE_NAME = "";

	private int state;
	private Button submit;
	private AuthProgressView progressView;
	private EditText idNumEdit;
	private TextView reasonTv;
	private ImageView authentication_positive_img;
	private ImageView authentication_negative_img;
	private AlertDialog dialog1;
	private TextView authenticate_title;
	private File tempFile;
	private String positivePath = "";
	private String negativePath = "";
	private Bitmap positiveBitmap = null;
	private Bitmap negativeBitmap = null;
	private String idNum;
	private Bitmap bitmap;
	private LinearLayout progressGroup;
	private JSONObject object;
	private int imgW, imgH;
	private TextView telphongTv;
	private TextView phoneTv;
	private String phone = "";
	private String telphone = "";
	private String serverPoUrl = "";
	private String serverNeUrl = "";
	private String picPath;
	private boolean isUploadP = false;
	private boolean isUploadN = false;
	/**
	 * Acts only on messages with what == 1, which onActivityResult posts after a crop finishes;
	 * picPath and bitmap must already be set when the message is sent.
	 */
	private Handler handler = new Handler() {
		@SuppressLint("NewApi")
		@Override
		public void handleMessage(Message msg) {
			int tag = msg.what;
			if (tag == 1) {
				switch (whoIsAction) {
				case POSITIVE_IS_ACTION:
					positivePath = picPath;
					// Recycles the previous front bitmap before replacing it, so repeated picks
					// for one side do not keep old pixel buffers alive.
					if (positiveBitmap != null && !positiveBitmap.isRecycled()) {
						positiveBitmap.recycle();
						positiveBitmap = null;
					}
					positiveBitmap = bitmap;
					// setBackground exists from API 16 on; older versions fall back to
					// setBackgroundDrawable.
					if (SystemTool.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
						authentication_positive_img
								.setBackground(new BitmapDrawable(
										getResources(), bitmap));
					} else {
						authentication_positive_img
								.setBackgroundDrawable(new BitmapDrawable(
										getResources(), bitmap));
					}
					// Marks that a front image exists locally; onClick checks it before
					// submitting, but nothing has been sent to the server yet.
					isUploadP = true;
					break;
				case NEGATIVE_IS_ACTION:
					negativePath = picPath;
					if (negativeBitmap != null && !negativeBitmap.isRecycled()) {
						negativeBitmap.recycle();
						negativeBitmap = null;
					}
					negativeBitmap = bitmap;
					if (SystemTool.getSDKVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
						authentication_negative_img
								.setBackground(new BitmapDrawable(
										getResources(), bitmap));
					} else {
						authentication_negative_img
								.setBackgroundDrawable(new BitmapDrawable(
										getResources(), bitmap));
					}
					isUploadN = true;
					break;
				default:
					break;
				}
			}
			whoIsAction = 0;
		}
	};

	@Override
	public void setRootView() {
		Intent intent = getIntent();
		state = intent.getIntExtra(AUTHENTICATE_STATE, AUTHENTICATE_NOT_DO);
		// Resets the flags and paths so that an earlier pick is never reused when the screen is
		// rebuilt.
		isUploadP = false;
		isUploadN = false;
		String title = "";
		positivePath = "";
		negativePath = "";
		switch (state) {
		case AUTHENTICATE_NOT_DO:
			setContentView(R.layout.activity_authenticate_not_do);
			findViewById(R.id.authenticate_not_through).setVisibility(View.GONE);
			title = "身份认证";
			findWidgets();
			break;
		// findWidgets is not called here, so the image views, idNumEdit and submit stay null in
		// this state.
		case AUTHENTICATE_CHECKING:
			setContentView(R.layout.activity_authenticate_checking);
			title = "身份认证";
			break;
		case AUTHENTICATE_NOT_THROUGH:
			setContentView(R.layout.activity_authenticate_not_do);
			reasonTv = (TextView) findViewById(R.id.reason);
			reasonTv.setText("原因:" + intent.getStringExtra(FAIL_REASON));
			findViewById(R.id.authenticate_not_through)
					.setVisibility(View.VISIBLE);
			findWidgets();
			title = "身份认证";
			// The phone views are looked up only in this state; onHttpSuccess writes to them, and
			// onStart sends its request only in this state too.
			telphongTv = (TextView) findViewById(R.id.telphone);
			telphongTv.setOnClickListener(this);
			phoneTv = (TextView) findViewById(R.id.tel);
			phoneTv.setOnClickListener(this);

			break;
		}
		authenticate_title = (TextView) findViewById(R.id.authenticate_title);
		authenticate_title.setText(title);
		setProgressView(state);
	}

	/**
	 * Gives each of the three children of auth_progress a drawable; the child that gets the _0
	 * variant follows the state: the first for NOT_DO, the second for CHECKING, the third for
	 * NOT_THROUGH.
	 */
	public void setProgressView(int progress) {
		progressGroup = (LinearLayout) findViewById(R.id.auth_progress);
		switch (progress) {
		case AUTHENTICATE_NOT_DO:
			progressGroup.getChildAt(0).setBackgroundResource(
					R.drawable.auth_navigation_01_0);
			progressGroup.getChildAt(1).setBackgroundResource(
					R.drawable.auth_navigation_02_2);
			progressGroup.getChildAt(2).setBackgroundResource(
					R.drawable.auth_navigation_03_1);
			break;
		case AUTHENTICATE_CHECKING:
			progressGroup.getChildAt(0).setBackgroundResource(
					R.drawable.auth_navigation_01_1);
			progressGroup.getChildAt(1).setBackgroundResource(
					R.drawable.auth_navigation_02_0);
			progressGroup.getChildAt(2).setBackgroundResource(
					R.drawable.auth_navigation_03_1);
			break;
		case AUTHENTICATE_NOT_THROUGH:
			progressGroup.getChildAt(0).setBackgroundResource(
					R.drawable.auth_navigation_01_1);
			progressGroup.getChildAt(1).setBackgroundResource(
					R.drawable.auth_navigation_02_1);
			progressGroup.getChildAt(2).setBackgroundResource(
					R.drawable.auth_navigation_03_0);
			break;

		default:
			break;
		}
	}

	public void goBack(View view) {
		finish();
	}

	private void findWidgets() {
		idNumEdit = (EditText) findViewById(R.id.id_card_edit);
		authentication_positive_img = (ImageView) findViewById(R.id.authentication_positive_img);
		authentication_positive_img.setClickable(true);
		authentication_positive_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Chooses the file the camera and crop steps write to for the front side.
				PHOTO_FILE_NAME = "positive_img.jpg";
				whoIsAction = POSITIVE_IS_ACTION;
				showUploadActivity();
			}
		});
		authentication_negative_img = (ImageView) findViewById(R.id.authentication_negative_img);
		authentication_negative_img.setClickable(true);
		authentication_negative_img.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				PHOTO_FILE_NAME = "negative_img.jpg";
				whoIsAction = NEGATIVE_IS_ACTION;
				showUploadActivity();
			}
		});
		submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(this);
		// The preview's layout size becomes the target size when the cropped file is decoded in
		// onActivityResult.
		imgW = authentication_positive_img.getLayoutParams().width;
		imgH = authentication_positive_img.getLayoutParams().height;
	}

	private void showUploadActivity() {
		setAlertDialog();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// onStart runs again every time the screen becomes visible, including on return from the
		// camera, gallery or crop, so this request is repeated each time.
		if (state == AUTHENTICATE_NOT_THROUGH) {
			JSONObject jsonObj = new JSONObject();
			try {
				jsonObj.put("uid", readUID());
				jsonObj.put("token", readToken());
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// httpPost comes from BaseActivity; its reply arrives in onHttpSuccess below.
			httpPost(jsonObj, "https://appapi.example/user/indentity");
		}
	}

	@Override
	protected void onHttpSuccess(int statusCode, Header[] headers,
			JSONObject response, int httpCode) {
		super.onHttpSuccess(statusCode, headers, response, httpCode);
		// phone1 goes to the telphone view and phone2 to the tel view; optString gives an empty
		// string when a key is missing.
		JSONObject obj = response.optJSONObject("data");
		if (obj != null) {
			phone = obj.optString("phone2");
			telphone = obj.optString("phone1");
			telphongTv.setText(telphone);
			phoneTv.setText(phone);
		}
	}

	public void setAlertDialog() {
		// The dialog is built once on first use; later calls only show it again if it is hidden.
		if (dialog1 == null) {
			dialog1 = new AlertDialog.Builder(this).create();
			Window window = dialog1.getWindow();
			dialog1.setCancelable(false);
			window.setGravity(Gravity.BOTTOM);
			window.setWindowAnimations(R.style.mystyle); // 添加动画
			// The custom layout is set after show(), because the dialog installs its own content
			// when first shown and would replace an earlier one.
			dialog1.show();
			dialog1.getWindow().setContentView(R.layout.icon_dialog);

			dialog1.getWindow().findViewById(R.id.photo)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							// Gallery pick; the result comes back as a Uri in the result intent's
							// data.
							Intent intent = new Intent(Intent.ACTION_PICK);
							intent.setType("image/*");
							startActivityForResult(intent,
									PHOTO_REQUEST_GALLERY);

							dialog1.dismiss();
						}
					});
			dialog1.getWindow().findViewById(R.id.camera)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							Intent intent = new Intent(
									MediaStore.ACTION_IMAGE_CAPTURE);
							// 判断存储卡是否可以用，可用进行存储
							if (hasSdcard()) {
								intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri
										.fromFile(new File(Environment
												.getExternalStorageDirectory(),
												PHOTO_FILE_NAME)));
								// Launches only if some app can handle image capture, which avoids
								// an exception when none is installed.
								if (intent.resolveActivity(getPackageManager()) != null) {
									startActivityForResult(intent,
											PHOTO_REQUEST_CAMERA);
								}
							}
							dialog1.dismiss();
						}
					});

			dialog1.getWindow().findViewById(R.id.quxiao)
					.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View arg0) {
							dialog1.dismiss();
						}
					});
		} else {
			if (dialog1.isShowing() == false)
				dialog1.show();
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancel at any step, picker, camera or crop, abandons the whole pick.
		if (resultCode != RESULT_OK) {
			return;
		}
		if (requestCode == PHOTO_REQUEST_GALLERY) {
			if (data != null) {
				Uri uri = data.getData();
				// The crop output goes to the same per-side file, so a new pick overwrites the
				// previous one.
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				crop(uri);
			}
		} else if (requestCode == PHOTO_REQUEST_CAMERA) {
			if (hasSdcard()) {
				tempFile = new File(Environment.getExternalStorageDirectory(),
						PHOTO_FILE_NAME);
				// With EXTRA_OUTPUT set the camera result intent may carry no data, so the known
				// file is cropped instead.
				crop(Uri.fromFile(tempFile));
			} else {
				showToast("未找到存储卡，无法存储照片！");
			}

		} else if (requestCode == PHOTO_REQUEST_CUT) {
			try {
				if (tempFile != null) {
					Uri imageUri = Uri.fromFile(tempFile);
					if (imageUri != null) {
						// Decodes the cropped file scaled toward the preview size rather than at
						// full size.
						bitmap = BitmapCreate.bitmapFromStream(getContentResolver().openInputStream(imageUri),imgW,imgH);	
					}
				}
				// Any exception here, including a null tempFile, is logged and no message is
				// posted, so nothing is stored for either side.
				picPath = tempFile.getAbsolutePath();
				Message msg = new Message();
				msg.what = 1;
				handler.sendMessage(msg);
			} catch (Exception e) {
				KJLoger.exception(e);
			}
		}
	}

	/**
	 * 裁剪图片方法实现
	 * 
	 * @param uri
	 */
	private void crop(Uri uri) {
		// 裁剪图片意图
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		// 裁剪输出尺寸，416x260
		intent.putExtra("outputX", 416);
		intent.putExtra("outputY", 260);
		intent.putExtra("scale", true);
		// 裁剪后的图片保存到tempFile
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
		// With return-data false the crop activity writes the image to EXTRA_OUTPUT instead of
		// returning it in the result intent, which is why PHOTO_REQUEST_CUT reads tempFile.
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
		intent.putExtra("noFaceDetection", true); // no face detection
		startActivityForResult(intent, PHOTO_REQUEST_CUT);
	}

	/*
	 * 判断sdcard是否被挂载
	 */
	private boolean hasSdcard() {
		// True only for MEDIA_MOUNTED; read-only or removed storage counts as absent.
		if (Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED)) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	protected void onDestroy() {
		if (dialog1 != null && dialog1.isShowing()) {
			dialog1.dismiss();
		}
		if (positiveBitmap != null && !positiveBitmap.isRecycled()) {
			positiveBitmap.recycle();
			positiveBitmap = null;
		}
		if (negativeBitmap != null && !negativeBitmap.isRecycled()) {
			negativeBitmap.recycle();
			negativeBitmap = null;
		}
		// bitmap may be the same object as positiveBitmap or negativeBitmap; the isRecycled check
		// keeps it from being recycled twice.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		// Only asks the VM to collect; it does not force one.
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Checks run in order: empty number, number format, front image, back image, and the first
		// failure shows its toast and stops.
		case R.id.submit:
			idNum = idNumEdit.getText().toString();
			if (TextUtils.isEmpty(idNum)) {
				showToast("请输入身份证...");
			} else {
				if (!personIdValidation(idNum)) {
					showToast("身份证格式不正确...");
				} else {
					if (!isUploadP) {
						showToast("请上传身份证正面图片。。。。");
					} else if (!isUploadN) {
						showToast("请上传身份证背面图片。。。。");
					} else {
						// Starts the upload chain with the front image; isEnd false means the back
						// image follows.
						submitIdCard(positivePath, "positive.jpg", false);
					}
				}
			}
			break;
		case R.id.telphone:
		case R.id.tel:
			// Dials whatever number the tapped view currently shows.
			SystemTool.call(ctx, ((TextView) v).getText().toString());
			break;
		default:
			break;
		}
	}

	/**
	 * Two-step upload chain: with isEnd false it uploads the front file and on success calls
	 * itself for the back file with isEnd true; that success then calls uploadInfo. Each request
	 * shows the progress dialog in onStart and closes it in onFinish.
	 */
	private void submitIdCard(String path, String fileName, final boolean isEnd) {
		RequestParams params = new RequestParams();
		try {
			params.put("app_upload_file", new File(path), fileName,
					"image/jpeg");
		} catch (FileNotFoundException e1) {
			KJLoger.exception(e1);
		}
		params.put("uid", readUID());
		params.put("server", "identity");
		params.put("token", readToken());
		params.put("from", "app");
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://file.example/upload.php", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
						showProgressDialog("身份图片上传中...");
					}

					@SuppressWarnings("static-access")
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						KJLoger.debug("datas" + datas);
						// Only state 1 with a non-empty url continues the chain; any other reply
						// shows a toast and stops, leaving earlier URLs in place.
						int status = datas.optInt("state", 0);
						if (1 == status) {
							String url = datas.optString("url", "");
							if (!url.isEmpty()) {
								if (isEnd) {
									serverNeUrl = url;
								} else {
									serverPoUrl = url;
								}
								if (!isEnd)
								  submitIdCard(negativePath, "negative.jpg", true);
								else
									uploadInfo();
							} else {
								showToast("身份证图片上传失败，请检查网络或者图片是否过大...");
							}

						} else {
							String msg = datas.optString("msg");
							showToast(msg);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast("连接失败，请检查网络或重试!");
						KJLoger.debug("JSONObject errorResponse",
								"errorResponse=" + errorResponse
										+ ",statusCode=" + statusCode);
					}

					@Override
					public void onFinish() {
						closeProgressDialog();
					}
				});
	}

	private void uploadInfo() {
		JSONObject jsonObj = new JSONObject();
		try {
			jsonObj.put("uid", readUID());
			jsonObj.put("token", readToken());
			jsonObj.put("identity_num", idNum);
			jsonObj.put("identity_pic1", serverPoUrl);
			jsonObj.put("identity_pic2", serverNeUrl);
			jsonObj.put("edit", "1");
		} catch (JSONException e1) {
			KJLoger.exception(e1);
		}
		RequestParams params = new RequestParams();
		// The JSON text is turned into bytes, passed through DES.encrypt, Base64-encoded and sent
		// as the single alldata field.
		params.put("alldata",
				Base64.encodeBytes(TMStringUtils.DES.encrypt(jsonObj.toString().getBytes())));
		AsyncHttpClient client = new AsyncHttpClient();
		client.post("https://appapi.example/user/indentity", params,
				new JsonHttpResponseHandler() {
					@Override
					public void onStart() {
					}

					@Override
					public void onSuccess(int statusCode, Header[] headers,
							org.json.JSONObject datas) {
						super.onSuccess(statusCode, headers, datas);
						try {
							KJLoger.debug("datas" + datas);
							// The reply is unwrapped the reverse way: Base64-decoded,
							// DES-decrypted and parsed as JSON. A reply without alldata is ignored
							// silently.
							if (datas.has("alldata")) {

								String realContent = datas
										.getString("alldata");
								byte[] de = Base64.decode(realContent);
								realContent = TMStringUtils.DES.decrypt(de);
								KJLoger.debug("结果:" + realContent);
								object = new JSONObject(realContent);
								KJLoger.debug("object=" + object);
								int status = object.optInt("status", 0);
								if (status == 1) {
									showToast("信息上传成功...");
									// On status 1 the layout is swapped for the checking view; the
									// widget fields from the old layout then refer to views no
									// longer on screen.
									setContentView(R.layout.activity_authenticate_checking);
									setProgressView(AUTHENTICATE_CHECKING);
								} else {
									String msg = object
											.optString("msg", "");
									showToast(msg);
								}
							}
						} catch (JSONException e) {
							KJLoger.exception(e);
						} catch (IOException e) {
							KJLoger.exception(e);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							Throwable throwable,
							org.json.JSONObject errorResponse) {
						super.onFailure(statusCode, headers, throwable,
								errorResponse);
						showToast("连接失败，请检查网络或重试!");
						KJLoger.debug("JSONObject errorResponse",
								"errorResponse=" + errorResponse
										+ ",statusCode=" + statusCode);
					}

					@Override
					public void onFinish() {
						// onStart shows no dialog for this request, so this closes the one left
						// from the image uploads, if any.
						closeProgressDialog();
					}
				});
	}

	/**
	 * Accepts only whole strings of exactly 15 digits, 18 digits, or 17 digits followed by x or X;
	 * e.g. 12345678901234567X passes and a 16-digit string fails. No date or check-digit test is
	 * made.
	 */
	public static boolean personIdValidation(String text) {
		String regx = "[0-9]{17}[xX]";
		String reg1 = "[0-9]{15}";
		String regex = "[0-9]{18}";
		// The result is also kept in the static flag, which holds the outcome of the most recent
		// call.
		flag = text.matches(regx) || text.matches(reg1) || text.matches(regex);
		return flag;
	}
}
