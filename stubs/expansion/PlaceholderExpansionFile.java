// Stand-in for the expansion file that the store delivers, whose art is not in this repository:
// writes a zip with the drawing-room pack of every room (each frame that MainActivity reads for
// those animations, under the names it reads them by, one plain colour per animation, and each
// room's stills), padded to the size that ObbActivity expects.
// Usage (after a build): java -cp target/classes expansion.PlaceholderExpansionFile FILE
package expansion;

import com.cydalin.jerrybrothers.media.RoomAssets;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;
import java.util.zip.CRC32;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

public class PlaceholderExpansionFile {
    /** The size of the main expansion file in ObbActivity.expansionFiles. */
    static final long SIZE = 102188492L;

    /** Where each room's block of RoomAssets starts; its last entry is the room's entry animation. */
    private static final int[] ROOM_START = {0, 27, 43, 57, 71, 87, 103, 119, 133, 147};

    /** Each room's own animations, as MainActivity.handleMissingResource lists them. */
    private static final int[][] ROOM_OWN = {{}, {27, 28, 29, 31, 35, 36, 37, 38},
            {44, 47, 48, 49, 50, 54}, {58, 59, 60, 63, 64, 66}, {74, 75, 77, 78, 81, 85},
            {90, 92, 93, 94, 97, 99, 100, 101}, {106, 107, 108, 109, 111, 114, 115, 116},
            {123, 124, 125, 128, 130, 131}, {136, 138, 139, 142, 143, 145}};

    public static void main(String[] args) throws IOException {
        write(new File(args[0]));
    }

    public static void write(File file) throws IOException {
        writeZip(file, 0);
        writeZip(file, SIZE - file.length());
    }

    private static void writeZip(File file, long padding) throws IOException {
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (int room = 0; room < 9; room++) {
                for (int i = ROOM_START[room]; i < ROOM_START[room + 1]; i++) {
                    int index = i;
                    if (Arrays.stream(ROOM_OWN[room]).anyMatch(own -> own == index)) continue;
                    String folder = RoomAssets.assetFolders[i];
                    // Room entries start with four png frames, the other frames are jpg.
                    boolean entry = i == ROOM_START[room + 1] - 1;
                    zip.putNextEntry(new ZipEntry(folder + "/"));
                    byte[] jpg = image(i, "jpg");
                    byte[] png = entry ? image(i, "png") : null;
                    for (int n = 1; n <= RoomAssets.assetFrameCounts[i]; n++) {
                        boolean first = entry && n <= 4;
                        add(zip, folder + "/" + folder + n + (first ? ".png" : ".jpg"), first ? png : jpg);
                    }
                }
                String[] stills = {"default_", "s_listing_", "w_listing_"};
                for (int k = 0; k < stills.length; k++) {
                    add(zip, stills[k] + room + ".jpg", image(147 + 3 * room + k, "jpg"));
                }
            }
            writePadding(zip, padding);
        }
    }

    /** One stored entry of zeros that brings the zip to the expected size. */
    public static void writePadding(ZipOutputStream zip, long padding) throws IOException {
        ZipEntry zeros = new ZipEntry("padding");
        zeros.setMethod(ZipEntry.STORED);
        zeros.setSize(padding);
        byte[] chunk = new byte[1 << 16];
        CRC32 crc = new CRC32();
        for (long left = padding; left > 0; left -= chunk.length) {
            crc.update(chunk, 0, (int) Math.min(chunk.length, left));
        }
        zeros.setCrc(crc.getValue());
        zip.putNextEntry(zeros);
        for (long left = padding; left > 0; left -= chunk.length) {
            zip.write(chunk, 0, (int) Math.min(chunk.length, left));
        }
    }

    private static void add(ZipOutputStream zip, String name, byte[] data) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
    }

    /** A small frame of one solid colour; hues spread by the golden ratio tell colours apart. */
    private static byte[] image(int colourIndex, String format) throws IOException {
        BufferedImage image = new BufferedImage(60, 90, BufferedImage.TYPE_INT_RGB);
        int rgb = Color.HSBtoRGB(colourIndex * 0.618034f % 1, 0.65f, 0.9f);
        for (int y = 0; y < image.getHeight(); y++) {
            for (int x = 0; x < image.getWidth(); x++) image.setRGB(x, y, rgb);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, format, out);
        return out.toByteArray();
    }
}
