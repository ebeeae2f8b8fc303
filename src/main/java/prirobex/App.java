/*
 * Exposes the running Application through a static field once onCreate runs.
 */
package prirobex;

import android.app.Application;

public class App extends Application {
    public static App instance;
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }
}
