/*
 * Shows a screen that lets the user hide or show this package's launcher alias and, while a
 * companion package is missing, offers a button to its store listing. onCreate checks for the
 * companion through isMainAppInstalled, sets the checkbox from the result and applies the matching
 * enabled state to the ".AliasIcon" component. The checkbox listener applies the same mapping on
 * each later toggle, using the ComponentName that onCreate stores in a static field, so onCreate
 * must run before any toggle.
 */
package asp.emo.pack35.ext;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.HapticFeedbackConstants;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

public class PackActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener  {

	
	/**
	 * These views and this state are static, so they are shared by every instance of this activity
	 * and are reassigned on each onCreate.
	 */
	private static LinearLayout goStoreContenitor;
	private static LinearLayout hideIconcontenitor;
	private static CheckBox hideIcon;
	private static boolean iconHidden=true;
	private static int flagIcon;
	private static ComponentName componentIcon;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		goStoreContenitor=findViewById(R.id.layout_store);
		hideIconcontenitor =findViewById(R.id.layout_icon);
		
		
		
		findViewById(R.id.btn_store).setOnClickListener(this);
		findViewById(R.id.btn_close).setOnClickListener(this);
		hideIcon=findViewById(R.id.cb_icon);
		// With the companion installed, the store row is hidden and the box is checked, so the
		// alias starts disabled; otherwise the box is unchecked and disabled, which leaves the
		// alias enabled with no way to toggle it here.
		if(isMainAppInstalled()){goStoreContenitor.setVisibility(View.GONE);hideIcon.setChecked(true);hideIconcontenitor.setEnabled(true);}
		else {goStoreContenitor.setVisibility(View.VISIBLE);hideIcon.setChecked(false);hideIcon.setEnabled(false);}
		iconHidden=hideIcon.isChecked();
		componentIcon =   new ComponentName(getPackageName(), 
				getPackageName().concat(".AliasIcon"));
		
		// a checked box hides the launcher alias
		if(iconHidden){flagIcon=PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}else flagIcon=PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		getPackageManager().setComponentEnabledSetting(componentIcon,
				flagIcon, PackageManager.DONT_KILL_APP);
		// The listener is attached only after the setChecked calls above, so the starting state
		// does not fire onCheckedChanged. onCreate applies the alias state itself above.
		hideIcon.setOnCheckedChangeListener(this);
		
		
		
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.btn_store:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			// The market scheme is tried first; if no activity handles it,
			// ActivityNotFoundException falls back to the web listing URL.
			try{startActivity(new Intent(Intent.ACTION_VIEW,
						Uri.parse("market://details?id=asp.emo.main.app")));
				}catch(ActivityNotFoundException ex){
					startActivity(new Intent(Intent.ACTION_VIEW,
							Uri.parse("https://play.google.com/store/apps/details?id=asp.emo.main.app")));
				}
			
			break;
		case R.id.btn_close:
			v.performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
			finish(); 
			break;
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Checked maps to disabled and unchecked to enabled; DONT_KILL_APP keeps this process
		// running while the component state changes.
		if(isChecked){flagIcon=PackageManager.COMPONENT_ENABLED_STATE_DISABLED;
		}else flagIcon=PackageManager.COMPONENT_ENABLED_STATE_ENABLED;
		getPackageManager().setComponentEnabledSetting(componentIcon,
				flagIcon, PackageManager.DONT_KILL_APP);
	}
	
	/**
	 * A lookup by package name where NameNotFoundException means not installed; the returned
	 * package info is discarded.
	 */
	private boolean isMainAppInstalled() {
        try {
            getPackageManager().getPackageInfo("asp.emo.main.app", PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
