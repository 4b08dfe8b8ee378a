package com.synotor.sdk.inner.finder;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AdapterView;

import com.synotor.sdk.inner.finder.pojos.ViewPathPojo;
import com.synotor.sdk.inner.finder.pojos.ViewPathWrapperPojo;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Records the path from a view up through its parents as a ViewPathWrapperPojo that JsonToView can
 * resolve later.
 */
public final class ViewToJson
{
    private final WeakReference<View> viewRef;
    private final String activityName;
    private final ViewPathWrapperPojo wrapper;

    private boolean firstHasId;
    private boolean positionFound = false;

    private List<ViewPathPojo> pathList;
    /**
     * Both stay -1 unless a list position or list container is found.
     */
    private int adapterPosition = -1;
    private int scrollableIndex = -1;

    public ViewToJson(View view, Activity activity)
    {
        viewRef = new WeakReference<>(view);
        activityName = activity.getClass().getCanonicalName();
        pathList = new ArrayList<>();

        // Add wrapper element and build tree path from view parents
        ViewPathPojo wrapperElement = new ViewPathPojo(viewRef.get());
        pathList.add(wrapperElement);
        firstHasId = wrapperElement.hasId();

        buildPath(viewRef.get());

        // A path is cut only when the view sits in a list at a known position or has no id of its
        // own.
        if (positionFound || !firstHasId)
        {
            // Cut the path at the first ancestor with an id
            if (!positionFound)
            {
                int pathSize = pathList.size();
                for (int i = 1; i < pathSize; i++)
                {
                    ViewPathPojo current = pathList.get(i);
                    if (current.hasId())
                    {
                        // Keeps the view and its ancestors up to the nearest one with an id, which
                        // becomes the lookup root.
                        pathList = pathList.subList(0, i + 1);
                        break;
                    }
                }
            } else
            {
                // Cut the path at the first element with an id above a list container
                int pathSize = pathList.size();
                for (int i = 1; i < pathSize; i++)
                {
                    ViewPathPojo current = pathList.get(i);
                    // Inside a list, the path is cut only at an element with an id found after the
                    // container, so the path above the list stays anchored.
                    if (scrollableIndex != -1 && current.hasId())
                    {
                        pathList = pathList.subList(0, i + 1);
                        break;
                    }
                    if (current.isListType() && scrollableIndex == -1)
                    {
                        // Remember the innermost list container's position in the path, the one
                        // whose adapter position was kept
                        scrollableIndex = i;
                    }
                }
            }
        } else
        {
            // The view has its own id, so the path holds only the view
            pathList.clear();
            pathList.add(wrapperElement);
        }

        // scrollableIndex and adapterPosition are -1 when the view is not inside a list.
        wrapper = new ViewPathWrapperPojo(activityName, pathList, scrollableIndex, adapterPosition);
    }

    public ViewPathWrapperPojo getWrapper()
    {
        return wrapper;
    }

    private void buildPath(View view)
    {
        // Recursion climbs parent by parent and stops at the first parent that is not a ViewGroup.
        ViewParent parentObj = view.getParent();
        if (parentObj instanceof ViewGroup)
        {
            ViewGroup parentView = (ViewGroup) parentObj;
            int index = parentView.indexOfChild(view);
            ViewPathPojo current = new ViewPathPojo(parentView, index);
            pathList.add(current);

            if (parentView instanceof AdapterView)
            {
                AdapterView listView = (AdapterView) parentView;
                current.setListType(10);
                checkAdapterPosition(listView, view);
                // A list container with its own id ends the climb, since it can be looked up
                // directly.
                if (!current.hasId())
                {
                    buildPath(parentView);
                }
            } else if (parentView instanceof RecyclerView)
            {
                RecyclerView recyclerView = (RecyclerView) parentView;
                current.setListType(20);
                checkRecyclerPosition(recyclerView, view);
                if (!current.hasId())
                {
                    buildPath(parentView);
                }
            } else
            {
                buildPath(parentView);
            }
        }
    }

    private void checkAdapterPosition(AdapterView listView, View view)
    {
        // Only a valid position marks the path as inside a list; INVALID_POSITION leaves the
        // fields unchanged, and so does an outer list once the innermost one gave its position.
        int pos = listView.getPositionForView(view);
        if (pos != AdapterView.INVALID_POSITION && !positionFound)
        {
            positionFound = true;
            adapterPosition = pos;
        }
    }

    private void checkRecyclerPosition(RecyclerView listView, View view)
    {
        // Uses the layout position of the child; NO_POSITION or an outer list leaves the fields
        // unchanged.
        int pos = listView.getChildLayoutPosition(view);
        if (pos != RecyclerView.NO_POSITION && !positionFound)
        {
            positionFound = true;
            adapterPosition = pos;
        }
    }
}
