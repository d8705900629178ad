/*
 * Shows three tasks, an editing-skill lesson, sharing the app and following a Facebook page, which
 * together unlock pro mode. Tapping a task row records its flag in SettingsUtil and opens the
 * matching screen, share chooser or page. Each onResume checks all three flags again and enables
 * the footer's activate button once all are set; pressing it stores the pro flag and shows a
 * confirmation dialog that closes this screen.
 */
package com.bellalio.videoeditor.videomaker.videoshow.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.bellalio.videoeditor.videomaker.videoshow.R;
import com.bellalio.videoeditor.videomaker.videoshow.adapter.TaskAdapter;
import com.bellalio.videoeditor.videomaker.videoshow.entity.TaskItem;
import com.bellalio.videoeditor.videomaker.videoshow.tool.SettingsUtil;
import com.bellalio.videoeditor.videomaker.videoshow.util.DeviceInfo;
import com.bellalio.videoeditor.videomaker.videoshow.util.DialogUtils;

import java.util.ArrayList;
import java.util.List;

public class BeProActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private Toolbar toolbar;

    private ListView taskListView;

    private TaskAdapter taskAdapter;

    private ViewGroup footerView;

    private Button activateButton;

    private List<TaskItem> taskItems = new ArrayList();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bepro);

        // initToolbar also finds the list and adds the footer, so it must run before initTaskList,
        // which needs taskListView and sets the adapter after the footer exists; older Android
        // versions need footers added before setAdapter.
        initToolbar();
        initTaskList();
    }

    private void initToolbar() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);

        toolbar.setTitle(getResources().getText(R.string.be_pro_title));

        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationIcon(R.drawable.ic_back_white);

        taskListView = (ListView) findViewById(R.id.list_task);
        taskListView.setOnItemClickListener(this);

        initActivateFooter();

    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            result = true;
        } else {
            result = super.onOptionsItemSelected(item);
        }
        return result;
    }
    private void initTaskList() {
        // Icons and labels line up by index, and their order fixes the row positions handled in
        // onItemClick: 0 editing skill, 1 share, 2 follow.
        int[] arrayLevel = {R.drawable.ic_editing_skill, R.drawable.ic_share_to_friends, R.drawable.ic_follow_us};
        String[] arrayLabel = {getString(R.string.be_pro_editing_skill), getString(R.string.be_pro_share_to_friends), getString(R.string.be_pro_follow_on_facebook)};

        for (int i = 0; i < arrayLevel.length; i++) {
            TaskItem taskItem = new TaskItem();
            taskItem.setLevel(arrayLevel[i]);

            if (i == 0) {
                // Only the first label is a format string, filled with the number of skill items,
                // so 5 items puts 5 in the label.
                taskItem.setLabel(String.format(arrayLabel[i], BeProEditingSkillActivity.skillItems.length));
            } else {
                taskItem.setLabel(arrayLabel[i]);
            }

            // Each row starts disabled, and the adapter decides how it is shown from then on.
            taskItem.setEnabled(false);
            taskItems.add(taskItem);
        }
        taskAdapter = new TaskAdapter(BeProActivity.this, taskItems);
        taskListView.setAdapter(taskAdapter);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws the rows on every return, since a task screen may have changed a flag.
        taskAdapter.notifyDataSetChanged();

        boolean isActivated = SettingsUtil.isEditingSkillDone(this) && SettingsUtil.isSharedToFriends(this)
                && SettingsUtil.isFollowedOnFacebook(this);

        // The button is only enabled here, once all three flags are true, and nothing here
        // disables it again.
        if (isActivated) {
            activateButton.setEnabled(true);
        }
    }

    private void initActivateFooter() {
        footerView = (ViewGroup) LayoutInflater.from(this).inflate(R.layout.view_activate_tail_layout, null);
        activateButton = (Button) footerView.findViewById(R.id.bt_bepro_activate);
        activateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Writes the pro flag only when it is not set yet.
                if (!SettingsUtil.isProActivated(BeProActivity.this)) {
                    SettingsUtil.setProActivated(BeProActivity.this, true);
                }

                // The dialog's cancel button is hidden, which leaves the confirm button as the
                // visible action, and confirming finishes this screen.
                DialogUtils.showMessageDialog(BeProActivity.this, getString(R.string.pro_usable_title), getString(R.string.pro_usable_content), true, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        finish();
                    }
                }).findViewById(R.id.bt_dialog_cancel).setVisibility(View.GONE);
            }
        });

        // Adding the view as a footer places the activate button after the three task rows.
        taskListView.addFooterView(footerView);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (position) {
            case 0:
                ActivityLauncher.launch(this, BeProEditingSkillActivity.class);
                break;
            case 1:
                // The share flag is set as soon as the row is tapped, before any app is chosen or
                // anything is sent.
                if (!SettingsUtil.isSharedToFriends(this)) {
                    SettingsUtil.setSharedToFriends(this, true);
                }

                // The link chosen depends on whether the system language is exactly "zh-CN".
                String url = DeviceInfo.getSystemLanguage().equals("zh-CN") ? "http://a.app.qq.com/o/simple.jsp?pkgname=com.example.app" : "https://link.example/app";

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, getString(R.string.setting_send_app_tips)+ url);
                startActivity(Intent.createChooser(sendIntent, getString(R.string.setting_recommend_to_friend)));

                break;
            case 2:
                // As with sharing, the tap alone sets the follow flag.
                if (!SettingsUtil.isFollowedOnFacebook(this)) {
                    SettingsUtil.setFollowedOnFacebook(this, true);
                }
                try {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("fb://page/100000000000001")));
                } catch (Exception ex) {
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://m.facebook.com/example-page")));
                }

                break;
            case 3:
                // Sets the ad-watched flag, which is not one of the three flags checked in
                // onResume.
                if (!SettingsUtil.isAdWatched(this)) {
                    SettingsUtil.setAdWatched(this, true);
                }
                System.out.println("看广告!");
                break;
        }
    }
}
