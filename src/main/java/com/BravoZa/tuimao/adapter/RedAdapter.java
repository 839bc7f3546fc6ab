/*
 * Binds a list of mission records, each a map of strings, to the rows of a list view. Each row
 * gets a title, count, start time, amount, a status badge, a type icon and a remote or default
 * image. Tapping a row opens the mission detail screen with that record's mission id. The
 * constructor must run first, because it sets the shared inflater and creates the image loader
 * that getView relies on.
 */
package com.BravoZa.tuimao.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BravoZa.tuimao.base.ImageLoader;
import com.BravoZa.tuimao.HomeMissioninfoActivity;
import com.BravoZa.tuimao.R;

import java.util.ArrayList;
import java.util.HashMap;

public class RedAdapter extends BaseAdapter
{

    private Activity activity;
    private ArrayList<HashMap<String, String>> data;
    /**
     * Static, so it is shared by every instance, and each new adapter's constructor replaces it.
     */
    private static LayoutInflater inflater = null;

    private Context context;
    String urlpath;
    public ImageLoader imageLoader;
    int i = 0;
    public Bitmap bitm;
    public Bitmap output;

    public RedAdapter(Activity a, ArrayList<HashMap<String, String>> d)
    {
        activity = a;
        context = a;
        data = d;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        imageLoader = new ImageLoader(activity.getApplicationContext());
    }

    public void loadData()
    {

    }

    public int getCount()
    {

        return data.size();
    }

    public Object getItem(int position)
    {

        // Returns the position itself rather than the record, so callers must look the record up
        // in data.
        return position;
    }

    public long getItemId(int position)
    {

        return position;
    }

    public View getView(final int position, View convertView,
                        ViewGroup parent)
    {

        View vi = convertView;
        if (convertView == null)
        {
            // Only a null convertView is inflated; otherwise the recycled row is reused and its
            // fields are overwritten below.
            vi = inflater.inflate(R.layout.all_mission, null);
        }
        TextView title = (TextView) vi.findViewById(R.id.title_allmission);
        TextView time = (TextView) vi.findViewById(R.id.time_allmission);
        TextView num = (TextView) vi.findViewById(R.id.num_allmission);
        TextView money = (TextView) vi.findViewById(R.id.money_allmission);
        TextView yesorno = (TextView) vi.findViewById(R.id.yesorno_allmission);
        ImageView icon_item = (ImageView) vi.findViewById(R.id.logo_allmission);
        TextView type_allmission = (TextView) vi.findViewById(R.id.type_allmission);

        HashMap<String, String> postdata = new HashMap<String, String>();
        // The freshly created map is discarded; postdata now refers to the list's own map for this
        // row.
        postdata = data.get(position);

        title.setText(postdata.get("title"));
        num.setText(postdata.get("num"));
        time.setText("开始时间：" + postdata.get("time"));
        money.setText(postdata.get("money"));
        urlpath = postdata.get("picurl");
        // Integer.valueOf throws if "ison" is missing or not numeric. An ison of 1 checks the
        // status: 1 hides the badge, below 1 shows the mission_no badge, and above 1 leaves the
        // badge untouched. Any other ison shows the jieshu badge.
        if (Integer.valueOf(postdata.get("ison")) == 1)
        {
            if (Integer.valueOf(postdata.get("stutas")) == 1)
            {
                yesorno.setVisibility(View.GONE);
            } else if (Integer.valueOf(postdata.get("stutas")) < 1)
            {
                yesorno.setVisibility(View.VISIBLE);
                yesorno.setBackgroundResource(R.drawable.mission_no);
            }
        } else
        {
            yesorno.setVisibility(View.VISIBLE);
            yesorno.setBackgroundResource(R.drawable.jieshu);
            // 已经结束
        }

        // Type 2 gets the hongbao icon and type 1 the zhuanfa icon; other values keep the
        // background already on the view.
        if (Integer.valueOf(postdata.get("type")) == 2)
        {
            type_allmission.setBackgroundResource(R.drawable.hongbao_icon);
        } else if (Integer.valueOf(postdata.get("type")) == 1)
        {
            type_allmission.setBackgroundResource(R.drawable.zhuanfa_icon);
        }

        // An empty picurl falls back to the bundled avatar; otherwise the ImageLoader fills the
        // view from the URL.
        if ((urlpath.equals("")) || urlpath.isEmpty())
        {
            icon_item.setVisibility(View.VISIBLE);
            icon_item.setImageResource(R.drawable.icon_avatar);
        } else
        {
            icon_item.setVisibility(View.VISIBLE);
            imageLoader.DisplayImage(urlpath, icon_item);
        }

        vi.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent it = new Intent(activity,
                        HomeMissioninfoActivity.class);
                Bundle bundle = new Bundle();
                // The final position is captured, so the mission id is read from data when the row
                // is clicked and sent under the key "touid".
                bundle.putString("touid", data.get(position).get("mission_id"));
                it.putExtras(bundle);
                if (context != null)
                {
                    context.startActivity(it);
                }
            }
        });
        return vi;
    }

}
