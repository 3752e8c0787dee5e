package com.cylemex.tracker.CallerDialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.WindowManager;

/**
 * This class creates a view in a floating UI style and handles drag & drop
 */
public class OverlayDialogWindow {

	private final Context context;
	private final GestureDetector gestureDetector;
	private final WindowManager windowManager;
	private final WindowManager.LayoutParams layoutParams;
	private ViewGroup overlayView;

	public OverlayDialogWindow(Context context) {
		this.context = context;
		gestureDetector = new GestureDetector(context, flingListener);

		// The window manager used to add or remove views from the overlay
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);

		// The layout parameters of our layout
		layoutParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.MATCH_PARENT,
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_PHONE,
				WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS
						| WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
				PixelFormat.TRANSLUCENT
		);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// CENTER gravity makes x and y offsets from the screen centre, so x = 0 is the centred
		// spot that ACTION_UP snaps back to. NOT_FOCUSABLE leaves input with the app underneath,
		// and NO_LIMITS lets the card be dragged past the screen edges.
		layoutParams.gravity = Gravity.CENTER;

	}

	/**
	 * Shows the overlay - call this to show it
	 *
	 * @param layoutResId This is the layout identifier used
	 */
	public void showLayout(int layoutResId) {
		// Create an instance of the layout inflater service
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// "Inflate" (create) the content view
		overlayView = (ViewGroup) layoutInflater.inflate(layoutResId, null);

		// Add the view to the window
		windowManager.addView(overlayView, layoutParams);

		// Each showLayout inflates and adds a new view, but only the newest is tracked. Call
		// hide() before showing again.
		setupDrag(overlayView);
	}

	public ViewGroup getView(){
		return overlayView;
	}

	/**
	 * Hides the overlay - call this to hide it
	 */
	public void hide() {
		// Errors are swallowed, so calling hide() before any show, or calling it twice, has no
		// visible effect.
		try {
			if ((windowManager != null) && (overlayView != null)) {
				windowManager.removeView(overlayView);
				windowManager.removeViewImmediate(overlayView);
			}
		}catch (Exception e){

		}
	}

	private void setupDrag(ViewGroup layout) {
		overlayView.setOnTouchListener(new View.OnTouchListener() {
			// This for controlling the view
			int swipeThreshold = 400;
			float touchStartX;
			private int startLayoutX, startLayoutY;
			private float startRawX, startRawY;

			@Override
			public boolean onTouch(View view, MotionEvent event) {
				// A quick sideways fling dismisses the card.
				gestureDetector.onTouchEvent(event);
				switch (event.getAction()) {
					// A pressed gesture has started, the motion contains the initial starting location.
					case MotionEvent.ACTION_DOWN:
						// Remember the initial position
						startLayoutX = layoutParams.x;
						startLayoutY = layoutParams.y;

						// Get the touch location
						startRawX = event.getRawX();
						startRawY = event.getRawY();

						touchStartX = event.getX();

						// Notify that we handled the event (ACTION_UP may not come, so do not use this event to reset the position)
						return true;

					// A pressed gesture has finished, the motion contains the final release location as well as any intermediate
					// points since the last down or move event.
					case MotionEvent.ACTION_UP:
						// Dismiss when dragged far enough, otherwise move the view back to the center
						if ((layoutParams.x > 400) || (layoutParams.x < -400)) {
							// Beyond 400 px from centre the card is removed. The reset below still
							// runs, and its layout update on the removed view fails silently.
							hide();
						}
						// Only x is reset, so a released card keeps its vertical position but
						// recentres horizontally.
						if (layoutParams.x != 0) {
							layoutParams.x = 0;

							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
								layout.setAlpha(1);
							}
						}

						// Update the view's layout
						try {
							if (windowManager != null)
								windowManager.updateViewLayout(layout, layoutParams);
						}catch (Exception e){

						}
						return true;

					// A change has happened during a press gesture (between ACTION_DOWN and ACTION_UP). The motion contains the most recent point,
					// as well as any intermediate points since the last down or move event.
					case MotionEvent.ACTION_MOVE:
						// Calculate the X and Y coordinates of the view
						layoutParams.x = startLayoutX + (int) (event.getRawX() - startRawX);
						// Raw screen coordinates are used because the view itself moves, and
						// view-relative coordinates would shift under the finger.
						layoutParams.y = startLayoutY + (int) (event.getRawY() - startRawY);

						// Change alpha level
						if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
							// Each 40 px from centre lowers alpha by 0.1. For example, x = 130
							// gives 0.7, and past 320 it gives 0.2. Within 40 px no step applies,
							// so alpha keeps its last value until release restores 1.
							if ((layoutParams.x < 400) || (layoutParams.x > -400)) {
								if ((layoutParams.x > 40) || (layoutParams.x < -40)) {
									layout.setAlpha(0.9F);
								}
								if ((layoutParams.x > 80) || (layoutParams.x < -80)) {
									layout.setAlpha(0.8F);
								}
								if ((layoutParams.x > 120) || (layoutParams.x < -120)) {
									layout.setAlpha(0.7F);
								}
								if ((layoutParams.x > 160) || (layoutParams.x < -160)) {
									layout.setAlpha(0.6F);
								}
								if ((layoutParams.x > 200) || (layoutParams.x < -200)) {
									layout.setAlpha(0.5F);
								}
								if ((layoutParams.x > 240) || (layoutParams.x < -240)) {
									layout.setAlpha(0.4F);
								}
								if ((layoutParams.x > 280) || (layoutParams.x < -280)) {
									layout.setAlpha(0.3F);
								}
								if ((layoutParams.x > 320) || (layoutParams.x < -320)) {
									layout.setAlpha(0.2F);
								}
							}
						}

						// Update the layout with new X & Y coordinate
						try {
							if (windowManager != null)
								windowManager.updateViewLayout(layout, layoutParams);
						}catch (Exception e){

						}
						return true;
				}
				return false;
			}
		});
	}

	private final GestureDetector.SimpleOnGestureListener flingListener = new GestureDetector.SimpleOnGestureListener() {
		@Override
		public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
			int targetVelocityX = ViewConfiguration.get(OverlayDialogWindow.this.context).getScaledMaximumFlingVelocity();
			float velocityRatioX = Math.abs(velocityX) / targetVelocityX;
			float velocityRatioY = Math.abs(velocityY) / targetVelocityX;

			if(velocityRatioX > 0.1f) {
				OverlayDialogWindow.this.hide();
				return true;
			}

			if(velocityRatioY > 0.1f) {
				return true;
			}

			return false;
		}
	};
}
