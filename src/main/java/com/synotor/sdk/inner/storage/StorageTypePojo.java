/*
 * Declares an empty generic class with one type parameter and no fields or methods.
 */
package com.synotor.sdk.inner.storage;

public final class StorageTypePojo<Type> {

}
