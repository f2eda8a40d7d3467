// Stand-in for the support library's permission request (ActivityCompat.requestPermissions).
package a.b.c.a;

import android.app.Activity;
import android.os.Build;

public class a_2 {
    /** Runtime permissions exist only from API 23; below that they were granted at install. */
    public static void a(Activity activity, String[] permissions, int requestCode) {
        if (Build.VERSION.SDK_INT >= 23) {
            activity.requestPermissions(permissions, requestCode);
        }
    }
}
