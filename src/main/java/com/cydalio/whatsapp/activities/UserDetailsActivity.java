/*
 * A screen that adds nothing to AppCompatActivity's own behaviour.
 */
package com.cydalio.whatsapp.activities;

import androidx.appcompat.app.AppCompatActivity;

public class UserDetailsActivity extends AppCompatActivity {
}
