package cn.com.broadlink.blirdaconlib;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * Replacement for the vendor's AC code library (own code and own formats, not the vendor's).
 *
 * A code file is a properties text:
 *   name=Cool_1           product name
 *   status=0,1            switch states (all four lists empty: a remote of plain buttons)
 *   mode=0,1,2,3,4        0 auto, 1 cool, 2 dry, 3 fan, 4 heat
 *   windspeed=0,1,2,3     0 auto, 1 low, 2 middle, 3 high
 *   windirect=            swing positions
 *   temperature=16,30     lowest and highest
 *   lead=9000,4500  one=560,1690  zero=560,560  end=560,20000   pulse and pause, microseconds
 *   id=10110010           bits that start every frame
 * A frame is the lead, the id bits, the switch state (1 bit), mode (3), temperature above the
 * lowest (5), wind speed (2) and the pressed key (3), each bit a one or zero pair, and the end.
 * The output code is the frequency in kHz, 0, the byte count of the durations (2 bytes, low
 * first) and the durations in units of 30.5 us: one byte each, or 0 and two bytes (high first)
 * above 255.
 * The code server's match answer is UTF-8 text, one "name TAB url" line per matched file.
 */
public class BLIrdaConLib {

    private static final double UNIT_US = 30.5;

    public BLIrdaConMatchClass irda_con_match(byte[] data) {
        String text = new String(data, Charset.forName("UTF-8")).replace("\0", "").trim();
        List<String> names = new ArrayList<String>();
        List<String> urls = new ArrayList<String>();
        for (String line : text.split("\n")) {
            String[] parts = line.split("\t");
            if (parts.length == 2) {
                names.add(parts[0].trim());
                urls.add(parts[1].trim());
            }
        }
        BLIrdaConMatchClass match = new BLIrdaConMatchClass();
        match.count = names.size();
        match.name = names.toArray(new String[0]);
        match.url = urls.toArray(new String[0]);
        return match;
    }

    public BLIrdaConProduct irda_con_get_info(String path) {
        Properties file = load(path);
        return file == null ? null : product(file);
    }

    /** The code for pressing key (0 switch, 1 mode, 2 warmer, 3 cooler, 4 wind) in that state. */
    public byte[] irda_low_data_output(String path, int key, int freq, BLIrdaConState state) {
        Properties file = load(path);
        if (file == null) {
            return new byte[0];
        }
        BLIrdaConProduct product = product(file);
        int tem = Math.max(product.min_temperature, Math.min(product.max_temperature, state.temperature))
                - product.min_temperature;
        String bits = file.getProperty("id", "") + bits(state.status, 1) + bits(state.mode, 3) + bits(tem, 5)
                + bits(state.wind_speed, 2) + bits(key, 3);
        int[] one = list(file, "one");
        int[] zero = list(file, "zero");
        ByteArrayOutputStream pulses = new ByteArrayOutputStream();
        pair(pulses, list(file, "lead"));
        for (int i = 0; i < bits.length(); i++) {
            pair(pulses, bits.charAt(i) == '1' ? one : zero);
        }
        pair(pulses, list(file, "end"));
        ByteArrayOutputStream code = new ByteArrayOutputStream();
        code.write(freq);
        code.write(0);
        code.write(pulses.size() & 0xff);
        code.write(pulses.size() >> 8);
        code.write(pulses.toByteArray(), 0, pulses.size());
        return code.toByteArray();
    }

    private static BLIrdaConProduct product(Properties file) {
        BLIrdaConProduct product = new BLIrdaConProduct();
        product.name = file.getProperty("name", "");
        product.status = list(file, "status");
        product.status_count = product.status.length;
        product.mode = list(file, "mode");
        product.mode_count = product.mode.length;
        product.windspeed = list(file, "windspeed");
        product.windspeed_count = product.windspeed.length;
        product.windirect = list(file, "windirect");
        product.windirect_count = product.windirect.length;
        int[] range = list(file, "temperature");
        if (range.length == 2) {
            product.min_temperature = range[0];
            product.max_temperature = range[1];
        }
        return product;
    }

    private static String bits(int value, int width) {
        StringBuilder s = new StringBuilder();
        for (int i = width - 1; i >= 0; i--) {
            s.append((value >> i) & 1);
        }
        return s.toString();
    }

    private static void pair(ByteArrayOutputStream out, int[] us) {
        for (int duration : us) {
            int count = (int) (duration / UNIT_US + 0.5);
            if (count > 255) {
                out.write(0);
                out.write(count >> 8);
            }
            out.write(count & 0xff);
        }
    }

    private static int[] list(Properties file, String key) {
        String value = file.getProperty(key, "").trim();
        if (value.length() == 0) {
            return new int[0];
        }
        String[] items = value.split(",");
        int[] numbers = new int[items.length];
        for (int i = 0; i < items.length; i++) {
            numbers[i] = Integer.parseInt(items[i].trim());
        }
        return numbers;
    }

    private static Properties load(String path) {
        Properties file = new Properties();
        try {
            InputStream in = new FileInputStream(path);
            try {
                file.load(in);
            } finally {
                in.close();
            }
        } catch (IOException e) {
            return null;
        }
        return file;
    }
}
