/*
 * Callbacks for a JSON HTTP request: start, success with parsed data, failure and finish.
 */
package com.BravoZa.tuimao.listener;

import org.json.JSONObject;

/**
 * JsonHttpResponseHandler 数据解析后的数据接口
 */
public interface HttpListener {

	public void onStart();

	public void onSuccess(JSONObject datas);

	public void onFailure();

	public void onFinish();

}
