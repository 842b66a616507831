/*
 * A screen that adds nothing to AppCompatActivity's own behaviour.
 */
package com.cydalio.whatsapp.activities.main;

import androidx.appcompat.app.AppCompatActivity;

public class MainActivity extends AppCompatActivity {
}
