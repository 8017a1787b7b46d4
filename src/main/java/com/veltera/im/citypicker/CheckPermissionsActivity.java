package com.veltera.im.citypicker;

import android.app.Activity;

/**
 * Base of the city picker. The picker asks for the location permission itself
 * (checkPermissionsAll, onRequestPermissionsResult), so this adds nothing to Activity.
 */
public class CheckPermissionsActivity extends Activity {
}
