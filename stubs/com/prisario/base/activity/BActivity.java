package com.prisario.base.activity;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Stand-in for the activity of the maker's base module (com.prisario.base), which no registry
 * serves. It is the AppCompatActivity that every screen of the app descends from.
 */
public class BActivity extends AppCompatActivity {
}
