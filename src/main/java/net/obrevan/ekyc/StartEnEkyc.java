/*
 * Pass-through launcher: on resume it copies its incoming extras into an intent for
 * firstStarterActivity, sets the locale to en_US, starts that activity and finishes itself, so it
 * does not stay on the back stack.
 */
package net.obrevan.ekyc;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class StartEnEkyc extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_start_en_ekyc);

    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = new Intent(this, firstStarterActivity.class);
        intent.putExtras(getIntent());
        App.setLocale(this, "en_US");
        startActivity(intent);
        finish();

    }
}
