/*
 * Row data for a ranked user list; as a Comparator it orders entries by sortKey from highest to
 * lowest, e.g. keys 5, 9, 1 sort to 9, 5, 1.
 */
package com.veltevio.user.model;

import java.util.Comparator;

public class UserRankEntry implements Comparator
{
    public String name = "";
    public String account = "";
    public String headImgUrl = "";
    public String smallHeadImgUrl = "";
    public String signature = "";
    public boolean selected = false;
    public long sortKey = 0;
	public String label = "";
	public String tag = "";
	public long timestamp = 0;
	
    @Override
    public int compare(Object lhs, Object rhs) 
    {
        // Both arguments must be UserRankEntry or the cast throws.
        return compareBySortKey((UserRankEntry)lhs, (UserRankEntry)rhs);
    }
	
	public int compareBySortKey(UserRankEntry lhs, UserRankEntry rhs)
	{
		if (lhs.sortKey > rhs.sortKey)
			return -1;
		else if (lhs.sortKey < rhs.sortKey)
			return 1;
		else
			return 0;
	}
}
