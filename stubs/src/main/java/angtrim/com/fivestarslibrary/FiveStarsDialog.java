// Stand-in for the FiveStarsLibrary's FiveStarsDialog (not served by any registry): a rating
// prompt. showAfter(n) counts its calls in SharedPreferences and, from the n-th call on, shows a
// plain AlertDialog with the title and text; OK stops further prompts, Cancel restarts the count.
// No store is opened and no stars are shown; the support e-mail and force mode are only kept.
package angtrim.com.fivestarslibrary;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

public class FiveStarsDialog {
    private static final String PREFS = "FiveStarsDialog";
    private static final String KEY_COUNT = "show_after_count";
    private static final String KEY_DISABLED = "disabled";

    private final Context mContext;
    private String mSupportEmail;
    private String mTitle = "";
    private String mRateText = "";
    private boolean mForceMode;

    public FiveStarsDialog(Context context, String supportEmail) {
        mContext = context;
        mSupportEmail = supportEmail;
    }

    public FiveStarsDialog setRateText(String rateText) {
        mRateText = rateText;
        return this;
    }

    public FiveStarsDialog setTitle(String title) {
        mTitle = title;
        return this;
    }

    public FiveStarsDialog setSupportEmail(String supportEmail) {
        mSupportEmail = supportEmail;
        return this;
    }

    public FiveStarsDialog setForceMode(boolean forceMode) {
        mForceMode = forceMode;
        return this;
    }

    public void showAfter(int numberOfAccess) {
        final SharedPreferences prefs = mContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        if (prefs.getBoolean(KEY_DISABLED, false)) return;
        int count = prefs.getInt(KEY_COUNT, 0) + 1;
        prefs.edit().putInt(KEY_COUNT, count).apply();
        if (count < numberOfAccess) return;
        if (mContext instanceof Activity && ((Activity) mContext).isFinishing()) return;
        new AlertDialog.Builder(mContext)
                .setTitle(mTitle)
                .setMessage(mRateText)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putBoolean(KEY_DISABLED, true).apply();
                    }
                })
                .setNegativeButton(android.R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        prefs.edit().putInt(KEY_COUNT, 0).apply();
                    }
                })
                .show();
    }
}
