package com.galvoza.b2b2c.android.activity;

import android.app.Fragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Base64;
import android.view.Menu;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c.android.R;
import com.galvoza.b2b2c.android.fragment.UCInformationModify;
import com.galvoza.b2b2c.android.utils.MySingleRequestQueue;
import com.galvoza.b2b2c.android.volley.NormalPostRequest;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * The app's launcher and the base of its screens. It starts on the user profile,
 * UCInformationModify, and offers the screens the progress dialog, the cached sign-in values,
 * the keyboard, image display and the photo picker.
 */
public class BaseActivity extends AppCompatActivity {

	private ProgressDialog progressDialog;
	/** The fragment that waits for the photo chosen in the picker. */
	private Fragment photoFragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Fresco must be ready before any SimpleDraweeView inflates.
		Fresco.initialize(getApplicationContext());
		if (savedInstanceState == null) {
			getFragmentManager().beginTransaction()
					.add(android.R.id.content, new UCInformationModify()).commit();
		}
	}

	/** Shows the progress dialog, or keeps the one that already shows. */
	public void showProcessDialog() {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("加载中...");
		}
		if (!progressDialog.isShowing()) {
			progressDialog.show();
		}
	}

	/** Closes the progress dialog. type is 0 after an answer, 1 after a network error. */
	public void hideProcessDialog(int type) {
		if (progressDialog != null && progressDialog.isShowing()) {
			progressDialog.dismiss();
		}
	}

	/** The string cached under key, "" when there is none. */
	public String getCache(String key) {
		SharedPreferences preferences = getSharedPreferences("cache", Context.MODE_PRIVATE);
		return preferences.getString(key, "");
	}

	/** A new map of the base parameters that every request sends: the signed-in user. */
	public Map<String, String> getParaMap() {
		Map<String, String> map = new HashMap<String, String>();
		map.put("user_id", getCache("user_id"));
		map.put("token", getCache("token"));
		return map;
	}

	public void hide_keyboard(View view) {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	/** Makes the menu show the icons of its items. */
	public void setIconEnable(Menu menu, boolean enable) {
		try {
			Method m = menu.getClass().getDeclaredMethod("setOptionalIconsVisible", boolean.class);
			m.setAccessible(true);
			m.invoke(menu, enable);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void displayImage(String url, SimpleDraweeView imageView) {
		imageView.setImageURI(Uri.parse(url));
	}

	/** Back to the app's first screen. */
	public void go_index() {
		Intent intent = new Intent(this, BaseActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	/**
	 * Lets the user choose a photo with the system's image chooser, uploads it and hands it to
	 * the fragment's onActivityResult as SELECT_PHOTO, with the extras returnImageList,
	 * updateURLList and idList. The chooser returns one image, which is the count the profile
	 * asks for.
	 */
	public void go_select_photo_for_user_center_information_change_fragment(Bundle bundle, Fragment fragment) {
		photoFragment = fragment;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		startActivityForResult(intent, UCInformationModify.SELECT_PHOTO);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == UCInformationModify.SELECT_PHOTO && resultCode == RESULT_OK
				&& data != null && data.getData() != null) {
			uploadPhoto(data.getData());
		}
	}

	private void uploadPhoto(final Uri image) {
		byte[] bytes;
		try {
			InputStream in = getContentResolver().openInputStream(image);
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) != -1;) {
				out.write(buffer, 0, n);
			}
			in.close();
			bytes = out.toByteArray();
		} catch (Exception e) {
			Toast.makeText(this, "修改失败", Toast.LENGTH_SHORT).show();
			return;
		}

		showProcessDialog();
		String url = getResources().getString(R.string.http_url) + "/app/buyer/uploadPhoto.htm";
		Map<String, String> map = getParaMap();
		map.put("photo", Base64.encodeToString(bytes, Base64.NO_WRAP));

		NormalPostRequest request = new NormalPostRequest(this, url,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {
						hideProcessDialog(0);
						JSONObject photo = result.optJSONObject("result");
						if ("100".equals(result.optString("code")) && photo != null) {
							ArrayList<String> returnImageList = new ArrayList<String>();
							returnImageList.add(image.toString());
							ArrayList<String> updateURLList = new ArrayList<String>();
							updateURLList.add(photo.optString("url"));
							ArrayList<String> idList = new ArrayList<String>();
							idList.add(photo.optString("id"));

							Intent data = new Intent();
							data.putExtra("returnImageList", returnImageList);
							data.putStringArrayListExtra("updateURLList", updateURLList);
							data.putStringArrayListExtra("idList", idList);
							photoFragment.onActivityResult(UCInformationModify.SELECT_PHOTO, RESULT_OK, data);
						} else {
							Toast.makeText(BaseActivity.this, "修改失败", Toast.LENGTH_SHORT).show();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideProcessDialog(1);
						Toast.makeText(BaseActivity.this, "网络错误", Toast.LENGTH_SHORT).show();
					}
				}, map);
		// Its answer goes to the fragment, so it is the fragment's request, cancelled with them.
		request.setTag(photoFragment);
		MySingleRequestQueue.getInstance(this).getRequestQueue().add(request);
	}
}
