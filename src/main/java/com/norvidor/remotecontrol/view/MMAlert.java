package com.norvidor.remotecontrol.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.norvidor.remotecontrol.R;

/**
 * A sheet of choices along the bottom of the window.
 */
public class MMAlert {

	public interface OnAlertSelectId {
		void onClick(int whichButton);
	}

	/**
	 * Builds the sheet: the title when there is one, a row per item and a last row with exit (the
	 * cancel text when exit is null). A tap on item i calls onClick(i), a tap on the last row
	 * onClick(items.length); either closes the sheet. The caller shows the dialog.
	 */
	public static Dialog showAlert(Context context, String title, String[] items, String exit,
			final OnAlertSelectId alertDo, DialogInterface.OnCancelListener cancelListener) {
		final Dialog dlg = new Dialog(context, R.style.MMTheme_DataSheet);
		LayoutInflater inflater = LayoutInflater.from(context);
		View layout = inflater.inflate(R.layout.alert_dialog_menu_layout, null);
		LinearLayout list = (LinearLayout) layout.findViewById(R.id.content_list);
		if (title != null && title.length() > 0) {
			addRow(inflater, list, R.layout.alert_dialog_menu_list_layout_title, title);
		}
		int count = items == null ? 0 : items.length;
		for (int i = 0; i <= count; i++) {
			TextView row = i < count
					? addRow(inflater, list, R.layout.alert_dialog_menu_list_layout, items[i])
					: addRow(inflater, list, R.layout.alert_dialog_menu_list_layout_cancel,
							exit != null ? exit : context.getString(R.string.cancel));
			final int which = i;
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					dlg.dismiss();
					alertDo.onClick(which);
				}
			});
		}
		// The oversized minimum width stretches the sheet across the window.
		list.setMinimumWidth(10000);
		WindowManager.LayoutParams lp = dlg.getWindow().getAttributes();
		lp.gravity = Gravity.BOTTOM;
		dlg.onWindowAttributesChanged(lp);
		dlg.setCanceledOnTouchOutside(true);
		dlg.setOnCancelListener(cancelListener);
		dlg.setContentView(layout);
		return dlg;
	}

	private static TextView addRow(LayoutInflater inflater, LinearLayout list, int resource, String text) {
		TextView row = (TextView) inflater.inflate(resource, list, false);
		row.setText(text);
		list.addView(row);
		return row;
	}
}
