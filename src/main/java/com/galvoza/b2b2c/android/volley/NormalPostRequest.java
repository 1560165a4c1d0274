package com.galvoza.b2b2c.android.volley;

import android.content.Context;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * Posts its parameters as a UTF-8 form and hands the answer, parsed as a JSONObject, to the
 * listener. Network and parse errors go to the error listener.
 */
public class NormalPostRequest extends Request<JSONObject> {

	private final Response.Listener<JSONObject> mListener;
	private final Map<String, String> mMap;

	public NormalPostRequest(Context context, String url,
			Response.Listener<JSONObject> listener,
			Response.ErrorListener errorListener, Map<String, String> map) {
		super(Method.POST, url, errorListener);
		mListener = listener;
		mMap = map;
	}

	@Override
	protected Map<String, String> getParams() {
		return mMap;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String json = new String(response.data,
					HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
			return Response.success(new JSONObject(json),
					HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
