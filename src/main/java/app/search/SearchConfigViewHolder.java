/*
 * Binds the search-filter row of a RecyclerView list: gender toggle buttons, an intention picker,
 * an age range slider, a city field and a save button. All of these edit one static SearchSettings
 * that every instance shares. The constructor finds the views and calls applyPreferences. When
 * cached search profiles exist, applyPreferences starts from a clone of the cached filter state,
 * then fills unset values from the current user's settings. Each edit writes into
 * searchPreferences, sets the static changed flag and calls updateSaveButton, which enables saving
 * only while the edited settings differ from the cached filter state. Saving loads search profiles
 * and caches a copy as the new filter state.
 */
package app.search;

import app.properties.PropertiesBottomSheet;
import app.labels.IdentifierLabels;
import app.util.Logger;

import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.example.myapp.ColorStringIds;
import com.example.myapp.DataServices.DataCachingManager;
import com.example.myapp.DataServices.DataModel.NumericIdentifier.LeaIntentionIdentifier;
import com.example.myapp.DataServices.DataService;
import com.example.myapp.DataServices.DataServiceGlobals;
import com.example.myapp.DataServices.DataTransferObjects.AddressDetailsDto;
import com.example.myapp.DataServices.DataTransferObjects.ValidateRegistrationRequestDto;
import com.example.myapp.DataServices.RequestDataContainer.SearchPreferencesRequestContainer;
import com.example.myapp.RegistrationFlow;
import com.example.myapp.MainActivity;
import com.example.myapp.ResourceIdTable;
import com.example.myapp.ResourceIds;
import com.example.myapp.Shared.CustomBackgroundButton;
import com.example.myapp.Shared.CustomBackgroundTextInputEditText;
import com.example.myapp.constants.Identifiers;
import com.google.android.material.slider.RangeSlider;

import java.util.ArrayList;
import java.util.List;

import registration.Coordinates;

public class SearchConfigViewHolder extends RecyclerView.ViewHolder {

    public final View rootView;
    /**
     * Static flags shared by every holder and its listeners; changed is set on construction and by
     * each edit, and the save handler needs it true before it sends a request.
     */
    public static boolean changed = true
                    , searchSubmitted = false
                    , refreshing = false;
    /**
     * One listener instance serves every clickable view here and dispatches on the view id.
     */
    private final View.OnClickListener clickListener = new ClickListener(this);
    /**
     * Created only when the intention fields are shown and null otherwise; the intention click
     * handler checks for null before using it.
     */
    PropertiesBottomSheet searchDialog;
    /**
     * Working settings edited by the UI; being static, every holder shares them until
     * applyPreferences replaces them with a clone of the cached filter state.
     */
    static SearchSettings searchPreferences = new SearchSettings();

        private final CustomBackgroundButton maleButton;
    private final CustomBackgroundButton femaleButton;
    private final TextView intentionLabel;
    final TextView intentionValue;
    public final View intentionDivider;
    private final TextView ageRangeText;
    private final RangeSlider ageSlider;
    final CustomBackgroundTextInputEditText cityInput;
    private final CustomBackgroundButton saveButton;
    /**
     * Last age values the slider listener accepted, starting at 0; new thumb positions are
     * compared against them to tell which thumb moved.
     */
    private float searchedAgeFrom, searchedAgeTo;

    /**
     * Sets changed so a fresh holder counts as edited; all views must be looked up before
     * applyPreferences reads and wires them.
     */
    public SearchConfigViewHolder(@NonNull View itemView) {
        super(itemView);
        changed = true;
        rootView = itemView;
        maleButton = rootView.findViewById(ResourceIds.searchMaleButton);
        femaleButton = rootView.findViewById(ResourceIds.searchFemaleButton);
        intentionLabel = rootView.findViewById(ResourceIds.searchIntentionLabel);
        intentionValue = rootView.findViewById(ResourceIds.searchIntentionValue);
        intentionDivider = rootView.findViewById(ResourceIds.searchIntentionDivider);
        ageRangeText = rootView.findViewById(ResourceIds.searchAgeRangeText);
        ageSlider = rootView.findViewById(ResourceIds.searchAgeSlider);
        cityInput = rootView.findViewById(ResourceIds.searchCityInput);
        saveButton = rootView.findViewById(ResourceIds.searchSaveButton);
        applyPreferences();
    }

    /**
     * Fills the views from searchPreferences, takes missing values from the user's stored settings
     * and attaches listeners; each view group is guarded by a null check, so a layout without it
     * is skipped.
     */
    private void applyPreferences() {
        saveButton.setOnClickListener(clickListener);
        // A non-empty cached search list means a search already ran, so its filter state becomes
        // the starting point.
        ArrayList<?> cachedProfiles = DataCachingManager.getInstance().getProfilesForListType(Identifiers.UserListTypeIdentifier.SEARCH);
        // Use the cached search preferences if exists *******************************************
        if(cachedProfiles != null && cachedProfiles.size() > 0) {
            try {
                // A clone keeps UI edits from changing the cached filter state that
                // updateSaveButton compares against; if cloning throws, the cached instance itself
                // is used.
                searchPreferences = (SearchSettings) DataCachingManager.getInstance().getFilterState().clone();
            } catch (Throwable ex) {
                searchPreferences = DataCachingManager.getInstance().getFilterState();
            }
        }
        if( !(femaleButton == null || maleButton == null) ) {
            // -1 marks an unset gender: the cached user's setting is used when it is 0 or more,
            // otherwise the ordinal from the service's user settings, if present.
            if( searchPreferences.getSearchGender() == -1 ) {

                if( DataCachingManager.getInstance().getCurrentUser() != null
                        && DataCachingManager.getInstance().getCurrentUser().getSettings() != null
                        && DataCachingManager.getInstance().getCurrentUser().getSettings().getSearchGender() >= 0 ) {
                    searchPreferences.setSearchGender( DataCachingManager.getInstance().getCurrentUser().getSettings().getSearchGender() );
                } else  {
                    if(DataService.getInstance().getUserSettings() != null && DataService.getInstance().getUserSettings().getSearch_gender() != null)
                        searchPreferences.setSearchGender(DataService.getInstance().getUserSettings().getSearch_gender().ordinal());
                }
            }
            femaleButton.setOnClickListener(clickListener);
            maleButton.setOnClickListener(clickListener);
            // Styles both buttons for the resolved value; this also sets changed.
            updateGenderButtons();
        }
        if( !(intentionValue == null || intentionLabel == null) ) {
            // The intention views show only when the cached user exists, has properties and
            // showAdultContent returns true; otherwise all three are hidden and searchDialog stays
            // null.
            if( DataCachingManager.getInstance().getCurrentUser() == null
                    || DataCachingManager.getInstance().getCurrentUser().getProperties() == null
                    || !DataCachingManager.getInstance().getCurrentUser().getProperties().showAdultContent()) {
                // Hide fields for non adults------------------------------------------------------
                intentionValue.setVisibility(View.GONE);
                intentionDivider.setVisibility(View.GONE);
                intentionLabel.setVisibility(View.GONE);
            } else {
                // Display fields for adults-------------------------------------------------------
                if( searchPreferences.getLeaIntention() == -1) {
                    if( DataCachingManager.getInstance().getCurrentUser() != null
                            && DataCachingManager.getInstance().getCurrentUser().getSettings() != null
                            && DataCachingManager.getInstance().getCurrentUser().getSettings().getLeaIntentionIdentifier() != null)
                    searchPreferences.setLeaIntention( DataCachingManager.getInstance().getCurrentUser().getSettings().getLeaIntentionIdentifier().ordinal() );
                    else {
                        if(DataService.getInstance().getUserSettings() != null && DataService.getInstance().getUserSettings().getLeaSearch_intention() != null)
                            searchPreferences.setLeaIntention(DataService.getInstance().getUserSettings().getLeaSearch_intention().ordinal());
                    }
                }
                // Kept for the click handler, which opens this dialog and reads the chosen
                // intention back from it.
                searchDialog = new PropertiesBottomSheet();
                intentionValue.setOnClickListener(clickListener);
                // The stored int is turned back into an identifier with fromInt to look up its
                // display label.
                final String intentionText = IdentifierLabels.leaIntentionLabel(LeaIntentionIdentifier.fromInt(searchPreferences.getLeaIntention()));
                intentionValue.setText(intentionText);
                intentionValue.setVisibility(View.VISIBLE);
                intentionDivider.setVisibility(View.VISIBLE);
                intentionLabel.setVisibility(View.VISIBLE);
            }
        }
        if( ageSlider == null ) {

        } else {

            // Each unset (-1) age bound is taken separately from the cached user's settings.
            if( searchPreferences.getAgeFrom() == -1
                    && DataCachingManager.getInstance().getCurrentUser() != null
                    && DataCachingManager.getInstance().getCurrentUser().getSettings() != null)
                searchPreferences.setAgeFrom( DataCachingManager.getInstance().getCurrentUser().getSettings().getAge_from() );

            if( searchPreferences.getAgeTo() == -1
                    && DataCachingManager.getInstance().getCurrentUser() != null
                    && DataCachingManager.getInstance().getCurrentUser().getSettings() != null) {
                searchPreferences.setAgeTo( DataCachingManager.getInstance().getCurrentUser().getSettings().getAge_to() );
            }
            // Accepts a new range only if it spans at least 5; otherwise the moved thumb is pushed
            // back to a 5-year gap. Example with the slider starting at 18: accepted 25–30, lower
            // thumb dragged to 27 gives a span of 3, so upper = max(30, 23) = 30 and the values
            // reset to 25–30.
            ageSlider.addOnChangeListener((slider, value, fromUser) -> {
                final List<Float> rangeValues = slider.getValues();
                final float newSearchedAgeFrom = rangeValues.get(0)
                        , newSearchedAgeTo = slider.getValues().get(1);
                // Exact float comparison with the last accepted values tells which thumb moved; if
                // neither differs, nothing happens.
                boolean searchedAgeFromDiffers = searchedAgeFrom != newSearchedAgeFrom
                            , searchedAgeToDiffers = searchedAgeTo != newSearchedAgeTo;
                if(searchedAgeFromDiffers || searchedAgeToDiffers) {
                    // The range has to span at least five years
                    if(Math.abs(newSearchedAgeTo - newSearchedAgeFrom) >= 5.0F) {
                        Logger.log("searchAgeRangeSlider"
                                , "newSearchedAgeFrom: " + newSearchedAgeFrom + " newSearchedAgeTo: " + newSearchedAgeTo
                                + " searchedAgeFrom: " + searchedAgeFrom + " searchedAgeTo: " + searchedAgeTo);
                        changed = true;
                        // Stored values are truncated to int, so 25.9 becomes 25.
                        searchPreferences.setAgeFrom( (int)newSearchedAgeFrom );
                        searchPreferences.setAgeTo( (int)newSearchedAgeTo );
                        final String rangeLabel = searchPreferences.getAgeFrom() + " - " + searchPreferences.getAgeTo();
                        ageRangeText.setText(rangeLabel);
                        searchedAgeFrom = newSearchedAgeFrom;
                        searchedAgeTo = newSearchedAgeTo;
                    } else {
                        if( searchedAgeFromDiffers ) {
                            // The lower thumb moved: push it back below the upper one
                            final float upper = Math.max( newSearchedAgeTo, slider.getValueFrom() + 5.0F );
                            ageSlider.setValues( upper - 5.0F, upper );
                        } else {
                            // The upper thumb moved: push it back above the lower one
                            final float lower = Math.min( newSearchedAgeFrom, slider.getValueTo() - 5.0F );
                            ageSlider.setValues( lower, lower + 5.0F );
                        }
                    }
                    // Runs after both the accepted and the pushed-back case, so the button follows
                    // the latest stored values.
                    updateSaveButton();
                }
            });
            // Gives haptic feedback when a drag starts and when it ends.
            ageSlider.addOnSliderTouchListener(new RangeSlider.OnSliderTouchListener() {
                @Override
                public void onStartTrackingTouch(@NonNull RangeSlider slider) {
                    ageSlider.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }

                @Override
                public void onStopTrackingTouch(@NonNull RangeSlider slider) {
                    ageSlider.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
                }
            });
            // Listeners are added before the initial values are set, so any change event for these
            // values passes through the span check above.
            ageSlider.setValues( (float)searchPreferences.getAgeFrom(), (float)searchPreferences.getAgeTo() );
        }
        // City ********************************************************************************
        if( cityInput == null ) {

        } else {
            // With no coordinates and no positive radius, the user's own city is shown; here
            // getRadius returns the raw radius because both coordinates are 0. Otherwise the
            // stored city is shown only when both coordinates are non-zero.
            if( searchPreferences.getLatitude() == 0 && searchPreferences.getLongitude() == 0
                    && searchPreferences.getRadius() <= 0
                    && DataCachingManager.getInstance().getCurrentUser() != null
                    && DataCachingManager.getInstance().getCurrentUser().getCity() != null) {
                cityInput.setText( DataCachingManager.getInstance().getCurrentUser().getCity() );
            } else {
                if( searchPreferences.getLatitude() != 0 && searchPreferences.getLongitude() != 0)
                    cityInput.setText(searchPreferences.getCity());
            }
            // Tapping the field starts address autocomplete rather than text entry.
            cityInput.setOnClickListener( clickListener );
        }
        // Sets the save button's first state from the values filled in above.
        updateSaveButton();
    }

    /**
     * Maps the gender value to button styles: 1 highlights only the female button, 2 only the
     * male, 0 both and -2 neither; any other value, such as -1, leaves the styles as they are.
     */
    final void updateGenderButtons() {
        changed = true;
        switch( searchPreferences.getSearchGender() ) {
            case 1:
                femaleButton.applyStyle( ResourceIdTable.femaleButtonPrimary, ColorStringIds.primaryText );
                maleButton.applyStyle( ResourceIdTable.maleButtonSecondary, ColorStringIds.secondaryText );
                break;
            case 2:
                femaleButton.applyStyle( ResourceIdTable.femaleButtonSecondary, ColorStringIds.secondaryText );
                maleButton.applyStyle( ResourceIdTable.maleButtonPrimary, ColorStringIds.primaryText );
                break;
            case -2:
                femaleButton.applyStyle( ResourceIdTable.femaleButtonSecondary, ColorStringIds.secondaryText );
                maleButton.applyStyle( ResourceIdTable.maleButtonSecondary, ColorStringIds.secondaryText );
                break;
            case 0:
                femaleButton.applyStyle( ResourceIdTable.femaleButtonPrimary, ColorStringIds.primaryText );
                maleButton.applyStyle( ResourceIdTable.maleButtonPrimary, ColorStringIds.primaryText );
                break;
        }
    }

    /**
     * Saving is enabled only when gender is not -2 and the working settings differ, by
     * SearchSettings.equals, from the cached filter state.
     */
    final void updateSaveButton() {
        if( searchPreferences == null)
            return;
        // A gender value of -2 keeps the save button disabled
        boolean enabled = !(searchPreferences.getSearchGender() == -2)
                && !searchPreferences.equals(DataCachingManager.getInstance().getFilterState());
        // setEnabled runs only on a real change of state, while the button has a context and
        // MainActivity reports running; a null button short-circuits before getContext is reached.
        if( !(saveButton == null || saveButton.isEnabled() == enabled) &&  saveButton.getContext() != null && MainActivity.getInstance().isRunning() )
            saveButton.setEnabled(enabled);
    }

    /**
     * Routes clicks by view id; every click, matched or not, ends with haptic feedback on the
     * clicked view.
     */
    class ClickListener implements View.OnClickListener {

        final SearchConfigViewHolder holder;

        ClickListener(SearchConfigViewHolder searchConfigViewHolder) {
            holder = searchConfigViewHolder;
        }

        @Override
        public void onClick(View view) {
            if( view.getId() == ResourceIds.searchMaleButton ) {
                // The male button toggles the male side of the value: 2 and 0 include it, so 2
                // becomes -2 and 0 becomes 1; -2 becomes 2 and 1 becomes 0. Values outside these
                // four stay unchanged.
                switch (searchPreferences.getSearchGender()) {
                    case -2:
                        searchPreferences.setSearchGender(2);
                        break;
                    case 1:
                        searchPreferences.setSearchGender(0);
                        break;
                    case 2:
                        searchPreferences.setSearchGender(-2);
                        break;
                    case 0:
                        searchPreferences.setSearchGender(1);
                        break;
                }
                Logger.log("SearchUsersListConfigItem",
                        "SearchUsersListDebug:     SearchUsersListConfigItem - _localOnClickListener() - _localSearchConfig.getSearchedGender = "
                                + searchPreferences.getSearchGender() + " ; DataCachingManager.g().getCachedSearchPreferencesUsersListConfig().getSearchedGender = " + DataCachingManager.getInstance().getFilterState().getSearchGender());

                holder.updateGenderButtons();
                holder.updateSaveButton();
            } else if( view.getId() == ResourceIds.searchFemaleButton ) {
                // Same toggle for the female side: 1 and 0 include it, so 1 becomes -2 and 0
                // becomes 2; -2 becomes 1 and 2 becomes 0.
                switch (searchPreferences.getSearchGender()) {
                    case -2:
                        searchPreferences.setSearchGender(1);
                        break;
                    case 1:
                        searchPreferences.setSearchGender(-2);
                        break;
                    case 2:
                        searchPreferences.setSearchGender(0);
                        break;
                    case 0:
                        searchPreferences.setSearchGender(2);
                        break;
                }
                Logger.log("SearchUsersListConfigItem",
                        "SearchUsersListDebug:     SearchUsersListConfigItem - _localOnClickListener() - _localSearchConfig.getSearchedGender = "
                                + searchPreferences.getSearchGender() + " ; DataCachingManager.g().getCachedSearchPreferencesUsersListConfig().getSearchedGender = " + DataCachingManager.getInstance().getFilterState().getSearchGender());
                holder.updateGenderButtons();
                holder.updateSaveButton();
            } else if( view.getId() == ResourceIds.searchIntentionValue ) { // Namjera:
                // The dialog exists only while the intention fields are shown; its callback checks
                // the dialog and its settings again before reading the chosen intention.
                if( holder.searchDialog != null) {
                    holder.searchDialog.showWithCallback(7, false, () -> {
                        if( holder.searchDialog != null ) {
                            if( holder.searchDialog.getSettings() != null && holder.searchDialog.getSettings().getLeaSearch_intention() != null ) {
                                // The ordinal is compared so it matches the int form stored in
                                // searchPreferences.
                                int newIntention = holder.searchDialog.getSettings().getLeaSearch_intention().ordinal();
                                if(searchPreferences.getLeaIntention() != newIntention) {// Perform update only if different
                                    changed = true;
                                    searchPreferences.setLeaIntention( holder.searchDialog.getSettings().getLeaSearch_intention().ordinal() );

                                    final String intentionLabel = IdentifierLabels.leaIntentionLabel( holder.searchDialog.getSettings().getLeaSearch_intention() );
                                    holder.intentionValue.setText(intentionLabel);
                                    holder.updateSaveButton();
                                }
                            }
                        }
                    } );
                }
            } else if( view.getId() == ResourceIds.searchCityInput ) {
                // The callback holds this listener so it can reach the holder's city field;
                // autocomplete starts only while MainActivity is running.
                final AddressCallback callback = new AddressCallback(this);
                if(MainActivity.getInstance().isRunning())
                    MainActivity.getInstance().getSingleton().startAutocomplete(callback);
            } else if( view.getId() == ResourceIds.searchSaveButton ) {
                // A request is sent only when something was edited and the settings differ from
                // the cached state; otherwise the search-list finished notification fires
                // directly, marked as a button press, with no new request.
                if(changed && !searchPreferences.equals(DataCachingManager.getInstance().getFilterState())) {

                    searchSubmitted = true;
                    DataService.getInstance().loadSearchProfiles(30, 0, searchPreferences, true);
                    try {
                        // Caching a copy keeps later edits from changing the saved state;
                        // updateSaveButton then disables the button, since working and cached
                        // settings are now equal.
                        DataCachingManager.getInstance().setFilterState( (SearchSettings) searchPreferences.clone() );
                    } catch (Throwable throwable) {
                        DataCachingManager.getInstance().setFilterState( searchPreferences );
                    }
                    holder.updateSaveButton();
                } else {
                    SearchPreferencesRequestContainer container = new SearchPreferencesRequestContainer();
                    container.setByButtonPress(true);
                    DataService.getInstance().fireApiRequestFinishedNotification(
                            DataServiceGlobals.RequestIdentifier.SEARCH_PROFILES_LIST
                            , "NOTIF_API_GET_SEARCH_PROFILES_LIST_REQUEST_FINISHED"
                            ,null, container);
                }
            }
            view.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
        }
    }

    /**
     * Receives autocomplete results: address details go to MainActivity for validation, and a
     * valid result carries the coordinates and city written into the search settings.
     */
    class AddressCallback implements RegistrationFlow.DeviceLocationListener {

        final ClickListener listener;

        AddressCallback(ClickListener clickListener) {
            listener = clickListener;
        }

        @Override
        public void onRegistrationInvalid(ValidateRegistrationRequestDto data) {

        }

        @Override
        public void onRegistrationValid(ValidateRegistrationRequestDto data) {
            if(data != null && data.getRegLatLon() != null) {
                final Coordinates newLocation = new Coordinates( data.getRegLatLon() );
                // Settings change only when a coordinate differs; the city, its field text,
                // changed and the save button are then updated together.
                if(searchPreferences.getLatitude() != newLocation.getLatitude()
                        || searchPreferences.getLongitude() != newLocation.getLongitude()) {
                    changed = true;
                    searchPreferences.setLatitude(newLocation.getLatitude());
                    searchPreferences.setLongitude(newLocation.getLongitude());
                    searchPreferences.setCity(data.getCity());
                    listener.holder.cityInput.setText(data.getCity());
                    listener.holder.updateSaveButton();
                }
            }
        }

        @Override
        public void onAddressDetailsResult(AddressDetailsDto addressDetails) {
            // Null details are ignored; other details are passed on for validation.
            if(addressDetails != null)
                MainActivity.getInstance().getSingleton().validateAddressDetails(addressDetails, true);
        }
    }
}
