/*
 * Checks for LoveHate rows matching both a toId and a fromId through an and-combined Bmob query of
 * up to 1000 rows.
 */
package find.com.findyou.findyou.util;

import android.content.Context;

import cn.bmob.v3.BmobQuery;
import cn.bmob.v3.listener.FindListener;

import find.com.findyou.findyou.data.LoveHate;

import java.util.ArrayList;
import java.util.List;

public class BmobUtils {
	/**
	 * Shared across calls; onSuccess sets it when the query answers, and checkLove returns
	 * whatever value it holds at the moment it returns.
	 */
	public static boolean love = false;
	public static boolean checkLove(String toId, String fromId,Context context) {
		BmobQuery<LoveHate> query = new BmobQuery<LoveHate>();
		BmobQuery<LoveHate> query2 = new BmobQuery<LoveHate>();
		query.addWhereEqualTo("toId", toId);
		query2.addWhereEqualTo("fromId", fromId);
		List<BmobQuery<LoveHate>> queries = new ArrayList<BmobQuery<LoveHate>>();
		queries.add(query);
		queries.add(query2);

		BmobQuery<LoveHate> andQuery = new BmobQuery<LoveHate>();
		andQuery.and(queries);
		andQuery.setLimit(1000);
		andQuery.findObjects(context, new FindListener<LoveHate>() {

			@Override
			public void onSuccess(List<LoveHate> results) {
				// love tells whether this query found a matching row.
				love = results.size() > 0;
			}

			// An error leaves love unchanged.
			@Override
			public void onError(int code, String msg) {
			}
		});
		
		
		return love;
	}
}
