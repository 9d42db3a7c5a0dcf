package com.example.myapp.DataServices.DataTransferObjects;

import java.util.Objects;

/**
 * One integer property of the own profile to set on the server, by key. Equal requests (same key
 * and value) count as the same pending request in DataService.
 */
public class SetPropertyRequestDto {
    private final String key;
    private final int value;

    public SetPropertyRequestDto(String key, int value) {
        this.key = key;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        SetPropertyRequestDto that = (SetPropertyRequestDto) o;
        return value == that.value && Objects.equals(key, that.key);
    }

    public String getKey() {
        return key;
    }

    public int getValue() {
        return value;
    }

    @Override
    public int hashCode() {
        return Objects.hash(key, value);
    }
}
