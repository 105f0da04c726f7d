/*
 * Pairs one help entry's title string resource with a drawable resource for its icon.
 */
package com.obnebex.v360.activities.help;

import com.obnebex.v360.R;

final class HelpItem {
	final int titleRes;
	final int iconRes;
	HelpItem(HelpItemAdapter adapter, int title, int icon) {
		this.titleRes = title;
		this.iconRes = R.drawable.ic_tool_help;
	}
}
