package com.veltera.im.activity;

/**
 * Minimal version so the screens of issue 4 compile (issue 6 owns it and replaces this): an Intent target, no extras.
 */
public class SearchResultActivity extends BaseActivity {
}
