// Stand-in for an obfuscated SDK entry point (android.support.v4.main.a_2, not served by the registry; the library behind it is not known): the home screen calls it first thing in onCreate, and it does nothing here.
package android.support.v4.main;

import android.app.Activity;

public class a_2 {

    public static void a(Activity activity) {
    }
}
