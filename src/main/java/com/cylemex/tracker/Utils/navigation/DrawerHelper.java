/*
 * Connects a DrawerLayout in MainActivity to a toolbar through an ActionBarDrawerToggle, so the
 * toolbar's navigation icon opens and closes the drawer and shows its state.
 */
package com.cylemex.tracker.Utils.navigation;

import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.cylemex.tracker.MainActivity;
import com.cylemex.tracker.R;

public class DrawerHelper
{
	public DrawerLayout drawerLayout;
	private final Context context;
	private final MainActivity mainActivity;
	public ActionBarDrawerToggle drawerToggle;

	public DrawerHelper(Context context)
	{
		this.context = context;
		// The cast throws ClassCastException unless the context passed in is a MainActivity.
		mainActivity = (MainActivity) context;
	}


	public void setupDrawer(int id, Toolbar toolbarBase)
	{
		drawerLayout = (DrawerLayout) mainActivity.findViewById(id);
		drawerToggle = new ActionBarDrawerToggle(mainActivity, drawerLayout, toolbarBase, R.string.navigation_drawer_open, R.string.navigation_drawer_close)
		{
			@Override
			public void onDrawerOpened(View drawerView)
			{
				super.onDrawerOpened(drawerView);
			}

			@Override
			public void onDrawerClosed(View drawerView)
			{
				super.onDrawerClosed(drawerView);
			}
		};
		drawerLayout.addDrawerListener(drawerToggle);
		// Registering the toggle as a listener keeps the icon in step as the drawer moves;
		// syncState then sets the icon for the drawer's current state.
		drawerToggle.syncState();
	}
}
