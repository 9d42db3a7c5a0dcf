/*
 * Translates vote relationships between the text values none, in, out and both and their
 * constants. Each method's output is a valid input for the other.
 */
package com.example.myapp.DataServices.DataModel.NumericIdentifier;

public enum VoteIdentifier {

    NO_VOTE,
    LIKE,
    LIKE_ME,
    MATCH;

    public static VoteIdentifier fromRelationshipString(final String relationship){
        // relationship must not be null, because toLowerCase would throw. Matching is
        // case-insensitive, and any text other than the four words gives NO_VOTE.
        switch(relationship.toLowerCase()){
            case "none":
                return NO_VOTE;
            case "in":
                return LIKE_ME;
            case "out":
                return LIKE;
            case "both":
                return MATCH;
        }
        return NO_VOTE;
    }

    public static String getStringValueOf(VoteIdentifier relationship){
        switch (relationship) {
            case NO_VOTE:
                return "none";
            case LIKE:
                return "out";
            case LIKE_ME:
                return "in";
            case MATCH:
                return "both";
        }
        return "none";
    }
}
