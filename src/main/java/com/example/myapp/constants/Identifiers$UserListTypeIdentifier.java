package com.example.myapp.constants;

/**
 * Inserting a constant shifts the ordinal of every later one.
 */
public enum Identifiers$UserListTypeIdentifier {
        BOOKMARK,
        BOOKMARK_ME,
        LIKE,
        LIKE_ME,
        VISITORS,
        MATCHES,
        BLOCKED,
        SEARCH,
        EYECATCHER,
        MATCH_GAME,
        RADAR,
        GALLERY_REQUEST,
        GALLERY_ACCESS,
        CONVERSATION_PROPOSAL
    }
