/*
 * Stand-in backend (package backend), the files it makes itself instead of fetching them: a
 * generated sine tone as WAV bytes (songs, videos, previews, ads), a plain generated PNG (every
 * image URL), plain HTML pages, and the check of the signed download link (PBKDF2WithHmacSHA256
 * key from "userId_sessionId", salt || iv || AES/CBC/PKCS5Padding ciphertext, URL-safe Base64).
 */
package backend;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;
import javax.imageio.ImageIO;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Base64;

final class Media {

    private static final int RATE = 8000;

    private Media() {
    }

    /** Size in bytes of the WAV that {@link #tone} makes for this many seconds. */
    static long wavSize(int seconds) {
        return 44L + 2L * RATE * seconds;
    }

    /** A mono 16-bit PCM WAV of a sine tone at {@code hz}, faded in and out. */
    static byte[] tone(int seconds, int hz) {
        int samples = RATE * seconds;
        byte[] wav = new byte[(int) wavSize(seconds)];
        header(wav, samples * 2);
        int fade = RATE / 10;
        for (int i = 0; i < samples; i++) {
            double gain = Math.min(1.0, Math.min(i, samples - 1 - i) / (double) fade);
            short v = (short) (Math.sin(2 * Math.PI * hz * i / RATE) * 8000 * gain);
            wav[44 + 2 * i] = (byte) v;
            wav[45 + 2 * i] = (byte) (v >> 8);
        }
        return wav;
    }

    private static void header(byte[] b, int dataSize) {
        put(b, 0, "RIFF");
        int32(b, 4, 36 + dataSize);
        put(b, 8, "WAVEfmt ");
        int32(b, 16, 16);
        b[20] = 1;                  // PCM
        b[22] = 1;                  // mono
        int32(b, 24, RATE);
        int32(b, 28, RATE * 2);     // byte rate
        b[32] = 2;                  // block align
        b[34] = 16;                 // bits per sample
        put(b, 36, "data");
        int32(b, 40, dataSize);
    }

    private static void put(byte[] b, int at, String s) {
        byte[] a = s.getBytes(StandardCharsets.US_ASCII);
        System.arraycopy(a, 0, b, at, a.length);
    }

    private static void int32(byte[] b, int at, int v) {
        for (int i = 0; i < 4; i++) {
            b[at + i] = (byte) (v >> (8 * i));
        }
    }

    /** A square PNG, a diagonal blend of two colours picked from the id. */
    static byte[] image(String id, int size) throws IOException {
        int h = id.hashCode();
        int c1 = 0x404040 | (h & 0xBFBFBF);
        int c2 = 0x202020 | ((h >>> 8) & 0x7F7F7F);
        BufferedImage img = new BufferedImage(size, size, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                double t = (x + y) / (2.0 * size);
                int rgb = 0;
                for (int shift = 0; shift <= 16; shift += 8) {
                    int a = (c1 >> shift) & 0xFF;
                    int b = (c2 >> shift) & 0xFF;
                    rgb |= ((int) (a + (b - a) * t) & 0xFF) << shift;
                }
                img.setRGB(x, y, rgb);
            }
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(img, "png", out);
        return out.toByteArray();
    }

    static byte[] page(String title, String text) {
        return ("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + escape(title)
                + "</title></head><body><h1>" + escape(title) + "</h1><p>"
                + escape(text).replace("\n", "<br>") + "</p></body></html>").getBytes(StandardCharsets.UTF_8);
    }

    private static String escape(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /**
     * Decrypts a signature made by the app's secure store with the password
     * {@code userId + "_" + sessionId}. Throws when the bytes are not a valid signature for it.
     */
    static String decrypt(String signature, String password) throws GeneralSecurityException {
        byte[] all = Base64.getUrlDecoder().decode(signature.trim());
        if (all.length < 48) {
            throw new GeneralSecurityException("signature too short");
        }
        byte[] salt = Arrays.copyOfRange(all, 0, 16);
        byte[] iv = Arrays.copyOfRange(all, 16, 32);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256")
                .generateSecret(new PBEKeySpec(password.toCharArray(), salt, 1000, 128)).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
        return new String(cipher.doFinal(all, 32, all.length - 32), StandardCharsets.UTF_8);
    }
}
