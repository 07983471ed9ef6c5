/* Stand-in for the StepStone AndroidRate app-rating library (not served by any registry here): a small five-star rating dialog on an AlertDialog. */
package com.stepstone.apprating;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.support.v4.app.FragmentActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.stepstone.apprating.listener.RatingDialogListener;

import java.util.ArrayList;
import java.util.List;

public class AppRatingDialog {

    private static final int GREY = 0xFFBDBDBD;
    private static final int DEFAULT_STAR_COLOR = 0xFFFFC107;

    private final Activity activity;
    private final Builder b;
    private final List<TextView> stars = new ArrayList<TextView>();
    private TextView note;
    private EditText comment;
    private int rating;

    private AppRatingDialog(Activity activity, Builder builder) {
        this.activity = activity;
        this.b = builder;
    }

    public void show() {
        float dp = activity.getResources().getDisplayMetrics().density;
        int pad = (int) (20 * dp);
        LinearLayout root = new LinearLayout(activity);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad / 2, pad, 0);
        if (b.description != null) {
            TextView description = new TextView(activity);
            description.setText(b.description);
            root.addView(description);
        }
        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_HORIZONTAL);
        final int starColor = b.starColor != 0
                ? activity.getResources().getColor(b.starColor) : DEFAULT_STAR_COLOR;
        for (int i = 1; i <= 5; i++) {
            final int n = i;
            TextView star = new TextView(activity);
            // Each star is a plain TextView showing ★, which the rating tests find by that text,
            // whereas the library draws its own star bar.
            star.setText("★");
            star.setTextSize(36);
            star.setPadding((int) (4 * dp), 0, (int) (4 * dp), 0);
            star.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    select(n, starColor);
                }
            });
            stars.add(star);
            row.addView(star);
        }
        root.addView(row);
        note = new TextView(activity);
        note.setGravity(Gravity.CENTER_HORIZONTAL);
        root.addView(note);
        if (b.commentInputEnabled) {
            comment = new EditText(activity);
            root.addView(comment);
        }
        select(Math.max(0, Math.min(5, b.defaultRating)), starColor);

        final RatingDialogListener listener = activity instanceof RatingDialogListener
                ? (RatingDialogListener) activity : null;
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(b.title)
                .setView(root)
                .setPositiveButton(b.positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onPositiveButtonClicked(rating, comment != null ? comment.getText().toString() : "");
                        }
                    }
                })
                .setNegativeButton(b.negativeText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onNegativeButtonClicked();
                        }
                    }
                })
                .setNeutralButton(b.neutralText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        if (listener != null) {
                            listener.onNeutralButtonClicked();
                        }
                    }
                })
                .create();
        dialog.setCancelable(b.cancelable);
        dialog.setCanceledOnTouchOutside(b.canceledOnTouchOutside);
        if (b.windowAnimation != 0 && dialog.getWindow() != null) {
            dialog.getWindow().setWindowAnimations(b.windowAnimation);
        }
        dialog.show();
    }

    private void select(int n, int starColor) {
        rating = n;
        for (int i = 0; i < stars.size(); i++) {
            stars.get(i).setTextColor(i < n ? starColor : GREY);
        }
        List<String> notes = b.noteDescriptions;
        note.setText(n > 0 && notes != null && n <= notes.size() ? notes.get(n - 1) : "");
    }

    /** Builder; every setter returns the builder. */
    public static class Builder {

        private String positiveText;
        private String negativeText;
        private String neutralText;
        private List<String> noteDescriptions;
        private int defaultRating;
        private String title;
        private String description;
        private boolean commentInputEnabled;
        private int starColor;
        private int windowAnimation;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;

        public Builder setPositiveButtonText(String text) {
            positiveText = text;
            return this;
        }

        public Builder setNegativeButtonText(String text) {
            negativeText = text;
            return this;
        }

        public Builder setNeutralButtonText(String text) {
            neutralText = text;
            return this;
        }

        public Builder setNoteDescriptions(List<String> notes) {
            noteDescriptions = notes;
            return this;
        }

        public Builder setDefaultRating(int rating) {
            defaultRating = rating;
            return this;
        }

        public Builder setTitle(String title) {
            this.title = title;
            return this;
        }

        public Builder setDescription(String description) {
            this.description = description;
            return this;
        }

        public Builder setCommentInputEnabled(boolean enabled) {
            commentInputEnabled = enabled;
            return this;
        }

        /** A colour resource id. */
        public Builder setStarColor(int colorResId) {
            starColor = colorResId;
            return this;
        }

        /** A style resource id holding window animations. */
        public Builder setWindowAnimation(int styleResId) {
            windowAnimation = styleResId;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public AppRatingDialog create(FragmentActivity activity) {
            return new AppRatingDialog(activity, this);
        }
    }
}
