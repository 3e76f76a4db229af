/*
 * Hosts the map fragment under a toolbar, offers an intent factory for opening this screen, and
 * sets the title on every create.
 */
package co.galbelor.app.ui.house.create.map;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import co.galbelor.app.R;
import co.galbelor.app.base.ToolbarActivity;

public class MapActivity 
	extends ToolbarActivity {
	
	public static Intent createIntent(Context context) {
		return new Intent(context, MapActivity.class);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Adds the fragment only on a fresh start, because after recreation the fragment manager
		// restores the old one and a second would be stacked on it.
		if(savedInstanceState == null){
			MapFragment fragment = MapFragment.newInstance();
			replaceFragment(fragment);
		}
		
		setTitleHtml(getString(R.string.title_map));
	}
	
}
