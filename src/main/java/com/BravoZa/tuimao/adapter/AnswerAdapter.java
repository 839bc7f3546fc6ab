/*
 * Binds a list of questions to list rows, each showing the question text and a RadioGroup rebuilt
 * with one RadioButton per answer. The chosen answer's id is written back to the QuestionEntity's
 * answerEntityId, so a recycled row re-checks the right button when it is bound again. The
 * optional CheckedCallback receives the question's an_id, the answer id and the row position.
 * getView catches and logs any exception, so a bad entry leaves a partly filled row instead of
 * stopping the list.
 */
package com.BravoZa.tuimao.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.BravoZa.tuimao.R;
import com.BravoZa.tuimao.entity.QuestionEntity;

import java.util.ArrayList;

import org.kymjs.kjframe.utils.KJLoger;

/**
 *TODO 答题RadioGroup的ListView适配器实现
 */
public class AnswerAdapter extends BaseAdapter {
	//定义Context
	private Context context;

	//答题题目实例对象集合
	private ArrayList<QuestionEntity> questionEntities;

	/**
	 *TODO 构造方法，初始化
	 *@param context
	 *@param questionEntities
	 *@param callback  
	 */
	public AnswerAdapter(Context context,
			ArrayList<QuestionEntity> questionEntities,CheckedCallback callback) {
		super();
		this.context = context;
		this.questionEntities = questionEntities;
		mCallback = callback;
	}
	
	@Override
	public int getCount() {
		return questionEntities == null ? 0 : questionEntities.size();
	}

	@Override
	public Object getItem(int position) {
		return questionEntities.get(position);
	}

	@Override
	public long getItemId(int position) {
		return questionEntities.get(position).an_id;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.activity_answer_list_item, null);
			holder.group = (RadioGroup) convertView
					.findViewById(R.id.answer_group);
			holder.title = (TextView) convertView
					.findViewById(R.id.title);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
			// A recycled row still holds the previous question's buttons, and clearing them keeps
			// answers from piling up across rebinds.
			holder.group.removeAllViews();
		}
		
		try {
			final QuestionEntity questionEntity = questionEntities.get(position);
			// The listener is replaced on each bind so that it writes into the question now shown
			// at this position. Because it is attached before the buttons are added, re-checking a
			// saved answer below also fires it and reports that answer to the callback again.
			holder.group
					.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
						public void onCheckedChanged(RadioGroup group, int checkedId) {
							try {
								questionEntity.answerEntityId = (Integer) group.findViewById(
										checkedId).getTag();
								if (mCallback != null) {
									mCallback.callback(questionEntity.an_id,
											(Integer) group.findViewById(
													checkedId).getTag(),position);
								}
							} catch (Exception e) {
								KJLoger.exception(e);
							}
						}
					});
			
			holder.title.setText(questionEntity.question);
			int len = 0;
			// A null answer list leaves len at 0, so the row shows only the title and an empty
			// group.
			try {
				len = questionEntity.answerEntities.size();
			} catch (Exception e) {
				KJLoger.exception(e);
			}
			
			for (int i = 0; i < len; i++) {
				// 迭代创建RadioButton
				RadioButton radioButton = new RadioButton(context);
				radioButton.setGravity(Gravity.CENTER);
				radioButton.setPadding((int)context.getResources().getDimension(R.dimen.radio_padding), 0, 0, 0);//文字与按钮间距
				radioButton.setButtonDrawable(R.drawable.answer_radiobutton_select);//按钮样式
				RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);//按钮宽高
				params.setMargins(0, (int)context.getResources().getDimension(R.dimen.picture_album_item_title_height), 0, 0);//布局间距
				radioButton.setLayoutParams(params);
				// The tag carries the answer id that the change listener casts back to Integer.
				radioButton.setTag(questionEntity.answerEntities.get(i).id);
				radioButton.setText(questionEntity.answerEntities.get(i).answer);
				radioButton.setTextSize(15);
				holder.group.addView(radioButton);

				// answerEntityId holds the last choice made for this question, and matching it
				// here restores the check after the row is scrolled away and back.
				if (questionEntity.answerEntityId == questionEntity.answerEntities
						.get(i).id) {
					radioButton.setChecked(true);
					((RadioButton) holder.group.getChildAt(i)).setChecked(true);
				}
			}
		} catch (Exception e) {
			KJLoger.exception(e);
		}
		
		return convertView;
	}

	private static class ViewHolder {
		RadioGroup group;
		TextView title;
	}

	private CheckedCallback mCallback;

	/**
	 *TODO checkbox选中接口
	 */
	public interface CheckedCallback {
		//question_id:题目id,answerId:答案id
		public void callback(int question_id, int answerId,int position);
	}
	
}
