package com.veltera.im.activity;

/**
 * Minimal version so the screens of issue 4 compile (issue 8 owns it and replaces this): the local picture picker, an Intent target.
 */
public class AlbumMediaActivity extends BaseActivity {
}
