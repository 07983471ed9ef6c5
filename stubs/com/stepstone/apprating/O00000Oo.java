/* Stand-in for the StepStone AndroidRate app-rating library (not served by any registry here): holder of the rating callback interface. */
package com.stepstone.apprating;

public final class O00000Oo {

    private O00000Oo() {
    }

    /** Implemented by the activity that opens the rating dialog. */
    public interface O00000Oo_2 {

        /** Positive button: the chosen rating (0 if none) and the comment ("" if none). */
        void O000000o(int rate, String comment);

        /** Negative button. */
        void O000000o();

        /** Neutral button. */
        void O00000Oo();
    }
}
