/*
 * Shows a paged, pull-to-refresh list of missions with two drop-down filters, one for category and
 * one for status. getInstance fixes whether the list shows the user's own tasks, which changes the
 * endpoint, the status choices and the JSON keys read, and it also sets which ads nature is
 * covered. Each onResume calls fresh, which resets to page 1, rebuilds the category rows and asks
 * for categories with HTTP_REQ_GET_TYPES. A categories reply then triggers the mission request
 * with HTTP_REQ_GET_MISSION. Choosing a filter resets the page and asks again, and reaching the
 * last row asks for the next page. Each mission reply is parsed into MissionEntity objects,
 * appended to missions and handed to the adapter, while onPause and onResume toggle the static
 * CountdownView.isCloseAllThread flag.
 */
package com.BravoZa.tuimao.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.activity.MyinfoActivity;
import com.BravoZa.tuimao.adapter.CommonMissionAdapter;
import com.BravoZa.tuimao.adapter.MissionListTabAdapter;
import com.BravoZa.tuimao.base.BaseFragment;
import com.BravoZa.tuimao.config.Constans;
import com.BravoZa.tuimao.entity.MissionEntity;
import com.BravoZa.tuimao.widget.CountdownView;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshBase;
import com.BravoZa.tuimao.widget.tmpull.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.kymjs.kjframe.utils.KJLoger;

/**
 * getInstance sets isMyMission, adsNature and url directly on the fields rather than through an
 * arguments Bundle, so these values belong only to the instance the factory built.
 */
@SuppressLint("ValidFragment")
public class MissionListFragment extends BaseFragment implements View.OnClickListener {
    /**
     * Request codes passed to httpPost and handed back as httpCode, which onHttpSuccess switches
     * on.
     */
    public static final int HTTP_REQ_GET_TYPES = 200;
    public static final int HTTP_REQ_GET_MISSION = 201;
    private ListView type_list;
    private ListView status_list;
    private LinearLayout status_list_layout;
    private LinearLayout type_list_layout;
    private RelativeLayout status_layout;
    private RelativeLayout type_layout;
    private TextView type_text;
    private TextView status_text;
    private Button type_view;
    private Button status_view;
    private ArrayList<HashMap<String, Object>> status;
    private MissionListTabAdapter typeAdapter, statusAdapter;
    private ImageView status_img;
    private ImageView type_img;
    private CommonMissionAdapter missionAdapter;
    private ArrayList<MissionEntity> missions;
    private PullToRefreshListView refreshListView;
    /**
     * Id of the top-level category entry whose children fill the category filter. It is also sent
     * as ads_nature.
     */
    private int adsNature = 1;
    private boolean isMyMission = false;
    /**
     * Page sent with each mission request. fresh and both filters reset it to 1, and loadMore
     * raises it.
     */
    private int currentPage = 1;
    /**
     * Category filter rows. Each rebuild starts with the "all" entry of id 0, and
     * doGetTypesCallBack appends the server's categories after it.
     */
    private ArrayList<HashMap<String, Object>> types = null;
    /**
     * Path appended to the API host for the mission request. In own-task mode getInstance switches
     * it to ads/tasks.
     */
    private String url = "ads/list";
    /**
     * Filter ids sent as ads_type and ads_status. Both start at 0, the id given to the two "all"
     * entries.
     */
    private long adsType = 0L;
    private long adsStatus = 0L;

    /**
     * Example: getInstance(true, 2) lists the user's own tasks from ads/tasks, drops the
     * unfinished status choice and keeps only categories under nature 2.
     */
    public static MissionListFragment getInstance(boolean isMyMission, int adsNature) {
        MissionListFragment fragment = new MissionListFragment();
        fragment.isMyMission = isMyMission;

        if (isMyMission) {
            fragment.url = "ads/tasks";
        }

        fragment.adsNature = adsNature;
        return fragment;
    }

    @Override
    protected View inflaterView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_mission_list, null);
        return view;
    }

    @Override
    protected void initData() {
        super.initData();
        // Creates the lists and the status adapter. initWidget attaches statusAdapter to
        // status_list, so it relies on initData having run first.
        missions = new ArrayList<MissionEntity>();
        types = new ArrayList<HashMap<String, Object>>();
        status = new ArrayList<HashMap<String, Object>>();

        HashMap<String, Object> all_type = new HashMap<String, Object>();
        all_type.put("id", 0);
        all_type.put("name", "全部分类");
        HashMap<String, Object> all_status = new HashMap<String, Object>();
        all_status.put("id", 0);
        all_status.put("name", "全部状态");
        HashMap<String, Object> end = new HashMap<String, Object>();

        // Status rows carry id 0 for all, 1 for unfinished (list mode only) and 2 for ended. In
        // own-task mode the rows are at positions 0 and 1 but have ids 0 and 2.
        end.put("id", 2);
        end.put("name", "已结束");

        types.add(all_type);
        status.add(all_status);

        if (!isMyMission) {
            HashMap<String, Object> undo = new HashMap<String, Object>();
            undo.put("id", 1);
            undo.put("name", "未完成");
            status.add(undo);
        }

        status.add(end);


        statusAdapter = new MissionListTabAdapter(status, context);

    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            // Tapping a filter header toggles its drop-down. Opening goes through showType, which
            // also closes the other drop-down.
            case R.id.type_layout:
                if (type_list_layout.getVisibility() == View.VISIBLE) {
                    hidenType(1);
                } else {
                    showType(1);
                }

                break;

            case R.id.status_layout:
                if (status_list_layout.getVisibility() == View.VISIBLE) {
                    hidenType(2);
                } else {
                    showType(2);
                }
                break;

            // These two buttons only close their drop-down and leave the filter unchanged.
            case R.id.type_view:
                hidenType(1);
                break;

            case R.id.status_view:
                hidenType(2);
                break;

            default:
                break;
        }
    }

    /**
     * Type 1 is the category drop-down and 2 is the status one; any other value does nothing.
     * Closing restores the normal text color and button image.
     */
    private void hidenType(int type) {
        if (type == 1) {
            type_list_layout.setVisibility(View.GONE);
            type_text.setTextColor(getResources().getColor(R.color.text_color));
            type_img.setBackgroundResource(R.drawable.mission_button_n);
        } else if (type == 2) {
            status_list_layout.setVisibility(View.GONE);
            status_text.setTextColor(getResources().getColor(R.color.text_color));
            status_img.setBackgroundResource(R.drawable.mission_button_n);
        }
    }

    /**
     * Opens the chosen drop-down and closes the other, so at most one is visible at a time. It
     * also swaps which header gets the highlighted color and the open button image.
     */
    private void showType(int type) {
        if (type == 1) {
            status_list_layout.setVisibility(View.GONE);
            type_list_layout.setVisibility(View.VISIBLE);
            type_img.setBackgroundResource(R.drawable.mission_button);
            status_img.setBackgroundResource(R.drawable.mission_button_n);
            type_text.setTextColor(getResources().getColor(R.color.title));

            status_text.setTextColor(getResources().getColor(R.color.text_color));
            // 更换上下三角形图片
        } else if (type == 2) {
            status_list_layout.setVisibility(View.VISIBLE);
            type_list_layout.setVisibility(View.GONE);
            status_img.setBackgroundResource(R.drawable.mission_button);
            type_img.setBackgroundResource(R.drawable.mission_button_n);
            type_text.setTextColor(getResources().getColor(R.color.text_color));
            status_text.setTextColor(getResources().getColor(R.color.title));
        }
    }

    @Override
    protected void initWidget(View parentView) {
        super.initWidget(parentView);

        type_text = (TextView) parentView.findViewById(R.id.type_text);
        status_text = (TextView) parentView.findViewById(R.id.status_text);
        type_list_layout = (LinearLayout) parentView.findViewById(R.id.type_list_layout);
        status_list_layout = (LinearLayout) parentView.findViewById(R.id.status_list_layout);
        type_list = (ListView) parentView.findViewById(R.id.type_list);
        status_list = (ListView) parentView.findViewById(R.id.status_list);
        type_view = (Button) parentView.findViewById(R.id.type_view);
        status_view = (Button) parentView.findViewById(R.id.status_view);
        type_layout = (RelativeLayout) parentView.findViewById(R.id.type_layout);
        status_layout = (RelativeLayout) parentView.findViewById(R.id.status_layout);
        type_img = (ImageView) parentView.findViewById(R.id.type_img);
        status_img = (ImageView) parentView.findViewById(R.id.status_img);

        type_layout.setOnClickListener(this);
        status_layout.setOnClickListener(this);
        type_view.setOnClickListener(this);
        status_view.setOnClickListener(this);

        refreshListView = (PullToRefreshListView) parentView
                .findViewById(R.id.pull_refresh_list);

        View no_information = LayoutInflater.from(getActivity()).inflate(
                R.layout.no_information_layout, null);

        refreshListView.setEmptyView(no_information);
        // Each time the last row shows, loadMore raises the page and asks again. Nothing here
        // checks for a request that is already running.
        refreshListView.setOnLastItemVisibleListener(new PullToRefreshBase.OnLastItemVisibleListener() {
            @Override
            public void onLastItemVisible() {
                loadMore();
            }
        });
        refreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                fresh();
            }
        });
        // In list mode the adapter gets no callback. In own-task mode the callback opens
        // MyinfoActivity with the id as the touid string and the ads type as an int.
        if (!isMyMission) {
            missionAdapter = new CommonMissionAdapter(context, missions, null, false);
        } else {

            missionAdapter = new CommonMissionAdapter(context, missions, new CommonMissionAdapter.ItemHandleCallback() {
                @Override
                public void handIncomeLable(long id, int ads_type) {
                    Intent intent = new Intent(context, MyinfoActivity.class);
                    intent.putExtra("touid", id + "");
                    intent.putExtra("ads_type", ads_type);
                    context.startActivity(intent);
                }
            }, true);

        }
        refreshListView.setAdapter(missionAdapter);
        // The adapter also serves as the row click listener, so row taps are handled inside
        // CommonMissionAdapter.
        refreshListView.setOnItemClickListener(missionAdapter);


        // type_list gets its adapter only when a categories reply arrives in doGetTypesCallBack.
        type_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // id is the row id reported by MissionListTabAdapter and is sent as ads_type,
                // while the label is taken from types at the same position. The page is reset and
                // the adapter's data cleared before the request.
                adsType = id;
                currentPage = 1;
                missionAdapter.clearData();

                type_text.setText("" + types.get(position).get("name"));
                hidenType(1);
                getMissionListByHttp();
                KJLoger.debug("type:" + id + "=====================");
            }
        });

        status_list.setAdapter(statusAdapter);
        status_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works like the category choice, but the id becomes ads_status. The label is
                // looked up by position, which in own-task mode differs from the id.
                adsStatus = id;
                currentPage = 1;
                missionAdapter.clearData();

                status_text.setText("" + status.get(position).get("name"));
                hidenType(2);
                getMissionListByHttp();
                KJLoger.debug("status:" + id + "=====================");
            }
        });
    }

    /**
     * types.clear removes the "all" entry, so it is added back first. The mission list is not
     * requested here; it is requested only after the categories reply succeeds.
     */
    public void fresh() {
        currentPage = 1;
        missionAdapter.clearData();
        types.clear();

        HashMap<String, Object> all = new HashMap<String, Object>();
        all.put("id", 0);
        all.put("name", "全部分类");
        types.add(all);
        getTypesByHttp();
    }

    /**
     * The page is raised before the request and stays raised whatever the reply brings. The
     * current category and status filters are kept.
     */
    public void loadMore() {
        currentPage++;
        getMissionListByHttp();

    }

    public void getTypesByHttp() {
        // Only uid and token are sent. The parser expects data to be an array of natures, each
        // with its child categories.
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());

        } catch (Exception e) {
            KJLoger.exception(e);
        }
        httpPost(jsonObj, "https://appapi.example/comm/adstype", HTTP_REQ_GET_TYPES);
    }

    public void getMissionListByHttp() {
        JSONObject jsonObj = new JSONObject();

        try {
            jsonObj.put("uid", readUID());
            jsonObj.put("token", readToken());
            // Sends the page size from Constans, time ordering, the page, both filter ids and
            // adsNature. A JSONException is only logged, and the body is still posted.
            jsonObj.put("pagesize", Constans.PAGE_SIZE);
            jsonObj.put("order", "time");
            jsonObj.put("page", currentPage);
            jsonObj.put("ads_type", adsType);
            jsonObj.put("ads_status", adsStatus);
            jsonObj.put("ads_nature", adsNature);
        } catch (JSONException e) {
            KJLoger.exception(e);
        }

        httpPost(jsonObj, "https://appapi.example/" + url, HTTP_REQ_GET_MISSION);
    }

    /**
     * dispatch responses by request code
     */
    @Override
    protected void onHttpSuccess(int statusCode, Header[] headers,
                                 JSONObject response, int httpCode) {
        super.onHttpSuccess(statusCode, headers, response, httpCode);

        // A categories reply is parsed and then the mission page is requested whatever its status,
        // so each fresh loads categories before missions. Mission replies go straight to their
        // parser.
        switch (httpCode) {
            case HTTP_REQ_GET_TYPES:
                doGetTypesCallBack(response);
                getMissionListByHttp();
                break;
            case HTTP_REQ_GET_MISSION:
                doGetMissionCallBack(response);
                break;
            default:
                break;
        }

    }

    @Override
    protected void onHttpFinish(int httpCode) {
        super.onHttpFinish(httpCode);
        try {
            // Stops the refresh animation after a request with either code.
            refreshListView.onRefreshComplete();
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * get type from response
     *
     */
    private void doGetTypesCallBack(JSONObject response) {
        try {
            // A missing status counts as 0, which leads to the server's msg being shown as a
            // toast.
            int status = response.optInt("status", 0);
            if (status == 1) {

                JSONArray jsonArray = null;
                try {
                    jsonArray = response.optJSONArray("data");

                } catch (Exception e) {
                    KJLoger.exception(e);
                }

                int length = 0;
                if (jsonArray == null) {

                } else {
                    length = jsonArray.length();
                }

                for (int i = 0; i < length; i++) {
                    JSONObject object = jsonArray.optJSONObject(i);
                    if (object == null) continue;
                    // An entry without an id counts as nature 1, and only entries whose id equals
                    // adsNature add children. Example: with adsNature 2 and data
                    // [{id:1,...},{id:2,child:[{id:7,name:X}]}], types becomes [all, {7, X}].
                    int tid = object.optInt("id", 1);

                    if (tid == adsNature) {

                        JSONArray typeArray = object.optJSONArray("child");

                        // A matching entry with no children is skipped, so type_list keeps
                        // whatever adapter it already had.
                        if (typeArray == null || typeArray.length() <= 0)
                            continue;
                        int len = typeArray.length();
                        for (int j = 0; j < len; j++) {
                            JSONObject typeJson = typeArray.optJSONObject(j);

                            HashMap<String, Object> type = new HashMap<String, Object>();
                            // A child missing id or name gets 0 or the default task name.
                            type.put("id", typeJson.optInt("id", 0));
                            type.put("name", typeJson.optString("name", "任务"));
                            types.add(type);
                        }
                        // A new adapter is built on the whole types list each time, with the "all"
                        // row at position 0.
                        typeAdapter = new MissionListTabAdapter(types, context);
                        type_list.setAdapter(typeAdapter);
                    }
                }
            } else {
                String msg = response.optString("msg", "");
                showToast(msg);
            }
        } catch (Exception e) {
            KJLoger.exception(e);
        }
    }

    /**
     * get mission from response
     *
     */
    private void doGetMissionCallBack(JSONObject response) {
        int status = response.optInt("status", 0);
        if (status == 1) {
            JSONArray jsonArray = null;
            try {
                // Own tasks are read from data.tasks and the plain list from data.list_ads. A
                // missing data object throws, the exception is logged, and the array stays null.
                if (isMyMission) {
                    jsonArray = response.optJSONObject("data").optJSONArray(
                            "tasks");
                } else {
                    jsonArray = response.optJSONObject("data").optJSONArray(
                            "list_ads");
                }
            } catch (Exception e) {
                KJLoger.exception(e);
            }
            try {
                int length = 0;
                // A null or empty array shows the no-more-data toast and skips the loop, but the
                // adapter is still given missions below.
                if (jsonArray == null || jsonArray.length() == 0) {
                    showToast("没有更多数据了");
                } else {
                    length = jsonArray.length();
                }
                for (int i = 0; i < length; i++) {
                    MissionEntity mission = new MissionEntity();
                    JSONObject jsonObject = jsonArray.optJSONObject(i);
                    mission.adsId = jsonObject.optLong("ads_id", 0);
                    mission.adsType = jsonObject.optInt("ads_type", 1);
                    mission.adsName = jsonObject.optString("ads_name", "");
                    mission.adsPic = jsonObject.optString("ads_pic", "");
                    // Missing fields fall back to defaults: get becomes 1 for own tasks and -2
                    // otherwise.
                    mission.get = jsonObject.optInt("get", isMyMission ? 1 : -2);
                    mission.isOn = jsonObject.optInt("is_on", 1);
                    mission.startTimeYMD = jsonObject.optString("start_time_ymd",
                            "");
                    mission.startTime = jsonObject.optString("start_time", "");
                    mission.endTime = jsonObject.optString("end_time", "");
                    mission.now = jsonObject.optString("now", "");
                    if (jsonObject.has("now")) {
                        // Stores local seconds minus the server's now in HomeFragment.mistake. For
                        // example, 1000 locally against 990 from the server gives 10. Each item
                        // that has now overwrites the value, so the last one wins.
                        HomeFragment.mistake = System.currentTimeMillis() / 1000 - jsonObject.optLong("now");
                    }
                    mission.income = jsonObject.optString("money", "");

                    if (isMyMission) {
                        mission.adsPrice = jsonObject.optString("price", "");
                        // For own tasks, the price comes from price rather than ads_price. Ads
                        // types 1, 3, 6, 11 and 12 read freeTimes from times, and all others read
                        // it from free_times.
                        switch (mission.adsType) {
                            case 1:
                            case 3:
                            case 6:
                            case 11:
                            case 12:
                                mission.freeTimes = jsonObject.optString("times", "");
                                break;
                            default:
                                mission.freeTimes = jsonObject.optString("free_times", "");
                                break;
                        }

                    } else {
                        mission.freeTimes = jsonObject
                                .optString("free_times", "");
                        mission.adsPrice = jsonObject.optString("ads_price",
                                "");

                    }

                    mission.costuser = jsonObject.optString("costuser", "");

                    mission.isdone = jsonObject.optInt("isdone", -2);
                    mission.taskId = jsonObject.optInt("task_id", 0);
                    // The server key is read as is_seckil and defaults to -1. isdone defaults to
                    // -2 and taskId to 0.
                    mission.isSeckill = jsonObject.optInt("is_seckil", -1);
                    // Each item is appended to missions, which still holds the earlier pages, and
                    // the whole list is handed to the adapter.
                    missions.add(mission);
                }
                // Clears the static flag that onPause sets, before the adapter receives the list.
                CountdownView.isCloseAllThread = false;
                missionAdapter.setMissions(missions);
            } catch (Exception e) {
                KJLoger.exception(e);
            }

        } else {

            // With a non-1 status, the empty-data msg shows the no-more-data toast, and any other
            // msg is shown as it is.
            String msg = response.optString("msg", "");

            if (msg.equals("数据为空")) {
                showToast("没有更多数据了");
            } else {
                showToast(msg);
            }
            // a new filter or a refresh has emptied the list before asking: show it as it now is
            missionAdapter.setMissions(missions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clears the countdown flag and redraws the existing rows. fresh then reloads the
        // categories and page 1, which happens on every resume.
        CountdownView.isCloseAllThread = false;
        if (missionAdapter != null) {
            missionAdapter.notifyDataSetChanged();
        }
        fresh();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Sets the static flag read by CountdownView while this fragment is paused. onResume and
        // each successful mission reply clear it.
        CountdownView.isCloseAllThread = true;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    /**
     * Marks every mission whose adsId equals id as done (isdone 1) and redraws, with no request.
     * An id that matches nothing just redraws.
     */
    public void fresh(long id) {
        try {
            int len = missions.size();
            for (int i = 0; i < len; i++) {
                if (missions.get(i).adsId == id) {
                    missions.get(i).isdone = 1;
                }
            }
            missionAdapter.setMissions(missions);
        } catch (Exception e) {
            KJLoger.exception(e);
        }

    }
}
