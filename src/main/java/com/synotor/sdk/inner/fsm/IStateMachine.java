/*
 * Lets callers change state by id, load a script or page, and post to either thread.
 */
package com.synotor.sdk.inner.fsm;

public interface IStateMachine
{
	public void changeState(final @FSM.ID int newState);

	public void loadScript(String script);
	public void loadPage(String script);

	public void postToMainThread(Runnable runnable);
	public void postToStateThread(Runnable runnable);
}
