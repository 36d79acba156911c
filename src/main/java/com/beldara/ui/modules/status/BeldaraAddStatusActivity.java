/*
 * Runs a three-page form (type, time, message) that builds a status and creates, updates or
 * deletes it through the application's API object. The "TYPE" intent extra picks the mode: add
 * mode starts from a new Status and locks paging and the time and message buttons, so the user
 * moves on with the menu's next item; any other value edits the "STATUS" extra with all pages
 * open. Public setters fill the shared mStatus, and the message fragment calls setStatusMessage as
 * its text changes. selectPage and nextPager keep the tab buttons, the keyboard and the menu title
 * and visibility in step with the page. Each request shows a progress dialog, sets result code
 * 1100, 1101 or 1102 with the returned status or id, and sends an analytics track.
 */
package com.beldara.ui.modules.status;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.viewpager.widget.ViewPager;

import com.android.volley.NetworkResponse;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.joanzapata.iconify.widget.IconButton;
import com.beldara.BeldaraApplication;
import com.beldara.R;
import com.beldara.android.widget.tabview.CustomViewPager;
import com.beldara.android.widget.tabview.TabsAddStatusAdapter;
import com.beldara.dialogs.ProgressPostStatusDialog;
import com.beldara.helpers.BeldaraBaseActivity;
import com.beldara.sdk.Utils.PrefsUtils;
import com.beldara.sdk.api.models.Status;
import com.beldara.utils.AnalyticsHelper;

public class BeldaraAddStatusActivity extends BeldaraBaseActivity
        implements View.OnClickListener {

    // define TYPE Config
    public static final int ACTION_ADD = 0;
    public static final int ACTION_UPDATE = 1;

    //Key TYPE of status
    public int mTypeAction = ACTION_ADD;

    //Extra Fragment status
    public Status mStatus;

    //Init View Pager
    TabsAddStatusAdapter mSectionsPagerAdapter;
    public CustomViewPager mViewPager;

    //config Menu
    public Menu mMenu;

    //Config features of status tab
    public boolean
            mTabTimeEnable = false,
            mTabTypeEnable = false;

    //Init Button Tabs
    public IconButton mBtnType, mBtnTime, mBtnMessage;

    //handle status
    private boolean mIsCallService = false;

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The track is sent after super.onBackPressed, so it fires even though the activity is
        // already finishing.
        AnalyticsHelper.INSTANCE.sendTrack(this, "Mobile Status Cancelled");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_add_new_status);

        //Config StatusBar
        getWindow().setStatusBarColor(getResources().getColor(R.color.darker_blue));
        //Config Intent
        mTypeAction = getIntent().getIntExtra("TYPE", ACTION_ADD);
        mStatus = (Status) getIntent().getSerializableExtra("STATUS");

        //Init Tab Button
        mBtnType = (IconButton) findViewById(R.id.add_new_btn_type);
        mBtnTime = (IconButton) findViewById(R.id.add_new_btn_date);
        mBtnMessage = (IconButton) findViewById(R.id.add_new_btn_mess);

        //Config Tab Button
        mBtnType.setOnClickListener(this);
        mBtnTime.setOnClickListener(this);
        mBtnMessage.setOnClickListener(this);
        // The type button starts selected because the pager opens on page 0.
        mBtnType.setEnabled(true);
        mBtnType.setSelected(true);

        // Setup Tab fragment manage
        mSectionsPagerAdapter = new TabsAddStatusAdapter(getSupportFragmentManager(), mStatus);

        // Handle View Pager
        mViewPager = (CustomViewPager) findViewById(R.id.add_new_view_pager);
        mViewPager.setAdapter(mSectionsPagerAdapter);
        // A limit of 3 keeps all three pages created while off screen.
        mViewPager.setOffscreenPageLimit(3);
        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Swipes and setCurrentItem calls both come through here, so selectPage is the
                // single place where the tab and menu state follows the page.
                selectPage(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // Setup header
        if (mTypeAction == ACTION_ADD) {
            getResources().getDrawable(R.drawable.ic_back).setTint(Color.WHITE);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Share Status</font>"));
            //Lock when add new
            mViewPager.setPagingEnabled(false);
            mBtnTime.setEnabled(false);
            mBtnMessage.setEnabled(false);
            //Init new status
            mStatus = new Status();

        } else {
            getSupportActionBar().setTitle(Html.fromHtml("<font color='#FFFFFF'>Update Status</font>"));
            mViewPager.setPagingEnabled(true);
            mBtnTime.setEnabled(true);
            mBtnMessage.setEnabled(true);
        }

    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Buttons map to pages 0, 1 and 2. setCurrentItem then fires onPageSelected, which calls
        // selectPage.
        switch (v.getId()) {
            case R.id.add_new_btn_type:
                mViewPager.setCurrentItem(0);
                break;
            case R.id.add_new_btn_date:
                mViewPager.setCurrentItem(1);
                break;
            case R.id.add_new_btn_mess:
                mViewPager.setCurrentItem(2);
                break;
        }

    }

    /**
     * This dereferences mMenu directly, so it needs onCreateOptionsMenu to have run first. It is
     * called from onPageSelected when the page changes.
     */
    public void selectPage(int position) {
        switch (position) {
            case 0:
                mBtnType.setSelected(true);
                mBtnTime.setSelected(false);
                mBtnMessage.setSelected(false);
                mMenu.getItem(1).setTitle(R.string.next);
                hideKeyboard();

                visibleMenu(mTabTypeEnable);
                break;
            case 1:
                mBtnType.setSelected(false);
                mBtnTime.setSelected(true);
                mBtnMessage.setSelected(false);
                mMenu.getItem(1).setTitle(R.string.next);
                hideKeyboard();

                visibleMenu(mTabTimeEnable);
                break;
            case 2:
                mBtnType.setSelected(false);
                mBtnTime.setSelected(false);
                mBtnMessage.setSelected(true);

                // On the last page the item becomes "share" and is always shown, because pressing
                // it sends the status.
                mMenu.getItem(1).setTitle(R.string.share);

                showKeyboard();
                visibleMenu(true);
                break;

        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //set Menu inflater from menu xml file
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_add_status, menu);
        mMenu = menu;

        // The whole title is wrapped in a white ForegroundColorSpan. visibleMenu repeats this
        // because setTitle with a string resource replaces the spanned title.
        SpannableString s = new SpannableString(menu.findItem(R.id.menu_add_new_status_next).getTitle());
        s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
        menu.findItem(R.id.menu_add_new_status_next).setTitle(s);

        // In add mode both items start hidden. Item 1 is revealed later by visibleMenu as pages
        // change.
        if (mTypeAction == ACTION_ADD) {
            menu.getItem(0).setVisible(false);
            menu.getItem(1).setVisible(false);
        }
        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.menu_add_new_status_next:

                // From page 0 this calls setCurrentItem(1), which fires selectPage(1).
                // nextPager(1) then also enables the time button; both calls read the new index.
                if (mViewPager.getCurrentItem() < 2) {//next tab
                    mViewPager.setCurrentItem(mViewPager.getCurrentItem() + 1);
                    nextPager(mViewPager.getCurrentItem());

                } else if (mViewPager.getCurrentItem() == 2) { //share time to calling API
                    // Only on page 2 does the item send the status, as a create or a patch
                    // depending on the mode.
                    if (mTypeAction == ACTION_ADD) {
                        postStatus(mStatus);
                    } else {
                        updateStatus(mStatus);
                    }
                }

                break;
            case R.id.menu_add_new_status_delete:
                // Delete sends the stored API token and the id of the status being edited.
                deletedStatus(PrefsUtils.getApiToken(), mStatus.getId());
                break;

        }
        return super.onOptionsItemSelected(item);

    }

    /**
     * This does nothing before the menu exists. Only add mode toggles item 1; in update mode the
     * items keep their inflated visibility, and the title is re-coloured white either way.
     */
    public void visibleMenu(boolean isVisible) {
        if (mMenu != null) {
            if (mTypeAction == ACTION_ADD) {
                mMenu.getItem(1).setVisible(isVisible);
            }
            SpannableString s = new SpannableString(mMenu.findItem(R.id.menu_add_new_status_next).getTitle());
            s.setSpan(new ForegroundColorSpan(Color.WHITE), 0, s.length(), 0);
            mMenu.findItem(R.id.menu_add_new_status_next).setTitle(s);
        }
    }

    /**
     * state is the page just moved to. It mirrors selectPage but also enables the time button on
     * page 1; any other index hides the item and resets its title to "next".
     */
    public void nextPager(int state) {
        switch (state) {
            case 0:
                hideKeyboard();
                visibleMenu(mTabTypeEnable);
                mMenu.getItem(1).setTitle(R.string.next);
                break;
            case 1:
                hideKeyboard();
                visibleMenu(mTabTimeEnable);
                mMenu.getItem(1).setTitle(R.string.next);
                mBtnTime.setEnabled(true);
                break;
            case 2:
                showKeyboard();
                mMenu.getItem(1).setTitle(R.string.share);
                visibleMenu(true);
                mViewPager.setEnabled(true);
                break;
            default:
                visibleMenu(false);
                mMenu.getItem(1).setTitle(R.string.next);
                break;
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        View view = null;
        try {
            // The focus is captured before dispatch, because dispatching the touch can move focus.
            view = getCurrentFocus();
            boolean ret = super.dispatchTouchEvent(ev);
            if (view instanceof EditText) {
                // Focus is read again after dispatch, and the hit test uses the view that holds
                // focus now.
                view = getCurrentFocus();
                if (view == null) return ret;
                int scrcoords[] = new int[2];
                view.getLocationOnScreen(scrcoords);
                // This converts raw screen coordinates into the view's parent coordinates. For
                // example, a view at screen x 100 with getLeft 20 and a touch at raw x 50 gives x
                // = 50 + 20 - 100 = -30, which is below 20 and so outside.
                float x = ev.getRawX() + view.getLeft() - scrcoords[0];
                float y = ev.getRawY() + view.getTop() - scrcoords[1];

                // Hide the keyboard when touching outside the focused edit text
                if (ev.getAction() == MotionEvent.ACTION_UP
                        && (x < view.getLeft() || x >= view.getRight()
                        || y < view.getTop() || y > view.getBottom())) {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getWindow()
                            .getCurrentFocus().getWindowToken(), 0);

                }
            }
            return ret;
        } catch (Exception ex) {
            // Any exception is printed, and the event is handed to super.dispatchTouchEvent.
            ex.printStackTrace();
        }
        return super.dispatchTouchEvent(ev);
    }


    /**
     * Only this setter creates a Status when mStatus is null. setStatusTime and setStatusMessage
     * assume one exists.
     */
    public void setStatusType(long type) {
        if (mStatus == null) mStatus = new Status();
        mStatus.setStatus_type_id(type);
    }

    public void setStatusTime(boolean allDay, String timePeriod, String startAt, String endAt) {
        mStatus.setAll_day(allDay);
        mStatus.setTime_period(timePeriod);
        mStatus.setStarts_at(startAt);
        mStatus.setEnds_at(endAt);
    }

    public void setStatusMessage(String message) {
        mStatus.setMessage(message);
    }


    /**
     * This sends the shared status as a new one. Cancelling the dialog finishes the activity. A
     * null success response only clears the flag and leaves the dialog unchanged.
     */
    public void postStatus(Status status) {
        try {
            if (!mIsCallService) {
                mIsCallService = true;
                final ProgressPostStatusDialog dialog = new ProgressPostStatusDialog(
                        this, new ProgressPostStatusDialog.ProcessDialogConfirmCancel() {
                    @Override
                    public void onCancel(boolean cancel) {
                        if (cancel) {
                            finish();
                            mIsCallService = false;
                        }
                    }
                });
                dialog.show();
                BeldaraApplication.get().getApi().postStatus(status, new Response.Listener<Status>() {
                    @Override
                    public void onResponse(Status response) {
                        mIsCallService = false;
                        if (response != null) {
                            // The returned status goes back under "STATUS" in this activity's own
                            // intent, which is passed to setResult with code 1100.
                            Intent intent = getIntent();
                            intent.putExtra("STATUS", response);
                            setResult(1100, intent);
                            AnalyticsHelper.INSTANCE.sendTrack(
                                    BeldaraAddStatusActivity.this,"Mobile Status Posted");

                            // Per the inline comments, the dialog codes are 1/-1 for add, 2/-2 for
                            // update and 3/-3 for delete, with the sign following success.
                            dialog.changeLayoutWhenStatusResponse(true, 1); //type add
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsCallService = false;
                        dialog.changeLayoutWhenStatusResponse(false, -1); //type add
                        // The network response is read here, but nothing is done with it.
                        NetworkResponse networkResponse = error.networkResponse;
                    }
                });
            }
        } catch (Exception ex) {
            mIsCallService = false;
            ex.printStackTrace();
        }

    }

    /**
     * statusID is final so the listener can return it under "STATUS_ID" with result 1101. The
     * Boolean value is not inspected; any success callback reports success.
     */
    public void deletedStatus(String token, final long statusID) {
        try {
            if (!mIsCallService) {
                final ProgressPostStatusDialog dialog = new ProgressPostStatusDialog(
                        this, new ProgressPostStatusDialog.ProcessDialogConfirmCancel() {
                    @Override
                    public void onCancel(boolean cancel) {
                        if (cancel) {
                            finish();
                        }
                    }
                });
                dialog.show();
                BeldaraApplication.get().getApi().deleteStatus(token, statusID, new Response.Listener<Boolean>() {
                    @Override

                    public void onResponse(Boolean response) {
                        Intent intent = getIntent();
                        intent.putExtra("STATUS_ID", statusID);
                        setResult(1101, intent);
                        AnalyticsHelper.INSTANCE.sendTrack(BeldaraAddStatusActivity.this, "Mobile Status Deleted");
                        dialog.changeLayoutWhenStatusResponse(true, 3); //type delete

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        dialog.changeLayoutWhenStatusResponse(false, -3); //type delete
                    }
                });
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * This patches the shared status. On success the returned status goes back under "STATUS" with
     * result 1102, and errors show the -2 dialog state.
     */
    public void updateStatus(Status status) {
        try {
            if (!mIsCallService) {
                final ProgressPostStatusDialog dialog = new ProgressPostStatusDialog(
                        this, new ProgressPostStatusDialog.ProcessDialogConfirmCancel() {
                    @Override
                    public void onCancel(boolean cancel) {
                        if (cancel) {
                            finish();
                        }
                    }
                });

                // The flag is set only after the dialog is built, just before the request starts.
                mIsCallService = true;
                dialog.show();
                BeldaraApplication.get().getApi().patchStatus(status, new Response.Listener<Status>() {
                    @Override
                    public void onResponse(Status response) {
                        mIsCallService = false;
                        Intent intent = getIntent();
                        intent.putExtra("STATUS", response);
                        setResult(1102, intent);
                        AnalyticsHelper.INSTANCE.sendTrack(BeldaraAddStatusActivity.this,"Mobile Status Updated");

                        dialog.changeLayoutWhenStatusResponse(true, 2); //type update

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        mIsCallService = false;
                        dialog.changeLayoutWhenStatusResponse(false,-2);
                    }
                });
            }
        }catch (Exception e){
            mIsCallService = false;
            e.printStackTrace();
        }
    }

    /**
     * Page 2 is cast to the message fragment. If it is not registered, this does nothing.
     * SHOW_IMPLICIT asks for the keyboard without forcing it.
     */
    public void showKeyboard(){
        BeldaraStatusMessageFragment f = (BeldaraStatusMessageFragment) mSectionsPagerAdapter.getRegisteredFragment(2);
        if (f != null){
            InputMethodManager mgr = (InputMethodManager) BeldaraAddStatusActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.showSoftInput(f.mEtMessage, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    /**
     * The keyboard is hidden using the message field's window token, so it works from any page
     * while that fragment is registered.
     */
    public void hideKeyboard(){
        BeldaraStatusMessageFragment f = (BeldaraStatusMessageFragment) mSectionsPagerAdapter.getRegisteredFragment(2);
        if (f != null){
            InputMethodManager mgr = (InputMethodManager) BeldaraAddStatusActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
            mgr.hideSoftInputFromWindow(f.mEtMessage.getWindowToken(),0);
        }
    }

}
