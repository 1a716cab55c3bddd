/*
 * Loads translations, opens LoginActivity, and finishes itself so that Back does not return here.
 */
package se.belreren.graincloud;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

public class LauncherActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        TranslationManager.getTranslations(this);

        Intent intent = new Intent(this, LoginActivity.class);
        startActivity(intent);

        finish();

    }
}
