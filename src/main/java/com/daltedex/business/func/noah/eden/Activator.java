/*
 * Keeps one process-wide helper that obtains an auth token, stores it in preferences and passes it
 * to registered listeners. On upgrade, the constructor moves the current token into the old-token
 * slot if that slot is empty, clears the current token and resets two once-only flags, then gives
 * an EdenAssist to the eden library. activate() either asks a delegate or runs doActivate() on a
 * new thread, guarded by isActivating. Both paths end in activateFinished(), which parses the
 * token, records upgrade usage events and, when the storage conditions hold, saves the version and
 * token and notifies listeners.
 */
package com.daltedex.business.func.noah.eden;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.text.TextUtils;

import com.daltedex.business.bbase;
import com.daltedex.business.config.ServerLocatorAssist;
import com.daltedex.business.config.SettingId;
import com.daltedex.business.utils.SharePreUtils;
import com.daltedex.eden.ActivateType;
import com.daltedex.eden.b;
import com.daltedex.eden.g;
import com.daltedex.tark.serverlocating.ServerLocator;

import java.util.ArrayList;

public class Activator {
    /**
     * Preference keys of once-only flags: whether an upgrade's new token equalled the old one, and
     * whether the later "changed after equal" event was recorded.
     */
    private static String RECORDED_TOKEN_EQUAL_STATE = "recorded_token_equal_state";
    private static String RECORDED_UPGRADE_ACTIVATOR_SUCCESS = "recorded_upgrade_activator_success";

    private static Activator sIns;
    private Context mContext;
    private IActivatorDelegate mDelegate;
    private ArrayList<OnTokenAvailable> mListeners = new ArrayList<>();
    /**
     * Stops overlapping activations; reset by the delegate result, by eden's second result
     * callback, by runnable three seconds after a token, or through setActivating.
     */
    private boolean isActivating = false;

    /**
     * Uses the looper of the thread that first builds the singleton.
     */
    Handler handler = new Handler();

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            isActivating = false;
        }
    };

    private Activator(Context c) {
        // Keeps the application context, so the singleton holds no caller activity.
        mContext = c.getApplicationContext();
        if (TokenProvider.isUpgrade(mContext)) {
            String mCurActivatorToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_TOKEN);
            String mPreActivatorToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN);
            if (!TextUtils.isEmpty(mCurActivatorToken) && TextUtils.isEmpty(mPreActivatorToken)) {
                //记录升级前的token
                SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_OLD_TOKEN, mCurActivatorToken);
            }
            //清空当前token
            SharePreUtils.getInstance().setStringValue(SettingId.ACTIVATE_TOKEN, null);
            SharePreUtils.getInstance().putBoolean(RECORDED_TOKEN_EQUAL_STATE, false);
            SharePreUtils.getInstance().putBoolean(RECORDED_UPGRADE_ACTIVATOR_SUCCESS, false);
        }
        init(mContext);
    }

    /**
     * Synchronized, so concurrent first calls build one instance; the Context of later calls is
     * ignored.
     */
    public synchronized static Activator getInstance(Context c) {
        if (sIns == null) {
            sIns = new Activator(c);
        }
        return sIns;
    }

    public void setDelegate(IActivatorDelegate iActivatorDelegate) {
        this.mDelegate = iActivatorDelegate;
    }

    public void registerActivateListener(OnTokenAvailable listener) {
        // Duplicates are dropped, so each listener gets a token once per delivery.
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void unregisterActivateListener(OnTokenAvailable listener) {
        mListeners.remove(listener);
    }

    private void init(Context c) {
        initEden(c);
    }

    private void initEden(Context context) {
        b.a(new EdenAssist(context));
    }

    public synchronized void activate() {
        // A call during activation only logs and returns; it neither queues nor waits.
        if (isActivating) {
            bbase.loge("Activator->activate isActivating return");
            return;
        }
        isActivating = true;
        if (mDelegate != null) {
            bbase.loge("Activator->activate with delegate");
            // The delegate path skips eden entirely, and an empty token leaves storage and
            // listeners unchanged.
            mDelegate.activate(new IActivatorDelegate.IActivateResult() {
                @Override
                public void onResult(String token) {
                    isActivating = false;
                    bbase.loge("Activator-> delegate activate ret = " + (TextUtils.isEmpty(token) ? "empty" : "received"));
                    if (!TextUtils.isEmpty(token)) {
                        activateFinished(token);
                    }
                }
            });

        } else {
            // Eden work runs off the caller's thread; isActivating stays true until a callback or
            // the delayed runnable resets it.
            new Thread(
                    new Runnable() {
                        @Override
                        public void run() {
                            doActivate();
                        }
                    }
            ).start();
        }
    }

    private void doActivate() {
        bbase.loge("Activator->activate start");
        // The type is set before the callbacks are registered: NEW when no old token is stored,
        // UPGRADE otherwise.
        b.a(getActivateType(), mContext);
        b.b(mContext, new g() {
            @Override
            public void onTokenAvailable(String s) {

            }

            public void onRecommendAvailable(String s) {

            }

            @Override
            public void onActivateResult(boolean isSuccess) {
                bbase.loge("Activator->activate onActivateResult ->" + isSuccess);
                // Marks init complete whatever the result; on success it records the server
                // region, and if that throws it re-initialises ServerLocator and tries once more.
                bbase.Ext.setCurBBaseInitStatus(bbase.BBaseInitStatus.COMPLETE);
                if (isSuccess) {
                    try {
                        ServerLocator.recordServerRegion(true);
                    } catch (Exception ex) {
                        ServerLocator.initialize(new ServerLocatorAssist());
                        ServerLocator.recordServerRegion(true);
                        ex.printStackTrace();
                    }
                }
            }
        });

        b.a(mContext, new g() {
            @Override
            public void onTokenAvailable(String s) {
                // Eden tokens go through the same path as delegate tokens.
                activateFinished(s);
            }

            public void onRecommendAvailable(String s) {

            }

            @Override
            public void onActivateResult(boolean isSuccess) {
                isActivating = false;
                bbase.loge("Activator->onActivateResult   " + isSuccess);
            }
        });
    }

    private synchronized void activateFinished(String s) {
        // Clears isActivating three seconds later, so a later activate() can run even if no result
        // callback comes.
        handler.postDelayed(runnable, 3000);
        String token = parseToken(s);
        String mPreActivatorToken = SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_OLD_TOKEN);

        // Fires at most once: only while the flag is unset, the app counts as upgraded and the new
        // token equals the saved old one.
        if (!SharePreUtils.getInstance().getBoolean(RECORDED_TOKEN_EQUAL_STATE, false) && TokenProvider.isUpgrade(mContext)) {
            if(!TextUtils.isEmpty(mPreActivatorToken) && mPreActivatorToken.equals(token)) {
                bbase.usage().record("/B/TOKEN_EQUAL_WHEN_UPGRADE");
                SharePreUtils.getInstance().putBoolean(RECORDED_TOKEN_EQUAL_STATE, true);
            }
        }

        // Records once when an equal token was seen earlier and a different one now arrives; e.g.
        // old "A", first result "A" sets the first flag, a later "B" records this event.
        if (!SharePreUtils.getInstance().getBoolean(RECORDED_UPGRADE_ACTIVATOR_SUCCESS, false)
                    && !TextUtils.isEmpty(mPreActivatorToken) && !mPreActivatorToken.equals(token)) {
                if (SharePreUtils.getInstance().getBoolean(RECORDED_TOKEN_EQUAL_STATE, false)) {
                    bbase.usage().record("/B/TOKEN_EQUAL_BEFORE_ACTIVATOR_SUCCESS");
                    SharePreUtils.getInstance().putBoolean(RECORDED_UPGRADE_ACTIVATOR_SUCCESS, true);
                }
        }

        // Also stored when the app holds no token, as after an update that answers with the old one.
        if (TextUtils.isEmpty(mPreActivatorToken) || TextUtils.isEmpty(SharePreUtils.getInstance(mContext).getStringValue(SettingId.ACTIVATE_TOKEN))
                || (TokenProvider.isUpgrade(mContext) && !mPreActivatorToken.equals(token))) {
            // If the package lookup fails, the version stays 0 and 0 is saved.
            int versionCode = 0;
            try {
                PackageManager manager = mContext.getPackageManager();
                PackageInfo info = manager.getPackageInfo(bbase.app().getPackageName(), 0);
                versionCode = info.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            bbase.loge("Activator->activate activateFinished version ->" + versionCode);
            SharePreUtils.getInstance(mContext).setIntValue(SettingId.LAST_ACTIVATE_VERSION, versionCode);
            // Both slots get the same token, so getActivateType() returns UPGRADE from then on.
            SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_TOKEN, token);
            SharePreUtils.getInstance(mContext).setStringValue(SettingId.ACTIVATE_OLD_TOKEN, token);
            bbase.loge("Activator->activate activateFinished SettingId.ACTIVATE_TOKEN ->" + SettingId.ACTIVATE_OLD_TOKEN);
            bbase.loge("Activator->activate activateFinished token ->" + (TextUtils.isEmpty(token) ? "empty" : "received"));

            if (mListeners == null) {
                mListeners = new ArrayList<>();
            }
            // Listeners run synchronously under this object's lock, on whatever thread delivered
            // the token.
            for (int i = 0; i < mListeners.size(); i++) {
                OnTokenAvailable listener = mListeners.get(i);
                if (listener != null) {
                    bbase.loge("Activator->activate onTokenAvailable listener ->"
                            + " " + listener.getClass().getName());
                    listener.onTokenAvailable(token);
                }
            }
        }
    }

    /**
     * Returns the trimmed value of the first auth_token field in a semicolon-separated string,
     * else the input unchanged, and "" for null; e.g. "uid=7; auth_token= xyz " gives "xyz", while
     * "abc" stays "abc".
     */
    private String parseToken(String token) {
        if (token == null) return "";
        String[] fields = token.split(";");
        if (fields != null) {
            for (String s : fields) {
                if (s != null) {
                    String[] parts = s.split("=");
                    if (parts != null && parts.length > 1) {
                        String key = parts[0].trim();
                        // Only the text between the first and second '=' becomes the value.
                        String value = parts[1].trim();
                        if ("auth_token".equals(key)) {
                            token = value;
                            break;
                        }
                    }
                }
            }
        }
        return token;
    }

    private ActivateType getActivateType() {

        ActivateType type = TextUtils
                .isEmpty(SharePreUtils.getInstance(mContext)
                        .getStringValue(SettingId.ACTIVATE_OLD_TOKEN))
                ? ActivateType.NEW : ActivateType.UPGRADE;

        return type;
    }

    public boolean isActivating() {
        return isActivating;
    }

    /**
     * Lets callers set or clear the guard directly, e.g. to allow a new activate() at once.
     */
    public void setActivating(boolean activating) {
        isActivating = activating;
    }

    public interface OnTokenAvailable {
        void onTokenAvailable(String token);
    }
}
