// Stand-in for the kiosk's ID-card reader (the smart-card reader device and its driver, which cannot be
// had here): the card in the reader is the folder "idcard" in the app's files, where card.json holds the
// chip's text fields under the keys models.CardUser reads (dates as the card writes them, Buddhist-era
// yyyyMMdd) and photo.jpg the card's photo.
package cardreader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.melvarel.talktostar.models.CardUser;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;

/** Reads the card in the reader: its details and its photo. */
public final class IdCardReader {

    private IdCardReader() {
    }

    private static File card(Context context) throws IOException {
        File card = new File(context.getFilesDir(), "idcard");
        if (!new File(card, "card.json").isFile()) {
            throw new IOException("No card in the reader");
        }
        return card;
    }

    /** The details on the card's chip. */
    public static CardUser readDetails(Context context) throws IOException {
        try (Reader chip = new InputStreamReader(new FileInputStream(new File(card(context), "card.json")), StandardCharsets.UTF_8)) {
            CardUser details = new Gson().fromJson(chip, CardUser.class);
            if (details == null || details.getIdentificationNumber() == null) {
                throw new IOException("The card cannot be read");
            }
            return details;
        } catch (JsonParseException e) {
            throw new IOException("The card cannot be read", e);
        }
    }

    /** The card's photo, null if the card holds none. */
    public static Bitmap readPhoto(Context context) throws IOException {
        return BitmapFactory.decodeFile(new File(card(context), "photo.jpg").getPath());
    }
}
