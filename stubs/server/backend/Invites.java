// Part of the stand-in for the app's HTTP backend: a family's invite codes and their QR images.
package backend;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.security.SecureRandom;
import java.util.EnumMap;
import java.util.Map;

import javax.imageio.ImageIO;

/**
 * Each family gets a join code and a follow code (typed into CodeActivity) and a QR image of each,
 * drawn with zxing: its text is the server's base URL (what the app knows as NetAction.saoyisao_IP)
 * followed by the code, the form qrcode/ScanningViewActivity.getInviteCode reads. The images are
 * stored under dataDir/files/qrcode/ and their URLs go into the family's info, which refresh.aspx
 * family_list hands to the app (invite_join_qrcode, invite_follow_qrcode).
 */
public final class Invites {
    private static final String CHARS = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
    private static final SecureRandom RANDOM = new SecureRandom();

    private Invites() {
    }

    /** Makes both codes and QR images of a family (called when a family is created). */
    public static void make(StubServer server, State.Family f) {
        String base = "http://127.0.0.1:" + server.port() + "/";
        for (String kind : new String[] {"join", "follow"}) {
            String code = newCode(server.state());
            String rel = "qrcode/" + f.familyid + "_" + kind + ".png";
            writeQr(base + code, new File(new File(server.dataDir(), "files"), rel));
            f.info.put("invite_" + kind + "_code", code);
            f.info.put("invite_" + kind + "_qrcode", base + "files/" + rel);
        }
    }

    /** A code no family holds yet. */
    private static String newCode(State st) {
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(CHARS.charAt(RANDOM.nextInt(CHARS.length())));
            String code = b.toString();
            if (st.familyByInfo("invite_join_code", code) == null && st.familyByInfo("invite_follow_code", code) == null) {
                return code;
            }
        }
    }

    private static void writeQr(String text, File file) {
        try {
            Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
            hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
            hints.put(EncodeHintType.MARGIN, 2);
            BitMatrix m = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240, hints);
            BufferedImage img = new BufferedImage(m.getWidth(), m.getHeight(), BufferedImage.TYPE_BYTE_GRAY);
            for (int y = 0; y < m.getHeight(); y++) {
                for (int x = 0; x < m.getWidth(); x++) img.setRGB(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
            file.getParentFile().mkdirs();
            ImageIO.write(img, "png", file);
        } catch (WriterException | IOException e) {
            throw new IllegalStateException("cannot draw the QR image " + file, e);
        }
    }
}
