/*
 * Resolves a recorded view path back to a live View in an activity and rates whether that view
 * lies fully on screen. The constructor does the work once. findView checks that the activity is
 * still held and matches the recorded class name, then either walks down from an id-bearing
 * outermost element by child indexes or, when the path crosses a list, locates the list container
 * and its item at the recorded position and searches inside that item. computeViewState then
 * compares the view's on-screen bounds with the display rect, and the getters only read the stored
 * results.
 */
package com.synotor.sdk.inner.finder;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;

import com.synotor.sdk.inner.finder.pojos.ViewPathPojo;
import com.synotor.sdk.inner.finder.pojos.ViewPathWrapperPojo;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.ref.WeakReference;
import java.util.List;

public class JsonToView
{
    /**
     * Held weakly, so this object never keeps a finished activity alive; every lookup must handle
     * a cleared reference.
     */
    private final WeakReference<Activity> activityRef;
    private final ViewPathWrapperPojo wrapper;
    private final List<ViewPathPojo> pathList;
    /**
     * Holds 0 when the view is fully on screen and 1 otherwise, including when no view was found.
     */
    private int viewState;
    private View targetView;

    /**
     * Builds a rect at the origin sized to the default display's metrics, for example 0,0 to
     * 1080,1920. It serves as the visible area the view must fit inside.
     */
    private static Rect getScreenRect(Activity activity)
    {
        WindowManager windowManager = (WindowManager) activity.getApplicationContext().getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        int widthPixels = metrics.widthPixels;
        int heightPixels = metrics.heightPixels;
        return new Rect(0, 0, widthPixels, heightPixels);
    }

    public JsonToView(WeakReference<Activity> activity, ViewPathWrapperPojo json)
    {
        activityRef = activity;
        wrapper = json;
        // Element 0 of the path is the target view and the last element is the outermost recorded
        // ancestor, so walks run from the end toward index 0.
        pathList = wrapper.getPath();
        // findView must run before computeViewState, which reads the stored targetView.
        targetView = findView();
        // With no activity left there is no view, and the state is 1; a found view holds its
        // activity, so getScreenRect gets a live one.
        viewState = targetView == null ? 1 : computeViewState(getScreenRect(activity.get()));
    }

    /**
     * Null when the activity was gone, had another class, or the path no longer leads to a view.
     */
    public final View getTargetView()
    {
        return targetView;
    }

    public int getViewState()
    {
        return viewState;
    }

    // 0 when the target view is shown within the screen, 1 otherwise
    private int computeViewState(Rect screenRect)
    {
        // The view must be attached and visible, together with its ancestors, before its bounds
        // are checked.
        try
        {
            if (this.targetView == null)
            {
                return 1;
            }
            if (!this.targetView.isShown())
            {
                return 1;
            }
            // The bounds checked are the view's on-screen coordinates, which take its containers'
            // offsets and scrolling into account.
            final int[] onScreen = new int[2];
            this.targetView.getLocationOnScreen(onScreen);
            // Containment must be full. A view at y 1800 with height 200 has bottom 2000, which
            // exceeds a 1920-pixel screen, so it counts as 1 even though part of it shows.
            if (!screenRect.contains(new Rect(onScreen[0], onScreen[1],
                    onScreen[0] + this.targetView.getWidth(), onScreen[1] + this.targetView.getHeight())))
            {
                return 1;
            }
            return 0;
        } catch (NullPointerException ex)
        {
            return 1;
        }
    }

    /**
     * Checks run in order: live activity, same activity class, non-empty path, then the list or
     * plain walk. The first failing check yields null.
     */
    private final View findView()
    {
        if (activityRef == null || activityRef.get() == null)
        {
            return null;
        }
        // A path is only valid in the activity class it was recorded in, matched by canonical
        // class name.
        if (!activityRef.get().getClass().getCanonicalName().equals(wrapper.getActivity()))
        {
            return null;
        }
        if (pathList.isEmpty())
        {
            return null;
        }
        if (wrapper.hasListInPath())
        {
            return findInList();
        }
        return findByPath();
    }

    // Walks down from the outermost path element, found by id, to the target view
    private final View findByPath()
    {
        // Example for a path of size 3 (target, parent with index 2, root with an id and index 0):
        // last is 2 and the root is found by id. At i 2, child 0 of the root gives the parent, and
        // at i 1, child 2 of the parent gives the target.
        int last = pathList.size() - 1;
        ViewPathPojo root = pathList.get(last);
        View view = activityRef.get().findViewById(root.getViewId());
        // A single-element path means the target itself was recorded with an id and is looked up
        // directly.
        if (last == 0)
        {
            return view;
        }
        View current = view;
        for (int i = last; i > 0; i--)
        {
            ViewPathPojo pojo = pathList.get(i);
            // A leaf, or a null from an out-of-range getChildAt, ends the walk early. The result
            // may then be an ancestor or null rather than the target.
            if (!(current instanceof ViewGroup))
            {
                return current;
            }
            current = ((ViewGroup) current).getChildAt(pojo.getIndexOfChild());
        }
        return current;
    }

    private final View findInList()
    {
        // Without a container there is no item to search, so the result is null.
        ViewGroup listView = findListContainer();
        if (listView != null)
        {
            return findInListItem(listView);
        }
        return null;
    }

    private final View findInListItem(ViewGroup listView)
    {
        View item = getListItem(listView);
        if (item == null)
        {
            return null;
        }
        // The target is always element 0, whatever depth the list sits at.
        ViewPathPojo target = pathList.get(0);
        // A list item whose own id equals the target's id, when the target has one, is the target itself.
        if (target.hasId() && item.getId() == target.getViewId())
        {
            return item;
        }
        // When the target has an id, the search inside the item relies on that id rather than on
        // child indexes.
        if (target.hasId())
        {
            return item.findViewById(target.getViewId());
        }
        View current = item;
        // Walks down by child index through the path elements between the list container and index
        // 0; as in findByPath, a step that meets no child or a leaf ends the walk there.
        for (int i = wrapper.getIndexOfListInPath() - 1; i > 0; i--)
        {
            ViewPathPojo pojo = pathList.get(i);
            if (!(current instanceof ViewGroup))
            {
                return current;
            }
            current = ((ViewGroup) current).getChildAt(pojo.getIndexOfChild());
        }
        return current;
    }

    // List type 10 is an AdapterView, 20 a RecyclerView
    private final View getListItem(ViewGroup listView)
    {
        View item;
        // The list type is read from the path element marking the list container.
        switch (pathList.get(wrapper.getIndexOfListInPath()).getListType())
        {
            case 10:
            {
                AdapterView adapterView = (AdapterView) listView;
                // AdapterView children are only the visible rows, so the recorded position is
                // shifted by the first visible one. For example, position 12 with first visible 9
                // gives child 3, and a row scrolled off screen yields null.
                item = adapterView.getChildAt(wrapper.getViewPositionInList() - adapterView.getFirstVisiblePosition());
                break;
            }
            case 20:
            {
                // Returns null when the item at that adapter position is not currently laid out,
                // which makes the item null.
                RecyclerView.ViewHolder holder = ((RecyclerView) listView)
                        .findViewHolderForAdapterPosition(wrapper.getViewPositionInList());
                item = holder != null ? holder.itemView : null;
                break;
            }
            default:
                item = null;
                break;
        }
        return item;
    }

    /**
     * Returns the list ViewGroup directly by id when the list element has one. Otherwise it walks
     * from the outermost element toward the list, re-anchoring with findViewById at each element
     * that has an id.
     */
    private final ViewGroup findListContainer()
    {
        ViewPathPojo listPojo = pathList.get(wrapper.getIndexOfListInPath());
        if (listPojo.hasId())
        {
            return (ViewGroup) activityRef.get().findViewById(listPojo.getViewId());
        }
        // If the list is itself the last element and has no id, the loop does not run and the
        // result is null.
        int last = pathList.size() - 1;
        ViewPathPojo pojo = null;
        View view = null;
        for (int i = last; i > wrapper.getIndexOfListInPath(); i--)
        {
            pojo = pathList.get(i);
            if (pojo.hasId())
            {
                view = activityRef.get().findViewById(pojo.getViewId());
            } else if (view != null)
            {
                view = ((ViewGroup) view).getChildAt(pojo.getIndexOfChild());
            }
        }
        // When the loop ends, pojo is the element directly above the list, and its child index is
        // applied to the view reached. A null view, meaning no id was met, yields null.
        if (view != null)
        {
            return (ViewGroup) ((ViewGroup) view).getChildAt(pojo.getIndexOfChild());
        }
        return null;
    }

    /**
     * Source-retained annotation with no members; it does not survive compilation.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface ViewState
    {
    }
}
