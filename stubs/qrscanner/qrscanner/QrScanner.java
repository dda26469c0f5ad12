// Stand-in for the kiosk's QR-code scanner (the camera scanner, which cannot be had here): the code in
// front of the scanner is the text file qrcode.txt in the app's files; scanning hands back its text.
package qrscanner;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** Scans the QR code in front of the scanner and hands back its text. */
public final class QrScanner {

    private QrScanner() {
    }

    public static String scan(Context context) throws IOException {
        File code = new File(context.getFilesDir(), "qrcode.txt");
        if (!code.isFile() || code.length() == 0) {
            throw new IOException("No QR code in front of the scanner");
        }
        StringBuilder text = new StringBuilder();
        try (Reader in = new InputStreamReader(new FileInputStream(code), StandardCharsets.UTF_8)) {
            char[] part = new char[1024];
            for (int n; (n = in.read(part)) > 0; ) {
                text.append(part, 0, n);
            }
        }
        return text.toString().trim();
    }
}
