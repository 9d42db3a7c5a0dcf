package com.example.myapp.DataServices.DataModel.NumericIdentifier;

/**
 * The 8 possible kinds of attributes:
 * "size", "relationship", "profession", "body", "sport", "kids", "wants" or "housing"
 * */
public enum PropertyKeyIdentifier {
    /**
     * Lower-case names let name() give the attribute strings listed above.
     */
    size,
    relationship,
    profession,
    body,
    sport,
    kids,
    wants,
    housing
}
