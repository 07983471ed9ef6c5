/* Stand-in for the StepStone AndroidRate app-rating library (not served by any registry here): the rating callback interface. */
package com.stepstone.apprating.listener;

/** Implemented by the activity that opens the rating dialog. */
public interface RatingDialogListener {

    /** The chosen rating (0 if none) and the comment ("" if none). */
    void onPositiveButtonClicked(int rate, String comment);

    void onNegativeButtonClicked();

    void onNeutralButtonClicked();
}
