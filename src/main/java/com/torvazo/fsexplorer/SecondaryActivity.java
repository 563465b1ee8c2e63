/*
 * Hosts one settings-style screen picked by the intent action. openFromIntent maps the action to a
 * SettingsScreen, creates its fragment class by reflection with the intent extras as its entry and
 * sets the header title; the fragment is then attached in a posted transaction. Back presses and
 * finishing go through the fragment when it implements Toggleable or ResultListener, and
 * updateHeaderButton lets the screen add, update or remove header icons.
 */
package com.torvazo.fsexplorer;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.fragment.app.FragmentTransaction;

import app.analysis.BaseExplorerFragment;
import app.explorer.FragmentEntry;
import app.files.ViewBuilder;
import app.files2.DebouncedClickListener;
import app.files2.Reflection;
import app.model.ResultListener;
import app.model.NavAction;
import app.model.SettingsScreen;
import app.model.Toggleable;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import app.browser.MenuItem;

public class SecondaryActivity extends BaseActivity {

    protected ImageView backButton;
    protected ImageView moreButton;
    protected BaseExplorerFragment fragment;
    protected FloatingActionButton addButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Saved state is discarded so fragments are not restored; the fragment is always rebuilt
        // from the intent.
        super.onCreate(null);
        setContentView(R.layout.activity_secondary);

        headerLayout = findViewById(R.id.headerLayout);
        backButton = findViewById(R.id.toolBarBack);
        moreButton = findViewById(R.id.toolBarMore);
        addButton = findViewById(R.id.fab);

        backButton.setOnClickListener(new DebouncedClickListener() {

            @Override
            public void onDebouncedClick(View view) {
                finish();
            }
        });
        moreButton.setVisibility(View.GONE);

        openFromIntent(getIntent());
        // An unknown action has already called finish and left fragment null, so nothing is
        // attached.
        if (fragment == null) {
            return;
        }

        // Posted and committed allowing state loss, so it does not throw if state was saved before
        // it runs.
        storageHelper.post(new Runnable() {

            @Override
            public void run() {
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.fragment_container, fragment, null);
                transaction.commitAllowingStateLoss();
            }
        });
    }

    private void openFromIntent(Intent intent) {

        SettingsScreen screen;

        String key = intent.getAction();
        screen = SettingsScreen.fromKey(key);

        // Actions with no matching SettingsScreen close the activity.
        if (screen == null) {
            finish();
            return;
        }

        Bundle parameters = new Bundle();
        if (intent.getExtras() != null) {
            parameters.putAll(intent.getExtras());
        }
        // The screen's class is created empty and cast to BaseExplorerFragment, so each
        // screenClass must be one.
        fragment = (BaseExplorerFragment) Reflection.newEmptyInstance(screen.screenClass);
        fragment.setEntry(new FragmentEntry((parameters)), NavAction.NONE);

        String title = screen.getTitle(this);

        headerLayout.setTitle(title);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results go only to the hosted fragment, not to the base activity.
        fragment.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        clearFragments();
        super.onDestroy();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void finish() {
        // Screens with a result set it on every finish path.
        if (fragment instanceof ResultListener) {
            ((ResultListener) fragment).finishWithResult();
        }
        super.finish();
    }

    @Override
    public void onBackPressed() {

        // A Toggleable fragment that reports isAvailable consumes back, keeping the screen open.
        if (fragment instanceof Toggleable && ((Toggleable) fragment).isAvailable()) {
            return;
        }
        super.onBackPressed();
    }

    /**
     * Keeps one header icon per id in step with a menu item. A null item or an icon resource of 0
     * removes the icon; otherwise an existing view with that id is passed in for reuse and only a
     * newly built view is added, so repeated calls never add a second view for the same id.
     */
    public void updateHeaderButton(int id, MenuItem item) {

        if (item == null || item.getIconRes() == 0) {
            headerLayout.removeRightViewById(id);
        } else {
            ImageView imageView = (ImageView) headerLayout.findRightViewById(id);
            boolean newButton = imageView == null;

            View menuButton = ViewBuilder.buildHeaderItem(this, imageView, item);
            menuButton.setId(id);

            if (newButton) {
                headerLayout.addRightView(menuButton);
            }
        }
    }
}
