package com.synotor.sdk.inner.finder.pojos;

import android.support.annotation.IntRange;
import android.view.View;
import android.widget.TextView;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Arrays;

public final class ViewPathPojo
{
	@Retention(RetentionPolicy.SOURCE)
	protected @interface Type {}

	@Retention(RetentionPolicy.SOURCE)
	public @interface List {}

	@Type
	@SerializedName("suspectType")
	@Expose
	private int suspectType; // 1 when the view has no id, 0 otherwise

	@List
	@SerializedName("listType")
	@Expose
	private int listType;

	@SerializedName("id")
	@Expose
	private int viewId;

	@SerializedName("viewClassCanonicalName")
	@Expose
	private String viewClassName;

	@SerializedName("sizeLayoutParams")
	@Expose
	private int[] sizeLayoutParams;

	@SerializedName("indexOfChild")
	@Expose
	@IntRange(from = -1)
	private int indexOfChild;

	@SerializedName("description")
	@Expose
	private String description;

	/**
	 * Auto generate a new object of {@link ViewPathPojo}
	 * Assuming the indexOfChild param was not set
	 *
	 * @param view  target view which wants to save it's path
	 */
	public ViewPathPojo(final View view)
	{
		this(view, -1);
	}

	/**
	 * Auto generate a new object of {@link ViewPathPojo}
	 *
	 * @param view              target view which wants to save it's path
	 * @param indexOfChild      index of listView item
	 */
	public ViewPathPojo(final View view, final int indexOfChild)
	{
		// getCanonicalName() returns null for anonymous and local classes, so viewClassName can be
		// null.
		this.viewClassName = view.getClass().getCanonicalName();
		this.viewId = view.getId();

		if (viewId == View.NO_ID)
		{
			suspectType = 1;
		}
		else
		{
			suspectType = 0;
		}

		// Order is height then width. getLayoutParams() is dereferenced with no null check, so the
		// view must already have layout params.
		sizeLayoutParams = new int[]{view.getLayoutParams().height, view.getLayoutParams().width};

		this.indexOfChild = indexOfChild;

		String text = null;

		// A TextView's own text takes precedence; the content description is read only for views
		// that are not TextViews.
		if (view instanceof TextView)
		{
			text = ((TextView)view).getText().toString();
		}
		else if (view.getContentDescription() != null)
		{
			text = view.getContentDescription().toString();
		}

		// Caps the description at 200 characters; for example, a 250-character label keeps only
		// its first 200.
		if (text != null && text.length() > 200)
		{
			text = text.substring(0, 200);
		}

		description = text;
	}

	/**
	 * No-argument constructor, which leaves every field at its default.
	 */
	public ViewPathPojo()
	{
	}

	public int getViewId()
	{
		return viewId;
	}

	public int getIndexOfChild()
	{
		return indexOfChild;
	}

	public int getListType()
	{
		return listType;
	}

	/**
	 * True when suspectType is 0, which is the case when the view has an id.
	 */
	public final boolean hasId()
	{
		return suspectType == 0;
	}

	public final boolean isListType()
	{
		// Only 10 and 20 count as list types; 0, the default, does not.
		return listType == 20 || listType == 10;
	}

	public void setListType(final @List int listType)
	{
		this.listType = listType;
	}

	@Override
	public String toString()
	{
		return "ViewPathPojo{" +
			"type=" + suspectType +
			", listType=" + listType +
			", id=" + viewId +
			", className='" + viewClassName + '\'' +
			", layoutParams=" + Arrays.toString(sizeLayoutParams) +
			", indexOfChild=" + indexOfChild +
			", description='" + description + '\'' +
			'}';
	}
}
