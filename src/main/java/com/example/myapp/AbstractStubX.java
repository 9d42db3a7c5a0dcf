/*
 * Empty abstract base type with no members, fields or behaviour.
 */
package com.example.myapp;

public abstract class AbstractStubX {}
