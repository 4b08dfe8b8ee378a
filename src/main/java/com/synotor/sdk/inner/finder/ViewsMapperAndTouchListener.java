/*
 * Puts one shared touch listener on every view under an activity's decor view and later restores
 * the views' own listeners. attachTouchListeners walks the hierarchy depth first, remembering each
 * view weakly and stashing its existing listener, read by reflection, in a view tag.
 * detachTouchListeners restores from that tag or clears the listener, then forgets the views.
 * Views added after attaching are not in the list and are left untouched by detach.
 */
package com.synotor.sdk.inner.finder;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.synotor.sdk.R;
import timber.log.Timber;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class ViewsMapperAndTouchListener
{
    /**
     * Every view that had the shared listener set, held weakly so the mapping does not keep
     * detached views in memory.
     */
    private final List<WeakReference<View>> touchedViews;

    private final WeakReference<Activity> activityRef;
    /**
     * Weak as well, so if the listener is collected, attaching sets a null listener on each view.
     */
    private final WeakReference<View.OnTouchListener> touchListenerRef;

    public ViewsMapperAndTouchListener(WeakReference<Activity> activityRef, View.OnTouchListener touchListener)
    {
        this.activityRef = activityRef;
        this.touchListenerRef = new WeakReference<>(touchListener);
        this.touchedViews = new ArrayList<>();
    }

    /**
     * Returns false when the activity is gone or the decor view has no children; true means the
     * walk ran.
     */
    public boolean attachTouchListeners()
    {
        ViewGroup parentView = getDecorView();
        if (parentView == null)
        {
            return false;
        }

        int childCount = parentView.getChildCount();
        if (childCount < 1)
        {
            return false;
        }

        attachToChildren(parentView);

        return true;
    }

    public void detachTouchListeners()
    {
        // Views already collected are skipped, since their listeners need no restoring.
        for (int i = 0; i < touchedViews.size(); i++)
        {
            View view = touchedViews.get(i).get();
            if (view != null)
            {
                detachListener(view);
            }
        }

        // Clearing makes a second detach a no-op until attach runs again.
        touchedViews.clear();
    }

    private ViewGroup getDecorView()
    {
        // A cleared activity reference means there is no window to read, so the caller gets null.
        if (activityRef.get() == null)
        {
            return null;
        }

        Window window = activityRef.get().getWindow();
        View decorView = window.getDecorView();

        if (decorView instanceof ViewGroup)
        {
            return (ViewGroup) decorView;
        } else
        {
            return null;
        }
    }

    /**
     * Recurses into every nested ViewGroup. The decor view itself is not given the listener, only
     * its descendants.
     */
    private void attachToChildren(ViewGroup parent)
    {
        int numOfChildren = parent.getChildCount();
        for (int i = 0; i < numOfChildren; i++)
        {
            View item = parent.getChildAt(i);
            touchedViews.add(new WeakReference<>(item));
            attachListener(item);
            if (item instanceof ViewGroup)
            {
                attachToChildren((ViewGroup) item);
            }
        }
    }

    private void attachListener(View view)
    {
        // Keep the view's own listener in a tag so it can be restored on detach
        View.OnTouchListener onTouchListener = getExistingTouchListener(view);
        // Only a view that already had a listener gets a tag, and detach relies on the tag's
        // absence to clear the listener instead.
        if (onTouchListener != null)
        {
            view.setTag(R.id.onTouch, onTouchListener);
        }

        view.setOnTouchListener(touchListenerRef.get());
    }

    private void detachListener(View view)
    {
        Object tagObj = view.getTag(R.id.onTouch);
        if (tagObj != null)
        {
            view.setOnTouchListener((View.OnTouchListener) tagObj);
            // The tag is removed so that a later detach does not restore a stale listener.
            view.setTag(R.id.onTouch, null);
        } else
        {
            // A view with no stashed listener goes back to having none.
            view.setOnTouchListener(null);
        }
    }

    // Reads the listener set on the view through reflection on View's private listener info
    private static View.OnTouchListener getExistingTouchListener(View view)
    {
        // Stays null on any reflection failure, so the caller treats the view as having no
        // listener of its own.
        View.OnTouchListener onTouchListener = null;

        String viewClassName = "android.view.View";
        String listenerInfoClassName = "android.view.View$ListenerInfo";

        try
        {
            Field mListenerInfoField = Class.forName(viewClassName).getDeclaredField("mListenerInfo");
            Object mListenerInfo = null;
            if (mListenerInfoField != null)
            {
                mListenerInfoField.setAccessible(true);
                mListenerInfo = mListenerInfoField.get(view);
            }
            Field mOnTouchListenerField = Class.forName(listenerInfoClassName).getDeclaredField("mOnTouchListener");
            // mListenerInfo is null for a view that never had any listener set, which also leads
            // to null here.
            if (mOnTouchListenerField != null && mListenerInfo != null)
            {
                mOnTouchListenerField.setAccessible(true);
                onTouchListener = (View.OnTouchListener) mOnTouchListenerField.get(mListenerInfo);
            }
        } catch (NoSuchFieldException e)
        {
            // Each failure is only logged; the view is then handled as if it had no listener, and
            // detach will clear it.
            Timber.e("getOnTouchListener() No Such Field. %s", e.getMessage());
        } catch (IllegalAccessException e)
        {
            Timber.e("getOnTouchListener() Illegal Access. %s", e.getMessage());
        } catch (ClassNotFoundException e)
        {
            Timber.e("getOnTouchListener() Class Not Found. %s", e.getMessage());
        }

        return onTouchListener;
    }
}
