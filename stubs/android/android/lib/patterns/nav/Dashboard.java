package android.lib.patterns.nav;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

/**
 * Stand-in for the dashboard view of android.lib.patterns, which no registry here serves: a grid
 * of its adapter's views, as many columns as the layout asks for.
 */
public class Dashboard extends GridView {

	public Dashboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
