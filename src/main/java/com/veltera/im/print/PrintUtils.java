package com.veltera.im.print;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;

/**
 * ESC/POS 小票: commands and text go into one buffer, text as UTF-8 (the caller turns the whole
 * receipt into GBK when it sends it). Lines are 32 columns of a 58 mm printer; a Chinese
 * character takes two columns.
 */
public class PrintUtils {

    private static final int LINE_WIDTH = 32;
    private static final int LEFT_WIDTH = 16;

    /** ESC @ */
    public static final byte[] RESET = {0x1b, 0x40};
    /** ESC 2 */
    public static final byte[] LINE_SPACING_DEFAULT = {0x1b, 0x32};
    /** ESC a 0 */
    public static final byte[] ALIGN_LEFT = {0x1b, 0x61, 0x00};
    /** ESC a 1 */
    public static final byte[] ALIGN_CENTER = {0x1b, 0x61, 0x01};
    /** GS ! 0 */
    public static final byte[] NORMAL = {0x1d, 0x21, 0x00};
    /** ESC E 1 */
    public static final byte[] BOLD = {0x1b, 0x45, 0x01};
    /** ESC E 0 */
    public static final byte[] BOLD_CANCEL = {0x1b, 0x45, 0x00};

    private static ByteArrayOutputStream outputStream = new ByteArrayOutputStream();

    public static void setOutputStream(ByteArrayOutputStream stream) {
        outputStream = stream;
    }

    public static ByteArrayOutputStream getOutputStream() {
        return outputStream;
    }

    public static void selectCommand(byte[] command) {
        outputStream.write(command, 0, command.length);
    }

    public static void printText(String text) {
        try {
            byte[] data = text.getBytes("utf-8");
            outputStream.write(data, 0, data.length);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * left at the start of the line, right at its end.
     */
    public static String printTwoData(String left, String right) {
        return left + spaces(LINE_WIDTH - width(left) - width(right)) + right;
    }

    /**
     * Three columns: left (cut to fit) from column 0, middle from column 16, right at the end of the
     * line.
     */
    public static String printThreeData(String left, String middle, String right) {
        StringBuilder sb = new StringBuilder();
        while (width(left) > LEFT_WIDTH - 1) {
            left = left.substring(0, left.length() - 1);
        }
        sb.append(left).append(spaces(LEFT_WIDTH - width(left)));
        sb.append(middle).append(spaces(LINE_WIDTH - LEFT_WIDTH - width(middle) - width(right))).append(right);
        return sb.toString();
    }

    /**
     * Printed columns of text: GBK bytes, line breaks not counted.
     */
    private static int width(String text) {
        try {
            return text.replace("\n", "").getBytes("gbk").length;
        } catch (UnsupportedEncodingException e) {
            return text.length();
        }
    }

    /**
     * count spaces, at least one.
     */
    private static String spaces(int count) {
        StringBuilder sb = new StringBuilder(" ");
        for (int i = 1; i < count; i++) {
            sb.append(' ');
        }
        return sb.toString();
    }
}
