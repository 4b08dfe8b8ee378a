/*
 * Empty class with no fields or methods.
 */
package com.synotor.sdk.inner.finder;

public class Finder
{
}
