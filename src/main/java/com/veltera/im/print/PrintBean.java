package com.veltera.im.print;

import java.io.Serializable;

/**
 * A Bluetooth printer as the app keeps it (MsgCache "print_info").
 */
public class PrintBean implements Serializable {
}
