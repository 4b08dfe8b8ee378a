package com.synotor.sdk.inner.finder.pojos;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * A full view path plus the activity name and where a list sits in that path, serialized under the
 * names given.
 */
public class ViewPathWrapperPojo
{
	@SerializedName("activity")
	@Expose
	private String activity;

	@SerializedName("path")
	@Expose
	private List<ViewPathPojo> path;

	@SerializedName("indexOfListInPath")
	@Expose
	private int indexOfListInPath;

	@SerializedName("viewPositionInList")
	@Expose
	private int viewPositionInList;

	public ViewPathWrapperPojo()
	{

	}

	/**
	 * Auto generate a new object of {@link ViewPathWrapperPojo}
	 *
	 * @param activityName         name of the response activity
	 * @param path                 List of views.
	 * @param indexOfListInPath    viewer position in suspects views list
	 * @param viewPositionInList   position of view in list
	 */
	public ViewPathWrapperPojo(final String activityName,
							   final List<ViewPathPojo> path,
							   final int indexOfListInPath,
							   final int viewPositionInList)
	{
		this.activity = activityName;
		// Stores the caller's list reference as given, so later changes the caller makes to that
		// list are seen here.
		this.path = path;
		this.indexOfListInPath = indexOfListInPath;
		this.viewPositionInList = viewPositionInList;
	}

	public String getActivity()
	{
		return activity;
	}

	public List<ViewPathPojo> getPath()
	{
		return path;
	}

	/**
	 * Whether full views path has suspects views with list type.
	 *
	 * @return  True in case found/false in other case.
	 */
	public boolean hasListInPath()
	{
		// -1 means no list in the path; any other value, including 0, counts as found.
		return indexOfListInPath != -1;
	}

	public int getViewPositionInList()
	{
		return viewPositionInList;
	}

	public int getIndexOfListInPath()
	{
		return indexOfListInPath;
	}
}
