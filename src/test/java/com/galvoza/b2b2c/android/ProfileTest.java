/*
 * Drives the profile screen end to end under Robolectric, against a ShopServer that is started on
 * port 8765 before each test and stopped after it. Each test seeds the server's in-memory profile,
 * opens BaseActivity through Host, and taps rows and dialogs as a person would. It then checks
 * both the screen's text and that same profile, which the server updates on each save. Host.settle
 * runs the main looper until every queued Volley request has finished, so the assertions after it
 * see the answers already applied. The server's request log shows whether a call was made at all.
 */
package com.galvoza.b2b2c.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.RequestQueue;
import com.galvoza.b2b2c.android.activity.BaseActivity;
import com.galvoza.b2b2c.android.fragment.UCInformationModify;
import com.galvoza.b2b2c.android.utils.MySingleRequestQueue;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubs.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

	private ShopServer server;
	/** The profile the stand-in holds for the user, who has not cached a user_id. */
	private Map<String, String> profile;
	private BaseActivity activity;

	@Before
	public void startServer() throws Exception {
		// 8765 is the port ShopServer gives for R.string.http_url, so the app's requests reach
		// this server.
		server = new ShopServer(8765);
		server.start();
		// The returned map is the server's own live entry, so puts made before open() are what
		// getUserMsg.htm answers, and saves land in it for the asserts to read.
		profile = server.profile("");
	}

	@After
	public void stopServer() {
		server.stop();
	}

	private void open() {
		activity = Host.start();
		Host.settle();
	}

	private String text(int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	/** Taps a list item of the MyDialog that shows. */
	private void choose(int position) {
		ListView list = (ListView) shadowOf((AlertDialog) dialog()).getView();
		// Advancing the clock one second puts the item click past the 500 ms repeat window of
		// FastDoubleClickTools, as Host.tap does for views.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		shadowOf(list).performItemClick(position);
		Host.settle();
	}

	/** Types into the dialog of the name or ID number and taps its button. */
	private void enter(String text, int button) {
		((EditText) dialog().findViewById(R.id.et_input_name)).setText(text);
		Host.tap(dialog().findViewById(button));
		Host.settle();
	}

	private boolean saved() {
		// True once any saveUser.htm call has arrived, since the log keeps every request of the
		// test.
		return server.requests.contains("POST /app/buyer/saveUser.htm");
	}

	@Test
	public void opensProfile() {
		profile.put("true_name", "张三");
		profile.put("id_number", "11010519491231002X");
		Host.cache("user_image_photo_url", "http://127.0.0.1:8765/photo/7");
		open();
		// The latest dialog is the progress dialog, and it was dismissed once the profile answer
		// arrived.
		assertTrue(dialog() instanceof ProgressDialog);
		assertFalse(dialog().isShowing());
		assertEquals("用户信息", ((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		assertEquals("张三", text(R.id.tv_real_name));
		// With no gender stored, the server sends none, and the screen shows the same label that
		// gender -1 gets in showsGenderLabels.
		assertEquals("保密", text(R.id.tv_gender));
		assertEquals("11010519491231002X", text(R.id.tv_person_card_index_number));
		assertEquals("未设置", text(R.id.tv_birthday));
		// The cached URL makes the screen fetch /photo/7. The server logs the GET and answers 404,
		// because no photo 7 was uploaded.
		Host.waitUntil(() -> server.requests.contains("GET /photo/7"));
		assertTrue(server.requests.contains("GET /photo/7"));

		// Left while the profile still loads: its late answer must not reach the left screen.
		RequestQueue queue = MySingleRequestQueue.getInstance(activity).getRequestQueue();
		// With the queue stopped, the new activity's profile request is queued but not sent while
		// that activity is destroyed. Restarting the queue lets the request run, and settle waits
		// until its answer is delivered after destroy. The test passes only if that delivery
		// throws nothing. Host.start resets the counter, so settle waits for this request alone.
		queue.stop();
		Host.start();
		Host.controller.pause().stop().destroy();
		queue.start();
		Host.settle();
	}

	@Test
	public void changesRealName() {
		profile.put("true_name", "张三");
		open();
		Host.tap(activity.findViewById(R.id.rl_real_name));
		// The name dialog opens filled with the current name.
		assertEquals("张三", ((EditText) dialog().findViewById(R.id.et_input_name)).getText().toString());
		enter("李四", R.id.b_diglog_commit);

		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("李四", profile.get("true_name"));
		assertEquals("李四", text(R.id.tv_real_name));

		Host.tap(activity.findViewById(R.id.rl_real_name));
		// The second dialog is closed with its dismiss button instead of its commit button.
		Host.tap(dialog().findViewById(R.id.b_dialog_dismiss));
		assertFalse(dialog().isShowing());
	}

	@Test
	public void changesGender() {
		open();
		Host.tap(activity.findViewById(R.id.rl_tv_gender));
		choose(0);
		// Item 0 is sent as gender 1 and shown as 男. The server stores gender as parsed integer
		// text.
		assertEquals("1", profile.get("gender"));
		assertEquals("男", text(R.id.tv_gender));
	}

	@Test
	public void changesIdNumber() {
		open();
		Host.tap(activity.findViewById(R.id.rl_person_card_index_number));
		enter("440524198001010013", R.id.b_diglog_commit);
		assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
		assertEquals("440524198001010013", text(R.id.tv_person_card_index_number));
	}

	@Test
	public void changesBirthday() {
		profile.put("birthday", "1990-3-5");
		open();
		Host.tap(activity.findViewById(R.id.rl_birthday));
		DatePickerDialog picker = (DatePickerDialog) dialog();
		DatePicker date = picker.getDatePicker();
		// The stored "1990-3-5" opens the picker on month 2, because DatePicker counts months from
		// 0.
		assertEquals(Arrays.asList(1990, 2, 5), Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
		Calendar min = Calendar.getInstance();
		min.setTimeInMillis(date.getMinDate());
		assertEquals(1900, min.get(Calendar.YEAR));
		assertTrue(date.getMaxDate() <= System.currentTimeMillis());

		// Picking 1991, month 0, day 2 saves "1991-1-2": the month is shifted back to count from
		// 1, and nothing is zero-padded.
		picker.updateDate(1991, 0, 2);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Host.settle();
		assertEquals("1991-1-2", profile.get("birthday"));
		assertEquals("1991-1-2", text(R.id.tv_birthday));
	}

	@Test
	public void opensBirthdayOnTodayWhenUnset() {
		open();
		Host.tap(activity.findViewById(R.id.rl_birthday));
		DatePicker date = ((DatePickerDialog) dialog()).getDatePicker();
		Calendar today = Calendar.getInstance();
		// With no birthday stored, the picker opens on today.
		assertEquals(Arrays.asList(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH)),
				Arrays.asList(date.getYear(), date.getMonth(), date.getDayOfMonth()));
	}

	@Test
	public void changesAvatar() throws Exception {
		open();
		Host.tap(activity.findViewById(R.id.rl_head_image_change));
		choose(0);
		// Item 0 of the avatar dialog leads to an ACTION_GET_CONTENT start for a result, the
		// chooser that BaseActivity opens.
		Intent chooser = shadowOf(activity).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, chooser.getAction());

		File image = File.createTempFile("avatar", ".png");
		Files.write(image.toPath(), new byte[] { 1, 2, 3 });
		// Returning a file URI drives BaseActivity.onActivityResult, which reads the three bytes,
		// posts them Base64 to uploadPhoto.htm and hands the id and URL to the fragment.
		shadowOf(activity).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
		Host.settle();

		// The first upload gets id 1, since photos.size() + 1 is 1 with nothing stored. Only
		// saveUser.htm with a known img_id sets photo, so this shows that id 1 was saved.
		assertEquals("http://127.0.0.1:8765/photo/1", profile.get("photo"));
		Host.waitUntil(() -> server.requests.contains("GET /photo/1"));
		assertTrue(server.requests.contains("GET /photo/1"));
	}

	@Test
	public void backArrowLeaves() {
		open();
		Toolbar toolbar = (Toolbar) activity.findViewById(R.id.toolbar);
		for (int i = 0; i < toolbar.getChildCount(); i++) {
			if (toolbar.getChildAt(i) instanceof ImageButton) {
				// The toolbar's navigation arrow is its ImageButton child, and tapping it must
				// finish the activity.
				Host.tap(toolbar.getChildAt(i));
			}
		}
		assertTrue(activity.isFinishing());
	}

	@Test
	public void indexGoesToFirstScreen() {
		open();
		((Toolbar) activity.findViewById(R.id.toolbar)).getMenu().performIdentifierAction(R.id.action_index, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(BaseActivity.class.getName(), next.getComponent().getClassName());
		// The index action restarts BaseActivity with FLAG_ACTIVITY_CLEAR_TOP and finishes this
		// one, which is what go_index does.
		assertTrue((next.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void showsGenderLabels() {
		String[][] labels = { { "-1", "保密" }, { "0", "女" }, { "1", "男" }, { "2", "未设置" } };
		for (String[] label : labels) {
			profile.put("gender", label[0]);
			// Each pass stores a gender and opens a fresh activity. The server sends gender
			// unquoted, and 2 falls outside -1, 0 and 1, so it shows 未设置.
			open();
			assertEquals(label[1], text(R.id.tv_gender));
		}
	}

	@Test
	public void refusesEmptyNameAndInvalidIdNumber() {
		open();
		Host.tap(activity.findViewById(R.id.rl_real_name));
		enter("", R.id.b_diglog_commit);
		assertEquals("请输入真实姓名", ShadowToast.getTextOfLatestToast());

		Host.tap(activity.findViewById(R.id.rl_person_card_index_number));
		// The first 17 digits weigh to 167, and 167 mod 11 is 2. CHECK_CODES gives X at index 2,
		// so the final 1 is refused.
		enter("110105194912310021", R.id.b_diglog_commit);
		assertEquals("身份证号码的校验位错误", ShadowToast.getTextOfLatestToast());
		// Neither refusal reached saveUser.htm, so both inputs are checked on the device before
		// any save.
		assertFalse(saved());
	}

	@Test
	public void showsFailedSave() {
		open();
		Intent data = new Intent();
		// Photo 9 was never uploaded, so the server's save answers 101, which the screen shows as
		// 修改失败.
		data.putStringArrayListExtra("updateURLList", new ArrayList<>(Arrays.asList("http://127.0.0.1:8765/photo/9")));
		data.putStringArrayListExtra("idList", new ArrayList<>(Arrays.asList("9")));
		activity.getFragmentManager().findFragmentById(android.R.id.content)
				.onActivityResult(UCInformationModify.SELECT_PHOTO, Activity.RESULT_OK, data);
		Host.settle();
		assertEquals("修改失败", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void showsNetworkError() {
		// With the server stopped, the connection is refused. The profile request goes to the
		// error listener, which shows the toast and dismisses the progress dialog.
		server.stop();
		open();
		assertEquals("网络错误", ShadowToast.getTextOfLatestToast());
		assertFalse(dialog().isShowing());
	}

	@Test
	public void doubleTapOpensOneDialog() {
		open();
		int shown = ShadowDialog.getShownDialogs().size();
		Host.tap(activity.findViewById(R.id.rl_tv_gender));
		// This click comes with no clock advance, inside the 500 ms window, so
		// FastDoubleClickTools refuses it and only one dialog is added.
		activity.findViewById(R.id.rl_tv_gender).performClick();
		assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
	}
}
