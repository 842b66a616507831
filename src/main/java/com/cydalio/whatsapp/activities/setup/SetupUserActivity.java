/*
 * A screen that adds nothing to AppCompatActivity's own behaviour.
 */
package com.cydalio.whatsapp.activities.setup;

import androidx.appcompat.app.AppCompatActivity;

public class SetupUserActivity extends AppCompatActivity {
}
