/*
 * Reasons a user report can carry, keyed by an integer code.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum ReportUserReasonIdentifier {
    NO_REASON_SELECTED,
    REPORT_CONTENT,
    REPORT_FAKE,
    REPORT_SPAM,
    REPORT_PICTURE,
    REPORT_OTHER_REASON,
    REPORT_CHILD_SAFETY;

    /**
     * Codes follow declaration order; any other code yields NO_REASON_SELECTED.
     */
    public static ReportUserReasonIdentifier fromInt(int value) {
        ReportUserReasonIdentifier[] values = values();
        // Example: with seven constants, code 3 gives REPORT_SPAM, while 7 and -1 fail the bounds
        // check and give NO_REASON_SELECTED.
        return value >= 0 && value < values.length ? values[value] : NO_REASON_SELECTED;
    }
}
