/*
 * Lets the user choose the alert ringtone and the proximity distance, and shows the app version.
 * Both choices are stored in the preference file named by Constants.PREFS_NAME, under RINGTONE_URI
 * and PROXIMITY, and the alert screen reads its ringtone from that file. Each saved change sets
 * RESULT_OK so the caller can tell that a setting changed. onCreate must load prefs before
 * setupRingtone and setupProximitySpinner, because both read it.
 */
package com.bradetia.my.stationalert.view;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.bradetia.my.stationalert.R;
import com.bradetia.my.stationalert.common.Constants;

/**
 * For changing settings.
 */
public class SettingsActivity extends AppCompatActivity
implements View.OnClickListener, AdapterView.OnItemSelectedListener
{
    /**
     * The preference stores the shown label itself, and the first entry is the default when
     * PROXIMITY is unset.
     */
    private static final String[] PROXIMITY_OPTIONS = new String[]{"2 km", "3 km", "4 km", "5 km"};
    TextView ringtoneNameView;
    SharedPreferences prefs;
    Spinner proximitySpinner;

    private void showVersion()
    {
        try {
            // Shows the versionName of this package. A NameNotFoundException leaves the version
            // view unchanged.
            String appVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            ((TextView)findViewById(R.id.version_value)).setText(appVersion);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Setup spinner for choosing proximity.
     */
    private void setupProximitySpinner()
    {
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, PROXIMITY_OPTIONS);
        adapter.setDropDownViewResource(android.R.layout.select_dialog_singlechoice);
        proximitySpinner = (Spinner)findViewById(R.id.spinner_proximity);
        proximitySpinner.setAdapter(adapter);
        String proximity = prefs.getString("PROXIMITY", PROXIMITY_OPTIONS[0]);
        // The stored label is matched back to its index, so "4 km" selects position 2.
        proximitySpinner.setSelection(adapter.getPosition(proximity));
        proximitySpinner.setOnItemSelectedListener(this);
    }

    /**
     * Get and show ringtone name.
     */
    private void setupRingtone()
    {
        ringtoneNameView = (TextView)findViewById(R.id.ringtone_name);
        String ringtone = prefs.getString("RINGTONE_URI", null);
        // Only an unset value falls back to the default ringtone. A stored string is parsed as it
        // stands.
        Uri ringtoneUri = Uri.parse(ringtone != null ? ringtone:RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString());
        Ringtone selectedRingtone = RingtoneManager.getRingtone(this, ringtoneUri);
        ringtoneNameView.setText(selectedRingtone.getTitle(this));
        ringtoneNameView.setOnClickListener(this);
        findViewById(R.id.choose_ringtone).setOnClickListener(this);
    }

    /**
     * Start Android ringtone picker.
     */
    private void pickRingtone()
    {
        Intent intent = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.app_name));
        String selectedRingtone = prefs.getString("RINGTONE_URI", null);
        if(selectedRingtone == null)
        {
            selectedRingtone = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE).toString();
        }
        // With silent hidden, the picker offers no "none" entry, and the current ringtone is
        // preselected.
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_SHOW_SILENT, false);
        intent.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, Uri.parse(selectedRingtone));
        startActivityForResult(intent, 101);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch (requestCode)
        {
            case 101:
                if (resultCode == RESULT_OK)
                {
                    // A null picked URI saves nothing. Otherwise commit writes the URI at once,
                    // and RESULT_OK tells the caller that the ringtone changed.
                    Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
                    if (uri != null)
                    {
                        String uriString = String.valueOf(uri);
                        prefs.edit().putString("RINGTONE_URI", uriString).commit();
                        setResult(RESULT_OK);
                    }
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            // Both the ringtone name and the choose button open the picker.
            case R.id.ringtone_name:
            case R.id.choose_ringtone:
                pickRingtone();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_settings);

        prefs = getSharedPreferences(Constants.PREFS_NAME, MODE_PRIVATE);

        setupRingtone();

        setupProximitySpinner();

        //Show app version.
        showVersion();
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
    {
        switch (parent.getId())
        {
            case R.id.spinner_proximity:
                String selectedItem = (String)parent.getItemAtPosition(position);
                // Saves the chosen label under PROXIMITY and marks the settings as changed for the
                // caller.
                prefs.edit().putString("PROXIMITY", selectedItem).commit();
                setResult(RESULT_OK);
                break;

            default:
                break;
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent)
    {
        //Do nothing.
    }
}
