/*
 * Declares an empty public class with no fields, constructors or methods.
 */
package com.zenbetra.taste.components.rpc.http.model;

public class HD {
}
