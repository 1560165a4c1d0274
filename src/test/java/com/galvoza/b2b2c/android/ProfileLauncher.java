package com.galvoza.b2b2c.android;

import android.support.v7.widget.Toolbar;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galvoza.b2b2c.android.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the app under Robolectric as its launcher does, waits until the profile has loaded from
 * the shop server at R.string.http_url, and prints what the screen shows. Run it with
 * mvn -q test -Dtest=ProfileLauncher while the server (or stubs/ShopServer.java) runs.
 */
@RunWith(RobolectricTestRunner.class)
public class ProfileLauncher {

	@Test
	public void start() {
		BaseActivity activity = Host.start();
		Host.settle();
		System.out.println(((Toolbar) activity.findViewById(R.id.toolbar)).getTitle());
		int[] rows = { R.id.rl_real_name, R.id.rl_tv_gender, R.id.rl_person_card_index_number,
				R.id.rl_birthday };
		for (int row : rows) {
			ViewGroup group = (ViewGroup) activity.findViewById(row);
			System.out.println(((TextView) group.getChildAt(0)).getText() + ": "
					+ ((TextView) group.getChildAt(1)).getText());
		}
	}
}
