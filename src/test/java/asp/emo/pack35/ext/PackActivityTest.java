/*
 * Robolectric tests that check PackActivity through the path a launcher uses. Each test starts the
 * screen with launch(), which resolves the MAIN/LAUNCHER intent to the AliasIcon alias and builds
 * the activity that alias targets. Helpers that install the main app or register a store handler
 * write to the shared shadow PackageManager, and tests call them before launch() so the activity
 * sees that state during setup. Assertions then read views, started intents and the alias's
 * enabled setting.
 */
package asp.emo.pack35.ext;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PackActivityTest {

    private static final String PACKAGE = "asp.emo.pack35.ext";
    /**
     * The alias is the launcher entry, so its enabled setting is how the tests observe whether the
     * icon is shown.
     */
    private static final ComponentName ALIAS = new ComponentName(PACKAGE, PACKAGE + ".AliasIcon");

    /**
     * This is the application's PackageManager, so shadow changes made here reach the activity
     * under test.
     */
    private final PackageManager packageManager =
            RuntimeEnvironment.getApplication().getPackageManager();

    /** Starts the app as a launcher does: resolves the package's MAIN/LAUNCHER intent and starts what it names. */
    private PackActivity launch() throws Exception {
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(PACKAGE);
        ActivityInfo info = packageManager.resolveActivity(launcher, 0).activityInfo;
        // These two checks tie the launcher entry to the alias and the alias to PackActivity, so a
        // change to the manifest fails every test that launches.
        assertEquals(ALIAS.getClassName(), info.name);
        assertEquals(PackActivity.class.getName(), info.targetActivity);
        Intent start = new Intent(launcher).setComponent(ALIAS);
        ActivityController<?> controller =
                Robolectric.buildActivity(Class.forName(info.targetActivity).asSubclass(PackActivity.class), start);
        // setup() drives the activity through create, start and resume, so the state checked
        // afterwards includes whatever those callbacks set.
        return (PackActivity) controller.setup().get();
    }

    private void installMainApp() {
        PackageInfo mainApp = new PackageInfo();
        mainApp.packageName = "asp.emo.main.app";
        // Only the package name is set, which is enough for the shadow to report the package as
        // installed.
        shadowOf(packageManager).installPackage(mainApp);
    }

    private int aliasState() {
        return packageManager.getComponentEnabledSetting(ALIAS);
    }

    @Test
    public void launcherIconOpensPackScreen() throws Exception {
        PackActivity activity = launch();
        assertNotNull(activity.findViewById(R.id.layout_credits));
        assertNotNull(activity.findViewById(R.id.btn_close));
    }

    @Test
    public void mainAppAbsentOffersStoreAndShowsIcon() throws Exception {
        PackActivity activity = launch();
        CheckBox box = activity.findViewById(R.id.cb_icon);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.layout_store).getVisibility());
        assertFalse(box.isChecked());
        // With the main app absent, the box is unchecked and disabled, and the alias stays
        // enabled, so the icon cannot be hidden.
        assertFalse(box.isEnabled());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState());
    }

    @Test
    public void mainAppInstalledHidesStoreAndIcon() throws Exception {
        installMainApp();
        PackActivity activity = launch();
        assertEquals(View.GONE, activity.findViewById(R.id.layout_store).getVisibility());
        assertTrue(((CheckBox) activity.findViewById(R.id.cb_icon)).isChecked());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState());
    }

    @Test
    public void checkBoxHidesAndShowsIcon() throws Exception {
        installMainApp();
        CheckBox box = launch().findViewById(R.id.cb_icon);
        // The box starts checked with the alias disabled, so the first click re-enables it and the
        // second disables it again.
        box.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, aliasState());
        box.performClick();
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, aliasState());
    }

    private void resolveInStore(String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "store.Listing";
        // Registers a handler only for this exact URI, so a VIEW intent for any other URI has no
        // resolver.
        shadowOf(packageManager).addResolveInfoForIntent(intent, store);
    }

    @Test
    public void storeButtonOpensMarketListingElseHttps() throws Exception {
        // With checkActivities on, starting an intent that nothing resolves throws, so only
        // registered URIs can be started.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        String market = "market://details?id=asp.emo.main.app";
        String https = "https://play.google.com/store/apps/details?id=asp.emo.main.app";
        resolveInStore(https);
        PackActivity activity = launch();
        activity.findViewById(R.id.btn_store).performClick();
        // Only the https URI resolves at this point, so the activity must have fallen back to it.
        assertEquals(Uri.parse(https), shadowOf(activity).getNextStartedActivity().getData());

        resolveInStore(market);
        activity.findViewById(R.id.btn_store).performClick();
        // Once the market URI also resolves, the same click must prefer it over https.
        assertEquals(Uri.parse(market), shadowOf(activity).getNextStartedActivity().getData());
    }

    @Test
    public void closeButtonFinishes() throws Exception {
        PackActivity activity = launch();
        activity.findViewById(R.id.btn_close).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void dataListsTheEmojiInOrderAndAllArtLoads() throws Exception {
        Resources res = launch().getResources();
        TypedArray data = res.obtainTypedArray(R.array.data);
        assertEquals(92, data.length());
        for (int i = 0; i < 92; i++) {
            int id = data.getResourceId(i, 0);
            // Entry i is expected to be named asp_(i+1)_emo, so index 0 maps to asp_1_emo and
            // index 91 maps to asp_92_emo.
            assertEquals("asp_" + (i + 1) + "_emo", res.getResourceEntryName(id));
            assertNotNull(res.getDrawable(id, null));
        }
        // Recycling after the loop is safe because the ids have already been read.
        data.recycle();
        assertNotNull(res.getDrawable(R.drawable.card_back, null));
        assertNotNull(res.getDrawable(R.drawable.ic_launcher, null));
    }
}
