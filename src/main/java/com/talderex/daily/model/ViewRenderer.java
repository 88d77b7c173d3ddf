/*
 * Implementations draw their own state into the view passed to update.
 */
package com.talderex.daily.model;

import android.view.View;

public interface ViewRenderer {
	public void update(View view);
}
