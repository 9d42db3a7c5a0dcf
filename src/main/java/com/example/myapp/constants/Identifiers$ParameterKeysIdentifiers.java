package com.example.myapp.constants;

/**
 * name() yields "param1" or "param2", usable as a string key.
 */
public enum Identifiers$ParameterKeysIdentifiers
    {
        param1,
        param2
    }
