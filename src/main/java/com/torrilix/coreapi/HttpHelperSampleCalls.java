/*
 * Declares an empty public class with no fields or methods.
 */
package com.torrilix.coreapi;

public class HttpHelperSampleCalls
{
}
