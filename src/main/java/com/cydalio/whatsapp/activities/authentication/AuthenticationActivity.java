/*
 * A screen that adds nothing to AppCompatActivity's own behaviour.
 */
package com.cydalio.whatsapp.activities.authentication;

import androidx.appcompat.app.AppCompatActivity;

public class AuthenticationActivity extends AppCompatActivity {
}
