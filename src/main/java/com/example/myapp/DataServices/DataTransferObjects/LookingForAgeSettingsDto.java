/*
 * Holds a minimum and maximum age with a search-gender value for partner-search settings. It has
 * no JSON mapping. Each constructor fills only part of the state.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.SearchGenderIdentifier;

import java.io.Serializable;

public class LookingForAgeSettingsDto implements Serializable {
    private int _minAge;
    private int _maxAge;
    private SearchGenderIdentifier searchGenderIdentifier;

    /**
     * Sets only the search gender, so both ages stay 0 until their setters are called.
     */
    public LookingForAgeSettingsDto(SearchGenderIdentifier searchGenderIdentifier) {
        this.searchGenderIdentifier = searchGenderIdentifier;
    }

    public int getMaxAge() {
        return _maxAge;
    }

    public int getMinAge() {
        return _minAge;
    }

    public SearchGenderIdentifier getSearchGenderIdentifier() {
        return searchGenderIdentifier;
    }

    public void setMaxAge(int _maxAge) {
        this._maxAge = _maxAge;
    }

    public void setMinAge(int _minAge) {
        this._minAge = _minAge;
    }

    /**
     * Sets only the two ages, leaving searchGenderIdentifier null. No check ensures minAge is at
     * most maxAge.
     */
    public LookingForAgeSettingsDto(int minAge,int maxAge) {
        _maxAge = maxAge;
        _minAge = minAge;
    }
}
