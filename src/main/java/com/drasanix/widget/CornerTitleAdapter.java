/*
 * Narrows CornerAdapter to School lists; each row shows School.toString(), which is the school's
 * name.
 */
package com.drasanix.widget;

import android.content.Context;

import com.solrivan.model.School;

import java.util.List;

public class CornerTitleAdapter extends CornerAdapter {
	public CornerTitleAdapter(Context context, List<School> list) {
		super(context, list);
	}
}
