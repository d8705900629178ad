/*
 * Shows icon-and-text items in a grid inside an alert dialog and reports the user's choice to a
 * listener. The constructor only stores the items and the listener. onCreate inflates the layout,
 * binds the items through ToolGridAdapter, and registers this dialog as the click handler for both
 * the grid and the left button. Tapping a cell reports its position and tapping the left button
 * reports highlight 0; either way the dialog is dismissed afterwards.
 */
package com.bellalio.videoeditor.videomaker.videoshow.tool;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.ToolGridAdapter;

import java.util.ArrayList;

public class GridViewDialog extends AlertDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
    private Context context;
    private LayoutInflater inflater;
    private GridView gridView;
    private ToolGridAdapter adapter;
    private ArrayList<IconTextItem> items;
    private ItemClickListener listener;
    private Button leftButton;
    private TextView titleView;
    private RelativeLayout bottomLayout, contentLayout;
    private Object spareObjectA = null;
    private Object spareObjectB = null;

    /**
     * The list reaches the adapter only in onCreate, so it must be filled before the dialog is
     * first shown; a null listener is allowed and simply skips the callbacks.
     */
    public GridViewDialog(Context context, ArrayList<IconTextItem> itemList, ItemClickListener l) {
        super(context, R.style.gridview_dialog);
        this.context = context;
        inflater = LayoutInflater.from(context);
        items = itemList;
        listener = l;
    }

    @Override
    public void onClick(View v) {
        // Only the left button is registered with this handler, so it reports onItemHighlight(0)
        // before closing; the dialog is dismissed whatever view was clicked.
        if (v.equals(leftButton)) {
            if (listener != null) {
                listener.onItemHighlight(0);
            }
            this.dismiss();
        }
        this.dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.gridview_dialog_grid);
        gridView = (GridView) findViewById(R.id.gridview);
        leftButton = (Button) findViewById(R.id.com_dialog_btn_left);
        bottomLayout = (RelativeLayout) findViewById(R.id.dialog_bottom_layout);
        contentLayout = (RelativeLayout) findViewById(R.id.dialog_content);
        titleView = (TextView) findViewById(R.id.txt_dialog_title);
        adapter = new ToolGridAdapter(GridViewDialog.this, items);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(this);
        leftButton.setOnClickListener(this);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (listener != null) {
            listener.onItemClick(position);
        }
        this.dismiss();

    }

}
