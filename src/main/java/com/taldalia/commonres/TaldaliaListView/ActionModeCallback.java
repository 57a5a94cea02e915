/*
 * Drives the multi-select action mode of a SelectListView. When the mode starts, it switches the
 * list's moves from swiping rows to drag-checking, makes the adapter show check boxes and installs
 * a custom bar with a cancel button, a select-all toggle and a count title. Checked state lives in
 * the list itself. Every check change and every toggle press re-reads the list's checked count,
 * refreshes the toggle label and title, and redraws the adapter's rows. Ending the mode undoes all
 * three changes. The bar views are inflated once, in the constructor, and reused by every mode
 * this callback serves.
 */
package com.taldalia.commonres.TaldaliaListView;

import android.content.Context;
import android.view.ActionMode;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AbsListView;
import android.widget.TextView;

import com.taldalia.commonres.AppResources;

public class ActionModeCallback implements AbsListView.MultiChoiceModeListener{
    private Context context;
    private SelectListView listView;
    private CheckableListAdapter adapter;
    private View actionBarView;
    private TextView cancelView;
    private TextView completeView;
    private TextView titleView;
    private String selectAllText;
    private String unselectAllText;
    private String titleText;
    private ActionMode actionMode;

    /**
     * Only stores the label. Unlike setSelectAllText, it leaves the button alone, so the new text
     * appears at the next label refresh.
     */
    public void setUnselectAllText(String unselectAllText) {
        this.unselectAllText = unselectAllText;
    }

    /**
     * Shows the new label at once, even when every row is checked and the button would otherwise
     * read the unselect-all text.
     */
    public void setSelectAllText(String selectAllText) {
        this.selectAllText = selectAllText;
        completeView.setText(selectAllText);
    }

    public TextView getCancelView() {
        return cancelView;
    }

    public TextView getCompleteView() {
        return completeView;
    }

    public TextView getTitleView() {
        return titleView;
    }

    public ActionModeCallback(Context context,SelectListView listView,CheckableListAdapter adapter){
        this.context = context;
        this.listView = listView;
        this.adapter = adapter;
        initViews();

    }

    private void initViews(){
        // Inflated without a parent because the ActionMode adopts it as its custom view in
        // onCreateActionMode.
        actionBarView = LayoutInflater.from(context).inflate(AppResources.CommonLayouts.shiyueres_actionmode_select,null);
        cancelView = (TextView) actionBarView.findViewById(AppResources.CommonIds.action_bar_button_cancel);
        cancelView.setText(AppResources.CommonStrings.shiyueres_actionbar_icon_cancel);
        cancelView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Relies on onCreateActionMode having stored the mode; finishing it leads to
                // onDestroyActionMode, which resets the list and adapter.
                actionMode.finish();
            }
        });
        selectAllText = context.getResources().getString(AppResources.CommonStrings.shiyueres_actionbar_icon_select_all);
        unselectAllText = context.getResources().getString(AppResources.CommonStrings.shiyueres_actionbar_icon_unselect_all);
        completeView = (TextView) actionBarView.findViewById(AppResources.CommonIds.action_bar_button_complete);
        completeView.setText(selectAllText);
        completeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggle rule: with every row checked, clear all; otherwise check all. An empty
                // list counts as all checked, since 0 equals 0.
                if(listView.getCheckedItemCount() == listView.getCount()){
                    listView.clearChoices();
                    completeView.setText(selectAllText);
                }else{
                    listView.checkAll();
                    completeView.setText(unselectAllText);
                }
                // clearChoices and checkAll change only the list's state, so the rows must be
                // redrawn for their check boxes to follow.
                adapter.notifyDataSetChanged();
                titleText = context.getString(AppResources.CommonStrings.shiyueres_actionbar_title_select,listView.getCheckedItemCount());
                setTitle(titleText);
            }
        });
        titleView = (TextView) actionBarView.findViewById(AppResources.CommonIds.action_bar_title);
    }
    private void setTitle(CharSequence title) {
        if (null != titleView) {
            titleView.setText(title);
        }
    }

    private void updateSelectButton(){
        // The label names the action a press would take: unselect-all when every row is checked,
        // select-all otherwise.
        if(listView.getCheckedItemCount() == listView.getCount()){
            completeView.setText(unselectAllText);
        }else{
            completeView.setText(selectAllText);
        }
    }
    @Override
    public void onItemCheckedStateChanged(ActionMode mode, int position, long id, boolean checked) {
        updateSelectButton();
        int checkedItemCount = listView.getCheckedItemCount();
        titleText = context.getString(AppResources.CommonStrings.shiyueres_actionbar_title_select,checkedItemCount);
        setTitle(titleText);
        // Rows read their check box state from the list in getView, so a redraw is needed to show
        // the change.
        adapter.notifyDataSetChanged();
    }



    @Override
    public boolean onCreateActionMode(ActionMode mode, Menu menu) {
        // With moves disabled, SelectListView toggles checks along the right edge instead of
        // sliding row menus.
        listView.setMoveable(false);
        adapter.setCheckable(true);
        actionMode = mode;
        mode.setCustomView(actionBarView);
        updateSelectButton();
        titleText = context.getString(AppResources.CommonStrings.shiyueres_actionbar_title_select,listView.getCheckedItemCount());
        setTitle(titleText);
        return true;
    }

    @Override
    public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
        return true;
    }

    @Override
    public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
        return true;
    }

    @Override
    public void onDestroyActionMode(ActionMode mode) {
        listView.setMoveable(true);
        listView.clearChoices();
        adapter.setCheckable(false);
    }
}
