package com.miritro.app.ui.screens.shots;

/** Which inner content (episodes vs more) the screen renders. */
public enum TorsaToTab { Episodes, More }
