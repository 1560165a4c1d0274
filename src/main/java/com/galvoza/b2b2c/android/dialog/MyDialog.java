package com.galvoza.b2b2c.android.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * List dialogs of the app.
 */
public class MyDialog {

	/**
	 * Shows the items as a list under the title and returns the dialog. Taps go to the listener,
	 * which dismisses the dialog itself.
	 */
	public static Dialog showAlert(Context context, String title, String[] items,
			AdapterView.OnItemClickListener listener) {
		ListView listView = new ListView(context);
		listView.setAdapter(new ArrayAdapter<String>(context,
				android.R.layout.simple_list_item_1, items));
		listView.setOnItemClickListener(listener);

		Dialog dialog = new AlertDialog.Builder(context).setTitle(title)
				.setView(listView).create();
		dialog.show();
		return dialog;
	}
}
