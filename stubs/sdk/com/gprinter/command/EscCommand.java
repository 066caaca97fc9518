// Stand-in for the Gprinter SDK (device, not available here): builds ESC/POS bytes, texts in GBK.
package com.gprinter.command;

import java.io.UnsupportedEncodingException;
import java.util.Vector;

public class EscCommand {

    public enum JUSTIFICATION { LEFT }

    public enum FONT { FONTA }

    public enum ENABLE { OFF, ON }

    public enum HRI_POSITION {
        BELOW(2);

        final int value;

        HRI_POSITION(int value) {
            this.value = value;
        }
    }

    private Vector<Byte> command = new Vector<Byte>();

    private void add(int... bytes) {
        for (int b : bytes) {
            command.add((byte) b);
        }
    }

    /** ESC a n */
    public void addSelectJustification(JUSTIFICATION justification) {
        add(0x1B, 0x61, justification.ordinal());
    }

    /** ESC ! n: font B, emphasized, double height, double width, underline. */
    public void addSelectPrintModes(FONT font, ENABLE bold, ENABLE doubleHeight, ENABLE doubleWidth, ENABLE underline) {
        add(0x1B, 0x21, font.ordinal() | bold.ordinal() << 3 | doubleHeight.ordinal() << 4
                | doubleWidth.ordinal() << 5 | underline.ordinal() << 7);
    }

    public void addText(String text) {
        try {
            for (byte b : text.getBytes("GBK")) {
                command.add(b);
            }
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    /** GS H n */
    public void addSelectPrintingPositionForHRICharacters(HRI_POSITION position) {
        add(0x1D, 0x48, position.value);
    }

    /** GS h n */
    public void addSetBarcodeHeight(byte height) {
        add(0x1D, 0x68, height);
    }

    /** GS w n */
    public void addSetBarcodeWidth(byte width) {
        add(0x1D, 0x77, width);
    }

    /** Code set C: "{C" then one char per digit pair; an odd last digit goes in code set B. */
    public String genCodeC(String digits) {
        StringBuilder sb = new StringBuilder("{C");
        int i = 0;
        for (; i + 1 < digits.length(); i += 2) {
            sb.append((char) Integer.parseInt(digits.substring(i, i + 2)));
        }
        if (i < digits.length()) {
            sb.append("{B").append(digits.charAt(i));
        }
        return sb.toString();
    }

    /** GS k 73 n d1...dn */
    public void addCODE128(String data) {
        add(0x1D, 0x6B, 73, data.length());
        for (int i = 0; i < data.length(); i++) {
            add(data.charAt(i));
        }
    }

    /** ESC d n */
    public void addPrintAndFeedLines(byte lines) {
        add(0x1B, 0x64, lines);
    }

    public Vector<Byte> getCommand() {
        return command;
    }
}
