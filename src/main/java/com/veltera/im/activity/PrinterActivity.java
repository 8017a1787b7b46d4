package com.veltera.im.activity;

/**
 * Minimal version (issue 5 owns it): an Intent target, no extras.
 */
public class PrinterActivity extends BaseActivity {
}
