package com.synotor.sdk.inner.fsm.base;

import com.synotor.sdk.api.SynoTor;
import com.synotor.sdk.inner.di.ILifecycleComponentInjector;
import com.synotor.sdk.inner.fsm.FSM;
import com.synotor.sdk.inner.fsm.IStateMachine;

/**
 * One state of the state machine. Entering a state injects its members from the session's
 * component and, when the state subscribes, registers it on the bus until it exits.
 */
public abstract class AState implements ILifecycleComponentInjector
{
	private final int id;
	private final IStateMachine stateMachine;

	protected AState(final @FSM.ID int id, final IStateMachine stateMachine)
	{
		this.id = id;
		this.stateMachine = stateMachine;
	}

	public final int getId()
	{
		return id;
	}

	public final IStateMachine getStateMachine()
	{
		return stateMachine;
	}

	/**
	 * @return true when the state has subscriber methods and is registered on the bus while entered.
	 */
	protected boolean subscribesToBus()
	{
		return false;
	}

	/**
	 * @return false for states that must run to their end before another state takes over.
	 */
	protected boolean isInterruptible()
	{
		return true;
	}

	public void onEnter()
	{
		// Runs on every entry, so a state entered twice is injected twice.
		inject(SynoTor.getInstance().getSynoTorComponent());
		if (subscribesToBus())
		{
			// subscribesToBus must give the same answer here and in onExit, or the state stays
			// registered.
			SynoTor.getInstance().getBus().register(this);
		}
	}

	public void onExit()
	{
		// The isRegistered check lets onExit run for a state that never got onto the bus.
		if (subscribesToBus() && SynoTor.getInstance().getBus().isRegistered(this))
		{
			SynoTor.getInstance().getBus().unregister(this);
		}
	}

	/**
	 * Hook for states that act on the app being active (in the foreground) or not.
	 */
	public void setActive(final boolean active)
	{
	}

	/**
	 * Called when the app moves to the foreground (true) or the background (false).
	 */
	public void onAppForegroundStateChanged(final boolean foreground)
	{
		// Overrides that skip super also skip setActive.
		setActive(foreground);
	}
}
