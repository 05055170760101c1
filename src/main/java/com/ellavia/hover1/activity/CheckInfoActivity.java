package com.ellavia.hover1.activity;

/**
 * The self-check for boards other than style 14 (SettingActivity's check row). They answer the
 * same start/stop commands with the same 3A 1A 52 result frame, so the screen is the style-14 one.
 */
public class CheckInfoActivity extends CheckInfoSpark2Activity {
}
