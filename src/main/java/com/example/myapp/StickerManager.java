/*
 * Keeps the sticker groups from the latest server response as list entries for the UI. setResponse
 * stores the response and rebuilds groups through buildGroups, and the getters then index into
 * groups in response order. Requests and loading state go through DataService. groups is null
 * until setResponse runs, so the indexed getters need that call first.
 */
package com.example.myapp;

import com.example.myapp.DataServices.DataAdapter.Responses.ConversationGetStickerResponse;
import com.example.myapp.DataServices.DataAdapter.Responses.StickerGroupGetGsonResponse;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;

import app.registration3.AnimationTiming;

import java.util.ArrayList;
import java.util.List;

public class StickerManager {

    /**
     * Created eagerly when the class loads; its constructor calls refresh.
     */
    private static final StickerManager instance = new StickerManager();
    protected ConversationGetStickerResponse response;
    /**
     * Set by the first hasStickers call that sees a response and never reset.
     */
    private boolean checked = false;

    public List getGroups() {
        return groups;
    }

    public List getStickerGroups() {
        return groups;
    }

    private List groups;

    /**
     * Turns each StickerGroupGetGsonResponse into a ListEntry holding one StickerItem per sticker,
     * keeping the order so group and sticker indices match the response. A group with an empty
     * sticker array gets an empty item list.
     */
    private ArrayList buildGroups(ArrayList responseset) {
        ArrayList data = new ArrayList();
        for (int i = 0; i < responseset.size(); i++) {
            ArrayList subitems = new ArrayList();
            for (int j = 0; j < ((StickerGroupGetGsonResponse) responseset.get(i)).getStickers().length; j++) {
                subitems.add(new StickerItem(((StickerGroupGetGsonResponse) responseset.get(i)).getStickers()[j].getImage_2x(), ((StickerGroupGetGsonResponse) responseset.get(i)).getStickers()[j].getImage_4x(), AnimationTiming.stickerImageOption, ((StickerGroupGetGsonResponse) responseset.get(i)).isIs_owned(),((StickerGroupGetGsonResponse) responseset.get(i)).getStickers()[j].getName()));
            }
            data.add(new ListEntry(MainActivity.getInstance(),((StickerGroupGetGsonResponse) responseset.get(i)).getImage_on(), ((StickerGroupGetGsonResponse) responseset.get(i)).getImage_off(), ((StickerGroupGetGsonResponse) responseset.get(i)).getName(), subitems, ((StickerGroupGetGsonResponse) responseset.get(i)).isIs_owned(),((StickerGroupGetGsonResponse) responseset.get(i)).getCredits(),((StickerGroupGetGsonResponse) responseset.get(i)).getCharacters(), ((StickerGroupGetGsonResponse) responseset.get(i)).getName()));
        }
        return data;
    }

    public StickerManager() {

        refresh();
    }

    public static synchronized StickerManager getInstance() {
        return instance;
    }

    /**
     * Both indices are zero-based positions, first in groups and then in that group's item list;
     * out-of-range values throw.
     */
    public String getStickerImage(int groupIndex, int stickerIndex) {

        return ((StickerItem)((ListEntry) groups.get(groupIndex)).getItems().get(stickerIndex)).getImageUrl();
    }

    /**
     * Asks the data service for the sticker groups; its result comes back through setResponse.
     */
    public void loadStickers() {
        DataService.getInstance().requestStickers(false);
    }

    /**
     * True while a sticker request is on its way.
     */
    public boolean isLoading() {
        return DataService.getInstance().isRequestPending(DataServiceGlobals.RequestIdentifier.GetStickers);
    }

    public ConversationGetStickerResponse getResponse() {
        return response;
    }

    /**
     * -1 is treated as the first group.
     */
    public boolean isGroupOwned(int group) {
        if (group == -1) {
            group = 0;
        }
        return ((ListEntry) groups.get(group)).isEnabled();
    }

    /**
     * True once a non-null, non-empty response is set; an empty or missing response gives false.
     */
    public boolean hasStickers() {
        if (!checked && response != null) {
            // Stops at the first group that is neither owned nor has credits; the result does not depend on it
            for(StickerGroupGetGsonResponse response: response){
                if(!response.isIs_owned() && response.getCredits() == 0){
                    break;
                }
            }
            checked = true;
        }
        return checked && response != null && response.size() > 0;
    }

    /**
     * Only clears the data service's refreshing flag; it sends no request.
     */
    public void refresh() {
        DataService.getInstance().setStickerRefreshing(false);
    }

    /**
     * Replaces the response and rebuilds groups; checked is left as it was.
     */
    public void setResponse(ConversationGetStickerResponse response) {
        this.response = response;
        this.groups = buildGroups(response);
    }
}
