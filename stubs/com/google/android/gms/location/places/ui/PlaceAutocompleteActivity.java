// Stand-in for Google Play services' place autocomplete screen (a plain form, no place search):
// it answers the action com.google.android.gms.location.places.ui.AUTOCOMPLETE, takes a name, a
// latitude and a longitude, and returns them as the picked place in its result. Back cancels.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlaceAutocompleteActivity extends Activity {

    public static final String EXTRA_NAME = "place_name";
    public static final String EXTRA_LATITUDE = "place_latitude";
    public static final String EXTRA_LONGITUDE = "place_longitude";

    private EditText nameField;
    private EditText latitudeField;
    private EditText longitudeField;

    private EditText addField(LinearLayout form, String hint, int inputType) {
        EditText field = new EditText(this);
        field.setHint(hint);
        field.setInputType(inputType);
        form.addView(field);
        return field;
    }

    /**
     * The place is returned as three plain extras, unlike Play services, which returns a parcelled
     * Place read with PlaceAutocomplete.getPlace; a coordinate that is not a number keeps the form
     * open, and its range is not checked.
     */
    private void returnPlace() {
        double latitude;
        double longitude;
        try {
            latitude = Double.parseDouble(latitudeField.getText().toString());
            longitude = Double.parseDouble(longitudeField.getText().toString());
        } catch (NumberFormatException e) {
            latitudeField.setError("latitude and longitude in degrees");
            return;
        }
        Intent data = new Intent();
        data.putExtra(EXTRA_NAME, nameField.getText().toString());
        data.putExtra(EXTRA_LATITUDE, latitude);
        data.putExtra(EXTRA_LONGITUDE, longitude);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        int decimal = InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
                | InputType.TYPE_NUMBER_FLAG_SIGNED;
        nameField = addField(form, "name", InputType.TYPE_CLASS_TEXT);
        latitudeField = addField(form, "latitude", decimal);
        longitudeField = addField(form, "longitude", decimal);

        Button okButton = new Button(this);
        okButton.setText(android.R.string.ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                returnPlace();
            }
        });
        form.addView(okButton);

        setContentView(form);
    }
}
