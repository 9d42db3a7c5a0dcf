/*
 * Pairs a preference key string with a PreferenceIdentifier for a preference-assignment request,
 * with value equality over both fields. It has no explicit JSON names, and unknown properties are
 * skipped when it is read.
 */
package com.example.myapp.DataServices.DataTransferObjects;

import com.example.myapp.DataServices.DataModel.NumericIdentifier.PreferenceIdentifier;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.Objects;

/**
 * Unknown JSON properties are dropped instead of failing deserialization.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AssignPreferenceRequestDto implements Serializable {
    /**
     * Both fields are package-private, so code in the same package can change them without the
     * setters.
     */
    String _preferenceKey;
    PreferenceIdentifier _preferenceIdentifier;

    public AssignPreferenceRequestDto(String preferenceKey, PreferenceIdentifier preferenceIdentifier) {
        this._preferenceKey = preferenceKey;
        this._preferenceIdentifier = preferenceIdentifier;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        AssignPreferenceRequestDto that = (AssignPreferenceRequestDto) o;
        // The key is compared by content and is null-safe. The identifier is compared with ==, so
        // both requests must hold the same identifier instance or both hold null.
        return Objects.equals(_preferenceKey, that._preferenceKey) && _preferenceIdentifier == that._preferenceIdentifier;
    }

    public PreferenceIdentifier getPreferenceIdentifier() {
        return _preferenceIdentifier;
    }

    public String getPreferenceKey() {
        return _preferenceKey;
    }

    @Override
    public int hashCode() {
        // Hashes the same two fields that equals compares, so equal requests always share a hash
        // code.
        return Objects.hash(_preferenceKey, _preferenceIdentifier);
    }

    public void setPreferenceIdentifier(PreferenceIdentifier preferenceIdentifier) {
        this._preferenceIdentifier = preferenceIdentifier;
    }

    public void setPreferenceKey(String preferenceKey) {
        this._preferenceKey = preferenceKey;
    }
}
