/*
 * Builds and shows a bottom-anchored menu dialog around MenuAdapter. A cancel row from the
 * at_cancel string is added after the caller's items and the optional special entry. The dialog is
 * an AnimatedDialog, so the content layout goes through setContentView(View) before show, as its
 * animations need. A tap on any enabled row reports a position to MenuItemListener and then
 * dismisses with the exit animation. The shorter overload passes no cancel listener.
 */
package com.taldalia.avatar.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;

import com.taldalia.avatar.R;

public class MenuDialogs {
	
	public interface MenuItemListener {
		public void onItemSelected(int position);
	}
	
	/**
	 * @descrpition 显示Menu对话框
	 * @return 对话框
	 */
	public static Dialog showMenu(final Context context, final String title, 
		final String[] items, final String specialStr,
		final MenuItemListener itemListener,
		DialogInterface.OnCancelListener cancelListener) {
		final AnimatedDialog dialog = new AnimatedDialog(context,R.style.MMTheme_DataSheet);
		FrameLayout contentLayout = (FrameLayout) ( (LayoutInflater)context.
			getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.alert_dialog_menu_layout, null);
		contentLayout.setMinimumWidth(10000);

		final ListView list = (ListView) contentLayout.findViewById(R.id.content_list);
		list.setAdapter(new MenuAdapter(context,title,items,specialStr,
			context.getResources().getString(
			R.string.at_cancel)
			));
		list.setDividerHeight(0);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapter, View view,
				int which, long l) {
				// Positions shift down by one when a title row exists, so 0 is always the first
				// item. With title "T" and items {a, b}, tapping b gives which 2 and reports 1.
				// Special and cancel rows follow the items and get the next indexes.
				if (itemListener != null) {
					// the adapter only shows a title row for a non-empty title
					itemListener.onItemSelected((title!=null&&!"".equals(title))?(which-1):which);
				}
				dialog.dismiss();
			}

		});
		WindowManager.LayoutParams params = 
				dialog.getWindow().getAttributes();
		params.x = 0;
		params.y = -1000;
		params.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(params);
		dialog.setCanceledOnTouchOutside(true);

		if (cancelListener != null) {
			dialog.setOnCancelListener(cancelListener);
		}

		dialog.setContentView(contentLayout);
		dialog.show();

		return dialog;
	}
	
	/**
	 * @descrpition 显示Menu对话框
	 * @return 对话框
	 */
	public static Dialog showMenu(final Context context, final String title, 
		final String[] items, final String specialStr,
		MenuItemListener itemListener) {
		return showMenu(context, title, items, 
			specialStr, itemListener, null);
	}
}
