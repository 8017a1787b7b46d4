package com.veltera.im.activity;

/**
 * 小票机 (the me tab's receipt printer row): the printer settings with no receipt to print, so a
 * tap only chooses the printer.
 */
public class PrinterActivity extends PrintSettingActivity {
}
