/*
 * A settings screen that sends each row to another screen, shows and clears a local cache size,
 * and checks for app updates by posting the installed version to a version endpoint. initWidget
 * binds every row to one shared click listener, measures the app folder on external storage and
 * starts an automatic version check when a network is available. Replies come back through
 * onHttpSuccess with request code 101 or 102. The automatic path only updates the label or shows a
 * toast, while the manual path opens an update dialog or a no-update dialog. onResume and refresh
 * show or hide an offline page and drive a DisnetUtils animation, which onPause closes while still
 * offline.
 */
package com.BravoZa.tuimao.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.AboutActivity;
import com.BravoZa.tuimao.activity.AgreementActivity;
import com.BravoZa.tuimao.activity.BusinessJoinActivity;
import com.BravoZa.tuimao.activity.DynamicActivity;
import com.BravoZa.tuimao.activity.FeedbackActivity;
import com.BravoZa.tuimao.activity.PopularizeActivity;
import com.BravoZa.tuimao.base.BaseActivity;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.utils.DisnetUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.text.DecimalFormat;

import org.apache.http.Header;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.KJBitmap;
import org.kymjs.kjframe.utils.DensityUtils;
import org.kymjs.kjframe.utils.FileUtils;
import org.kymjs.kjframe.utils.KJLoger;
import org.kymjs.kjframe.utils.SystemTool;

/**
 * 设置
 * 
 */
@SuppressLint("ValidFragment")
public class SettingFragment extends BaseFragment
{

    /**
     * The hosting activity is stored straight into the inherited context field, and this is the
     * only place it is set, so every later use of context assumes the fragment was built through
     * this method.
     */
    public static SettingFragment getInstance(BaseActivity context)
    {
        SettingFragment fragment = new SettingFragment();
        fragment.context = context;
        return fragment;
    }

    File file;
    View view;

    /**
     * Reassigned on every manual check result; the button listeners dismiss whichever dialog this
     * field holds when they are clicked.
     */
    private AlertDialog dialog;
    AlertDialog dialog2;

    TextView yes_setting, version;
    RelativeLayout cache_more, aboutus_more, dynamic_more, feedback_more,
            check_more, agreement_more, invite_more, business_join;
    TextView size_setting;

    LinearLayout disner_layout;// 断网page
    ImageView progress_view;// 刷新无网页面
    DisnetUtils disnet;// 断网的刷新

    /**
     * Request codes handed to httpPost and echoed back to onHttpSuccess, telling the check run on
     * open apart from the one the user triggers.
     */
    private static final int HTTP_AUTO_VERSION = 101;
    private static final int HTTP_MANUAL_VERSION = 102;

    /**
     * Value 0, the same value as Context.MODE_PRIVATE; used as the mode when storing the "don't
     * remind" version.
     */
    public static final int MODE_PRIVATE = 0;

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {
        // Not attached to the container here; the view is kept in a field because initWidget looks
        // up children through it rather than through parentView, so this must run first.
        view = inflater.inflate(R.layout.activity_dynamic_fragment, container,
                false);
        return view;
    }

    @Override
    protected void initWidget(View parentView)
    {
        super.initWidget(parentView);

        feedback_more = (RelativeLayout) view.findViewById(R.id.feedback_more);
        dynamic_more = (RelativeLayout) view.findViewById(R.id.dynamic_more);
        invite_more = (RelativeLayout) view.findViewById(R.id.invite_more);

        aboutus_more = (RelativeLayout) view.findViewById(R.id.aboutus_more);
        cache_more = (RelativeLayout) view.findViewById(R.id.cache_more);
        check_more = (RelativeLayout) view.findViewById(R.id.check_more);
        yes_setting = (TextView) view.findViewById(R.id.yes_setting);
        size_setting = (TextView) view.findViewById(R.id.size_setting);
        agreement_more = (RelativeLayout) view.findViewById(R.id.agreement_more);
        business_join = (RelativeLayout) view.findViewById(R.id.business_join);
        progress_view = (ImageView) view.findViewById(R.id.progress_view);
        disner_layout = (LinearLayout) view.findViewById(R.id.disner_layout);
        version = (TextView) view.findViewById(R.id.version);

        // Every row shares one listener that dispatches on the view id.
        feedback_more.setOnClickListener(click);
        dynamic_more.setOnClickListener(click);
        invite_more.setOnClickListener(click);
        aboutus_more.setOnClickListener(click);
        cache_more.setOnClickListener(click);
        check_more.setOnClickListener(click);
        agreement_more.setOnClickListener(click);
        business_join.setOnClickListener(click);
        // Refers to the same app folder that is measured just below.
        file = new File(Environment.getExternalStorageDirectory(),
                "com.BravoZa.tuimao");

        try
        {
            // The size helper catches its own failures and reports "0B", so the outer catch only
            // covers exceptions thrown outside it, such as by setText.
            size_setting.setText(
                    getAutoFileOrFilesSize(Environment.getExternalStorageDirectory().toString()
                            + "/com.BravoZa.tuimao"));
        }
        catch (Exception e)
        {
            KJLoger.exception(e);
        }
        yes_setting.setVisibility(View.VISIBLE);
        yes_setting.setText("当前版本号:V" + SystemTool.getAppVersionName(context));
        // The automatic check runs only when online; the manual row posts without testing the
        // network.
        if (SystemTool.checkNet(context))
        {
            newversion();
        }
    }

    View.OnClickListener click = new View.OnClickListener() {

        @Override
        public void onClick(View v)
        {

            switch (v.getId())
            {
            case R.id.dynamic_more:
                // The dynamic and invite rows need a logged-in user; otherwise the inherited login
                // dialog is shown instead of the screen.
                if (isLogin())
                {
                    startActivity(
                            new Intent(context, DynamicActivity.class));
                }
                else
                {
                    showLoginDialog();
                }
                break;
            case R.id.invite_more:
                if (isLogin())
                {
                    startActivity(
                            new Intent(context, PopularizeActivity.class));
                }
                else
                {
                    showLoginDialog();
                }
                break;
            case R.id.aboutus_more:
                Intent aboutus = new Intent(context, AboutActivity.class);
                Bundle aboutbundle = new Bundle();
                // Passes an int extra 1 under the key "is"; its meaning lives in AboutActivity.
                aboutbundle.putInt("is", 1);
                aboutus.putExtras(aboutbundle);
                startActivity(aboutus);
                break;
            case R.id.business_join:
                startActivity(new Intent(context, BusinessJoinActivity.class));
                break;
            case R.id.cache_more:

                // Clears the KJBitmap cache, then deletes the image cache folder on the SD card,
                // including the folder itself. The progress opened here is closed from inside
                // deleteFolderFile each time it deletes an entry.
                showProgress("清理缓存中...");
                KJBitmap kjb = new KJBitmap();
                kjb.cleanCache();
                try
                {
                    deleteFolderFile(
                            FileUtils.getSDCardPath() + File.separator
                                    + Constans.IMAGE_CACHE_PATH
                                    + File.separator,
                            true);
                }
                catch (IOException e)
                {
                    KJLoger.exception(e);
                }
                // The label is set directly rather than measured again after the delete.
                size_setting.setText("0KB");
                break;
            case R.id.check_more:
                news();
                break;
            case R.id.feedback_more:
                startActivity(new Intent(context, FeedbackActivity.class));
                break;
            case R.id.agreement_more:
                startActivity(new Intent(context, AgreementActivity.class));
                break;
            }
        }
    };

    /**
     * 申请加入QQ群
     * 
     * @param key 加群对应Key
     * @return 调起手Q是否成功
     */
    public boolean joinQQGroup(String key)
    {
        // The key is appended unencoded as the last parameter of an already percent-encoded URL
        // inside the mqqopensdkapi URI.
        Intent intent = new Intent();
        intent.setData(Uri.parse(
                "mqqopensdkapi://bizAgent/qm/qr?url=http%3A%2F%2Fqm.qq.com%2Fcgi-bin%2Fqm%2Fqr%3Ffrom%3Dapp%26p%3Dandroid%26k%3D"
                        + key));
        try
        {
            // startActivity throws when no installed app handles the scheme; that case becomes a
            // toast and a false return.
            startActivity(intent);
            return true;
        }
        catch (Exception e)
        {
            // 未安装手Q或安装的版本不支持
            showToast("未安装手机QQ或安装的版本不支持");
            return false;
        }
    }

    /**
     * 检测新版本
     */
    private void newversion()
    {
        // Sends the same body as news(): {"system":"android","version":<installed name>}. Only the
        // request code differs, and onHttpSuccess uses it to choose how the reply is handled.
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("system", "android");
            jsonObj.put("version", SystemTool.getAppVersionName(context));
        }
        catch (JSONException e1)
        {
            KJLoger.exception(e1);
        }
        httpPost(jsonObj, "https://appapi.shop.example/version", HTTP_AUTO_VERSION);
    }

    /**
     * 手动检测新版本
     */
    private void news()
    {
        JSONObject jsonObj = new JSONObject();
        try
        {
            jsonObj.put("system", "android");
            jsonObj.put("version", SystemTool.getAppVersionName(context));
        }
        catch (JSONException e1)
        {
            KJLoger.exception(e1);
        }

        httpPost(jsonObj, "https://appapi.shop.example/version", HTTP_MANUAL_VERSION);
    }

    @Override
    protected void onHttpStart(int httpCode)
    {
        // Both checks share this progress message, including the automatic one started when the
        // screen opens.
        showProgress("检验新版中...");
    }

    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
            JSONObject response, int httpCode)
    {
        // The base class handles the reply first; request codes other than the two version codes
        // are ignored here.
        super.onHttpSuccess(statusCode, headers, response, httpCode);
        switch (httpCode)
        {
        case HTTP_AUTO_VERSION:
            doHttpAutoVersionCallBack(response);
            break;
        case HTTP_MANUAL_VERSION:
            doHttpManualVersionCallBack(response);
            break;
        default:
            break;
        }
    }

    /**
     * 处理-自动-检查版本-回调
     */
    private void doHttpAutoVersionCallBack(JSONObject response)
    {
        try
        {
            // Status 1 carries data.downurl; any other status shows the server's msg. A missing
            // key throws JSONException, which the catch only logs.
            if (response.getInt("status") == 1)
            {
                String downurl = response.getJSONObject("data")
                        .getString("downurl");
                // A URL counts as an update only when it is longer than five characters. An empty
                // string or a four-character value shows the "already latest" toast, and this
                // happens on every automatic check run on open.
                if (downurl.toString().length() > 5)
                {
                    yes_setting.setVisibility(View.VISIBLE);
                }
                else
                {
                    showToast(context, "已是最新版!", Toast.LENGTH_SHORT);
                }
            }
            else
            {

                String msg = response.getString("msg");
                showToast(msg);
            }
        }
        catch (Exception e)
        {
            KJLoger.exception(e);
        }
    }

    /**
     * 处理-手动-检查版本-回调
     */
    private void doHttpManualVersionCallBack(JSONObject object)
    {
        try
        {
            if (object.getInt("status") == 1)
            {
                JSONObject data = object.getJSONObject("data");
                // optString defaults to "", and trim treats a blank value as empty, so a missing
                // or blank downurl leads to the no-update dialog. Unlike the automatic rule, a
                // short value such as "abc" still opens the update dialog here.
                final String downurl = data.optString("downurl", "");
                if (!"".equals(downurl.trim()))
                {
                    // The custom layout is placed on the window after show(), because AlertDialog
                    // installs its own content when first shown and would replace a layout set
                    // earlier.
                    dialog = new AlertDialog.Builder(context).create();
                    dialog.show();
                    dialog.getWindow().setContentView(R.layout.newversion_dialog);
                    final TextView title_hint = (TextView) dialog.getWindow()
                            .findViewById(R.id.title_hint);
                    TextView version = (TextView) dialog.getWindow()
                            .findViewById(R.id.version);
                    TextView app_size = (TextView) dialog.getWindow()
                            .findViewById(R.id.app_size);
                    TextView textView = (TextView) dialog.getWindow()
                            .findViewById(R.id.content_text);
                    final CheckBox checkbox_no_hint = (CheckBox) dialog.getWindow()
                            .findViewById(R.id.checkbox_no_hint);
                    title_hint.setText(data.optString("tips"));
                    version.setText("V" + data.optString("version"));
                    app_size.setText(data.optString("size"));
                    textView.setText(data.optString("updatemsg"));
                    textView.setMovementMethod(ScrollingMovementMethod.getInstance());
                    // Caps the release notes at a third of the screen height and lets the text
                    // scroll. For example, a 1920 px screen gives a 640 px maximum.
                    int height = DensityUtils.getScreenH(getActivity());
                    textView.setMaxHeight(height / 3);
                    dialog.getWindow().findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener()
                    {

                        @Override
                        public void onClick(View arg0)
                        {
                            // Ticking the box stores the installed version name under "Version" in
                            // the "UESRDATA" preferences before closing; commit writes
                            // synchronously.
                            boolean checked = checkbox_no_hint.isChecked();
                            if (checked)
                            {
                                SharedPreferences ud = getActivity().getSharedPreferences(
                                        "UESRDATA", MODE_PRIVATE);
                                SharedPreferences.Editor editable = ud.edit();
                                editable.putString("Version",
                                        SystemTool.getAppVersionName(getActivity()));
                                editable.commit();
                            }
                            dialog.dismiss();
                        }
                    });
                    dialog.getWindow().findViewById(R.id.download)
                            .setOnClickListener(new View.OnClickListener()
                            {

                                @Override
                                public void onClick(View arg0)
                                {
                                    Intent intent = new Intent();
                                    // Opens downurl with ACTION_VIEW in whatever app handles that
                                    // URL, then closes the dialog.
                                    intent.setData(Uri.parse(downurl));
                                    intent.setAction(Intent.ACTION_VIEW);
                                    startActivity(intent);
                                    dialog.dismiss();
                                }
                            });
                }
                else
                {

                    dialog = new AlertDialog.Builder(context).create();
                    dialog.show();
                    dialog.getWindow().setContentView(R.layout.nonew_version);
                    dialog.getWindow().findViewById(R.id.ok)
                            .setOnClickListener(new View.OnClickListener()
                            {
                                @Override
                                public void onClick(View arg0)
                                {
                                    dialog.dismiss();
                                }
                            });
                }
            }
            else
            {

                String msg = object.getString("msg");
                showToast(msg);
            }
        }
        catch (Exception e)
        {
            KJLoger.exception(e);
        }
    }

    // 获取文件大小
    public static String getAutoFileOrFilesSize(String filePath)
    {
        // Directories are summed recursively and plain paths are measured directly. Any exception
        // leaves blockSize at 0, so the result is "0B".
        File file = new File(filePath);
        long blockSize = 0;
        try
        {
            if (file.isDirectory())
            {
                blockSize = getFileSizes(file);
            }
            else
            {
                blockSize = getFileSize(file);
            }

        }
        catch (Exception e)
        {
            KJLoger.exception(e);
            Log.e("获取文件大小", "获取失败!");
        }
        return FormetFileSize(blockSize);
    }

    /**
     * 获取指定文件大小
     * 
     */
    private static long getFileSize(File file) throws Exception
    {
        // The size comes from FileInputStream.available(), which for a local file is its remaining
        // byte count as an int.
        long size = 0;
        if (file.exists())
        {
            FileInputStream fis = null;
            fis = new FileInputStream(file);
            size = fis.available();
            fis.close();
        }
        else
        {
            // A missing path is created as an empty file and reported as 0. When its parent folder
            // is also missing, createNewFile throws and the caller's catch handles it.
            file.createNewFile();
            Log.e("获取文件大小", "文件不存在!");
        }
        return size;
    }

    /**
     * 转换文件大小比如0b  1kb
     */
    private static String FormetFileSize(long fileS)
    {
        // "#.00" always gives two decimals and may drop a zero integer part. For example, 512
        // gives "512.00B", 1536 gives "1.50KB" and 1100000 gives "1.05MB". Zero is caught first so
        // it reads "0B" instead of ".00B".
        DecimalFormat df = new DecimalFormat("#.00");
        String fileSizeString = "0B";
        if (fileS != 0)
        {
            if (fileS < 1024)
            {
                fileSizeString = df.format((double) fileS) + "B";
            }
            else if (fileS < 1048576)
            {
                fileSizeString = df.format((double) fileS / 1024) + "KB";
            }
            else if (fileS < 1073741824)
            {
                fileSizeString = df.format((double) fileS / 1048576) + "MB";
            }
            else
            {
                fileSizeString = df.format((double) fileS / 1073741824) + "GB";
            }
        }
        return fileSizeString;
    }

    /**
     * 获取指定文件夹内所有文件大小的和
     */
    private static long getFileSizes(File f) throws Exception
    {
        long size = 0;
        // listFiles returns null for an unreadable folder, and the length access then throws.
        // getAutoFileOrFilesSize catches that and reports "0B" for the whole tree.
        File flist[] = f.listFiles();
        for (int i = 0; i < flist.length; i++)
        {
            if (flist[i].isDirectory())
            {
                size = size + getFileSizes(flist[i]);
            }
            else
            {
                size = size + getFileSize(flist[i]);
            }
        }
        return size;
    }

    /**
     * 删除文件夹下的文件
     * @param filePath 文件夹的路径
     * @param deleteThisPath 是否删除本文件夹
     */
    public void deleteFolderFile(String filePath, boolean deleteThisPath)
            throws IOException
    {
        // Deletes depth first, and every child is deleted together with its own folder. The
        // starting folder is removed only when deleteThisPath is set and it is empty after its
        // children are gone; otherwise it stays.
        if (!TextUtils.isEmpty(filePath))
        {
            File file = new File(filePath);
            if (file.isDirectory())
            {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++)
                {
                    deleteFolderFile(files[i].getAbsolutePath(), true);
                }
            }
            if (deleteThisPath)
            {
                if (!file.isDirectory())
                {
                    file.delete();
                    // Runs after every deleted entry, so the progress closes as soon as the first
                    // file goes. A folder left non-empty does not trigger it at that level.
                    closeProgress();
                }
                else
                {
                    if (file.listFiles().length == 0)
                    {
                        file.delete();
                        closeProgress();
                    }
                }
            }

        }

    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Connectivity is re-evaluated each time the screen resumes, so the offline page tracks
        // the current network.
        fresh();
    }

    private void fresh()
    {
        // Online hides the offline page. Offline shows it and runs the DisnetUtils animation on
        // progress_view, which is created on the first offline pass and reused after that.
        if (SystemTool.checkNet(context))
        {
            if (disner_layout != null)
            {
                disner_layout.setVisibility(View.GONE);
            }
        }
        else
        {
            if (disner_layout != null)
            {
                disner_layout.setVisibility(View.VISIBLE);
            }
            if (disnet == null)
            {
                disnet = new DisnetUtils(progress_view);
                disnet.start();
            }
            else
            {
                disnet.start();
            }
        }
    }

    @Override
    public void onPause()
    {
        super.onPause();
        // Closes the animation only when still offline at pause time and only after one has been
        // created.
        if (!SystemTool.checkNet(context) && disnet != null)
        {
            disnet.close();
        }
    }

    @Override
    public void refresh()
    {
        // Re-runs the offline check and then the automatic version check, without the network test
        // that initWidget applies first.
        fresh();
        newversion();
    }
}
