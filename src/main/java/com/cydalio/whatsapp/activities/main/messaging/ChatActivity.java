/*
 * A screen that adds nothing to AppCompatActivity's own behaviour.
 */
package com.cydalio.whatsapp.activities.main.messaging;

import androidx.appcompat.app.AppCompatActivity;

public class ChatActivity extends AppCompatActivity {
}
