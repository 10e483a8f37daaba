package com.teltano.buzzer.model;

/**
 * The screens of GamePlayActivity. Their names are the tags of the fragments that show them.
 */
public enum GamePlayMode {
    CONNECT, HOME, OVERVIEW, LEVEL_SELECTION, SUB_GAME_SELECTION, IN_GAME, GAME_END_DIALOG, SPLASH_DISPLAY,
    MODE_BUTTONS, MODE_ARROWS, MODE_HANGMAN, MODE_GRID
}
