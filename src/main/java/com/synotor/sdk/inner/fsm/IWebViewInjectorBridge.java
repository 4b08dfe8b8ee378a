/*
 * Declares no methods, so it serves only as a type.
 */
package com.synotor.sdk.inner.fsm;

public interface IWebViewInjectorBridge
{
}
