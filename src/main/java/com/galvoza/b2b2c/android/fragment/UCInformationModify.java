/*
 * Loads the user's profile (avatar, real name, gender, ID number, birthday) from the server's
 * getUserMsg endpoint and lets each item be changed through saveUser. onCreateView binds the
 * views, creates the shared Calendar and request queue, then calls initData, which sends the fetch
 * and registers one click listener per row. The name, gender, ID and birthday rows open a dialog
 * or date picker whose submit handler posts that single field; a new avatar arrives through
 * onActivityResult after the photo-selection screen returns. Each save whose reply code is "100"
 * calls initData again, so the screen is refilled from the server. Every request is tagged with
 * this fragment, so onDetach can cancel them all at once.
 */
package com.galvoza.b2b2c.android.fragment;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.internal.view.menu.MenuBuilder;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.galvoza.b2b2c.android.R;
import com.galvoza.b2b2c.android.activity.BaseActivity;
import com.galvoza.b2b2c.android.dialog.MyDialog;
import com.galvoza.b2b2c.android.utils.CommonUtil;
import com.galvoza.b2b2c.android.utils.FastDoubleClickTools;
import com.galvoza.b2b2c.android.utils.MySingleRequestQueue;
import com.galvoza.b2b2c.android.volley.NormalPostRequest;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import java.lang.reflect.Method;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Map;

import org.json.JSONObject;

public class UCInformationModify extends Fragment {

	private BaseActivity mActivity;
	private View rootView;
	private RequestQueue mRequestQueue;

	private SimpleDraweeView iv_head_ico;
	private TextView tv_real_name;
	private TextView tv_gender;
	private TextView tv_person_card_index_number;
	private TextView tv_birthday;

	private RelativeLayout rl_head_image_change;
	private RelativeLayout rl_real_name;
	private RelativeLayout rl_tv_gender;
	private RelativeLayout rl_person_card_index_number;
	private RelativeLayout rl_birthday;
	/**
	 * Last values the server returned, or "" when the key was missing. They prefill the name and
	 * ID dialogs and set the date picker's starting day. The "" defaults mean a birthday tap
	 * before the first reply opens the picker at today.
	 */
	private String true_name = "";
	private String birthday = "";
	private String id_number = "";
	/**
	 * Holds the list dialog from MyDialog.showAlert, shared by the picture and gender menus. Each
	 * opening overwrites it, so item handlers dismiss whichever menu was opened last.
	 */
	Dialog alertDialog;
	/**
	 * Shared by the real-name and ID-number dialogs; their commit and cancel buttons dismiss
	 * through this field.
	 */
	private AlertDialog selectAlertDialog;

	/**
	 * Request code matched in onActivityResult to handle the picture chosen for the avatar.
	 */
	public static final int SELECT_PHOTO = 1;
	public static final int MAKE_PHOTO = 0;

	public UCInformationModify() {
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Cancels this fragment's pending requests, so that no answer reaches the references
		// dropped below.
		mRequestQueue.cancelAll(this);
		// Every field the listeners touch is released here, after the pending replies have been
		// cancelled.
		mActivity = null;
		rootView = null;
		mRequestQueue = null;
		iv_head_ico = null;
		tv_real_name = null;
		tv_gender = null;
		tv_person_card_index_number = null;
		tv_birthday = null;

		rl_head_image_change = null;
		rl_real_name = null;
		rl_tv_gender = null;
		rl_person_card_index_number = null;
		rl_birthday = null;

		calendar = null;
		dateSet = null;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		rootView = inflater.inflate(R.layout.fragment_user_information_modify,
				container, false);
		mActivity = (BaseActivity) getActivity();

		// Shown before the fetch that initData starts; the fetch's success or error listener hides
		// it again.
		mActivity.showProcessDialog();

		iv_head_ico = (SimpleDraweeView) rootView
				.findViewById(R.id.iv_head_icon);

		tv_real_name = (TextView) rootView.findViewById(R.id.tv_real_name);
		tv_gender = (TextView) rootView.findViewById(R.id.tv_gender);
		tv_person_card_index_number = (TextView) rootView
				.findViewById(R.id.tv_person_card_index_number);
		tv_birthday = (TextView) rootView.findViewById(R.id.tv_birthday);

		rl_head_image_change = (RelativeLayout) rootView
				.findViewById(R.id.rl_head_image_change);
		rl_real_name = (RelativeLayout) rootView
				.findViewById(R.id.rl_real_name);
		rl_person_card_index_number = (RelativeLayout) rootView
				.findViewById(R.id.rl_person_card_index_number);
		rl_tv_gender = (RelativeLayout) rootView
				.findViewById(R.id.rl_tv_gender);
		rl_birthday = (RelativeLayout) rootView.findViewById(R.id.rl_birthday);

		// Must exist before initData, because the birthday row's listener and dateSet both write
		// into it.
		calendar = Calendar.getInstance();

		// Assigned before initData so the profile request can be queued.
		mRequestQueue = MySingleRequestQueue.getInstance(mActivity)
				.getRequestQueue();

		// Runs after all rows are found, because it attaches their click listeners as well as
		// starting the fetch.
		initData();

		Toolbar toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
		toolbar.setTitle("用户信息");
		mActivity.setSupportActionBar(toolbar);
		toolbar.setNavigationIcon(R.mipmap.nav_arrow);

		// 设置导航图标的监听事件
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			// The back action runs only when the double-click check returns true; a rapid second
			// tap does nothing.
			@Override
			public void onClick(View v) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					mActivity.onBackPressed();
					mActivity.hide_keyboard(v);
				}
			}
		});
		// Without this call the framework does not invoke onCreateOptionsMenu for this fragment.
		setHasOptionsMenu(true);
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		inflater.inflate(R.menu.menu_main, menu);
		mActivity.setIconEnable(menu, true);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public void onPrepareOptionsMenu(Menu menu) {
		if (menu != null) {
			// Only the support library's MenuBuilder has the hidden setOptionalIconsVisible
			// method. Calling it through reflection makes item icons appear in the overflow menu.
			// If the lookup or the call fails, the exception is ignored and the menu still works,
			// without icons.
			if (menu.getClass() == MenuBuilder.class) {
				try {
					Method m = menu.getClass().getDeclaredMethod(
							"setOptionalIconsVisible", boolean.class);
					m.setAccessible(true);
					m.invoke(menu, true);
				} catch (Exception e) {

				}
			}
		}
		super.onPrepareOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean result;
		// Only the action_index item is handled here; every other item goes to the default
		// handling.
		if (item.getItemId() == R.id.action_index) {
			mActivity.go_index();
			result = true;
		} else {
			result = super.onOptionsItemSelected(item);
		}
		return result;
	}


	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}

	/**
	 * Called from onCreateView and again after each successful save. Repeated calls are harmless
	 * for the listeners, since setOnClickListener replaces the previous one on each row.
	 */
	private void initData() {
		String address = getResources().getString(R.string.http_url);
		String url = address + "/app/buyer/getUserMsg.htm";
		// The parameter map comes from the activity; each save below adds its one changed field to
		// a fresh map of this kind.
		Map<String, String> map = mActivity.getParaMap();

		NormalPostRequest userMsgRequest = new NormalPostRequest(
				mActivity, url, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject result) {

						try {
							String code;
							// A missing "code" becomes "", which fails the "100" test, so nothing
							// on screen changes. The dialog is still hidden below.
							if (result.has("code")) {
								code = result.getString("code");
							} else {
								code = "";
							}
							if ("100".equals(code)) {

								JSONObject user_information = result
										.getJSONObject("result");

								// A missing gender key becomes -1, the same value the gender
								// dialog sends for its third choice, so both display 保密.
								int gender;
								if (user_information.has("gender")) {
									gender = user_information.getInt("gender");
								} else {
									gender = -1;
								}

								if (user_information.has("birthday")) {
									birthday = user_information.getString("birthday");
								} else {
									birthday = "";
								}

								String photo;
								if (user_information.has("photo")) {
									photo = user_information.getString("photo");
								} else {
									photo = "";
								}

								if (user_information.has("true_name")) {
									true_name = user_information.getString("true_name");
								} else {
									true_name = "";
								}

								if (user_information.has("id_number")) {
									id_number = user_information.getString("id_number");
								} else {
									id_number = "";
								}

								// Mapping: -1 shows 保密, 0 shows 女, 1 shows 男, and any other number
								// shows 未设置. The values match what showSelectGenderAlertDialog
								// posts.
								if (-1 == gender) {
									tv_gender.setText("保密");
								} else if (gender == 0) {
									tv_gender.setText("女");
								} else if (1 == gender) {
									tv_gender.setText("男");
								} else {
									tv_gender.setText("未设置");
								}

								if ("".equals(birthday)) {
									tv_birthday.setText("未设置");
								} else {
									tv_birthday.setText(birthday);
								}

								// With no photo in the reply, the avatar URI the activity keeps
								// under "user_image_photo_url" is shown instead.
								if ("".equals(photo)) {
									// 显示缓存的头像
									String uriString = mActivity.getCache("user_image_photo_url");
									Uri uri = Uri.parse(uriString);

									iv_head_ico.setImageURI(uri);
								} else {
									BaseActivity.displayImage(photo, iv_head_ico);
								}

								if ("".equals(true_name)) {
									tv_real_name.setText("未设置");
								} else {
									tv_real_name.setText(true_name);
								}

								if ("".equals(id_number)) {
									tv_person_card_index_number.setText("未设置");
								} else {
									tv_person_card_index_number.setText(id_number);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Runs after both a successful and a failed parse, so a malformed reply
						// still hides the dialog shown in onCreateView.
						mActivity.hideProcessDialog(0);
					}
				}, new Response.ErrorListener() {

					@Override
					public void onErrorResponse(VolleyError error) {
						// After onDetach has cleared rootView, a late error leaves the screen
						// untouched.
						if(rootView != null){
							mActivity.hideProcessDialog(1);
						
							Toast.makeText(mActivity,
									"网络错误",
									Toast.LENGTH_SHORT).show();
						}

					}
				}, map);

		// Tagging with the fragment is what lets onDetach's cancelAll(this) remove this request.
		userMsgRequest.setTag(this);
		mRequestQueue.add(userMsgRequest);

		// Each row's action runs only when the double-click check returns true.
		rl_head_image_change.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					showSelectPictureAlertDialog();
				}
			}
		});

		rl_real_name.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					showSelectRealNameAlertDialog();
				}
			}
		});

		rl_tv_gender.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					showSelectGenderAlertDialog();
				}
			}
		});

		rl_person_card_index_number.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						/** 防止双击事件 **/
						if (FastDoubleClickTools.isFastDoubleClick()) {
							showSelectIdentificationCardAlertDialog();
						}
					}
				});

		rl_birthday.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					// Turns the stored birthday into a Date for the shared calendar. An empty
					// birthday uses the current time instead.
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
					Date myDate = null;
					if ("".equals(birthday)) {
						myDate = new Date();
					} else {
						try {
							myDate = sdf.parse(birthday);
						} catch (Exception e1) {
							e1.printStackTrace();
						}
					}
					calendar.setTime(myDate);
					// Splits on "-" into year, month and day. For an empty birthday this yields a
					// single empty element, so that branch never reads birth.
					String[] birth = birthday.split("-");

					if (birthday.equals("")) {
						Calendar c = Calendar.getInstance();
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						// With no birthday set, the picker opens on today's date.
						DatePickerDialog dlg = new DatePickerDialog(mActivity, dateSet, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
						DatePicker datePicker = dlg.getDatePicker();
						try {
							datePicker.setMinDate(df.parse("1900-01-01").getTime());
							// The upper bound is today. Its string is built from the current year,
							// month index plus one, and day, then parsed back, so no date after
							// today can be picked. The lower bound is 1900-01-01. If parsing
							// throws, the bounds are not applied and the dialog is not shown.
							datePicker.setMaxDate(df.parse(c.get(Calendar.YEAR) + "-" + (c.get(Calendar.MONTH) + 1)+ "-" + c.get(Calendar.DAY_OF_MONTH)).getTime());
							dlg.show();
						} catch (Exception e) {
						}
					} else {
						// DatePickerDialog months start at zero, so the stored month is reduced by
						// one: "05" becomes index 4.
						DatePickerDialog dlg = new DatePickerDialog(mActivity, dateSet, Integer.parseInt(birth[0]), Integer.parseInt(birth[1]) - 1, Integer.parseInt(birth[2]));
						DatePicker datePicker = dlg.getDatePicker();
						Calendar c = Calendar.getInstance();
						DateFormat df = new SimpleDateFormat("yyyy-MM-dd");
						try {
							datePicker.setMinDate(df.parse("1900-01-01").getTime());
							datePicker.setMaxDate(df.parse(c.get(Calendar.YEAR) + "-"+ (c.get(Calendar.MONTH) + 1) + "-"+ c.get(Calendar.DAY_OF_MONTH)).getTime());
							dlg.show();
						} catch (Exception e) {
						}

					}
				}
			}
		});
	}

	/**
	 * Only SELECT_PHOTO is handled. It reads the first entry of the "updateURLList" and "idList"
	 * extras that the selection screen returns.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Bundle bundle;
		ArrayList<String> updateURLList;
		ArrayList<String> idList;
		switch (requestCode) {
		case SELECT_PHOTO:
			bundle = data.getExtras();
			updateURLList = bundle.getStringArrayList("updateURLList");
			idList = bundle.getStringArrayList("idList");

			final String imageURL = updateURLList.get(0);
			final String imageId = idList.get(0);

			// The chosen image is shown at once, before the server confirms the change. A later
			// refresh through initData then replaces it with the server's photo.
			BaseActivity.displayImage(imageURL, iv_head_ico);
			

			String address = getResources().getString(R.string.http_url);
			String url = address + "/app/buyer/saveUser.htm";
			Map<String, String> map = mActivity.getParaMap();

			// Only the image's id is posted; the server links the stored image to the user.
			map.put("img_id", imageId);

			NormalPostRequest savePhotoRequest = new NormalPostRequest(
					mActivity, url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject result) {
							try {
								String code;
								if (result.has("code")) {
									code = result.getString("code");
								} else {
									code = "";
								}

								// Success reloads the profile. Any other code leaves the newly
								// shown image in place and shows 修改失败.
								if ("100".equals(code)) {
									initData();
								} else {
									Toast.makeText(mActivity, "修改失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {
							Toast.makeText(mActivity,
									"网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}, map);

			// Uses the same fragment tag as every other request here, so onDetach cancels it too.
			savePhotoRequest.setTag(this);
			mRequestQueue.add(savePhotoRequest);

			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * Offers two entries. Position 0 hands a bundle with count 1 to the activity's photo-selection
	 * method, together with this fragment. Position 1 only closes the menu.
	 */
	private void showSelectPictureAlertDialog() {
		String[] arr = { "从相册中选择", "取消" };
		alertDialog = MyDialog.showAlert(mActivity, "操作", arr,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						if (position == 0) {
							if (FastDoubleClickTools.isFastDoubleClick()) {
								Bundle bundle = new Bundle();
								bundle.putInt("position", 0);
								bundle.putInt("total", 0);
								bundle.putInt("count", 1);
								mActivity.go_select_photo_for_user_center_information_change_fragment(bundle, UCInformationModify.this);
								alertDialog.dismiss();
							}
						}

						if (position == 1) {
							if (FastDoubleClickTools.isFastDoubleClick()) {
								alertDialog.dismiss();
							}
						}
					}
				});
	}

	/**
	 * Builds an input dialog prefilled with true_name. Commit rejects empty text with a toast;
	 * otherwise it posts true_name and closes the dialog while the request is in flight.
	 */
	private void showSelectRealNameAlertDialog() {
		View view = View.inflate(mActivity, R.layout.dialog_user_information_change_real_name, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(view);

		
		final EditText et_input_name = (EditText) view.findViewById(R.id.et_input_name);
		et_input_name.setText(true_name);
		final Button b_dialog_dismiss = (Button) view.findViewById(R.id.b_dialog_dismiss);
		Button b_diglog_commit = (Button) view.findViewById(R.id.b_diglog_commit);

		b_diglog_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					mActivity.hide_keyboard(view);
					final String realNameString = et_input_name.getText().toString();
					if ("".equals(realNameString)) {
						Toast.makeText(mActivity, "请输入真实姓名", Toast.LENGTH_SHORT).show();
					} else {
						mActivity.showProcessDialog();

						String address = getResources().getString(R.string.http_url);
						String url = address + "/app/buyer/saveUser.htm";
						Map<String, String> map = mActivity.getParaMap();

						map.put("true_name", realNameString);

						NormalPostRequest saveRealNameRequest = new NormalPostRequest(
								mActivity, url, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject result) {
										try {
											String code;
											if (result.has("code")) {
												code = result.getString("code");
											} else {
												code = "";
											}
											if ("100".equals(code)) {
												// On success the new name is shown at once, then
												// initData reloads it from the server.
												tv_real_name.setText(realNameString);
												initData();
												Toast.makeText(mActivity, "修改成功",Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(mActivity, "修改失败",Toast.LENGTH_SHORT).show();
											}
											// Sits inside the try, so a parse exception leaves the
											// progress dialog open.
											mActivity.hideProcessDialog(0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										mActivity.hideProcessDialog(1);
										
										Toast.makeText(mActivity, "网络错误",Toast.LENGTH_SHORT).show();
									}
								}, map);

						saveRealNameRequest.setTag(UCInformationModify.this);
						mRequestQueue.add(saveRealNameRequest);
						// Closed right after queuing, so the reply arrives with the dialog already
						// gone.
						selectAlertDialog.dismiss();
					}
				}
			}
		});

		b_dialog_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					mActivity.hide_keyboard(view);
					selectAlertDialog.dismiss();
				}
			}
		});

		// Creating the dialog here is what gives the button listeners a live selectAlertDialog to
		// dismiss. They can only fire after show().
		selectAlertDialog = builder.create();
		// Sets the view again with zero spacing, so the custom layout fills the dialog without
		// AlertDialog's default padding.
		selectAlertDialog.setView(view, 0, 0, 0, 0);
        selectAlertDialog.show();
	}

	/**
	 * Each list position maps to a posted gender value: 0 (男) sends "1", 1 (女) sends "0", and 2
	 * (保密) sends "-1". These match the values initData turns back into text.
	 */
	private void showSelectGenderAlertDialog() {
		String[] arr = { "男", "女", "保密" };
		alertDialog = MyDialog.showAlert(mActivity, "操作", arr,
				new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View itemView,
							int position, long id) {
						if (FastDoubleClickTools.isFastDoubleClick()) {
							mActivity.showProcessDialog();

							String address = getResources().getString(
									R.string.http_url);
							String url = address + "/app/buyer/saveUser.htm";
							Map<String, String> map = mActivity.getParaMap();

							if (position == 0) {
								map.put("gender", "1");
							} else if (position == 1) {
								map.put("gender", "0");
							} else if (position == 2) {
								map.put("gender", "-1");
							}

							NormalPostRequest saveGenderRequest = new NormalPostRequest(
									mActivity, url,
									new Response.Listener<JSONObject>() {
										@Override
										public void onResponse(JSONObject result) {
											try {
												String code;
												if (result.has("code")) {
													code = result
															.getString("code");
												} else {
													code = "";
												}
												// Unlike the name and ID saves, success shows no
												// toast; the refreshed label is the only feedback.
												if ("100".equals(code)) {
													initData();
												} else {
													Toast.makeText(
															mActivity,
															"修改失败",
															Toast.LENGTH_SHORT)
															.show();
												}
											} catch (Exception e) {
												e.printStackTrace();
											}
											mActivity.hideProcessDialog(0);
										}
									}, new Response.ErrorListener() {

										@Override
										public void onErrorResponse(
												VolleyError error) {
											mActivity.hideProcessDialog(1);
											
											Toast.makeText(
													mActivity,
													"网络错误",
													Toast.LENGTH_SHORT).show();
										}
									}, map);

							saveGenderRequest.setTag(UCInformationModify.this);
							mRequestQueue.add(saveGenderRequest);
							alertDialog.dismiss();
						}
					}
				});
	}

	/**
	 * Works like the real-name dialog but for id_number. It reuses the et_input_name view id from
	 * its own layout. Empty input stops with a toast before any check is made.
	 */
	private void showSelectIdentificationCardAlertDialog() {
		View view = View.inflate(mActivity,	R.layout.dialog_user_information_change_identification_card, null);
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setView(view);

		final EditText et_input_id_number = (EditText) view.findViewById(R.id.et_input_name);
		et_input_id_number.setText(id_number);
		final Button b_dialog_dismiss = (Button) view.findViewById(R.id.b_dialog_dismiss);
		Button b_diglog_commit = (Button) view.findViewById(R.id.b_diglog_commit);

		b_diglog_commit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					mActivity.hide_keyboard(view);

					final String idNumberString = et_input_id_number.getText().toString();
					if ("".equals(idNumberString)) {
						Toast.makeText(mActivity, "请输入真实身份证号码",Toast.LENGTH_SHORT).show();
						return;
					}
				
					String invalidMessage = "";
					try {
						// IDCardValidate returns an error message for the toast; an empty string
						// lets the number be sent.
						invalidMessage = CommonUtil.IDCardValidate(idNumberString);
					} catch (Exception e) {
						e.printStackTrace();
					}

					if (!"".equals(invalidMessage)) {
						Toast.makeText(mActivity, invalidMessage, Toast.LENGTH_SHORT).show();					
					} else {

						mActivity.showProcessDialog();

						String address = getResources().getString(R.string.http_url);
						String url = address + "/app/buyer/saveUser.htm";
						Map<String, String> map = mActivity.getParaMap();

						map.put("id_number", idNumberString);

						NormalPostRequest saveIdNumberRequest = new NormalPostRequest(
								mActivity, url, new Response.Listener<JSONObject>() {
									@Override
									public void onResponse(JSONObject result) {
										try {
											String code;
											if (result.has("code")) {
												code = result.getString("code");
											} else {
												code = "";
											}

											if ("100".equals(code)) {
												// The new number is shown before initData reloads
												// the confirmed value from the server.
												tv_person_card_index_number.setText(idNumberString);
												initData();
												Toast.makeText(mActivity, "修改成功",Toast.LENGTH_SHORT).show();
											} else {
												Toast.makeText(mActivity, "修改失败",Toast.LENGTH_SHORT).show();
											}
											mActivity.hideProcessDialog(0);
										} catch (Exception e) {
											e.printStackTrace();
										}
									}
								}, new Response.ErrorListener() {

									@Override
									public void onErrorResponse(VolleyError error) {
										mActivity.hideProcessDialog(1);
										
										Toast.makeText(mActivity,"网络错误",Toast.LENGTH_SHORT).show();
									}
								}, map);

						saveIdNumberRequest.setTag(UCInformationModify.this);
						mRequestQueue.add(saveIdNumberRequest);
						mActivity.hide_keyboard(view);
						selectAlertDialog.dismiss();
					}
				}
			}
		});

		b_dialog_dismiss.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				/** 防止双击事件 **/
				if (FastDoubleClickTools.isFastDoubleClick()) {
					mActivity.hide_keyboard(view);
					selectAlertDialog.dismiss();
				}
			}
		});

		selectAlertDialog = builder.create();
		selectAlertDialog.setView(view, 0, 0, 0, 0);
		selectAlertDialog.show();
	}

	/**
	 * Created in onCreateView and released in onDetach; it holds the last date chosen in the
	 * picker.
	 */
	private Calendar calendar;

	/**
	 * Shared by both picker branches in initData. It receives the picked date and posts it as the
	 * birthday.
	 */
	DatePickerDialog.OnDateSetListener dateSet = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			mActivity.showProcessDialog();

			// monthOfYear is zero-based, the same convention Calendar uses, so it is stored
			// unchanged.
			calendar.set(Calendar.YEAR, year);
			calendar.set(Calendar.MONTH, monthOfYear);
			calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

			// Adds one to the zero-based month and does not pad with zeros, so month index 4 and
			// day 3 become "-5-3". The birthday row's parser reads that form back later.
			final String birthdayString = year + "-" + (monthOfYear + 1) + "-" + dayOfMonth;

			String address = getResources().getString(R.string.http_url);
			String url = address + "/app/buyer/saveUser.htm";
			Map<String, String> map = mActivity.getParaMap();

			map.put("birthday", birthdayString);
			NormalPostRequest saveBirthdayRequest = new NormalPostRequest(
					mActivity, url, new Response.Listener<JSONObject>() {
						@Override
						public void onResponse(JSONObject result) {
							try {
								String code;
								if (result.has("code")) {
									code = result.getString("code");
								} else {
									code = "";
								}
								if ("100".equals(code)) {
									// Shows the posted string at once; initData then replaces it
									// with the server's stored form.
									tv_birthday.setText(birthdayString);
									initData();
									
								} else {
									Toast.makeText(mActivity, "修改失败",
											Toast.LENGTH_SHORT).show();
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							mActivity.hideProcessDialog(0);

						}
					}, new Response.ErrorListener() {

						@Override
						public void onErrorResponse(VolleyError error) {

							mActivity.hideProcessDialog(1);
							
							Toast.makeText(mActivity,
									"网络错误",
									Toast.LENGTH_SHORT).show();
						}
					}, map);

			// Tagged with the fragment, so a pick made just before detaching is cancelled by
			// onDetach.
			saveBirthdayRequest.setTag(UCInformationModify.this);
			mRequestQueue.add(saveBirthdayRequest);
		}
	};
}
