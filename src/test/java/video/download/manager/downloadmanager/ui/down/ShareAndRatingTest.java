/*
 * Drives the app through Robolectric to check two flows. In the first, a text/plain ACTION_SEND
 * whose text holds a link must resolve to the main screen, which passes the link and a file name
 * to the URL input screen, while a YouTube link gets a toast and no screen. In the second, the
 * rating dialog appears on the third start of the main screen, and the number of stars chosen
 * decides between a thank-you toast and opening the store page. The helpers build the share
 * intent, start the screen three times, and press a star and then the positive button.
 */
package video.download.manager.downloadmanager.ui.down;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import video.download.manager.downloadmanager.AppHost;
import video.download.manager.downloadmanager.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * Jobs 6 and 14: a link shared into the app, and the rating dialog.
 */
@RunWith(RobolectricTestRunner.class)
public class ShareAndRatingTest {

    /**
     * Builds the intent another app sends when sharing plain text; callers put the link among
     * other words, so the checks also cover picking the link out.
     */
    private Intent share(String text) {
        return new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, text);
    }

    @Test
    public void aSharedLinkOpensTheUrlScreenFilledInAndAYoutubeLinkIsRefused() {
        Intent send = share("see http://example.com/v/a.mp4 now");
        PackageManager packageManager = RuntimeEnvironment.getApplication().getPackageManager();
        // The manifest must route this share to the main screen; if no filter matched,
        // resolveActivity would return null and this line would throw.
        assertEquals(DownLoadAct.class.getName(), packageManager.resolveActivity(send, 0).activityInfo.name);

        DownLoadAct main = AppHost.start(DownLoadAct.class, send);
        UrlInputAct input = AppHost.startForResult(main, UrlInputAct.class);
        assertEquals("http://example.com/v/a.mp4", ((EditText) input.findViewById(R.id.ed_url)).getText().toString());
        assertEquals("a.mp4", ((EditText) input.findViewById(R.id.fileName)).getText().toString());

        // A YouTube link is refused: the toast carries the youtube_not text and no screen is
        // started for a result.
        DownLoadAct refused = AppHost.start(DownLoadAct.class, share("watch https://www.youtube.com/watch?v=1"));
        assertEquals(refused.getString(R.string.youtube_not), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(refused).getNextStartedActivityForResult());
    }

    /** Starts the main screen three times; the third start shows the dialog. */
    private Dialog thirdStart() {
        AppHost.start(DownLoadAct.class, null);
        AppHost.start(DownLoadAct.class, null);
        // Two starts must leave no dialog, so the prompt only appears once the count reaches
        // three.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        AppHost.start(DownLoadAct.class, null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private void rate(Dialog dialog, int stars) {
        List<View> found = new ArrayList<>();
        // Stars are collected depth-first in child order, so index stars - 1 is the chosen star; a
        // rating of 3 clicks the third one found.
        collectStars(dialog.getWindow().getDecorView(), found);
        found.get(stars - 1).performClick();
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.idle();
    }

    private void collectStars(View view, List<View> found) {
        // A matching text view ends the descent, and any other group is searched child by child;
        // contentEquals compares the CharSequence itself, so styled text still matches.
        if (view instanceof TextView && "★".contentEquals(((TextView) view).getText())) {
            found.add(view);
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectStars(((ViewGroup) view).getChildAt(i), found);
            }
        }
    }

    @Test
    public void fewerThanFiveStarsThankAndTheDialogIsNotShownAgain() {
        Dialog dialog = thirdStart();
        rate(dialog, 3);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.thanks_feedbck), ShadowToast.getTextOfLatestToast());
        // Clears the record of shown dialogs, so the null check below only sees dialogs from the
        // next three starts.
        ShadowAlertDialog.reset();
        for (int i = 0; i < 3; i++) {
            AppHost.start(DownLoadAct.class, null);
        }
        // After a rating below five, three more starts must not bring the prompt back.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void fiveStarsOpenTheStorePage() {
        // Registers an activity that accepts https VIEW intents, so the store link opened after
        // five stars has an activity to resolve to.
        ComponentName store = new ComponentName("com.android.vending", "Store");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("https");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(store);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(store, filter);
        Dialog dialog = thirdStart();
        rate(dialog, 5);
        Intent page = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The page is the store details URL carrying the app's package id.
        assertEquals("https://play.google.com/store/apps/details?id=video.download.manager.downloadmanager",
                page.getData().toString());
    }
}
