/*
 * Builds a two-part flip for a ViewFlipper. The outgoing child shrinks to zero width about its
 * centre, then the incoming child, started one half later, grows back to full width, so the whole
 * turn takes twice HALF_FLIP_MILLIS.
 */
package com.ralderel.animation;

import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ViewFlipper;

public class AnimationFactory {
	/**
	 * Each half lasts 150 ms, so a full turn takes 300 ms.
	 */
	private static final long HALF_FLIP_MILLIS = 150;

	public enum FlipDirection {
		LEFT_RIGHT
	}

	/**
	 * Turns the flipper over to its next child, as a card turned on its vertical axis: the shown
	 * child narrows to a line, then the next one widens out of it.
	 */
	public static void flipTransition(ViewFlipper viewFlipper, FlipDirection direction) {
		Animation out = new ScaleAnimation(1f, 0f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		out.setDuration(HALF_FLIP_MILLIS);
		Animation in = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		in.setDuration(HALF_FLIP_MILLIS);
		// Delaying the in-animation by one half keeps the two children from showing at once;
		// without the offset one would shrink while the other grew.
		in.setStartOffset(HALF_FLIP_MILLIS);
		viewFlipper.setOutAnimation(out);
		viewFlipper.setInAnimation(in);
		viewFlipper.showNext();
	}
}
