/*
 * Keeps the app's in-memory profile lists, chat conversations and messages, pending outgoing
 * messages, marketing messages, promo tiles, payment processes and per-slug lookups, and sends a
 * LocalBroadcastManager intent after changes so receivers can reload. Profiles arrive in batches
 * or as single socket events. An insert replaces an earlier entry with the same slug and places
 * the profile by date, by distance or at the end; sorted inserts also feed the profile's activity
 * date into lastActionCache, whose dates only move forward on update. Most collections are guarded
 * by locking on themselves, and conversation code nests pendingDispatchMessages, then
 * conversationMessagesCache, then conversationResponses. Per-list staleness lives in
 * listTimestamps and listRefreshFlags, where -1 means not loaded and a load expires after ten
 * minutes.
 */
package com.example.myapp.DataServices;

import app.util.AnalyticsTracker;
import app.util.AppUtils;
import app.util.Logger;

import app.text.StringUtils;

import android.content.Intent;
import android.util.SparseBooleanArray;
import android.util.SparseLongArray;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.radar2.RadarView;
import app.search.SearchSettings;
import app.search.SearchConfigViewHolder;

import com.android.billingclient.api.Purchase;
import com.example.myapp.Analytics.CrashReporter;
import com.example.myapp.DataServices.DataAdapter.Responses.ConversationMessagesResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.ProductListElementGetResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.SocketMessageReadReceivedResponse;
import com.example.myapp.DataServices.DataModel.CatlopPaymentProcess;
import com.example.myapp.DataServices.DataModel.Chat.ConversationMessagesCacheWrapper;
import com.example.myapp.DataServices.DataModel.Chat.ConversationResponse;
import com.example.myapp.DataServices.DataModel.Chat.MarketingMessageContent;
import com.example.myapp.DataServices.DataModel.Chat.MessageStructure;
import com.example.myapp.DataServices.DataModel.LastActionCachingWrapper;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.ChatMessageTypeIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.GenderIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LastActionSourceIdentifier;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.VoteIdentifier;
import com.example.myapp.DataServices.DataModel.PromoTileEvent;
import com.example.myapp.DataServices.DataModel.PromoTileItem;
import com.example.myapp.DataServices.DataModel.UserProfile;
import com.example.myapp.DataServices.DataModel.userProfile.FullDetailsUserProfilesCacheWrapper;
import com.example.myapp.MyApplication;
import com.example.myapp.Notifications.PushNotificationHelper;
import com.example.myapp.StyleResourceIds;
import com.example.myapp.constants.Identifiers.PageIdentifier;
import com.example.myapp.constants.Identifiers.UserListTypeIdentifier;
import com.fasterxml.jackson.databind.DeserializationFeature;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.dorredex.lib.DeviceInfo;

/**
 * The singleton returned by getInstance. Most collections are static and final, so their contents
 * belong to the class for the life of the process. The current user, login flags, list-staleness
 * arrays, dirty flags and radar settings are instance fields on that single object.
 */
@SuppressWarnings( "MismatchedQueryAndUpdateOfCollection" )
public class DataCachingManager {
    
    /**
     * Volatile so that the unsynchronized first check in getInstance sees either null or a fully
     * constructed manager, which the double-checked locking there relies on.
     */
    private volatile static DataCachingManager instance = null;
    private static final ArrayList spareList = new ArrayList();
    
    /**
     * Full profiles keyed by slug inside the wrapper, reached through getFullDetailsUserProfile,
     * put, updateEntry and remove. Guarded by locking on the wrapper itself.
     * getFullDetailsOrCurrentProfile reads it before any list, so a full profile shadows a list
     * copy of the same slug in getProfileBySlugFromAllLists.
     */
    private static final FullDetailsUserProfilesCacheWrapper fullDetailsProfiles = new FullDetailsUserProfilesCacheWrapper();
    
    /**
     * Bookmark and bookmark-me lists are filled through cacheProfilesByListType and
     * cacheProfileInListByType and kept newest first by creation date. Neither
     * removeUserFromAllCachedLists nor clearAllCaches touches them.
     */
    private static final ArrayList bookmarkProfiles = new ArrayList();
    private static final ArrayList bookmarkMeProfiles = new ArrayList();
    
    /**
     * Like and like-me lists, newest first by creation date. Like-me entries carry an unlocked
     * flag that handleUserUnlockedInCachedLists sets and isPageVisibleForSlug reads.
     */
    private static final ArrayList likeProfiles = new ArrayList();
    private static final ArrayList likeMeProfiles = new ArrayList();
    
    /**
     * Visitors list, newest first by last-visit date rather than creation date, as getSortDate
     * picks. Its entries carry the same unlocked flag as like-me entries.
     */
    private static final ArrayList visitorsProfiles = new ArrayList();
    
    /**
     * Matches list, newest first by creation date. handleUserMatchedInCachedLists moves a profile
     * here from the like and like-me lists, and handleUserVoteRevoked takes it out again.
     */
    private static final ArrayList matchesProfiles = new ArrayList();
    
    /**
     * Blocked profiles. Their slugs are mirrored in blockedSlugs, which is what isBlockedSlug
     * checks; clearBlockedList empties this list but leaves blockedSlugs as it is.
     */
    private static final ArrayList blockedProfiles = new ArrayList();
    
    /**
     * Eyecatcher profiles in arrival order: the batch path replaces by slug and appends without
     * sorting.
     */
    private static final ArrayList eyecatcherProfiles = new ArrayList();
  
    /**
     * Search results in arrival order, filled by cacheSearchProfiles, which can drop profiles by
     * distance.
     */
    private static final ArrayList searchProfiles = new ArrayList();
  
    /**
     * Match-game profiles, filled by cacheMatchGameProfiles. A replaced entry keeps its position,
     * and slugs in ignoredSlugs are not added.
     */
    private static final ArrayList matchGameProfiles = new ArrayList();
  
    /**
     * Radar profiles, nearest first when loaded in batches through
     * cacheProfileInListSortedByDistance. getRadarProfiles hands out only the front part once the
     * list grows beyond 100 entries.
     */
    private static final ArrayList radarProfiles = new ArrayList();
    /**
     * Gallery-request, gallery-access and conversation-proposal lists keep arrival order like the
     * eyecatcher list.
     */
    private static final ArrayList galleryRequestProfiles = new ArrayList();
    private static final ArrayList galleryAccessProfiles = new ArrayList();
    private static final ArrayList conversationProposalProfiles = new ArrayList();
    
    /**
     * Payment processes keyed by payment ID. cachePaymentProcess writes an entry only after the
     * process was stored through SharedPreferencesManager, and restorePaymentProcesses fills it
     * back from there. Unlike most collections here it is read and written without locking on it.
     */
    private static final HashMap paymentProcesses = new HashMap();
    private boolean googleConnected;
    private boolean facebookConnected;
    private boolean appleConnected;
    /**
     * Slugs the match game does not add again; cacheMatchGameProfiles skips them. Cleared only on
     * local logout in clearAllCaches.
     */
    private static final HashSet ignoredSlugs = new HashSet();
    
    /**
     * Slugs that isBlockedSlug reports as blocked. Batch loads of the blocked list and
     * handleUserBlockedInCachedLists add to it; removeUserFromAllCachedLists and
     * handleUserUnblockedInCachedLists take a slug out.
     */
    private static final HashSet blockedSlugs = new HashSet();
    
    /**
     * Slugs added through addPendingSlug, which also purges the slug from the lists;
     * isNotPendingOrHiddenSlug reports membership.
     */
    private static final HashSet pendingSlugs = new HashSet();
    
    /**
     * Read and written only through addHiddenSlug, removeHiddenSlug and isHiddenSlug; neither a
     * purge nor clearAllCaches empties it.
     */
    private static final HashSet hiddenSlugs = new HashSet();
    /**
     * Last status code recorded per slug by setStatusCode, read by hasStatusCode and
     * hasErrorStatus. clearAllCaches leaves it as it is.
     */
    private static final Map statusCodes = new HashMap();
    /**
     * Outgoing messages not yet confirmed, as slug to a list of MessageStructure in the order they
     * were added. Entries leave through removePendingDispatchMessage or
     * clearPendingDispatchMessages.
     */
    private static final Map pendingDispatchMessages = new HashMap();
    
    /**
     * Conversation rows, kept newest first by timestamp through cacheConversationResponse, with
     * conversations of an active marketing campaign placed at the front.
     */
    private static final ArrayList conversationResponses = new ArrayList();
    /**
     * Marketing messages, kept newest first by campaign notification date through
     * cacheMarketingMessage.
     */
    private static final ArrayList marketingMessageContents = new ArrayList();
    /**
     * When marketing messages were last loaded, with 0 meaning not loaded. The field is final, so
     * cacheMarketingMessages and clearMarketingMessages change the same Date in place with
     * setTime; clearMarketingMessages also locks on it.
     */
    private static final Date marketingTimestamp = new Date(0L);
    
    /**
     * Per-conversation message lists. Guarded by locking on the wrapper, which is taken after
     * pendingDispatchMessages and before conversationResponses wherever those locks nest.
     */
    private static final ConversationMessagesCacheWrapper conversationMessagesCache = new ConversationMessagesCacheWrapper();
    
    /**
     * Display name and secondary value per slug. cacheSlugValues writes both together, locking
     * slugDisplayNames before slugSecondaryValues, and removeSlugValues takes them in the same
     * order.
     */
    private static final HashMap slugDisplayNames = new HashMap();
    private static final HashMap slugSecondaryValues = new HashMap();
    /**
     * Newest known activity per slug, stored as a LastActionCachingWrapper with the date and the
     * source it came from; written through updateUsersLastActionDateIfNeeded.
     */
    private static final HashMap lastActionCache = new HashMap();
    /**
     * Time of the last call that isAllowedByRateLimit let through, per slug.
     */
    private static final HashMap rateLimitTimes = new HashMap();
    /**
     * Plain lookups filled by putLastSeenDate and putIdDate and emptied by clearAllCaches.
     */
    private static final HashMap lastSeenDates = new HashMap();
    private static final HashMap idDates = new HashMap();
    
    /**
     * Replaced as a whole by setFilteredProducts. Although static, it is read and written through
     * synchronized instance methods, so access is serialized on the single manager instance.
     */
    private static HashMap filteredProducts = new HashMap();
    
    private UserProfile currentUser;

    private UserProfile helpBotProfile;
    /**
     * Null until setIsEyecatcher is called, so getIsEyecatcher can return null as well as true or
     * false.
     */
    private Boolean isEyecatcher;
    private boolean loadedFlag;
    private boolean pausedFlag;
    private boolean marketingPausedFlag;
    /**
     * When countUnreadMessages sets it, the sum of unread messages over all conversations except
     * the help bot; setUnreadCount can also overwrite it directly.
     */
    private int unreadCount;
    
    public final Map profileCache = new HashMap();
    
    /**
     * Both start true. radarDirty is set again when the conversation list is cleared and when a
     * user is unblocked, and only setRadarNotDirty clears it; marketingDirty is set by
     * clearMarketingMessages and cleared by setMarketingNotDirty.
     */
    private final AtomicBoolean radarDirty = new AtomicBoolean(true);
    private final AtomicBoolean marketingDirty = new AtomicBoolean(true);
    
    /**
     * clearAllCaches and setFilterState(null) leave this null; getFilterState then creates a fresh
     * SearchSettings.
     */
    private SearchSettings filterState = new SearchSettings();
    /**
     * Load time per list ordinal in synced milliseconds, or -1 when the list counts as not loaded.
     * SparseLongArray.get returns 0 for a missing key, so a list never stamped looks older than
     * ten minutes and is marked stale on its first staleness check.
     */
    private final SparseLongArray listTimestamps = new SparseLongArray();
    /**
     * Whether a list needs reloading, per list ordinal. shouldRefreshList reads it with a default
     * of true, so a list never marked loaded reports that it needs a refresh.
     */
    private final SparseBooleanArray listRefreshFlags = new SparseBooleanArray();
    /**
     * Defaults used until setEyecatcherPrice and setEyecatcherSize are called.
     */
    private int eyecatcherPrice = 15;
    private int eyecatcherSize = 15;
    /**
     * The radar starts at RadarView.maxZoom. setZoomAndLocation replaces both values, and location
     * stays null until then.
     */
    private float zoomLevel = RadarView.maxZoom;
    private float[] location = null;
    /**
     * Loaded by initializePromoTileEvents. Its readers skip their work when the array is null or
     * empty, or when its first element is null.
     */
    private PromoTileEvent[] promoTileEvents = null;
    
    /**
     * These private helpers are used by clearAllCaches; each one clears a single map under the
     * same lock that the map's readers and writers take.
     */
    private void clearLastActionCache(){
        synchronized( lastActionCache ) {
            lastActionCache.clear();
        }
    }
    
    private void clearIdDates(){
        synchronized( idDates ) {
            idDates.clear();
        }
    }
    
    private void clearLastSeenDates(){
        synchronized( lastSeenDates ) {
            lastSeenDates.clear();
        }
    }
    
    private void clearRateLimits(){
        synchronized( rateLimitTimes ) {
            rateLimitTimes.clear();
        }
    }
    
    /**
     * Lazily creates the single manager, using double-checked locking on the class object.
     */
    public static DataCachingManager getInstance() {
        
        // Fast path without the lock once the instance exists.
        if( instance == null ) {
            synchronized( DataCachingManager.class ) {
                // Checked again under the lock, because another thread may have created the
                // instance between the first check and getting the lock.
                if( instance == null ) {
                    instance = new DataCachingManager();
                }
            }
        }
        
        return instance;
    }
    
    /**
     * Compares against a fixed slug literal, with the literal as the receiver, so a null slug
     * gives false.
     */
    public static boolean isHelpBotSlug( String slug ) {
        return "leaffair-help-bot".equals( slug );
    }
    
    /**
     * Inserts one profile into a list kept newest first by getSortDate. The caller must hold that
     * list's lock, as cacheProfileInListByType and the default branch of cacheProfilesInList do.
     * After the insert, the profile's activity date is offered to lastActionCache, and a socket
     * insert broadcasts the list change.
     */
    private void cacheProfileInList( UserProfile newUser,
                                      UserListTypeIdentifier listTypeIdentifier,
                                      ArrayList listToCacheIn,
                                      boolean newUserWasOnlyLoadedFromSocket ) {
        
        // A null profile is ignored without any logging.
        if( newUser == null ) {
            return;
        }
        
        // A username starting with "#" purges the slug from the lists instead of caching it. A
        // null slug is reported to CrashReporter and the profile dropped, since the lists are
        // matched by slug.
        if( newUser.getUsername().startsWith( "#" ) || newUser.getSlug() == null ) {
            if( newUser.getSlug() == null ) {
                final String bugAlert = "profile slug is null of username " + newUser.getUsername();
                CrashReporter.logException( new Throwable( bugAlert ), bugAlert );
                return;
            }
            removeUserFromAllCachedLists( newUser.getSlug() );
            
            return;
        }

        // Drops the first entry with the same slug, or with a null slug, before inserting. The
        // break right after remove leaves the for-each loop before its iterator advances, which
        // would otherwise throw ConcurrentModificationException.
        for( UserProfile currentUser : (ArrayList<UserProfile>)listToCacheIn ) {
    
            if( (currentUser.getSlug() == null) || currentUser.getSlug().equals( newUser.getSlug() ) ) {
                listToCacheIn.remove( currentUser );
                
                Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                                  "cacheProfileInList()" +
                                                  " - deleted old entry for username = " + newUser.getUsername() );
                
                if( currentUser.getSlug() == null ) {
                    final String bugAlert = "profile slug is null of username " + currentUser.getUsername();
                    CrashReporter.logException( new Throwable( bugAlert ), bugAlert );
                }
                
                break;
            }
        }
        
        // Visitors sort by last visit, all other lists by creation date.
        final Date newUserSortDate = getSortDate( listTypeIdentifier, newUser );
        
        if( listToCacheIn.isEmpty() ) {
            
            Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                              "cacheProfileInList()" +
                                              " - list was empty, added username = " + newUser.getUsername() );
            
            listToCacheIn.add( newUser );
            
        } else {
    
            // The list is newest first, so its last element holds the oldest sort date.
            final Date oldestInListDate = getSortDate( listTypeIdentifier, (UserProfile) listToCacheIn.get( listToCacheIn.size() - 1 ) );
            
            //CHECK IF NEW USER IS OLDER THAN OLDEST USER IN LIST (THEN ADD TO END OF THE LIST)
            if( oldestInListDate != null && oldestInListDate.after( newUserSortDate ) ) {
                
                listToCacheIn.add( newUser );
                
                //IF IT IS NOT OLDER THAN OLDEST USER IN LIST
                // - SORT IT TO THE POSITION THAT IS RIGHT FOR IT
            }else if( listToCacheIn.size() == 1 ) {
                
                // Reached when the single remaining entry is not newer than the new profile, or
                // has no sort date, so the new profile goes in front.
                Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                                  "cacheProfileInList()" +
                                                  " - newUser was younger than list, added username = " + newUser.getUsername() +
                                                  " at first position" );
                
                listToCacheIn.add( 0, newUser );
                
            } else {
                
                // Both searches keep the list newest first and differ only in the end they start
                // from. Example with sort dates [May 9, May 5, May 1] and a new May 3: the front
                // scan stops at index 2, the first entry dated before May 3. The back scan starts
                // at index 1, where May 5 is after May 3, and inserts at 2. Both give [May 9, May
                // 5, May 3, May 1].
                if( newUserWasOnlyLoadedFromSocket ) {
                    
                    for( int i = 0; i < listToCacheIn.size(); i++ ) {
                        
                        final Date lastUserDate = getSortDate( listTypeIdentifier, (UserProfile) listToCacheIn.get( i ) );
        
                        // Entries with a null sort date are passed over.
                        if( lastUserDate != null && lastUserDate.before( newUserSortDate ) ) {
            
                            Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                                              "cacheProfileInList()" +
                                                              " - newUser was from socket, added username = " + newUser.getUsername() +
                                                              " at position" + i );
            
                            listToCacheIn.add( i, newUser );
                        
                            break;
                        }
                        
                        if( i == listToCacheIn.size() - 1 ) { // end-point for the cycle if no entry in the list is older than the new user
                            
                            listToCacheIn.add( newUser );
                            
                            break;
                        }
                    }
                    
                }else{
                    
                    // Starts one before the end, because the last entry was already compared
                    // above.
                    for( int i = listToCacheIn.size() - 2; i >= 0; i-- ) {
                        
                        final Date prevUserDate = getSortDate( listTypeIdentifier, (UserProfile)listToCacheIn.get( i ) );
                        if( prevUserDate != null && prevUserDate.after( newUserSortDate ) ) {
                
                            Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                                              "cacheProfileInList()" +
                                                              " - newUser username = " + newUser.getUsername() +
                                                              " added at position" + i );
                
                            listToCacheIn.add( i + 1, newUser );
                
                            break;
                        }
                
                        if( i == 0 ) { // end-point for the cycle if none of the objects in the list are younger then the new user
                
                            Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                                              "cacheProfileInList()" +
                                                              " - newUser username = " + newUser.getUsername() +
                                                              " added at position " + i +
                                                              " at the very end of sorting" );
                
                            listToCacheIn.add( i, newUser );
                
                            break;
                        }
                    }
                }
            }
        }
        
        // For LIKE_ME, VISITORS and BOOKMARK_ME, the list event date counts as activity when it is
        // newer than the profile's lastActionDate. In every other case the profile's own
        // lastActionDate is recorded, with a source naming the list.
        // updateUsersLastActionDateIfNeeded keeps a date only if it is later than the one already
        // cached.
        if( newUser.getSlug() != null && !newUser.getSlug().isEmpty() ) {
            
            // Example: a visitor with last visit 12:00 and lastActionDate 11:00 records 12:00 as
            // VISITORS_LIST_EVENT_DATE. The same profile in the like list records 11:00 as
            // LIKE_LIST_LAST_ACTION_DATE. A like-list profile with no lastActionDate records
            // nothing.
            final Date currentUserlastActionDate = newUser.getLastActionDate();
            
            if( (listTypeIdentifier == UserListTypeIdentifier.LIKE_ME ||
                 listTypeIdentifier == UserListTypeIdentifier.VISITORS ||
                 listTypeIdentifier == UserListTypeIdentifier.BOOKMARK_ME) &&
                newUserSortDate != null &&
                (currentUserlastActionDate == null ||
                 currentUserlastActionDate.before( newUserSortDate )) ) {
                
                LastActionSourceIdentifier lastActionSourceIdentifier;
                switch( listTypeIdentifier ){
                    case LIKE_ME:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.LIKE_ME_LIST_EVENT_DATE;
                        break;
                    case VISITORS:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.VISITORS_LIST_EVENT_DATE;
                        break;
                    case BOOKMARK_ME:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.BOOKMARK_ME_LIST_EVENT_DATE;
                        break;
                    default:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.VISITORS_LIST_EVENT_DATE;
                }
                
                updateUsersLastActionDateIfNeeded(
                        newUser.getSlug(),
                        newUserSortDate,
                        lastActionSourceIdentifier
                );
                
            } else if( currentUserlastActionDate != null ) {
                
                LastActionSourceIdentifier lastActionSourceIdentifier;
                switch( listTypeIdentifier ){
                    case LIKE_ME:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.LIKE_ME_LIST_LAST_ACTION_DATE;
                        break;
                    case VISITORS:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.VISITORS_LIST_LAST_ACTION_DATE;
                        break;
                    case BOOKMARK_ME:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.BOOKMARK_ME_LIST_LAST_ACTION_DATE;
                        break;
                    case BOOKMARK:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.BOOKMARK_LIST_LAST_ACTION_DATE;
                        break;
                    case LIKE:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.LIKE_LIST_LAST_ACTION_DATE;
                        break;
                    case MATCHES:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.MATCHES_LIST_LAST_ACTION_DATE;
                        break;
                    case RADAR:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.RADAR_LIST_LAST_ACTION_DATE;
                        break;
                    case BLOCKED:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.BLOCKED_LIST_LAST_ACTION_DATE;
                        break;
                    case EYECATCHER:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.EYECATCHER_LIST_LAST_ACTION_DATE;
                        break;
                    case SEARCH:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.SEARCH_LIST_LAST_ACTION_DATE;
                        break;
                    case MATCH_GAME:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.MATCH_GAME_LIST_LAST_ACTION_DATE;
                        break;
                    case GALLERY_REQUEST:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.GALLERY_REQUEST_LIST_LAST_ACTION_DATE;
                        break;
                    case GALLERY_ACCESS:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.GALLERY_ACCESS_LIST_LAST_ACTION_DATE;
                        break;
                    case CONVERSATION_PROPOSAL:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.CONVERSATION_PROPOSAL_LIST_LAST_ACTION_DATE;
                        break;
                    default:
                        lastActionSourceIdentifier = LastActionSourceIdentifier.CONVERSATION_PROPOSAL_LIST_LAST_ACTION_DATE;
                }
                
                updateUsersLastActionDateIfNeeded(
                        newUser.getSlug(),
                        currentUserlastActionDate,
                        lastActionSourceIdentifier
                );
            }
        }
        
        // Bulk loads broadcast once at the end of cacheProfilesInList; a single socket insert
        // broadcasts here.
        if( newUserWasOnlyLoadedFromSocket ) {
            throwIntentThatListChanged( listTypeIdentifier );
        }
    }
    
    /**
     * Inserts one radar profile into a list kept nearest first by distance, while the caller holds
     * the list's lock. Unlike cacheProfileInList it sends no broadcast; its batch caller sends one
     * at the end.
     */
    private void cacheProfileInListSortedByDistance( UserProfile newUser,
                                                      ArrayList listToCacheIn ) {
        if( newUser == null ) {
            return;
        }
        
        if( newUser.getUsername().startsWith( "#" ) || newUser.getSlug() == null ) {
            if( newUser.getSlug() == null ) {
                final String bugAlert = "profile slug is null of username " + newUser.getUsername();
                CrashReporter.logException( new Throwable( bugAlert ), bugAlert );
                return;
            }
            removeUserFromAllCachedLists(
                    newUser.getSlug()
            );
            
            return;
        }
    
        // The old entry is removed before the distance check, so a profile that has moved too far
        // leaves the radar instead of keeping its earlier position.
        for( UserProfile currentUser : (ArrayList<UserProfile>)listToCacheIn ) {
    
            if( (currentUser.getSlug() == null) || currentUser.getSlug().equals( newUser.getSlug() ) ) {
                listToCacheIn.remove( currentUser );
    
                Logger.log( "DataCachingManager", "RadarCacheDebug:     " +
                                                  "cacheProfileInListSortedByDistance()" +
                                                  " - deleted old entry for username = " + newUser.getUsername() );
    
                if( currentUser.getSlug() == null ) {
                    final String bugAlert = "profile slug is null of username " + currentUser.getUsername();
                    CrashReporter.logException( new Throwable( bugAlert ), bugAlert );
                }
                
                break;
            }
        }
        
        // Profiles farther than 300 (the log reports kilometres) are left out, and no activity
        // date is recorded for them either.
        if( newUser.getDistance() > 300d ) {
            
            Logger.log( "DataCachingManager", "RadarCacheDebug:     " +
                                              "cacheProfileInListSortedByDistance()" +
                                              " - profile too far away. km = " + newUser.getDistance());
            
            return;
            
        }else if( listToCacheIn.isEmpty() ) {
            
            Logger.log( "DataCachingManager", "RadarCacheDebug:     " +
                                              "cacheProfileInListSortedByDistance()" +
                                              " - list was empty, added username = " + newUser.getUsername() );
            
            listToCacheIn.add( newUser );
            
        } else {
            
            // The last element is the farthest. A profile at least as far goes to the end, so
            // profiles at equal distance keep their arrival order.
            final UserProfile oldestUserProfile = (UserProfile) listToCacheIn
                    .get( listToCacheIn.size() - 1 );
            if( oldestUserProfile.getDistance() <= newUser.getDistance() ) {
                
                Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                                  "cacheProfileInListSortedByDistance()" +
                                                  " - newUser was older than list, added username = " + newUser.getUsername() );
                
                listToCacheIn.add( newUser );
                
            } else {
                
                if( listToCacheIn.size() == 1 ) {
                    
                    Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                                      "cacheProfileInListSortedByDistance()" +
                                                      " - newUser was younger than list, added username = " + newUser.getUsername() +
                                                      " at first position" );
                    
                    listToCacheIn.add( 0, newUser );
                    
                } else {
                    
                    // Scans backwards for the first entry at most as far as the new profile and
                    // inserts right after it. Example: distances [1, 4, 9] and a new 5: 9 is
                    // farther, i = 1 finds 4 <= 5, and the list becomes [1, 4, 5, 9].
                    for( int i = listToCacheIn.size() - 2; i >= 0; i-- ) {
                        
                        UserProfile prevUserProfile = (UserProfile)listToCacheIn.get( i );
                        
                        if( prevUserProfile.getDistance() <= newUser.getDistance() ) {
                            
                            listToCacheIn.add( i + 1, newUser );
    
                            break;
                        }
                        
                        if( i == 0 ) { // end-point for the cycle if none of the objects in the list are nearer than the new user
    
                            Logger.log( "DataCachingManager", "RadarCacheDebug:     " +
                                                              "cacheProfileInListSortedByDistance()" +
                                                              " - newUser username = " + newUser.getUsername() +
                                                              " added at position " + i +
                                                              " at the very end of sorting" );
                            
                            listToCacheIn.add( i, newUser );
                            
                            break;
                        }
                    }
                }
            }
        }
    
        if( newUser.getSlug() == null || newUser.getSlug().isEmpty() ) {
            return;
        }
    
        // The radar records the profile's own lastActionDate; updateUsersLastActionDateIfNeeded
        // ignores a null date.
        updateUsersLastActionDateIfNeeded(
                newUser.getSlug(),
                newUser.getLastActionDate(),
                LastActionSourceIdentifier.RADAR_LIST_LAST_ACTION_DATE
        );
    }
    
    /**
     * Merges a batch into one list while the caller holds that list's lock, then broadcasts the
     * list change once. The list type picks the strategy: unsorted replace-and-append, distance
     * order, or date order.
     */
    private void cacheProfilesInList(
            UserProfile[] userProfilesToCache,
            UserListTypeIdentifier listTypeIdentifier,
            ArrayList listToCacheIn
    ) {
        
        Logger.log( "DataCachingManager", "VisitorsDebug:     " + "cacheProfilesInList()" +
                                          " - id: " + listTypeIdentifier.name() );
        
        // An empty or null batch returns before any broadcast.
        if( userProfilesToCache == null || userProfilesToCache.length <= 0 ) {
            return;
        }
        
        switch( listTypeIdentifier ) {
            
            case EYECATCHER:
            case SEARCH:
            case GALLERY_REQUEST:
            case GALLERY_ACCESS:
            case CONVERSATION_PROPOSAL:
                
                // unsorted lists: replace an existing entry or append, skipping blocked users
                for( UserProfile userProfile : userProfilesToCache ) {
                    
                    // Blocked slugs are skipped for these lists; isBlockedSlug briefly takes the
                    // blockedSlugs lock.
                    if( userProfile == null || isBlockedSlug( userProfile.getSlug() ) ) {
                        continue;
                    }
                    // A null slug is reported to CrashReporter and the profile is skipped.
                    if( userProfile.getSlug() == null ) {
                        final String bugAlert = "profile slug is null of username " + userProfile.getUsername();
                        CrashReporter.logException( new Throwable( bugAlert ), bugAlert );
                    }else{
                        
                        if( userProfile.getUsername().startsWith( "#" ) ) {
            
                            removeUserFromAllCachedLists(
                                    userProfile.getSlug()
                            );
                            
                        } else {
                
                            // Replacing means remove and append, so a re-sent profile moves to the
                            // end. The break after remove keeps the for-each iterator from
                            // advancing over the changed list. No activity date is recorded on
                            // this path.
                            for( UserProfile currentUser : (ArrayList<UserProfile>)listToCacheIn ) {
                                if( currentUser.getSlug().equals( userProfile.getSlug() ) ) {
                                    listToCacheIn.remove( currentUser );
                                    break;
                                }
                            }
                            
                            listToCacheIn.add( userProfile );
                            
                        }
                    }
                }
                break;
            
            // Radar entries keep distance order. The per-item method records activity dates and
            // stays silent, leaving the single broadcast at the end.
            case RADAR:
                for( UserProfile userProfile : userProfilesToCache ) {
    
                    if( userProfile == null ) {
                        continue;
                    }
                    
                    cacheProfileInListSortedByDistance(
                            userProfile,
                            listToCacheIn
                    );
                }
                break;
            
            default:
                Logger.log( "DataCachingManager", "VisitorsDebug:     " +
                                                  "cacheProfilesInList(" +
                                                  "userProfilesToCache.length = " +
                                                  userProfilesToCache.length +
                                                  " listTypeIdentifier = " + listTypeIdentifier.name() );
                
                // Passing false as the socket flag keeps cacheProfileInList from broadcasting for
                // each profile and selects its back-to-front search.
                for( UserProfile userProfile : userProfilesToCache ) {
                    
                    if( userProfile == null ) {
                        continue;
                    }
                    
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            listToCacheIn,
                            false
                    );
                    
                    // The slug of each blocked profile also goes into blockedSlugs. This lock is
                    // taken inside the blockedProfiles lock, which is why cacheProfilesByListType
                    // takes blockedSlugs first for this type.
                    if( listTypeIdentifier == UserListTypeIdentifier.BLOCKED ) {
                        synchronized( blockedSlugs ) {
                            blockedSlugs.add( userProfile.getSlug() );
                        }
                    }
                }
                break;
        }
        
        // Sent after any non-empty batch, even when every profile in it was skipped.
        throwIntentThatListChanged( listTypeIdentifier );
    }
    
    /**
     * Purges a slug from the eyecatcher, search, gallery, proposal, like, like-me, matches, radar,
     * conversation, visitors and blocked lists. It also clears the slug from the messages cache,
     * blockedSlugs and lastActionCache. Bookmark, bookmark-me and match-game lists, pendingSlugs,
     * hiddenSlugs and the full-details profiles are not touched. The locks here are taken one
     * after another, but callers may already hold a list lock when they get here; the profile
     * and conversation caching methods that do so are synchronized on the manager, so no two of
     * them purge at once while each holds a list the other's purge waits for.
     */
    private void removeUserFromAllCachedLists( String slug ) {
        
        // Each block here scans one list under its own lock, removes the first matching entry by
        // index and stops. The change intent is queued before the removal;
        // LocalBroadcastManager.sendBroadcast delivers asynchronously, so receivers run after this
        // lock is released and see the list without the entry.
        synchronized( eyecatcherProfiles ) {
            for( int i = 0; i < eyecatcherProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)eyecatcherProfiles.get( i );
                
                if( currentUser.getSlug().equals( slug ) ) {
                    
                    throwIntentThatListChanged( UserListTypeIdentifier.EYECATCHER );
                    eyecatcherProfiles.remove( i );
                    
                    break;
                }
            }
        }
    
        synchronized( searchProfiles ) {
            for( int i = 0; i < searchProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)searchProfiles.get( i );
            
                if( currentUser.getSlug().equals( slug ) ) {
                
                    throwIntentThatListChanged( UserListTypeIdentifier.SEARCH );
                    searchProfiles.remove( i );
                
                    break;
                }
            }
        }
        
        synchronized( galleryRequestProfiles ) {
            for( int i = 0; i < galleryRequestProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)galleryRequestProfiles.get( i );
                
                if( currentUser.getSlug().equals( slug ) ) {
                    
                    throwIntentThatListChanged( UserListTypeIdentifier.GALLERY_REQUEST );
                    galleryRequestProfiles.remove( i );
                    
                    break;
                }
            }
        }
        
        synchronized( galleryAccessProfiles ) {
            for( int i = 0; i < galleryAccessProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)galleryAccessProfiles.get( i );
                
                if( currentUser.getSlug().equals( slug ) ) {
                    
                    throwIntentThatListChanged( UserListTypeIdentifier.GALLERY_ACCESS );
                    galleryAccessProfiles.remove( i );
                    
                    break;
                }
            }
        }
        
        synchronized( conversationProposalProfiles ) {
            for( int i = 0; i < conversationProposalProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)conversationProposalProfiles.get( i );
                
                if( currentUser.getSlug().equals( slug ) ) {
                    
                    throwIntentThatListChanged( UserListTypeIdentifier.CONVERSATION_PROPOSAL );
                    conversationProposalProfiles.remove( i );
                    
                    break;
                }
            }
        }
        
        synchronized( likeProfiles ) {
            for( int i = 0; i < likeProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)likeProfiles.get( i );
                
                if( currentUser.getSlug().equals( slug ) ) {
                    
                    throwIntentThatListChanged( UserListTypeIdentifier.LIKE );
                    likeProfiles.remove( i );
                    
                    break;
                }
            }
        }
        
        synchronized( likeMeProfiles ) {
            for( int i = 0; i < likeMeProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)likeMeProfiles.get( i );
                
                if( currentUser.getSlug().equals( slug ) ) {
                    
                    throwIntentThatListChanged( UserListTypeIdentifier.LIKE_ME );
                    likeMeProfiles.remove( i );
                    
                    break;
                }
            }
        }
    
        synchronized( matchesProfiles ) {
            for( int i = 0; i < matchesProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)matchesProfiles.get( i );
            
                if( currentUser.getSlug().equals( slug ) ) {
                
                    throwIntentThatListChanged( UserListTypeIdentifier.MATCHES );
                    matchesProfiles.remove( i );
                
                    break;
                }
            }
        }
        
        synchronized( radarProfiles ) {
            for( int i = 0; i < radarProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile) radarProfiles.get( i );
                
                if( currentUser.getSlug().equals( slug ) ) {
                    // The radar handles small and large lists differently. With 100 entries or
                    // fewer the profile stays in place and the list is only marked for reload,
                    // which broadcasts; larger lists lose the entry directly.
                    if( radarProfiles.size() <= 100 ) {
                        markListNeedsRefresh( UserListTypeIdentifier.RADAR );
                    } else {
                        throwIntentThatListChanged( UserListTypeIdentifier.RADAR );
                        radarProfiles.remove( i );
                    }
                    
                    break;
                }
            }
        }
        
        // Conversation rows are matched by slug alone here, so the first row for the slug is
        // removed whichever channel it belongs to.
        synchronized( conversationResponses ) {
            for( int i = 0; i < conversationResponses.size(); i++ ) {
                ConversationResponse currentConversationResponse = (ConversationResponse) conversationResponses.get( i );
                
                if( currentConversationResponse.getSlug().equals( slug ) ) {
                    
                    final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
                    
                    conversationResponses.remove( i );
                    
                    break;
                }
            }
        }
    
        // The messages cache reports whether it held the slug, so this intent is sent only when
        // something was removed.
        synchronized( conversationMessagesCache ) {
            if( conversationMessagesCache.removeFromCachedConversationMessagesResponses( slug ) ) {
    
                Logger.log( "DataCachingManager", "chatMessagesCachingDebug:     " +
                                                  "removeUserFromAllCachedLists() - " +
                                                  "throwing intent with slug " + slug );
                
                final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED" );
                mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", slug );
                LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
            }
        }
        
        synchronized( visitorsProfiles ) {
            for( int i = 0; i < visitorsProfiles.size(); i++ ) {
    
                UserProfile currentUser = (UserProfile)visitorsProfiles.get( i );
    
                if( currentUser.getSlug().equals( slug ) ) {
    
                    throwIntentThatListChanged( UserListTypeIdentifier.VISITORS );
                    visitorsProfiles.remove( i );
    
                    break;
                }
            }
        }
    
        // The purged slug stops counting as blocked. handleUserBlockedInCachedLists adds it back
        // after this call returns.
        synchronized( blockedSlugs ) {
            blockedSlugs.remove( slug );
        }
    
        synchronized( blockedProfiles ) {
            for( int i = 0; i < blockedProfiles.size(); i++ ) {
            
                UserProfile currentUser = (UserProfile)blockedProfiles.get( i );
            
                if( currentUser.getSlug().equals( slug ) ) {
                
                    throwIntentThatListChanged( UserListTypeIdentifier.BLOCKED );
                    blockedProfiles.remove( i );
                
                    break;
                }
            }
        }
    
        // The slug's activity date goes too, so a later sighting of the profile starts again from
        // its own dates.
        synchronized( lastActionCache ) {
            lastActionCache.remove( slug );
        }
    }
    
    /**
     * Empties the conversation rows and, through countUnreadMessages on the empty list, resets the
     * unread count to 0. The radar is flagged dirty as well.
     */
    void clearCachedConversationResponsesList( boolean broadcast ) {
        synchronized( conversationResponses ) {
    
            radarDirty.set( true );
            
            if( broadcast ) {
                final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
                LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
    
                Logger.log( "DataCachingManager", "chatMessagesCachingDebug:     " +
                                                  "clearCachedConversationResponsesList() - " +
                                                  "throwing intent" );
            }
            
            conversationResponses.clear();
            countUnreadMessages();
        }
    }
    
    /**
     * Returns the live list. The lock only covers handing out the reference, so a caller that
     * iterates while another thread caches a message has to lock on the list itself.
     */
    public ArrayList getMarketingMessageContents() {
        synchronized( marketingMessageContents ) {
            return marketingMessageContents;
        }
    }
    
    public void setEyecatcherPrice( int eyecatcherPrice ) {
        this.eyecatcherPrice = eyecatcherPrice;
    }
    
    /**
     * Clears the conversation rows, the per-conversation messages and the pending outgoing
     * messages, broadcasting for rows and messages.
     */
    public void clearConversationCaches() {
    
        clearCachedConversationResponsesList( true );
        clearCachedConversationMessagesList( true );
        clearPendingDispatchMessages();
    }
    
    /**
     * Copies, in the stored newest-first order, the messages for which
     * campaignPushNotificationTimeHasNotPassedYet is false. The copy belongs to the caller and
     * does not follow later changes to the cache.
     */
    public ArrayList getActiveMarketingMessages() {
        synchronized( marketingMessageContents ) {
            ArrayList activeMarketingMessages = new ArrayList();
            for( int i = 0; i < marketingMessageContents.size(); i++ ) {
                if( !((MarketingMessageContent) marketingMessageContents.get( i )).campaignPushNotificationTimeHasNotPassedYet() ) {
                    activeMarketingMessages.add( (MarketingMessageContent) marketingMessageContents.get( i ) );
                }
            }
            return activeMarketingMessages;
        }
    }
    
    public void setEyecatcherSize( int eyecatcherSize ) {
        this.eyecatcherSize = eyecatcherSize;
    }
    
    /**
     * Empties the per-conversation message cache, optionally broadcasting a messages-list change
     * without a slug extra.
     */
    void clearCachedConversationMessagesList( boolean broadcast ) {
        
        synchronized( conversationMessagesCache ) {
            
            if( broadcast ) {
    
                Logger.log( "DataCachingManager", "chatMessagesCachingDebug:     - " +
                                                  "clearCachedConversationsMessagesList() - " +
                                                  "throwing intent" );
                
                final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED" );
                LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
            }
            conversationMessagesCache.clear();
        }
    }
    
    /**
     * The first active message is the one with the newest campaign notification date among those
     * that pass getActiveMarketingMessages' filter; that method re-enters the same lock, which
     * Java monitors allow. Returns null when none qualifies.
     */
    public MarketingMessageContent getNextMarketingMessage() {
        
        synchronized( marketingMessageContents ) {
            ArrayList activeMarketingMessages = getActiveMarketingMessages();
            if( activeMarketingMessages.size() > 0 ) {
                return (MarketingMessageContent) activeMarketingMessages.get( 0 );
            }
            return null;
        }
    }
    
    /**
     * Replaces the product map and broadcasts the change. The static field is guarded by the
     * instance lock, which getFilteredProducts also takes.
     */
    public synchronized void setFilteredProducts( HashMap filteredProducts ) {
        
        DataCachingManager.filteredProducts = filteredProducts;
    
        final Intent mIntent = new Intent( "NOTIF_CACHED_FILTERED_PRODUCTS_CHANGED" );
        LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
    }
    
    /**
     * The list clears share a pattern: mark the list for refresh, set its timestamp to -1,
     * optionally broadcast, then empty it, all under the list's own lock. The intent is queued
     * before the clear but delivered after it.
     */
    void clearEyecatcherList( boolean broadcast ) {
        synchronized( eyecatcherProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.EYECATCHER.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.EYECATCHER.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.EYECATCHER );
            eyecatcherProfiles.clear();
        }
    }
    
    /**
     * Goes through getInstance, which is this same object. Returns an empty string when no user is
     * set or StringUtils.hasText rejects the slug, so the result is never null.
     */
    public String getCurrentUserSlug() {
        
        if( DataCachingManager.getInstance().getCurrentUser() != null ) {
            String slug = DataCachingManager
                    .getInstance()
                    .getCurrentUser()
                    .getSlug();
            if( StringUtils.hasText( slug ) ) {
                return slug;
            }
        }
        return "";
    }
    
    void setHelpBotProfile( UserProfile helpBotProfile ) {
        
        this.helpBotProfile = helpBotProfile;
    }
    
    /**
     * Drops every cached full profile; the optional intent carries no slug.
     */
    public void clearFullDetailsProfiles( boolean broadcast ) {
        synchronized( fullDetailsProfiles ) {
            fullDetailsProfiles.clear();
            if( broadcast ) {
                final Intent mIntent = new Intent( "NOTIF_CACHED_FULL_DETAILS_USER_PROFILE_CHANGED" );
                LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
            }
        }
    }
    
    public UserProfile getCurrentUser() {
        
        return currentUser;
    }

    /** The own profile, as getCurrentUser (the profile-login callbacks call it so). */
    public UserProfile getUserProfile() {
        return getCurrentUser();
    }

    /** The own slug, as getCurrentUserSlug (MediaUploadRequest calls it so). */
    public String getLoggedInSlug() {
        return getCurrentUserSlug();
    }

    /**
     * Which login providers are linked to the own account, as the profile-login list and a new
     * provider link report them. They belong to the logged-in user and are reset on local logout.
     */
    public boolean isGoogleConnected() {
        return googleConnected;
    }

    public void setGoogleConnected(boolean connected) {
        this.googleConnected = connected;
    }

    public void setFacebookConnected(boolean connected) {
        this.facebookConnected = connected;
    }

    public void setAppleConnected(boolean connected) {
        this.appleConnected = connected;
    }

    public boolean isAppleConnected() {
        return appleConnected;
    }
    
    public void setMarketingPaused( boolean paused ) {
        
        this.marketingPausedFlag = paused;
    }
    
    /**
     * setGalleryAccessNeedsRefresh sets the refresh flag and broadcasts when asked, re-entering
     * the lock already held here.
     */
    void clearGalleryAccessList( boolean broadcast ) {
        synchronized( galleryAccessProfiles ) {
            setGalleryAccessNeedsRefresh( broadcast );
            listTimestamps.put(
                    UserListTypeIdentifier.GALLERY_ACCESS.ordinal(),
                    -1L
            );
            galleryAccessProfiles.clear();
        }
    }
    
    public Map getProfileCache() {
        
        return profileCache;
    }
    
    public void setLoaded( boolean loadedFlag ) {
        
        this.loadedFlag = loadedFlag;
    }
    
    /**
     * setGalleryRequestNeedsRefresh sets the refresh flag and broadcasts when asked, re-entering
     * the lock already held here.
     */
    void clearGalleryRequestList( boolean broadcast ) {
        synchronized( galleryRequestProfiles ) {
            setGalleryRequestNeedsRefresh( broadcast );
            listTimestamps.put(
                    UserListTypeIdentifier.GALLERY_REQUEST.ordinal(),
                    -1L
            );
            galleryRequestProfiles.clear();
        }
    }
    
    /**
     * Logs and returns false whatever slug is passed; the slug is not read.
     */
    public boolean getShouldShowProfileWritingAnimation( String slug ) {
        
        Logger.log( "DataCachingManager", "writingAnimationDebug:      - getShouldShowProfileWritingAnimation() - return false" );
        return false;
    }
    
    public void setPaused( boolean pausedFlag ) {
        
        this.pausedFlag = pausedFlag;
    }
    
    void clearLikeMeList( boolean broadcast ) {
        synchronized( likeMeProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.LIKE_ME.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.LIKE_ME.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.LIKE_ME );
            likeMeProfiles.clear();
        }
    }
    
    public int getUnreadCount() {
        
        return unreadCount;
    }
    
    public void setIsEyecatcher( Boolean isEyecatcher ) {
        
        this.isEyecatcher = isEyecatcher;
    }

    void clearLikeList( boolean broadcast ) {
        synchronized( likeProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.LIKE.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.LIKE.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.LIKE );
            likeProfiles.clear();
        }
    }
    
    /**
     * Looks a profile up by slug, checking the own profile and full profiles first, then the like,
     * like-me, visitors, matches, search, eyecatcher, radar and blocked lists, and returns the
     * first hit. Bookmark, match-game, gallery and proposal lists are not searched. Each lock is
     * held only while its own list is scanned. Returns null when nothing matches.
     */
    public UserProfile getProfileBySlugFromAllLists( String slug ) {
        UserProfile userProfile;
    
        userProfile = getFullDetailsOrCurrentProfile( slug );
        if( userProfile != null ) {
            return userProfile;
        }
    
        synchronized( likeProfiles ) {
            for( UserProfile currentUser : (ArrayList<UserProfile>)likeProfiles ) {
                // slug is the receiver, so list entries with a null slug simply don't match.
                if( slug.equals( currentUser.getSlug() ) ) {
                    return currentUser;
                }
            }
        }
    
        synchronized( likeMeProfiles ) {
            for( UserProfile currentUser : (ArrayList<UserProfile>)likeMeProfiles ) {
                if( slug.equals( currentUser.getSlug() ) ) {
                    return currentUser;
                }
            }
        }
    
        synchronized( visitorsProfiles ) {
            for( UserProfile currentUser : (ArrayList<UserProfile>)visitorsProfiles ) {
                if( slug.equals( currentUser.getSlug() ) ) {
                    return currentUser;
                }
            }
        }
    
        synchronized( matchesProfiles ) {
            for( UserProfile currentUser : (ArrayList<UserProfile>)matchesProfiles ) {
                if( slug.equals( currentUser.getSlug() ) ) {
                    return currentUser;
                }
            }
        }
    
        synchronized( searchProfiles ) {
            for( UserProfile currentUser : (ArrayList<UserProfile>)searchProfiles ) {
                if( slug.equals( currentUser.getSlug() ) ) {
                    return currentUser;
                }
            }
        }
    
        synchronized( eyecatcherProfiles ) {
            for( UserProfile currentUser : (ArrayList<UserProfile>)eyecatcherProfiles ) {
                if( slug.equals( currentUser.getSlug() ) ) {
                    return currentUser;
                }
            }
        }
    
        synchronized( radarProfiles ) {
            for( UserProfile currentUser : (ArrayList<UserProfile>)radarProfiles ) {
                if( slug.equals( currentUser.getSlug() ) ) {
                    return currentUser;
                }
            }
        }
    
        synchronized( blockedProfiles ) {
            for( UserProfile currentUser : (ArrayList<UserProfile>)blockedProfiles ) {
                if( slug.equals( currentUser.getSlug() ) ) {
                    return currentUser;
                }
            }
        }
    
        return null;
    }
    
    /**
     * Ids of 0 or below are ignored here, and getIdDate returns null for them.
     */
    public void putIdDate( int id, Date date ) {
        if( id > 0 ) {
            synchronized( idDates ) {
                idDates.put( id, date );
            }
        }
    }
    
    void clearMatchGameList( boolean broadcast ) {
        synchronized( matchGameProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.MATCH_GAME.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.MATCH_GAME.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.MATCH_GAME );
            matchGameProfiles.clear();
        }
    }
    
    /**
     * Returns the cached activity date for a slug, or defaultDate when the slug is empty, unknown
     * or stored without a date.
     */
    public Date getLastActionDate( String slug, Date defaultDate ) {
    
        if( slug == null || slug.isEmpty() ) {
            return defaultDate;
        }
        
        synchronized( lastActionCache ) {
            final LastActionCachingWrapper lastActionCachingWrapper = (LastActionCachingWrapper)lastActionCache.get( slug );
            if( lastActionCachingWrapper == null || lastActionCachingWrapper.getLastActionDate() == null ) {
                return defaultDate;
            }else{
                return lastActionCachingWrapper.getLastActionDate();
            }
        }
    }
    
    public void putLastSeenDate( String slug, Date date ) {
        if( slug != null && !slug.isEmpty() ) {
            synchronized( lastSeenDates ) {
                lastSeenDates.put( slug, date );
            }
        }
    }
    
    void clearMatchesList( boolean broadcast ) {
        synchronized( matchesProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.MATCHES.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.MATCHES.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.MATCHES );
            matchesProfiles.clear();
        }
    }
    
    /**
     * Undoes an own like. The profile leaves the matches list, which also marks like-me for
     * reload, and the like list. The full profile's vote steps back, LIKE to NO_VOTE and MATCH to
     * LIKE_ME, and that change is broadcast with the slug. The full-profile step runs even for a
     * null or empty slug.
     */
    public void handleUserVoteRevoked( String slug ) {
        if( slug != null && !slug.isEmpty() ) {
    
            synchronized( matchesProfiles ) {
                for( int i = 0; i < matchesProfiles.size(); i++ ) {
                    UserProfile currentUser = (UserProfile) matchesProfiles.get( i );
            
                    if( currentUser.getSlug().equals( slug ) ) {
                
                        throwIntentThatListChanged( UserListTypeIdentifier.MATCHES );
                        matchesProfiles.remove( i );
                        // markListNeedsRefresh takes the listTimestamps lock while matchesProfiles
                        // is held, and queues a like-me change intent.
                        markListNeedsRefresh( UserListTypeIdentifier.LIKE_ME );
                
                        break;
                    }
                }
            }
    
            synchronized( likeProfiles ) {
                for( int i = 0; i < likeProfiles.size(); i++ ) {
                    UserProfile currentUser = (UserProfile)likeProfiles.get( i );
        
                    if( currentUser.getSlug().equals( slug ) ) {
        
                        throwIntentThatListChanged( UserListTypeIdentifier.LIKE );
                        likeProfiles.remove( i );
        
                        break;
                    }
                }
            }
        }
        
        synchronized( fullDetailsProfiles ) {
            UserProfile currentFullDetailsProfileFromCache = fullDetailsProfiles.getFullDetailsUserProfile( slug );
            if( currentFullDetailsProfileFromCache != null ) {
                boolean shouldSendCacheChangedIntent = false;
    
                switch( currentFullDetailsProfileFromCache.getVoteIdentifier() ) {
    
                    case LIKE:
    
                        currentFullDetailsProfileFromCache.setVoteIdentifier( VoteIdentifier.NO_VOTE );
                        shouldSendCacheChangedIntent = true;
                        break;
    
                    case MATCH:
    
                        currentFullDetailsProfileFromCache.setVoteIdentifier( VoteIdentifier.LIKE_ME );
                        shouldSendCacheChangedIntent = true;
                        break;
    
                    default:
    
                        break;
    
                }
    
                if( shouldSendCacheChangedIntent ) {
    
                    fullDetailsProfiles.updateEntry(
                            currentFullDetailsProfileFromCache
                    );
    
                    final Intent mIntent = new Intent( "NOTIF_CACHED_FULL_DETAILS_USER_PROFILE_CHANGED" );
                    mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", currentFullDetailsProfileFromCache.getSlug() );
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() )
                                         .sendBroadcast( mIntent );
                }
            }else{
                fullDetailsProfiles.remove( slug );
            }
        }
    }
    
    /**
     * Stores the own profile. CrashReporter and the analytics event are touched only when the slug
     * changes: a first login with no previous user, a different slug or a null new user counts as
     * a change, a refresh with the same slug does not. Example: old slug a and new slug a gives no
     * CrashReporter update; a null user after a sets it to null.
     */
    void setCurrentUser( UserProfile currentUser ) {
        
        final boolean currentUserHasChangedReferModelSwitchChat2 = !(currentUser != null &&
                                                                     StringUtils.isPresent( currentUser.getSlug() ) &&
                                                                     this.currentUser != null &&
                                                                     currentUser.getSlug().equals( this.currentUser.getSlug() ));
    
        final boolean currentUserWasNull = this.currentUser == null;
        this.currentUser = currentUser;
        
        if( currentUserHasChangedReferModelSwitchChat2 ) {
            CrashReporter.setProfileSlug( this.currentUser );

            if( this.currentUser != null && this.currentUser.getGenderIdentifier() == GenderIdentifier.FEMALE ) {
                AnalyticsTracker.getInstance().trackEvent();
            }
        }
    
        // Only when no user was set before, and a product list is loaded, does the product list
        // regenerate its filtered products.
        if( currentUserWasNull && AppConfigService.getInstance().getProductList() != null ) {
            AppConfigService.getInstance().getProductList().generateFilteredProducts();
        }
    }
    
    void clearPendingDispatchMessages() {
    
        synchronized( pendingDispatchMessages ) {
    
            pendingDispatchMessages.clear();
        }
    }
    
    /**
     * Applies an own like. A missing creation date is set to synced now, so the profile sorts to
     * the front of the like list, and a LIKE vote inserts it there with a broadcast. MATCH and
     * other votes are only logged. The full profile's vote moves forward, NO_VOTE to LIKE and
     * LIKE_ME to MATCH, with a slug broadcast.
     */
    public void handleOwnLikeInCachedLists( UserProfile ownLike ) {
        
        if( ownLike == null ) {
            return;
        }
        
        if( ownLike.getCreatedAt() == null ) {
            ownLike.setCreatedAt( new Date( AppConfigService.getInstance().getSyncedTimeMillis( true ) ) );
        }
        
        switch( ownLike.getVoteIdentifier() ) {
            
            case LIKE:
    
                // The socket flag true makes cacheProfileInList scan from the front and broadcast
                // the like list itself.
                cacheProfileInListByType( ownLike, UserListTypeIdentifier.LIKE, true );
    
                Logger.log( "DataCachingManager", "matchGameVoteDebug     :" +
                                                  "handleOwnLikeInCachedLists( identifier = " +
                                                  "LIKE" );
                break;
    
            case MATCH:
    
                Logger.log( "DataCachingManager", "matchGameVoteDebug     :" +
                                                  "handleOwnLikeInCachedLists( identifier = " +
                                                  "MATCH" );
                break;
            
            default:
                Logger.log( "DataCachingManager", "matchGameVoteDebug     :" +
                                                  "handleOwnLikeInCachedLists( identifier = " +
                                                  "DEFAULT" );
                break;
        }
        
        synchronized( fullDetailsProfiles ) {
            UserProfile currentFullDetailsProfileFromCache = fullDetailsProfiles.getFullDetailsUserProfile( ownLike.getSlug() );
            if( currentFullDetailsProfileFromCache != null ) {
                boolean shouldSendCacheChangedIntent = false;
                
                switch( currentFullDetailsProfileFromCache.getVoteIdentifier() ) {
                    
                    case NO_VOTE:
                        currentFullDetailsProfileFromCache.setVoteIdentifier( VoteIdentifier.LIKE );
                        shouldSendCacheChangedIntent = true;
                        break;
                    
                    case LIKE_ME:
                        currentFullDetailsProfileFromCache.setVoteIdentifier( VoteIdentifier.MATCH );
                        shouldSendCacheChangedIntent = true;
                        break;
                    
                    default:
                    
                        break;
                    
                }
                
                if( shouldSendCacheChangedIntent ) {
                    
                    fullDetailsProfiles.updateEntry(
                            currentFullDetailsProfileFromCache
                    );
    
                    final Intent mIntent = new Intent( "NOTIF_CACHED_FULL_DETAILS_USER_PROFILE_CHANGED" );
                    mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", currentFullDetailsProfileFromCache.getSlug() );
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() )
                                         .sendBroadcast( mIntent );
                }
            }else{
                fullDetailsProfiles.remove( ownLike.getSlug() );
            }
        }
    }
    
    /**
     * Marks one promo tile item redeemed or not, stores all events as JSON under the current
     * user's slug and broadcasts the item position. The first event whose name matches and whose
     * item at position has the same voucher code is updated; later events are not looked at.
     */
    public void setPromoTileItemRedeemed( String eventName, int position, PromoTileItem promoTileItem, boolean redeemed ) {
        
        // Nothing loaded, or an empty first slot: there is nothing to update.
        if( promoTileEvents == null || promoTileEvents.length <= 0 || promoTileEvents[ 0 ] == null ) {
            return;
        }
        
        for( PromoTileEvent promoTileEvent : promoTileEvents ) {
            if( promoTileEvent == null ||
                !promoTileEvent.getEventName()
                               .equals( eventName ) ||
                position < 0 ||
                promoTileEvent.getPromoTileItems().length <= 0 ||
                !promoTileEvent.getPromoTileItems()[ position ]
                        .getVoucherCode()
                        .equals( promoTileItem.getVoucherCode() ) ) {
                continue;
            }
            promoTileEvent.getPromoTileItems()[ position ]
                    .setRedeemed( redeemed );
            
            // The whole array is serialized, not just the changed item, so the stored JSON mirrors
            // the in-memory events; initializePromoTileEvents reads it back to restore redeemed
            // flags.
            ObjectMapper mapper = new ObjectMapper();
            mapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
            JsonNode jsonNode = mapper.valueToTree( promoTileEvents );
            SharedPreferencesManager.getInstance()
                                    .setPromoTileEventsJson( currentUser.getSlug(), jsonNode.toString() );
            
            final Intent mIntent = new Intent( "NOTIF_CACHED_PROMO_TILE_ITEM_CHANGED" );
            mIntent.putExtra( "PROMO_TILE_CHANGED_ITEMS_POSITION", position );
            LocalBroadcastManager.getInstance( MyApplication.getInstance() )
                                 .sendBroadcast( mIntent );
            
            break;
        }
    }
    
    /**
     * Marks incoming gallery requests of the slug's conversation as responded; the intent goes out
     * only when the messages response reports a change.
     */
    void markConversationGalleryRequestsResponded( String slug ) {
        synchronized( conversationMessagesCache ) {
            final ConversationMessagesResponse conversationMessagesResponseBySlug = conversationMessagesCache.getConversationMessagesResponseBySlug( slug );
            
            if( conversationMessagesResponseBySlug != null ) {
                if( conversationMessagesResponseBySlug.markAllIncomingGalleryRequestsAsResponded() ) {
                    
                    Logger.log( "DataCachingManager", "chatMessagesCachingDebug:     " +
                                                      "markCachedConversationAsReadByMe() - " +
                                                      "throwing intent with slug " +
                                                      slug );
                    
                    final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED" );
                    mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", slug );
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
                }
            }
        }
    }
    
    public void setUnreadCount( int unreadCount ) {
    
        this.unreadCount = unreadCount;
    }
    
    /**
     * Sets the unread count from the unread messages of the cached conversations, the help bot's
     * left out as the unread-messages sheet leaves it out.
     */
    private void countUnreadMessages() {
        
        // Example: rows with unread 2 and 0, plus the help bot with 5, give a count of 2.
        int count = 0;
        synchronized( conversationResponses ) {
            for( Object conversation : conversationResponses ) {
                if( !isHelpBotSlug( ((ConversationResponse) conversation).getSlug() ) ) {
                    count += ((ConversationResponse) conversation).getUnread();
                }
            }
        }
        setUnreadCount( count );
    }
    
    /**
     * Clears the like, like-me, matches and visitors lists with broadcasts; the bookmark lists are
     * not included.
     */
    public void clearAllInboundLists() {
        
        clearLikeList( true );
        clearLikeMeList( true );
        clearMatchesList( true );
        clearVisitorsList( true );
    }
    
    /**
     * Moves a newly matched profile: out of the like list, recording its activity date there, out
     * of like-me, then into the matches list as a socket insert that broadcasts. A null or empty
     * slug is ignored.
     */
    void handleUserMatchedInCachedLists( UserProfile matchedUser ) {
        
        if( matchedUser == null || matchedUser.getSlug() == null || matchedUser.getSlug().isEmpty() ) {
            return;
        }
        
        synchronized( likeProfiles ) {
            for( int i = 0; i < likeProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)likeProfiles.get( i );
                
                if( currentUser.getSlug().equals( matchedUser.getSlug() ) ) {
                    
                    throwIntentThatListChanged( UserListTypeIdentifier.LIKE );
                    likeProfiles.remove( i );
                    
                    // The match's creation date wins over the profile's lastActionDate when it is
                    // later. Example: created 15:00 with lastActionDate 14:00 records 15:00 as
                    // MATCHES_LIST_EVENT_DATE; created 13:00 records 14:00 as
                    // MATCHES_LIST_LAST_ACTION_DATE. This happens only when the profile was found
                    // in the like list.
                    Date newMatchSortDate = getSortDate( UserListTypeIdentifier.MATCHES, matchedUser );
                    Date oldLastActionAt = matchedUser.getLastActionDate();
                    
                    if( newMatchSortDate != null &&
                        (oldLastActionAt == null ||
                         newMatchSortDate.after( oldLastActionAt )) ) {
                        updateUsersLastActionDateIfNeeded(
                                matchedUser.getSlug(),
                                newMatchSortDate,
                                LastActionSourceIdentifier.MATCHES_LIST_EVENT_DATE
                        );
                    }else if( oldLastActionAt != null ) {
                        updateUsersLastActionDateIfNeeded(
                                matchedUser.getSlug(),
                                oldLastActionAt,
                                LastActionSourceIdentifier.MATCHES_LIST_LAST_ACTION_DATE
                        );
                    }
                    break;
                }
            }
        }
        
        synchronized( likeMeProfiles ) {
            for( int i = 0; i < likeMeProfiles.size(); i++ ) {
                UserProfile currentUser = (UserProfile)likeMeProfiles.get( i );
                
                if( currentUser.getSlug().equals( matchedUser.getSlug() ) ) {
                    throwIntentThatListChanged( UserListTypeIdentifier.LIKE_ME );
                    likeMeProfiles.remove( i );
                    
                    break;
                }
            }
        }
        
        cacheProfileInListByType( matchedUser, UserListTypeIdentifier.MATCHES, true );
    }
    
    /**
     * Maps a list type to its change action and queues the intent; a type without a case sends
     * nothing. Delivery is asynchronous, so callers can send it while holding a list lock and
     * before they change the list.
     */
    public void throwIntentThatListChanged( UserListTypeIdentifier listTypeIdentifier ) {
        
        Intent mIntent = null;
        
        switch( listTypeIdentifier ) {
            
            case RADAR:
                mIntent = new Intent( "NOTIF_CACHED_RADAR_PROFILES_LIST_CHANGED" );
    
                Logger.log( "DataCachingManager", "RadarListDebug:     " +
                                                  "throwIntentThatListChangedByListTypeIdentifier" );
                break;
            case LIKE:
                mIntent = new Intent( "NOTIF_CACHED_LIKE_PROFILES_LIST_CHANGED" );
                break;
            case LIKE_ME:
                mIntent = new Intent( "NOTIF_CACHED_LIKE_ME_PROFILES_LIST_CHANGED" );
                break;
            case VISITORS:
                mIntent = new Intent( "NOTIF_CACHED_VISITORS_PROFILES_LIST_CHANGED" );
                break;
            case MATCHES:
                mIntent = new Intent( "NOTIF_CACHED_MATCHES_PROFILES_LIST_CHANGED" );
                break;
            case BLOCKED:
                mIntent = new Intent( "NOTIF_CACHED_BLOCKED_PROFILES_LIST_CHANGED" );
                break;
            case EYECATCHER:
                mIntent = new Intent( "NOTIF_CACHED_EYECATCHER_PROFILES_LIST_CHANGED" );
                break;
            case SEARCH:
                mIntent = new Intent( "NOTIF_CACHED_SEARCH_PROFILES_LIST_CHANGED" );
                break;
            case MATCH_GAME:
                mIntent = new Intent( "NOTIF_CACHED_MATCH_GAME_PROFILES_LIST_CHANGED" );
                break;
            case BOOKMARK:
                mIntent = new Intent( "NOTIF_CACHED_BOOKMARK_PROFILES_LIST_CHANGED" );
                break;
            case BOOKMARK_ME:
                mIntent = new Intent( "NOTIF_CACHED_BOOKMARK_ME_PROFILES_LIST_CHANGED" );
                break;
            case GALLERY_REQUEST:
                mIntent = new Intent( "NOTIF_CACHED_GALLERY_REQUESTS_PROFILES_LIST_CHANGED" );
                break;
            case GALLERY_ACCESS:
                mIntent = new Intent( "NOTIF_CACHED_GALLERY_ACCESS_PROFILES_LIST_CHANGED" );
                break;
            case CONVERSATION_PROPOSAL:
                mIntent = new Intent( "NOTIF_CACHED_CONVERSATION_PROPOSAL_PROFILES_LIST_CHANGED" );
                break;
            default:
                break;
        }
        
        if( mIntent != null ) {
            LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
        }
    }
    
    void clearSearchList( boolean broadcast ) {
        synchronized( searchProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.SEARCH.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.SEARCH.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.SEARCH );
            searchProfiles.clear();
        }
    }
    
    /**
     * Handles a block. The slug is purged from the lists, which also removes it from blockedSlugs,
     * and then added back unless the username starts with "#". With 90 or more cached blocked
     * profiles the user is put first with a creation date of synced now; with fewer,
     * requestBlockedUsersList(90, 0, false) is called instead of inserting.
     */
    void handleUserBlockedInCachedLists( UserProfile blockedUser ) {
        
        Logger.log( "DataCachingManager", "blockDebug:    handleUserBlockedInCachedLists()" );
        
        if( blockedUser == null ) {
            return;
        }
        
        Logger.log( "DataCachingManager", "blockDebug:    handleUserBlockedInCachedLists()" +
                                          " - blockedUser = " + blockedUser.getUsername() );
        
        removeUserFromAllCachedLists( blockedUser.getSlug() );
        
        synchronized( blockedSlugs ) {
            if( !blockedUser.getUsername().startsWith( "#" ) ) {
                blockedSlugs.add( blockedUser.getSlug() );
            }
        }
        
        if( blockedProfiles.size() >= 90 ) {
            blockedUser.setCreatedAt( new Date( AppConfigService.getInstance().getSyncedTimeMillis( true ) ) );
            synchronized( blockedProfiles ) {
                blockedProfiles.add( 0, blockedUser );
            }
        } else {
            DataService.getInstance()
                       .requestBlockedUsersList( 90, 0, false );
        }
    }
    
    /**
     * Applies a message to the first conversation row that matches and reports whether one did. A
     * message with a pending-dispatch id becomes the row's pending message; otherwise it becomes
     * the last message, and a pending message older than it is dropped. The row's timestamp
     * follows the newer of the two, and a changed timestamp re-sorts the row.
     */
    public synchronized boolean updateMessageOfExistingConversationResponseAndReportSuccess(
            MessageStructure messageToStoreOnConversationResponse,
            String slug,
            boolean isInitialMessageNotPendingAnymore,
            boolean isMarketingType,
            boolean throwParentConversationIntent ) {
    
        final ArrayList<ConversationResponse> conversationResponses = getConversationResponses();
    
        synchronized( conversationResponses ) {

            Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                              "updateMessageOfExistingConversationResponseAndReportSuccess" );
    
            for( ConversationResponse currentConversationResponse : conversationResponses ) {
            
                // && binds tighter than ||, so a row matches when its marketing flag equals
                // isMarketingType and the conversation ids are equal, or when slug is non-empty,
                // equals the row's slug and the message is not a marketing message, or when the
                // message is a marketing message and the row is the marketing channel.
                if( currentConversationResponse.getIsMarketingChannel() == isMarketingType &&
                    currentConversationResponse.getConversationId() == messageToStoreOnConversationResponse.getConversationId() ||
                    slug != null && !slug.isEmpty() && slug.equals( currentConversationResponse.getSlug() ) &&
                    ChatMessageTypeIdentifier.fromInt( messageToStoreOnConversationResponse.getType() ) != ChatMessageTypeIdentifier.MARKETING_MESSAGE ||
                    ChatMessageTypeIdentifier.fromInt( messageToStoreOnConversationResponse.getType() ) == ChatMessageTypeIdentifier.MARKETING_MESSAGE &&
                    currentConversationResponse.getIsMarketingChannel() ) {
    
                    if( messageToStoreOnConversationResponse.getPendingDispatchMessageId() != null && !messageToStoreOnConversationResponse.getPendingDispatchMessageId().isEmpty() ) {
                        currentConversationResponse.setLastPendingDispatchMessage( messageToStoreOnConversationResponse );
                    }else{
                        currentConversationResponse.setLast_message(
                                messageToStoreOnConversationResponse
                        );
                        if( currentConversationResponse.getLast_message() != null &&
                            currentConversationResponse.getLastPendingDispatchMessage() != null &&
                            currentConversationResponse.getLast_message().getDateCreatedAt().after( currentConversationResponse.getLastPendingDispatchMessage().getDateCreatedAt() ) ) {
                            currentConversationResponse.setLastPendingDispatchMessage( null );
                        }
                    }
    
                    // A message newly counted in the conversation raises the message count. One
                    // that is neither master nor marketing also raises unread, recounts the total
                    // and may advance lastActionAt and the slug's activity date.
                    if( isInitialMessageNotPendingAnymore ) {
                        
                        currentConversationResponse.setMessagesCount(
                                currentConversationResponse.getMessagesCount() + 1
                        );
                        
                        if( !messageToStoreOnConversationResponse.isMaster() &&
                            ChatMessageTypeIdentifier.fromInt( messageToStoreOnConversationResponse.getType() ) != ChatMessageTypeIdentifier.MARKETING_MESSAGE ) {
                            
                            currentConversationResponse.setUnread(
                                    currentConversationResponse.getUnread() + 1
                            );
                            countUnreadMessages();
                            
                            if( messageToStoreOnConversationResponse.getDateCreatedAt().after( currentConversationResponse.getLastActionAt() ) ) {
                                currentConversationResponse.setLastActionAt( messageToStoreOnConversationResponse.getDateCreatedAt() );
                                
                                updateUsersLastActionDateIfNeeded(
                                        slug,
                                        messageToStoreOnConversationResponse.getDateCreatedAt(),
                                        LastActionSourceIdentifier.CHAT_CONVERSATIONS_LIST_LAST_MESSAGE_DATE
                                );
                            }
                        }
                    }
                    
                    // the conversation is sorted by its newest message, pending or sent
                    long referenceTimestamp;
                    // Example: a last message at 10:00:05 and a pending message at 10:00:09 give
                    // the pending message's Unix seconds; with no pending message the last
                    // message's seconds are used.
                    if( currentConversationResponse.getLastPendingDispatchMessage() == null ) {
                        referenceTimestamp = AppUtils.toUnixSeconds( currentConversationResponse.getLast_message()
                                                                               .getDateCreatedAt() );
                    }else if( currentConversationResponse.getLast_message() == null ) {
                        referenceTimestamp = AppUtils.toUnixSeconds( currentConversationResponse.getLastPendingDispatchMessage()
                                                                               .getDateCreatedAt() );
                    }else{
                        if( currentConversationResponse.getLast_message().getDateCreatedAt().after( currentConversationResponse.getLastPendingDispatchMessage().getDateCreatedAt() ) ) {
                            referenceTimestamp = AppUtils.toUnixSeconds( currentConversationResponse.getLast_message()
                                                                                   .getDateCreatedAt() );
                        }else{
                            referenceTimestamp = AppUtils.toUnixSeconds( currentConversationResponse.getLastPendingDispatchMessage()
                                                                                   .getDateCreatedAt() );
                        }
                    }
                    // Re-sorting removes this row from the list being iterated and inserts it
                    // again; the method returns before the loop would advance. loadedWithoutOffset
                    // true selects the front-to-back placement search.
                    if( referenceTimestamp != currentConversationResponse.getTimestamp() ) {
                        currentConversationResponse.setTimestamp(
                                referenceTimestamp
                        );
            
                        cacheConversationResponse(
                                currentConversationResponse,
                                true,
                                true
                        );
                    }

                    // A gallery-request response triggers reloads through DataService: master
                    // messages for a master message, otherwise slave messages plus this
                    // conversation.
                    if(
                            ChatMessageTypeIdentifier.fromInt( messageToStoreOnConversationResponse.getType() ) == ChatMessageTypeIdentifier.GALLERY_REQUEST_RESPONSE
                    ) {
    
                        if( messageToStoreOnConversationResponse.isMaster() ) {
                            
                            DataService.getInstance()
                                       .requestMasterMessages();
                        }else{
                            DataService.getInstance()
                                       .requestSlaveMessages();
    
                            DataService.getInstance()
                                       .requestConversation(
                                               currentConversationResponse.getSlug(),
                                               false
                                       );
                        }
                    }
    
                    if( throwParentConversationIntent ) {
                        final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
                        LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
    
                        Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                          "updateMessageOfExistingConversationResponseAndReportSuccess() - " +
                                                          "throwing intent CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
                    }
                    return true;
                }
            }
        }
        return false;
    }
    
    /**
     * Records a pending slug, then purges it from the lists after releasing the pendingSlugs lock.
     */
    void addPendingSlug( String slug ) {
        synchronized( pendingSlugs ) {
            pendingSlugs.add( slug );
        }
        removeUserFromAllCachedLists( slug );
    }
    
    /**
     * Keeps the later of the stored and offered date per slug and broadcasts the slug and source
     * when it changes. An equal date is not stored again, because before() is strict. Example:
     * stored 10:00, an offered 09:00 is ignored and an offered 10:05 replaces it and broadcasts. A
     * null slug or date does nothing.
     */
    public void updateUsersLastActionDateIfNeeded(
            String slug,
            Date lastActionDate,
            LastActionSourceIdentifier lastActionSourceIdentifier ) {
        synchronized( lastActionCache ) {
            if( slug != null && lastActionDate != null ) {
                final LastActionCachingWrapper lastActionCachingWrapper = (LastActionCachingWrapper)lastActionCache.get( slug );
                if( lastActionCachingWrapper == null ||
                    lastActionCachingWrapper.getLastActionDate() == null ||
                    lastActionCachingWrapper.getLastActionDate().before( lastActionDate ) ) {
    
                    Logger.log( "DataCachingManager", "socketWakeupDebug:     " +
                                                      "updateUsersLastActionDateIfNeeded()" +
                                                      " - slug = " + slug +
                                                      " | lastActionSourceIdentifier = " + lastActionSourceIdentifier.name() );
                    
                    lastActionCache.put(
                            slug,
                            new LastActionCachingWrapper(
                                    lastActionDate,
                                    lastActionSourceIdentifier
                            )
                    );
                    
                    final Intent mIntent = new Intent( "NOTIF_CACHED_USERS_LAST_ACTION_AT_CHANGED" );
                    mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", slug );
                    // The source enum goes in as a Serializable extra.
                    mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data_Extra", lastActionSourceIdentifier );
                    
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() )
                                         .sendBroadcast( mIntent );
                }
            }
        }
    }
    
    void clearVisitorsList( boolean broadcast ) {
        synchronized( visitorsProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.VISITORS.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.VISITORS.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.VISITORS );
            visitorsProfiles.clear();
        }
    }
    
    void removePendingSlug( String slug ) {
        synchronized( pendingSlugs ) {
            pendingSlugs.remove( slug );
        }
    }
    
    /**
     * Clears display names and secondary values, each under its own lock.
     */
    public void clearSlugCaches() {
        
        synchronized( slugDisplayNames ) {
            slugDisplayNames.clear();
        }

        synchronized( slugSecondaryValues ) {
            slugSecondaryValues.clear();
        }
    }
    
    /**
     * Handles an unblock. The profile leaves the blocked list and blockedSlugs, the radar is
     * flagged dirty, and the visitors, radar, search, eyecatcher and both gallery lists are marked
     * for reload, each with a broadcast. The profile is not re-inserted anywhere; its vote adds
     * the like, matches or like-me list to the reload, and other votes add none.
     */
    void handleUserUnblockedInCachedLists( UserProfile unblockedUser ){
        if( unblockedUser == null ){
            return;
        }
        
        synchronized( blockedProfiles ){
            for( int i = 0; i < blockedProfiles.size(); i++ ){
                UserProfile currentUser = (UserProfile)blockedProfiles.get( i );
                if( currentUser.getSlug().equals( unblockedUser.getSlug() ) ){
                    throwIntentThatListChanged( UserListTypeIdentifier.BLOCKED );
                    blockedProfiles.remove( i );
                    break;
                }
            }
        }
    
        synchronized( blockedSlugs ) {
            blockedSlugs.remove( unblockedUser.getSlug() );
        }
    
        radarDirty.set( true );
        
        markListNeedsRefresh( UserListTypeIdentifier.VISITORS );
        markListNeedsRefresh( UserListTypeIdentifier.RADAR );
        markListNeedsRefresh( UserListTypeIdentifier.SEARCH );
        markListNeedsRefresh( UserListTypeIdentifier.EYECATCHER );
        markListNeedsRefresh( UserListTypeIdentifier.GALLERY_ACCESS );
        markListNeedsRefresh( UserListTypeIdentifier.GALLERY_REQUEST );
        switch( unblockedUser.getVoteIdentifier() ) {
            case LIKE: markListNeedsRefresh( UserListTypeIdentifier.LIKE ); break;
            case MATCH: markListNeedsRefresh( UserListTypeIdentifier.MATCHES ); break;
            case LIKE_ME: markListNeedsRefresh( UserListTypeIdentifier.LIKE_ME ); break;
        }
    }
    
    /**
     * Empties the marketing list, resets marketingTimestamp to 0 and flags marketing dirty,
     * locking marketingTimestamp inside marketingMessageContents.
     */
    void clearMarketingMessages( boolean broadcast ) {
        synchronized( marketingMessageContents ) {
            
            marketingDirty.set( true );
            
            marketingMessageContents.clear();
            synchronized( marketingTimestamp ) {
                marketingTimestamp.setTime( 0L );
                if( broadcast ) {
                    final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_MARKETING_MESSAGES_LIST_CHANGED" );
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
        
                    Logger.log( "DataCachingManager", "chatMessagesCachingDebug:     " +
                                                      "clearCachedConversationResponsesList() - " +
                                                      "throwing intent" );
                }
            }
        }
    }
    
    /**
     * Refreshes the full profile with the unlocked one and sets the unlocked flag in place on the
     * matching like-me and visitors entries, broadcasting each list where a match was found.
     */
    void handleUserUnlockedInCachedLists( UserProfile unlockedUser ){
        if( unlockedUser == null ){
            return;
        }
        
        Logger.log( "DataCachingManager", "unlockingDebug:     " +
                                          "handleUserUnlockedInCachedLists(" +
                                          "unlockedUser = " + unlockedUser.getUsername() + ")" );
        
        synchronized( fullDetailsProfiles ) {
            fullDetailsProfiles.updateEntry( unlockedUser );
        }
        
        synchronized( likeMeProfiles ){
            for( int i = 0; i < likeMeProfiles.size(); i++ ){
                UserProfile currentUser = (UserProfile)likeMeProfiles.get( i );
    
                if( currentUser.getSlug().equals( unlockedUser.getSlug() ) ) {
    
                    Logger.log( "DataCachingManager", "unlockingDebug:     " +
                                                      "handleUserUnlockedInCachedLists(" +
                                                      "unlockedUser = " + unlockedUser.getUsername() + ")" +
                                                      " - found user in like-me-list" +
                                                      " - was unlockedBefore? " +
                                                      (((UserProfile)likeMeProfiles.get( i )).isUnlocked())
                    );
                    
                    ((UserProfile)likeMeProfiles.get( i )).setIs_unlocked( true );
    
                    throwIntentThatListChanged( UserListTypeIdentifier.LIKE_ME );
        
                    break;
                }
            }
        }
    
        synchronized( visitorsProfiles ){
            for( int i = 0; i < visitorsProfiles.size(); i++ ){
                UserProfile currentUser = (UserProfile)visitorsProfiles.get( i );
    
                if( currentUser.getSlug().equals( unlockedUser.getSlug() ) ) {
    
                    Logger.log( "DataCachingManager", "unlockingDebug:     " +
                                                      "handleUserUnlockedInCachedLists(" +
                                                      "unlockedUser = " + unlockedUser.getUsername() + ")" +
                                                      " - found user in visitors-list" +
                                                      " - was unlockedBefore? " +
                                                      (((UserProfile)visitorsProfiles.get( i )).isUnlocked())
                    );
                    
                    ((UserProfile)visitorsProfiles.get( i )).setIs_unlocked( true );
        
                    throwIntentThatListChanged( UserListTypeIdentifier.VISITORS );
        
                    break;
                }
            }
        }
    }
    
    /**
     * Whether any status code was recorded for the slug, read without a lock; a null slug gives
     * false.
     */
    public boolean hasStatusCode( String slug ) {
        if( slug != null ) {
            return statusCodes.containsKey( slug );
        }
        return false;
    }
    
    /**
     * True when the oldest pending message for the slug is at most ageCapMillis old. Example:
     * created 12:00:00.000, now 12:00:04.000 and a cap of 5000 give true; at 12:00:05.001 the
     * result is false. A Calendar for any locale still returns epoch milliseconds, so the locale
     * doesn't shift the comparison, which uses the device clock rather than synced time.
     */
    public boolean hasRecentPendingMessage( final String slug, final long ageCapMillis ) {
        synchronized( pendingDispatchMessages ) {

            if( pendingDispatchMessages.containsKey( slug ) &&
                pendingDispatchMessages.get( slug ) != null &&
                ((List) pendingDispatchMessages.get( slug )).size() > 0 &&
                Calendar.getInstance( Locale.GERMANY ).getTimeInMillis()
                - ((MessageStructure) ((List) pendingDispatchMessages
                        .get( slug )).get( 0 )).getDateCreatedAt().getTime()
                        <= ageCapMillis ) {
                return true;
            }

            return false;
        }
    }
    
    public boolean isHiddenSlug( String slug ) {
        
        synchronized( hiddenSlugs ) {
            return hiddenSlugs.contains( slug );
        }
    }
    
    public boolean hasBlockedProfiles() {
        
        synchronized( blockedProfiles ) {
            return blockedProfiles.size() > 0;
        }
    }
    
    /**
     * Loads promo tile events from the bundled asset, carries over redeemed flags saved for the
     * current user and replaces promoTileEvents. Then, for each event whose window contains now,
     * the first item whose own window contains now is redeemed through DataService. A failure
     * while loading is reported to CrashReporter and leaves the previous events in place, and the
     * redeem pass still runs on them.
     */
    public void initializePromoTileEvents() {
    
        Logger.log( "DataCachingManager", "promoTileDebug:    initializePromoTileEvent()" );
        
        try{
            // The asset supplies the events themselves; the stored JSON only contributes redeemed
            // flags.
            InputStream is = MyApplication.getInstance().getAssets().open( "promotilecontent/promo_tile_content.json" );
            ObjectMapper objectMapper = new ObjectMapper();
            objectMapper.configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false );
            // Unknown JSON fields are ignored, and a single object is read as a one-element array.
            objectMapper.configure( DeserializationFeature.ACCEPT_SINGLE_VALUE_AS_ARRAY, true );
            PromoTileEvent[] promoTileEventResponses = objectMapper.readValue( is, PromoTileEvent[].class );
            SharedPreferencesManager.getInstance()
                                    .clearSpecialEventCodeRedeemedSinglesDay2020();
            String promoTileEventJson = SharedPreferencesManager.getInstance()
                                                                .getPromoTileEventsJson( currentUser.getSlug() );
            if( promoTileEventJson != null ){
                // take over the redeemed state stored locally for matching events and items
                PromoTileEvent[] promoTileEventsLocal = objectMapper.readValue( promoTileEventJson, PromoTileEvent[].class );
                // Matching relies on the equals methods of PromoTileEvent and PromoTileItem; every
                // matching local item copies its redeemed flag onto the fresh one.
                if( promoTileEventsLocal != null && promoTileEventResponses.length > 0 && promoTileEventsLocal.length > 0 ){
                    for( PromoTileEvent promoTileEventResponse : promoTileEventResponses ){
                        for( PromoTileEvent promoTileEventLocal : promoTileEventsLocal ){
                            if( promoTileEventResponse.equals( promoTileEventLocal ) && promoTileEventResponse.getPromoTileItems() != null &&
                                promoTileEventResponse.getPromoTileItems().length > 0 && promoTileEventLocal.getPromoTileItems() != null &&
                                promoTileEventLocal.getPromoTileItems().length > 0 ){
                                for( PromoTileItem promoTileItemResponse : promoTileEventResponse.getPromoTileItems() ){
                                    for( PromoTileItem promoTileItemLocal: promoTileEventLocal.getPromoTileItems() ){
                                        if( promoTileItemResponse.equals( promoTileItemLocal ) ){
                                            promoTileItemResponse.setRedeemed( promoTileItemLocal.isRedeemed() );
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            // Assigned only after the merge has finished, so a parse failure keeps the previous
            // events.
            promoTileEvents = promoTileEventResponses;
        }catch(Exception e){
            CrashReporter.report( e );
        }
        
        // Device time, not the synced time used by the list staleness checks.
        Date now = Calendar.getInstance().getTime();
        
        if( promoTileEvents != null && promoTileEvents.length > 0 && promoTileEvents[0] != null ){
            for( PromoTileEvent promoTileEvent : promoTileEvents ){
                if( promoTileEvent == null || promoTileEvent.getPromoTileItems() == null ){
                    continue;
                }
                Date eventStartAt, eventEndsAt;
                // The timezone flag picks the parser, parseIsoDateTime for device-timezone
                // timestamps and parseUtcDateTime otherwise; items make the same choice.
                if( promoTileEvent.getTimestampsReferToDeviceTimezone() ) {
                    eventStartAt = AppUtils.parseIsoDateTime( promoTileEvent.getEventStartDateString() );
                    eventEndsAt = AppUtils.parseIsoDateTime( promoTileEvent.getEventEndDateString() );
                }
                else {
                    eventStartAt = AppUtils.parseUtcDateTime( promoTileEvent.getEventStartDateString() );
                    eventEndsAt = AppUtils.parseUtcDateTime( promoTileEvent.getEventEndDateString() );
                }
                // Both bounds are exclusive, so an event that starts exactly now is not active
                // yet.
                if( eventStartAt.before( now ) && eventEndsAt.after( now ) ) {
                    for( int i = 0; i < promoTileEvent.getPromoTileItems().length; i++ ){
                        PromoTileItem promoTileItem = promoTileEvent.getPromoTileItems()[i];
                        Date startDateAt, endDateAt;
                        if( promoTileEvent.getTimestampsReferToDeviceTimezone() ) {
                            startDateAt = AppUtils.parseIsoDateTime( promoTileItem.getStartDateString() );
                            endDateAt = AppUtils.parseIsoDateTime( promoTileItem.getEndDateString() );
                        }
                        else {
                            startDateAt = AppUtils.parseUtcDateTime( promoTileItem.getStartDateString() );
                            endDateAt = AppUtils.parseUtcDateTime( promoTileItem.getEndDateString() );
                        }
                        if( startDateAt.before( now ) &&
                            endDateAt.after( now ) ) {
                            DataService.getInstance()
                                       .redeemPromoTileItem(
                                               promoTileItem.getVoucherCode(),
                                               promoTileEvent.getEventName(),
                                               i,
                                               promoTileItem,
                                               true
                                       );
                            // Per event, only the first item active now is redeemed.
                            break;
                        }
                    }
                }
            }
        }
    }
    
    /**
     * True when either gallery list has an entry; the two locks are taken one after the other, not
     * together.
     */
    public boolean hasGalleryRequestsOrAccess(){
        synchronized( galleryAccessProfiles ){
            if( galleryAccessProfiles.size() > 0 ){
                return true;
            }
        }
        synchronized( galleryRequestProfiles ){
            if( galleryRequestProfiles.size() > 0 ){
                return true;
            }
        }
        return false;
    }
    
    /**
     * The own account has a real (not anonymous) e-mail address that a confirmation can be sent to.
     */
    public boolean isVerifyEmailAvailable() {
        return currentUser != null && !currentUser.isEmailAnonymous() && currentUser.getEmail() != null && !currentUser.getEmail().isEmpty();
    }

    /**
     * A copy of the own data can be requested once someone is logged in.
     */
    public boolean isDataRequestAvailable() {
        return currentUser != null;
    }

    /**
     * With no current user, the e-mail counts as anonymous.
     */
    public boolean isCurrentUserEmailAnonymous(){
        
        if( currentUser != null ){
            return currentUser.isEmailAnonymous();
        }
        return true;
    }
    
    /**
     * Lets a slug through at most once per 5000 ms of synced time and records the time when it
     * does; a refused call leaves the stored time unchanged. Example: allowed at 10:00:00.000, a
     * call at 10:00:05.000 is refused because 5000 is not less than 5000, and one at 10:00:05.001
     * passes. A null or empty slug always passes.
     */
    public boolean isAllowedByRateLimit( String slug ) {
        if( slug != null && !slug.isEmpty() ) {
            synchronized( rateLimitTimes ) {
                Date lastTime = (Date)rateLimitTimes.get( slug );
                long now = AppConfigService.getInstance()
                                           .getSyncedTimeMillis( true );
                if( lastTime == null || (lastTime.getTime() + 5000L) < now ) {
                    rateLimitTimes.put( slug, new Date( now ) );
                    return true;
                }
            }
            return false;
        }else{
            return true;
        }
    }
    
    /**
     * Takes a profile URL, reduces it to its slug with extractSlugFromUrl and reports whether a
     * positive recorded code is other than 200, 204 or 500. Example: 404 gives true and 500 false,
     * while no recorded code defaults to 0 and gives false. A bare slug without the profile path
     * yields null and false.
     */
    public boolean hasErrorStatus( String slug ) {
        slug = extractSlugFromUrl( slug );
        if( slug != null ) {
            Integer statusCode = (Integer)statusCodes.getOrDefault( slug, 0 );
            if( statusCode != null && statusCode > 0 ) {
                return statusCode != 200 && statusCode != 204 && statusCode != 500;
            }
        }
        return false;
    }
    
    /**
     * Finds the cached payment process for a purchase, first by order id, then by comparing
     * DeviceInfo.sha1 of the purchase token with the stored receipt id. Iteration follows HashMap
     * order, so when several processes match, which one is returned is not defined. Returns null
     * when neither step matches.
     */
    public CatlopPaymentProcess findPaymentProcessByPurchase( Purchase purchase ) {
        String orderId = purchase.getOrderId();
        
        if( StringUtils.hasText( orderId ) ) {
            for( Map.Entry<Integer, CatlopPaymentProcess> entry : ((Map<Integer, CatlopPaymentProcess>) paymentProcesses)
                    .entrySet() ) {
                if( orderId.equals( entry.getValue()
                                         .getGoogleOrderId() ) ) {
                    return entry.getValue();
                }
            }
        }
        
        String receiptId = DeviceInfo.sha1( purchase.getPurchaseToken() );
        
        if( StringUtils.hasText( receiptId ) ) {
            for( Map.Entry<Integer, CatlopPaymentProcess> entry : ((Map<Integer, CatlopPaymentProcess>) paymentProcesses)
                    .entrySet() ) {
                if( receiptId.equals( entry.getValue()
                                           .getReceiptId() ) ) {
                    return entry.getValue();
                }
            }
        }
        
        return null;
    }
    
    public boolean isLoaded() {
        
        return loadedFlag;
    }
    
    /**
     * The live map, so changes made through it change the cache.
     */
    public HashMap getPaymentProcesses() {
        
        return paymentProcesses;
    }
    
    public boolean isMarketingPaused() {
        
        return marketingPausedFlag;
    }
    
    /**
     * Creates, updates or hands on the message's notification when campaignIsNotActiveYet or
     * campaignIsCurrentlyActive(true) holds. It then stores the message, replacing an entry with
     * the same message id, at the position that keeps the list newest first by campaign
     * notification date.
     */
    public void cacheMarketingMessage( MarketingMessageContent marketingMessageContent ) {
        synchronized( marketingMessageContents ) {
            if(
                    marketingMessageContent.campaignIsNotActiveYet()
                    ||
                    marketingMessageContent.campaignIsCurrentlyActive( true )
            ) {
                // A push time not yet passed gets a predefined notification created or updated;
                // otherwise the message goes to handleMarketingMessage.
                if( marketingMessageContent.campaignPushNotificationTimeHasNotPassedYet() ) {
                    PushNotificationHelper.createOrUpdatePredefinedNotification( marketingMessageContent );
                }else{
                    PushNotificationHelper.handleMarketingMessage( marketingMessageContent );
                }
            }
            
            // Removing by id first keeps a re-sent message from appearing twice.
            for( int i = 0; i < marketingMessageContents.size(); i++ ) {
                if( ((MarketingMessageContent) marketingMessageContents.get( i )).getMessageId() == marketingMessageContent.getMessageId() ) {
                    marketingMessageContents.remove( i );
                    break;
                }
            }
            
            if( marketingMessageContents.size() == 0 ) {
                marketingMessageContents.add( marketingMessageContent );
                return;
            }
            
            // keep the list sorted by notification date, newest first
            for( int i = 0; i < marketingMessageContents.size(); i++ ) {
                // Example: dates [May 8, May 4] and a new May 6: index 0 is not before May 6 and
                // index 1 is, so the new message goes in at 1.
                if( ((MarketingMessageContent) marketingMessageContents.get( i )).getCampaignNotificationDate()
                        .before( marketingMessageContent.getCampaignNotificationDate() ) ) {
                    marketingMessageContents.add( i, marketingMessageContent );
                    break;
                }else if( i == marketingMessageContents.size() - 1 ) { // end-point for the cycle if none of the objects in the list are older then the new message
                    marketingMessageContents.add( marketingMessageContent );
                    break;
                }
            }
        }
    }
    
    /**
     * Returns the live conversation list. Iterating callers have to lock on it themselves, as
     * updateMessageOfExistingConversationResponseAndReportSuccess does.
     */
    public ArrayList getConversationResponses() {
        synchronized( conversationResponses ) {
            return conversationResponses;
            
        }
    }
    
    public boolean isPaused() {
        
        return pausedFlag;
    }
    
    /**
     * Adds a message to an existing cached conversation, found by identifier and identifierType;
     * the cache returns the conversation's slug, or null when there is none. On success a
     * non-master message advances the slug's activity date, and a messages-list change is
     * broadcast with that slug.
     */
    public void addMessageToExistingCachedConversationMessagesResponse(
            MessageStructure messageToStore,
            String identifier,
            String identifierType ) {
        
        synchronized( conversationMessagesCache ) {
    
            String slugOfUsed = conversationMessagesCache.addNewMessageToCacheAndReturnSlugIfConversationExists(
                    messageToStore,
                    identifier,
                    identifierType
            );
    
            if( slugOfUsed != null && !slugOfUsed.isEmpty() ) {
    
                if( !messageToStore.isMaster() ) {
                    updateUsersLastActionDateIfNeeded(
                            slugOfUsed,
                            messageToStore.getDateCreatedAt(),
                            LastActionSourceIdentifier.CHAT_MESSAGES_LIST_LAST_MESSAGE_DATE
                    );
                }
    
                Logger.log( "DataCachingManager", "pendingDispatchMessageDebug:     " +
                                                  "addMessageToExistingCachedConversationMessagesResponseAndReportSuccess() - " +
                                                  "throwing intent with slug " +
                                                  identifierType );
    
                final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED" );
                mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", slugOfUsed );
                LocalBroadcastManager.getInstance( MyApplication.getInstance() )
                                     .sendBroadcast( mIntent );
            }
        }
    }
    
    public boolean isRadarDirty() {
        
        return radarDirty.get();
    }
    
    public Boolean getIsEyecatcher() {
        
        return isEyecatcher;
    }
    
    /**
     * Records a pending-dispatch message. It is appended to the slug's pending list and added to
     * the conversation's messages, creating a messages response if there is none, then applied to
     * the conversation row, or a new row is created. Locks follow the shared order of
     * pendingDispatchMessages, conversationMessagesCache, then conversationResponses, with the
     * manager lock held throughout.
     */
    public synchronized void addPendingDispatchMessageToCachedLists(
            UserProfile currentUser,
            MessageStructure pendingDispatchMessageStructure
    ) {
        
        synchronized( pendingDispatchMessages ) {
            synchronized( conversationMessagesCache ){
                synchronized( conversationResponses ) {
                    
                    // The per-slug list is only appended to, so its first entry is the oldest and
                    // its last the newest pending message. hasRecentPendingMessage reads index 0,
                    // and cacheConversationResponses and removePendingDispatchMessage read the
                    // last entry.
                    Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                      "addPendingDispatchMessageToCachedLists()" );
    
                    ((List) pendingDispatchMessages.computeIfAbsent(
                            currentUser.getSlug(),
                            (Function<String, List>) key -> new ArrayList()
                    )).add(
                            pendingDispatchMessageStructure
                    );
                }
    
                boolean shouldThrowIntent;
                
                // The cache call returns true when the conversation existed and took the message;
                // otherwise a new messages response is built from the message and the profile.
                if( conversationMessagesCache
                        .addPendingDispatchMessageToCacheIfConversationExistsAndReturnConversationId(
                                currentUser.getSlug(),
                                pendingDispatchMessageStructure
                        ) ) {
    
                    Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                      "addPendingDispatchMessageToCachedLists()" +
                                                      " - addPendingDispatchMessageToCacheIfConversationExistsAndReturnConversationId" +
                                                      " succeeded" );
    
                    shouldThrowIntent = true;
                }else{
                    Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                      "addPendingDispatchMessageToCachedLists()" +
                                                      " - addPendingDispatchMessageToCacheIfConversationExistsAndReturnConversationId" +
                                                      " failed" +
                                                      ", adding new conversationMessagesResponse manually next");
                    
                    shouldThrowIntent = conversationMessagesCache.cacheConversationMessagesResponseAndReportSuccess(
                        new ConversationMessagesResponse(
                            pendingDispatchMessageStructure,
                            currentUser
                        )
                    );
                }
                
                if( shouldThrowIntent ) {
    
                    final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED" );
                    mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", currentUser.getSlug() );
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
                }
    
                // The marketing flag comes from comparing the raw type with the ordinal of
                // MARKETING_MESSAGE. When no row matches, a row built from the message and profile
                // is placed through cacheConversationResponse.
                if( !updateMessageOfExistingConversationResponseAndReportSuccess(
                        pendingDispatchMessageStructure,
                        currentUser.getSlug(),
                        true,
                        ( pendingDispatchMessageStructure.getType() == ChatMessageTypeIdentifier.MARKETING_MESSAGE.ordinal() ),
                        true
                ) ){
        
                    Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                      "addPendingDispatchMessageToCachedLists()" +
                                                      " - updateMessageOfExistingConversationResponseAndReportSuccess" +
                                                      " failed" +
                                                      ", adding new ConversationResponse manually next" );
                    
                    cacheConversationResponse(
                            new ConversationResponse(
                                    pendingDispatchMessageStructure,
                                    currentUser
                            ),
                            true,
                            true
                    );
                }
            }
        }
    }
    
    /**
     * Finds a payment process not yet tied to a store purchase: not reported, status below 200,
     * with a product and provider, and no order id or receipt id. A null product matches any sku,
     * blockingPaymentID 0 matches any ID, and aborted processes qualify only when allowAborted is
     * set. provider is the receiver of equals. Returns the first match in HashMap order, or null.
     */
    public CatlopPaymentProcess getCachedEmptyGoogleCatlopPaymentProcess(
            String provider,
            String product,
            int blockingPaymentID, boolean allowAborted ) {
        for( Map.Entry<Integer, CatlopPaymentProcess> entry :  ((Map<Integer, CatlopPaymentProcess>) paymentProcesses)
                .entrySet() ) {
            if( entry.getValue() != null && !entry.getValue().isReported() &&
                entry.getValue().getStatus() < 200 &&
                entry.getValue().getProduct() != null &&
                entry.getValue().getProduct().getProvider() != null &&
                entry.getValue().getGoogleOrderId() == null &&
                entry.getValue().getProduct().getProduct() != null &&
                entry.getValue().getReceiptId() == null &&
                provider.equals( entry.getValue().getProduct().getProvider() ) &&
                (product == null || entry.getValue().getProduct().getProduct().equals( product )) &&
                (blockingPaymentID == 0 || blockingPaymentID == entry.getValue().getPaymentID()) &&
                (allowAborted || !entry.getValue().isAborted())
            ) {
                
                Logger.log( "DataCachingManager/PaymentDebug",
                            "getCachedEmptyGoogleCatlopPaymentProcess found."
                            + " payID: " + entry.getValue().getPaymentID()
                            + " blockingPaymentID: " + blockingPaymentID
                            + " sku: " + entry.getValue().getProduct().getProduct()
                            + " allowAborted? " + allowAborted
                            + " isAborted? " + entry.getValue().isAborted() );
                
                return entry.getValue();
            }
        }

        return null;
    }
    
    /**
     * True only when the argument and the current user's slug are both non-empty and equal.
     */
    public synchronized boolean isCurrentUserSlug( String slug ) {
        return slug != null && !slug.isEmpty() && currentUser != null && currentUser.getSlug() != null && !currentUser.getSlug().isEmpty() && slug.equals( currentUser.getSlug() );
    }
    
    /**
     * Null or empty slugs are not stored.
     */
    public void addIgnoredSlug( String slug ) {
        if( slug == null || slug.isEmpty() ) {
            return;
        }
        synchronized( ignoredSlugs ) {
            ignoredSlugs.add( slug );
        }
    }
    
    /**
     * Returns the own profile when the slug is the current user's, otherwise the full profile
     * cached for it; an empty or null slug gives null.
     */
    public UserProfile getFullDetailsOrCurrentProfile( String slug ) {
        
        if( slug == null || slug.isEmpty() ) {
            return null;
        }
        if( currentUser != null && currentUser.getSlug() != null && currentUser.getSlug().equals( slug ) ) {
            return currentUser;
        }
    
        synchronized( fullDetailsProfiles ) {
            return fullDetailsProfiles.getFullDetailsUserProfile( slug );
        }
    }
    
    /**
     * Entries of the like-me and visitors lists stay hidden until unlocked; a slug not in the
     * page's list, and every other page, is visible.
     */
    public boolean isPageVisibleForSlug( String slug, PageIdentifier pageIdentifier ) {
        // Only the like-me and visitors pages have a list to consult, and the first entry with the
        // slug decides.
        final ArrayList list = pageIdentifier == PageIdentifier.PAGE_LIKE_ME_LIST ? likeMeProfiles
                : pageIdentifier == PageIdentifier.PAGE_VISITORS_LIST ? visitorsProfiles : null;
        if( list == null || slug == null ) {
            return true;
        }
        synchronized( list ) {
            for( Object entry : list ) {
                if( entry instanceof UserProfile && slug.equals( ((UserProfile)entry).getSlug() ) ) {
                    return ((UserProfile)entry).isUnlocked();
                }
            }
        }
        return true;
    }
    
    /**
     * Stores the process as JSON before touching memory. The map holds the process only if
     * storePaymentProcess succeeded, and a failed store also removes an earlier copy under the
     * same ID. An exception is reported and returns false with the map unchanged.
     */
    public boolean cachePaymentProcess( CatlopPaymentProcess paymentProcess ) {
        try {
            JsonNode jsonNode = new ObjectMapper()
                    .configure( DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false )
                    .convertValue( paymentProcess, JsonNode.class );
            if( SharedPreferencesManager.getInstance()
                                        .storePaymentProcess( jsonNode.toString(), paymentProcess ) ) {
                paymentProcesses.put( paymentProcess.getPaymentID(), paymentProcess );
                return true;
            }else{
                paymentProcesses.remove( paymentProcess.getPaymentID() );
            }
        }catch( Throwable t ) {
            CrashReporter.report( t );
        }
        return false;
    }
    
    /**
     * Null for an empty or unknown slug.
     */
    public String getSlugDisplayName( String slug ){
        if( slug == null || slug.isEmpty() ) {
            return null;
        }
        synchronized( slugDisplayNames ){
            return (String)slugDisplayNames.get( slug );
        }
    }
    
    public boolean hasUnreadConversations() {
        
        return unreadCount > 0;
    }
    
    /**
     * Caches a conversation's messages and broadcasts when the cache accepts them. When
     * markedAsRead is set, the identifier's pending messages are added back into the freshly
     * cached conversation, creating a messages response from a cached profile where needed. After
     * the locks, the first non-null, non-master message in list order then advances the slug's
     * activity date.
     */
    void cacheConversationMessagesResponse(
            String conversationIdentifier,
            ConversationMessagesResponse conversationMessagesResponse,
            boolean markedAsRead ) {
        
        synchronized( pendingDispatchMessages ) {
            synchronized( conversationMessagesCache ) {
    
                if( conversationMessagesCache
                        .cacheConversationMessagesResponseAndReportSuccess( conversationMessagesResponse ) ) {
        
                    if( markedAsRead ) {
            
                        // The identifier is used as the slug key of pendingDispatchMessages.
                        List pendingDispatchMessagesForIdentifier = ((List) pendingDispatchMessages
                                .get( conversationIdentifier ));
            
                        if( pendingDispatchMessagesForIdentifier != null ) {
                            for( Object o : pendingDispatchMessagesForIdentifier ) {
                                MessageStructure pendingDispatchMessageStructure = (MessageStructure) o;
                
                                if( !conversationMessagesCache
                                        .addPendingDispatchMessageToCacheIfConversationExistsAndReturnConversationId(
                                                conversationIdentifier,
                                                pendingDispatchMessageStructure
                                        ) ) {
                                    UserProfile userProfile = getProfileBySlugFromAllLists( conversationIdentifier );
                                    if( userProfile != null ) {
                                        conversationMessagesCache.cacheConversationMessagesResponseAndReportSuccess(
                                                new ConversationMessagesResponse(
                                                pendingDispatchMessageStructure,
                                                userProfile
                                        ) );
                                    }else{
                                        final String chatBugAlert = "pendingDispatchCachingBugAlert:     " +
                                                                    "cacheConversationMessagesResponse()" +
                                                                    " - getUserProfileBySlugFromAllCachedLists(slug = " + conversationIdentifier + ")" +
                                                                    " did not deliver a profile";

                                        Logger.log( "DataCachingManager", chatBugAlert );
                                    }
                                }
                            }
                        }
                    }
        
                    final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED" );
                    // Without a slave-profile slug the intent goes out with no slug extra.
                    if( conversationMessagesResponse.getSlaveProfile() != null && conversationMessagesResponse.getSlaveProfile().getSlug() != null ) {
                        
                        mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", conversationMessagesResponse.getSlaveProfile().getSlug() );
                        
                        Logger.log( "DataCachingManager", "chatMessagesCachingDebug:     " +
                                                          "cacheConversationMessagesResponse() - " +
                                                          "throwing intent with slug " +
                                                          conversationMessagesResponse.getSlaveProfile().getSlug() );
                    }
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
                }
        
            }
        }
        
        if( markedAsRead && conversationMessagesResponse.getMessagesList() != null && !conversationIdentifier.isEmpty() ) {

            for( int i = 0; i < conversationMessagesResponse.getMessagesList().size(); i++ ) {
                MessageStructure msg = conversationMessagesResponse.getMessagesList().get( i );
                if( msg == null || msg.isMaster() ) {
                    continue;
                }
                updateUsersLastActionDateIfNeeded(
                        conversationIdentifier,
                        msg.getDateCreatedAt(),
                        LastActionSourceIdentifier.CHAT_MESSAGES_LIST_LAST_MESSAGE_DATE
                );
                break;
            }
        }
    }
    
    public String getSlugSecondaryValue( String slug ){
        if( slug == null || slug.isEmpty() ) {
            return null;
        }
        synchronized( slugSecondaryValues ){
            return (String)slugSecondaryValues.get( slug );
        }
    }
    
    public boolean isBlockedSlug( String slug ) {
        synchronized( blockedSlugs ) {
            return blockedSlugs.contains( slug );
        }
    }
    
    /**
     * Places one conversation row, replacing the row with the same slug and marketing flag. Active
     * marketing conversations go to the front, and other rows go to the end when not newer than
     * the last row, or into timestamp order otherwise. A username starting with "#" purges the
     * slug instead. The unread count is recomputed on every call, and the row's activity date is
     * offered to lastActionCache outside the list lock.
     */
    synchronized void cacheConversationResponse( ConversationResponse conversationResponse, boolean loadedWithoutOffset, boolean throwIntent ) {
        
        synchronized( conversationResponses ) {
            
            Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                              "_cacheConversationResponse" );
            
            if( conversationResponse != null ) {
                if( !conversationResponse.getUsername().startsWith( "#" ) ) {
                    Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                      "_cacheConversationResponse(" +
                                                      "conversation-ID = " + conversationResponse.getConversationId() + ")" );
    
                    // The break after remove keeps the for-each iterator from advancing over the
                    // changed list.
                    for( ConversationResponse currentConversationResponse : (ArrayList<ConversationResponse>) conversationResponses ) {
                        
                        if( currentConversationResponse.getSlug()
                                .equals( conversationResponse.getSlug() ) &&
                            currentConversationResponse.getIsMarketingChannel() == conversationResponse.getIsMarketingChannel() ) {
                            conversationResponses.remove( currentConversationResponse );
    
                            Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                              "_cacheConversationResponse()" +
                                                              " - deleted old entry for conversation-ID = " + conversationResponse.getConversationId() );
                            
                            break;
                        }
                    }
    
                    // Active means a marketing channel whose last message carries marketing
                    // content with a currently active campaign.
                    boolean isActiveMarketingConversation2 = conversationResponse.getIsMarketingChannel() &&
                                                             conversationResponse.getLast_message() != null &&
                                                             conversationResponse.getLast_message().getMarketingMessageContent() != null &&
                                                             conversationResponse.getLast_message().getMarketingMessageContent().campaignIsCurrentlyActive();
    
                    if( conversationResponses.isEmpty() ) {
    
                        Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                          "_cacheConversationResponse()" +
                                                          " - list was empty, added conversation with username = " + conversationResponse.getUsername() );
    
                        conversationResponses.add( conversationResponse );
    
                    } else if( isActiveMarketingConversation2 ) {
        
                        conversationResponses.add( 0, conversationResponse );
        
                    }else {
    
                        ConversationResponse oldestConversationResponse = (ConversationResponse) conversationResponses.get( conversationResponses.size() - 1 );
                        // The last row is the oldest, and a row at most as new goes after it.
                        if( oldestConversationResponse.getTimestamp() >= conversationResponse.getTimestamp() ) {
        
                            Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                              "_cacheConversationResponse()" +
                                                              " - newConversation was older than list, added conversation with username = " + conversationResponse.getUsername() );
        
                            conversationResponses.add( conversationResponse );
        
                        } else {
            
                            // With a single row, the new one goes behind it only if that row is an
                            // active marketing conversation, which keeps such rows at the front.
                            if( conversationResponses.size() == 1 ) {
                
                                ConversationResponse singleConversationResponse = (ConversationResponse) conversationResponses.get( 0 );
                                boolean isActiveMarketingConversation = singleConversationResponse.getIsMarketingChannel() &&
                                                                        singleConversationResponse.getLast_message() != null &&
                                                                        singleConversationResponse.getLast_message().getMarketingMessageContent() != null &&
                                                                        singleConversationResponse.getLast_message().getMarketingMessageContent().campaignIsCurrentlyActive();
            
                                if( isActiveMarketingConversation ){
                                    Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                                      "_cacheConversationResponse()" +
                                                                      " - newConversation was younger than list, list had only 1 object," +
                                                                      " but this was an active marketing-tile" +
                                                                      ", added conversation with username = " + conversationResponse.getUsername() +
                                                                      " at last position" );
                
                                    conversationResponses.add( conversationResponse );
                                
                                } else {
                
                                    Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                                      "_cacheConversationResponse()" +
                                                                      " - newConversation was younger than list, list had only 1 object," +
                                                                      " but this was NOT an active marketing-tile" +
                                                                      ", added conversation with username = " + conversationResponse.getUsername() +
                                                                      " at first position" );
                
                                    conversationResponses.add( 0, conversationResponse );
                                }
            
                            } else {
                
                                // Back-to-front search: insert right after the nearest row that is
                                // newer or is an active marketing row; reaching index 0 without
                                // one puts the new row first.
                                if( !loadedWithoutOffset ) {
                    
                                    for( int i = conversationResponses.size() - 2; i >= 0; i-- ) {
                        
                                        ConversationResponse prevConversationResponse2 = (ConversationResponse) conversationResponses.get( i );
                        
                                        boolean isActiveMarketingConversation3 = prevConversationResponse2.getIsMarketingChannel() &&
                                                                                prevConversationResponse2.getLast_message() != null &&
                                                                                prevConversationResponse2.getLast_message().getMarketingMessageContent() != null &&
                                                                                prevConversationResponse2.getLast_message().getMarketingMessageContent().campaignIsCurrentlyActive();
                        
                                        if( isActiveMarketingConversation3 || prevConversationResponse2.getTimestamp() > conversationResponse.getTimestamp() ) {
                            
                                            Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                                              "_cacheConversationResponse()" +
                                                                              " - newConversation with username = " + conversationResponse.getUsername() +
                                                                              " added at position" + i );
        
                                            conversationResponses.add( i + 1, conversationResponse );
                            
                                            break;
                                        }
                        
                                        if( i == 0 ) { // end-point for the cycle if none of the objects in the list are younger then the new conversation
                            
                                            Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                                              "_cacheConversationResponse()" +
                                                                              " - newConversation with username = " + conversationResponse.getUsername() +
                                                                              " added at position " + i +
                                                                              " at the very end of sorting" );
        
                                            conversationResponses.add( i, conversationResponse );
                            
                                            break;
                                        }
                                    }
                                    
                                }else{

                                    // Front-to-back search: insert before the first row that is
                                    // not active marketing and is at most as new. Example: [active
                                    // marketing, 500, 300, 100] and a new 400 pass over index 0
                                    // and 1 and insert at 2, giving [marketing, 500, 400, 300,
                                    // 100].
                                    if( conversationResponse.getIsMarketingChannel() ) {
                                        Logger.log( "DataCachingManager", "marketingChannelDebug:      - " +
                                                                          "_cacheConversationResponse()" +
                                                                          " - marketing-Conversation timestamp = " + conversationResponse.getTimestamp() );
                                    }

                                    for( int i = 0; i < conversationResponses.size(); i++ ) {
                        
                                        final ConversationResponse prevConversationResponse = (ConversationResponse) conversationResponses.get( i );

                                        // The help-bot check only adds log output.
                                        if( prevConversationResponse.getSlug()
                                            .equals( "leaffair-help-bot" ) ) {
                                            Logger.log( "DataCachingManager", "marketingChannelDebug:      - " +
                                                                              "_cacheConversationResponse()" +
                                                                              " - help-chat timestamp = " + prevConversationResponse.getTimestamp() );
                                        }

                                        boolean isActiveMarketingConversation4 = prevConversationResponse.getIsMarketingChannel() &&
                                                                                 prevConversationResponse.getLast_message() != null &&
                                                                                 prevConversationResponse.getLast_message().getMarketingMessageContent() != null &&
                                                                                 prevConversationResponse.getLast_message().getMarketingMessageContent()
                                                                                         .campaignIsCurrentlyActive();


                                        if( !isActiveMarketingConversation4 && prevConversationResponse.getTimestamp() <= conversationResponse.getTimestamp() ) {
                            
                                            Logger.log( "DataCachingManager", "ConversationsDebug:      - " +
                                                                              "_cacheConversationResponse()" +
                                                                              " - newUser was loaded as potentially newly created conversation" +
                                                                              ", added conversation with username = " + conversationResponse.getUsername() +
                                                                              " at position" + i );
					
                                            conversationResponses.add( i, conversationResponse );
                        
                                            break;
                                            
                                        }
                                    }
                                }
                            }
                        }
                    }
    
                    if( throwIntent ) {
                        final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
                        LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
    
                        Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                          "_cacheConversationResponse() - " +
                                                          "throwing intent CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
                    }
                }else{
                    removeUserFromAllCachedLists( conversationResponse.getSlug() );
                }
            }
            // Recounted even when the row was null.
            countUnreadMessages();
        }
    
        // Marketing rows and "#" usernames record no activity date.
        if( conversationResponse != null &&
            conversationResponse.getSlug() != null &&
            !conversationResponse.getSlug().isEmpty() &&
            conversationResponse.getUsername() != null &&
            !conversationResponse.getUsername().startsWith( "#" ) &&
            !conversationResponse.getIsMarketingChannel() ) {
            
            // When the last message is not master, the later of the conversation timestamp,
            // converted from Unix seconds, and lastActionAt is recorded, each with its own source;
            // otherwise lastActionAt alone is recorded.
            if( conversationResponse.getLast_message() != null && !conversationResponse.getLast_message().isMaster() ) {
                Date conversationDate = AppUtils.fromUnixSeconds( conversationResponse.getTimestamp() );
                if( conversationDate.after( conversationResponse.getLastActionAt() ) ) {
    
                    updateUsersLastActionDateIfNeeded(
                            conversationResponse.getSlug(),
                            conversationDate,
                            LastActionSourceIdentifier.CHAT_CONVERSATIONS_LIST_LAST_MESSAGE_DATE
                    );
                }else{
                    updateUsersLastActionDateIfNeeded(
                            conversationResponse.getSlug(),
                            conversationResponse.getLastActionAt(),
                            LastActionSourceIdentifier.CHAT_CONVERSATIONS_LIST_LAST_ACTION_DATE
                    );
                }
            }else{
                updateUsersLastActionDateIfNeeded(
                        conversationResponse.getSlug(),
                        conversationResponse.getLastActionAt(),
                        LastActionSourceIdentifier.CHAT_CONVERSATIONS_LIST_LAST_ACTION_DATE
                );
            }
        }
    }
    
    /**
     * Returns the radar list, first marking it stale when its timestamp is older than 600000 ms
     * (ten minutes) of synced time. Up to 100 entries the live list comes back; above that, a
     * subList view of indices 0 to 98, which still reads through to the live list.
     */
    public List getRadarProfiles() {
        synchronized( listTimestamps ) {
            if( listTimestamps.get( UserListTypeIdentifier.RADAR.ordinal() ) !=
                -1L && AppConfigService.getInstance().getSyncedTimeMillis( true ) -
                       listTimestamps.get( UserListTypeIdentifier.RADAR.ordinal() ) >
                       600000L ) {
                listRefreshFlags.put( UserListTypeIdentifier.RADAR.ordinal(), true );
                listTimestamps.put(
                        UserListTypeIdentifier.RADAR.ordinal(),
                        -1L // marking the list as "not loaded"
                );
            }
        }
        synchronized( radarProfiles ) {
    
            if( radarProfiles.size() <= 100 ){
                return radarProfiles;
            }
            return radarProfiles.subList( 0, 99 );
        }
    }
    
    /**
     * True when the slug is in pendingSlugs; hiddenSlugs is not consulted.
     */
    public boolean isNotPendingOrHiddenSlug( String slug ) {
        
        synchronized( pendingSlugs ) {
            return pendingSlugs.contains( slug );
        }
    }
    
    /**
     * Places a batch of conversation rows without a broadcast per row. After a load without
     * offset, each slug's newest pending message, the last in its list, is applied to its row, or
     * a row is built from a cached profile when none matches. One conversations-list broadcast
     * follows, sent even for a null array.
     */
    public synchronized void cacheConversationResponses(
            ConversationResponse[] safeConversationResponses,
            boolean loadedWithoutOffset,
            boolean throwIntent ) {
        
        synchronized( pendingDispatchMessages ) {
            
            Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                              "cacheConversationResponses()" +
                                              " - loadedWithoutOffset = " + loadedWithoutOffset );
            
            if( safeConversationResponses != null ) {
                for( ConversationResponse safeConversationResponse : safeConversationResponses ) {
                    cacheConversationResponse(
                            safeConversationResponse,
                            loadedWithoutOffset,
                            false
                    );
                }
            }
            
            // Pending messages are applied only after a load without offset.
            if( loadedWithoutOffset && pendingDispatchMessages.size() > 0 ) {
                
                Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                  "cacheConversationResponses()" +
                                                  " - started adding pendingIntentMessages" +
                                                  " - _cachedPendingDispatchMessages.size() = " + pendingDispatchMessages.size() );
    
                pendingDispatchMessages.forEach(
                    (BiConsumer<String, List>) (slug, messageStructuresList) -> {
                        if( messageStructuresList.size() > 0 ) {
                            final MessageStructure lastMessage = (MessageStructure) messageStructuresList.get( messageStructuresList.size() - 1 );
                            // isInitialMessageNotPendingAnymore is passed as true, so a matched
                            // row's message count goes up by one.
                            if( !updateMessageOfExistingConversationResponseAndReportSuccess(
                                    lastMessage,
                                    slug,
                                    true,
                                (lastMessage.getType() ==
                                 ChatMessageTypeIdentifier.MARKETING_MESSAGE.ordinal()),
                                    false
                            ) ){
            
                                Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                                  "cacheConversationResponses()" +
                                                                  " - started adding pendingIntentMessages" +
                                                                  " - updateMessageOfExistingConversationResponseAndReportSuccess" +
                                                                  " failed" +
                                                                  ", adding new ConversationResponse manually next" );
                                
                                final UserProfile chatPartnerProfile = getProfileBySlugFromAllLists(
                                        slug
                                );
                                if( chatPartnerProfile != null ) {
    
                                    Logger.log( "DataCachingManager", "pendingDispatchCachingDebug:     " +
                                                                      "cacheConversationResponses()" +
                                                                      " - started adding pendingIntentMessages" +
                                                                      " - updateMessageOfExistingConversationResponseAndReportSuccess" +
                                                                      " failed" +
                                                                      ", adding new ConversationResponse manually next" +
                                                                      " - chatPartnerProfile != null" );
                                    
                                    cacheConversationResponse(
                                            new ConversationResponse(
                                                    lastMessage,
                                                    chatPartnerProfile
                                            ),
                                            true,
                                            false
                                    );
        
                                } else {
                                    final String chatBugAlert =
                                            "pendingDispatchCachingBugAlert:     " +
                                            "cacheConversationResponses() - " +
                                            "getUserProfileBySlugFromAllCachedLists(slug = " + slug + ") " +
                                            "did not deliver a profile";
        
                                    Logger.log( "DataCachingManager", chatBugAlert );
                                }
                            }
                        }
                    }
                );
            }
        }
        
        final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
        LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
    }
    
    /**
     * Creates a fresh SearchSettings when the state was cleared.
     */
    public SearchSettings getFilterState() {
        
        if( filterState == null ) {
            filterState = new SearchSettings();
        }
        return filterState;
    }
    
    /**
     * Fills the map from SharedPreferencesManager only when it is empty, so entries already in
     * memory are not overwritten.
     */
    public void restorePaymentProcesses() {
        
        if( paymentProcesses.size() > 0 ) {
            return;
        }
        
        final HashMap restoredMap = SharedPreferencesManager.getInstance().loadPaymentProcesses();
        if( restoredMap != null && restoredMap.size() > 0 ) {
            paymentProcesses.putAll( restoredMap );
        }
    }
    
    /**
     * A null slug is ignored, and a new code replaces an earlier one.
     */
    public void setStatusCode( String slug, int statusCode ) {
        if( slug != null ) {
            statusCodes.put( slug, statusCode );
        }
    }
    
    /**
     * Returns the live list for a type after the ten-minute staleness check. Expiry sets the
     * timestamp to -1, and sets the refresh flag except for MATCH_GAME and CONVERSATION_PROPOSAL.
     * The lock only covers returning the reference. An unknown type gets a new empty list that is
     * not stored.
     */
    public ArrayList getProfilesForListType( UserListTypeIdentifier listTypeIdentifier ) {
        
        synchronized( listTimestamps ) {
            if( listTimestamps.get( listTypeIdentifier.ordinal() ) !=
                -1L && AppConfigService.getInstance().getSyncedTimeMillis( true ) -
                       listTimestamps.get( listTypeIdentifier.ordinal() ) >
                       600000L ) {
                
                listTimestamps.put(
                        listTypeIdentifier.ordinal(),
                        -1L // marking the list as "not loaded"
                );
                
                if( listTypeIdentifier != UserListTypeIdentifier.MATCH_GAME &&
                    listTypeIdentifier != UserListTypeIdentifier.CONVERSATION_PROPOSAL ) {
                    
                    listRefreshFlags.put( listTypeIdentifier.ordinal(), true );
                }
            }
        }
        switch( listTypeIdentifier ) {
            
            case RADAR:
                
                synchronized( radarProfiles ) {
                    return radarProfiles;
                }
                
            case LIKE:
                
                synchronized( likeProfiles ) {
                    return likeProfiles;
                }
                
            case LIKE_ME:
                
                synchronized( likeMeProfiles ) {
                    return likeMeProfiles;
                }
                
            case VISITORS:
                
                synchronized( visitorsProfiles ) {
                    return visitorsProfiles;
                }
                
            case MATCHES:
                
                synchronized( matchesProfiles ) {
                    return matchesProfiles;
                }
                
            case BLOCKED:
                
                synchronized( blockedProfiles ) {
                    return blockedProfiles;
                }
                
            case BOOKMARK:
                
                synchronized( bookmarkProfiles ) {
                    return bookmarkProfiles;
                }
    
            case BOOKMARK_ME:
        
                synchronized( bookmarkMeProfiles ) {
                    return bookmarkMeProfiles;
                }
                
            case EYECATCHER:
                
                synchronized( eyecatcherProfiles ) {
                    return eyecatcherProfiles;
                }
                
            case SEARCH:
                
                synchronized( searchProfiles ) {
                    return searchProfiles;
                }
                
            case MATCH_GAME:
                
                synchronized( matchGameProfiles ) {
                    return matchGameProfiles;
                }
                
            case GALLERY_REQUEST:
    
                synchronized( galleryRequestProfiles ) {
                    return galleryRequestProfiles;
                }
                
            case GALLERY_ACCESS:
    
                synchronized( galleryAccessProfiles ) {
                    return galleryAccessProfiles;
                }
                
            case CONVERSATION_PROPOSAL:
    
                synchronized( conversationProposalProfiles ) {
                    return conversationProposalProfiles;
                }
            
            default:
                return new ArrayList();
        }
    }
    
    /**
     * Reports to CrashReporter each cached process with an order id whose data contradicts the
     * purchase: the same product ID with another sku, the same order id with another sku, or the
     * same order id with another product ID. A process marked reported with status below 200 while
     * the purchase state is 1 is reported too. Purchases whose JSON lacks productString are
     * skipped.
     */
    public void checkPaymentProcessMismatch(
            Purchase purchase,
            String productString,
            ProductListElementGetResponse product
    ) {
        if( !purchase.getOriginalJson()
                     .contains( productString ) ) {
            // ignore this purchase because the sku was not contained in it
            return;
        }
        
        final String orderId = purchase.getOrderId();
        final int productId = product.getServerProductId();
        
        if( productId > 0 && StringUtils.hasText( orderId ) ) {
            for( Map.Entry<Integer, CatlopPaymentProcess> entry : ((Map<Integer, CatlopPaymentProcess>)paymentProcesses)
                    .entrySet() ) {
                if( entry.getValue() != null &&
                    StringUtils.hasText( entry.getValue()
                                              .getGoogleOrderId() ) ) {
        
                    String mismatchMessage = null;
                    
                    // The three checks are exclusive, and the first that applies sets the message.
                    // Example: a cached process with the purchase's order id and sku but product
                    // ID 7, while the product has 8, fails the first two checks and gets the
                    // productID message.
                    if( productId == entry.getValue()
                            .getProduct()
                            .getProductId() &&
                        !productString.equals( entry.getValue()
                                                       .getProduct()
                                                       .getProduct() ) ) {
    
                        mismatchMessage = "productID " + productId +
                                          " matches but cached sku " +
                                          entry.getValue()
                                          .getProduct()
                                          .getProduct() +
                                          " is not matching " +
                                          productString;
                        
                    } else if( !productString.equals( entry.getValue()
                                                               .getProduct()
                                                               .getProduct() ) &&
                               orderId.equals( entry.getValue()
                                                       .getGoogleOrderId() ) ) {
                        
                        mismatchMessage = orderId + " matches but cached sku " +
                                          entry.getValue()
                                          .getProduct()
                                          .getProduct() +
                                          " is not matching " +
                                          productString;
                        
                    } else if( productId !=
                               entry.getValue()
                                       .getProduct()
                                       .getProductId() &&
                               orderId.equals( entry.getValue()
                                                       .getGoogleOrderId() ) ) {
    
                        mismatchMessage = orderId + " matches but cached productID " +
                                          entry.getValue()
                                          .getProduct()
                                          .getProductId() +
                                          " is not matching " +
                                          productId;
                    }
                    
                    if( entry.getValue()
                            .isReported() &&
                        entry.getValue()
                                .getStatus() <
                        200 &&
                        purchase.getPurchaseState() ==
                        1 ) {
    
                        // The reported-state note is appended to any earlier mismatch text,
                        // separated by ". ".
                        mismatchMessage = ( mismatchMessage != null ? mismatchMessage + ". " : "" ) +
                                          "cached process marked as reported " +
                                          "but cached status is " +
                                          entry.getValue()
                                          .getStatus();
                        
                    }
    
                    if( mismatchMessage != null ) {
    
                        final String bugTrackMessage = "cached CATLOP payment process " +
                                                       entry.getValue()
                                                       .getPaymentID() +
                                                       " has mismatching data. " +
                                                       mismatchMessage;
            
                        CrashReporter.logException( new Throwable( bugTrackMessage ), bugTrackMessage );
                    }
                }
            }
        }
    }
    
    /**
     * Stores a full profile that has a slug, broadcasts it, then offers its lastActionDate. A "#"
     * username purges the slug and returns false; anything else, including a null profile or slug,
     * returns true.
     */
    public synchronized boolean cacheFullDetailsUserProfile( UserProfile userProfile ) {
        
        if( userProfile != null && userProfile.getSlug() != null ) {
    
            synchronized( fullDetailsProfiles ) {
                if( userProfile.getUsername() != null && userProfile.getUsername()
                                                                   .startsWith( "#" ) ) {
                
                    removeUserFromAllCachedLists( userProfile.getSlug() );
                    return false;
                } else {
                    fullDetailsProfiles.put( userProfile );
                    Logger.log( "DataCachingManager", "profilesDebug:    " +
                                                      "cacheFullDetailsUserProfile()" +
                                                      " - throwing intent" +
                                                      " to username " + userProfile.getUsername() +
                                                      " / slug " + userProfile.getSlug() );
    
                    final Intent mIntent = new Intent( "NOTIF_CACHED_FULL_DETAILS_USER_PROFILE_CHANGED" );
                    mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", userProfile.getSlug() );
                    LocalBroadcastManager.getInstance( MyApplication.getInstance() )
                                         .sendBroadcast( mIntent );
                }
            }
    
            updateUsersLastActionDateIfNeeded(
                    userProfile.getSlug(),
                    userProfile.getLastActionDate(),
                    LastActionSourceIdentifier.FULL_USER_PROFILE_LAST_ACTION_DATE
            );
        }
        return true;
    }
    
    /**
     * Reports whether a list should be reloaded, expiring it first after ten minutes. Example:
     * markListLoaded at T stamps T and clears the flag; at T + 600001 ms the stamp becomes -1 and,
     * except for MATCH_GAME and CONVERSATION_PROPOSAL, the flag becomes true. Those two keep their
     * flag until a clear or markListNeedsRefresh sets it.
     */
    public boolean shouldRefreshList( UserListTypeIdentifier listTypeIdentifier ) {
        
        synchronized( listTimestamps ) {
            if( listTimestamps.get( listTypeIdentifier.ordinal() ) !=
                -1L && AppConfigService.getInstance().getSyncedTimeMillis( true ) -
                       listTimestamps.get( listTypeIdentifier.ordinal() ) >
                       600000L ) {
                
                listTimestamps.put(
                        listTypeIdentifier.ordinal(),
                        -1L // marking the list as "not loaded"
                );
                
                if( listTypeIdentifier != UserListTypeIdentifier.MATCH_GAME &&
                        listTypeIdentifier != UserListTypeIdentifier.CONVERSATION_PROPOSAL ) {
                    
                    listRefreshFlags.put( listTypeIdentifier.ordinal(), true );
                }
            }
        }
        
        return listRefreshFlags.get( listTypeIdentifier.ordinal(), true );
    }
    
    /**
     * Applies a read receipt from the socket. It marks the conversation row's unread master last
     * message read and the conversation's messages read by the chat partner. Returns the chat
     * partner's slug when either changed, else null, and broadcasts nothing itself.
     */
    public String markMessageReadFromSocket( SocketMessageReadReceivedResponse readReceivedResponse ) {
    
        boolean hasMarkedMatchMsgList = false;
        boolean hasMarkedChatConversationMsgList = false;
        String slug = null;
        int conversationId = readReceivedResponse.getConversationId();
    
        // Negative conversation ids are ignored and give null.
        if( conversationId >= 0 ) {
            synchronized( conversationMessagesCache ) {
                synchronized( conversationResponses ) {
                    for( int i = 0; i < conversationResponses.size(); i++ ) {
                        ConversationResponse conversationResponse = (ConversationResponse) conversationResponses
                                .get( i );
        
                        if( conversationResponse != null &&
                            conversationResponse.getConversationId() == conversationId ) {
        
                            // Only an unread master last message is changed, so a receipt for an
                            // already read row changes nothing there.
                            if( conversationResponse.getLast_message() != null &&
                                conversationResponse.getLast_message().isMaster() &&
                                !conversationResponse.getLast_message().isRead() ) {
        
                                conversationResponse.getLast_message().setIsRead( true );
                                conversationResponses.set( i, conversationResponse );
                                hasMarkedMatchMsgList = true;
                    
                                slug = conversationResponse.getSlug();
                            }
                    
                            break;
                        }
                    }
        
                    ConversationMessagesResponse relevantMessagesResponse = conversationMessagesCache
                            .getConversationMessagesResponseByConversationId( conversationId );
        
                    if( relevantMessagesResponse != null ) {
                        hasMarkedChatConversationMsgList = relevantMessagesResponse.markAllMessagesAsReadByChatPartner();
                        if( relevantMessagesResponse.getSlaveProfile() != null ) {
                            // The slave-profile slug of the messages response replaces the row's
                            // slug, and the receipt date advances its activity date.
                            slug = relevantMessagesResponse.getSlaveProfile().getSlug();
                            if( slug != null &&
                                    !slug.isEmpty() &&
                                    readReceivedResponse.getDate() != null ) {
                        
                                updateUsersLastActionDateIfNeeded(
                                        slug,
                                        readReceivedResponse.getDate(),
                                        LastActionSourceIdentifier.CHAT_MESSAGE_MARKED_AS_READ
                                );
                            }
                        }
                    }
                }
            }
        }
    
        if( hasMarkedMatchMsgList || hasMarkedChatConversationMsgList ) {
            return slug;
        }
    
        return null;
    }
    
    /**
     * Stores the array reference as given.
     */
    public void setZoomAndLocation( float zoomLevel, float[] location ) {
        
        this.zoomLevel = zoomLevel;
        this.location = location;
    }
    
    public ConversationMessagesResponse getConversationMessagesResponseBySlug( final String slug ) {
    
        ConversationMessagesResponse conversationMessagesResponse = null;
    
        synchronized( conversationMessagesCache ) {
    
            conversationMessagesResponse = conversationMessagesCache.getConversationMessagesResponseBySlug( slug );
        }
        
        return conversationMessagesResponse;
    }
    
    /**
     * Marks the slug's conversation read by the user: the row's unread count goes to 0 with a
     * recount, a non-master last message is marked read, and so are the messages in the messages
     * response. Each changed part broadcasts, and the result is true when either part changed.
     */
    public boolean markConversationAsReadByMe( String slug ) {
        
        boolean listsHaveChanged = false;
        boolean conversationMessagesResponseHasChanged = false;
        
        if( slug != null && !slug.isEmpty() ) {
            
            synchronized( conversationMessagesCache ) {
                synchronized( conversationResponses ) {
                    for( int i = 0; i < conversationResponses.size(); i++ ) {
                        ConversationResponse conversationResponse = (ConversationResponse)conversationResponses
                                .get( i );
    
                        if( conversationResponse != null &&
                            conversationResponse.getSlug().equals( slug ) ) {
        
                            if( conversationResponse.getUnread() > 0 ) {
                                listsHaveChanged = true;
                                conversationResponse.setUnread( 0 );
                                countUnreadMessages();
                            }
        
                            // A non-master last message counts as a change even if it was already
                            // read.
                            if( conversationResponse.getLast_message() != null &&
                                !conversationResponse.getLast_message().isMaster() ) {
        
                                listsHaveChanged = true;
                                conversationResponse.getLast_message().setIsRead( true );
                            }
        
                            if( listsHaveChanged ) {
        
                                conversationResponses.set( i, conversationResponse );
                    
                                final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
                                LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
                            }
                    
                            break;
                        }
                    }
    
                    ConversationMessagesResponse conversationMessagesResponse = conversationMessagesCache.getConversationMessagesResponseBySlug( slug );
    
                    if( conversationMessagesResponse != null ) {
        
                        conversationMessagesResponseHasChanged = conversationMessagesResponse.markAllMessagesAsReadByMe();
        
                        if( conversationMessagesResponseHasChanged ) {
            
                            Logger.log( "DataCachingManager", "chatMessagesCachingDebug:     " +
                                                              "markCachedConversationAsReadByMe() - " +
                                                              "throwing intent with slug " +
                                                              slug );
                
                            final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED" );
                            mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", slug );
                            LocalBroadcastManager.getInstance( MyApplication.getInstance() )
                                                 .sendBroadcast( mIntent );
                        }
                    }
                }
            }
        }
        return listsHaveChanged || conversationMessagesResponseHasChanged;
    }
    
    /**
     * Loads a set of marketing messages: stamps the load time, refreshes the worker config and
     * cancels every scheduled notification, then caches each message, which schedules again.
     * Messages already held but absent from contents stay in the list.
     */
    void cacheMarketingMessages( MarketingMessageContent[] contents ) {
        synchronized( marketingMessageContents ) {
            
            marketingTimestamp.setTime( System.currentTimeMillis() );
            MarketingMessageWorker.refreshConfigForContents( contents );
    
            PushNotificationHelper.cancelAllScheduledNotifications();
            for( MarketingMessageContent content : contents ) {
                cacheMarketingMessage( content );
            }
            
            MarketingMessageWorker.scheduleConnectionRecovered( contents );
            
            final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_MARKETING_MESSAGES_LIST_CHANGED" );
            LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
        }
    }
    
    /**
     * Linear search by conversation id under the list lock; null when none matches.
     */
    public ConversationResponse getConversationResponseById( int conversationID ) {
        
        ArrayList conversationResponses = getConversationResponses();
        
        synchronized( conversationResponses ) {
            for( Object o : conversationResponses ) {
                ConversationResponse conversationResponse = (ConversationResponse) o;
                
                if( conversationResponse.getConversationId() == conversationID ) {
                    return conversationResponse;
                }
            }
            return null;
        }
    }
    
    /**
     * Sets only the refresh flag; the timestamp stays as it was.
     */
    void setGalleryAccessNeedsRefresh( boolean broadcast ) {
        synchronized( galleryAccessProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.GALLERY_ACCESS.ordinal(), true );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.GALLERY_ACCESS );
        }
    }
    
    /**
     * Merges match-game profiles under ignoredSlugs, then matchGameProfiles. A known slug is
     * replaced at its position, a new one appended and an ignored one skipped, while a "#"
     * username purges the slug. An empty list still broadcasts, as does a batch with at least one
     * non-null profile.
     */
    synchronized void cacheMatchGameProfiles( ArrayList userProfilesToCache ) {
        if( userProfilesToCache == null ) {
            return;
        }
        boolean shouldThrowIntent = userProfilesToCache.isEmpty();
        synchronized( ignoredSlugs ) {
            synchronized( matchGameProfiles ) {
                for( UserProfile userProfile : (ArrayList<UserProfile>)userProfilesToCache ) {
                    if( userProfile == null ) {
                        continue;
                    }
                    
                    if( userProfile.getUsername()
                                   .startsWith( "#" ) ) {
    
                        removeUserFromAllCachedLists( userProfile.getSlug() );
                        continue;
                    }
                    // ignored profiles are not added to the match game again
                    boolean userModified = ignoredSlugs.contains( userProfile.getSlug() );
                    if( !userModified ) {
                        for( int i = 0; i < matchGameProfiles.size(); i++ ) {
                            if( ((UserProfile)matchGameProfiles.get( i )).getSlug()
                                                                         .equals( userProfile.getSlug() ) ) {
                                matchGameProfiles.set( i, userProfile );
                                userModified = true;
                                break;
                            }
                        }
        
                        if( !userModified ) {
                            matchGameProfiles.add( userProfile );
                        }
                    }
                    
                    shouldThrowIntent = true;
                }
                if( shouldThrowIntent ) {
                    throwIntentThatListChanged( UserListTypeIdentifier.MATCH_GAME );
                }
            }
        }
    }
    
    /**
     * Returns the last "/"-separated segment of a URL that contains the string resource
     * profileUrlPathRes, or null otherwise. String.split drops trailing empty strings, so URLs
     * ending in "/anna/" and "/anna" both give "anna".
     */
    public String extractSlugFromUrl( String url ) {
        if( url != null && url.contains( MyApplication.getInstance().getString( StyleResourceIds.profileUrlPathRes ) ) ) {
            String[] pathElements = url.split( "/" );
            if( pathElements.length >= 2 && pathElements[ pathElements.length - 1 ] != null ) {
                return pathElements[ pathElements.length - 1 ];
            }
        }
        return null;
    }
    
    /**
     * Sets only the refresh flag; the timestamp stays as it was.
     */
    void setGalleryRequestNeedsRefresh( boolean broadcast ) {
        synchronized( galleryRequestProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.GALLERY_REQUEST.ordinal(), true );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.GALLERY_REQUEST );
        }
    }
    
    /**
     * A null or empty value removes that slug's entry instead of storing it; both maps are updated
     * together under both locks.
     */
    public void cacheSlugValues( String slugDisplayName, String slug, String slugSecondaryValue ) {
        if( slug == null || slug.isEmpty() ) {
            return;
        }
        synchronized( slugDisplayNames ) {
            synchronized( slugSecondaryValues ) {
                if( slugDisplayName != null &&
                    !slugDisplayName.isEmpty() ) {
                    slugDisplayNames.put( slug, slugDisplayName );
                }else{
                    slugDisplayNames.remove( slug );
                }
                if( slugSecondaryValue != null &&
                    !slugSecondaryValue.isEmpty() ) {
                    slugSecondaryValues.put( slug, slugSecondaryValue );
                }else{
                    slugSecondaryValues.remove( slug );
                }
            }
        }
    }
    
    /**
     * Collects events whose visibility window strictly contains the current device time; events
     * whose dates fail to parse are skipped.
     */
    public ArrayList getCurrentlyVisiblePromoTileEvents() {
        
        ArrayList currentlyVisiblePromoTileEvents = new ArrayList();
        
        if( promoTileEvents != null && promoTileEvents.length > 0 && promoTileEvents[0] != null ){
            Date now = new Date();
            for( PromoTileEvent promoTileEvent : promoTileEvents ){
                Date promoTileEventVisibilityStartAt, promoTileEventVisibilityEndAt;
                if( promoTileEvent.getTimestampsReferToDeviceTimezone() ) {
                    promoTileEventVisibilityStartAt = AppUtils
                            .parseIsoDateTime( promoTileEvent.getVisibilityStartDateString() );
                }else{
                    promoTileEventVisibilityStartAt = AppUtils
                            .parseUtcDateTime( promoTileEvent.getVisibilityStartDateString() );
                }
                if( promoTileEvent.getTimestampsReferToDeviceTimezone() ) {
                    promoTileEventVisibilityEndAt = AppUtils
                            .parseIsoDateTime( promoTileEvent.getVisibilityEndDateString() );
                }else{
                    promoTileEventVisibilityEndAt = AppUtils
                            .parseUtcDateTime( promoTileEvent.getVisibilityEndDateString() );
                }
    
                if( promoTileEventVisibilityStartAt == null || promoTileEventVisibilityEndAt == null ) {
                    continue;
                }
                
                Logger.log( "DataCachingManager", "promoTileDebug:    " +
                                                  "promoTileEvent visibility starts at " +
                                                  promoTileEventVisibilityStartAt.toLocaleString());
                
                Logger.log( "DataCachingManager", "promoTileDebug:    " +
                                                  "promoTileEvent visibility ends at " +
                                                  promoTileEventVisibilityEndAt.toLocaleString());
                
                Logger.log( "DataCachingManager", "promoTileDebug:    " +
                                                  "now it is " +
                                                  now.toLocaleString());
    
                if( now.after( promoTileEventVisibilityStartAt ) && now.before( promoTileEventVisibilityEndAt ) ){
                    
                    currentlyVisiblePromoTileEvents.add( promoTileEvent );
                }
            }
        }
    
        Logger.log( "DataCachingManager", "promoTileDebug:    " +
                                          "getCurrentlyVisiblePromoTileEvents()" +
                                          " - currentlyVisiblePromoTileEvents.size() = " + currentlyVisiblePromoTileEvents.size() );
        
        return currentlyVisiblePromoTileEvents;
    }
    
    public void removeSlugValues( String slug ) {
        if( slug == null || slug.isEmpty() ) {
            return;
        }
        synchronized( slugDisplayNames ) {
            synchronized( slugSecondaryValues ) {
                slugDisplayNames.remove( slug );
                slugSecondaryValues.remove( slug );
            }
        }
    }
    
    /**
     * Visitors sort by last visit and everything else by creation date; a null profile gives null.
     */
    public Date getSortDate( UserListTypeIdentifier listTypeIdentifier, UserProfile userProfile ){
        if ( userProfile != null) {
            switch( listTypeIdentifier ) {
                case VISITORS:
                    return userProfile.getLastVisit();
                default:
                    return userProfile.getCreatedAt();
            }
        }
        
        return null;
    }
    
    /**
     * Removes the first gallery-access entry with the slug and broadcasts.
     */
    void removeGalleryAccessProfile( String slug ) {
        synchronized( galleryAccessProfiles ) {
            for( UserProfile currentProfile: (ArrayList<UserProfile>)galleryAccessProfiles ){
                if( slug.equals( currentProfile.getSlug() ) ){
                    throwIntentThatListChanged( UserListTypeIdentifier.GALLERY_ACCESS );
                    galleryAccessProfiles.remove( currentProfile );
                    break;
                }
            }
        }
    }
    
    /**
     * Single-profile insert that takes the manager lock and then the target list's lock. Every
     * type, radar included, goes through the date-ordered cacheProfileInList, not the distance
     * order of batch radar loads.
     */
    synchronized void cacheProfileInListByType( UserProfile userProfile, UserListTypeIdentifier listTypeIdentifier, boolean newUserWasOnlyLoadedFromSocket ){
        switch( listTypeIdentifier ) {
            case RADAR:
                synchronized( radarProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            radarProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case LIKE:
                synchronized( likeProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            likeProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case LIKE_ME:
                synchronized( likeMeProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            likeMeProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case VISITORS:
                synchronized( visitorsProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            visitorsProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case MATCHES:
                synchronized( matchesProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            matchesProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case BLOCKED:
                synchronized( blockedProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            blockedProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case EYECATCHER:
                synchronized( eyecatcherProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            eyecatcherProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case SEARCH:
                synchronized( searchProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            searchProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case MATCH_GAME:
                synchronized( matchGameProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            matchGameProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case BOOKMARK:
                synchronized( bookmarkProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            bookmarkProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case BOOKMARK_ME:
                synchronized( bookmarkMeProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            bookmarkMeProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case GALLERY_REQUEST:
                synchronized( galleryRequestProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            galleryRequestProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case GALLERY_ACCESS:
                synchronized( galleryAccessProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            galleryAccessProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
            case CONVERSATION_PROPOSAL:
                synchronized( conversationProposalProfiles ){
                    cacheProfileInList(
                            userProfile,
                            listTypeIdentifier,
                            conversationProposalProfiles,
                            newUserWasOnlyLoadedFromSocket
                    );
                }
                break;
        }
    }
    
    public int getEyecatcherPrice() {
        return eyecatcherPrice;
    }
    
    /**
     * Positions not below the list size are ignored.
     */
    public void removeMatchGameProfile( int position ) {
        synchronized( matchGameProfiles ) {
            if( position < matchGameProfiles.size() ) {
                throwIntentThatListChanged( UserListTypeIdentifier.MATCH_GAME );
                matchGameProfiles.remove( position );
            }
        }
    }
    
    public int getEyecatcherSize() {
        return eyecatcherSize;
    }
    
    /**
     * Drops one pending message from the slug's pending list, removing the key when the list
     * empties, from the messages cache with a broadcast, and from the conversation row. If the row
     * showed that message, the newest remaining pending one takes its place, or the row's pending
     * message is cleared. Example: pending [a, b, c] and removing c leaves the row showing b.
     */
    public synchronized void removePendingDispatchMessage( String slug, String pendingDispatchMessageId, boolean throwConversationListIntent ) {
        
        synchronized( pendingDispatchMessages ) {
            synchronized( conversationMessagesCache ){
                synchronized( conversationResponses ) {
        
                    List messageStructures = ((List) pendingDispatchMessages.get( slug ));
        
                    if( messageStructures != null && messageStructures.size() > 0 ) {
                        for( int i = 0; i < messageStructures.size(); i++ ) {
            
                            MessageStructure messageStructure = (MessageStructure) messageStructures.get( i );
            
                            if( messageStructure.getPendingDispatchMessageId()
                                    .equals( pendingDispatchMessageId ) ) {
                
                                messageStructures.remove( i );
                                break;
                            }
                        }
                        if( messageStructures.size() > 0 ) {
                            pendingDispatchMessages.put( slug, messageStructures );
                        } else {
                            pendingDispatchMessages.remove( slug );
                        }
                    }
        
                    boolean conversationMessagesListHasChanged = conversationMessagesCache
                            .removePendingDispatchMessageFromCacheIfConversationExistsAndReturnConversationId(
                                    slug,
                                    pendingDispatchMessageId
                            );
                    if( conversationMessagesListHasChanged ) {
                        final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_MESSAGES_LIST_CHANGED" );
                        mIntent.putExtra( "FLIRTDS_NOTIF_Param_Data", slug );
                        LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
                    }
        
                    for( int i = 0; i < conversationResponses.size(); i++ ) {
            
                        ConversationResponse conversationResponse = (ConversationResponse) conversationResponses
                                .get( i );
            
                        if( !slug.isEmpty() &&
                            slug.equals( conversationResponse.getSlug() ) &&
                            conversationResponse.getLastPendingDispatchMessage() != null &&
                            conversationResponse.getLastPendingDispatchMessage().getPendingDispatchMessageId() != null &&
                            !conversationResponse.getLastPendingDispatchMessage().getPendingDispatchMessageId().isEmpty() &&
                            conversationResponse.getLastPendingDispatchMessage()
                                    .getPendingDispatchMessageId()
                                    .equals( pendingDispatchMessageId ) ) {
                
                            List pendingDispatchMessageStructures = (List) pendingDispatchMessages
                                    .get( slug );
                            if( pendingDispatchMessageStructures != null && pendingDispatchMessageStructures.size() > 0 ) {
                    
                                MessageStructure referenceMessageStructureForConversationResponse = (MessageStructure) pendingDispatchMessageStructures
                                        .get( pendingDispatchMessageStructures.size() - 1 );
                                // isInitialMessageNotPendingAnymore false leaves the counts
                                // untouched, so only the pending message and the timestamp are
                                // updated.
                                updateMessageOfExistingConversationResponseAndReportSuccess(
                                        referenceMessageStructureForConversationResponse,
                                        slug,
                                        false,
                                        conversationResponse.getIsMarketingChannel(),
                                        false
                                );
                            } else {
                                conversationResponse.setLastPendingDispatchMessage( null );
                            }
                
                            final Intent mIntent = new Intent( "NOTIF_CACHED_CHAT_CONVERSATIONS_LIST_CHANGED" );
                            LocalBroadcastManager.getInstance( MyApplication.getInstance() ).sendBroadcast( mIntent );
                            break;
                        }
                    }
                }
            }
        }
    }
    
    public synchronized HashMap getFilteredProducts() {
        
        return filteredProducts;
    }
    
    public void removeHiddenSlug( String slug ) {
        
        synchronized( hiddenSlugs ) {
            hiddenSlugs.remove( slug );
        }
    }
    
    /**
     * Batch entry point: takes the target list's lock and merges through cacheProfilesInList.
     * MATCH_GAME is not handled here; cacheMatchGameProfiles covers it.
     */
    public synchronized void cacheProfilesByListType(
            UserProfile[] userProfilesToCache, UserListTypeIdentifier listTypeIdentifier ) {
        
        // SEARCH has no case here either; cacheSearchProfiles fills that list.
        switch( listTypeIdentifier ) {
            
            case RADAR:
                
                synchronized( radarProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, radarProfiles );
                }
                break;
                
            case BOOKMARK:
                
                synchronized( bookmarkProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, bookmarkProfiles );
                }
                break;
                
            case BOOKMARK_ME:
                
                synchronized( bookmarkMeProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, bookmarkMeProfiles );
                }
                break;
                
            case LIKE:
                
                synchronized( likeProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, likeProfiles );
                }
                break;
                
            case LIKE_ME:
                
                synchronized( likeMeProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, likeMeProfiles );
                }
                break;
                
            case VISITORS:
                
                synchronized( visitorsProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, visitorsProfiles );
                }
                break;
                
            case MATCHES:
                
                synchronized( matchesProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, matchesProfiles );
                }
                break;
                
            case BLOCKED:
                
                // blockedSlugs is taken before blockedProfiles, so the blockedSlugs lock inside
                // cacheProfilesInList is a re-entry rather than a second lock taken in the
                // opposite order.
                synchronized( blockedSlugs ) {
                    synchronized( blockedProfiles ) {
                        cacheProfilesInList( userProfilesToCache, listTypeIdentifier, blockedProfiles );
                    }
                }
                break;
                
            case EYECATCHER:
                
                synchronized( eyecatcherProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, eyecatcherProfiles );
                }
                break;
    
            case GALLERY_REQUEST:
                
                synchronized( galleryRequestProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, galleryRequestProfiles );
                }
                break;
    
            case GALLERY_ACCESS:
                
                synchronized( galleryAccessProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, galleryAccessProfiles );
                }
                break;
    
            case CONVERSATION_PROPOSAL:
                
                synchronized( conversationProposalProfiles ) {
                    cacheProfilesInList( userProfilesToCache, listTypeIdentifier, conversationProposalProfiles );
                }
                break;
        }
    }
    
    public UserProfile getHelpBotProfile() {
        
        return helpBotProfile;
    }
    
    public void addHiddenSlug( String slug ) {
        
        synchronized( hiddenSlugs ) {
            hiddenSlugs.add( slug );
        }
    }
    
    /**
     * Returns the live Date that cacheMarketingMessages and clearMarketingMessages change in
     * place.
     */
    public Date getMarketingTimestamp() {
        
        return marketingTimestamp;
    }
    
    public void setRadarNotDirty() {
        
        radarDirty.set( false );
    }
    
    /**
     * Merges search results in arrival order, removing an existing entry by slug before appending.
     * With limitDistance only profiles under 300 away are appended, though an older entry is
     * removed either way. "#" usernames are purged. The search list is broadcast after its lock is
     * released.
     */
    public synchronized void cacheSearchProfiles( UserProfile[] userProfilesToCache, boolean limitDistance ) {
        
        if( userProfilesToCache == null || userProfilesToCache.length <= 0 ) {
            return;
        }
        
        synchronized( searchProfiles ) {
            
            // getProfilesForListType returns searchProfiles itself, re-entering its lock, and may
            // mark the list stale on the way.
            ArrayList listToCacheIn = getProfilesForListType( UserListTypeIdentifier.SEARCH );
            
            for( UserProfile userProfile : userProfilesToCache ) {
                
                if( userProfile == null ) {
                    continue;
                }
                
                if( !userProfile.getUsername()
                                .startsWith( "#" ) ) {
                    for( UserProfile currentUser : (ArrayList<UserProfile>) listToCacheIn ) {
                        
                        if( currentUser.getSlug()
                                .equals( userProfile.getSlug() ) ) {
                            listToCacheIn.remove( currentUser );
                            break;
                        }
                    }
    
                    if( !limitDistance || userProfile.getDistance() < 300.0 ) {
                        listToCacheIn.add( userProfile );
                    }
                    
                } else {
    
                    removeUserFromAllCachedLists( userProfile.getSlug() );
                }
            }
        }
        
        throwIntentThatListChanged( UserListTypeIdentifier.SEARCH );
    }
    
    public float[] getLocation() {
        
        return location;
    }
    
    public void setMarketingNotDirty() {
        
        marketingDirty.set( false );
    }
    
    /**
     * Clears caches. A local logout also drops the own user, the login flags, the CrashReporter
     * slug and the pending, blocked and ignored slug sets. Not cleared here: the bookmark,
     * bookmark-me and match-game lists, payment processes, status codes, hidden slugs and promo
     * tiles.
     */
    public void clearAllCaches( boolean localLogout ) {
        if( localLogout ) {
            currentUser = null;
            googleConnected = false;
            facebookConnected = false;
            appleConnected = false;
            CrashReporter.setProfileSlug( null );
            synchronized( pendingSlugs ) {
                pendingSlugs.clear();
            }
            synchronized( blockedSlugs ) {
                blockedSlugs.clear();
            }
            synchronized( ignoredSlugs ) {
                ignoredSlugs.clear();
            }
        }
    
        // Conversation caches go first, then marketing, slug values, inbound lists, blocked, full
        // profiles, filter state and the remaining lists, each clear broadcasting its change.
        clearConversationCaches();
        clearMarketingMessages( true );
        clearSlugCaches();
        clearAllInboundLists();
        clearBlockedList( true );
        clearFullDetailsProfiles( true );
        // getFilterState recreates it on its next call.
        filterState = null;
        clearEyecatcherList( true );
        clearSearchList( true );
        SearchConfigViewHolder.refreshing = false;
        clearGalleryRequestList( true );
        clearGalleryAccessList( true );
        clearConversationProposalList( true );
        clearRadarList( true );
    
        clearLastActionCache();
        clearRateLimits();
        clearLastSeenDates();
        clearIdDates();
    }
    
    public float getZoomLevel() {
        
        return zoomLevel;
    }
    
    /**
     * Marks a list not loaded and needing a refresh, and broadcasts its change, all under the
     * listTimestamps lock.
     */
    void markListNeedsRefresh( UserListTypeIdentifier listTypeIdentifier ) {
        synchronized( listTimestamps ) {
            listTimestamps.put(
                    listTypeIdentifier.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            listRefreshFlags.put( listTypeIdentifier.ordinal(), true );
            throwIntentThatListChanged( listTypeIdentifier );
        }
    }
    
    void clearRadarList( boolean broadcast ) {
        synchronized( radarProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.RADAR.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.RADAR.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.RADAR );
            radarProfiles.clear();
        }
    }
    
    /**
     * blockedSlugs is left as it is, so isBlockedSlug keeps answering from it.
     */
    void clearBlockedList( boolean broadcast ) {
        synchronized( blockedProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.BLOCKED.ordinal(), true );
            listTimestamps.put(
                    UserListTypeIdentifier.BLOCKED.ordinal(),
                    -1L // marking the list as "not loaded"
            );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.BLOCKED );
            blockedProfiles.clear();
        }
    }
    
    public Date getIdDate( int ID ) {
        if( ID > 0 ) {
            synchronized( idDates ) {
                return (Date)idDates.get( ID );
            }
        }
        return null;
    }
    
    public void setFilterState( SearchSettings filterState ) {
        
        this.filterState = filterState;
    }
    
    /**
     * Unlike the other clears, the timestamp is not reset to -1.
     */
    void clearConversationProposalList( boolean broadcast ) {
        synchronized( conversationProposalProfiles ) {
            listRefreshFlags.put( UserListTypeIdentifier.CONVERSATION_PROPOSAL.ordinal(), true );
            if( broadcast ) throwIntentThatListChanged( UserListTypeIdentifier.CONVERSATION_PROPOSAL );
            conversationProposalProfiles.clear();
        }
    }
    
    public Date getLastSeenDate( String slug ) {
        if( slug != null && !slug.isEmpty() ) {
            synchronized( lastSeenDates ) {
                return (Date)lastSeenDates.get( slug );
            }
        }
        return null;
    }
    
    /**
     * Stamps the list as loaded at synced now and clears its refresh flag; shouldRefreshList makes
     * it stale again ten minutes later.
     */
    void markListLoaded( UserListTypeIdentifier listTypeIdentifier ) {
        synchronized( listTimestamps ) {
            listTimestamps.put(
                    listTypeIdentifier.ordinal(),
                    AppConfigService.getInstance().getSyncedTimeMillis( true )
            );
            listRefreshFlags.put( listTypeIdentifier.ordinal(), false );
        }
    }
}
