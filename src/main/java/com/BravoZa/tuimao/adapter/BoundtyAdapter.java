/*
 * Feeds a list of bounty tiers to list rows and also serves as the list's click listener for
 * picking one of them. With no data it reports one row and shows a grey placeholder TextView
 * instead of the inflated item layout. Each bound row carries its BoundtyEntity under the
 * R.id.entity tag. onItemClick reads that tag back to decide whether the row may be picked,
 * highlights the row and passes its id to the OnItemSelectCallback. setFocus can switch picking
 * off, and the last highlighted view is kept in temp so it can be reset to white on the next pick.
 */
package com.BravoZa.tuimao.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.entity.BoundtyEntity;
import com.BravoZa.tuimao.utils.TMUtile;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.KJLoger;

/**
 *TODO 悬赏任务详情页面ListView适配器
 */
public class BoundtyAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

	//实体类集合
	private ArrayList<BoundtyEntity> entities;

	//定义上下文
	private Context context;
	
	//是否选中标志
	private boolean isFocus=true;
	
	/**
	 *TODO 构造方法 ，初始化
	 *@param context
	 *@param entities  
	 */
	public BoundtyAdapter(Context context, ArrayList<BoundtyEntity> entities) {
		super();
		this.entities = entities;
		this.context = context;
	}

	@Override
	public int getCount() {
		// The count is 1 for a null or empty list so that the placeholder row below is still
		// drawn.
		return (entities == null || entities.size() == 0) ? 1 : entities.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		try {
			if (entities == null || entities.size() == 0) {
				TextView tv = new TextView(context);
				AbsListView.LayoutParams params = new AbsListView.LayoutParams(
						LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				tv.setLayoutParams(params);
				tv.setText("暂无数据");
				tv.setTextColor(0xff7d7d7d);
				convertView = tv;
			} else {
				Hoder hoder = null;
				BoundtyEntity entity = entities.get(position);
				// The null tag check matters when the list goes from empty to filled: the
				// placeholder TextView has no holder and may be offered for reuse.
				if (convertView != null && convertView.getTag() != null) {
					hoder = (Hoder) convertView.getTag();
				} else {
					hoder = new Hoder();
					convertView = LayoutInflater.from(context).inflate(
							R.layout.boundty_item, null);
					hoder.icon = (ImageView) convertView
							.findViewById(R.id.boundty_icon);
					hoder.remainNumTv = (TextView) convertView
							.findViewById(R.id.boundty_remain_num);
					hoder.inviteNumTv = (TextView) convertView
							.findViewById(R.id.boundty_invite_num);
					hoder.rewardTv = (TextView) convertView
							.findViewById(R.id.boundty_award);
					convertView.setTag(hoder);
				}
				
				// The entity is stored under a keyed tag so that it does not replace the holder
				// kept in the plain tag.
				convertView.setTag(R.id.entity,entity);
				
				// The icon is boundty_01 when isGet is 1. It is boundty_02 when isGet is 0, isNeed
				// is 1 and remain_num is above 0. Every other case gets boundty_03.
				if (entity.isGet == 1) {
					hoder.icon.setImageResource(R.drawable.boundty_01);
				} else if (entity.isGet == 0 && entity.isNeed == 1) {
					if (entity.remain_num > 0) {
						hoder.icon.setImageResource(R.drawable.boundty_02);
					} else {
						hoder.icon.setImageResource(R.drawable.boundty_03);
					}
				} else {
					hoder.icon.setImageResource(R.drawable.boundty_03);
					
				}

				// The start 5 and the length passed mark where the number sits in the string. For
				// example, invite_num 12 gives "邀请人数 12人", and the number starts at index 5 with
				// length 2.
				TMUtile.setText(hoder.inviteNumTv,
						"邀请人数 " + entity.invite_num + "人", 5, (entity.invite_num+"").length());
				
				TMUtile.setText(hoder.rewardTv,
						"红包奖励 " + entity.reward + "元", 5, (entity.reward+"").length());
				hoder.remainNumTv.setText("剩余名额 " + entity.remain_num);
				// Green is used only when isNeed is 1 and isGet is 0; all other rows get grey.
				if (entity.isNeed == 1 && entity.isGet==0) {
					hoder.remainNumTv.setTextColor(0xff3ec926);
				}else {
					hoder.remainNumTv.setTextColor(0xff7d7d7d);
				}
				// White is set on every bind so that a recycled view highlighted by onItemClick
				// does not keep that background.
				convertView.setBackgroundColor(Color.WHITE);
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		return convertView;
	}

	private class Hoder {
		ImageView icon;
		TextView remainNumTv;
		TextView inviteNumTv;
		TextView rewardTv;
	}

	/**
	 *TODO 设置数据源
	 *@param entities  
	 */
	public void setData(ArrayList<BoundtyEntity> entities) {
		this.entities = entities;
		notifyDataSetChanged();
	}
	
	private OnItemSelectCallback callback;

	public void setCallback(OnItemSelectCallback callback) {
		this.callback = callback;
	}
	
	/**
	 * item点击监听回调接口
	 */
	public interface OnItemSelectCallback {
		public void onItemSelect(int id);
	}
	
	/**
	 *TODO 是否焦点争夺
	 *@param isFocus  
	 */
	public void setFocus(boolean isFocus) {
		this.isFocus = isFocus;
	}

	/**
	 * The view highlighted by the latest pick, reset to white before the next pick is highlighted.
	 */
	private View  temp=null;
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			if (isFocus) {
				// Rows with no entity tag, such as the placeholder, or with isNeed 0 are ignored
				// and leave the current highlight in place.
				BoundtyEntity entity = (BoundtyEntity) view.getTag(R.id.entity);
				if (entity == null || entity.isNeed==0) 
					return;
				if (temp != null) {
					temp.setBackgroundColor(Color.WHITE);
				}
				view.setBackgroundResource(R.drawable.boundty_item_bg);
				temp=view;
				if (callback != null) {
					callback.onItemSelect(entity.id);
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
			
	}
}
