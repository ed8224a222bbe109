// Stand-in for the mod-menu loader: shows no menu, only records each start.
package uk.lgl;

import android.content.Context;
import android.util.Log;

public class Main {

    public static int startCount;
    public static String startedPackage;

    public static void StartWithoutPermission(Context context) {
        startCount++;
        startedPackage = context.getPackageName();
        Log.i("Mod_Menu", "StartWithoutPermission " + startedPackage);
    }
}
