package com.beldara;

import android.app.Application;

import androidx.lifecycle.ProcessLifecycleOwner;

import com.android.volley.toolbox.Volley;
import com.beldara.listeners.ApplicationObserver;
import com.beldara.sdk.api.BeldaraApi;
import com.beldara.sdk.api.OkHttpStack;
import com.beldara.sdk.api.helpers.CompanyHelper;
import com.beldara.sdk.api.helpers.FieldDefinitionHelper;
import com.beldara.sdk.api.helpers.GameStateHelper;
import com.beldara.sdk.api.helpers.GroupHelper;
import com.beldara.sdk.api.helpers.StatusTypeHelper;
import com.beldara.sdk.api.helpers.UserHelper;
import com.joanzapata.iconify.Iconify;
import com.joanzapata.iconify.fonts.PBModule;

import net.vrallev.android.context.AppContext;

/**
 * The app: sets up what the rest of the code expects ready (AppContext, the api on a Volley
 * queue over OkHttpStack, the icon font, the foreground/background observer) and hands out the
 * shared api and database helpers.
 */
public class BeldaraApplication extends Application {
    private static BeldaraApplication sInstance;

    private BeldaraApi mApi;
    private UserHelper mUserHelper;
    private GroupHelper mGroupHelper;
    private GameStateHelper mGameStateHelper;
    private StatusTypeHelper mStatusTypeHelper;
    private CompanyHelper mCompanyHelper;
    private FieldDefinitionHelper mFieldDefinitionHelper;

    public static BeldaraApplication get() {
        return sInstance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sInstance = this;
        // before OkHttpStack and the helpers, which read it
        AppContext.init(this);
        // before the first database open: DataBaseHelper.onCreate clears the api's cache
        mApi = new BeldaraApi(Volley.newRequestQueue(this, new OkHttpStack()));
        Iconify.with(new PBModule());
        ProcessLifecycleOwner.get().getLifecycle().addObserver(new ApplicationObserver());
    }

    public BeldaraApi getApi() {
        return mApi;
    }

    public UserHelper getUserHelper() {
        if (mUserHelper == null) mUserHelper = new UserHelper();
        return mUserHelper;
    }

    public GroupHelper getGroupHelper() {
        if (mGroupHelper == null) mGroupHelper = new GroupHelper();
        return mGroupHelper;
    }

    public GameStateHelper getGameStateHelper() {
        if (mGameStateHelper == null) mGameStateHelper = new GameStateHelper();
        return mGameStateHelper;
    }

    public StatusTypeHelper getStatusTypeHelper() {
        if (mStatusTypeHelper == null) mStatusTypeHelper = new StatusTypeHelper();
        return mStatusTypeHelper;
    }

    public CompanyHelper getCompanyHelper() {
        if (mCompanyHelper == null) mCompanyHelper = new CompanyHelper();
        return mCompanyHelper;
    }

    public FieldDefinitionHelper getFieldDefinitionHelper() {
        if (mFieldDefinitionHelper == null) mFieldDefinitionHelper = new FieldDefinitionHelper();
        return mFieldDefinitionHelper;
    }
}
